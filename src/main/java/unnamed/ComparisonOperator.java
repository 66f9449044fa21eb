package unnamed;

/**
 * Operator that compares two values for inequality.
 *
 * @see Operator
 */
public class ComparisonOperator extends Operator {
    /**
     * Returns the operator precedence (binding strength) used by the expression parser.
     *
     * @return the operator precedence
     */
    @Override
    public final int precedence() {
        return 100;
    }

    /**
     * Returns how many operands this operation consumes from the value stack.
     *
     * @return the number of operands
     */
    @Override
    public final int operandCount() {
        return 2;
    }

    /**
     * Evaluates the operation against a single cell's values.
     *
     * @param currentCell the cell being evaluated (used to resolve operands and sheet context)
     * @param tokenList   the token stack to pop this operation's operands from
     * @return the resulting value
     * @throws InvalidException if invalid values are encountered during evaluation
     */
    @Override
    public final AbstractValue evaluate(SpreadsheetCell currentCell, TokenList tokenList) throws InvalidException {
        try {
            ValueBase a = FormulaParser.resolveOperand(currentCell.getSheet(), tokenList.pop());
            // A null operand falls back to the empty value before the comparison.
            ValueBase b = FormulaParser.resolveOperand(currentCell.getSheet(), tokenList.pop());

            if (a == null) {
                a = AbstractValue.EMPTY;
            }
            if (b == null) {
                b = AbstractValue.EMPTY;
            }

            // Return a simple boolean value
            return new BooleanValue(!a.equals(b));
        } catch (ComparisonException e) {
            // A ComparisonException yields a null result instead of a BooleanValue.
            return null;
        }
    }

    @Override
    public String toString() {
        return "<>";
    }
}
