/*
 * Formula function TAN: takes exactly one operand, read as an angle in radians, and returns its
 * tangent. A null operand counts as 0, and a non-numeric one raises NoStringException.
 */
package unnamed;

public class TanFunction extends FormulaFunction {

   public TanFunction() {
      name = "TAN";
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
      double angleDouble = 0.0;
      ValueBase argument = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      // argument may be null
      if(argument != null) {
         // Example: an operand of about 0.7854, pi/4, gives a tangent of about 1, while 0 gives 0.
         if(argument.isNumeric()) {
            angleDouble = argument.getNumber();
         }
         else {
            throw new NoStringException();
         }
      }
      // Return tangent of calculated angle in radians
      return new NumberValue(Math.tan(angleDouble));
   }
}
