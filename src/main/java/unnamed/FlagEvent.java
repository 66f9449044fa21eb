/*
 * Sends a boolean source to a FlagListener. Dispatch calls setFlag only for action 1, and only
 * when the listener and event passed in have the matching types. Any other action does nothing.
 */
package unnamed;

public class FlagEvent extends ModelEvent {

    public static final int ACTION_FLAG = 1;

    @Override
    public void dispatch(ModelEventListener listener, int action, ModelEvent event) {
        if (listener instanceof FlagListener) {
            if (event instanceof FlagEvent) {
                FlagListener flagListener = (FlagListener) listener;
                FlagEvent flagEvent = (FlagEvent) event;
                switch (action) {
                    case ACTION_FLAG:
                        // The source is unboxed, so it must be a non-null Boolean.
                        flagListener.setFlag((boolean)flagEvent.getSource());
                        break;
		    }
		}
        }

    }

    public FlagEvent(Object source) {
        super(source);
    }

}
