/*
 * Implements EXP. A single operand is popped and resolved, and e raised to its numeric value is
 * returned as a NumberValue.
 */
package unnamed;

public class ExpFunction extends FormulaFunction {

   public ExpFunction() {
      name = "EXP";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      try {
         if (stack.size() != 1) {
            throw new ArgumentCountException();
         }

         ValueBase token = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         // Unlike the trigonometric functions, a null or EmptyValue operand is an error here and
         // is not treated as 0.
         if (token == null) {
            throw new ArgumentCountException();
         }

         if (token instanceof EmptyValue) {
            throw new ArgumentCountException();
         }

         if (token.isNumeric()) {
            // Large inputs overflow to infinity; for example, exp(710) is infinite.
            return new NumberValue(Math.exp(token.getNumber()));
         } else {
            throw new InvalidReferenceException();
         }
      }
      catch (NullResultException nrExc) {
         return null;
      }
   }
}
