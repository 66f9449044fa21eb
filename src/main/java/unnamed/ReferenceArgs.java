package unnamed;

public class ReferenceArgs
      extends azt
{

   /**
    * Passes its ranges straight to azt and adds no behaviour.
    */
   public ReferenceArgs(CellRange2[] r)
   {
      super(r);
   }

}
