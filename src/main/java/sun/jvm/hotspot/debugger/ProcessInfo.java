/*
 * Holds a process name and pid, both fixed at construction; process lists are made of these.
 */
package sun.jvm.hotspot.debugger;

/** A process on the machine, as the native library lists it. */
public class ProcessInfo {
  private String name;
  private int pid;

  public ProcessInfo(String name, int pid) {
    this.name = name;
    this.pid = pid;
  }

  public String getName() {
    return name;
  }

  public int getPid() {
    return pid;
  }
}
