package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in TrueFunction.
 */
public class ArgumentException extends RuntimeException {
}
