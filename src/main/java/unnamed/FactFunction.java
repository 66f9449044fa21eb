/*
 * Implements FACT. One operand is popped, resolved and required to be numeric. Its getInt value is
 * then multiplied up from 2 in a double, and the product is returned as a NumberValue.
 */
package unnamed;

public class FactFunction extends FormulaFunction {

   public FactFunction() {
      name = "FACT";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() != 1) {
         throw new ArgumentCountException();
      }

      // A null or EmptyValue operand raises ArgumentCountException. A non-numeric operand raises
      // InvalidReferenceException, and so does a negative value.
      ValueBase token = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

      if (token == null) {
         throw new ArgumentCountException();
      }

      if (token instanceof EmptyValue) {
         throw new ArgumentCountException();
      }

      if (token.isNumeric()) {
         int value = token.getInt();
         if (value < 0) {
            throw new InvalidReferenceException();
         }

         // Inputs 0 and 1 skip the loop and return 1. An input of 5 gives 2*3*4*5 = 120.
         double factorial = 1;

         // Products are kept in a double. 170! is the largest finite one, so inputs of 171 and
         // above raise InvalidReferenceException.
         for (int i = 2; i <= value; i++) {
            factorial = factorial * i;

            if (Double.isInfinite(factorial)) {
               throw new InvalidReferenceException();
            }
         }

         return new NumberValue(factorial);
      } else {
         throw new InvalidReferenceException();
      }

   }
}
