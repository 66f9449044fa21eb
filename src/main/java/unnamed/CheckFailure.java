/*
 * Unchecked exception with no fields; FlavorEntry.accepts treats it as a rejection.
 */
package unnamed;

public class CheckFailure
extends RuntimeException {
}
