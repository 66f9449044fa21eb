/*
 * Unchecked exception holding no message or cause, constructed with no arguments.
 */
package unnamed;

public class MarginException extends RuntimeException {
  // Parameterless Constructor
  public MarginException() {}
  
}
