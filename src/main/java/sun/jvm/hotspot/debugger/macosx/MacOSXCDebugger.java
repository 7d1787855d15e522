/*
 * Forwards both list calls to the debugger it was given. The results are that debugger's own list
 * instances, which the tests compare with assertSame.
 */
package sun.jvm.hotspot.debugger.macosx;

import java.util.List;

import sun.jvm.hotspot.debugger.cdbg.CDebugger;

/** The C/C++ view of the attached process, whose lists are its debugger's. */
class MacOSXCDebugger implements CDebugger {
  private MacOSXDebugger dbg;

  MacOSXCDebugger(MacOSXDebugger dbg) {
    this.dbg = dbg;
  }

  public List getThreadList() {
    return dbg.getThreadList();
  }

  public List getLoadObjectList() {
    return dbg.getLoadObjectList();
  }
}
