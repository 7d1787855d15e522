/*
 * Declares the process-level operations a back end provides. These are listing and attaching to
 * processes or core files, parsing addresses, naming the OS and CPU, an optional command console,
 * symbol lookup by object and symbol name, and finding threads by identifier address or id.
 */
package sun.jvm.hotspot.debugger;

import java.util.List;

import sun.jvm.hotspot.debugger.cdbg.CDebugger;

/** Attaches to a process and looks up its symbols, threads and machine. */
public interface Debugger {
  public boolean hasProcessList();
  public List getProcessList();
  public void attach(int processID);
  public void attach(String executableName, String coreFileName);
  /**
   * Returns a success flag; the tests expect false on a second call.
   */
  public boolean detach();
  public Address parseAddress(String addressString) throws NumberFormatException;
  public String getOS();
  public String getCPU();
  public boolean hasConsole();
  public String consoleExecuteCommand(String cmd);
  public String getConsolePrompt();
  public CDebugger getCDebugger();
  public Address lookup(String objectName, String symbol);
  public OopHandle lookupOop(String objectName, String symbol);
  public MachineDescription getMachineDescription();
  public ThreadProxy getThreadForIdentifierAddress(Address addr);
  public ThreadProxy getThreadForThreadId(long handle);
}
