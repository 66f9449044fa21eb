package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FringeBreakdownTable.
 */
public class FringeTableException extends RuntimeException {
}
