/*
 * Declares only the superclass link; the tests' root type returns null there.
 */
package sun.jvm.hotspot.types;

/** A C++ type of the target; the caller hands one in. */
public interface Type {
  public Type getSuperclass();
}
