/*
 * Implements RIGHT. It resolves the text argument, then an optional numeric count that defaults to
 * 1, and returns that many trailing characters, clamped to the text length.
 */
package unnamed;

public class RightFunction extends FormulaFunction {

   public RightFunction() {
      name = "RIGHT";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      try {
         // RIGHT needs one or two arguments. The text is popped first and the optional count second.
         if(argumentList.size()<1 || argumentList.size()>2) {
            throw new ArgumentCountException();
            }
         ValueBase valueBase = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         // An unresolved text operand gives null before the count is read.
         if(valueBase==null) {
            return null;
            }
         String text = valueBase.getString();
         // valueBase may be not a string
         if(text == null) {
            return null;
            }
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
         // Clamping keeps fromIndex at or above 0, so a count of 9 on "abc" yields "abc".
         if(chars > text.length()) {
            chars = text.length();
         }
         // The start index counts back from the end: "Hello" with count 2 gives 5 - 2 = 3, so the
         // result is "lo".
         int fromIndex = text.length() - chars;
         return new DateValue(text.substring(fromIndex));
      }
      catch(RightException e) {
         // A RightException yields null rather than propagating.
         return null;
      }
   }
}
