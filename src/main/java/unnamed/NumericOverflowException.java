/*
 * Unchecked exception defining just a no-argument constructor and no state.
 */
package unnamed;

public class NumericOverflowException extends RuntimeException {

   public NumericOverflowException() {
   }
}
