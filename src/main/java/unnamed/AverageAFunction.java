/*
 * Implements AVERAGEA by popping every operand, resolving each against the sheet, and dividing the
 * running total by the running count. A CellRange adds its sumValues total and its countNumeric
 * count. Any other non-null operand adds getNumber and counts once, and null operands are skipped.
 */
package unnamed;

public class AverageAFunction extends FormulaFunction {

   public AverageAFunction() {
      name = "AVERAGEA";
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

      // With nothing counted, ArgumentCountException is raised rather than dividing by zero.
      if (count > 0) {
         // Example: a range summing 6 over 2 numeric cells plus a scalar 3 gives 9 / 3 = 3.
         avg = avg / count;
      } else {
         throw new ArgumentCountException();
      }

      return new NumberValue(avg);
   }
}
