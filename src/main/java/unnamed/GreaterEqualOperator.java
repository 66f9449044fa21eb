/*
 * Binary comparison operator: it pops two operands, resolves them against the cell's sheet, and
 * yields a BooleanValue for greater than or equal.
 */
package unnamed;

/**
 * The >= comparison operator.
 */
public class GreaterEqualOperator extends Operator {

   @Override
   public final int precedence() {
      return 100;
   }

   @Override
   public final int operandCount() {
      return 2;
   }

   @Override
   public final AbstractValue evaluate(SpreadsheetCell cell,
                                       TokenList argumentList)
      throws InvalidException {
      // value1 is the first popped operand, the left side of the comparison.
      ValueBase value1 =
         FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      ValueBase value2 =
         FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      // Missing operands compare as the empty value instead of failing.
      if(value1 == null) {
         value1 = AbstractValue.EMPTY;
      }
      if(value2 == null) {
         value2 = AbstractValue.EMPTY;
      }
      // Uses two tests, since the values offer only greaterThan and equals. With 3 and 3,
      // greaterThan is false and equals is true, so the result is true.
      return new BooleanValue(value1.greaterThan(value2) ||
                              value1.equals(value2));
   }

   @Override
   public String toString() {
      return ">=";
   }
}
