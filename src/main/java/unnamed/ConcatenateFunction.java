package unnamed;

public class ConcatenateFunction extends FunctionMarker {

   public ConcatenateFunction() {
      name = "CONCATENATE";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if (stack.size() == 0) {
         throw new NameException();
      }

      CellFormula t = null;
      String valueString = "";


      // Operands are joined in pop order, and missing operands are skipped.
      while (stack.size() > 0) {
         t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            valueString += t.getString();
         }
      }


      return new CellReferenceFormatter(valueString);
   }
}
