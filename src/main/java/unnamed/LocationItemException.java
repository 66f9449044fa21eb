package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FindReplaceDialog.
 */
public class LocationItemException extends RuntimeException {
}
