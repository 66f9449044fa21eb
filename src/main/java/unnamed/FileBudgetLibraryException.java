package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FileBudgetLibrary.
 */
public class FileBudgetLibraryException extends RuntimeException {
}
