package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * The four zones of the large menu ball on the main tool bar. Each zone shows its own ball icon
 * while pressed and goes through the Goto menu item of its direction: top up from the selection,
 * bottom down into it, left to the previous sheet and right to the next.
 */
public enum ToolZone implements MenuItemSource
{
    TOP("common/mmBallTop.png"),
    BOTTOM("common/mmBallBottom.png"),
    LEFT("common/mmBallLeft.png"),
    RIGHT("common/mmBallRight.png");

    private final String iconName;

    private ToolZone(String iconName)
    {
        this.iconName = iconName;
    }

    public String getLabel()
    {
        return createMenuItem().getText();
    }

    public ImageIcon getIcon()
    {
        return IconCache.getInstance().loadIcon(iconName);
    }

    public JMenuItem createMenuItem()
    {
        return itemFor(this);
    }

    /**
     * The Goto menu item of the zone's direction; shared with the compact ball.
     */
    static JMenuItem itemFor(ToolZone zone)
    {
        GotoMenu menu = BudgetAppState.getInstance().getStatusBar().getDataMenu();
        switch (zone)
        {
            case TOP:
                return menu.upItem;
            case BOTTOM:
                return menu.downItem;
            case LEFT:
                return menu.previousItem;
            default:
                return menu.nextItem;
        }
    }
}
