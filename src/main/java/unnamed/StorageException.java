package unnamed;

/**
 * Unchecked, so throwing methods need not declare it.
 */
public class StorageException extends RuntimeException {
    
    /**
     * Creates a new instance of <code>StorageException</code> without
     * detail message.
     */
    public StorageException() {
    }
}
