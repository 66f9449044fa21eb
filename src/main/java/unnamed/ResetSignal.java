/*
 * An unchecked exception type with no state; ResettableText.clearText catches it.
 */
package unnamed;

public class ResetSignal extends RuntimeException {
}
