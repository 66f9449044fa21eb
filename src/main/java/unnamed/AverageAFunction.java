package unnamed;

public class AverageAFunction extends FormulaFunction {

   public AverageAFunction() {
      name = "AVERAGEA";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() == 0) {
         throw new ArgumentCountException();
      }

      ValueBase t = null;

      double avg = 0;
      int count = 0;

      // Unlike AVERAGE, a range counts its text cells as 0 and its TRUE cells as 1; empty cells
      // are skipped. Inputs 1 and 2 plus a range holding 6, a text and TRUE give 10 / 5 = 2.
      while (stack.size() > 0) {
         t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (t instanceof CellRange) {
               CellRange range = (CellRange)t;
               avg += range.sumValues();
               if (range.startCell != null) {
                  SpreadsheetModel model = range.startCell.getSheet();
                  for (int r = range.startCell.getRow(); r <= range.endCell.getRow(); ++r) {
                     for (int c = range.startCell.getCol(); c <= range.endCell.getCol(); ++c) {
                        SpreadsheetCell cell = (SpreadsheetCell)model.getValueAt(r, c);
                        if (cell != null && (cell.isFormatted() || cell.isTextValue())) {
                           count++;
                           if (cell.isBoolean()) {
                              avg += cell.getValueObject().getNumber();
                           }
                        }
                     }
                  }
               }
            } else {
               avg += t.getNumber();
               count++;
            }
         }
      }

      // With nothing counted, ArgumentCountException is raised rather than dividing by zero.
      if (count > 0) {
         avg = avg / count;
      } else {
         throw new ArgumentCountException();
      }

      return new NumberValue(avg);
   }
}
