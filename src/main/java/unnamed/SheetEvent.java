/*
 * Event that, when dispatched with CHILD_ADDED, calls onValueChanged on a SheetEventListener;
 * other listeners, other event types and arguments that are not SheetEvent are ignored.
 */
package unnamed;

public class SheetEvent extends ModelEvent {
    public static final int CHILD_ADDED = 1;

    public SheetEvent(Object source) {
        super(source);
    }

    @Override
    public void dispatch(ModelEventListener changeListener, int eventType, ModelEvent args) {
        try {
            if (changeListener instanceof SheetEventListener && args instanceof SheetEvent) {
                SheetEventListener listener = (SheetEventListener)changeListener;
               
                SheetEvent sheetEvent = (SheetEvent) args;
                switch (eventType) {
                    case CHILD_ADDED:
                        // The event passed in args is delivered, not necessarily this instance.
                        listener.onValueChanged(sheetEvent);
                        break;
                }
            }
        } catch (DispatchException2 ex) {
        }
    }
}
