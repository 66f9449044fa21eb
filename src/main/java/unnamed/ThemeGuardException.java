/*
 * Unchecked exception with no added members, caught throughout ThemeDefaults' helpers.
 */
package unnamed;

public class ThemeGuardException extends RuntimeException {

}
