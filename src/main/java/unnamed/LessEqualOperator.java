/*
 * Binary <= operator for formulas, reporting precedence 100 and two operands. evaluate pops and
 * resolves two operands and substitutes AbstractValue.EMPTY for any that resolve to null. It
 * returns true when the first popped value is lessThan the second or equals it. toString gives the
 * operator's text.
 */
package unnamed;

public class LessEqualOperator extends Operator {
   /**
    * @return precedence of <= operator.
    */
   @Override
   public final int precedence() {
      return 100;
   }

   /**
    * @return arity of <= operator.
    */
   @Override
   public final int operandCount() {
      return 2;
   }

   /**
    * See Operator.evaluate.
    */
   @Override
   public final AbstractValue evaluate(SpreadsheetCell cell,
                                       TokenList argumentList)
      throws InvalidException {
      try {
         ValueBase value1 =
            FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         ValueBase value2 =
            FormulaParser.resolveOperand(cell.getSheet(), argumentList.pop());
         // Call to resolveOperand may return null
         if(value1 == null) {
            // Substituting EMPTY lets lessThan and equals be called without null checks, so a
            // missing operand compares as an empty value.
            value1 = AbstractValue.EMPTY;
         }
         if(value2 == null) {
            value2 = AbstractValue.EMPTY;
         }
         // Example: with value1 3 and value2 5, lessThan is true and so is the result; with both
         // 5, lessThan is false and equals decides.
         return new BooleanValue(value1.lessThan(value2) ||
                                 value1.equals(value2));
      }
      catch(LessEqualException e) {
         return null;
      }
   }

   /**
    * @return string representation of operator.
    */
   @Override
   public String toString() {
      return "<=";
   }
}
