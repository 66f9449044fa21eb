/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package unnamed;

public class NullResultException extends RuntimeException {

   public NullResultException() {
   }
}
