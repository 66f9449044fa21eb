package unnamed;

public class AverageAFunction extends FunctionMarker {

   public AverageAFunction() {
      name = "AVERAGEA";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if (stack.size() == 0) {
         throw new NameException();
      }

      CellFormula t = null;

      double avg = 0;
      int count = 0;

      // Accumulates as AVERAGE does. Inputs 1 and 2 plus a range summing 6 over 2 numeric cells
      // give 9 / 4 = 2.25.
      while (stack.size() > 0) {
         t = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (t instanceof CellRange) {
               avg += ((CellRange)t).sumValues();
               count += ((CellRange)t).countNumeric();
            } else {
               avg += t.getNumber();
               count++;
            }
         }
      }

      // With nothing counted, NameException is raised rather than dividing by zero.
      if (count > 0) {
         avg = avg / count;
      } else {
         throw new NameException();
      }

      return new NumberToken(avg);
   }
}
