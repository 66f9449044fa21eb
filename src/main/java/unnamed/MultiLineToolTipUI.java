/*
 * A Metal tooltip look that shows one row for each line of the tip text. Swing asks for
 * getPreferredSize before painting; that method splits the text on line breaks, measures the
 * widest line and caches the lines. paint then draws the cached lines, so what is drawn is
 * whatever the most recent sizing call stored.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

// This class provides a tooltip that displays multiple lines.
//
public class MultiLineToolTipUI extends MetalToolTipUI {
    /**
     * These lines are cached by getPreferredSize and read by paint; the field is null when the tip
     * text had no lines.
     */
    private String[] strs;
    private int maxWidth = 0;

    public void paint(Graphics g, JComponent c) {
        FontMetrics metrics = c.getFontMetrics(g.getFont());
        Dimension size = c.getSize();

        g.setColor(c.getBackground());
        // The whole component is filled with its background first, so no text left from an earlier
        // tip shows through.
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(c.getForeground());

        if (null != this.strs) {
            for (int i = 0; i < this.strs.length; i++) {
                // Each line is drawn 3 pixels from the left edge with its baseline at one font
                // height per row; with a font height of 15, the baselines are at 15, 30 and 45.
                g.drawString(this.strs[i], 3, (metrics.getHeight()) * (i + 1));
            }
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        final FontMetrics metrics = c.getFontMetrics(c.getFont());
        String tipText = ((JToolTip) c).getTipText();
        if (null == tipText) {
            tipText = "";
        }

        // readLine splits the text on \n, \r or \r\n, so each segment becomes one row.
        final BufferedReader br = new BufferedReader(new StringReader(tipText));
        String line;
        int maxWidth = 0;
        final Vector lines = new Vector();
        try {
            while ((line = br.readLine()) != null) {
                final int width = SwingUtilities.computeStringWidth(metrics, line);
                maxWidth = (maxWidth < width) ? width : maxWidth;
                lines.addElement(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        int lineCount = lines.size();
        // An empty or null tip yields no lines; nothing is drawn, but the height is still one line
        // so the tip has a visible size.
        if (lineCount < 1) {
            this.strs = null;
            lineCount = 1;
        } else {
            this.strs = new String[lineCount];
            int i = 0;
            for (Enumeration e = lines.elements(); e.hasMoreElements(); i++) {
                this.strs[i] = (String) e.nextElement();
            }
        }
        final int height = metrics.getHeight() * lineCount;
        this.maxWidth = maxWidth;
        // The size adds 6 pixels of width and 4 of height as padding; two lines with a widest
        // width of 120 and a font height of 15 give 126 by 34.
        return new Dimension(maxWidth + 6, height + 4);
    }
}
