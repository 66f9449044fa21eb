package unnamed;

public class AsinFunction extends FunctionMarker {

   public AsinFunction() {
      name = "ASIN";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if (stack.size() != 1) {
         throw new NameException();
      }

      double number = 0;
      CellFormula t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

      // A missing operand counts as 0.
      if (t != null) {
         if (!t.isNumeric()) {
            throw new NumException();
         }
         number = t.getNumber();
      }

      double asinValue = Math.asin(number);
      // Inputs outside [-1, 1] make Math.asin return NaN, which is reported as NumberFormatFault.
      if (Double.isNaN(asinValue)) {
         throw new NumberFormatFault();
      }
      return new NumberToken(asinValue);
   }
}
