/*
 * Unchecked exception that ForwardingAction catches and discards around adding, removing and
 * firing.
 */
package unnamed;

public class ForwardingActionException extends RuntimeException {
}
