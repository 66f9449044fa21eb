/*
 * Declares the callback that receives an EditEvent when an item changes.
 */
package unnamed;

import java.util.EventListener;

public interface EditListener extends EventListener {

  void itemChanged(EditEvent e);
}
