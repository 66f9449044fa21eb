/*
 * Key-binding action installed by AcceleratorManager.bindMenuItemCheck. When fired, it runs the
 * inherited FrameAction move-down action and ignores MenuSelectionException.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public class MenuItemToggleAction extends FrameAction
{
    private JMenuItem menuItem = new JMenuItem();

    public MenuItemToggleAction(JMenuItem item) {
        menuItem = item;
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            super.performAction(FrameAction.ACTION_MOVE_DOWN);
        } catch(MenuSelectionException mse) {
        }

    }
}
