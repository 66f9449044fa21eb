/*
 * Implements EXACT. It pops and resolves two operands and returns true only when their getString
 * texts match character for character, including case.
 */
package unnamed;

public class ExactFunction extends FormulaFunction {

   public ExactFunction() {
      name = "EXACT";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      // Any other argument count is reported as ArgumentCountException.
      if (stack.size() != 2) {
         throw new ArgumentCountException();
      }

      String param1 = "";
      String param2 = "";

      ValueBase v1 = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());
      ValueBase v2 = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

      // Two null operands count as equal. A single null is compared as the empty string.
      if (v1 == null && v2 == null) {
         return new BooleanValue(true);
      }

      if (v1 != null) {
         param1 = v1.getString();
      }
      if (v2 != null) {
         param2 = v2.getString();
      }

      // compareTo returns 0 only for identical character sequences, so "a" and "A" give false.
      if (param1.compareTo(param2) == 0) {
         return new BooleanValue(true);
      } else {
         return new BooleanValue(false);
      }



   }
}
