package unnamed;

/**
 * Unused error holder for the move up menu item action
 */
public class MoveUpException extends RuntimeException {

}
