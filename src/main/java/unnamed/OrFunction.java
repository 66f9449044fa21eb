/*
 * Formula function OR: needs at least one operand and scans them in pop order. It returns true at
 * the first value that isFormatted and has a nonzero number, without resolving the rest. If such
 * values were seen but all were zero, it returns false; if none was seen, it raises
 * NoStringException.
 */
package unnamed;

public class OrFunction extends FormulaFunction {

   public OrFunction() {
      name = "OR";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
   
      boolean hasValue = false;
      if(argumentList.size() == 0) {
         throw new ArgumentCountException();
      }
      Object argument = null;
      String stringValue = "";
      while(argumentList.size() > 0) {
         ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         // Call to resolveOperand may return null
         if(value != null && value.isFormatted()) {
            // Records that at least one usable operand was met, which decides between false and an
            // exception once the loop ends.
            hasValue = true;
            // Value can be treated as logical expression (result of comparison)
            if(value.getNumber() != 0.0) {
               return new BooleanValue(true);
            }
         }
      }
      if(hasValue) {
         return new BooleanValue(false);
      } 
      else {
         throw new NoStringException();
      }
   }
}
