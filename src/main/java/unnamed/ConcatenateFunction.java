/*
 * Implements CONCATENATE. It pops every operand, resolves it, and appends each non-null operand's
 * getString text in pop order, returning the joined text as a DateValue.
 */
package unnamed;

public class ConcatenateFunction extends FormulaFunction {

   public ConcatenateFunction() {
      name = "CONCATENATE";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() == 0) {
         throw new ArgumentCountException();
      }

      ValueBase t = null;
      String valueString = "";


      while (stack.size() > 0) {
         t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            // Null operands add nothing to the result.
            valueString += t.getString();
         }
      }


      return new DateValue(valueString);
   }
}
