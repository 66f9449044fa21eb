/*
 * Unchecked exception with no message or cause, created only without arguments.
 */
package unnamed;

public class StyleException extends RuntimeException {
  // Parameterless Constructor
  public StyleException() {}
  
}
