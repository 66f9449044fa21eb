/*
 * Unchecked exception, caught around SaveReminder's logger setup and save prompt.
 */
package unnamed;

public class SaveReminderGuardException extends RuntimeException {
}
