/*
 * Presents a spreadsheet panel as a report table. An inner lens maps lens rows and columns onto
 * the panel's table, adding row 0 and column 0 as column and row headers. The outer lens adds
 * per-column presenters and number formats chosen by display mode. Every lens query reads the live
 * panel through the shared report field, and border styles on each shared edge are merged from the
 * two adjacent cells.
 */
package unnamed;

import inetsoft.report.lens.AbstractTableLens;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JComboBox;

/**
 * Table lens that displays the spreadsheet.
 *
 */
public class SheetTableLens extends AttributeTableLens {
   /**
    * Constructor.
    */
   public SheetTableLens(SpreadsheetPanel report) {
      super();
      // The inner lens is installed before report is assigned; its methods read report only when
      // queried.
      setTable(new CellLens());
      this.report = report;

      // Lens columns start at 1 because column 0 is the row header; each data column gets a
      // checkmark presenter, and only selected columns under modes 10, 12 and 13 also get a number
      // format.
      for(int i = 1; i <= report.getModelColumnCount(); i++) {
         setPresenter(i, new CheckmarkPresenter());

         if(report.getDisplayMode() == 10) {
            if(i == 9) {
               setFormat(i, new DecimalFormat("###0.########;(###0.########)"));
            }
         } 
         else if(report.getDisplayMode() == 12 ||
                 report.getDisplayMode() == 13) {
            if(i == 4) {
				// Modes 12 and 13 share this format for column 4; column 6 in mode 12 or column 7
				// in mode 13 gets a grouped integer format with negatives in parentheses.
				setFormat(i, new DecimalFormat(
					"######0.00####;(######0.00####)"));
            }
            else if(report.getDisplayMode() == 12 &&
					i == 6) {
				setFormat(i, new DecimalFormat("#,##0;(#,##0)"));
            }
            else if(report.getDisplayMode() == 13
					&& i == 7) {
				setFormat(i, new DecimalFormat("#,##0;(#,##0)"));
            }
         }
      }
   }

   public final SpreadsheetPanel getReport() {
      return report;
   }

   class CellLens extends AbstractTableLens {
      public CellLens() {
      }

      public int getColCount() {
         try {
            // One extra column holds the row header; if the table cannot be read the lens reports
            // no columns.
            return report.getTable().getColumnCount() + 1;
         }
         catch(TableLensException e) {
            return 0;
         }
      }

      public int getHeaderColCount() {
         return 1;
      }

      public int getRowCount() {
         try {
            // One extra row holds the column header, so 10 sheet rows give 11 lens rows.
            return report.getNbrRows() + 1;
         }
         catch(TableLensException e) {
            return 0;
         }
      }

      public int getHeaderRowCount() {
         return 1;
      }

      /**
       * Get the object at the specified location.
       * @param r row, 0 is the column header.
       * @param c column, 0 is the row header.
       * @return object at the specified location or null if none.
       */
      public Object getObject(int r, int c) {
         try {
            /*
               Row 0 and column 0 are headers, so subtract 1 from r and c
               to index the spreadsheet's table.
            */
            if(r > 0 && c > 0) {
               SpreadsheetCell cell = (SpreadsheetCell) report.getTable()
                  .getValueAt(r - 1, c - 1);

               if(cell != null && cell.getComponent() != null) {
                  // For a panel titled IncAmt the component is read as a combo box and its
                  // selected item's text is shown instead of the component.
                  if(report.getTitle().equals("IncAmt")) {
                     JComboBox combo = (JComboBox)cell.getComponent();
                     return combo.getSelectedItem().toString();
                  }
               
                  return cell.getComponent();
               }
               else {
                  // Cells without a component show their bracket ranges when any exist, otherwise
                  // their formula text for the table's status of that cell, or an empty string
                  // when the cell is absent.
                  ColoredRangeList obj = ((SpreadsheetModel) report.getTable().getModel())
                     .getBracketsAt(r - 1, c - 1);

                  if(obj != null && obj.size() > 0) {
                     return obj;
                  }

                  return cell == null ? "" : cell
                     .getFormulaTextFor(report.getTable()
                     .getCellStatus(r - 1, c - 1));
               }
            }
            else if(c == 0 && r == 0) {
               return "";
            }
            else if(c == 0) {
               // Column 0 shows row header text for sheet row r - 1, so lens row 3 reads row
               // header 2.
               return report.getRowHeaderText(r - 1);
            }
            else if(r == 0) {
               return report.getTable().getColumnName(c - 1);
            }
            else {
               return "";
            }
         }
         catch(TableLensException e) {
            return null;
         }
      }

      /**
       * Get the alignment for the item at r,c.
       */
      public int getAlignment(int r, int c) {
         try {
            if(r >= 1 && c >= 1) {
               SpreadsheetCell cell = 
                  (SpreadsheetCell) report.getTable().getValueAt(r - 1, c - 1);

               if(cell == null) {
                  return 17;
               }

               // An absent cell, type 2 and any unlisted type share one alignment code; header
               // cells use the same code as type 0.
               switch(cell.getValueType()) {
                  case 0:
                     return 18;
                  case 2:
                     return 17;
                  case 4:
                     return 20;
                  default:
                     return 17;
               }
            }
            else {
                return 18;
            }
         }
         catch(TableLensException e) {
            return 0;
         }
      }

