package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SetupGroupsDialog.
 */
public class ColorActionException extends RuntimeException {
}
