package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in TreeCopyVisitor.
 */
public class VisitException extends RuntimeException {
}
