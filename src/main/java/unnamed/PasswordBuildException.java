/*
 * Unchecked exception with no members; PasswordDialog catches it while building, cancelling and
 * handling keys.
 */
package unnamed;

public class PasswordBuildException extends RuntimeException{

}
