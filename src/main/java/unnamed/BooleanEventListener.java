/*
 * Receives the four autocomplete flags that BooleanEvent.dispatch sends by action code.
 */
package unnamed;

public interface BooleanEventListener extends ModelEventListener {
    void setAutocompleteUnits(boolean value);
    void setAutocompleteRates(boolean value);
    void setAutocompleteAmount(boolean value);
    void setAutocompleteX(boolean value);
}
