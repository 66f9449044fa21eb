package unnamed;

public class IfFunction extends FunctionMarker {

   public IfFunction() {
      name = "IF";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if (stack.size() > 3) {
         throw new NameException();
      }

      // Operands are taken in pop order: the tested value first, then falseValueCell, then
      // trueValueCell.
      CellFormula condition = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());
      CellFormula falseValueCell = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());
      CellFormula trueValueCell = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());


      if (condition instanceof EmptyValue) {
         throw new NameException();
      }

      // A missing tested value yields trueValueCell, or 0 when that is missing or empty.
      if (condition == null) {
         if ((trueValueCell != null) && !(trueValueCell instanceof EmptyValue)) {
            return (Token)trueValueCell.clone();
         }

         return new NumberToken(0);
      }

      // Only a formatted tested value is decided. Zero picks trueValueCell and anything else picks
      // falseValueCell, falling back to the tested value when that operand is missing or empty.
      if (condition.isFormatted()) {

         if (condition.getNumber() == 0) {

            if ((trueValueCell != null) && !(trueValueCell instanceof EmptyValue)) {
               return (Token)trueValueCell.clone();
            }


            return (Token)condition.clone();
         } else {

            if ((falseValueCell != null) && !(falseValueCell instanceof EmptyValue)) {
               return (Token)falseValueCell.clone();
            }


            return (Token)condition.clone();
         }
      }
      throw new NameException();
   }
}
