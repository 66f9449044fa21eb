package unnamed;

public class SinFunction extends FormulaFunction {

   public SinFunction() {
      name = "SIN";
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
         // Stays 0 for a null operand, so the result is sin(0) = 0. Input is in radians, e.g. π/2
         // gives 1.
         double angleDouble = 0.0;
         ValueBase argument = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         // argument may be null
         if(argument != null) {
            // Check whether value is numeric
            if (argument.isNumeric()) {
               // Getting angle in radians
               angleDouble = argument.getNumber();
            }
            else {
               // Non-numeric operands are rejected.
               throw new NoStringException();
            }
         }
         // Return sine of calculated angle
         return new NumberValue(Math.sin(angleDouble));
      }
      catch(SinException e) {
         // A SinException raised inside the block yields null instead of a number.
         return null;
      }
   }
}
