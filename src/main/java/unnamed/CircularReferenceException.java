/*
 * Unchecked exception declaring just an empty no-argument constructor.
 */
package unnamed;

public class CircularReferenceException extends RuntimeException {

   public CircularReferenceException() {
   }
}
