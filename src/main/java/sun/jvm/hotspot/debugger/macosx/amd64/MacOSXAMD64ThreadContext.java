/*
 * Gives a 64-bit x86 thread 21 named registers, with rsp at index 7 and rip at 16.
 */
package sun.jvm.hotspot.debugger.macosx.amd64;

import sun.jvm.hotspot.debugger.ThreadContext;
import sun.jvm.hotspot.debugger.macosx.MacOSXDebugger;

/** The registers of a 64-bit x86 thread, in the order of its Mac OS X thread state. */
public class MacOSXAMD64ThreadContext extends ThreadContext {
  public MacOSXAMD64ThreadContext(MacOSXDebugger debugger) {
    super("rax rbx rcx rdx rdi rsi rbp rsp r8 r9 r10 r11 r12 r13 r14 r15 rip rflags cs fs gs".split(" "));
  }
}
