/*
 * Unchecked exception with no members; PasswordProtectDialog's Cancel listener catches it.
 */
package unnamed;

public class PasswordActionException extends RuntimeException{

}
