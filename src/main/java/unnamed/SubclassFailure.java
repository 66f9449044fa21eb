package unnamed;

/**
 * Unchecked exception with no fields; Subclass catches it with empty handlers.
 */
public class SubclassFailure extends RuntimeException {
}
