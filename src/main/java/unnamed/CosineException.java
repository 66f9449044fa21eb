/*
 * Unchecked exception with only an empty constructor.
 */
package unnamed;

public class CosineException extends RuntimeException {

   public CosineException() {
   }
}
