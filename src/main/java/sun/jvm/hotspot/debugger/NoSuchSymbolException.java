package sun.jvm.hotspot.debugger;

/** A symbol that the type database needs is not in the target. */
public class NoSuchSymbolException extends RuntimeException {
}
