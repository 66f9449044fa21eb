/*
 * Paints the spreadsheet table, covering only the rows and columns that touch the clip rectangle.
 * paint finds that range and then calls paintGrid before paintCells, so cell contents are drawn
 * after the borders. paintGrid draws each cell's four edges from the CellBorder styles held in
 * SpreadsheetModel; where two cells share an edge, the larger style number wins. paintCells stamps
 * each cell through its renderer, or gives the active editor the cell's bounds. It skips a column
 * that is being dragged in the header, and paintDraggedArea then draws that column shifted by the
 * drag distance.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Draws the cell grid of the spreadsheet table.
 *
 * <p>Paints the cell borders from the styling stored in the {@link SpreadsheetModel} and then
 * paints the cells through their renderers (or lays out the editor of the cell being edited).</p>
 *
 * @see SpreadsheetPanel
 */
public class CellGridUI extends BasicTableUI {
    /**
     * Supplies the GridTable whose model holds the CellBorder styles and whose grid colour
     * paintGrid uses.
     */
    public SpreadsheetPanel sheet;
    /**
     * Turns a view column index into the model column index passed to getCellBorder, so border
     * lookups follow the model even when view columns are reordered.
     */
    public RowNumberTable columnMap;

    /**
     * Creates the grid UI.
     *
     * @param columnMap table that maps view column indices to model columns
     * @param sheet     spreadsheet panel whose table and cell styling this renders
     */
    public CellGridUI(RowNumberTable columnMap, SpreadsheetPanel sheet) {
        super();

        this.sheet = sheet;
        this.columnMap = columnMap;
    }

