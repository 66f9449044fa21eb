/*
 * An event whose source is a Boolean. dispatch delivers that Boolean to the ToggleListener
 * callback picked by the type code.
 */
package unnamed;

public class ToggleCell extends ModelEvent {
	
	public static final boolean ON = true;
	public static final boolean OFF = !ON;
 
	/**
	 * Type codes passed to dispatch, each selecting one ToggleListener callback; 0 or any other
	 * value selects none.
	 */
	public static final int AUTOCOMPLETE_UNITS = 1;
	public static final int AUTOCOMPLETE_RATES = 2;
	public static final int AUTOCOMPLETE_AMOUNT = 3;
	public static final int AUTOCOMPLETE_X = 4;
	
	public ToggleCell(Object source) {
		super(source);
	}
 
	/**
	 * Types AUTOCOMPLETE_UNITS to AUTOCOMPLETE_X map to the matching callback; any other type is ignored. A
	 * non-Boolean source throws ClassCastException.
	 */
	@Override
	public void dispatch(ModelEventListener listener, int type, ModelEvent event) {
		try {
			// Both the listener and the event must have the matching types, or nothing happens;
			// the value is read from the event argument's source, not from this instance.
			if (listener instanceof ToggleListener && event instanceof ToggleCell) {
				ToggleListener toggleListener = (ToggleListener)listener;
				ToggleCell cell = (ToggleCell)event;
				switch (type) {
					case AUTOCOMPLETE_UNITS:
						toggleListener.onAutocompleteUnits(((Boolean)cell.getSource()).booleanValue());
						break;
					case AUTOCOMPLETE_RATES:
						toggleListener.onAutocompleteRates(((Boolean)cell.getSource()).booleanValue());
						break;
					case AUTOCOMPLETE_AMOUNT:
						toggleListener.onAutocompleteAmount(((Boolean)cell.getSource()).booleanValue());
						break;
					case AUTOCOMPLETE_X:
						toggleListener.onAutocompleteX(((Boolean)cell.getSource()).booleanValue());
						break;
					default:
						break;
				}
			}
		} catch (ToggleException ex) {
		}
	}

}
