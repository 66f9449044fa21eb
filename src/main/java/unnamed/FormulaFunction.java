package unnamed;

/**
 * Represents a function that can be evaluated within an expression.
 * <p>
 * This class is designed to be extended by classes that support specific named
 * functions, such as ABS.
 */
public abstract class FormulaFunction
      extends Operator
{

   public String name;

   @Override
   public final int precedence()
   {
      // Above the power (60) and concatenation (90) operators.
      return 1000;
   }

   @Override
   public int operandCount()
   {
      // Not a fixed count; each function checks its own arguments, as AbsFunction does.
      return -1;
   }

   /**
    * The comparison is exact and case-sensitive.
    */
   public boolean matchesName(String n)
   {
      try
      {
         if (name.equals(n))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      catch ( NameMismatchError ex )
      {
      }
      return false;
   }

   @Override
   public abstract AbstractValue evaluate
           (SpreadsheetCell fc, TokenList args)
           throws InvalidException;

   @Override
   public String toString()
   {
      return name;
   }

}
