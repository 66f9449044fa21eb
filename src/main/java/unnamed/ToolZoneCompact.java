/*
 * Small-ball zones that each wrap one ToolZone and take its label and menu item through
 * ToolZone.itemFor, adding only their own icon from the shared IconCache.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * The zones of the small menu ball; the same directions as ToolZone with the small icons.
 */
public enum ToolZoneCompact implements MenuItemSource
{
    TOP(ToolZone.TOP, "common/mmBallTopSmall.png"),
    BOTTOM(ToolZone.BOTTOM, "common/mmBallBottomSmall.png"),
    LEFT(ToolZone.LEFT, "common/mmBallLeftSmall.png"),
    RIGHT(ToolZone.RIGHT, "common/mmBallRightSmall.png");

    private final ToolZone zone;
    private final String iconName;

    private ToolZoneCompact(ToolZone zone, String iconName)
    {
        this.zone = zone;
        this.iconName = iconName;
    }

    public String getLabel()
    {
        // Reads the wrapped zone's menu item text, so both balls show the same label.
        return zone.getLabel();
    }

    public ImageIcon getIcon()
    {
        return IconCache.getInstance().loadIcon(iconName);
    }

    public JMenuItem createMenuItem()
    {
        // Returns the same shared GotoMenu item the large ball uses, not a new item.
        return ToolZone.itemFor(zone);
    }
}
