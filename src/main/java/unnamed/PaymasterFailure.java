package unnamed;

/**
 * Unchecked exception with no fields, caught in PaymasterViewer's main and createToolbar.
 */
public class PaymasterFailure extends RuntimeException {
}
