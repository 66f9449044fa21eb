/*
 * Receives the on/off value that ToggleCell.dispatch reads from its event source, with one
 * callback per autocomplete type code.
 */
package unnamed;

public interface ToggleListener extends ModelEventListener {
	
	public void onAutocompleteUnits(boolean state);
	public void onAutocompleteRates(boolean state);
	public void onAutocompleteAmount(boolean state);
	public void onAutocompleteX(boolean state);
	
}
