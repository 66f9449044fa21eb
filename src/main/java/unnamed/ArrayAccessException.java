package unnamed;

/**
 * Unchecked exception that {@link TokenList} catches, returning a default value.
 *
 */
public class ArrayAccessException extends RuntimeException {
    /**
     * Caught by TokenList methods, which then return null, false or 0.
     */
    public ArrayAccessException() {
    }
}
