package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FormulaDialog.
 */
public class FormulaDialogException extends RuntimeException {
}
