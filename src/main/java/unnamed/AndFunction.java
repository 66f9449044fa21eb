package unnamed;

public class AndFunction extends FormulaFunction {

   public AndFunction() {
      name = "AND";
   }

   @Override
   public AbstractValue evaluate(SpreadsheetCell currentCell, TokenList stack) throws InvalidException {
      // Set once any formatted operand has been seen.
      boolean allNull = false;

      if (stack.size() == 0) {
         throw new ArgumentCountException();
      }

      ValueBase t = null;
      String valueString = "";


      // Returns false at the first formatted zero. Otherwise it returns true if a formatted
      // operand was seen, and raises NoStringException if none was.
      while (stack.size() > 0) {
         t = FormulaParser.resolveOperand(currentCell.getSheet(), stack.pop());

         if (t != null) {
            if (t.isFormatted()) {
               allNull = true;
               if (t.getNumber() == 0) {
                  return new BooleanValue(false);
               }
            }
         }
      }

      if (allNull) {
         return new BooleanValue(true);
      }

      throw new NoStringException();
   }
}
