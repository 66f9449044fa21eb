package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ColoredRangeList.
 */
public class ListAccessException extends RuntimeException {
}
