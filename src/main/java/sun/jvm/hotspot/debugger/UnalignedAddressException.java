/*
 * The message shows the address in hex, for example Unaligned address 0x1001.
 */
package sun.jvm.hotspot.debugger;

/** A read was asked for at an address not aligned to its size. */
public class UnalignedAddressException extends DebuggerException {
  public UnalignedAddressException(long address) {
    super("Unaligned address 0x" + Long.toHexString(address));
  }
}
