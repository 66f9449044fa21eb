package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in EPBudgeting.
 */
public class SilentException extends RuntimeException {
}
