package unnamed;

import inetsoft.report.Presenter;

import java.awt.Color;
import java.awt.Font;

/**
 * Presents strings with a set font, color and alignment.
 * Uses the header font if no alternate is supplied.
 */
public class TextPresenter implements Presenter {
    /**
     * Draws String content in a fixed font, color and alignment; any other content is not painted.
     */
    private Font font;
    /**
     * This value is neither 10 nor 12, so text aligns left until setAlignment is called.
     */
    private int alignment = -1000;
    private int fontMode;
    private Color color = Color.BLACK;
    private java.awt.Dimension preferredSize;

    /** Default constructor */
    public TextPresenter() {
	fontMode = 0;
	font = BudgetAppState.getInstance().getHeaderFont();
    }

    /**
     * Construct with font mode
     */
    public TextPresenter(int fontMode) {
	this.fontMode = fontMode;
	// Modes 1 and 2 use the header font's face and style at 7.6 points. Every other mode keeps the
	// header font as it is.
	if (this.fontMode == 0) {
	    font = BudgetAppState.getInstance().getHeaderFont();
	} else {
	    font = BudgetAppState.getInstance().getHeaderFont();
	    if (this.fontMode == 1) {
		font = new java.awt.Font(font.getName(), font.getStyle(), 8);
		int origSize = font.getSize();
		if (origSize == 8) {
		    font = font.deriveFont((float)7.6);
		}
	    } else if (fontMode == 2) {
		font = new java.awt.Font(font.getName(), font.getStyle(), 8);
		int origSize = font.getSize();
		if (origSize == 8) {
		    font = font.deriveFont((float)7.6);
		}
	    }
	}
    }

    /** Set color */
    public void setColor(java.awt.Color color) {
	try
	{
	this.color = color;
	} catch(TextPresenterException e) { }
    }

    /** Set alignment */
    public void setAlignment(int alignment) {
	try
	{
	this.alignment = alignment;
	} catch(TextPresenterException e) { }
    }

    /** Set preferred size of text box */
    public void setPreferredSize(java.awt.Dimension size) {
	try
	{
	preferredSize = size;
	} catch(TextPresenterException e) { }
    }

    /** Returns true if the object is a string */
    public boolean isPresenterOf(Object obj) {
	if (obj instanceof String) {
	    return true;
	}

	return false;
    }

    /** Returns true if the class is a String class */
    public boolean isPresenterOf(Class cls) {
	try
	{
	// Only String.class itself matches; subclasses and interfaces do not.
	if (cls == String.class) {
	    return true;
	}

	return false;
	} catch(TextPresenterException e) { return false; }
    }

    /** Paints a string */
    public void paint(java.awt.Graphics g, Object content,
	int x, int y, int w, int h) {
	if (content instanceof String) {
	    String s = (String) content;
	    

	    int sWidth;
	    int sX = 0;
	    java.awt.FontMetrics mtr;

	    g.setColor(color);
	    g.setFont(font);
	    mtr = g.getFontMetrics();
	    sWidth = mtr.stringWidth(s);

	    int sHgt = mtr.getFont().getSize();

	    // 10 centers, 12 aligns right, anything else aligns left
	    if (alignment == 10) {
		sX = x + (w - sWidth) / 2;
	    } else if (alignment == 12) {
		sX = x + w - sWidth;
	    } else {
		sX = x;
	    }

	    // draw without insets
	    g.drawString(s, sX, y + h - (h - sHgt) / 2);
	}
    }

    /** Returns true as the text fills the space */
    public boolean isFill() {
	return true;
    }

    /** Sets font */
    public void setFont(java.awt.Font font) {
	try
	{
	this.font = font;
	} catch(TextPresenterException e) { }
    }

    /** Returns preferred size */
    public java.awt.Dimension getPreferredSize(Object obj) {
	// An explicit size always wins, and a JComponent reports its own size. Anything else must be a
	// String.
	if (preferredSize != null) {
	    return preferredSize;
	}

	if (obj instanceof javax.swing.JComponent) {
	    return (((javax.swing.JComponent)obj).getPreferredSize());
	}

	String str = (String) obj;
	// Each character counts as one font size wide. "abc" at 8 points gives 24 by 8.
	return new java.awt.Dimension(str.length() * font.getSize(),
	    font.getSize());
    }
}
