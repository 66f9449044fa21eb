package unnamed;

public class CosFunction extends FunctionMarker {

   public CosFunction() {
      name = "COS";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if (stack.size() != 1) {
         throw new NameException();
      }

      // The argument is in radians. A missing operand counts as 0, so the result is then 1.
      double number = 0;
      CellFormula t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

      if (t != null) {
         if (!t.isNumeric()) {
            throw new NumException();
         }
         number = t.getNumber();
      }

      double cosValue = Math.cos(number);
      return new NumberToken(cosValue);
   }
}
