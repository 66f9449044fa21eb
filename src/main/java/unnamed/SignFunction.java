/*
 * Formula function SIGN: takes exactly one operand and returns -1, 0 or 1 for a negative, zero or
 * positive number. A null operand counts as 0, and a non-numeric one raises NoStringException.
 */
package unnamed;

public class SignFunction extends FormulaFunction {

   public SignFunction() {
      name = "SIGN";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      if(argumentList.size()!=1) {
         throw new ArgumentCountException();
         }
      double valueDouble = 0.0;
      ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      // Call to resolveOperand may return null
      if(value != null) {

         if(value.isNumeric()) {
            valueDouble = value.getNumber();
         }
         else {
            throw new NoStringException();
         }
      }
      int sign = 0;
      // NaN fails both comparisons, so it yields 0, as does -0.0.
      if(valueDouble < 0.0) {
         sign = -1;
      }
      else if(valueDouble > 0.0) {
         sign = 1;
      }
      return new NumberValue(sign);
   }
}
