package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CharCycler.
 */
public class CharRangeException2 extends RuntimeException {
}
