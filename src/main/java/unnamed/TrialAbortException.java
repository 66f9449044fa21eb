package unnamed;

/**
 * Thrown to leave a trial dialog action early; callers catch it and do nothing.
 */
public class TrialAbortException extends RuntimeException {

}
