package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ReportWriter.
 */
public class ReportWriteException extends RuntimeException {
}
