/*
 * Unchecked exception without message or cause, made through a no-argument constructor.
 */
package unnamed;

public class LayoutException extends RuntimeException {
  // Parameterless Constructor
  public LayoutException() {}
  
}
