/*
 * Unchecked exception carrying no message or cause; its sole constructor takes nothing.
 */
package unnamed;

public class DataException2 extends RuntimeException {
  // Parameterless Constructor
  public DataException2() {}
  
}
