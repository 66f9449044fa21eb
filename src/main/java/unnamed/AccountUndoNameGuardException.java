/*
 * Unchecked exception with no added members; AccountRecalcUndoEdit's label methods catch it.
 */
package unnamed;

public class AccountUndoNameGuardException extends RuntimeException {
}
