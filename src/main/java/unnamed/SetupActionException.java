/*
 * Unchecked exception type that the Setup menu catches and ignores.
 */
package unnamed;

public class SetupActionException extends RuntimeException {

}
