/*
 * Unchecked exception with no fields beyond those of RuntimeException.
 */
package unnamed;

public class ColumnResolutionException extends RuntimeException {

   public ColumnResolutionException() {
   }
}
