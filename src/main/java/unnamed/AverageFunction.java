/*
 * Implements AVERAGE. All operands are popped and resolved. A range adds its summed values and its
 * numeric-cell count, a scalar adds its number and counts one, and a null operand is ignored.
 */
package unnamed;

public class AverageFunction extends FormulaFunction {

   public AverageFunction() {
      name = "AVERAGE";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() == 0) {
         throw new ArgumentCountException();
      }

      ValueBase t = null;

      double avg = 0;
      int count = 0;

      while (stack.size() > 0) {
         t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (t instanceof CellRange) {
               avg += ((CellRange)t).sumValues();
               count += ((CellRange)t).countNumeric();
            } else {
               avg += t.getNumber();
               count++;
            }
         }
      }

      // No counted values raises ArgumentCountException instead of dividing by zero.
      if (count > 0) {
         // For example, operands 2 and 4 plus a range summing 9 over 3 numeric cells give 15 / 5 =
         // 3.
         avg = avg / count;
      } else {
         throw new ArgumentCountException();
      }

      return new NumberValue(avg);
   }
}