    /**
     * Paints the grid and the cells in the clip region, using the current left-to-right or
     * right-to-left column orientation.
     *
     * @param g - the {@code Graphics} context in which to paint
     * @param c - the specified component being painted
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        final int rowCount;
        final int columnCount;
        int rMin;
        int rMax;
        int cMin;
        int cMax;

        Rectangle clip;
        Point upperLeft, lowerRight;

        // An empty table has nothing to paint, and returning here keeps the range lookups below
        // from working on zero rows or columns.
        rowCount = table.getRowCount();
        columnCount = table.getColumnCount();
        if ((rowCount <= 0) || (columnCount <= 0))
            return;

        clip = g.getClipBounds();
        upperLeft = clip.getLocation();
        // This is the last pixel inside the clip, hence the minus one; a clip at x=0 with width
        // 100 gives x=99.
        lowerRight = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);

        // rowAtPoint returns -1 for a point outside the rows, so the two checks below fall back to
        // the first or last row.
        rMin = table.rowAtPoint(upperLeft);
        rMax = table.rowAtPoint(lowerRight);

        if (rMin == -1)
            rMin = 0;
        if (rMax == -1)
            rMax = rowCount - 1;

        final boolean ltr = table.getComponentOrientation().isLeftToRight();

        // In right-to-left orientation, view column 0 sits at the right edge, so the lowest index
        // lies under the lower-right point; swapping the points keeps cMin no greater than cMax.
        cMin = table.columnAtPoint(ltr ? upperLeft : lowerRight);
        cMax = table.columnAtPoint(ltr ? lowerRight : upperLeft);

        if (cMin == -1) {
            cMin = 0;
        }

        if (cMax == -1) {
            cMax = columnCount - 1;
        }
        // Borders go first so that anything a renderer draws inside its cell covers border pixels
        // that fall there.
        paintGrid(g, rMin, rMax, cMin, cMax);

        paintCells(g, rMin, rMax, cMin, cMax);
    }

    // Paints the cells in rows rMin..rMax and view columns cMin..cMax. The width of each cell
    // is the width of its column in the column model minus the column margin.
    private final void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        TableColumnModel cm;
        int columnMargin;
        Rectangle cellRect;
        TableColumn aColumn;
        int columnWidth;
        JTableHeader header;
        TableColumn draggedColumn;

        header = table.getTableHeader();
        // A table without a header has no dragged column; null then matches no column in the loops
        // below.
        draggedColumn = (header == null) ? null : header.getDraggedColumn();

        cm = table.getColumnModel();
        columnMargin = cm.getColumnMargin();

        if (table.getComponentOrientation().isLeftToRight()) {
            for (int row = rMin; row <= rMax; row++) {
                // The rectangle starts at column cMin without intercell spacing; each step sets
                // its width to the column width minus the margin and then moves x by the full
                // column width, e.g. with width 80 and margin 1 the cell is 79 wide and the next
                // one starts 80 pixels further right.
                cellRect = table.getCellRect(row, cMin, false);
                for (int column = cMin; column <= cMax; column++) {
                    aColumn = cm.getColumn(column);
                    columnWidth = aColumn.getWidth();
                    cellRect.width = columnWidth - columnMargin;

                    // The dragged column is left out here and drawn by paintDraggedArea at its
                    // shifted position.
                    if (aColumn != draggedColumn) {
                        paintCell(g, cellRect, row, column);
                    }
                    cellRect.x += columnWidth;
                }
            }
        } else {
            for (int row = rMin; row <= rMax; row++) {
                // In right-to-left orientation cMin is the rightmost visible column, so later
                // columns lie to its left.
                cellRect = table.getCellRect(row, cMin, false);
                aColumn = cm.getColumn(cMin);
                if (aColumn != draggedColumn) {
                    columnWidth = aColumn.getWidth();
                    cellRect.width = columnWidth - columnMargin;
                    paintCell(g, cellRect, row, cMin);
                }
                for (int column = cMin + 1; column <= cMax; column++) {
                    aColumn = cm.getColumn(column);
                    columnWidth = aColumn.getWidth();
                    cellRect.width = columnWidth - columnMargin;
                    // The next column's left edge is the previous left edge minus this column's
                    // own width, so x is moved before the cell is painted.
                    cellRect.x -= columnWidth;

                    if (aColumn != draggedColumn) {
                        paintCell(g, cellRect, row, column);
                    }
                }
            }
        }

        // Paint the dragged column if we are dragging.
        if (draggedColumn != null) {
            // The header's drag distance is the horizontal offset at which the dragged column is
            // redrawn.
            paintDraggedArea(g, rMin, rMax, draggedColumn, header.getDraggedDistance());
        }

        // Remove any renderers that may be left in the rendererPane.
        rendererPane.removeAll();
    }

    /**
     * Finds a column's view index by identity in the column model, returning -1 if the model no
     * longer holds it.
     */
    private final int viewIndexForColumn(TableColumn aColumn) {
        TableColumnModel cm = table.getColumnModel();
        for (int column = 0; column < cm.getColumnCount(); column++) {
            if (cm.getColumn(column) == aColumn) {
                return column;
            }
        }
        return -1;
    }

