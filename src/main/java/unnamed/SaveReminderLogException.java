/*
 * Unchecked exception, caught around the dialog's logger setup and key handlers.
 */
package unnamed;

public class SaveReminderLogException extends RuntimeException {
}
