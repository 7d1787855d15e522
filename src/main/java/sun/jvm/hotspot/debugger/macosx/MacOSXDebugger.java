package sun.jvm.hotspot.debugger.macosx;

import java.util.List;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.debugger.DebuggerException;
import sun.jvm.hotspot.debugger.JVMDebugger;

/** An extension of the JVMDebugger interface providing access to
    Mac OS X-specific low-level features. */

public interface MacOSXDebugger extends JVMDebugger {
  /** Converts a raw address value into its String representation. */
  public String addressValueToString(long address) throws DebuggerException;

  /**
   * Each read takes a raw address in the debuggee and reports failure as DebuggerException.
   */
  public boolean readJBoolean(long address) throws DebuggerException;
  public byte    readJByte(long address) throws DebuggerException;
  public char    readJChar(long address) throws DebuggerException;
  public double  readJDouble(long address) throws DebuggerException;
  public float   readJFloat(long address) throws DebuggerException;
  public int     readJInt(long address) throws DebuggerException;
  public long    readJLong(long address) throws DebuggerException;
  public short   readJShort(long address) throws DebuggerException;

  // This is used to read C "long" types (can be either 32 or 64 bits)
  public long readCInteger(long address, long numBytes, boolean isUnsigned)
    throws DebuggerException;

  /** Read a C address from debuggee process. Returns an address as a MacOSXAddress. */
  public MacOSXAddress   readAddress(long address) throws DebuggerException;
  /**
   * The local implementation returns null when the value read is 0, for both plain and compressed
   * reads.
   */
  public MacOSXAddress   readCompOopAddress(long address) throws DebuggerException;
  public MacOSXOopHandle readOopHandle(long address) throws DebuggerException;
  public MacOSXOopHandle readCompOopHandle(long address) throws DebuggerException;

  /* Process tid may be different than the 'Light-Weight Process ID';
     It is OS specific  */
  public int     translateTID(int tid) throws DebuggerException;
  /**
   * Entry i of the returned array is stored as register i of the thread context.
   */
  public long[]  getThreadIntegerRegisterSet(int tid) throws DebuggerException;

  /** Creates an Address from a raw value. */
  public Address newAddress(long value) throws DebuggerException;

  /**
   * The local implementation throws RuntimeException when no process is attached.
   */
  public List getThreadList() throws DebuggerException;
  public List getLoadObjectList() throws DebuggerException;
}
