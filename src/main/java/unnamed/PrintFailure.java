package unnamed;

/**
 * Unchecked exception with no message or fields of its own.
 */
public class PrintFailure
extends RuntimeException {
}
