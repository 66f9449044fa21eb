package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ExcludeFringesDialog.
 */
public class FringeDialogException extends RuntimeException {
}
