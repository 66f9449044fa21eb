/*
 * Implements FALSE. It takes no arguments and returns a BooleanValue of false; any operand on the
 * stack raises ArgumentCountException.
 */
package unnamed;

public class FalseFunction extends FormulaFunction {

   public FalseFunction() {
      name = "FALSE";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      try {
         if (stack.size() != 0) {
            throw new ArgumentCountException();
         }

         return new BooleanValue(false);
      }
      catch (FalseResultException frExc) {
         return null;
      }

   }
}
