package unnamed;

public class SheetEvent extends ModelEvent {
    public static final int CHILD_ADDED = 1;

    public SheetEvent(Object source) {
        super(source);
    }

    @Override
    public void dispatch(ModelEventListener changeListener, int eventType, ModelEvent args) {
        try {
            if (changeListener instanceof ValueListener2 && args instanceof SheetEvent) {
                ValueListener2 listener = (ValueListener2)changeListener;
               
                SheetEvent sheetEvent = (SheetEvent) args;
                switch (eventType) {
                    case CHILD_ADDED:
                        listener.onValueChanged(sheetEvent);
                        break;
                }
            }
        } catch (DispatchException2 ex) {
        }
    }
}
