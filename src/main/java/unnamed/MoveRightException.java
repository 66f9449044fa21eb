package unnamed;

/**
 * Unused error holder for the move to the right menu item action
 */
public class MoveRightException extends RuntimeException {

}
