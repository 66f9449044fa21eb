/*
 * Listener contract for sheet events, receiving the event as a plain Object in onValueChanged.
 */
package unnamed;

public interface SheetEventListener extends ModelEventListener {
    public void onValueChanged(Object args);
}
