package unnamed;

/**
 * Unchecked exception that {@link NumberValue#parse(String)} catches, returning {@code null}.
 *
 */
public class ParseNumberException extends RuntimeException {
    /**
     * Caught by NumberValue.parse, which then returns null to its caller.
     */
    public ParseNumberException() {
    }
}
