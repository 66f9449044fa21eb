package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CurrencyFormat.
 */
public class FormatException4 extends RuntimeException {
}
