/*
 * Draws a fixed sample string in a font built from family, style and size text; each updateFont
 * call rebuilds the font and repaints.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.FontMetrics;

import javax.swing.JPanel;

/**
 * Sample text area of the font chooser. The style names are those of ReportConstants.fontStyles
 * ("PLAIN", "BOLD", "ITALIC", "BOLD & ITALIC"); font holds the last complete choice.
 */
public class FontPreview extends JPanel {

	private static final String SAMPLE = "AaBbCcDdEe 0123456789";

	public Font font = null;

	public FontPreview(String family, String style, String size) {
		setPreferredSize(new Dimension(250, 60));
		updateFont(family, style, size);
	}

	public void updateFont(String family, String style, String size) {
		int fontStyle = Font.PLAIN;
		if (style != null) {
			// Matched by substring, so "BOLD & ITALIC" sets both flags and unrecognised text stays
			// plain.
			String s = style.toUpperCase();
			if (s.indexOf("BOLD") >= 0)
				fontStyle |= Font.BOLD;
			if (s.indexOf("ITALIC") >= 0)
				fontStyle |= Font.ITALIC;
		}
		int fontSize = 12;
		try {
			// A null, blank or non-numeric size throws here and is caught, which leaves the
			// default of 12.
			fontSize = Integer.parseInt(size.trim());
		} catch (Exception e) {
		}
		font = new Font(family == null ? Font.DIALOG : family, fontStyle, fontSize);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (font == null)
			return;
		g.setFont(font);
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		// Centres the text but never starts it left of 2 pixels, so text wider than the panel
		// begins at the left edge.
		int x = Math.max(2, (getWidth() - fm.stringWidth(SAMPLE)) / 2);
		int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(SAMPLE, x, y);
	}
}
