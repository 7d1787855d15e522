package sun.jvm.hotspot.types.basic;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.types.Type;

/** Finds the C++ vtbl of a type; the caller hands one in. */
public interface VtblAccess {
  /** The address of the type's vtbl, or null when none is known. */
  public Address getVtblForType(Type type);
}
