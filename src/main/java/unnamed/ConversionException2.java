package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in MapConverter.
 */
public class ConversionException2 extends RuntimeException {
}
