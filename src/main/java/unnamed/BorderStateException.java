package unnamed;

/**
 * Thrown when a cell border is in an invalid state
 */
public class BorderStateException extends RuntimeException {
}
