/*
 * Gives back ends shared reading of Java primitives, pointers and narrow pointers from a target
 * process. Every read goes through readBytes, which calls the subclass's readBytesFromProcess
 * either directly or, after initCache, a whole page at a time through an LRU cache, and turns a
 * failed read into UnmappedAddressException. Java reads need configureJavaPrimitiveTypeSizes
 * first. Pointer reads need machDesc and utils, which only a subclass sets. Narrow reads use the
 * base and shift from putHeapConst.
 */
package sun.jvm.hotspot.debugger;

import java.util.LinkedHashMap;
import java.util.Map;

/** The reading logic that every back end shares: Java values, addresses and a page cache. */
public abstract class DebuggerBase {
  protected MachineDescription machDesc;
  protected DebuggerUtilities utils;
  /**
   * These are the byte counts of the Java types, set together; each read also uses its size as the
   * required alignment.
   */
  protected long jbooleanSize;
  protected long jbyteSize;
  protected long jcharSize;
  protected long jdoubleSize;
  protected long jfloatSize;
  protected long jintSize;
  protected long jlongSize;
  protected long jshortSize;
  protected boolean javaPrimitiveTypesConfigured;
  /**
   * Both stay 0 until putHeapConst, so a narrow value is used unshifted until then.
   */
  protected long narrowOopBase;
  protected int narrowOopShift;
  private long pageSize;
  /**
   * Null until initCache; that alone switches readBytes to paged reads.
   */
  private Map cache;

  /** From now on reads go through whole pages, of which at most maxNumPages are kept. */
  protected void initCache(long pageSize, final long maxNumPages) {
    this.pageSize = pageSize;
    // Access order true makes get move a page to the newest end, and removeEldestEntry runs after
    // each put. So with maxNumPages 2, putting a third page evicts whichever of the first two was
    // used longer ago.
    cache = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
          return size() > maxNumPages;
        }
      };
  }

  public abstract ReadResult readBytesFromProcess(long address, long numBytes)
    throws UnmappedAddressException, DebuggerException;

  /** Throws UnmappedAddressException at the first address that could not be read. */
  protected byte[] readBytes(long address, long numBytes) throws UnmappedAddressException {
    if (cache == null) {
      return readOrFail(address, numBytes);
    }
    byte[] data = new byte[(int) numBytes];
    // Each pass copies the part of one page that lies inside the request.
    for (long at = address; at < address + numBytes; ) {
      // Rounds down to the page start: with pageSize 4096, at = 5000 gives page 4096.
      long page = at - at % pageSize;
      Long key = new Long(page);
      byte[] pageData = (byte[]) cache.get(key);
      if (pageData == null) {
        // A miss reads the whole page, so the read throws if any byte of that page is unmapped,
        // including bytes outside the request.
        pageData = readOrFail(page, pageSize);
        cache.put(key, pageData);
      }
      // Copies to the page end or the request end, whichever comes first. Eight bytes at 4092 with
      // 4096-byte pages copy 4 bytes from page 0, then 4 from page 4096.
      int length = (int) (Math.min(page + pageSize, address + numBytes) - at);
      System.arraycopy(pageData, (int) (at - page), data, (int) (at - address), length);
      at += length;
    }
    return data;
  }

  private byte[] readOrFail(long address, long numBytes) {
    ReadResult result = readBytesFromProcess(address, numBytes);
    // Null data marks failure; a failure address below the requested start is reported as the
    // start itself.
    if (result.getData() == null) {
      throw new UnmappedAddressException(Math.max(result.getFailureAddress(), address));
    }
    return result.getData();
  }

  public void configureJavaPrimitiveTypeSizes(long jbooleanSize,
                                              long jbyteSize,
                                              long jcharSize,
                                              long jdoubleSize,
                                              long jfloatSize,
                                              long jintSize,
                                              long jlongSize,
                                              long jshortSize) {
    this.jbooleanSize = jbooleanSize;
    this.jbyteSize = jbyteSize;
    this.jcharSize = jcharSize;
    this.jdoubleSize = jdoubleSize;
    this.jfloatSize = jfloatSize;
    this.jintSize = jintSize;
    this.jlongSize = jlongSize;
    this.jshortSize = jshortSize;
    // checkJavaConfigured tests only this flag, not the values.
    javaPrimitiveTypesConfigured = true;
  }

  public void putHeapConst(long narrowOopBase, int narrowOopShift) {
    this.narrowOopBase = narrowOopBase;
    this.narrowOopShift = narrowOopShift;
  }

  protected void checkJavaConfigured() {
    if (! javaPrimitiveTypesConfigured) {
      throw new DebuggerException("Java primitive type sizes have not yet been configured");
    }
  }

  protected void checkConfigured() {
    if (machDesc == null) {
      throw new DebuggerException("MachineDescription has not yet been set");
    }
  }

  /**
   * Configuration and alignment are checked before any byte is read, so a misaligned or
   * unconfigured call throws without touching the process.
   */
  private byte[] readJavaValue(long address, long size) {
    checkJavaConfigured();
    utils.checkAlignment(address, size);
    return readBytes(address, size);
  }

  public boolean readJBoolean(long address) {
    // Any nonzero first byte is true.
    return readJavaValue(address, jbooleanSize)[0] != 0;
  }

  public byte readJByte(long address) {
    return readJavaValue(address, jbyteSize)[0];
  }

  public char readJChar(long address) {
    // Read unsigned so chars above 0x7fff stay positive.
    return (char) utils.dataToCInteger(readJavaValue(address, jcharSize), true);
  }

  public double readJDouble(long address) {
    return Double.longBitsToDouble(utils.dataToJLong(readJavaValue(address, jdoubleSize), jdoubleSize));
  }

  public float readJFloat(long address) {
    // A signed 4-byte read whose bits are then taken as a float.
    return Float.intBitsToFloat((int) utils.dataToCInteger(readJavaValue(address, jfloatSize), false));
  }

  public int readJInt(long address) {
    return (int) utils.dataToCInteger(readJavaValue(address, jintSize), false);
  }

  public short readJShort(long address) {
    return (short) utils.dataToCInteger(readJavaValue(address, jshortSize), false);
  }

  /** An unsigned C integer of the address size. */
  protected long readAddressValue(long address) {
    checkConfigured();
    // Unsigned, so a 4-byte address above 0x7fffffff stays positive.
    return utils.dataToCInteger(readBytes(address, machDesc.getAddressSize()), true);
  }

  /** A 4-byte narrow value; 0 stays 0, else narrowOopBase + (value << narrowOopShift). */
  protected long readCompOopAddressValue(long address) {
    checkConfigured();
    // Example: base 0x100000, shift 3 and stored 0x1234 give 0x100000 + 0x91a0 = 0x1091a0.
    long value = utils.dataToCInteger(readBytes(address, 4), true);
    return (value == 0 ? 0 : narrowOopBase + (value << narrowOopShift));
  }
}
