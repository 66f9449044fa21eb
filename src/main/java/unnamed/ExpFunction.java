package unnamed;

public class ExpFunction extends FunctionMarker {

   public ExpFunction() {
      name = "EXP";
   }

   /**
    * Returns e raised to the single numeric argument; missing, empty or non-numeric arguments are
    * errors. Large inputs overflow to Infinity, as EXP(710) does.
    */
   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      try {
         if (stack.size() != 1) {
            throw new NameException();
         }

         CellFormula token = FormulaEvaluator.resolveOperand(currentCell.getSheet(), stack.pop());

         if (token == null) {
            throw new NameException();
         }

         if (token instanceof EmptyValue) {
            throw new NameException();
         }

         if (token.isNumeric()) {
            return new NumberToken(Math.exp(token.getNumber()));
         } else {
            throw new NumberFormatFault();
         }
      }
      catch (NullResultException nrExc) {
         return null;
      }
   }
}
