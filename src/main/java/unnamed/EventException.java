/*
 * Plain unchecked exception type declaring nothing beyond what RuntimeException supplies.
 */
package unnamed;

public class EventException extends RuntimeException {
}
