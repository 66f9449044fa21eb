/*
 * Listener whose single callback receives an array of CellRange2 items.
 */
package unnamed;

import java.util.EventListener;

public interface ItemsChangedListener extends EventListener {
    public void itemsChanged(CellRange2 []items);    
}
