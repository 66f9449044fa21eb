/*
 * Unchecked exception with no message; each CellPopupMenu item handler catches and ignores it.
 */
package unnamed;

public class PopupMenuException extends RuntimeException
{
  public PopupMenuException()
  {
    super();
  }
}
