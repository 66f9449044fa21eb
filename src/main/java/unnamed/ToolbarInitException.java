package unnamed;

/**
 * Simple exception class
 */
public class ToolbarInitException extends RuntimeException {

}
