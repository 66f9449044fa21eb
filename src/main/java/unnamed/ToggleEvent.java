/*
 * Turns an action code into an enable or disable call on a ToggleEventListener. Unlike the other
 * events here, dispatch never reads the source; only the action decides the value passed.
 */
package unnamed;

public class ToggleEvent extends ModelEvent {

    public static final int ACTION_ENABLE = 1;
    public static final int ACTION_DISABLE = 2;

    public ToggleEvent(Object source) {
        super(source);
    }

    @Override
    public void dispatch(ModelEventListener listener, int action, ModelEvent event) {
        try {
            if (listener instanceof ToggleEventListener) {
                if (event instanceof ToggleEvent) {
                    ToggleEventListener toggleListener = (ToggleEventListener) listener;
                    ToggleEvent toggleEvent = (ToggleEvent) event;
                    // Action 1 calls setEnabled(true) and action 2 calls setEnabled(false). Any
                    // other code, or a listener or event of another type, calls nothing.
                    switch (action) {
                        case ACTION_ENABLE:
                            toggleListener.setEnabled(true);
                            break;
                        case ACTION_DISABLE:
                            toggleListener.setEnabled(false);
                            break;
                    }
                }

            }
        } catch (ToggleEventException exp) {
        }
    }

}
