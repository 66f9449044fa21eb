/*
 * Implements COS. One operand is popped and resolved, must be numeric, and is treated as radians
 * by Math.cos. The cosine is returned as a NumberValue.
 */
package unnamed;

public class CosFunction extends FormulaFunction {

   public CosFunction() {
      name = "COS";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() != 1) {
         throw new ArgumentCountException();
      }

      double number = 0;
      // A null operand counts as 0, so the result is cos(0) = 1.
      ValueBase t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

      if (t != null) {
         if (!t.isNumeric()) {
            throw new NoStringException();
         }
         number = t.getNumber();
      }

      double cosValue = Math.cos(number);
      return new NumberValue(cosValue);
   }
}
