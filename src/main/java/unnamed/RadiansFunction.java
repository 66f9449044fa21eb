/*
 * Formula function RADIANS: takes exactly one operand and converts it from degrees to radians. A
 * null operand counts as 0, and a non-numeric one raises NoStringException.
 */
package unnamed;

public class RadiansFunction extends FormulaFunction {

   public RadiansFunction() {
      name = "RADIANS";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      try {
         if(argumentList.size()!=1) {
            throw new ArgumentCountException();
            }
         double degreesDouble = 0.0;
         ValueBase argument = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         // argument may be null
         if(argument != null) {
   
            if(argument.isNumeric()) {
               degreesDouble = argument.getNumber();
            }
            else {
               throw new NoStringException();
            }
         }
         // Multiplying by pi/180 maps 180 to about 3.14159 and 90 to about 1.5708.
         return new NumberValue(degreesDouble * Math.PI/180.0);
      }
      catch(RadiansException e) {
         return null;
      }
   }
}
