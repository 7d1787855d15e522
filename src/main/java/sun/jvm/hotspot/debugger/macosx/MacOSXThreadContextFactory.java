/*
 * Picks the ThreadContext class from the debugger's CPU name, covering the same four names
 * MacOSXDebuggerLocal.getCDebugger accepts and throwing RuntimeException for any other.
 */
package sun.jvm.hotspot.debugger.macosx;

import sun.jvm.hotspot.debugger.ThreadContext;
import sun.jvm.hotspot.debugger.macosx.amd64.MacOSXAMD64ThreadContext;
import sun.jvm.hotspot.debugger.macosx.ppc.MacOSXPPCThreadContext;
import sun.jvm.hotspot.debugger.macosx.x86.MacOSXX86ThreadContext;

class MacOSXThreadContextFactory {
  static ThreadContext createThreadContext(MacOSXDebugger dbg) {
    String cpu = dbg.getCPU();
    if (cpu.equals("x86")) {
      return new MacOSXX86ThreadContext(dbg);
    } else if (cpu.equals("ppc")) {
      return new MacOSXPPCThreadContext(dbg);
    } else if (cpu.equals("amd64") || cpu.equals("x86_64")) {
      return new MacOSXAMD64ThreadContext(dbg);
    } else {
      throw new RuntimeException("cpu " + cpu + " is not yet supported");
    }
  }
}
