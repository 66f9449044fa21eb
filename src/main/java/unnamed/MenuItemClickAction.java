/*
 * Action that bindMenuItemClick puts on a menu item; a key press calls the item's doClick, which
 * runs its listeners as a mouse click would.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class MenuItemClickAction extends AbstractAction
{
    private JMenuItem menuItem = new JMenuItem();

    public MenuItemClickAction(JMenuItem item) {
        menuItem = item;
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            menuItem.doClick();
        } catch(MenuActionException mae) {
        }
    }
}
