package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in PrintJobThread.
 */
public class EmptyMarkerExceptionH extends RuntimeException {
}
