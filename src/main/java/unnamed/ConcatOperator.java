/*
 * Implements the two-operand "&" operator: both argument tokens are resolved against the calling
 * cell's sheet, converted with getString() and joined left then right, with missing operands
 * treated as empty.
 */
package unnamed;

/**
 * Implements the concatenation operator for Spread Sheet formulas.
 */
public class ConcatOperator extends Operator
{

   @Override
   public final int precedence ()
   {
      return 90;
   }

   @Override
   public final int operandCount ()
   {
      return 2;
   }

   @Override
   public final AbstractValue evaluate (SpreadsheetCell fc, TokenList args)
         throws InvalidException
   {
      ValueBase left, right;

      // The first token popped becomes the left side, so the caller must push operands in that
      // order.
      left = FormulaParser.resolveOperand (fc.getSheet(), args.pop());
      right = FormulaParser.resolveOperand (fc.getSheet(), args.pop());
      // A null operand is replaced by AbstractValue.EMPTY so getString() can still be called and
      // contributes that value's text.
      if (left == null)
      {
         left = AbstractValue.EMPTY;
      }

      if (right == null)
      {
         right = AbstractValue.EMPTY;
      }

      // The joined string is wrapped in a DateValue, not a plain text value.
      return new DateValue (left.getString() + right.getString());
   }

   @Override
   public String toString()
   {
      return "&";
   }
}
