package unnamed;

/**
 * Passes its ranges straight to azt and adds no behaviour.
 */
public class ValueArrayNode
      extends azt
{

   public ValueArrayNode(CellRange2[] r)
   {
      super(r);
   }

}
