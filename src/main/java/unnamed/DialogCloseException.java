/*
 * Unchecked exception with no members, caught around dispose in DeactivationConfirmDialog.
 */
package unnamed;

public class DialogCloseException extends RuntimeException {
}
