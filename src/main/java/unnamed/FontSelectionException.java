package unnamed;

/**
 * Runtime exception caught by the font dialog's cancel action.
 */
public class FontSelectionException extends RuntimeException { }
