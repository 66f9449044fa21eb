/*
 * Unchecked exception that EventBus catches in post and unsubscribe, ending the call quietly.
 */
package unnamed;

public class DispatchException extends RuntimeException {
}
