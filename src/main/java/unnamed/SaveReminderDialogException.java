/*
 * Unchecked exception, caught by the save reminder dialog's cancel action.
 */
package unnamed;

public class SaveReminderDialogException extends RuntimeException {
}
