/*
 * Unchecked exception with no members; PasswordProtectDialog and its panels catch it around UI
 * calls.
 */
package unnamed;

public class PasswordProtectException extends RuntimeException{

}
