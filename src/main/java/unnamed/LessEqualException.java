/*
 * Unchecked exception declaring no members; LessEqualOperator.evaluate catches it and returns
 * null.
 */
package unnamed;

public class LessEqualException extends RuntimeException {
}
