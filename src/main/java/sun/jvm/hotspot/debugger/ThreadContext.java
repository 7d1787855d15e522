/*
 * Stores register values in an array parallel to the name list, so index i names and holds the
 * same register. Values start at 0, and an index out of range throws
 * ArrayIndexOutOfBoundsException.
 */
package sun.jvm.hotspot.debugger;

/** A thread's integer registers, numbered from 0; each CPU's subclass names them. */
public abstract class ThreadContext {
  private String[] names;
  private long[] values;

  protected ThreadContext(String[] names) {
    this.names = names;
    values = new long[names.length];
  }

  public int getNumRegisters() {
    return names.length;
  }

  public String getRegisterName(int index) {
    return names[index];
  }

  public long getRegister(int index) {
    return values[index];
  }

  public void setRegister(int index, long value) {
    values[index] = value;
  }
}
