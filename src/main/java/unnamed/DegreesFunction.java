package unnamed;

public class DegreesFunction extends FormulaFunction {

   public DegreesFunction() {
      name = "DEGREES";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      // DEGREES takes exactly one argument.
      if(argumentList.size()!=1) {
         throw new ArgumentCountException();
         }
      // Argument value will be converted to this double
      double valueDouble = 0.0;
      // A null operand leaves valueDouble at 0, so the result is 0 degrees.
      ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      // Call to resolveOperand may return null
      if(value != null) {
         // Check whether value is numeric
         if (value.isNumeric()) {
            // The value is scaled by 180/π below, e.g. π gives 180 and 1 gives about 57.2958.
            valueDouble = value.getNumber();
         }
         else {
            // Non-numeric operands are rejected rather than converted.
            throw new NoStringException();
         }
      }
      // Return value converted to degrees
      return new NumberValue(valueDouble * 180.0/Math.PI);
   }
}