    /**
     * Clears the column's original strip with the parent's background. It then redraws that strip
     * shifted by distance on the table background, with vertical lines on both sides and a bottom
     * line under each row. A RenderSkipException stops the rest of this drawing without an error.
     */
    private final void paintDraggedArea(Graphics g, int rMin, int rMax, TableColumn draggedColumn, int distance) {
        try {
            int draggedColumnIndex = viewIndexForColumn(draggedColumn);
            Rectangle minCell = table.getCellRect(rMin, draggedColumnIndex, true);
            Rectangle maxCell = table.getCellRect(rMax, draggedColumnIndex, true);

            // The union of the first and last visible cells, each taken with spacing, covers the
            // whole column strip from rMin to rMax.
            Rectangle vacatedColumnRect = minCell.union(maxCell);

            // Fill the vacated column with the parent's background.
            g.setColor(table.getParent().getBackground());
            g.fillRect(vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height);

            // Move to where the column has been dragged.
            vacatedColumnRect.x += distance;

            // Fill the background.
            g.setColor(table.getBackground());
            g.fillRect(vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height);

            // Paint the vertical grid lines if necessary.
            if (table.getShowVerticalLines()) {
                g.setColor(table.getGridColor());
                int x1 = vacatedColumnRect.x;
                int y1 = vacatedColumnRect.y;
                int x2 = x1 + vacatedColumnRect.width - 1;
                int y2 = y1 + vacatedColumnRect.height - 1;

                // The left line sits one pixel outside the strip and the right line on its last
                // pixel column.
                g.drawLine(x1 - 1, y1, x1 - 1, y2);
                g.drawLine(x2, y1, x2, y2);
            }

            for (int row = rMin; row <= rMax; row++) {
                // Render the cell value
                Rectangle r = table.getCellRect(row, draggedColumnIndex, false);

                r.x += distance;
                // paintCell also covers the editing case, so an editor in the dragged column is
                // moved along with the column.
                paintCell(g, r, row, draggedColumnIndex);

                // Paint the (lower) horizontal grid line if necessary.
                if (table.getShowHorizontalLines()) {
                    g.setColor(table.getGridColor());
                    // This rectangle includes spacing, so y2 is the bottom pixel row of the cell's
                    // slot.
                    Rectangle rcr = table.getCellRect(row, draggedColumnIndex, true);
                    rcr.x += distance;
                    int x1 = rcr.x;
                    int y1 = rcr.y;
                    int x2 = x1 + rcr.width - 1;
                    int y2 = y1 + rcr.height - 1;
                    g.drawLine(x1, y2, x2, y2);
                }
            }
        } catch (RenderSkipException e) {
            return;
        }
    }

    /**
     * For the cell being edited, nothing is painted here: the editor component gets the cell's
     * bounds and is validated so that it draws itself as a child of the table. Any other cell is
     * prepared through its renderer and stamped with rendererPane; the final true asks the pane to
     * validate the component before painting. A RenderSkipException leaves the cell unpainted.
     */
    private final void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        Component component;

