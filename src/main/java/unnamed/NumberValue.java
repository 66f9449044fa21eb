package unnamed;

import java.math.BigDecimal;

/**
 * Numeric value with its plain-text form and numeric comparisons.
 */
public class NumberValue extends ValueBase {

    /**
     * Creates a NumberValue from a number.
     * 
     * @param value value for this instance
     */
    public NumberValue(double value) {
        setValue(value);
    }

    /**
     * Both flags are always set. Infinity and NaN display as #NUM!, while numValue keeps the raw
     * double.
     */
    public final void setValue(double value) {
        numericFlag = true;
        formatFlag = true;
        numValue = value;
        if (Double.isInfinite(numValue) || Double.isNaN(numValue)) {
            strValue = "#NUM!";
        } else {
            strValue = formatNumber(value);
        }
        displayValue = strValue;
    }

    /**
     * The value must be finite, because BigDecimal rejects NaN and infinity text. The result is in
     * plain notation with only a trailing ".0" dropped: 1.0E10 gives "10000000000", 3.0 gives "3"
     * and 2.5 stays "2.5".
     */
    public static String formatNumber(double value) {
        String val = new BigDecimal(String.valueOf(value)).toPlainString();
        if (val.length() > 2) {
            // The length check above keeps charAt(length - 2) in range.
            if ((val.charAt(val.length() - 1) == '0') && (val.charAt(val.length() - 2) == '.')) {
                val = val.substring(0, val.length()-2);
            }
        }
        return val;
    }

    /**
     * Parses <code>value</code> and constructs a NumberValue object.
     * 
     * @param value
     *            value for this instance
     * @return NumberValue object constructed from parsed <code>value</code>
     * @throws InvalidReferenceException
     *             thrown if <code>value</code> not successfully parsed
     * @see NumberFormatUtil#isValidNumber(String)
     */
    public static NumberValue parse(String value) throws InvalidReferenceException {
        try {
            // Text that isValidNumber rejects raises InvalidReferenceException rather than
            // returning null.
            if (BudgetUtil.isNumeric(value, false)) {
                return new NumberValue(Double.parseDouble(value));
            } else {
                throw new InvalidReferenceException();
            }
        } catch (ParseNumberException e) {
            throw new InvalidReferenceException();
        }
    }

    /**
     * Tests that the numerical value of this value is equal to the passed object.
     * 
     * @param obj
     *            object to test equality
     * @return <code>true</code> if the two objects are numerically equal
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Only numValue is compared, so 0.0 equals -0.0 and NaN equals nothing, itself included.
        if ((obj == null) || !(obj instanceof NumberValue)) {
            return false;
        } else {
            NumberValue compare = (NumberValue) obj;
            return (numValue == compare.numValue);
        }
    }

    /**
     * Tests that the numerical value of this value is greater than the passed object.
     * 
     * @param obj
     *            object to compare
     * @return <code>true</code> if this object is numerically greater than obj
     */
    @Override
    public boolean greaterThan(Object obj) {
        // An argument that is not a NumberValue is neither greater nor less than this value.
        if ((obj == null) || !(obj instanceof NumberValue)) {
            return false;
        } else {
            NumberValue compare = (NumberValue) obj;
            return (numValue > compare.numValue);
        }
    }

    /**
     * Tests that the numerical value of this value is less than the passed object.
     * 
     * @param obj
     *            object to compare
     * @return <code>true</code> if this object is numerically less than obj
     */
    @Override
    public boolean lessThan(Object obj) {
        if ((obj == null) || !(obj instanceof NumberValue)) {
            return false;
        } else {
            NumberValue compare = (NumberValue) obj;
            return (numValue < compare.numValue);
        }
    }

}
