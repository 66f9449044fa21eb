/*
 * Unchecked exception with no message; DoubleVector methods catch it.
 */
package unnamed;

public class VectorException extends RuntimeException { }
