/*
 * Divides two operands popped from the token stack and returns a date when either side is a date,
 * a number otherwise.
 */
package unnamed;

public class DivideOperator extends Operator
{
  public final int precedence()
  {
    return 70;
  }

  public final int operandCount()
  {
    return 2;
  }

  public final AbstractValue evaluate(SpreadsheetCell sheet,TokenList stack) throws InvalidException
  {
    // The first value popped is divided by the second. Both are resolved against the cell's sheet,
    // and a null result is treated as the empty value.
    ValueBase a = FormulaParser.resolveOperand(sheet.getSheet(),stack.pop());
    ValueBase b = FormulaParser.resolveOperand(sheet.getSheet(),stack.pop());
    
    if (a == null) 
      a = AbstractValue.EMPTY;
    if (b == null) 
      b = AbstractValue.EMPTY;
     
    // The quotient is turned back into a date through fromSerialNumber when either operand is a
    // date.
    if ( (a.isDate() ) || (b.isDate()) )
      return DateValue.fromSerialNumber(a.getNumber() / b.getNumber());
    else
      return new NumberValue(a.getNumber() / b.getNumber());
  }
  
  public String toString()
  {
    return "/";
  }
}
