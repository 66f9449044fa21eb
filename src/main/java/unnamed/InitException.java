package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in IconCache.
 */
public class InitException extends RuntimeException {
}
