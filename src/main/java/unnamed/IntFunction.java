/*
 * Formula function INT: checks for exactly one operand and resolves it on the cell's sheet. It
 * returns the operand rounded down to a whole number. A null operand counts as 0, and a
 * non-numeric one raises NoStringException.
 */
package unnamed;

public class IntFunction extends FormulaFunction {

   public IntFunction() {
      name = "INT";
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
         // Argument value will be converted to this int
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
         // Rounding
         if(valueDouble < 0.0) {
            // Math.floor rounds toward negative infinity before the int cast, so -2.5 gives -3
            // where a bare cast would give -2; values past the int range saturate at
            // Integer.MIN_VALUE or Integer.MAX_VALUE in the cast.
            return new NumberValue((int) Math.floor(valueDouble));
         }
         else {
            return new NumberValue((int) Math.floor(valueDouble));
         }
      }
      catch(IntException e) {
         return null;
      }
   }
}
