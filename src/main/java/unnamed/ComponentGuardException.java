/*
 * Unchecked exception with no members; PopupFocusListener's handlers catch and ignore it.
 */
package unnamed;

public class ComponentGuardException extends RuntimeException { }
