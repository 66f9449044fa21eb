package unnamed;

/**
 * Passes its ranges straight to RangeTransfer and adds no behaviour.
 */
public class ValueArrayNode
      extends RangeTransfer
{

   public ValueArrayNode(CellRange2[] r)
   {
      super(r);
   }

}
