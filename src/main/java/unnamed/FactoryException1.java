package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in FindReplaceOperation.
 */
public class FactoryException1 extends RuntimeException {
}
