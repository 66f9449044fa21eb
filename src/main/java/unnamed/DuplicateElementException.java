package unnamed;

/**
 * Indicates that duplicate elements were discovered.
 */
public class DuplicateElementException
    extends Exception {
    /**
     * Checked, unlike the other exceptions here, so callers must declare or catch it.
     */
    public DuplicateElementException() {
        super("One or meore duplicate elements were detected.");
    }
}
