package unnamed;

import java.util.Calendar;

/**
 * Base class for cell values.
 * <p>
 * Stores boolean, string and numeric forms of a value and flags telling whether the value is
 * numeric, formatted, an error or blank.
 * </p>
 * 
 * @see BooleanValue
 * @see DateValue
 * @see NumberValue
 */
public abstract class ValueBase extends AbstractValue {
    private static final long serialVersionUID = -8745970416559766254L;
    /**
     * numValue and boolValue are meaningful only when numericFlag is set. displayValue is the text
     * shown, which can differ from strValue.
     */
    public boolean boolValue;
    public double numValue;
    public String strValue;
    public String displayValue;
    public boolean numericFlag;
    public boolean formatFlag;
    public boolean errorFlag;
    public boolean blankFlag;
    public Calendar dateValue;

    /**
     * Tests that the numerical value of this value is greater than the passed object.
     * 
     * @param obj
     *            object to compare
     * @return <code>true</code> if this object is numerically greater than obj
     * @see NumberValue#greaterThan(Object)
     */
    public boolean greaterThan(Object obj) {
        // Returns false by default, so base values are never ordered; NumberValue overrides this
        // and lessThan.
        return false;
    }

    /**
     * Tests that the numerical value of this value is less than the passed object.
     * 
     * @param obj
     *            object to compare
     * @return <code>true</code> if this object is numerically less than obj
     * @see NumberValue#lessThan(Object)
     */
    public boolean lessThan(Object obj) {
        return false;
    }

    /**
     * Returns the boolean value of this cell (if the cell is numerical).
     * 
     * @return <code>boolValue</code>, if the cell is numerical
     * @exception InvalidReferenceException
     *                thrown if the cell is not numerical
     */
    public final boolean getBoolean() throws InvalidException {
        try {
            // Only numeric values have a boolean form; anything else throws
            // InvalidReferenceException.
            if (numericFlag) {
                return boolValue;
            } else {
                throw new InvalidReferenceException();
            }
        } catch (ValueAccessException e) {
            return false;
        }
    }

    /**
     * Returns the integer value of this numeric cell.Should be used only when the value is expected
     * to be integer!
     * 
     * @return <code>Math.floor(numValue)</code>, if the cell is numerical
     * @exception InvalidReferenceException
     *                thrown if the cell is not numerical
     */
    public final int getInt() throws InvalidException {
        try {
            if (numericFlag) {
                // Rounds toward negative infinity and then narrows to int. For example, 2.7 gives
                // 2 and -2.3 gives -3. Values beyond the int range give Integer.MAX_VALUE or
                // MIN_VALUE, and NaN gives 0.
                return (int) Math.floor(numValue);
            } else {
                throw new InvalidReferenceException();
            }
        } catch (ValueAccessException e) {
            return 0;
        }
    }

    /**
     * Returns the floating number value of this cell (if the cell is numerical).
     * 
     * @return <code>numValue</code>, if the cell is numerical
     * @exception InvalidReferenceException
     *                thrown if the cell is not numerical
     */
    public final double getNumber() throws InvalidException {
        try {
            if (numericFlag) {
                return numValue;
            } else {
                throw new InvalidReferenceException();
            }
        } catch (ValueAccessException e) {
            return 0.0;
        }
    }

    /**
     * Returns this cell's value in String form.
     * 
     * @return <code>strValue</code>, if the cell references a non-<code>null</code> string value
     * @exception NoStringException
     *                thrown if the cell's string value is <code>null</code>
     */
    public final String getString() throws NoStringException {
        try {
            if (strValue == null) {
                throw new NoStringException();
            }
            return strValue;
        } catch (ValueAccessException e) {
            return null;
        }
    }

    public final String getDisplayString() throws NoStringException {
        try {
            // The check is on strValue, but displayValue is returned and may itself be null.
            if (strValue == null)
                throw new NoStringException();
            return displayValue;
        } catch (ValueAccessException e) {
            return null;
        }
    }

    public final boolean isNumeric() {
        return numericFlag;
    }

    /**
     * Returns the format flag.
     * 
     * @return <code>true</code> if this value is formatted
     */
    public final boolean isFormatted() {
        return formatFlag;
    }

    /**
     * Returns the date flag.
     * 
     * @return <code>true</code> if this value holds a date
     */
    public final boolean isDate() {
        return errorFlag;
    };

    /**
     * Returns the flag only BooleanValue sets.
     * 
     * @return <code>true</code> if this value is TRUE or FALSE
     */
    public final boolean isBoolean() {
        return blankFlag;
    };

    public final String getDisplayText() {
        return displayValue;
    }

    @Override
    public String toString() {
        try {
            // A null text prints as an empty string.
            return (strValue == null) ? ("") : (strValue);
        } catch (ValueAccessException e) {
            return null;
        }
    }

    /**
     * Provides a clone of this instance.
     * 
     * @return a clone of this instance
     */
    @Override
    public Object clone() {
        // Shallow copy, so dateValue is shared with the original; null is returned if the
        // superclass refuses the clone.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }

}
