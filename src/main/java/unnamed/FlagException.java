package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CodeConstants.
 */
public class FlagException extends RuntimeException {
}
