package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CaptionDialog.
 */
public class HandledException extends RuntimeException {
}
