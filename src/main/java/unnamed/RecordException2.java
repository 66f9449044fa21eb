package unnamed;

/*
 * Unchecked exception caught by the methods of the LongRecord class.
 */
public class RecordException2 extends RuntimeException {}
