package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CurrencySetup.
 */
public class MenuGuardException extends RuntimeException {
}
