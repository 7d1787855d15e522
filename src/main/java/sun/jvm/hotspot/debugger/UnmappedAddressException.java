/*
 * The message ends with the hex address, such as 0x1000, which the tests match.
 */
package sun.jvm.hotspot.debugger;

/** A read reached an address that the process has not mapped. */
public class UnmappedAddressException extends DebuggerException {
  public UnmappedAddressException(long address) {
    super("Unmapped address 0x" + Long.toHexString(address));
  }
}
