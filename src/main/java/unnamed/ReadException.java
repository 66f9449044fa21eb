package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in MagicKeyRecord.
 */
public class ReadException extends RuntimeException {
}
