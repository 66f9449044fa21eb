/*
 * Unchecked exception type that adds no fields, constructors or methods.
 */
package unnamed;

public class SelectionGuardException extends RuntimeException {
}
