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
 * Table UI that paints only the rows and columns touching the clip, then draws its own cell
 * borders from the model's styles. Each side of a cell takes the larger style number of that cell
 * and its neighbour on that side.
 */
public class GridPaintTableUI
   extends BasicTableUI
{

   /**
    * Read from the application state on each grid paint,
    * when set the compact grid rendering is not applied
    */
   private boolean modernGrid = false;

   /**
    * Determines if the top and bottom border styles of
    * the cells are honoured
    */
   private boolean drawTopBorders = true;


   /**
    * Determines if the left and right border styles of
    * the cells are honoured
    */
   private boolean drawLeftBorders = true;


   /**
    * Determines then grid is compact or not.
    * compact grids draw top and bottom borders with the plain style
    */
   private boolean compactGrid = false;


   /**
    * Sets a flag that forces this table to not paint top and bottom border lines
    *
    */
   public void setDrawTopBorders(boolean yes)
   {
      // Read only in paintGrid, so a change shows on the next repaint. False forces the cell's own
      // top and bottom styles to 1, which draws nothing, but a neighbour's style above 1 still
      // wins.
      try
      {
         drawTopBorders = yes;
      }
      catch (GridPaintException e)
      {
      }
   }


   /**
    * Sets a flag that forces this table to not paint left and right border lines
    *
    */
   public void setDrawLeftBorders(boolean yes)
   {
      // Read only in paintGrid. False forces the cell's own left and right styles to 1, but a
      // neighbour's larger style still wins.
      try
      {
         drawLeftBorders = yes;
      }
      catch (GridPaintException e)
      {
      }
   }




   /**
    * This constructor determines the state of the compactGrid flag,
    * the states 4, 5 and 6 turn it on, otherwise it does nothing special.
    * @param targetState
    */
   public GridPaintTableUI(int targetState)
   {
      // Fixed at construction. Compact mode is ignored on any paint where the application state
      // reports closing.
      if (targetState == 4 || targetState == 5 || targetState == 6)
      {
         compactGrid = true;
      }
   }




   /**
    * Overriden for render grid lines as we need them!
    *
    * @param g The graphics specify
    * @param c The component for repaint
    */
   @Override
   public void paint(Graphics g, JComponent c)
   {
      // An empty table paints nothing at all, not even the outer border lines.
      if ((table.getRowCount() <= 0) || (table.getColumnCount() <= 0))
      {
         //Don't bother drawing the table
         return;
      }
      //Find the area we need to paint
      Rectangle clipBouds = g.getClipBounds();
      Point upperLeft = clipBouds.getLocation();
      // The last pixel inside the clip, hence the -1. With 16-pixel rows and a clip at y=0 of
      // height 32, y=31 falls in row 1, whereas y=32 would pull in row 2.
      Point bottomRight = new Point(clipBouds.x + clipBouds.width - 1, clipBouds.y + clipBouds.height - 1);
      //Extract the numberics
      int rMin = table.rowAtPoint(upperLeft);
      int rMax = table.rowAtPoint(bottomRight);
      // rowAtPoint gives -1 outside the rows. A clip above the rows starts at row 0, and a clip
      // below the last row ends at the last row.
      if (rMin == -1)
      {
         rMin = 0;
      }

      if (rMax == -1)
      {
         rMax = table.getRowCount() - 1;
      }

      // In right-to-left order column 0 is on the right, so the clip's right edge gives the lowest
      // column index.
      boolean ltr = table.getComponentOrientation().isLeftToRight();
      int cMin = table.columnAtPoint(ltr ? upperLeft : bottomRight);
      int cMax = table.columnAtPoint(ltr ? bottomRight : upperLeft);
      //Point outside the columns (minus 1 denotes such cases)
      if (cMin == -1)
      {
         cMin = 0;
      }

      if (cMax == -1)
      {
         cMax = table.getColumnCount() - 1;
      }


      /**
       * Paint the cells
       */
      paintCells(g, rMin, rMax, cMin, cMax);


      /**
       * Paint the grid
       */
      paintGrid(g, rMin, rMax, cMin, cMax);
   }




   /**
    * does the actual cell painting
    *
    * @param g The graphics specify
    * @param rMin  The first row to paint
    * @param rMax  The last row to paint
    * @param cMin  The first column to paint
    * @param cMax  The last column to paint
    */
   private final void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax)
   {
      try
      {
         //Paint cells
         JTableHeader header = table.getTableHeader();
         TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn();
         TableColumnModel cm = table.getColumnModel();
         int columnMargin = cm.getColumnMargin();
         Rectangle cellRect;
         TableColumn aColumn;
         int columnWidth;
         // Left to right: start at the cMin cell and move x right by each full column width. The
         // painted width leaves out the column margin.
         if (table.getComponentOrientation().isLeftToRight())
         {
            for (int r = rMin; r <= rMax; r++)
            {
               cellRect = table.getCellRect(r, cMin, false);
               for (int c = cMin; c <= cMax; c++)
               {
                  aColumn = cm.getColumn(c);
                  columnWidth = aColumn.getWidth();
                  cellRect.width = columnWidth - columnMargin;
                  // The dragged column is skipped here and painted later at its shifted place.
                  if (aColumn != draggedColumn)
                  {
                     paintCell(g, cellRect, r, c);
                  }
                  cellRect.x += columnWidth;
               }
            }
         }
         else
         {
            // Right to left: cMin is the rightmost column, and every later column lies to its
            // left.
            for (int r = rMin; r <= rMax; r++)
            {
               cellRect = table.getCellRect(r, cMin, false);
               aColumn = cm.getColumn(cMin);
               if (aColumn != draggedColumn)
               {
                  columnWidth = aColumn.getWidth();
                  cellRect.width = columnWidth - columnMargin;
                  paintCell(g, cellRect, r, cMin);
               }
               for (int c = cMin + 1; c <= cMax; c++)
               {
                  aColumn = cm.getColumn(c);
                  columnWidth = aColumn.getWidth();
                  cellRect.width = columnWidth - columnMargin;
                  // x moves left by the width of the column being painted, so its right edge meets
                  // the left edge of the previous column.
                  cellRect.x -= columnWidth;
                  if (aColumn != draggedColumn)
                  {
                     paintCell(g, cellRect, r, c);
                  }
               }
            }
         }
         //paint the dragged column if we are dragging
         if (draggedColumn != null)
         {
            // Painted after all other cells, so the dragged column lies on top of its neighbours.
            paintDraggedArea(g, rMin, rMax, draggedColumn, header.getDraggedDistance());
         }
         //Remove any renderers that may be left in the rendererPane
         rendererPane.removeAll();
      }
      catch (GridPaintException x)
      {
      }
   }

   /*
    * Find the table column's index in the JTable
    */
   private final int viewIndexForColumn(TableColumn aColumn)
   {
      try
      {
         TableColumnModel cm = table.getColumnModel();
         // Matches by identity in view order and gives -1 if the column is not in the model.
         for (int column = 0; column < cm.getColumnCount(); column++)
         {
            if (cm.getColumn(column) == aColumn)
            {
               return column;
            }
         }
         return -1;
      }
      catch (GridPaintException x)
      {
         return 0;
      }
   }




   /*
    * Paint a representation of the draggedColumn at its current
    * location. The graphics 'g' should have its origin at the
    * upper-left corner of the complete table.
    */
   private final void paintDraggedArea(Graphics g, int rMin, int rMax, TableColumn draggedColumn, int distance)
   {
      int draggedColumnIndex = viewIndexForColumn(draggedColumn);
      Rectangle minCell = table.getCellRect(rMin, draggedColumnIndex, true);
      Rectangle maxCell = table.getCellRect(rMax, draggedColumnIndex, true);
      // The union spans rows rMin to rMax of the dragged column, margins included.
      Rectangle vacatedColumnRect = minCell.union(maxCell);
      //Paint a gray well in place where the moving column previously was.
      g.setColor(table.getParent().getBackground());
      g.fillRect(vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height);
      //Move to the where the cell has been migrated
      vacatedColumnRect.x += distance;
      //Fill the background
      g.setColor(table.getBackground());
      g.fillRect(vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height);
      /**
       * Paint the cells of the dragged column at their shifted location
       */
      for (int row = rMin; row <= rMax; row++)
      {
         //Render the cell value
         Rectangle r = table.getCellRect(row, draggedColumnIndex, false);
         r.x += distance;
         paintCell(g, r, row, draggedColumnIndex);
         //paint the horizontal line under the shifted cell
         if (table.getShowHorizontalLines())
         {
            // Uses the rectangle with margins so the line lands on the cell's bottom pixel, y +
            // height - 1.
            g.setColor(table.getGridColor());
            r = table.getCellRect(row, draggedColumnIndex, true);
            r.x += distance;
            int x1 = r.x;
            int y1 = r.y;
            int x2 = x1 + r.width - 1;
            int y2 = y1 + r.height - 1;
            g.drawLine(x1, y2, x2, y2);
         }
      }
   }




   /**
    * Manages painting of each cell in the given range, cellRect is the bound
    * rectangular of the cell, rolNo and colNo determines its location
    * within the table
    *
    * @param g        The grahpics specify
    * @param cellRect The bound rectangle of the cell to paint
    * @param rolNo    The row number the cell is placed in
    * @param colNo    The column number the cell is placed in
    */
   private final void paintCell(Graphics g, Rectangle cellRect, int rolNo, int colNo)
   {
      // The editor is a child of the table and paints itself; here it is only resized to fit the
      // cell.
      if (table.isEditing() && table.getEditingRow() == rolNo && table.getEditingColumn() == colNo)
      {
         //The cell is being edited, paint the editor
         Component component = table.getEditorComponent();
         component.setBounds(cellRect);
         component.validate();
      }
      else
      {
         //Not in edit mode, paint the renderer
         TableCellRenderer renderer = table.getCellRenderer(rolNo, colNo);
         Component component = table.prepareRenderer(renderer, rolNo, colNo);
         // The final true validates the renderer before it paints.
         rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
      }
   }

   /**
    * Renders the cell structure that includes the bording modes
    *
    * @param g     The graphics specify
    * @param rMin  The first row to paint
    * @param rMax  The last row to paint
    * @param cMin  The first column to paint
    * @param cMax  The last column to paint
    */
   private final void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax)
   {
      // Needs a GridPanel.GridTable with a SpreadsheetModel, or the casts throw. Style 1 draws
      // nothing and style 0 draws in the grid colour. Style 4 draws two pixels in black, and on
      // the left side style 16 draws two pixels in red.
      Rectangle cell;
      /**
       * Capture parent table
       */
      SpreadsheetPanel.GridTable gridTable = (SpreadsheetPanel.GridTable)table;
      /**
       * Each side of a cell takes the stronger of its own border style
       * and the style of the neighbouring cell on that side.
       */
      modernGrid = BudgetAppState.getInstance().getClosing();

      /*
       * Render the cell's borders
       */
      g.setPaintMode();
      for (int row = rMin; row <= rMax; row++)
      {
         for (int column = cMin; column <= cMax; column++)
         {
            CellBorder border;
            int topWidth = 0, bottomWidth = 0, leftWidth = 0, rightWidth = 0;

            // Styles are looked up by model column because the view's columns can be reordered.
            // The row index is used unchanged.
            border = ((SpreadsheetModel)gridTable.getModel()).getCellBorder(row, gridTable.convertColumnIndexToModel(column));
            cell = gridTable.getCellRect(row, column, true);
            Color gridColor = gridTable.getGridColor();

            /*
             * Read the style of the grid borders (default style is all zeroes)
             */
            if (border != null)
            {
               topWidth = border.getTopStyle();
               bottomWidth = border.getBottomStyle();
               leftWidth = border.getLeftStyle();
               rightWidth = border.getRightStyle();
            }

            //Fall back to the plain style
            //if flags are turned off
            if (!drawTopBorders)
            {
               topWidth = 1;
               bottomWidth = 1;
            }

            if (!drawLeftBorders)
            {
               leftWidth = 1;
               rightWidth = 1;
            }

            // Style 1 stops this cell's own top and bottom lines, but a neighbour's larger style
            // still draws.
            if (compactGrid && !modernGrid)
            {
               //Switch to compact grid rendering mode
               topWidth = 1;
               bottomWidth = 1;
            }

            // The first row gets no top line from this pass.
            if (row > 0)
            {
               CellBorder upperborder = ((SpreadsheetModel)gridTable.getModel()).getCellBorder(row - 1, gridTable.convertColumnIndexToModel(column));
               if (upperborder != null)
               {
                  // The larger number wins. An own top style of 0 with an upper bottom style of 4
                  // gives 4, a two-pixel black line.
                  if (upperborder.getBottomStyle() > topWidth)
                  {
                     topWidth = upperborder.getBottomStyle();
                  }
               }
               if (topWidth != 1)
               {
                  int ttl = 1;
                  if (topWidth == 4)
                  {
                     // && binds tighter than ||. When the test fails the thickness is 0 and the
                     // fill draws nothing.
                     if(compactGrid && !modernGrid || drawTopBorders || drawLeftBorders)
                      ttl = 2;
                     else
                      ttl = 0;
                  }
                  if (topWidth == 0)
                  {
                     g.setColor(gridColor);
                  }
                  else
                  {
                     g.setColor(Color.black);
                  }
                  // Drawn just above the cell, ttl pixels high, starting one pixel left of the
                  // cell.
                  g.fillRect(cell.x - 1, cell.y - ttl, cell.width, ttl);
               }
            }

            // The first column gets no left line from this pass.
            if (column > 0)
            {
               CellBorder leftborder = ((SpreadsheetModel)gridTable.getModel()).getCellBorder(row, gridTable.convertColumnIndexToModel(column - 1));
               int ltt;
               if (leftborder != null)
               {
                  if (leftborder.getRightStyle() > leftWidth)
                  {
                     leftWidth = leftborder.getRightStyle();
                  }
               }
               if (leftWidth != 1)
               {
                  ltt = 1;
                  if (leftWidth == 4 || leftWidth == 16)
                  {
                     ltt = 2;
                  }
                  if (leftWidth == 0)
                  {
                     g.setColor(gridColor);
                  }
                  else if (leftWidth == 16)
                  {
                     g.setColor(Color.red);
                  }
                  else
                  {
                     g.setColor(Color.black);
                  }
                  // Drawn just left of the cell, over its full height.
                  g.fillRect(cell.x - ltt, cell.y, ltt, cell.height);
               }
            }

            // The last row has no row below it and always gets a one-pixel black bottom line.
            if (row < gridTable.getRowCount() - 1)
            {
               CellBorder lowerborder = ((SpreadsheetModel)gridTable.getModel()).getCellBorder(row + 1, gridTable.convertColumnIndexToModel(column));
               int btw;
               if (lowerborder != null)
               {
                  if (lowerborder.getTopStyle() > bottomWidth)
                  {
                     bottomWidth = lowerborder.getTopStyle();
                  }
               }
               if (bottomWidth != 1)
               {
                  btw = 1;
                  if (bottomWidth == 4)
                  {
                     if(compactGrid && !modernGrid || (drawTopBorders || drawLeftBorders))
                      btw = 2;
                     else
                      btw = 0;
                  }
                  if (bottomWidth == 0)
                  {
                     g.setColor(gridColor);
                  }
                  else
                  {
                     g.setColor(Color.black);
                  }
                  // Drawn inside the cell's bottom edge. The next row's top line is drawn above
                  // that row, so a shared edge can be painted from both sides.
                  g.fillRect(cell.x - 1, cell.y + cell.height - btw, cell.width, btw);
               }
            }
            else
            {
               int btw = 1;
               g.setColor(Color.black);
               g.fillRect(cell.x - 1, cell.y + cell.height - btw, cell.width, btw);
            }

            if (column < gridTable.getColumnCount() - 1)
            {
               CellBorder rightborder = ((SpreadsheetModel)gridTable.getModel()).getCellBorder(row, gridTable.convertColumnIndexToModel(column + 1));
               if (rightborder != null)
               {
                  if (rightborder.getLeftStyle() > rightWidth)
                  {
                     rightWidth = rightborder.getLeftStyle();
                  }
               }
            }

            // The last column always paints its right side in the grid colour. Style 4 widens that
            // line to two pixels.
            if (column == gridTable.getColumnCount() - 1 || rightWidth != 1)
            {
               int rtw = 1;
               if (rightWidth == 4)
               {
                  rtw = 2;
               }
               //The last column always gets the grid color on its right side
               if (column == gridTable.getColumnCount() - 1 || rightWidth == 0)
               {
                  g.setColor(gridColor);
               }
               else
               {
                  g.setColor(Color.black);
               }
               // Drawn inside the cell's right edge.
               g.fillRect(cell.x + cell.width - rtw, cell.y, rtw, cell.height);
            }
         }
      }
   }
}
