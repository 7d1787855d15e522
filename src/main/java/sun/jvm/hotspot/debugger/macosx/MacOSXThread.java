/*
 * Represents a debuggee thread by an int handle, taken either directly or by reading a 32-bit
 * field of the structure addr points to and translating it through the debugger's translateTID.
 * Equality and hashing use only that handle. getContext fetches the integer registers by handle
 * and copies them into a CPU-specific context from MacOSXThreadContextFactory; setting a context
 * is not supported.
 */
package sun.jvm.hotspot.debugger.macosx;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.debugger.DebuggerException;
import sun.jvm.hotspot.debugger.ThreadContext;
import sun.jvm.hotspot.debugger.ThreadProxy;
import sun.jvm.hotspot.utilities.PlatformInfo;

class MacOSXThread implements ThreadProxy {
  private MacOSXDebugger debugger;
  private int    handle;

  /** Builds a thread from the address of a pthread pointer by reading
      its Mach thread port and translating it into a usable handle. */
  MacOSXThread(MacOSXDebugger debugger, Address addr) 
  {
    int machThreadOffset;
    String arch = PlatformInfo.getCPU();

    // We definitely need the proper field offset before doing anything
       
    if ("amd64".equals(arch) || "x86_64".equals(arch)) {
      machThreadOffset = 68;
    } else {
      machThreadOffset = 52;
    }
       
    this.debugger = debugger;
    Address pthread = addr.getAddressAt(0);
    // Read as 4 unsigned bytes, then narrowed to int, so values above 0x7FFFFFFF become negative
    // ints.
    int mach_thread_foreign = (int)pthread.getCIntegerAt(machThreadOffset, 4, true);
    int mach_thread_usable = 0;

    try {
      // The debugger memoizes this translation, so building the same thread again after a first
      // success does not reach native code.
      mach_thread_usable = debugger.translateTID(mach_thread_foreign);
    } catch(DebuggerException d) {
      // If translation fails, the error is printed and rethrown.
      System.err.println("Problem translating TID: " + d.toString());
      d.printStackTrace(System.err);
      // Rethrown after logging, so callers still see the failure and no thread with a zero handle
      // is built.
      throw d;
    }
    
    this.handle = mach_thread_usable;
  }

  MacOSXThread(MacOSXDebugger debugger, long handle) {
    this.debugger = debugger;
    // Only the low 32 bits are kept, e.g. 0x100000005 becomes 5.
    this.handle = (int) handle;
  }

  public boolean equals(Object obj) {
    if ((obj == null) || !(obj instanceof MacOSXThread)) {
      return false;
    }
    
    return (((MacOSXThread) obj).handle == handle);
  }

  public int hashCode() {
    return handle;
  }

  public ThreadContext getContext() throws IllegalThreadStateException {
    long[] data = debugger.getThreadIntegerRegisterSet(handle);
    ThreadContext context = MacOSXThreadContextFactory.createThreadContext(debugger);

    // Array position i becomes register number i, so the native register order must match the
    // context's register numbering.
    for (int i = 0; i < data.length; i++) {
      context.setRegister(i, data[i]);
    }
    return context;
  }
    
  public boolean canSetContext() throws DebuggerException {
    return false;
  }

  public void setContext(ThreadContext context)
    throws IllegalThreadStateException, DebuggerException {
    throw new DebuggerException("Unimplemented");
  }

  public String toString() {
    return "t@" + handle;
  }
}
