/*
 * Unchecked exception that holds no message or other state.
 */
package unnamed;

public class CharRangeException extends RuntimeException {

   public CharRangeException() {
   }
}
