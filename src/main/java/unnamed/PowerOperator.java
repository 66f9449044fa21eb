/*
 * Implements the binary "^" operator at precedence 60. evaluate pops two operands, resolves them
 * against the cell's sheet, and returns the first raised to the power of the second. A date
 * operand turns the result back into a date, and two zero operands are rejected.
 */
package unnamed;

/**
 * Implements the exponential "power of" operator for Spread Sheet formulas.
 */
public class PowerOperator extends Operator
{

   @Override
   public final int precedence ()
   {
      return 60;
   }

   @Override
   public final int operandCount ()
   {
      return 2;
   }

   @Override
   public final AbstractValue evaluate (SpreadsheetCell fc,
         TokenList args) throws InvalidException
   {
      ValueBase left, right;

      // The first popped operand is the base and the second is the exponent.
      left = FormulaParser.resolveOperand (fc.getSheet(), args.pop());
      right = FormulaParser.resolveOperand (fc.getSheet(), args.pop());
      // Operands that resolve to null are replaced by AbstractValue.NUMBER.
      if (left == null)
      {
         left = AbstractValue.NUMBER;
      }
      if (right == null)
      {
         right = AbstractValue.NUMBER;
      }
      // Zero raised to zero throws instead of returning the 1.0 that Math.pow would give.
      if ((left.getNumber() == 0.0) && (right.getNumber() == 0.0))
      {
         throw new InvalidReferenceException();
      }
      else if (left.isDate() || right.isDate())
      {
         // When either side is a date, the numeric result is read as a serial number and returned
         // as a date value.
         return DateValue.fromSerialNumber
                    (Math.pow(left.getNumber(), right.getNumber()));
      }
      return new NumberValue (Math.pow(left.getNumber(), right.getNumber()));
   }

   @Override
   public String toString()
   {
      return "^";
   }
}
