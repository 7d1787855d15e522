/*
 * Names 40 PowerPC registers. srr0 and srr1 take indexes 0 and 1, so general register rN sits at N
 * + 2, and cr follows at 34 through vrsave at 39.
 */
package sun.jvm.hotspot.debugger.macosx.ppc;

import sun.jvm.hotspot.debugger.ThreadContext;
import sun.jvm.hotspot.debugger.macosx.MacOSXDebugger;

/** The registers of a PowerPC thread, in the order of its Mac OS X thread state. */
public class MacOSXPPCThreadContext extends ThreadContext {
  public MacOSXPPCThreadContext(MacOSXDebugger debugger) {
    super("srr0 srr1 r0 r1 r2 r3 r4 r5 r6 r7 r8 r9 r10 r11 r12 r13 r14 r15 r16 r17 r18 r19 r20 r21 r22 r23 r24 r25 r26 r27 r28 r29 r30 r31 cr xer lr ctr mq vrsave".split(" "));
  }
}
