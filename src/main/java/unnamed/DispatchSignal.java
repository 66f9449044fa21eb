/*
 * An unchecked exception type with no state; ItemDispatcher catches it.
 */
package unnamed;

public class DispatchSignal extends RuntimeException {
}
