package unnamed;

/**
 * Value representing an empty/blank cell with no content.
 *
 */
public class EmptyValue extends ValueBase {
    /**
     * Number zero, but numericFlag is false, so numeric accessors take their non-numeric branch.
     */
    public EmptyValue() {
        numValue = 0.0;
        numericFlag = false;
        formatFlag = false;
        strValue = "";
        displayValue = strValue;
    }
}
