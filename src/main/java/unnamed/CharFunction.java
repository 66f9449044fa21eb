/*
 * Implements CHAR. A single numeric operand is converted to the character with that code and
 * returned as a one-character DateValue string.
 */
package unnamed;

public class CharFunction extends FormulaFunction {

   public CharFunction() {
      name = "CHAR";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      try {
         if (stack.size() != 1) {
            throw new ArgumentCountException();
         }

         double number = 0;

         ValueBase t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (!t.isNumeric()) {
               throw new NoStringException();
            }
            number = t.getNumber();
         }

         // Zero and negative codes raise NoStringException, and so does a null operand, which
         // counts as 0.
         if (number < 1) {
            throw new NoStringException();
         }

         // The double is narrowed to char, so 65.9 becomes code 65, which is 'A'.
         return new DateValue(String.valueOf((char)number));
      }
      catch (CharRangeException e) {
         return null;
      }

   }
}
