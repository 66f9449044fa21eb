/*
 * Paints a table row by row, drawing each horizontal span of merged cells once, using the span
 * lookup held in SegmentList. paint picks the rows touched by the clip, and paintRow walks their
 * columns and jumps past each span. paintSpannedCell draws grid lines, then either sizes the live
 * editor or stamps the cell renderer through the inherited rendererPane.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

public class CellGridRenderer extends GridPaintTableUI {
    
    /**
     * Tells, for each row and column, where a span begins and how many columns it covers; it is
     * set only by the constructor.
     */
    private SegmentList spanModel = null ;
    
    public CellGridRenderer(SegmentList spanModel) {
        
        super(10) ;
        this.spanModel = spanModel ;
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {

        Rectangle clip = g.getClipBounds();
        int startRow = table.rowAtPoint(new Point(0, clip.y));
        int endRow = table.rowAtPoint(new Point(0, clip.y + clip.height));

        // rowAtPoint gives -1 when the clip's bottom edge lies below the last row, so painting
        // then runs to the final row.
        if (endRow < 0)
            endRow = table.getRowCount() - 1;
        for (int row = startRow; row <= endRow; row++)
            paintRow(row, g);
    }
    
    
    private final void paintRow(int row, Graphics g) {

        Rectangle clip = g.getClipBounds();
        for (int col = 0; col < table.getColumnCount(); col++) {
            Rectangle cellRect = table.getCellRect(row, col, true);
            if (cellRect.intersects(clip)) {
                int spanOrigin = this.spanModel.findStart(row, col);
                this.paintSpannedCell(row, spanOrigin, g, cellRect);
                // skip the remaining columns covered by this span
                int spanLength = this.spanModel.lengthAt(row, spanOrigin);
                // The loop's col++ then lands just past the span: with origin 2 and length 3, col
                // becomes 4 and the next pass checks column 5.
                col = spanOrigin + spanLength - 1;
            }
        }
    }
    
    private final void paintSpannedCell(int row, int col, Graphics g, Rectangle cellRect) {

        int spacingHeight = table.getRowMargin();
        int spacingWidth = table.getColumnModel().getColumnMargin(); 
        
        Color saved = g.getColor();
        g.setColor(table.getGridColor());
        g.fillRect(cellRect.x - 1, cellRect.y + cellRect.height - 1, cellRect.width, 1);
        g.fillRect(cellRect.x + cellRect.width - 1, cellRect.y, 1, cellRect.height);
        g.setColor(saved);
        
        // Insets the cell by half of each margin; with a 2-pixel margin, the origin moves 1 pixel
        // and the size shrinks by 2.
        cellRect.setBounds(cellRect.x + spacingWidth / 2, cellRect.y + spacingHeight / 2,
                            cellRect.width - spacingWidth, cellRect.height - spacingHeight);

        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == col) {

            Component component = table.getEditorComponent();
            component.setBounds(cellRect);
            component.validate();

        } else {

            TableCellRenderer renderer = table.getCellRenderer(row, col);
            Component component = table.prepareRenderer(renderer, row, col);
            if (component.getParent() == null) { rendererPane.add(component); }
            rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y,
                    cellRect.width, cellRect.height, true);
        }
    }
}
