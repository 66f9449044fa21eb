/*
 * Unchecked exception that WindowManager catches, then returns null or leaves its state unchanged.
 */
package unnamed;

public class FrameException2 extends RuntimeException {
}
