/*
 * Formula function ROW: with no operand it returns the 1-based row of the evaluating cell. With
 * one operand it returns the 1-based row of a referenced cell's owner or of a range's start cell.
 * Any other operand type raises InvalidReferenceException.
 */
package unnamed;

public class RowFunction extends FormulaFunction {

   public RowFunction() {
      name = "ROW";
   }

   /**
    * See FormulaFunction.evaluate.
    */
   @Override
   public AbstractValue evaluate(SpreadsheetCell cell,
                                 TokenList argumentList)
      throws InvalidException {
      if(argumentList.size()!=0 && argumentList.size()!=1) {
         throw new ArgumentCountException();
         }
      if(argumentList.size()==0) {
         // displaying row index
         return new NumberValue(cell.getRow() + 1);
         }
      // The operand is popped without resolving it, because the row comes from the reference or
      // range itself, not from the value it points to.
      AbstractValue argument = argumentList.pop();
      
      if(argument instanceof CellReference) {
         return new NumberValue
            (((CellReference)argument).getOwner().getRow() + 1);
         }
         
      if(argument instanceof CellRange) {
        return new NumberValue(((CellRange) argument).getStart().getRow() + 1);
     }

      throw new InvalidReferenceException();
   }
}
