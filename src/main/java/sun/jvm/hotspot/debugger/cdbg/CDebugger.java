/*
 * Declares listing the target's threads and loaded objects as raw lists.
 */
package sun.jvm.hotspot.debugger.cdbg;

import java.util.List;

/** The C/C++ view of the target: its threads and loaded objects. */
public interface CDebugger {
  public List getThreadList();
  public List getLoadObjectList();
}
