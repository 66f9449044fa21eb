/*
 * Another unchecked exception with no members beyond those inherited from RuntimeException.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {

}
