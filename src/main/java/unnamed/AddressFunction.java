/*
 * Builds a cell address string from operands popped in this order: row, column, an optional
 * reference type, a fourth operand, and an optional sheet name. Row and column are 1-based on
 * input and converted to 0-based indexes before DateValue.formatCellRef renders them. The result
 * is wrapped in a DateValue. A non-numeric or out-of-range row, column or type raises
 * ArgumentCountException.
 */
package unnamed;

public class AddressFunction extends FormulaFunction {

   public AddressFunction() {
      name = "ADDRESS";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      try {
         if ((stack.size() < 2) || (stack.size() > 5)) {
            throw new ArgumentCountException();
         }

         ValueBase row = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         int rowNum = -1;
         int colNum = -1;

         if (row.isNumeric()) {
            // The cast truncates toward zero, so row 3.7 becomes index 2. A row of 0 gives -1,
            // which the check below rejects.
            rowNum = (int)row.getNumber() - 1;
            ValueBase col = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

            if (col.isNumeric()) {
               colNum = (int)col.getNumber() - 1;
            } else {
               throw new ArgumentCountException();
            }
         } else {
            throw new ArgumentCountException();
         }

         if ((rowNum < 0) || (colNum < 0)) {
            throw new ArgumentCountException();
         }

         boolean rowAbs = false;
         boolean colAbs = false;

         if (stack.size() > 0) {
            ValueBase referenceType = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

            int type = 0;

            if (referenceType.isNumeric()) {
               type = (int)referenceType.getNumber();
            } else {
               throw new ArgumentCountException();
            }

            // Type 1 leaves both parts relative, 2 makes only the column absolute, 3 makes only
            // the row absolute, and 4 makes both absolute.
            if ((type <= 0) || (type > 4)) {
               throw new ArgumentCountException();
            }

            if ((type == 3) || (type == 4)) {
               rowAbs = true;
            }

            if ((type == 2) || (type == 4)) {
               colAbs = true;
            }
         }

         // The A1-style argument is read but not used
         if (stack.size() > 0) {
            ValueBase a1style1 = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());
         }

         String sheetName = null;

         if (stack.size() > 0) {
            ValueBase sheetNum = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

            // The resolved operand's toString is used as the sheet name.
            sheetName = sheetNum.toString();
         }

         String ref = DateValue.formatCellRef(rowNum, colNum, rowAbs, colAbs);

         if (sheetName != null) {
            String parens = "";

            // When needsQuoting accepts the name, it is wrapped in single quotes, giving
            // 'name'!ref; otherwise the result is name!ref.
            if (DateValue.needsQuoting(sheetName)) {
               parens = "'";
            }
            ref = parens + sheetName + parens + "!" + ref;
         }

         return new DateValue(ref);
      }
      catch (AddressFormatException afExc) {
         return null;
      }
   }
}
