/*
 * Value whose text and display form are both a non-numeric, unformatted "|".
 */
package unnamed;

public class SeparatorFormat extends ValueBase {
    
    public SeparatorFormat() {
        super();
        this.numValue = 0.00;
	    this.numericFlag = false;
	    this.formatFlag = false;
        this.strValue = "|";
        this.displayValue = "|";
    }    
}
