package unnamed;

/**
 * Unused error holder for the AbstractAction that processes a window action
 */
public class FrameActionException extends RuntimeException {

}
