/*
 * An unchecked exception type with no state; TallyCounters catches it.
 */
package unnamed;

public class TallySignal extends RuntimeException {
}
