/*
 * An unchecked exception type with no state; BudgetAppState's accessors catch it.
 */
package unnamed;

public class StateSignal extends RuntimeException {
}
