/*
 * Unchecked exception with no added members; FrameHolderException.clearFrame catches it.
 */
package unnamed;

public class DialogGuardException extends RuntimeException {
}
