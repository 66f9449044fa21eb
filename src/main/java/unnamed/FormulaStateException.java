/*
 * Unchecked exception with a no-argument constructor and no state.
 */
package unnamed;

public class FormulaStateException extends RuntimeException {

   public FormulaStateException() {
   }
}
