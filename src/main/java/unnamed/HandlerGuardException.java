/*
 * Unchecked exception with no added members; SettingsXmlHandler's attribute and text callbacks
 * catch it.
 */
package unnamed;

public class HandlerGuardException extends RuntimeException {
}
