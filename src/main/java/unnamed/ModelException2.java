/*
 * Unchecked exception with no members beyond what RuntimeException provides.
 */
package unnamed;

public class ModelException2 extends RuntimeException {
}
