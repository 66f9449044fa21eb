/*
 * Holds one cell's position, sheet index, flags, label, value, style and argument list, and
 * clone() gives a copy whose style, value and argument array are the results of their own clone
 * calls rather than the original references; the frame and label stay shared.
 */
package unnamed;

/**
 * Represents the state of a cell at a point in time.
 *
 */

public class CellSnapshot implements Cloneable
{

   public SpreadsheetModel frame;

   public int row;
   public int col;
   public int sheetIndex;
   public int flags;
   public String label;
   public ValueBase value;
   public CellStyle ref;
   public Object[] args;

   @Override
   public Object clone()
   {
      CellSnapshot new_copy = null;

      try
      {
         // Object.clone copies every field by reference, so frame and label still point at the
         // originals; the next steps replace only the style, argument array and value.
         new_copy = (CellSnapshot) super.clone();
         if (new_copy == null)
         {
            return null;
         }
         if (ref != null)
         {
            new_copy.ref = (CellStyle) ref.clone();
         }
         if (args != null)
         {
            // Array clone makes a new array, but its elements are the same objects as in the
            // original.
            new_copy.args = args.clone();
         }
         if (value != null)
         {
            new_copy.value = (ValueBase) value.clone();
         }
      }
      catch (CloneNotSupportedException cnse)
      {
      }
      // Stays null when super.clone throws CloneNotSupportedException.
      return new_copy;
   }
}
