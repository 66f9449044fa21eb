/*
 * An unchecked exception type with no state; RateTriple catches it.
 */
package unnamed;

public class StringSignal extends RuntimeException {
}
