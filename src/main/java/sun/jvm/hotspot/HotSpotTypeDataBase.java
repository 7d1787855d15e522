/*
 * Holds the machine description, vtbl finder, symbol-lookup debugger and JVM library names in
 * protected fields for subclasses. The constructor only stores them and reads nothing from the
 * target.
 */
package sun.jvm.hotspot;

import sun.jvm.hotspot.debugger.Debugger;
import sun.jvm.hotspot.debugger.MachineDescription;
import sun.jvm.hotspot.debugger.NoSuchSymbolException;
import sun.jvm.hotspot.types.basic.VtblAccess;

/** Keeps what a type database is built from; it reads no type tables. */
public class HotSpotTypeDataBase {
  protected MachineDescription machDesc;
  protected VtblAccess vtblAccess;
  protected Debugger symbolLookup;
  protected String[] jvmLibNames;

  /**
   * Null arguments are stored as they are, without checks.
   */
  public HotSpotTypeDataBase(MachineDescription machDesc,
                             VtblAccess vtblAccess,
                             Debugger symbolLookup,
                             String[] jvmLibNames) throws NoSuchSymbolException {
    this.machDesc = machDesc;
    this.vtblAccess = vtblAccess;
    this.symbolLookup = symbolLookup;
    this.jvmLibNames = jvmLibNames;
  }
}
