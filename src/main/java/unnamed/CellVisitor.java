package unnamed;

/**
 * Interface for objects interested in part or all of the operands of an
 * expression.
 *
 */
public interface CellVisitor
{
   /**
    * Receives a range operand as its start and end references.
    */
   public abstract void visitBinary
      (CellReference2 start_cref, CellReference2 end_cref, RangeDrag drag);
   /**
    * Receives an operand given by name.
    */
   public abstract void visitName (String name);
}
