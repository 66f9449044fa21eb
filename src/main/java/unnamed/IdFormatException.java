package unnamed;

/**
 ** An unchecked exception caught by IdSequence's methods,
 ** which then return a default value.
 **/
public class IdFormatException extends RuntimeException
	{}
