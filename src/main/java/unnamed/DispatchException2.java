package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SheetEvent.
 */
public class DispatchException2 extends RuntimeException {
}
