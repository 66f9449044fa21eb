package unnamed;

/**
 * Unchecked, so throwing methods need not declare it.
 */
public class ValidationException extends RuntimeException {
    
    /**
     * Creates a new instance of <code>ValidationException</code> without detail message.
     */
    public ValidationException() {
    }
    
}
