/*
 * Unchecked exception carrying no message, cause or data of its own.
 */
package unnamed;

public class ConcatFailureException extends RuntimeException {

   public ConcatFailureException() {
   }
}
