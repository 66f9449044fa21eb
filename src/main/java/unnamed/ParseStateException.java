package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CurrencyParser.
 */
public class ParseStateException extends RuntimeException {
}
