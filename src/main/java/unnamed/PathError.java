package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in AppDataSetup.
 */
public class PathError extends RuntimeException {
}
