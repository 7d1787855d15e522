package sun.jvm.hotspot.debugger;

/** The address of a Java object in the target. */
public interface OopHandle extends Address {
}
