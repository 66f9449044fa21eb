package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BooleanEvent.
 */
public class BooleanEventException extends RuntimeException {
}
