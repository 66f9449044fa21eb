/*
 * Unchecked exception with no members; FocusEdit returns null or abandons redo on catching it.
 */
package unnamed;

public class FocusGuardException extends RuntimeException { }
