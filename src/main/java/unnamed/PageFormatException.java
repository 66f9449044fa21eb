package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ImageablePageFormat.
 */
public class PageFormatException extends RuntimeException {
}
