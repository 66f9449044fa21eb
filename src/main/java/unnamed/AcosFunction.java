/*
 * Implements the ACOS formula function. It pops exactly one operand from the token stack, resolves
 * it against the current cell's sheet, and returns its arc cosine in radians as a NumberValue.
 */
package unnamed;

public class AcosFunction extends FormulaFunction {

   public AcosFunction() {
      name = "ACOS";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      try {
         if (stack.size() != 1) {
            throw new ArgumentCountException();
         }

         double number = 0;

         // A null resolved operand leaves number at 0, so an empty argument gives acos(0), about
         // 1.5708.
         ValueBase t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (!t.isNumeric()) {
               throw new NoStringException();
            }
            // A non-numeric operand has already raised NoStringException.
            number = t.getNumber();
         }

         double acosValue = Math.acos(number);
         // Math.acos returns NaN outside [-1, 1], which is reported as InvalidReferenceException.
         if (Double.isNaN(acosValue)) {
            throw new InvalidReferenceException();
         }
         return new NumberValue(acosValue);
      }
      catch (AngleRangeException arExc) {
         return null;
      }

   }
}
