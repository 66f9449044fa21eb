package unnamed;

/**
 * Unused error holder for the maximize window action
 */
public class WindowActionException extends RuntimeException {

}
