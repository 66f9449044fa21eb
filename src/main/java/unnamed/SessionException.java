/*
 * Unchecked exception with no members of its own.
 */
package unnamed;

public class SessionException extends RuntimeException {

}
