package unnamed;

/**
 * Unchecked exception without a message or cause.
 */
public class ReferenceAbortException extends RuntimeException {
    /**
     * Carries no message or cause; callers can tell it only by type.
     */
    public ReferenceAbortException() {
    }
}
