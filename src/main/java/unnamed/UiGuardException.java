/*
 * Unchecked exception with no state; many RowNumberTable methods catch it and return their default
 * result.
 */
package unnamed;

public class UiGuardException extends RuntimeException {
}
