/*
 * Implements the Mac OS X debugger backend on top of native methods from the hsdbd library:
 * attach0 and detach0 bracket a session, readBytesFromProcess0 supplies raw memory through
 * readBytesFromProcess, and lookupInProcess resolves symbols. The attached flag, pid, thread and
 * load-object lists and the TID cache are session state shared by all methods. An attach must come
 * first: lookup returns null, and memory reads, TID translation and register queries throw until
 * it succeeds. Addresses and oop handles come back as MacOSXAddress and MacOSXOopHandle, and a
 * zero value read from memory becomes null.
 */
package sun.jvm.hotspot.debugger.macosx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.debugger.DebuggerBase;
import sun.jvm.hotspot.debugger.DebuggerException;
import sun.jvm.hotspot.debugger.DebuggerUtilities;
import sun.jvm.hotspot.debugger.MachineDescription;
import sun.jvm.hotspot.debugger.NotInHeapException;
import sun.jvm.hotspot.debugger.OopHandle;
import sun.jvm.hotspot.debugger.ReadResult;
import sun.jvm.hotspot.debugger.ThreadProxy;
import sun.jvm.hotspot.debugger.UnalignedAddressException;
import sun.jvm.hotspot.debugger.UnmappedAddressException;
import sun.jvm.hotspot.debugger.cdbg.CDebugger;
import sun.jvm.hotspot.utilities.PlatformInfo;

public class MacOSXDebuggerLocal extends DebuggerBase implements MacOSXDebugger {
  private MacOSXCDebugger   cdbg;
  private boolean	    attached;
  private List		    threadList;
  private List		    loadObjectList;
  private long		    pid;
  /**
   * Maps an Integer thread id to its translated Integer id. It is cleared only after a successful
   * attach, so entries from an earlier process never answer for the new one.
   */
  private Map		    memoizedTidCache;

  static {
    // Runs at class initialisation; every native method below depends on this library, so a load
    // failure makes the class unusable.
    System.loadLibrary("hsdbd");
  }

  public MacOSXDebuggerLocal(MachineDescription machDesc, boolean useCache) throws DebuggerException {
    this.machDesc = machDesc;
    memoizedTidCache = new HashMap();
    utils = new DebuggerUtilities(machDesc.getAddressSize(), machDesc.isBigEndian());
    if (useCache) {
      initCache(4096, 4096);
    }
  }

  ///////////////////////////
  //                       //
  // JVMDebugger interface //
  //                       //
  ///////////////////////////

  public boolean hasProcessList() throws DebuggerException {
    return true;
  }

  public List getProcessList()
    throws DebuggerException {
    return getProcessList0();
  }

  /**
   * Fresh empty lists are created before attach0 runs, so a failed attach still leaves non-null
   * lists while attached stays false.
   */
  public synchronized void attach(int processID) throws DebuggerException {
    if (attached) {
      throw new DebuggerException("Already attached to process " + pid);
    }

    threadList = new ArrayList();
    loadObjectList = new ArrayList();

    try {
      boolean res = attach0(processID);
      if (! res) {
	throw new DebuggerException("Error attaching to process, or no such process");
      }
      // attached and pid are set only after attach0 reports success; a false result or an
      // IOException leaves the instance detached and ready to retry.
      attached = true;
      pid = processID;
    } catch (IOException e) {
      throw new DebuggerException(e);
    }
    // Reached only on success, since every failure path throws above.
    memoizedTidCache.clear();
  }

  public synchronized void attach(String executableName, String coreFileName)
    throws DebuggerException {
    throw new DebuggerException("Core files not yet supported on Mac OS X");
  }

  /**
   * Returns false without touching native state when not attached; otherwise it drops the session
   * lists and reports detach0's result. pid and the TID cache are left as they are.
   */
  public synchronized boolean detach() {
    if (! attached) {
      return false;
    }

    threadList = null;
    loadObjectList = null;
    attached = false;
    return detach0();
  }

  /**
   * Needs no attached process; a malformed string makes scanAddress throw NumberFormatException.
   */
  public Address parseAddress(String addressString) throws NumberFormatException {
    long addr = utils.scanAddress(addressString);
    return new MacOSXAddress(this, addr);
  }

  public String getOS() { return PlatformInfo.getOS(); }
  public String getCPU() { return PlatformInfo.getCPU(); }

