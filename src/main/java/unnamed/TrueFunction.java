/*
 * Formula function TRUE: takes no operands and returns a true BooleanValue; with any operand it
 * throws ArgumentCountException, inside a block that returns null on ArgumentException.
 */
package unnamed;

public class TrueFunction extends FormulaFunction {

   public TrueFunction() {
      name = "TRUE";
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
         return new BooleanValue(true);
      }
      catch(ArgumentException e) {
         return null;
      }
   }
}
