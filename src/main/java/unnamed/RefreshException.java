package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ApplyFringeDialog.
 */
public class RefreshException extends RuntimeException {
}
