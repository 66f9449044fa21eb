package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ImportFourthLevelDialog.
 */
public class ImportDialogException extends RuntimeException {
}
