package unnamed;

/**
 * Unchecked; initialize and loadContent rethrow it inside an IllegalStateException, while the
 * closing handlers swallow it silently.
 */
public class BudgetFrameException extends RuntimeException {
}
