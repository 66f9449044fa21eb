package unnamed;

/**
 * Runtime exception caught by the actions of the format dialog.
 */
public class FormatException extends RuntimeException {
    /**
     * Unchecked; every dialog action catches it and then ignores it.
     */
    public FormatException() {
        super();
    }
}
