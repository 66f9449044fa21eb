/*
 * Unchecked exception declaring no members, so only the default constructor exists.
 */
package unnamed;

public class EventException2 extends RuntimeException {
}
