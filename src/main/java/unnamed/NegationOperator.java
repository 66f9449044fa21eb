/*
 * Implements unary minus in formulas: evaluate pops one token, resolves it against the focus
 * cell's sheet and returns its negation.
 */
package unnamed;

public class NegationOperator
   extends Operator
{
   @Override
   public final int precedence()
   {
      return 40;
   }

   @Override
   public final int operandCount()
   {
      return 1;
   }

   @Override
   public final AbstractValue evaluate(SpreadsheetCell focus, TokenList tokens)
      throws InvalidException
   {
      try
      {
         ValueBase operand = FormulaParser.resolveOperand(focus.getSheet(), tokens.pop());
         if (operand == null)
         {
            // An operand that resolves to null yields zero rather than an error.
            return new NumberValue(0.0);
         }
         else if (operand.isDate())
         {
            // Dates stay dates, so serial 45000 becomes the date at serial -45000.
            return DateValue.fromSerialNumber(operand.getNumber() * -1.0);
         }
         else
         {
            return new NumberValue(operand.getNumber() * -1.0);
         }
      }
      catch (NegationException x)
      {
         return null;
      }
   }

   @Override
   public String toString()
   {
      return "-";
   }
}
