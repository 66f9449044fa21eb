package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in PageListHandler.
 */
public class WriterException extends RuntimeException {
}
