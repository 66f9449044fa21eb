package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in RecoverFileDialog.
 */
public class BradaNiaAbortException extends RuntimeException {
}
