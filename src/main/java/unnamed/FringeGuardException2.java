/*
 * Unchecked exception with no added members; FringeWarningManager catches it around several calls.
 */
package unnamed;

public class FringeGuardException2 extends RuntimeException {

}
