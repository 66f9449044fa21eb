/*
 * Implements ISNUMBER, giving true only when the first argument resolves to a value that is
 * formatted and is not a boolean; every other case, including an unresolved operand, gives false.
 */
package unnamed;

public class IsNumberFunction extends FormulaFunction {

   public IsNumberFunction() {
      name = "ISNUMBER";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      // Only the first popped token is resolved; any further arguments stay in the list.
      ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      // Call to resolveOperand may return null
      if(value==null) {
         return new BooleanValue(false);
         }
      else if(value.isFormatted() && !value.isBoolean()) {
         return new BooleanValue(true);
         }
      else {
         return new BooleanValue(false);
		}      
   }
}
