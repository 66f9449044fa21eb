/*
 * Unchecked exception with no added members; FixedSizeComponent.getPreferredSize catches it.
 */
package unnamed;

public class DimensionGuardException extends RuntimeException {

}
