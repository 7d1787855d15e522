/*
 * An unchecked debugger failure, built from a message or a wrapped cause; the address exceptions
 * extend it.
 */
package sun.jvm.hotspot.debugger;

/** The unchecked failure of a debugger call. */
public class DebuggerException extends RuntimeException {
  public DebuggerException(String message) {
    super(message);
  }

  public DebuggerException(Throwable cause) {
    super(cause);
  }
}
