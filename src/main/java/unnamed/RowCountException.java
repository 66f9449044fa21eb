package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in AccountReport.
 */
public class RowCountException extends RuntimeException {
}
