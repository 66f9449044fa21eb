package unnamed;

public class AtanFunction extends FunctionMarker {

   public AtanFunction() {
      name = "ATAN";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      try {
         if (stack.size() != 1) {
            throw new NameException();
         }

         double number = 0;

         CellFormula t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

         // A missing operand counts as 0, giving atan(0) = 0.
         if (t != null) {
            if (!t.isNumeric()) {
               throw new NumException();
            }
            number = t.getNumber();
         }

         // Math.atan results lie in [-π/2, π/2] for any non-NaN input.
         double atanValue = Math.atan(number);
         if (atanValue == Double.NaN) {
            throw new NumberFormatFault();
         }
         return new NumberToken(atanValue);
      }
      catch (ArcTangentException arExc) {
         return null;
      }
   }
}
