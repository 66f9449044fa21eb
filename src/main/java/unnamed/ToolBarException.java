/*
 * Unchecked exception with no members, caught and ignored by the toolbar's button handlers.
 */
package unnamed;

public class ToolBarException extends RuntimeException {
}
