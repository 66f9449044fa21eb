package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FontEvent.
 */
public class FontEventException extends RuntimeException {
}
