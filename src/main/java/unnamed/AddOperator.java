package unnamed;

public class AddOperator extends Operator {
    /**
     * Operator precedence.
     * 
     * @return The numeric order of precedence for this operation
     */
    @Override
    public final int precedence() {
        // Fixed precedence shared by every AddOperator instance.
        return 80;
    }
    
    /**
     * The number of operands required by this operation.
     * 
     * @return The number of operands required
     */
    @Override
    public final int operandCount() { return 2; } 
    
    /**
     * Evaluates the operation: pops its two operands off the stack
     * and returns their sum.
     * 
     * @param cell The cell being processed
     * @param tokenStack The RPN-format token stack
     * @return The value resulting from the evaluation of the operator
     * @throws InvalidException
     */
    @Override
    public final AbstractValue evaluate(SpreadsheetCell cell,
            TokenList tokenStack) throws InvalidException {                
        // The first pop yields the operand pushed last. For addition the order does not change the
        // sum.
        ValueBase operand1 = FormulaParser.resolveOperand
                                 (cell.getSheet(), tokenStack.pop());
        ValueBase operand2 = FormulaParser.resolveOperand
                                 (cell.getSheet(), tokenStack.pop());        
        // A missing operand counts as BLANK, so a null never reaches getNumber.
        if (operand1 == null)
            operand1 = AbstractValue.EMPTY;
        if (operand2 == null)
            operand2 = AbstractValue.EMPTY;
        // When neither operand is a date, the plain sum is returned; 2 and 3 give NumberValue 5.
        if (!operand1.isDate() && !operand2.isDate())
            return new NumberValue(operand1.getNumber() +
                    operand2.getNumber());
        else { // else we return date
            return DateValue.fromSerialNumber(operand1.getNumber() +
                operand2.getNumber());            
        }
    }
    
    @Override
    public String toString() {
        return "+";
    }
}
