/*
 * Unchecked exception carrying nothing beyond its type; constructed without any arguments.
 */
package unnamed;

public class RenderException extends RuntimeException {
  // Parameterless Constructor
  public RenderException() {}
  
}
