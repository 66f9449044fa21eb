/*
 * A binary multiplication operator with precedence 70. It pops two operands, treats a null operand
 * as EMPTY, and multiplies their numbers; if either operand is a date, the product becomes a date
 * serial number.
 */
package unnamed;

/**
 * Operation that multiplies two numbers.
 */
public class MultiplyOperator extends Operator {

    @Override
    public final int precedence() {
        return 70;
    }

    @Override
    public final int operandCount() {
        return 2;
    }

    @Override
    public final AbstractValue evaluate(SpreadsheetCell currentCell, TokenList tokenList) throws InvalidException {
        // The right operand is popped first, which makes no difference to a product.
        ValueBase a = FormulaParser.resolveOperand(currentCell.getSheet(), tokenList.pop());
        ValueBase b = FormulaParser.resolveOperand(currentCell.getSheet(), tokenList.pop());

        if (a == null) {
            a = AbstractValue.EMPTY;
        }
        if (b == null) {
            b = AbstractValue.EMPTY;
        }

        if (a.isDate() || b.isDate()) {
            return DateValue.fromSerialNumber(a.getNumber() * b.getNumber());
        }

        return new NumberValue(a.getNumber() * b.getNumber());
    }

	@Override
	public String toString() {
		return "*";
	}
}
