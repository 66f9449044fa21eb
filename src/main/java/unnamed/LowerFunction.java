/*
 * Formula function LOWER: takes exactly one operand and returns its string form in lower case,
 * wrapped in a DateValue. An operand that resolves to null gives an empty DateValue.
 */
package unnamed;

public class LowerFunction extends FormulaFunction {

   public LowerFunction() {
      name = "LOWER";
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
         ValueBase valueBase = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         if(valueBase==null) {
            return new DateValue("");
            }
         String text = valueBase.getString();
         return new DateValue(text.toLowerCase());
      }
      catch(LowerException e) {
         return null;
      }
   }
}
