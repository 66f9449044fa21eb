/*
 * Computes the spreadsheet ATAN of exactly one operand, resolving it against the current cell's
 * sheet and returning the arc tangent in radians as a number value.
 */
package unnamed;

public class AtanFunction extends FormulaFunction {

   public AtanFunction() {
      name = "ATAN";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      try {
         if (stack.size() != 1) {
            throw new ArgumentCountException();
         }

         double number = 0;

         ValueBase t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         // A null operand leaves number at 0, so the result is atan(0) = 0.
         if (t != null) {
            if (!t.isNumeric()) {
               throw new NoStringException();
            }
            number = t.getNumber();
         }

         double atanValue = Math.atan(number);
         // Math.atan returns NaN only for a NaN argument; any other input, infinities included,
         // lands within plus or minus pi/2.
         if (Double.isNaN(atanValue)) {
            throw new InvalidReferenceException();
         }
         return new NumberValue(atanValue);
      }
      catch (ArcTangentException arExc) {
         return null;
      }
   }
}
