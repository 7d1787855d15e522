/*
 * Does the machine-dependent byte and text conversions. It uses the address size for hex width and
 * the byte order for assembling integers, and keeps no other state.
 */
package sun.jvm.hotspot.debugger;

/** Address parsing and printing, alignment checks and byte conversion for one machine. */
public class DebuggerUtilities {
  private long addressSize;
  private boolean isBigEndian;

  public DebuggerUtilities(long addressSize, boolean isBigEndian) {
    this.addressSize = addressSize;
    this.isBigEndian = isBigEndian;
  }

  /** Parses "0x" and hex digits; anything else throws NumberFormatException. */
  public long scanAddress(String s) throws NumberFormatException {
    if (! s.startsWith("0x")) {
      throw new NumberFormatException("Address must start with 0x: " + s);
    }
    // The unsigned parse accepts 16 hex digits with the top bit set.
    return Long.parseUnsignedLong(s.substring(2), 16);
  }

  /** "0x" and the hex digits, zero-padded to the address size. */
  public String addressValueToString(long address) {
    // With addressSize 8 the format is %016x, so 0x1000 prints as 0x0000000000001000.
    return String.format("0x%0" + (2 * addressSize) + "x", new Object[] { new Long(address) });
  }

  public void checkAlignment(long address, long alignment) {
    if (address % alignment != 0) {
      throw new UnalignedAddressException(address);
    }
  }

  /** Turns bytes in the machine's byte order into a long, sign-extended unless unsigned. */
  public long dataToCInteger(byte[] data, boolean isUnsigned) {
    long value = 0;
    for (int i = 0; i < data.length; i++) {
      // Little-endian builds from the last byte down, so bytes {0x2e, 0xfb} give 0xfb2e.
      value = (value << 8) | (data[isBigEndian ? i : data.length - 1 - i] & 0xff);
    }
    if (! isUnsigned && data.length < 8) {
      int shift = 64 - 8 * data.length;
      // Shifting left, then arithmetically right, copies the top bit down. For 2 bytes the shift
      // is 48, so 0xfb2e becomes -1234; read unsigned it stays 64302.
      value = (value << shift) >> shift;
    }
    return value;
  }

  public long dataToJLong(byte[] data, long jlongSize) {
    return dataToCInteger(data, false);
  }
}
