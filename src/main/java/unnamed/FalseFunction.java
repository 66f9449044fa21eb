package unnamed;

public class FalseFunction extends FunctionMarker {

   public FalseFunction() {
      name = "FALSE";
   }

   /**
    * Takes no arguments and returns boolean false; any argument is an error.
    */
   @Override
   public Token evaluate(Cell currentCell, TokenStack stack) throws EvalException {
      try {
         if (stack.size() != 0) {
            throw new NameException();
         }

         return new BooleanValue(false);
      }
      catch (FalseResultException frExc) {
         return null;
      }

   }
}
