/*
 * Adds the two settings a JVM target needs before its values can be decoded. These are the byte
 * sizes of the Java primitive types and the base and shift for narrow object pointers.
 */
package sun.jvm.hotspot.debugger;

/** A Debugger that also takes the target's Java settings. */
public interface JVMDebugger extends Debugger {
  public void configureJavaPrimitiveTypeSizes(long jbooleanSize,
                                              long jbyteSize,
                                              long jcharSize,
                                              long jdoubleSize,
                                              long jfloatSize,
                                              long jintSize,
                                              long jlongSize,
                                              long jshortSize);
  public void putHeapConst(long narrowOopBase, int narrowOopShift);
}
