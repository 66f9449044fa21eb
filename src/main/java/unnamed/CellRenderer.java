/*
 * Renders spreadsheet cells for a Swing table by reconfiguring one shared JLabel for each cell it
 * stamps. getTableCellRendererComponent converts the view column and calls prepareCell.
 * prepareCell resolves colors from SpreadsheetModel with defaults and overrides them for the
 * active cell or for merged cells in a selectable grid. It then sets font and text, or returns the
 * cell's own component instead of the label. prepareCell also stores border flags and the workbook
 * in fields, which paintComponent reads later to draw icons and guide lines through paintIcons, so
 * painting depends on the last prepareCell call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CellRenderer
        extends JLabel
        implements TableCellRenderer {

    /**
     * Bit flags from SpreadsheetModel.getRowOffset for the last prepared cell; paintComponent
     * passes them to paintIcons, and 0 means nothing extra is drawn.
     */
    public int borderFlags = 0;
    public Font defaultFont;
    public static Color grayColor;
    public static Color highlightColor;
    public static Color evenRowColor;
    /**
     * Static, so every renderer shares it; each constructor overwrites it with its own table's
     * grid color.
     */
    public static Color gridColor;
    public Border border;
    public WorkBook iconSource;
    /**
     * Reused by paintComponent so no rectangle is allocated per paint.
     */
    public Rectangle bounds = new Rectangle();

    static {
        try {
            // evenRowColor fills cells the model reports as not editable, highlightColor fills
            // cells in frozen columns, and grayColor is the active cell's fallback when the grid
            // supplies no highlight.
            grayColor = new Color(230,230,230);
            evenRowColor = new Color(247,255,247);
            highlightColor = new Color(250,251,187);
        } catch(RenderException3 e) {}
    }

    public CellRenderer(final JTable table) {
        super();
        // The label's initial font, kept as the last fallback when neither the model nor the app
        // state supplies one.
        defaultFont = getFont();
        gridColor = table.getGridColor();
        border = new PaddingBorder();
        setOpaque(true);
    }

    /**
     * The label is only painted as a stamp for each cell, so layout, repaint and property-change
     * notifications here and below do nothing, and the many setters called in prepareCell trigger
     * no extra work.
     */
    public void validate() {
    }
    
    public void revalidate() {
    }
    
    public void repaint(int x,int y,int width, int height) {
    }
    
    public void repaint(long tm) {
    }
    
    public void repaint(long tm,int x, int y, int width, int height) {
    }
    
    public void repaint(Rectangle r) {
    }
    
    public void repaint() {
    }
    
    
    public void firePropertyChange(String name,Object o,Object p) {
    }
    
    public void firePropertyChange(String name,boolean o,boolean p) {
    }
    
    public void firePropertyChange(String name,byte o,byte p) {
    }
    
    public void firePropertyChange(String name,char o,char p) {
    }
    
    public void firePropertyChange(String name,double o,double p) {
    }
     
    public void firePropertyChange(String name,float o,float p) {
    }
    
    public void firePropertyChange(String name,int o,int p) {
    }
    
    public void firePropertyChange(String name,long o,long p) {
    }
    
    public void firePropertyChange(String name,short o,short p) {
    }

    public Color getEvenRowColor() {
        return evenRowColor;
    }
    public Font getDefaultFont() {
        return defaultFont;
    }
    public static Color getGrayColor() {
        return grayColor;
    }
    public static Color getBlackColor() {
        return Color.black;
    }
    public static Color getWhiteColor() {
        return Color.white;
    }
    public static Color getGridColor() {
        return gridColor;
    }
    public static Color getHighlightColor() {
        return highlightColor;
    }

    /**
     * Applies color overrides using SpreadSheetModel.
     */
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) 
    {
    	// prepareCell works in model columns, so the view column is converted first. The table
    	// must be a SpreadsheetPanel.GridTable or the cast throws.
    	try {
        return prepareCell(
                table,
                value,
                isSelected,
                hasFocus,
                            row,
                ((SpreadsheetPanel.GridTable)table).viewToModelColumn(column)
                        );
    	} catch(RenderException3 e) {
    		// A RenderException3 during preparation yields null instead of a component.
    		return null;
    	}
    }


    /**
     * Prepares this label, or the cell's own component, for the given
     * model cell.
     */
    public Component prepareCell(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        SpreadsheetPanel.GridTable gTable = (SpreadsheetPanel.GridTable)table;
        SpreadsheetModel model = (SpreadsheetModel)gTable.getModel();
        // value may be null, which leaves no component and empty text.
        SpreadsheetCell cell = (SpreadsheetCell)value;

        /* PREPARE PROPERTIES */
        Color unmergedForeground = null;
        Color unmergedBackground = null;
        Color foreground;
        Color background;
        Font font;
        Component component = null;
        Border border;
        int status = -1;

        // --- foreground color ----------------------------------------
        foreground = model.getForeground(row, column);
        // Model colors win; a missing one falls back to black text and a background chosen by
        // column and editability.
        if(foreground==null) {
            foreground = getBlackColor();
        }
        // --- background color ----------------------------------------
        background = model.getBackground(row, column);
        // The frozen column test runs first, so a frozen read-only cell gets highlightColor, not
        // evenRowColor.
        if(background==null) {
            /* DEFAULT CELL COLOR */
            if(gTable.getPanel().isColumnFrozen(column)) {
                background= getHighlightColor();
            } else if (!model.isCellEditable(row, column)) {
                background= getEvenRowColor();
            } else {
                background= getWhiteColor();
            }
        }
        // Copies taken before the active or selection overrides; applyColors gives these to button
        // components so they keep the model's colors.
        unmergedForeground = foreground;
        unmergedBackground = background;

        if(cell!=null) {
             component = cell.getComponent();
        }
        border = this.border;
        borderFlags = 0;
        iconSource = null;
        if (model != null) {
            // Stored in fields because paintComponent runs after this method returns.
            borderFlags = model.getRowOffset(row, column);
            iconSource = model.getWorkBook();
        }

        // The active cell holds a view column, so it is converted before being compared with
        // column, which is already a model column.
        CellReference2 activeCell = gTable.getActiveCell();
        int activeCol = -1;

        if(activeCell!=null) {
            activeCol = gTable.viewToModelColumn(activeCell.getColumn());
        }
        // Only a plain-text active cell is colored specially; an active cell with its own
        // component falls through to the other branches.
        if((activeCell!=null)
                &&(activeCell.getRow() == row)
                    &&((activeCol == column)&&(component==null)))
        {
            // Drawing the active cell:

            status = gTable.getShowMode();

        // if table does not have focus, and no popup visible, appear inactive
        if((!table.hasFocus())&&(!gTable.isAnyPopupVisible())) {
            // Unfocused with no popup showing, the active cell keeps its normal colors.
            applyColors(component,
                        background,
                        foreground,
                        border,
                        unmergedBackground,
                        unmergedForeground);

        } else {
            // With focus or an open popup the grid's highlight and selection colors are used, with
            // gray and black as fallbacks.
            background = gTable.getHighlightColor();
            foreground = gTable.getSelectionColor();
            if(background==null) {
                background = getGrayColor();
            }
            if(foreground==null) {
                foreground = Color.BLACK;
            }
            applyColors(component,
                        background,
                        foreground,
                        border,
                        unmergedBackground,
                        unmergedForeground);

        }

            /* END ACTIVE CELL */
        } else if((gTable.isSelectable())&&(model.isMerged(row, column))) {
            // While the grid shows its selection (setSelectionEnabled), the selected cells take
            // the table's selection colors.
            background= table.getSelectionBackground();
            foreground= table.getSelectionForeground();

            applyColors(component,
                        background,
                        foreground,
                        border,
                        unmergedBackground,
                        unmergedForeground);

        } else {

            // Ordinary cells keep the colors resolved above.
            applyColors(component,
                        background,
                        foreground,
                        border,
                        unmergedBackground,
                        unmergedForeground);
        }

        // --- font ----------------------------------------------------
        if(model.getFont(row, column)!=null) {
            // Font order: model font, then the app's header font, then the label's initial font.
            font = model.getFont(row, column);
            setFont(font);
        } else {
            font = BudgetAppState.getInstance().getHeaderFont();
            if(font!=null) {
                setFont(font);
            } else {
                setFont(getDefaultFont());
            }
        }

        // --- text ----------------------------------------------------
        /* PREPARE TEXT */
        if(cell!=null) {
            if(component==null) {
                // Alignment follows the cell's value type; status is still -1 outside the
                // active-cell branch, so the grid's status for the cell is fetched and selects
                // which text getFormulaTextFor returns.
                setHorizontalAlignment(cell.getValueType());
                if(status==-1) {
                    status = gTable.getCellStatus(row, column);
                }
                setText(cell.getFormulaTextFor(status));
            } else {
                // A cell with its own component shows no label text; the component itself is
                // returned below.
                setText(null);
            }
        } else {
            setText(null);
        }

        if(component!=null) {
            return component;
        }

        return this;
    }

    /**
     * Paints the label, then the icons and guides given by the border flags.
     */
    public void paintComponent(Graphics g) {

        // A paint from a superclass will paint the label background.
        super.paintComponent(g);

        // Made relative to the label, since the Graphics given to paintComponent is already
        // translated to the label's origin.
        bounds.setBounds(getBounds());
        bounds.x     = 0;
        bounds.y     = 0;

        if (borderFlags != 0) {
            CellRenderer.paintIcons(g, bounds, borderFlags, iconSource);
        }
    }



    /**
     * The label always takes bg and fg. An embedded component takes them too unless it is an
     * AbstractButton, which gets the unmerged model colors, so a selected merged button keeps its
     * own background while the label turns to the selection color.
     */
    public final void applyColors(
                     Component comp,
                     Color bg,
                     Color fg,
                     Border border,
                     Color unmergedBg,
                     Color unmergedFg)
    {
    	try {
        setForeground(fg);
        setBackground(bg);
        setBorder(border);
        if(comp!=null) {
            if(comp instanceof AbstractButton) {
                comp.setBackground(unmergedBg);
                comp.setForeground(unmergedFg);
            } else {
                comp.setBackground(bg);
                comp.setForeground(fg);
            }
        }
    	} catch(RenderException3 e) {}
    }

    public final String fitText(String str, int cellHeight, FontMetrics fm) {
        return str;
    }

    /**
     * After this, prepareCell sets a null border and, when no model or header font exists, a null
     * font.
     */
    public final void clearState() {
    	try {
        defaultFont = null;
        border = null;
        iconSource = null;
    	} catch(RenderException3 e) {}
    }



    // -- Statics --
    public static void paintIcons(Graphics g, Rectangle cellRect, int flags,
                            WorkBook eModel)
    {
        // Each bit draws one element: 0x10 the globals icon at x+2, 8 the forward icon at x+16,
        // 0x20 the pin icon at the right edge, 0x40 the rewind icon at the left edge, and bits 1,
        // 2 and 4 a guide shape; eModel is only read when an icon bit is set.
        if ((flags & 0x10) == 0x10) {

            ImageIcon icon = eModel.getGlobalsIcon();

            if (icon != null) {
            // scaled to at most two thirds of the cell height
            int iconHeight = Math.min(icon.getIconHeight(), 2 * cellRect.height/3);
            // Width keeps the aspect ratio: a 16x16 icon in an 18-pixel cell is capped at 2*18/3 =
            // 12 high, so it is drawn 12x12 with its top at centerY - 6.
            int iconWidth = icon.getIconWidth() * iconHeight / icon.getIconHeight();
            int tx0 = cellRect.x+2;
            int ty0 = (int)(cellRect.getCenterY() - iconHeight/2);
            int tx1 = tx0 + iconWidth;
            int ty1 = ty0 + iconHeight;

                g.drawImage(icon.getImage(), tx0, ty0, tx1, ty1,
                            0, 0, icon.getIconWidth(), icon.getIconHeight(),
                            icon.getImageObserver());
            }
        }

        if ((flags & 8) == 8) {

            ImageIcon icon = eModel.getForwardIcon();

            if (icon != null) {
            int iconHeight = Math.min(icon.getIconHeight(), 2 * cellRect.height/3);
            int iconWidth = icon.getIconWidth() * iconHeight / icon.getIconHeight();
            int tx0 = cellRect.x+16;
            int ty0 = (int)(cellRect.getCenterY() - iconHeight/2);
            int tx1 = tx0 + iconWidth;
            int ty1 = ty0 + iconHeight;

                g.drawImage(icon.getImage(), tx0, ty0, tx1, ty1,
                            0, 0, icon.getIconWidth(), icon.getIconHeight(),
                            icon.getImageObserver());
            }
        }

        // One color serves all guide lines below.
        g.setColor(Color.black);

        // Flags 5 is tested before 1 and 4 because it would pass both single tests; only one guide
        // shape is drawn. Lines start 13 pixels in, and horizontal ones are width - 17 long, so in
        // a 60-wide cell they end at x+56, 4 pixels short of the edge.
        if ((flags & 5) == 5) {
            // away, right + guide, consisting of three line segments

            g.fillRect(cellRect.x+13, cellRect.y + 1,
				cellRect.width - 17, 1);
            g.fillRect(cellRect.x+13, cellRect.y + cellRect.height - 2,
				cellRect.width - 17, 1);
            g.fillRect(cellRect.x + 13, cellRect.y + 1,
                    1, cellRect.height - 2);

		} else if ((flags & 1) == 1) {
			// away, right + guide, consisting of two line segments

            g.fillRect(cellRect.x+13, cellRect.y + 1,
				cellRect.width - 17, 1);
            g.fillRect(cellRect.x+13, cellRect.y + 1,
                    1, cellRect.height - 1);

		} else if ((flags & 4) == 4) {
			// guide, right, consisting of two line segments

            g.fillRect(cellRect.x+13,
                    cellRect.y,
                    1,
                    cellRect.height - 1);
            g.fillRect(cellRect.x + 13,
                    cellRect.y + cellRect.height - 1,
                    cellRect.width - 17,
                    1);


        } else if ((flags & 2) == 2) {
            // just baseline guide, consisting of a line segment

            g.fillRect(cellRect.x+13, cellRect.y, 1, cellRect.height);
		}

        // pin icon at the right edge of the cell
        if ((flags & 0x20) == 0x20) {

            ImageIcon icon = eModel.getPinIcon();

            if (icon != null) {
            int iconHeight = Math.min(icon.getIconHeight(), 2 * cellRect.height/3);
            int iconWidth = icon.getIconWidth() * iconHeight / icon.getIconHeight();
            int tx0 = cellRect.x;
            int tx1 = cellRect.x + cellRect.width;
            int ty0 = (int)(cellRect.getCenterY() - iconHeight/2);
            // Right-aligned so the icon ends at the cell's right edge, but never starting left of
            // the cell: a 20-wide icon in a 15-wide cell starts at x and extends past the right
            // edge.
            int tx0_a = Math.max(tx0, tx1 - iconWidth);
            int tx0_b = tx0_a + iconWidth;
            int ty1 = ty0 + iconHeight;


                g.drawImage(icon.getImage(), tx0_a, ty0, tx0_b, ty1,
                            0, 0, icon.getIconWidth(), icon.getIconHeight(),
                            icon.getImageObserver());
            }
        }
        // history back button icon
        if ((flags & 0x40) == 0x40) {
            ImageIcon icon = eModel.getRewindIcon();
            if (icon != null) {
            int iconHeight = Math.min(icon.getIconHeight(), 2 * cellRect.height/3);
            int iconWidth = icon.getIconWidth() * iconHeight / icon.getIconHeight();
            int tx0 = cellRect.x;
            int ty0 = (int)(cellRect.getCenterY() - iconHeight/2);
            int tx1 = tx0 + iconWidth;
            int ty1 = ty0 + iconHeight;

                g.drawImage(icon.getImage(), tx0, ty0, tx1, ty1,
                            0, 0, icon.getIconWidth(), icon.getIconHeight(),
                            icon.getImageObserver());
            }
        }
    }

    // --- Inner classes ---------------------------------------------
    class PaddingBorder extends EmptyBorder {
        /**
         * Leaves a 2-pixel inset on every side; paintBorder draws nothing, so the border only adds
         * spacing.
         */
        public PaddingBorder() {
            super(2,2,2,2);
        }
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        }
    }
}
