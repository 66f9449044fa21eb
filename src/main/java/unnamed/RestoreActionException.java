package unnamed;

/**
 * Unused error holder for the restore menu item action
 */
public class RestoreActionException extends RuntimeException {

}
