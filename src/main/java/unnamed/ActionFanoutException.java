/*
 * Unchecked exception that ForwardingActionListener catches and swallows around its list
 * operations.
 */
package unnamed;

public class ActionFanoutException extends RuntimeException {
}
