package unnamed;

/**
 * The runtime exception handled by <code>DefaultConverter</code>.
 */
public class DefaultConverterException
	extends RuntimeException {}
