package unnamed;

public class ColumnFunction extends FunctionMarker {

   public ColumnFunction() {
      name = "COLUMN";
   }

   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      if ((stack.size() != 0) && (stack.size() != 1)) {
         throw new NameException();
      }

      // With no argument, returns the current cell's column, counted from 1.
      if (stack.size() == 0) {
         return new NumberToken(currentCell.getCol() + 1);
      }

      // Popped without resolveOperand, so the reference token itself is inspected rather than its
      // value.
      Token token = stack.pop();

      if (token instanceof Ref3DToken) {
         return new NumberToken(((Ref3DToken)token).getOwner().getCol() + 1);
      }

      if (token instanceof CellRange) {
         return new NumberToken(((CellRange)token).getStart().getSheet() + 1);
      }

      throw new NumberFormatFault();
   }
}
