package unnamed;

public class ReferenceArgs
      extends RangeTransfer
{

   /**
    * Passes its ranges straight to RangeTransfer and adds no behaviour.
    */
   public ReferenceArgs(CellRange2[] r)
   {
      super(r);
   }

}
