package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in BudgetXmlHandler.
 */
public class XmlReadException extends RuntimeException {
}
