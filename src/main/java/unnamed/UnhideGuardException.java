/*
 * Unchecked exception with no added members, caught at several points in UnhideFourthLevelDialog
 * and its inner classes.
 */
package unnamed;

public class UnhideGuardException extends RuntimeException {
}
