package unnamed;

/**
 ** An unchecked exception.
 **/
public class SerialException extends RuntimeException 	{}
