package sun.jvm.hotspot.debugger;

/** An oop handle was asked for outside the heap. */
public class NotInHeapException extends RuntimeException {
}
