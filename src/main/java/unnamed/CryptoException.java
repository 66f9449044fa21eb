package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in CryptoUtil.
 */
public class CryptoException extends RuntimeException {
}
