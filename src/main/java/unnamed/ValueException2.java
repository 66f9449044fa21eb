package unnamed;

/*
 * Unchecked exception caught by the methods of the ValueHolder class.
 */
public class ValueException2 extends RuntimeException {}
