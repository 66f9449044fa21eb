/*
 * An unchecked exception type with no state; RateTripleCopy.clone catches it.
 */
package unnamed;

public class CloneSignal extends RuntimeException {
}
