package unnamed;

/**
 * Thrown to leave a viewer dialog action early; callers catch it and do nothing.
 */
public class ViewerAbortException extends RuntimeException {

}
