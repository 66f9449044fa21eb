package unnamed;

/**
 * Unchecked; ReopenMenu methods catch it and return null, false or nothing.
 */
public class ReopenException extends RuntimeException {
    
    /**
     * Creates a new instance of <code>ReopenException</code> without detail message.
     */
    public ReopenException() {
    }
    
}
