/*
 * Formula function SUM: needs at least one operand and adds them all. It uses sumValues for a
 * CellRange and getNumber for any other non-null value, and it skips null resolutions.
 */
package unnamed;

public class SumFunction extends FormulaFunction {

   public SumFunction() {
      name = "SUM";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      if(argumentList.size() == 0) {
         throw new ArgumentCountException();
         }
      Object argument = null;
	  double sum = 0.0;
      // Example: a range whose sumValues is 6 plus an operand of 4 leaves sum at 10, and null
      // operands add nothing.
      while(argumentList.size() > 0) {
         ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         if(value != null) {
			if (value instanceof CellRange) { // If cell range, grab sum of all values
				sum = sum + ((CellRange)value).sumValues();
			}
			else {
            	sum = sum + value.getNumber();
			}
         }
      }
      return new NumberValue(sum);
   }
}
