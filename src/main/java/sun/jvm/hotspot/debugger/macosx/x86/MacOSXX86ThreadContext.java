/*
 * Names 16 registers of a 32-bit x86 thread, with esp at index 7 and eip at 10.
 */
package sun.jvm.hotspot.debugger.macosx.x86;

import sun.jvm.hotspot.debugger.ThreadContext;
import sun.jvm.hotspot.debugger.macosx.MacOSXDebugger;

/** The registers of a 32-bit x86 thread, in the order of its Mac OS X thread state. */
public class MacOSXX86ThreadContext extends ThreadContext {
  public MacOSXX86ThreadContext(MacOSXDebugger debugger) {
    super("eax ebx ecx edx edi esi ebp esp ss eflags eip cs ds es fs gs".split(" "));
  }
}
