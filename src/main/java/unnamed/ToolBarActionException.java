package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in GlobalToolBar.
 */
public class ToolBarActionException extends RuntimeException {
}
