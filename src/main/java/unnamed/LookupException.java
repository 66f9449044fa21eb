package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in AppliedCreditDialog.
 */
public class LookupException extends RuntimeException {
}
