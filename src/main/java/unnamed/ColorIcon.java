package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Square icon that draws its outline in the given color.
 */
public class ColorIcon implements Icon {
    private Color icolor;
    private int iw;

    /**
     * Creates a 16 pixel <code>ColorIcon</code> without color
     */
    public ColorIcon() {
        // With no color nothing is painted, but the icon still takes up 16 by 16 pixels.
        this(null, 16);
    }

    /**
     * Initializes <code>ColorIcon</code> to given values
     *
     * @param icolor outline color, or null to draw nothing
     * @param iw icon width and height
     */
    public ColorIcon(Color icolor, int iw) {
        this.icolor = icolor;
        this.iw = iw;
    }

    /**
     * Draws the outline of the icon if a color is set
     *
     * @param c the component the icon is painted on
     * @param g the graphics context
     * @param x the X position of the icon
     * @param y the Y position of the icon
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        
        if (icolor != null) {
            
            g.setColor(icolor);
            // drawRect covers width + 1 pixels, so iw - 1 keeps the outline inside an iw by iw
            // square: 16 gives drawRect(x, y, 15, 15).
            g.drawRect(x, y, iw - 1, iw - 1);
        }
    }

    /**
     * @return icon width
     */
    @Override
    public int getIconWidth() {
        return iw;
    }

    /**
     * @return icon height
     */
    @Override
    public int getIconHeight() {
        // The icon is square, so the height is the same iw as the width.
        return iw;
    }
}
