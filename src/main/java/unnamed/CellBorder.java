package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

/**
 * This class provides for the configuration of a cell
 * border in a <code>Spreadsheet</code> control
 */
public class CellBorder extends EmptyBorder implements Cloneable {

    /** No border */
    public static final int NONE = 0;
    /** Solid line border */
    public static final int SOLID = 1;
    /** Double line border */
    public static final int DOUBLE = 2;
    /** Dashed line border */
    public static final int DASHED = 4;
    /** Skip a border */
    public static final int SKIP_STYLE = 8;
    /** Dotted line border */
    public static final int DOTTED = 16;
    /** All style bits */
    public static final int STYLE_MASK = 0x1f;

    /** Style */
    public int leftStyle = 0;
    /** Style */
    public int topStyle = 0;
    /** Style */
    public int rightStyle = 0;
    /** Style */
    public int bottomStyle = 0;
    /** Color */
    public Color color;

    /**
     * Creates an instance with a color
     *
     * @param color The color to use in painting the border
     */
    public CellBorder(Color color) {

        // All constructors reserve 2-unit insets on every side. This one leaves all four styles at
        // NONE.
        super(2,2,2,2);
        this.color = color;
    }

    /**
     * Creates an instance with the specified styles
     *
     * @param left The style to apply
     * @param top The style to apply
     * @param right The style to apply
     * @param bottom The style to apply
     */
    public CellBorder(int left, int top, int right, int bottom) {

        // Styles are applied through the setters, so SKIP_STYLE keeps the NONE default, and an
        // invalid style throws InvalidArgumentException.
        super(2,2,2,2);
        this.setLeftStyle(left);
        this.setRightStyle(right);
        this.setTopStyle(top);
        this.setBottomStyle(bottom);
        // Gray is the default color when none is given.
        this.color = Color.gray;
    }

    /**
     * Creates an instance with the specified styles
     *
     * @param left The style to apply
     * @param top The style to apply
     * @param right The style to apply
     * @param bottom The style to apply
     * @param color The color to apply
     */
    public CellBorder(int left, int top, int right, int bottom, Color color) {

        super(2,2,2,2);
        this.setLeftStyle(left);
        this.setRightStyle(right);
        this.setTopStyle(top);
        this.setBottomStyle(bottom);
        this.color = color;
    }

    /**
     * Clones this border
     */
    @Override
    public Object clone() {

        // Implementing Cloneable lets Object.clone succeed, so the null return is not reached
        // here. The copy is shallow, and the Color reference is shared with the original.
        try {

            return super.clone();
        } catch (CloneNotSupportedException ex) {

            return null;
        }
    }

    /**
     * Configures the style for the left portion of the border
     *
     * @param style Style to apply
     */
    public final void setLeftStyle(int style) {

        // Styles are bit flags 1, 2, 4, 8 and 16, and STYLE_MASK covers all five. Only a nonzero
        // value with none of those bits set is rejected. For example, 32 throws, while 33 passes
        // because bit 1 is set. Combinations such as SOLID | DASHED = 5 are stored.
        try {

            // Make sure it's valid
            if (style != NONE && (style & STYLE_MASK) == NONE) {

                // Only the exact value SKIP_STYLE leaves the current side unchanged. A combination
                // such as 8 | 1 = 9 is stored as is.
                throw new InvalidArgumentException(
                        "Left border is not a valid border type.");
            }

            // Apply if it's not a "null" style
            if (style != SKIP_STYLE)
                leftStyle = style;
        } catch (BorderStateException ex) {
        }
    }

    /**
     * Configures the style for the top portion of the border
     *
     * @param style Style to apply
     */
    public final void setTopStyle(int style) {

        // Make sure it's valid
        if (style != NONE && (style & STYLE_MASK) == NONE) {

            // Same validation and SKIP_STYLE handling as the other sides.
            throw new InvalidArgumentException("Top border is not a valid border type.");
        }

        // Apply if it's not a "null" style
        if (style != SKIP_STYLE)
            topStyle = style;
    }

    /**
     * Configures the style for the right portion of the border
     *
     * @param style Style to apply
     */
    public final void setRightStyle(int style) {

        try {

            // Make sure it's valid
            if (style != NONE && (style & STYLE_MASK) == NONE) {

                throw new InvalidArgumentException(
                        "Right border is not a valid border type.");
            }

            // Apply if it's not a "null" style
            if (style != SKIP_STYLE)
                rightStyle = style;
        } catch (BorderStateException ex) {
        }
    }

    /**
     * Configures the style for the bottom portion of the border
     *
     * @param style Style to apply
     */
    public final void setBottomStyle(int style) {

        try {

            // Make sure it's valid
            if (style != NONE && (style & STYLE_MASK) == NONE) {

                throw new InvalidArgumentException(
                        "Bottom border is not a valid border type.");
            }

            // Apply if it's not a "null" style
            if (style != SKIP_STYLE)
                bottomStyle = style;
        } catch (BorderStateException ex) {
        }
    }

    /**
     * Retrieves the style for the left portion of the border
     *
     * @return The style
     */
    public final int getLeftStyle() {

        return leftStyle;
    }

    /**
     * Retrieves the style for the right portion of the border
     *
     * @return The style
     */
    public final int getRightStyle() {

        return rightStyle;
    }

    /**
     * Retrieves the style for the top portion of the border
     *
     * @return The style
     */
    public final int getTopStyle() {

        return topStyle;
    }

    /**
     * Retrieves the style for the bottom portion of the border
     *
     * @return The style
     */
    public final int getBottomStyle() {

        return bottomStyle;
    }

    /**
     * Retrieves the color to apply to the rendered border
     *
     * @return The color
     */
    public final Color getColor() {

        return color;
    }

    /**
     * Configures the color to apply to the rendered border
     *
     * @param color The color
     */
    public final void setColor(Color color) {

        try {
            this.color = color;
        } catch (BorderStateException ex) {
        }
    }

    /**
     * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics,
     *      int, int, int, int)
     */
    @Override
    public void paintBorder(Component component, Graphics g, int x, int y,
            int width, int height) {
    }
}
