/*
 * A border that paints a component, such as a title, across the top edge of another border. The
 * top inset grows to the component's preferred height, and the wrapped border is drawn lower to
 * sit in that space. The component is stamped at the top left without being added to the
 * container.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ContentBorder implements Border, SwingConstants {
    public int padding;
    public Component content;
    public JComponent owner;
    public Rectangle bounds;
    public Border outerBorder;

    public ContentBorder(final Component content, final JComponent owner, final Border outerBorder) {
        this.padding = 5;
        this.content = content;
        this.owner = owner;
        this.outerBorder = outerBorder;
    }

    public boolean isBorderOpaque() {
        return true;
    }

    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        final Insets innerInsets = this.outerBorder.getBorderInsets(c);
        // Half the extra top space. For example, a title 20 pixels high over an outer top inset of
        // 2 gives (20 - 2) / 2 = 9, so the outer line runs through the title's middle.
        final int top_off = (this.getBorderInsets(c).top - innerInsets.top) / 2;
        this.outerBorder.paintBorder(c, g, x, y + top_off, width - 1, height - top_off);
        final Dimension d = this.content.getPreferredSize();
        // Recomputed on every paint and kept in the public field. x is padding, so the content
        // sits 5 pixels from the left by default.
        this.bounds = new Rectangle(this.padding, 0, d.width, d.height);
        SwingUtilities.paintComponent(g, this.content, (Container)c, this.bounds);
    }

    public Insets getBorderInsets(final Component c) {
        final Dimension d = this.content.getPreferredSize();
        final Insets insets = this.outerBorder.getBorderInsets(c);
        // The top is the larger of the outer border's inset and the content's height; for example,
        // 2 and 20 give 20.
        insets.top = Math.max(insets.top, d.height);
        return insets;
    }
}
