/*
 * Unchecked exception that defines only an empty no-argument constructor.
 */
package unnamed;

public class ArgumentMismatchException extends RuntimeException {

   public ArgumentMismatchException() {
   }
}
