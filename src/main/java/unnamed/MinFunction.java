/*
 * Formula function MIN: needs at least one operand and returns the smallest number among them,
 * reading a CellRange through minValue. Null and non-numeric operands leave val as NaN and are
 * skipped. If nothing numeric is found, the result is 0.
 */
package unnamed;

public class MinFunction extends FormulaFunction {

   public MinFunction() {
      name = "MIN";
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
      Double min = new Double(Double.NaN);
      while(argumentList.size() > 0) {
         Double val = new Double(Double.NaN);
         ValueBase value =
            FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         if(value != null) {
            if(value instanceof CellRange) {
               val = ((CellRange)value).minValue();
               }
            else if(value.isNumeric()) {
               val = new Double(value.getNumber());
               }
            }
         // Example: operands 8, a text value and 2 give val NaN for the text, which is skipped, so
         // min goes from 8 to 2.
         if(!val.isNaN()) {
            if(min.isNaN()) {
               min = val;
               }
            else if(val < min) {
               min = val;
               }
            }
         }
      // With only skipped operands min is still NaN, and 0.0 is returned instead.
      if(min.isNaN()) {
         return new NumberValue(0.0);
         }
      return new NumberValue(min);
   }
}
