/*
 * An unchecked exception with no fields; callers need not declare it.
 */
package unnamed;

public class PageSettingsException extends RuntimeException {
}
