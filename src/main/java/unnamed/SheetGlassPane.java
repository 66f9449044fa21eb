/*
 * Keeps three pieces of overlay state and draws them over the attached GridTable: a normalized
 * picked range with its kind, a fill-drag CellRange2, and the fill-handle rectangle. The
 * highlight, drag and clear methods repaint at once, while setSelection, setRangeAttribute and
 * clearSelection only record state and wait for a later repaint. paintComponent clips each range
 * to the grid, outlines the picked and drag ranges with dashed strokes, then recomputes the handle
 * rectangle from the table's current selection, so getDragBounds reports what the last paint drew.
 * Nothing is drawn, and extendRange does nothing, until a table is attached.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.JPanel;

/**
 * Glass pane laid over a sheet's grid. It outlines the cell range picked while a formula is
 * typed, the range a fill-handle drag would cover, and draws the fill handle at the lower right
 * corner of the grid's current selection. It has no mouse listeners, so events reach the grid.
 * Rows and columns are view indexes of the grid.
 */
public class SheetGlassPane extends JPanel {

    /**
     * Side of the square handle in pixels; it is filled one pixel narrower each way, so 4 by 4
     * pixels show.
     */
    private static final int HANDLE_SIZE = 5;
    private static final Color SELECTION_COLOR = new Color(0x33, 0x66, 0xcc);
    private static final Color DRAG_COLOR = Color.gray;

    private SpreadsheetPanel.GridTable table;
    // picked range: start row, start column, end row, end column; null when none
    private int[] selection;
    /**
     * 0 draws the picked range with a 2-pixel dashed line; any other value draws a 1-pixel one.
     */
    private int selectionKind;
    private CellRange2 dragRange;
    /**
     * Written only by paintComponent or cleared; stays null until a paint finds a current
     * selection that lies inside the grid.
     */
    private Rectangle dragBounds;

    public SheetGlassPane() {
        setOpaque(false);
    }

    public void setTable(SpreadsheetPanel.GridTable table) {
        this.table = table;
        repaint();
    }

    /**
     * Stores the table as setTable does, then drops the picked range, the drag range and the
     * handle bounds.
     */
    public void detach(SpreadsheetPanel.GridTable table) {
        this.table = table;
        clear();
    }

    public void setSelection(int startRow, int startColumn, int endRow, int endColumn, int kind) {
        // Orders the corners so start is never past end, e.g. (5, 3, 2, 1) is stored as [2, 1, 5,
        // 3].
        selection = new int[] { Math.min(startRow, endRow), Math.min(startColumn, endColumn),
                Math.max(startRow, endRow), Math.max(startColumn, endColumn) };
        selectionKind = kind;
    }

    public void highlightRange(int startRow, int startColumn, int endRow, int endColumn, int kind) {
        setSelection(startRow, startColumn, endRow, endColumn, kind);
        repaint();
    }

    public void applyRange(int startRow, int startColumn, int endRow, int endColumn, int kind) {
        highlightRange(startRow, startColumn, endRow, endColumn, kind);
    }

    /**
     * Same as setSelection, with the arguments in the order the mouse-drag code passes them.
     */
    public void setRangeAttribute(int startColumn, int startRow, int endRow, int endColumn, int kind) {
        setSelection(startRow, startColumn, endRow, endColumn, kind);
    }

    public void clearSelection() {
        selection = null;
    }

    public void extendRange(int startRow, int startColumn, int endRow, int endColumn, int type) {
        // Without a table there is no panel to build the range from, so the old drag range is
        // kept.
        if (table == null) {
            return;
        }
        dragRange = new CellRange2(table.getPanel(), startRow, startColumn, endRow, endColumn, type);
        repaint();
    }

    public CellRange2 getDragRange() {
        return dragRange;
    }

    /**
     * Leaves the picked range and the handle bounds in place.
     */
    public void endDrag() {
        dragRange = null;
        repaint();
    }

    public Rectangle getDragBounds() {
        return dragBounds;
    }

    public void clearDragBounds() {
        dragBounds = null;
        repaint();
    }

    /**
     * Unlike clear, keeps dragBounds until the next paint recomputes it.
     */
    public void cancel() {
        clearSelection();
        endDrag();
    }

    public void reset() {
        clear();
    }

    public void clear() {
        selection = null;
        dragRange = null;
        dragBounds = null;
        repaint();
    }

    private Rectangle cellBounds(int startRow, int startColumn, int endRow, int endColumn) {
        // Ends past the grid are pulled in to its last row or column, e.g. endRow 50 on a 20-row
        // grid becomes 19; a negative start or a start beyond that edge gives null, so nothing is
        // drawn.
        int lastRow = Math.min(endRow, table.getRowCount() - 1);
        int lastColumn = Math.min(endColumn, table.getColumnCount() - 1);
        if (startRow < 0 || startColumn < 0 || lastRow < startRow || lastColumn < startColumn) {
            return null;
        }
        // The union of the first and last cell rectangles spans the whole block, spacing included.
        Rectangle r = table.getCellRect(startRow, startColumn, true);
        return r.union(table.getCellRect(lastRow, lastColumn, true));
    }

    protected void paintComponent(Graphics g) {
        if (table == null || !table.isShowing()) {
            return;
        }
        // Works on a copy so the colour and stroke changes never reach the caller's Graphics; the
        // finally block disposes of it.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            Stroke plain = g2.getStroke();
            if (selection != null) {
                Rectangle r = cellBounds(selection[0], selection[1], selection[2], selection[3]);
                if (r != null) {
                    g2.setColor(SELECTION_COLOR);
                    g2.setStroke(new BasicStroke(selectionKind == 0 ? 2f : 1f, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 3f }, 0f));
                    // Width and height less one keep the right and bottom edges of the outline
                    // inside the range.
                    g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                }
            }
            if (dragRange != null) {
                Rectangle r = cellBounds(dragRange.getStart().getRow(), dragRange.getStart().getColumn(),
                        dragRange.getEnd().getRow(), dragRange.getEnd().getColumn());
                if (r != null) {
                    g2.setColor(DRAG_COLOR);
                    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                            new float[] { 2f, 2f }, 0f));
                    g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                }
            }
            g2.setStroke(plain);
            CellRange2 current = table.getCurrentSelection();
            // Reset on every paint so a handle from an earlier selection is not reported once the
            // selection is gone or off the grid.
            dragBounds = null;
            if (current != null) {
                Rectangle r = cellBounds(current.getStart().getRow(), current.getStart().getColumn(),
                        current.getEnd().getRow(), current.getEnd().getColumn());
                if (r != null) {
                    // Places the handle in the range's last pixels: a range at x 100, y 40, 80
                    // wide and 20 high gives a handle at (176, 56) filling 176 to 179 and 56 to
                    // 59.
                    dragBounds = new Rectangle(r.x + r.width - HANDLE_SIZE + 1, r.y + r.height - HANDLE_SIZE + 1,
                            HANDLE_SIZE, HANDLE_SIZE);
                    g2.setColor(Color.black);
                    g2.fillRect(dragBounds.x, dragBounds.y, dragBounds.width - 1, dragBounds.height - 1);
                }
            }
        } finally {
            g2.dispose();
        }
    }
}
