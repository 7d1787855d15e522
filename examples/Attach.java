/*
 * Attaches to the process whose pid is given and prints its threads and loaded objects. It then
 * reads one jint global of the executable named debuggee and dumps the first thread's registers.
 * It always detaches, even when a step throws.
 */
import java.util.List;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.debugger.MachineDescription;
import sun.jvm.hotspot.debugger.ThreadContext;
import sun.jvm.hotspot.debugger.ThreadProxy;
import sun.jvm.hotspot.debugger.macosx.MacOSXDebuggerLocal;

/** Usage: Attach PID GLOBAL, GLOBAL being a jint of the debuggee's executable. */
public class Attach {
  public static void main(String[] args) {
    // Describes an 8-byte, little-endian target.
    MacOSXDebuggerLocal dbg = new MacOSXDebuggerLocal(new MachineDescription() {
        public long getAddressSize() { return 8; }
        public boolean isBigEndian() { return false; }
      }, true);
    // The sizes must be set before readJInt, which otherwise throws.
    dbg.configureJavaPrimitiveTypeSizes(1, 1, 2, 8, 4, 4, 8, 2);
    dbg.attach(Integer.parseInt(args[0]));
    try {
      List threads = dbg.getThreadList();
      System.out.println("threads: " + threads);
      System.out.println("loaded objects: " + dbg.getLoadObjectList());
      Address address = dbg.lookup("debuggee", args[1]);
      System.out.println(args[1] + " at " + address + " = " + dbg.readJInt(dbg.getAddressValue(address)));
      // An empty thread list makes get(0) throw.
      ThreadContext context = ((ThreadProxy) threads.get(0)).getContext();
      for (int i = 0; i < context.getNumRegisters(); i++) {
        System.out.println(context.getRegisterName(i) + " = " + dbg.addressValueToString(context.getRegister(i)));
      }
    } finally {
      dbg.detach();
    }
  }
}
