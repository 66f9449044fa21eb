package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in XmlFixDialog.
 */
public class XmlFixException extends RuntimeException {
}
