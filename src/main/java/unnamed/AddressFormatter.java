package unnamed;

/**
 * Interface for objects that can convert row and column indexes into user
 * friendly text strings.
 *
 */
public interface AddressFormatter
{
   /**
    * Takes the row first, then the column.
    */
   public String formatAddress(int row, int col);
}
