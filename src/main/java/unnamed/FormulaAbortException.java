package unnamed;

/**
 * Unchecked exception that {@link FormulaCell} catches to abandon the current operation.
 *
 */
public class FormulaAbortException extends RuntimeException {
    public FormulaAbortException() {
    }
}
