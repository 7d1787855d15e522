/*
 * Lets callers state the target's pointer width in bytes and its endianness.
 */
package sun.jvm.hotspot.debugger;

/** The target machine's address size and byte order; the caller hands one in. */
public interface MachineDescription {
  public long getAddressSize();
  public boolean isBigEndian();
}
