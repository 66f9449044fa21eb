package unnamed;

/**
 * Runtime exception caught by the date separator listener of the format dialog.
 */
public class SeparatorException extends RuntimeException {
    /**
     * Unchecked, so code in SeparatorListener can throw it without declaring it.
     */
    public SeparatorException() {
        super();
    }
}
