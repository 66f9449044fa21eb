package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in MdiDesktopManager.
 */
public class FrameException3 extends RuntimeException {
}
