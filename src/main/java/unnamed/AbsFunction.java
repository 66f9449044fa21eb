/*
 * Computes the ABS formula function: it takes exactly one argument token, resolves it against the
 * calling cell's sheet and returns the absolute value as a NumberValue, with special handling for
 * null, empty and non-numeric operands.
 */
package unnamed;

/**
 * Implements the ABS function for Spread Sheet formulas.
 */
public class AbsFunction extends FormulaFunction
{
   
   public AbsFunction ()
   {
      name = "ABS";
   }
   
   @Override
   public AbstractValue evaluate (SpreadsheetCell fc, TokenList args) throws InvalidException
   {
      if (args.size() != 1)
      {
         throw new ArgumentCountException ();
      }
      
      ValueBase left = FormulaParser.resolveOperand (fc.getSheet(), args.pop());
      
      // An operand that resolves to null counts as zero, so the result is 0.0 rather than an
      // error.
      if (left == null)
      {
         return new NumberValue (0.0);
      }
      else if (left instanceof EmptyValue)
      {
         throw new ArgumentCountException ();
      }
      else if (left.isNumeric())
      {
         return new NumberValue (Math.abs(left.getNumber()));
      }
      else
      {
         // Any operand that is not numeric ends evaluation with InvalidReferenceException.
         throw new InvalidReferenceException ();
      }
   }
   
}
