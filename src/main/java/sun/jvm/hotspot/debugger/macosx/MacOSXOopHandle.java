/*
 * Adds only the OopHandle type and no behavior; equals still compares by value.
 */
package sun.jvm.hotspot.debugger.macosx;

import sun.jvm.hotspot.debugger.OopHandle;

/** A MacOSXAddress that refers to a Java object. */
class MacOSXOopHandle extends MacOSXAddress implements OopHandle {
  MacOSXOopHandle(MacOSXDebugger debugger, long value) {
    super(debugger, value);
  }
}
