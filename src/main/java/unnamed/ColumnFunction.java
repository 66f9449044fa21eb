/*
 * Implements COLUMN and returns a 1-based column number. With no argument it reports the current
 * cell's column; with one argument it reports the column of that reference token.
 */
package unnamed;

public class ColumnFunction extends FormulaFunction {

   public ColumnFunction() {
      name = "COLUMN";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if ((stack.size() != 0) && (stack.size() != 1)) {
         throw new ArgumentCountException();
      }

      if (stack.size() == 0) {
         return new NumberValue(currentCell.getCol() + 1);
      }

      // The token is inspected as it is, without resolveOperand, so a reference keeps its identity
      // instead of being replaced by its value.
      AbstractValue token = stack.pop();

      if (token instanceof CellReference) {
         return new NumberValue(((CellReference)token).getOwner().getCol() + 1);
      }

      if (token instanceof CellRange) {
         // For a range, the column of its start is used, so a start at index 2 returns 3.
         return new NumberValue(((CellRange)token).getStart().getColumn() + 1);
      }

      throw new InvalidReferenceException();
   }
}
