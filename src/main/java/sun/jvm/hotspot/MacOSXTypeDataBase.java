package sun.jvm.hotspot;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.debugger.Debugger;
import sun.jvm.hotspot.debugger.MachineDescription;
import sun.jvm.hotspot.debugger.NoSuchSymbolException;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.basic.VtblAccess;
import sun.jvm.hotspot.utilities.PlatformInfo;

/** Mac OS X-specific implementation of a TypeDataBase. An instance of this
    type is used by HotSpot to look up type information and make
    HotSpot runtime data structures available (as Java objects) to the
    debugging system. */

public class MacOSXTypeDataBase extends HotSpotTypeDataBase {
  /** vtblAccess is an object that can provide us information
      about the C++ vtbl of an object
  */
  private VtblAccess vtblAccess;
  private static final boolean debuggingVtbls = false;

  public MacOSXTypeDataBase(MachineDescription machDesc,
                           VtblAccess vtblAccess,
                           Debugger symbolLookup,
                           String[] jvmLibNames) throws NoSuchSymbolException {
    super(machDesc, vtblAccess, symbolLookup, jvmLibNames);
    this.vtblAccess = vtblAccess;
  }

  /**
   * Returns true when the first word at addr, shifted by a CPU-dependent offset, equals the vtbl
   * of type. A null addr or a type with no known vtbl gives false.
   */
  public boolean addressTypeIsEqualToType(Address addr, Type type) {
    if (addr == null) return false;
    Address vtblAddr = vtblAccess.getVtblForType(type);
    if (vtblAddr == null) return false;

    Type curType = type;
    try {
      while (curType != null) {
        // The object's vtbl pointer is compared against the type's vtbl
        // adjusted by a CPU-dependent offset.
        int offset;

        // "amd64" and "x86_64" use -16; every other CPU name uses -8.
        if ("amd64".equals(PlatformInfo.getCPU()) || "x86_64".equals(PlatformInfo.getCPU())) {
          offset = -16;
        } else {
          offset = -8;
        }

        // Example on amd64: if the object's first word holds 0x1010, the match is against a vtbl
        // at 0x1000.
        if (vtblAddr.equals(addr.getAddressAt(0).addOffsetTo(offset))) {
          return true;
        }

        curType = curType.getSuperclass();
      }
    } catch (Exception e) {
      // Exceptions are silently treated as a mismatch
      return false;
    }

    return false;
  }
}
