/*
 * Implements the DATEVALUE formula function. It resolves its single argument against the cell's
 * sheet and, when that value is a date, returns the whole-day part of its number.
 */
package unnamed;

public class DateValueFunction extends FormulaFunction {

   public DateValueFunction() {
      name = "DATEVALUE";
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
         ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         double serialDateTime = 0.0;
         // Call to resolveOperand may return null
         if(value != null && value.isDate()) {
            serialDateTime = value.getNumber();
            // Flooring drops the fractional part of the date's number, so a value of 45000.75
            // yields 45000.
            return new NumberValue(Math.floor(serialDateTime));
         }
         throw new NoStringException();
      }
      catch(DateValueException e) {
         // A DateValueException becomes a null result instead of propagating.
         return null;
      }
   }
}
