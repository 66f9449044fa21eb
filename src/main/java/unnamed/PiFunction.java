/*
 * Formula function PI: takes no operands and returns Math.PI, the double closest to pi; any
 * operand raises ArgumentCountException.
 */
package unnamed;

public class PiFunction extends FormulaFunction {

   public PiFunction() {
      name = "PI";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      try {
         if(argumentList.size() != 0) {
            throw new ArgumentCountException();
         }    
         return new NumberValue(Math.PI);
      }
      catch(PiException e) {
         return null;
      }
   }
}
