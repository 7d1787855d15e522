/*
 * Callers test getData for null to detect failure. A result built from data has a failure address
 * of 0.
 */
package sun.jvm.hotspot.debugger;

/** Either the bytes read or the first address that could not be read. */
public class ReadResult {
  private byte[] data;
  private long failureAddress;

  public ReadResult(byte[] data) {
    this.data = data;
  }

  public ReadResult(long failureAddress) {
    this.failureAddress = failureAddress;
  }

  public byte[] getData() {
    return data;
  }

  public long getFailureAddress() {
    return failureAddress;
  }
}
