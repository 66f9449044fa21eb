/*
 * Implements LEFT. It resolves the text argument, then an optional numeric count that defaults to
 * 1, and returns that many leading characters, clamped to the text length.
 */
package unnamed;

public class LeftFunction extends FormulaFunction {

   public LeftFunction() {
      name = "LEFT";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      try {
         // LEFT needs one or two arguments. The text is popped first and the optional count second.
         if(argumentList.size()<1 || argumentList.size()>2) {
            throw new ArgumentCountException();
            }
         ValueBase valueBase = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         // An unresolved text operand gives null before the count is read.
         if(valueBase==null) {
            return null;
            }
         String text = valueBase.getString();
         // One character is taken when no count is given.
         int chars = 1;
         if(argumentList.size() > 0) {
           valueBase = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
           if(valueBase == null) {
              return null;
              }
           // A count that resolves to a non-numeric value is rejected.
           if(!valueBase.isNumeric()) {
             throw new NoStringException();
             }
           int intValue = valueBase.getInt();
           chars = valueBase.getInt();
         }
         // Negative counts are rejected; a count of zero gives an empty result.
         if(chars < 0) {
            throw new NoStringException();
            }
         // Counts past the end are clamped, so a count of 9 on "abc" yields "abc".
         if(chars > text.length()) {
            chars = text.length();
            }
         // For example "Hello" with count 2 gives "He".
         return new DateValue(text.substring(0, chars));
      }
      catch(LeftException e) {
         // A LeftException yields null rather than propagating.
         return null;
      }
   }
}
