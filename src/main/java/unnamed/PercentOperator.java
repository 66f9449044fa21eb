/*
 * Divides a single operand popped from the token stack by 100, turning for example 50 into 0.5.
 */
package unnamed;

/**
 * Operation that calculates the percent of the number.
 * 
 */
public class PercentOperator extends Operator {
	@Override
	public final int precedence() {
		return 40;
	}

	@Override
	public final int operandCount() {
		return 1;
	}

	@Override
	public final AbstractValue evaluate(SpreadsheetCell currentCell, TokenList tokenList)
			throws InvalidException {
		try {
			ValueBase base = FormulaParser.resolveOperand(currentCell.getSheet(), tokenList.pop());

			// A missing operand gives 0 instead of an error.
			if (base == null)
				return new NumberValue(0.0);

			return new NumberValue(base.getNumber()/100.0);
		} catch (PercentAbortException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "%";
	}
}
