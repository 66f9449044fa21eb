package unnamed;

/**
 * Unchecked exception that the accessors of {@link ValueBase} catch, returning a default value.
 *
 */
public class ValueAccessException extends RuntimeException {
    /**
     * Caught by ValueBase accessors, which then return false, 0, 0.0 or null.
     */
    public ValueAccessException() {
    }
}
