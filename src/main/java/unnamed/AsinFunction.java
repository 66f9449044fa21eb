/*
 * Implements ASIN. One operand is popped and resolved, and its arc sine in radians is returned as
 * a NumberValue. A non-numeric operand raises NoStringException.
 */
package unnamed;

public class AsinFunction extends FormulaFunction {

   public AsinFunction() {
      name = "ASIN";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() != 1) {
         throw new ArgumentCountException();
      }

      double number = 0;
      // A null operand is treated as 0, giving asin(0) = 0.
      ValueBase t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

      if (t != null) {
         if (!t.isNumeric()) {
            throw new NoStringException();
         }
         number = t.getNumber();
      }

      double asinValue = Math.asin(number);
      // Inputs outside [-1, 1] make Math.asin return NaN, which is reported as InvalidReferenceException.
      if (Double.isNaN(asinValue)) {
         throw new InvalidReferenceException();
      }
      return new NumberValue(asinValue);
   }
}
