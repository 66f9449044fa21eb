package unnamed;

/**
 * Passes its ranges straight to CellRangeTransferable and adds no behaviour.
 */
public class ValueArrayNode
      extends CellRangeTransferable
{

   public ValueArrayNode(CellRange2[] r)
   {
      super(r);
   }

}
