package unnamed;

public class CharFunction extends FunctionMarker {

   public CharFunction() {
      name = "CHAR";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      try {
         if (stack.size() != 1) {
            throw new NameException();
         }

         double number = 0;

         CellFormula t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (!t.isNumeric()) {
               throw new NumException();
            }
            number = t.getNumber();
         }

         // Values below 1, including a missing operand, are rejected.
         if (number < 1) {
            throw new NumException();
         }

         // The cast truncates and wraps to 16 bits, so 65.7 and 65601 both give 'A'.
         return new CellReferenceFormatter(String.valueOf((char)number));
      }
      catch (CharRangeException e) {
         return null;
      }

   }
}