      /**
       * Get the font at r,c.
       */
      public Font getFont(int r, int c) {
         Font font = null;

         if(r == 0) {
            font = report.getTable().getTableHeader().getFont();
         }
         else if(c == 0) {
            font = report.getRowModel().getFont();
         }
         else if(r > 0 && c > 0) {
            SpreadsheetCell cell = 
               (SpreadsheetCell) report.getTable().getValueAt(r - 1, c - 1);

            if(cell != null) {
               font = cell.getFont();
            }
         }

         // Fonts are compared by identity: the very object the table uses yields null, so only
         // other fonts are reported.
         if(font == report.getTable().getFont()) {
            font = null;
         }

         return font;
      }

      /**
       * Get the foreground color for the item at r,c.
       */
      public Color getForeground(int r, int c) {
         return null;
      }

      /**
       * Get the background color for the item at r,c.
       */
      public Color getBackground(int r, int c) {
         try {
            // Only the header row and header column get a background; data cells return null.
            if(c != 0 && r != 0) {
               return null;
            }
            else {
               return Color.lightGray;
            }
         }
         catch(TableLensException e) {
            return null;
         }
      }

      /**
       * Get the border at r,c.
       */
      public int getColBorder(int r, int c) {
         try {
            // Styles -1 and 1 map to the same border code, 0 to none, 2 to its own code, and any
            // other style to a fourth code.
            switch(columnBorderType(r, c)) {
               case -1:
                  return 4097;
               case 0:
                  return 0;
               case 1:
                  return 4097;
               case 2:
                  return 4098;
               default:
                  return 4099;
            }
         }
         catch(TableLensException e) {
            return 0;
         }
      }

      /**
       * Get the border color at r,c.
       */
      public Color getColBorderColor(int r, int c) {
         try {
            // Only the unset style -1 uses the table's grid color; every other style is drawn
            // black.
            if(columnBorderType(r, c) == -1) {
               return report.getTable().getGridColor();
            }
            else {
               return Color.black;
            }
         }
         catch(TableLensException e) {
            return null;
         }
      }

      /**
       * Merges the vertical edge between a cell and its right neighbour: the larger of the cell's
       * right style and the neighbour's left style wins, or -1 when neither is set, so right style
       * 1 and left style 2 give 2. Header rows and columns give 1.
       */
      public final int columnBorderType(int r, int c) {
         SpreadsheetCell cur = null, next = null;
         int value = -1;

         if(c < 1 || r == 0) {
            value = 1;
         }
         else {
            cur = (SpreadsheetCell) report.getTable().getValueAt(r - 1, c - 1);

            // The last model column has no right neighbour, so only the current cell contributes.
            if(c < report.getModelColumnCount()) {
               next = (SpreadsheetCell) report.getTable()
                  .getValueAt(r - 1, c);
            }

            if(cur != null && cur.getBorder() != null) {
               value = cur.getBorder().rightStyle;
            }

            if(next != null && next.getBorder() != null) {
               value = Math.max(value, next.getBorder().leftStyle);
            }
         }

         return value;
      }

      /**
       * Get the border generated on the south side of the cell at r,c.
       */
      public int getRowBorder(int r, int c) {
         try {
            switch(rowBorderType(r, c)) {
               case -1:
                  return 4097;
               case 0:
                  return 0;
               case 1:
                  return 4097;
               case 2:
                  return 4098;
               default:
                  return 4099;
            }
         }
         catch(TableLensException e) {
            return 0;
         }
      }

      /**
       * Get the south border line color at r,c.
       */
      public Color getRowBorderColor(int r, int c) {
         try {
            if(rowBorderType(r, c) == -1) {
               return report.getTable().getGridColor();
            }
            else {
               return Color.black;
            }
         }
         catch(TableLensException e) {
            return null;
         }
      }

      /**
       * Same merge as columnBorderType for the horizontal edge below a cell, taking the larger of
       * its bottom style and the top style of the cell in the next sheet row.
       */
      public final int rowBorderType(int r, int c) {
         SpreadsheetCell cur = null, next = null;
         int value = -1;

         if(c == 0 || r < 1) {
            value = 1;
         }
         else {
            cur = (SpreadsheetCell) report.getTable().getValueAt(r - 1, c - 1);

            // The last sheet row has no cell below it.
            if(r < report.getNbrRows()) {
               next = (SpreadsheetCell) report.getTable().getValueAt(r, c - 1);
            }

            if(cur != null && cur.getBorder() != null) {
               value = cur.getBorder().bottomStyle;
            }

            if(next != null && next.getBorder() != null) {
               value = Math.max(value, next.getBorder().topStyle);
            }
         }

         return value;
      }

      /**
       * Get the width of a column.
       */
      public int getColWidth(int col) {
         try {
            if(col > 0) {
               return report.getTable().getColumnModel().getColumn(col - 1)
                  .getWidth();
            }
            else {
               // The row-header column takes its width from the row model's first column.
               return report.getRowModel().getColumnModel().getColumn(0)
                  .getWidth();
            }
         }
         catch(TableLensException e) {
            return 0;
         }
      }

      /**
       * Get the height of a row.
       */
      public int getRowHeight(int row) {
         try {
            if(row > 0) {
               return report.getTable().getRowHeight(row - 1);
            }
            else {
               // The header row takes the height of the first header cell's rectangle.
               return (int) report.getTable().getTableHeader()
                  .getHeaderRect(0).getHeight();
            }
         }
         catch(TableLensException e) {
            return 0;
         }
      }
   }

   /**
    * Read by the inner lens on every query; assigned in the constructor after the inner lens is
    * set.
    */
   public SpreadsheetPanel report;
}
