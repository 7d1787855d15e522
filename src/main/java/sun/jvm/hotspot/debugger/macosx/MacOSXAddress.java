/*
 * Pairs a raw address value with the debugger that reads it. Reads at an offset, and the addresses
 * derived from them, all go back through that debugger.
 */
package sun.jvm.hotspot.debugger.macosx;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.debugger.OopHandle;

/** An address in the attached process, read through its debugger. */
class MacOSXAddress implements Address {
  protected MacOSXDebugger debugger;
  protected long value;

  MacOSXAddress(MacOSXDebugger debugger, long value) {
    this.debugger = debugger;
    this.value = value;
  }

  long getValue() {
    return value;
  }

  public Address getAddressAt(long offset) {
    return debugger.readAddress(value + offset);
  }

  public long getCIntegerAt(long offset, long numBytes, boolean isUnsigned) {
    return debugger.readCInteger(value + offset, numBytes, isUnsigned);
  }

  public Address addOffsetTo(long offset) {
    // Returns a new object; an address never changes its value.
    return new MacOSXAddress(debugger, value + offset);
  }

  public OopHandle addOffsetToAsOopHandle(long offset) {
    return new MacOSXOopHandle(debugger, value + offset);
  }

  public boolean equals(Object obj) {
    // Equality compares the value alone, whichever debugger each side has. So an oop handle equals
    // a plain address with the same value.
    return (obj instanceof MacOSXAddress) && ((MacOSXAddress) obj).value == value;
  }

  public int hashCode() {
    // Same formula as Long.hashCode, so values that are equal under equals hash alike.
    return (int) (value ^ (value >>> 32));
  }

  public String toString() {
    // Formatting follows the debugger's address width.
    return debugger.addressValueToString(value);
  }
}
