package unnamed;

/**
 * SheetEvent calls onValueChanged on this listener kind for CHILD_ADDED.
 */
public interface ValueListener2 extends ModelEventListener {
    public void onValueChanged(Object args);
}
