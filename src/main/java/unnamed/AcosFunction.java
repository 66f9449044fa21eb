package unnamed;

public class AcosFunction extends FunctionMarker {

   public AcosFunction() {
      name = "ACOS";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      try {
         if (stack.size() != 1) {
            throw new NameException();
         }

         double number = 0;

         CellFormula t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

         // A missing operand counts as 0, giving acos(0), about 1.5708.
         if (t != null) {
            if (!t.isNumeric()) {
               throw new NumException();
            }
            number = t.getNumber();
         }

         double acosValue = Math.acos(number);
         // Math.acos returns NaN outside [-1, 1], which is reported as NumberFormatFault.
         if (Double.isNaN(acosValue)) {
            throw new NumberFormatFault();
         }
         return new NumberToken(acosValue);
      }
      catch (AngleRangeException arExc) {
         return null;
      }

   }
}
