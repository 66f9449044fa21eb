/*
 * Unchecked exception carrying no message or fields of its own.
 */
package unnamed;

public class ValueTypeMismatchException extends RuntimeException {

   public ValueTypeMismatchException() {
   }
}
