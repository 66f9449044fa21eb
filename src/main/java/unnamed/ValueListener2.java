/*
 * Listener that SheetEvent.dispatch calls with the event on CHILD_ADDED.
 */
package unnamed;

public interface ValueListener2 extends ChangeListener4 {
    public void onValueChanged(Object args);
}
