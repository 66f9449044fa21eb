package unnamed;

/**
 * Unchecked, so throwing methods need not declare it.
 */
public class ImportException extends RuntimeException {
    
    /**
     * Creates a new instance of <code>ImportException</code> without detail message.
     */
    public ImportException() {
    }
    
}
