/*
 * Unchecked exception type that adds no fields or methods to RuntimeException.
 */
package unnamed;

public class SilentRuntimeException extends RuntimeException {

}
