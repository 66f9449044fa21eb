/*
 * Formula function NOT: takes exactly one operand. It returns true for a numeric 0 and false for
 * any other number. A null resolution yields true, and a non-numeric operand raises
 * NoStringException.
 */
package unnamed;

public class NotFunction extends FormulaFunction {

   public NotFunction() {
      name = "NOT";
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
      ValueBase value = FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
      if(value==null) {
         // A null operand is treated like 0, so its negation is true.
         return new BooleanValue(true);
         }
      else if(value.isNumeric()) {
         // false = 0, true = !0
         return new BooleanValue(value.getNumber()==0.0);
         }
      else {
         throw new NoStringException();
         }
   }
}
