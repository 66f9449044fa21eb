package unnamed;

/**
 * Unchecked exception that {@link NumberValue#parse(String)} catches, throwing
 * {@link InvalidReferenceException} instead.
 *
 */
public class ParseNumberException extends RuntimeException {
    /**
     * Caught by NumberValue.parse, which then throws InvalidReferenceException to its caller.
     */
    public ParseNumberException() {
    }
}
