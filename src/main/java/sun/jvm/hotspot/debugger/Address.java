/*
 * Declares how code reads pointers and C integers at an offset from a target address and derives
 * new addresses and object handles from it.
 */
package sun.jvm.hotspot.debugger;

/** An address in the target process. */
public interface Address {
  /** The pointer stored at this address plus offset, or null when it is 0. */
  public Address getAddressAt(long offset);
  public long getCIntegerAt(long offset, long numBytes, boolean isUnsigned);
  public Address addOffsetTo(long offset);
  public OopHandle addOffsetToAsOopHandle(long offset);
}
