/*
 * Unchecked exception with no added members; ButtonHoverListener's mouse callbacks catch it.
 */
package unnamed;

public class HoverGuardException extends RuntimeException {
}
