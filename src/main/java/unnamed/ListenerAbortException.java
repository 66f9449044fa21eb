package unnamed;

/**
 * Unchecked; the editor's handlers catch it and simply return.
 */
@SuppressWarnings("serial")
/**
 * Abort swing processing (used to exit an event)
 */
public class ListenerAbortException extends RuntimeException{

}