  public boolean hasConsole() throws DebuggerException {
    return false;
  }

  public String consoleExecuteCommand(String cmd) throws DebuggerException {
    throw new DebuggerException("No debugger console available on Mac OS X");
  }

  public String getConsolePrompt() throws DebuggerException {
    return null;
  }

  public CDebugger getCDebugger() throws DebuggerException {
    // Created lazily and kept for later calls, but only for ppc, x86, amd64 and x86_64; any other
    // CPU gets null on every call and nothing is stored.
    if (cdbg == null) {
      String cpu = getCPU();
      if (cpu.equals("ppc") || cpu.equals("x86") ||
	  cpu.equals("amd64") || cpu.equals("x86_64")) {
        cdbg = new MacOSXCDebugger(this);
      } else {
	// Other CPUs don't yet have an implementation of CDebugger
	return null;
      }
    }
    return cdbg;
  }

  public synchronized Address lookup(String objectName, String symbol) {
    if (! attached) {
      return null;
    }
    long addr = lookupInProcess(objectName, symbol);
    // A zero result from the native lookup means the symbol was not found, e.g. an unknown name
    // yields 0 and so null.
    if (addr == 0) {
      return null;
    }
    return new MacOSXAddress(this, addr);
  }

  public synchronized OopHandle lookupOop(String objectName, String symbol) {
    Address addr = lookup(objectName, symbol);
    if (addr == null) {
      return null;
    }
    // Adding offset 0 turns the resolved address into an OopHandle with the same value.
    return addr.addOffsetToAsOopHandle(0);
  }

  /////////////////////////////
  //                         //
  // DebuggerBase interface  //
  //                         //
  /////////////////////////////

  public MachineDescription getMachineDescription() {
    return machDesc;
  }

  /** Thread identifiers are treated as unsigned 32-bit values. */
  public ThreadProxy getThreadForIdentifierAddress(Address addr) {
    // The MacOSXThread constructor reads the pthread pointer at addr and translates its id through
    // translateTID, so it needs an attached process.
    return new MacOSXThread(this, addr);
  }

  public ThreadProxy getThreadForThreadId(long handle) {
    return new MacOSXThread(this, handle);
  }

  //----------------------------------------------------------------------
  // Address access functionality
  //

  public long readJLong(long address) throws UnmappedAddressException, UnalignedAddressException {
    checkJavaConfigured();
    // Alignment is checked against jintSize rather than jlongSize, so an address such as 0x1004
    // passes even though it is not 8-aligned.
    utils.checkAlignment(address, jintSize);
    byte[] data = readBytes(address, jlongSize);
    return utils.dataToJLong(data, jlongSize);
  }

  public String addressValueToString(long address) {
    return utils.addressValueToString(address);
  }

  /** Read an address from debuggee process. Address is represented internally
      as an unsigned 64-bit integer (long).
   */
  public MacOSXAddress readAddress(long address)
    throws UnmappedAddressException, UnalignedAddressException {
    // A stored null pointer and a zero value are indistinguishable here; both come back as null.
    long value = readAddressValue(address);
    return (value == 0 ? null : new MacOSXAddress(this, value));
  }

  public MacOSXAddress readCompOopAddress(long address)
      throws UnmappedAddressException, UnalignedAddressException {
    // The compressed value is read and expanded by the inherited readCompOopAddressValue before
    // the zero check.
    long value = readCompOopAddressValue(address);
    return (value == 0 ? null : new MacOSXAddress(this, value));
  }

  public MacOSXOopHandle readOopHandle(long address)
    throws UnmappedAddressException, UnalignedAddressException,
           NotInHeapException {
    long value = readAddressValue(address);
    return (value == 0 ? null : new MacOSXOopHandle(this, value));
  }

  public MacOSXOopHandle readCompOopHandle(long address)
      throws UnmappedAddressException, UnalignedAddressException,
             NotInHeapException {
    long value = readCompOopAddressValue(address);
    return (value == 0 ? null : new MacOSXOopHandle(this, value));
  }

