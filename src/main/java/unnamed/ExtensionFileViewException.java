package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ExtensionFileView.
 */
public class ExtensionFileViewException extends RuntimeException {
}
