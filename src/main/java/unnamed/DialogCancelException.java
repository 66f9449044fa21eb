/*
 * Unchecked exception with no members of its own; BudgetNameDialog's Cancel handler catches it
 * around dispose.
 */
package unnamed;

public class DialogCancelException extends RuntimeException {
}
