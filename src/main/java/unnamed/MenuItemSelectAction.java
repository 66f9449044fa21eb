/*
 * Key-binding action installed by AcceleratorManager.bindMenuItemRun. When fired, it runs the
 * inherited FrameAction move-left action and ignores MenuItemActionException.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public class MenuItemSelectAction extends FrameAction
{
    private JMenuItem menuItem = new JMenuItem();

    public MenuItemSelectAction(JMenuItem item) {
        menuItem = item;
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            super.performAction(FrameAction.ACTION_MOVE_LEFT);
        } catch(MenuItemActionException ame) {
        }
    }
}
