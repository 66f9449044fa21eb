/*
 * Implements IF. It pops and resolves three operands: first the condition, then the value returned
 * for a nonzero condition, then the value returned for a zero condition. Only a formatted
 * condition is evaluated by number; any other non-null, non-empty condition raises
 * ArgumentCountException.
 */
package unnamed;

public class IfFunction extends FormulaFunction {

   public IfFunction() {
      name = "IF";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      if (stack.size() > 3) {
         throw new ArgumentCountException();
      }

      ValueBase condition = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());
      ValueBase falseValueCell = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());
      ValueBase trueValueCell = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());


      if (condition instanceof EmptyValue) {
         throw new ArgumentCountException();
      }

      // A null condition picks the third popped operand, just as a zero condition does. If that
      // operand is missing or empty, the result falls back to the number 0.
      if (condition == null) {
         if ((trueValueCell != null) && !(trueValueCell instanceof EmptyValue)) {
            return (AbstractValue)trueValueCell.clone();
         }

         return new NumberValue(0);
      }

      if (condition.isFormatted()) {

         if (condition.getNumber() == 0) {

            if ((trueValueCell != null) && !(trueValueCell instanceof EmptyValue)) {
               return (AbstractValue)trueValueCell.clone();
            }


            // With no usable branch value, the condition itself is cloned and returned, so a
            // condition of 0 with an empty third operand yields 0.
            return (AbstractValue)condition.clone();
         } else {

            if ((falseValueCell != null) && !(falseValueCell instanceof EmptyValue)) {
               return (AbstractValue)falseValueCell.clone();
            }


            // Likewise, a nonzero condition such as 5 with an empty second operand returns 5.
            return (AbstractValue)condition.clone();
         }
      }
      throw new ArgumentCountException();
   }
}
