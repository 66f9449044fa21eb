package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ClassicMmbXmlHandler.
 */
public class ParseFailure extends RuntimeException {
}
