/*
 * Formula function LN: takes exactly one operand and returns its natural logarithm. A null or
 * EmptyValue operand raises ArgumentCountException, and a non-numeric one raises
 * InvalidReferenceException.
 */
package unnamed;

public class LnFunction extends FormulaFunction {

   public LnFunction() {
      name = "LN";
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
         ValueBase operand =
            FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         if(operand == null) {
            throw new ArgumentCountException();
            }
         if(operand instanceof EmptyValue) {
            throw new ArgumentCountException();
            }
         if(operand.isNumeric()) {
            // Math.log gives NaN for a negative input and negative infinity for 0, and both are
            // passed on unchanged inside the NumberValue.
            return new NumberValue(Math.log(operand.getNumber()));
         }
         else {
            throw new InvalidReferenceException();
         }
      }
      catch(LnException e) {
         return null;
      }
   }
}
