package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ObjectIdWriter.
 */
public class ObjectIdException extends RuntimeException {
}
