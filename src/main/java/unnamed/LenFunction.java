/*
 * Formula function LEN: takes exactly one operand and returns the length of its string form as a
 * number. It returns null when the operand resolves to null, and 0 when the operand has no string.
 */
package unnamed;

public class LenFunction extends FormulaFunction {

   public LenFunction() {
      name = "LEN";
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
      ValueBase valueBase = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      if(valueBase==null) {
         return null;
         }
      String text = valueBase.getString();
      if(text == null) {
         return new NumberValue(0.0);
         }
      // String.length counts UTF-16 code units, so a character outside the Basic Multilingual
      // Plane counts as 2.
      return new NumberValue(text.length());
   }
}
