package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in DetailEnumerator.
 */
public class EnumerationException2 extends RuntimeException {
}
