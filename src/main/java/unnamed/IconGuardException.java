/*
 * Unchecked exception with no added members; ThemeUtils.getDefault and getFont catch it.
 */
package unnamed;

public class IconGuardException extends RuntimeException {

}
