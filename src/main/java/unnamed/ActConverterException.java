package unnamed;

/**
 * The runtime exception handled by <code>ActConverter</code>.
 */
public class ActConverterException
	extends RuntimeException {}
