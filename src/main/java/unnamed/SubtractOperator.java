package unnamed;

public class SubtractOperator extends Operator
{
   @Override
   public final int precedence()
   {
      return 80;
   }

   @Override
   public final int operandCount()
   {
      return 2;
   }

   /**
    * Null operands count as BLANK. If either side is a date, the difference is returned as a
    * DateValue built from that serial number; otherwise it is a NumberValue.
    */
   @Override
   public final AbstractValue evaluate(SpreadsheetCell sheetCell, TokenList subList)
   throws InvalidException
   {
      // The first pop is the minuend and the second the subtrahend, so swapping these lines
      // changes the sign.
      ValueBase a1 = FormulaParser.resolveOperand(sheetCell.getSheet(), subList.pop());
      ValueBase a2 = FormulaParser.resolveOperand(sheetCell.getSheet(), subList.pop());
      if(a1 == null)
      {
         a1 = AbstractValue.EMPTY;
      }
      if(a2 == null)
      {
         a2 = AbstractValue.EMPTY;
      }
      if(a1.isDate() || a2.isDate())
      {
         return DateValue.fromSerialNumber(a1.getNumber() - a2.getNumber());
      }
      return new NumberValue(a1.getNumber() - a2.getNumber());
   }

   @Override
   public String toString()
   {
      return "-";
   }

}
