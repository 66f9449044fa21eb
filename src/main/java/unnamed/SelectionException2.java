/*
 * Unchecked exception type; it adds no fields, constructors or methods.
 */
package unnamed;

public class SelectionException2 extends RuntimeException {
}
