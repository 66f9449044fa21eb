package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ProgressInputStream.
 */
public class ProgressStreamException extends RuntimeException {
}