  /** Translates a thread ID into a usable one; results are memoized
      until the next attach. */
  public synchronized int     translateTID(int tid) throws DebuggerException {
    if (! attached) {
      throw new DebuggerException("Not attached to any process");
    }
    Integer Tid = new Integer(tid);
    // A cached answer skips the native call; a failed translation stores nothing, so the next call
    // for the same tid tries the native layer again.
    if (memoizedTidCache.containsKey(Tid)) {
      Integer Value = (Integer) memoizedTidCache.get(Tid);
      return Value.intValue();
    }
    int usable_tid = 0;
    try {
      usable_tid = translateTID0(tid);
    } catch (Exception e) {
      // Only the exception text is kept; the original stack trace is lost in the wrapped
      // DebuggerException.
      throw new DebuggerException(e.toString());
    }

    Integer UsableTid = new Integer(usable_tid);
    memoizedTidCache.put(Tid, UsableTid);

    return usable_tid;

  }

  /** Returns the integer register set of the given thread. */
  public synchronized long[] getThreadIntegerRegisterSet(int tid) throws DebuggerException {
    if (! attached) {
      throw new DebuggerException("Not attached to any process");
    }

    try {
      // Any native failure, checked or not, is rewrapped as a DebuggerException carrying only its
      // message text.
      return getThreadIntegerRegisterSet0(tid);
    } catch (Exception e) {
      throw new DebuggerException(e.toString());
    }
  }

  //----------------------------------------------------------------------
  // Address access functionality
  //

  /** Get the long value for an Address. */
  public long getAddressValue(Address addr) {
    // Mirrors readAddress, where a zero value becomes null: null maps back to 0. Any Address that
    // is not a MacOSXAddress fails the cast with ClassCastException.
    if (addr == null) {
      return 0;
    }
    return ((MacOSXAddress) addr).getValue();
  }

  /** Create a new Address from a long value. */
  public Address newAddress(long value) {
    return new MacOSXAddress(this, value);
  }

  public List getThreadList() {
    // Throws an unchecked RuntimeException rather than DebuggerException when detached; when
    // attached it returns the list created by attach itself.
    requireAttach();
    return threadList;
  }

  public List getLoadObjectList() {
    requireAttach();
    return loadObjectList;
  }

  private void requireAttach() {
    if (! attached) {
      throw new RuntimeException("not attached to a process or Dr Watson dump");
    }
  }

  public synchronized ReadResult readBytesFromProcess(long address, long numBytes)
    throws UnmappedAddressException, DebuggerException {
    if (! attached) {
      throw new DebuggerException("Not attached to any process");
    }

    try {
      // The buffer size is numBytes narrowed to int. The native call returns 0 on success or the
      // address at which reading failed, in which case the result carries that address instead of
      // data.
      byte[] buf = new byte[(int) numBytes];
      long failureAddress = readBytesFromProcess0(address, numBytes, buf);
      if (failureAddress != 0) {
        return new ReadResult(failureAddress);
      }

      // Otherwise, read operation succeeded
      return new ReadResult(buf);
    } catch (IOException e) {
      throw new DebuggerException(e);
    }
  }

  public void writeBytesToProcess(long address,
                                  long numBytes,
                                  byte[] data)
    throws UnmappedAddressException, DebuggerException {
    // Writing into the debuggee is always rejected.
    throw new DebuggerException("Unimplemented");
  }

  public long readCInteger(long address, long numBytes, boolean isUnsigned)
    throws UnmappedAddressException, UnalignedAddressException {
    checkConfigured();
    // An 8-byte C integer only needs 4-byte alignment; other sizes need their own, e.g. numBytes 2
    // requires a 2-byte aligned address.
    utils.checkAlignment(address, (numBytes == 8) ? 4 : numBytes);
    byte[] data = readBytes(address, numBytes);
    return utils.dataToCInteger(data, isUnsigned);
  }

  ///////////////////////
  //                   //
  // Native methods    //
  //                   //
  ///////////////////////

  private native List    getProcessList0();

  // Looks up in process only
  synchronized native long lookupInProcess(String objName, String symbol);

  private native int     translateTID0(int tid);
  private native long []  getThreadIntegerRegisterSet0(int tid) throws DebuggerException;

  private native boolean attach0(int pid) throws DebuggerException, IOException;
  private native boolean detach0();
  /**
   * Fills buf and returns 0 on success, or the first address that could not be read, as
   * readBytesFromProcess expects.
   */
  private native long    readBytesFromProcess0(long address, long numBytes, byte[] buf) throws IOException;

}
