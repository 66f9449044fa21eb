package unnamed;

public class ReferenceArgs
      extends CellRangeTransferable
{

   /**
    * Passes its ranges straight to CellRangeTransferable and adds no behaviour.
    */
   public ReferenceArgs(CellRange2[] r)
   {
      super(r);
   }

}
