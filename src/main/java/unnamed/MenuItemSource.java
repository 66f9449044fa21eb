/*
 * Contract for something that supplies a label, an icon and a ready menu item.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public interface MenuItemSource
{
    String getLabel();
    
    ImageIcon getIcon();
    
    JMenuItem createMenuItem();
}
