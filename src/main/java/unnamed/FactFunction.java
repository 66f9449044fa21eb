package unnamed;

public class FactFunction extends FunctionMarker {

   public FactFunction() {
      name = "FACT";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if (stack.size() != 1) {
         throw new NameException();
      }

      CellFormula token = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

      if (token == null) {
         throw new NameException();
      }

      if (token instanceof EmptyValue) {
         throw new NameException();
      }

      if (token.isNumeric()) {
         int value = token.getInt();
         if (value < 0) {
            throw new NumberFormatFault();
         }

         // Inputs 0 and 1 skip the loop and give 1.
         double factorial = 1;

         // Products are kept in a double. 170! is the largest finite one, so inputs of 171 and
         // above raise NumberFormatFault.
         for (int i = 2; i <= value; i++) {
            factorial = factorial * i;

            if (Double.isInfinite(factorial)) {
               throw new NumberFormatFault();
            }
         }

         return new NumberToken(factorial);
      } else {
         throw new NumberFormatFault();
      }

   }
}
