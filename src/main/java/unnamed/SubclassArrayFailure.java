package unnamed;

/**
 * Unchecked exception; SubclassArray methods catch it and return null or 0.
 */
public class SubclassArrayFailure extends RuntimeException {
}
