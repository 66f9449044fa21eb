/*
 * Carries a boolean value as its event source and routes it to one of four autocomplete setters on
 * a listener, picked by an action code. Dispatch works only when both the listener and the event
 * passed in have the matching types.
 */
package unnamed;

public class BooleanEvent extends ModelEvent {
    public static final int ACTION_AUTOCOMPLETE_UNITS = 1;
    public static final int ACTION_AUTOCOMPLETE_RATES = 2;
    public static final int ACTION_AUTOCOMPLETE_AMOUNT = 3;
    public static final int ACTION_AUTOCOMPLETE_X = 4;

    @Override
    public void dispatch(ModelEventListener listener, int action, ModelEvent event) {
        try {
            // Both type checks test the arguments, not this object, so a listener or event of
            // another type is skipped with no call.
            if (listener instanceof BooleanEventListener) {
                if (event instanceof BooleanEvent) {
                    BooleanEventListener eventListener = (BooleanEventListener) listener;
                    BooleanEvent booleanEvent = (BooleanEvent) event;
                    // An action outside 1 to 4 matches no case and calls nothing. For example,
                    // action 2 with source Boolean.TRUE calls setAutocompleteRates(true).
                    switch (action) {
                        case ACTION_AUTOCOMPLETE_UNITS:
                            // The source is unboxed, so it has to be a non-null Boolean for the
                            // setter to be reached.
                            eventListener.setAutocompleteUnits((boolean)booleanEvent.getSource());
                            break;
                        case ACTION_AUTOCOMPLETE_RATES:
                            eventListener.setAutocompleteRates((boolean)booleanEvent.getSource());
                            break;
                        case ACTION_AUTOCOMPLETE_AMOUNT:
                            eventListener.setAutocompleteAmount((boolean)booleanEvent.getSource());
                            break;
                        case ACTION_AUTOCOMPLETE_X:
                            eventListener.setAutocompleteX((boolean)booleanEvent.getSource());
                            break;
		    }
		}
	    }
    } catch (BooleanEventException booleanEventException) {}

    }

    public BooleanEvent(Object source) {
        super(source);
    }

}
