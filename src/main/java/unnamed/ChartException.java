/*
 * Unchecked exception with no message or cause, created only without arguments.
 */
package unnamed;

public class ChartException extends RuntimeException {
  // Parameterless Constructor
  public ChartException() {}
  
}
