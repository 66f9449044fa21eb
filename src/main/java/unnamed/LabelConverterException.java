package unnamed;

/**
 * The runtime exception handled by <code>LabelConverter</code>.
 */
public class LabelConverterException
	extends RuntimeException {}
