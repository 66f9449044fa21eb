/*
 * Wraps a boolean as a spreadsheet value: the number is 1.0 for true and 0.0 for false, and the
 * text and display text are TRUE or FALSE. Equality and ordering only compare against other
 * BooleanValue objects. Any other argument, including null, gives false.
 */
package unnamed;

public class BooleanValue extends ValueBase {
    public BooleanValue(boolean input) {
        this.boolValue = input;
        this.numericFlag = true;
        this.formatFlag = true;
        this.blankFlag = true;
        // For example, new BooleanValue(false) ends with numValue 0.0, strValue FALSE and the same
        // display text.
        if (this.boolValue) {  // occurs if input is "TRUE"
            this.numValue = 1.0;
            this.strValue = "TRUE";
        }
        else {
            this.numValue = 0.0;  // occurs if input is "FALSE"
            this.strValue = "FALSE";
        }
        this.displayValue = this.strValue;
    }
    
    @Override
    public boolean equals(Object o) {
        try {
            if (o==null)
                return false;
            // Equality looks only at the boolean, so two TRUE values are equal whatever their
            // other fields hold.
            if (o instanceof BooleanValue && 
                this.boolValue == ((BooleanValue)o).boolValue) {
                    return true;
            }
            return false;
        }
        catch (BooleanValueException e) {
            return false;
        }
    }
    
    @Override
    public boolean greaterThan(Object o) {
        try {
            if (o==null)
                return false;
            // Ordering uses the numeric form, so TRUE.greaterThan(FALSE) checks 1.0 > 0.0 and
            // returns true.
            if (o instanceof BooleanValue && 
                this.numValue > ((BooleanValue)o).numValue) {
                    return true;
            }
            return false;
        }
        catch (BooleanValueException e) {
            return false;
        }
    }
    
    @Override
    public boolean lessThan(Object o) {
        if (o==null)
            return false;
        if (o instanceof BooleanValue && 
            this.numValue < ((BooleanValue)o).numValue) {
                return true;
        }
        return false;
    }
}
