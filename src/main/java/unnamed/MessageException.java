package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in MessageUtil.
 */
public class MessageException extends RuntimeException {
}
