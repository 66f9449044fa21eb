/*
 * Unchecked exception; BudgetFrame's setup and close handlers catch and ignore it.
 */
package unnamed;

public class BudgetFrameException extends RuntimeException {
}
