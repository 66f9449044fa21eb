/*
 * Renders table cells as centered text with a two-tone border painted by the inner
 * HighlightBorder. A column the table reports as selected gets the table's selection colors and a
 * light gray border, unless a SpreadsheetPanel.GridTable reports that it is not selectable. Other
 * cells use the Colors border and white values with a white top-left and gray bottom-right edge.
 * One renderer and one border instance serve every cell, so colors are set again on each call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class HighlightCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by every rendered cell, so setColors must run before each paint; both branches below
   * call it.
   */
  public final HighlightBorder border = new HighlightBorder();

  @Override
  public void updateUI() {
    super.updateUI();
  }

  @Override
  public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected, boolean hasFocus,
          int row, int column) {
    try {
      boolean selectable = true;

      if (table instanceof SpreadsheetPanel.GridTable) {
        final SpreadsheetPanel.GridTable t = (SpreadsheetPanel.GridTable) table;
        selectable = t.isSelectable();
      }
      // Highlighting depends only on column selection, so the isSelected and hasFocus arguments
      // have no effect.
      if (table.isColumnSelected(column) && selectable) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
        border.setColors(Color.lightGray, Color.lightGray);
        setBorder(border);
      } else {
        setBackground(Colors.borderColor);
        setForeground(Colors.whiteColor);
        border.setColors(Color.white, Color.gray);
        setBorder(border);
      }

      // A null value renders as empty text rather than the word null.
      if (value instanceof String)
        setText((String) value);
      else
        setText(value == null ? "" : value.toString());

      setHorizontalAlignment(SwingConstants.CENTER);

      return this;
    } catch (RendererException2 e) {
      ;
    }

    return null;
  }

  class HighlightBorder extends AbstractBorder {

    public Color topLeft;

    public Color bottomRight;

    public HighlightBorder() {
    }

    public void setColors(Color topLeft, Color bottomRight) {
      try {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
      } catch (RendererException2 e) {
        ;
      }
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
      try {
        // Top and left edges use topLeft. The bottom and right edges are drawn at h - 1 and w - 1
        // so they fall inside the component's area.
        g.setColor(topLeft);
        g.drawLine(x, y, w, y);
        g.drawLine(x, y, x, h);
        g.setColor(bottomRight);
        g.drawLine(x, h - 1, w, h - 1);
        g.drawLine(w - 1, y, w - 1, h);
      } catch (RendererException2 e) {
        ;
      }
    }
  }
}
