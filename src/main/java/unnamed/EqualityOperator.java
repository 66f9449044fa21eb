/*
 * Binary formula operator, printed as "=" with precedence 100, that pops two operands, resolves
 * each against the cell's sheet and returns a BooleanValue of their equality.
 */
package unnamed;

public class EqualityOperator
extends Operator {
    @Override
    public final int precedence() {
        return 100;
    }

    @Override
    public final int operandCount() {
        return 2;
    }

    @Override
    public final AbstractValue evaluate(SpreadsheetCell wbc, TokenList tokens) throws InvalidException {
        ValueBase dataObject1 = FormulaParser.resolveOperand(wbc.getSheet(), tokens.pop());
        ValueBase dataObject2 = FormulaParser.resolveOperand(wbc.getSheet(), tokens.pop());
        // Null operands become AbstractValue.EMPTY, so equals is never called on null and an
        // absent value compares as an empty one.
        if (dataObject1 == null) {
            dataObject1 = AbstractValue.EMPTY;
        }
        if (dataObject2 == null) {
            dataObject2 = AbstractValue.EMPTY;
        }
        return new BooleanValue(dataObject1.equals(dataObject2));
    }

    @Override
    public String toString() {
        return "=";
    }
}
