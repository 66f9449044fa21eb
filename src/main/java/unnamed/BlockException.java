package unnamed;

/*
 * Unchecked exception caught by the methods of the BlockHeader class.
 */
public class BlockException extends RuntimeException {}
