package unnamed;

/**
 * Unchecked exception that the grid UI catches to skip painting a cell or the dragged column.
 */
public class RenderSkipException extends RuntimeException {
    /**
     * Thrown during painting to make the grid skip one cell.
     */
    public RenderSkipException() {
    }
}
