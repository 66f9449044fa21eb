package unnamed;

/**
 * An internal unchecked exception caught by the setters of CellFormat.
 */
public class FormatAccessException extends RuntimeException {
}
