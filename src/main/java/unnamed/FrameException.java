/*
 * Unchecked exception with no members, caught and ignored by the frame's handlers.
 */
package unnamed;

public class FrameException extends RuntimeException {
}