        try {
            if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
                Component editorComponent = table.getEditorComponent();
                editorComponent.setBounds(cellRect);
                editorComponent.validate();
            } else {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                component = table.prepareRenderer(renderer, row, column);
                rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
            }
        } catch (RenderSkipException e) {
            // Skips painting this cell
            return;
        }
    }

    /**
     * Paints the borders of each cell from the cell styles in the model; the first column gets
     * a plain gray border.
     */
    private final void paintGrid(Graphics g, final int rMin, final int rMax, final int cMin, final int cMax) {
        // Style codes as handled here: 0 draws one pixel in the grid colour, 1 draws nothing, 4
        // draws two black pixels, and any other value draws one black pixel. For example, a cell
        // with top style 0 under a cell whose bottom style is 4 takes style 4 and fills two black
        // rows at r.y-2 and r.y-1.
        SpreadsheetPanel.GridTable callingTable = sheet.getTable();

        // Paint mode makes the fills below overwrite pixels rather than XOR them.
        g.setPaintMode();

        for (int row = rMin; row <= rMax; row++) {
            for (int column = cMin; column <= cMax; column++) {
                Rectangle r = table.getCellRect(row, column, true);

                // View column 0 skips the style lookup entirely and gets a gray line one pixel
                // above it and a gray line on its own rightmost pixel.
                if (column == 0) {
                    g.setColor(Color.gray);

                    g.fillRect(r.x, r.y - 1, r.width, 1);
                    g.fillRect(r.x + r.width - 1, r.y, 1, r.height);
                } else {
                    // Determine the line style.
                    int cellTopStyle = 0;
                    int cellBottomStyle = 0;
                    int cellLeftStyle = 0;
                    int cellRightStyle = 0;

                    // A null CellBorder leaves all four sides at style 0, i.e. plain grid lines.
                    CellBorder cellBorder = ((SpreadsheetModel) callingTable.getModel()).getCellBorder(row, columnMap.getMappedColumn(column));
                    final Color gridColor = callingTable.getGridColor();

                    if (cellBorder != null) {
                        cellTopStyle = cellBorder.getTopStyle();
                        cellBottomStyle = cellBorder.getBottomStyle();
                        cellLeftStyle = cellBorder.getLeftStyle();
                        cellRightStyle = cellBorder.getRightStyle();
                    }

                    // The top edge is drawn above the cell's rectangle, into the row before, and
                    // is not drawn for the first row.
                    if (row > 0) {
                        CellBorder topBorder = ((SpreadsheetModel) callingTable.getModel()).getCellBorder(row - 1, columnMap.getMappedColumn(column));
                        if ((topBorder != null) && (topBorder.getBottomStyle() > cellTopStyle))
                            cellTopStyle = topBorder.getBottomStyle();
                        if (cellTopStyle != 1) {
                            int h = 1;
                            if (cellTopStyle == 4)
                                h = 2;
                            if (cellTopStyle == 0)
                                g.setColor(gridColor);
                            else
                                g.setColor(Color.black);
                            g.fillRect(r.x, r.y - h, r.width, h);
                        }
                    }

                    // Column 1 draws no left edge, because column 0's gray right edge already
                    // occupies that place.
                    if (column > 1) {
                        CellBorder leftBorder = ((SpreadsheetModel) callingTable.getModel()).getCellBorder(row, columnMap.getMappedColumn(column - 1));
                        if ((leftBorder != null) && (leftBorder.getRightStyle() > cellLeftStyle))
                            cellLeftStyle = leftBorder.getRightStyle();
                        if (cellLeftStyle != 1) {
                            int w = 1;
                            if (cellLeftStyle == 4)
                                w = 2;
                            if (cellLeftStyle == 0)
                                g.setColor(gridColor);
                            else
                                g.setColor(Color.black);
                            g.fillRect(r.x - w, r.y, w, r.height);
                        }
                    }

                    // The bottom edge is drawn inside the cell's rectangle, shifted one pixel
                    // left, and is not drawn for the last row.
                    if (row < table.getRowCount() - 1) {
                        CellBorder bottomBorder = ((SpreadsheetModel) callingTable.getModel()).getCellBorder(row + 1, columnMap.getMappedColumn(column));
                        if ((bottomBorder != null) && (bottomBorder.getTopStyle() > cellBottomStyle))
                            cellBottomStyle = bottomBorder.getTopStyle();
                        if (cellBottomStyle != 1) {
                            int h = 1;
                            if (cellBottomStyle == 4)
                                h = 2;
                            if (cellBottomStyle == 0)
                                g.setColor(gridColor);
                            else
                                g.setColor(Color.black);
                            g.fillRect(r.x - 1, r.y + r.height - h, r.width, h);
                        }
                    }

                    // Only an existing right neighbour can raise the right style; the last column
                    // keeps its own style.
                    if (column < table.getColumnCount() - 1) {
                        CellBorder rightBorder = ((SpreadsheetModel) callingTable.getModel()).getCellBorder(row, columnMap.getMappedColumn(column + 1));
                        if ((rightBorder != null) && (rightBorder.getLeftStyle() > cellRightStyle))
                            cellRightStyle = rightBorder.getLeftStyle();
                    }

                    // The last column always draws its right edge, in the grid colour even for
                    // style 1 or a black style, and two pixels wide for style 4.
                    if ((column == callingTable.getColumnCount() - 1) || (cellRightStyle != 1)) {
                        int w = 1;
                        if (cellRightStyle == 4)
                            w = 2;
                        if ((column == callingTable.getColumnCount() - 1) || (cellRightStyle == 0))
                            g.setColor(gridColor);
                        else
                            g.setColor(Color.black);
                        g.fillRect(r.x + r.width - w, r.y, w, r.height);
                    }
                }
            }
        }
    }
}
