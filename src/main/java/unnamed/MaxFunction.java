/*
 * Formula function MAX: needs at least one operand and returns the largest number among them,
 * reading a CellRange through maxValue. Null and non-numeric operands leave val as NaN and are
 * skipped. If nothing numeric is found, the result is 0.
 */
package unnamed;

public class MaxFunction extends FormulaFunction {

   public MaxFunction() {
      name = "MAX";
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
      // NaN marks that no candidate has been seen yet; the first non-NaN val replaces it, because
      // any comparison against NaN is false.
      Double max = new Double(Double.NaN);
      while(argumentList.size() > 0) {
         Double val = new Double(Double.NaN);
         ValueBase value =
            FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         if(value != null) {
            if(value instanceof CellRange) {
               val = ((CellRange)value).maxValue();
               }
            else if(value.isNumeric()) {
               val = new Double(value.getNumber());
               }
            }
         // Example: operands 3, a text value and 7 give val NaN for the text, which is skipped, so
         // max goes from 3 to 7.
         if(!val.isNaN()) {
            if(max.isNaN()) {
               max = val;
               }
            else if(val > max) {
               max = val;
               }
            }
         }
      // With only skipped operands max is still NaN, and 0.0 is returned instead.
      if(max.isNaN()) {
         return new NumberValue(0.0);
         }
      return new NumberValue(max);
   }
}
