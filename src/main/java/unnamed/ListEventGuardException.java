/*
 * Unchecked exception with no added members; the unhide dialog's list data listener catches it.
 */
package unnamed;

public class ListEventGuardException extends RuntimeException {
}
