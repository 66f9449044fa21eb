/*
 * Unchecked exception type with no members of its own.
 */
package unnamed;

public class CellAccessException3 extends RuntimeException {
}
