/*
 * Declares reading a thread's registers and, where canSetContext allows, writing them back.
 */
package sun.jvm.hotspot.debugger;

/** A thread of the target process. */
public interface ThreadProxy {
  public ThreadContext getContext() throws IllegalThreadStateException;
  public boolean canSetContext() throws DebuggerException;
  public void setContext(ThreadContext context)
    throws IllegalThreadStateException, DebuggerException;
}
