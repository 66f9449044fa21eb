/*
 * Unchecked exception with neither message nor cause; only a no-argument constructor.
 */
package unnamed;

public class ParseException2 extends RuntimeException {
  // Parameterless Constructor
  public ParseException2() {}
  
}
