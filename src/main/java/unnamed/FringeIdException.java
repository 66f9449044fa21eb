package unnamed;

/*
 * Unchecked exception caught by the methods of the FringeIdCounter class.
 */
public class FringeIdException extends RuntimeException {}
