package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CurrencySetup, SetSetup.
 */
public class GuardException extends RuntimeException {
}
