package unnamed;

public final class SpreadsheetPanel extends javax.swing.JPanel implements java.io.Serializable {
  public static final int MODE_CELL = 0;
  public static final int MODE_ROW = 1;
  public static final int SELECT_COLUMNS = 2;
  public static final int SELECT_CELLS = 3;
  private boolean repaintEnabled = true;
  private boolean dragEnabled = true;
  private static FormatRegistry.Entry cachedFormat;
  private String title;
  public static final int NO_INDEX = -1;
  public static final int MAX_LEVEL = 4;
  public static final int ALIGN_RIGHT2 = 2;
  public static final int ALIGN_LEFT2 = 0;
  public static final int NOT_FOUND = -1;
  public static final byte KIND_NONE = -1;
  public static final byte KIND_PLAIN = 0;
  public static final byte FLAG_BOLD = 1;
  public static final byte FLAG_ITALIC = 2;
  public static final short CLEAR_VALUES = 1;
  public static final byte CLEAR_FORMAT = 4;
  public static final byte CLEAR_ALL = 15;
  public static final int FLAG_LOCKED = 16;
  public static final int MASK_HIGH = 128;
  public static final int FLAG_WRAP = 256;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final int CURSOR_DEFAULT = 4;
  public static final int CURSOR_MOVE = 8;
  public static final int CURSOR_RESIZE = 16;
  public static final int KIND_ONE = 1;
  public static final int ALIGN_LEFT = 0;
  public static final int ORIENT_BOTH = 2;
  public static final int ORIENT_ZERO = 0;
  public static final int DEFAULT_STEP = 1;
  private WorkBook cellStyleService;
  private SheetRootPane hostFrame;

  public class GridTable extends javax.swing.JTable {
    public java.awt.Point anchorPoint = new java.awt.Point(0, 0);
    public boolean autoScroll;
    private boolean customUi = false;
    private SegmentList renderState;
    public static final int DRAG_NONE = 0;
    public static final int DRAG_MOVE = 1;
    public static final int DRAG_RESIZE = 2;
    public CellRange2 anchorCell;
    public int dragIndex = DRAG_NONE;
    private java.awt.Color highlightColor = null;
    private java.awt.Color selectionBackground = null;
    private boolean gridEnabled = true;
    public CellRange2 leadCell;
    public CellReference2 cursorCell;
    public HighlightCellRenderer columnRenderer;
    public CellRange2 activeCell;
    public CellRenderer cellStyle;
    public int lastColumn = -1;
    public boolean columnSelectable = false;
    public CellReference2 anchorCell2;
    public boolean reversed = false;
    public javax.swing.JPopupMenu columnMenu;
    private GridPaintTableUI defaultUi = null;
    public static final String TAB_KEY = "tab";
    public static final String DEL_KEY = "del";
    public static final String ENTER_KEY = "enter";
    public static final String ESCAPE_KEY = "escape";
    public static final String RIGHT_KEY = "right";
    public static final String UP_KEY = "up";
    public static final String DOWN_KEY = "down";
    public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
    public SheetRootPane cellHandler = new SheetRootPane();
    private CellReference2 focusRow;
    private String keyPrefix;

    // Walks from (r0, c0) in the given direction, wrapping inside the bounds, until an editable cell
    // (or the target cell) is reached; a row may be appended once when moving past the last used row.
    public final CellReference2 findNextCell(int r1, int c1, boolean hasTarget, int r0, int c0, boolean canAddRow, Direction adjustment, int minRow, int minCol, int maxRow, int maxCol) {
      // The flag starts from the panel's trackingEnabled and is cleared after the first setHidden
      // call, so one search calls setHidden at most once however often it wraps.
      boolean flag = SpreadsheetPanel.this.trackingEnabled;
      // A target equal to the start cell is returned at once, even when that cell is not editable.
      if (hasTarget && r0 == r1 && c0 == c1) {
        return new CellReference2(r0, c0);
      }
      int r = r0;
      int c = c0;
      for (;;) {
        if (adjustment == Direction.UP) {
          // Moving up wraps to maxRow of the previous column. The loop stops when the column falls
          // below minCol, and that position is what gets returned.
          if (r < minRow) {
            r = maxRow;
            if (--c < minCol) {
              break;
            }
          }
        }
        else if (adjustment == Direction.DOWN) {
          // This is the row one past the value getColumnCount2 returns. When setHidden is allowed
          // it is called on that row and the walk carries on there; otherwise the walk wraps to
          // minRow in the next column.
          if (r == ((SpreadsheetModel) getModel()).getColumnCount2() + 1) {
            if (flag && canAddRow) {
              ((SpreadsheetModel) getModel()).setHidden(r, 1, true);
              flag = false;
            }
            else {
              r = minRow;
              if (++c > maxCol) {
                break;
              }
            }
          }
          else {
            // Rows further past that count cannot be reached, so the start cell is restored and
            // returned.
            if (r > ((SpreadsheetModel) getModel()).getColumnCount2()) {
              r = r0;
              c = c0;
              break;
            }
            if (r > maxRow) {
              r = minRow;
              if (++c > maxCol) {
                break;
              }
            }
          }
        }
        else if (adjustment == Direction.LEFT) {
          // Moving left wraps to maxCol of the row above, mirroring the upward case.
          if (c < minCol) {
            c = maxCol;
            if (--r < minRow) {
              break;
            }
          }
        }
        else {
          if (c > maxCol) {
            c = minCol;
            // Moving right wraps to minCol of the next row, and the row one past getColumnCount2
            // gets the same single setHidden treatment as in the downward walk.
            if (++r == ((SpreadsheetModel) getModel()).getColumnCount2() + 1) {
              if (flag && canAddRow) {
                ((SpreadsheetModel) getModel()).setHidden(r, 1, true);
                flag = false;
              }
              else {
                if (r > maxRow) {
                  break;
                }
              }
            }
            else {
              // When both the target and the current row lie past the used rows, the walk jumps
              // straight to the target instead of scanning rows that cannot hold data.
              if (hasTarget && (r1 > ((SpreadsheetModel) getModel()).getColumnCount2() && r > ((SpreadsheetModel) getModel()).getColumnCount2())) {
                r = r1;
                c = c1;
                break;
              }
              if (r > maxRow) {
                break;
              }
            }
          }
        }
        // Either stop condition ends the search. A target cell counts as reached even if it is
        // locked.
        if (isCellEditable(r, c) || (hasTarget && (r == r1 && c == c1))) {
          break;
        }
        // The direction supplies both steps, so only the axis it moves along changes between
        // checks.
        r += adjustment.getRowStep();
        c += adjustment.getColumnStep();
      }
      return new CellReference2(r, c);
    }

    /**
     * Scans from origCol in steps of delta, so a delta of 2 skips every other column. It returns
     * origCol when delta is 0, when the first step leaves the table, or when no editable column
     * lies in that direction.
     */
    public final int nextEditableColumn(int origCol, int delta, int row) {
      if (delta == 0) {
        return origCol;
      }
      int col = origCol + delta;
      if (col <= -1 || col >= getColumnCount()) {
        return origCol;
      }
      do {
        if (isCellEditable(row, col)) {
          return col;
        }
        col += delta;
      }
      while (col > -1 && col < getColumnCount());
      return origCol;
    }

    /**
     * The first step may land exactly on getRowCount(), one more than the column scan allows. That
     * lets the setHidden call below run before the bounds check returns the original row.
     */
    public final int nextEditableRow(int row, int delta, int col, boolean notify) {
      if (delta == 0) {
        return row;
      }
      int newRow = row + delta;
      if (newRow <= -1 || newRow > getRowCount()) {
        return row;
      } 
      do {
        // notify is cleared after the first call, so setHidden runs at most once per scan.
        if (newRow == ((SpreadsheetModel) getModel()).getColumnCount2() + 1 && notify) {
          ((SpreadsheetModel) SpreadsheetPanel.this.table.getModel()).setHidden(newRow, 1, true);
          notify = false;
        }
        if (newRow >= getRowCount()) {
          return row;
        }
        if (isCellEditable(newRow, col)) {
          row = newRow;
          return row;
        }
        newRow = newRow + delta;
      }
      while (newRow > -1 && newRow <= getRowCount());
      return row;
    }

    /**
     * delta is the row step and limit the column step, each -1, 0 or 1 per arrow key. Bit 1 of the
     * AWT modifiers is Shift and bit 2 is Ctrl, which FLAG_BOLD and MODE_TWO test below.
     */
    public final void handleArrowKey(int delta, int limit, final java.awt.event.KeyEvent inEvent) {
      if (!SpreadsheetPanel.this.isUpdating && getActiveCell() == null) {
        return;
      }
      FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
      if (editor != null) {
        // While a formula is being typed, arrows pick a cell reference for the editor instead of
        // moving the table selection.
        if (editor.isPointing() && isReferencePickEnabled()) {
          int newCol;
          int newRow;
          // At the start of a reference the move is relative to the active cell, and a step off
          // the sheet is ignored rather than clamped.
          if (editor.isReferenceStart()) {
            newCol = getActiveCell().getColumn() + limit;
            if (newCol >= getColumnCount() || newCol < 0) {
              return;
            }
            newRow = getActiveCell().getRow() + delta;
            if (newRow >= getRowCount() || newRow < 0) {
              return;
            }
          }
          else {
            // Shift moves the end corner of the picked range; without it the start corner moves.
            // Both are clamped to the sheet, but rows are only pulled back from the single row
            // just past getColumnCount2.
            if ((inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD) {
              newCol = activeCell.getEndColumn() + limit;
              newRow = activeCell.getEndRow() + delta;
            }
            else {
              newCol = activeCell.getStartColumn() + limit;
              newRow = activeCell.getStartRow() + delta;
            }
            if (newCol >= getColumnCount()) {
              newCol = getColumnCount() - DEFAULT_STEP;
            }
            else {
              if (newCol < 0) {
                newCol = 0;
              }
            }
            if (newRow == ((SpreadsheetModel) getModel()).getColumnCount2() + 1) {
              newRow = ((SpreadsheetModel) getModel()).getColumnCount2();
            }
            else {
              if (newRow < 0) {
                newRow = 0;
              }
            }
          }
          // A reference picked in another sheet's table is sheet-qualified; a sheet titled Sheet2
          // gives the prefix 'Sheet2'!.
          String prefix = "";
          if (this != FormulaCellEditor.getActiveEditor().getTable()) {
            prefix = "'" + SpreadsheetPanel.this.getTitle() + "'!";
          }
          // Without Shift a new single-cell range replaces the picked one and its reference is
          // appended. With Shift the whole start:end span is appended after resizing.
          if ((inEvent.getModifiers() & FLAG_BOLD) != FLAG_BOLD) {
            activeCell = new CellRange2(SpreadsheetPanel.this, newRow, newCol, newRow, newCol, 8);
            prefix = prefix + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true);
            editor.appendText(prefix);
          }
          activeCell.resize(newRow, newCol);
          if ((inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD) {
            editor.appendText(prefix + DateValue.formatCellRef(activeCell.getStart().getRow(), viewToModelColumn(activeCell.getStart().getColumn()), true, true) + ":" + DateValue.formatCellRef(activeCell.getEnd().getRow(), viewToModelColumn(activeCell.getEnd().getColumn()), true, true));
          }
          SpreadsheetPanel.this.renderHelper.highlightRange(activeCell.getStart().getRow(), activeCell.getStart().getColumn(), activeCell.getEnd().getRow(), activeCell.getEnd().getColumn(), KIND_PLAIN);
          scrollToCell(activeCell.getEndRow(), activeCell.getEndColumn());
        }
        else {
          // If the editor rejects its value, the key is dropped and editing continues.
          if (!editor.stopCellEditing()) {
            return;
          }
          int newCol = nextEditableColumn(getActiveCell().getColumn(), limit, getActiveCell().getRow());
          int newRow = nextEditableRow(getActiveCell().getRow(), delta, getActiveCell().getColumn(), false);
          moveSelectionTo(newRow, newCol, false, (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD, true);
          scrollToCell(newRow, newCol);
        }
      }
      else {
        stopEditing();
        // For row-type selections (types 1 and 4), Shift with a vertical arrow extends the
        // selection through the row model instead of moving the cell cursor.
        if (activeCell != null && (activeCell.getType() == 1 || activeCell.getType() == 4) && (delta != 0 && (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD)) {
          SpreadsheetPanel.this.getRowModel().moveSelection(delta, anchorCell);
        }
        else if (SpreadsheetPanel.this.isUpdating && activeCell != null && (activeCell.getType() == 1 || activeCell.getType() == 4) && delta != 0) {
          if (anchorCell.getType() == 1) {
            // Up stops at row 0. Down moves to the next row that nextVisibleRow finds, and does
            // nothing when it returns NOT_FOUND.
            if (inEvent.getKeyCode() == java.awt.event.KeyEvent.VK_UP && anchorCell.getEndRow() != 0) {
              SpreadsheetPanel.this.getRowModel().selectRange(true, anchorCell.getEndRow() - DEFAULT_STEP, anchorCell.getEndRow() - DEFAULT_STEP);
              scrollToCell(anchorCell.getEndRow() - DEFAULT_STEP, 0);
              repaint();
            }
            else {
              if (inEvent.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN && anchorCell.getEndRow() != getRowCount()) {
                int newRow = nextVisibleRow(anchorCell.getEndRow(), 2);
                if (newRow != NOT_FOUND) {
                  SpreadsheetPanel.this.getRowModel().selectRange(true, newRow, newRow);
                  scrollToCell(newRow, 0);
                  repaint();
                }
              }
            }
          }
        }
        else {
          int newCol = 0;
          int newRow = 0;
          // Ctrl jumps to the first or last column or row. A horizontal key takes precedence
          // because delta is only checked when limit is 0.
          if ((inEvent.getModifiers() & SpreadsheetPanel.MODE_TWO) == SpreadsheetPanel.MODE_TWO) {
            // In SELECT_COLUMNS mode, Ctrl+Shift with a horizontal key selects the anchor's row
            // span and returns before fireRowsChanged and the cursor update.
            if ((inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD && (SpreadsheetPanel.this.selectMode == 2 && limit != 0)) {
              SpreadsheetPanel.this.getRowModel().selectRange(true, anchorCell.getStart().getRow(), anchorCell.getEnd().getRow());
              repaintRegion(anchorCell, true);
              return;
            }
            newCol = getActiveCell().getColumn();
            newRow = getActiveCell().getRow();
            if (limit < 0) {
              newCol = 0;
            }
            else {
              if (limit > 0) {
                newCol = getColumnCount() - DEFAULT_STEP;
              }
              else {
                if (delta < 0) {
                  newRow = 0;
                }
                else {
                  if (delta > 0) {
                    newRow = getRowCount() - DEFAULT_STEP;
                  }
                }
              }
            }
          }
          else {
            // Shift extends from the end corner of the current range. Its end column is converted
            // with modelToViewColumn before the view-based scan.
            if (activeCell != null && (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD) {
              newCol = nextEditableColumn(modelToViewColumn(activeCell.getEndColumn()), limit, getActiveCell().getRow());
              newRow = nextEditableRow(activeCell.getEndRow(), delta, getActiveCell().getColumn(), false);
            }
            else {
              newCol = nextEditableColumn(getActiveCell().getColumn(), limit, getActiveCell().getRow());
              newRow = nextEditableRow(getActiveCell().getRow(), delta, getActiveCell().getColumn(), false);
            }
          }
          moveSelectionTo(newRow, newCol, false, (inEvent.getModifiers() & FLAG_BOLD) == FLAG_BOLD, true);
          scrollToCell(newRow, newCol);
        }
        // Only keys handled outside a formula editor notify row listeners.
        SpreadsheetPanel.this.fireRowsChanged();
      }
      // Every key that passes the early returns also refreshes the mouse cursor. When the mouse is
      // not on the resize handle, any pending drag mode is reset.
      if (isOnResizeHandle(anchorPoint)) {
        if ((inEvent.getModifiers() & SpreadsheetPanel.this.getWorkbookView().getCopyDragMask()) == SpreadsheetPanel.this.getWorkbookView().getCopyDragMask()) {
          SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkbookView().getCopyCursor());
        }
        else {
          SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkbookView().getMoveCursor());
        }
      }
      else {
        dragIndex = DRAG_NONE;
        SpreadsheetPanel.this.setCursor(SpreadsheetPanel.this.getWorkbookView().getDefaultCursor());
      }
      return;
    }

    /**
     * NO_INDEX is accepted only when unselected is true. Columns are checked against the model's
     * column count, and the InvalidArgumentException reaches the caller.
     */
    public final void validateColumn(int col, boolean unselected) {
      try {
        if (unselected && col == NO_INDEX) {
          return;
        }
        if (col < 0) {
          throw new InvalidArgumentException("Column must be greater than or equal to 0.");
        }
        if (col >= ((SpreadsheetModel) getModel()).getColumnCount()) {
          throw new InvalidArgumentException("Column must be less than the number of worksheet columns.");
        }
      }
      catch (NullStateException e) {
      }
    }

    public void applyFilterToActive() {
      try {
        ((SpreadsheetModel) getModel()).applyFilter(((SpreadsheetModel) getModel()).isReadOnly(), getActiveCell());
      }
      catch (NullStateException e) {
      }
    }

    /**
     * When the cell's bottom or right edge is past the view, scrollRectToVisible handles it.
     * Otherwise the view moves only when the cell's top or left edge is before the view.
     */
    public void scrollToCell(int row, int col) {
      try {
        final javax.swing.JViewport viewport = SpreadsheetPanel.this.scrollPane.getViewport();
        int offsetY = getRowBottom(row) - ((int) (viewport.getViewRect().getHeight() + viewport.getViewRect().getY()));
        int offsetX = getColumnRight(col) - ((int) (viewport.getViewRect().getWidth() + viewport.getViewRect().getX()));
        if (offsetY > 0 || offsetX > 0) {
          scrollRectToVisible(getCellRect(row, col, false));
        }
        else {
          offsetY = getRowTop(row) - ((int) viewport.getViewRect().getY());
          offsetX = getColumnLeft(col) - ((int) viewport.getViewRect().getX());
          if (offsetY < 0 || offsetX < 0) {
            // A positive offset is zeroed so only the axis that is out of view moves. For example,
            // a view at y=100 and a row top at 80 give offsetY -20, and the view moves to y=80; an
            // offsetX of +30 becomes 0.
            if (offsetY > 0) {
              offsetY = 0;
            }
            if (offsetX > 0) {
              offsetX = 0;
            }
            viewport.setViewPosition(new java.awt.Point(((int) (viewport.getViewPosition().getX() + offsetX)), ((int) (viewport.getViewPosition().getY() + offsetY))));
          }
        }
      }
      catch (NullStateException e) {
      }
    }

    public void removeCells(CellRange2[] ranges) {
      if (ranges == null) {
        return;
      }
      ((SpreadsheetModel) getModel()).removeCells(ranges);
    }

    /**
     * While a formula editor is active, the command goes to its copySelection and the table is
     * left alone.
     */
    public final void applyToSelection() {
      if (FormulaCellEditor.getActiveEditor() != null) {
        FormulaCellEditor.getActiveEditor().copySelection();
        return;
      }
      // The model decides whether the current selections can take the command; if not, an error is
      // shown and the selection is cleared.
      if (((SpreadsheetModel) getModel()).contains(getSelections())) {
        CellRange2[] ranges = getSelections();
        if (ranges != null && ranges.length > 0) {
          ((SpreadsheetModel) getModel()).removeCells(ranges);
        }
        ((SpreadsheetModel) getModel()).redo();
      }
      else {
        SpreadsheetPanel.this.title = "The command you chose cannot be performed on multiple selections.";
        javax.swing.JOptionPane.showMessageDialog(null, SpreadsheetPanel.this.title, "Error Message", javax.swing.JOptionPane.ERROR_MESSAGE);
        ((SpreadsheetModel) getModel()).clearSelection();
      }
    }

    /**
     * A null selection is ignored silently, while more than one range is rejected with a message.
     */
    public final void applyToSingleRange() {
      if (FormulaCellEditor.getActiveEditor() != null) {
        FormulaCellEditor.getActiveEditor().cutSelection();
        return;
      }
      CellRange2[] ranges = getSelections();
      if (ranges == null) {
        return;
      }
      if (ranges.length > 1) {
        SpreadsheetPanel.this.title = "The command you chose cannot be performed on multiple selections. \n\nSelect a single range and click the command again.";
        javax.swing.JOptionPane.showMessageDialog(null, SpreadsheetPanel.this.title, "Error Message", javax.swing.JOptionPane.ERROR_MESSAGE);
        ((SpreadsheetModel) getModel()).clearSelection();
        return;
      }
      ((SpreadsheetModel) getModel()).removeCells(ranges);
      ((SpreadsheetModel) getModel()).undo();
    }

    public final void applyMergeCells() {
      try {
        ((SpreadsheetModel) getModel()).setRowCount(SpreadsheetPanel.this.selectMode);
      }
      catch (NullStateException e) {
      }
    }

    public final void setWorksheetFlag(boolean flag) {
      try {
        ((SpreadsheetModel) getModel()).setEditable(flag);
      }
      catch (NullStateException e) {
      }
    }

    /**
     * Unlike validateColumn, this catches its own InvalidArgumentException and only prints the
     * message, so callers never see the exception. Rows are checked against the table's row count.
     */
    public final void validateRow(int row, boolean unselected) {
      if (unselected && row == NO_INDEX) {
        return;
      }
      try {
        if (row < 0) {
          throw new InvalidArgumentException("Row must be greater than or equal to 0.");
        }
        if (row >= getRowCount()) {
          throw new InvalidArgumentException("Row must be less than the number of worksheet rows.");
        }
      }
      catch (InvalidArgumentException ex) {
        System.out.println(ex.getMessage());
      }
    }

    /**
     * These model accessors return null, false or 0 when the model throws NullStateException. For
     * getCellNumber that result cannot be told apart from a real zero.
     */
    public final String getCellText(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).getText(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final String getCellFormula(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).getDisplay(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final boolean isCellValueSet(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).isVisible(row, col);
      }
      catch (NullStateException e) {
      }
      return false;
    }

    public final double getCellNumber(int row, int col) throws InvalidException {
      try {
        return ((SpreadsheetModel) getModel()).getNumber(row, col);
      }
      catch (NullStateException e) {
      }
      return (double) 0;
    }

    public final String getCellValueString(int row, int col) throws InvalidException {
      try {
        return ((SpreadsheetModel) getModel()).getFormula(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public String[] getCellValues(int row, int col) {
      try {
        return getCellStrings(row, col, true);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public String[] getCellStrings(int row, int col, boolean raw) {
      try {
        return ((SpreadsheetModel) getModel()).getLabels(row, col, raw);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final java.awt.Color getCellBackground(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).getForeground(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final java.awt.Color getCellForeground(int row, int col) {
      try {
        return ((SpreadsheetModel) getModel()).getBackground(row, col);
      }
      catch (NullStateException e) {
      }
      return null;
    }

    public final void setFormat(int row, int col, int width, int height, String format, char align, char valign, String font) {
      try {
        ((SpreadsheetModel) getModel()).setFormat(row, col, width, height, format, align, valign, font);
      }
      catch (NullStateException e) {
      }
    }

    public void setForeground(int row, int col, int width, int height, java.awt.Color background) {
      try {
        ((SpreadsheetModel) getModel()).setForeground(row, col, width, height, background);
      }
      catch (NullStateException e) {
      }
    }

    public void setAlignment(int row, int col, int width, int height, int align) {
      try {
        ((SpreadsheetModel) getModel()).setAlignment(row, col, width, height, align);
      }
      catch (NullStateException e) {
      }
    }

    public void setBackground(int row, int col, int width, int height, java.awt.Color foreground) {
      try {
        ((SpreadsheetModel) getModel()).setBackground(row, col, width, height, foreground);
      }
      catch (NullStateException e) {
      }
    }

    public final void setRange7(int row, int col, int width, int height, int lines, int flags, int radius) {
      try {
        ((SpreadsheetModel) getModel()).setRange7(row, col, width, height, lines, flags, radius);
      }
      catch (NullStateException e) {
      }
    }

    public final void setWrap(int row, int col, int width, int height, int wrap) {
      try {
        ((SpreadsheetModel) getModel()).setWrap(row, col, width, height, wrap);
      }
      catch (NullStateException e) {
      }
    }

    public final void setSorted(boolean grouped) {
      try {
        ((SpreadsheetModel) getModel()).setSorted(grouped);
      }
      catch (NullStateException e) {
      }
    }

    public void setDrawTopBorders(boolean flag) {
      try {
        defaultUi.setDrawTopBorders(flag);
      }
      catch (NullStateException e) {
      }
    }

    public void setDrawLeftBorders(boolean flag) {
      try {
        defaultUi.setDrawLeftBorders(flag);
      }
      catch (NullStateException e) {
      }
    }

    public SheetGlassPane getWorksheetOwner() {
      try {
        return SpreadsheetPanel.this.renderHelper;
      }
      catch (NullStateException e) {
      }
      return null;
    }

    /**
     * This is a getter with a side effect. If rows were removed, the stored cell is pulled up to
     * the last row in place, and on an empty table that row becomes -1.
     */
    public CellReference2 getActiveCell() {
      if (anchorCell2 != null) {
        if (anchorCell2.getRow() >= getRowCount()) {
          anchorCell2.setRow(getRowCount() - 1);
        }
      }
      return anchorCell2;
    }

    /**
     * Setting the same cell again does nothing. A null clears the cell without touching the
     * selection anchors.
     */
    public final void setActiveCell(CellReference2 ref) {
      if (anchorCell2 != null && anchorCell2.equals(ref)) {
        return;
      }
      CellReference2 focus = anchorCell2;
      anchorCell2 = ref;
      // The old cell is repainted after the swap so its focus mark is drawn off.
      if (focus != null) {
        repaintCell(focus);
      }
      if (anchorCell2 != null) {
        selectionModel.setAnchorSelectionIndex(anchorCell2.getRow());
        columnModel.getSelectionModel().setAnchorSelectionIndex(anchorCell2.getColumn());
        focusAndEdit(anchorCell2.getRow(), anchorCell2.getColumn());
        repaintCell(anchorCell2);
      }
    }

    public final void selectCell(int row, int col) {
      try {
        setSelectedCell(row, col, false);
      }
      catch (NullStateException e) {
      }
    }

    /**
     * This also resets the selected range to the single cell and posts a FocusEdit holding the
     * previous and new cell, so the change can be undone. NO_INDEX in either argument clears the
     * active cell instead.
     */
    public final void setSelectedCell(int row, int col, boolean changed) {
      CellReference2 before = anchorCell2;
      if (row != NO_INDEX && col != NO_INDEX) {
        anchorCell2 = new CellReference2(row, col);
        selectionModel.setAnchorSelectionIndex(anchorCell2.getRow());
        columnModel.getSelectionModel().setAnchorSelectionIndex(anchorCell2.getColumn());
        focusAndEdit(row, col);
        anchorCell = new CellRange2(SpreadsheetPanel.this, row, col, row, col, 8);
        activeCell = anchorCell;
        SpreadsheetPanel.this.getWorkbookView().postEdit(new FocusEdit(this, before, anchorCell2));
        // The event carries the model column, so listeners see columns independent of view
        // reordering.
        CellChangeEvent2 evt = new CellChangeEvent2(getHeaderPanel(), new CellReference2(SpreadsheetPanel.this.getTitle(), row, viewToModelColumn(col)));
        repaintRegion(activeCell, true);
        repaintCell(anchorCell2);
        SpreadsheetPanel.this.fireCellAdded(evt);
      }
      else {
        anchorCell2 = null;
        SpreadsheetPanel.this.getWorkbookView().postEdit(new FocusEdit(this, before, anchorCell2));
      }
      if (SpreadsheetPanel.shouldRequestFocus(this)) {
        requestFocus();
      }
      if (before != null) {
        repaintCell(before);
      }
      // The formula bar and the name box follow the new cell, and both are blanked when there is
      // none.
      if (anchorCell2 != null) {
        ((CellEditorPanel) getHeaderPanel().getCellEditorPanel()).setDocumentText(getCellFormula(row, viewToModelColumn(col)));
        String label = DateValue.formatCellRef(anchorCell2.getRow(), viewToModelColumn(anchorCell2.getColumn()), true, true );
        ((CellEditorPanel) SpreadsheetPanel.this.getCellEditorPanel()).setInputText(label);
      }
      else {
        ((CellEditorPanel) getHeaderPanel().getCellEditorPanel()).setDocumentText("");
        ((CellEditorPanel) SpreadsheetPanel.this.getCellEditorPanel()).setInputText("");
      }
    }

    public final void selectCellAndNotify(int row, int col) {
      try {
        updateSelection(row, col, true);
      }
      catch (NullStateException e) {
      }
    }

    /**
     * Reselecting the current cell returns early, as does a row above getRowCount(); a row equal
     * to it is let through. A FocusEdit is posted only when changed is true.
     */
    public void updateSelection(int row, int col, boolean changed) {
      CellReference2 before = getActiveCell();
      if (before != null && before.getRow() == row && before.getColumn() == col) {
        return;
      }
      if (row > getRowCount()) {
        return;
      }
      if (row != NO_INDEX && col != NO_INDEX) {
        setActiveCell(new CellReference2(row, col));
        selectionModel.setAnchorSelectionIndex(anchorCell2.getRow());
        columnModel.getSelectionModel().setAnchorSelectionIndex(anchorCell2.getColumn());
        focusAndEdit(row, col);
        CellChangeEvent2 evt = new CellChangeEvent2(getHeaderPanel(), new CellReference2(SpreadsheetPanel.this.getTitle(), row, viewToModelColumn(col)));
        SpreadsheetPanel.this.fireCellAdded(evt);
        requestFocus();
        if (changed) {
          SpreadsheetPanel.this.getWorkbookView().postEdit(new FocusEdit(this, before, getActiveCell()));
        }
        repaintCell(anchorCell2);
      }
      else {
        setActiveCell((CellReference2) null);
        selectionModel.setAnchorSelectionIndex(-1);
        columnModel.getSelectionModel().setAnchorSelectionIndex(-1);
        if (changed) {
          SpreadsheetPanel.this.getWorkbookView().postEdit(new FocusEdit(this, before, getActiveCell()));
        }
      }
      if (before != null) {
        repaintCell(before);
      }
      ((CellEditorPanel) getHeaderPanel().getCellEditorPanel()).setDocumentText(getCellFormula(row, col));
      if (getActiveCell() != null) {
        String label = DateValue.formatCellRef(getActiveCell().getRow(), viewToModelColumn(getActiveCell().getColumn()), true, true);
        ((CellEditorPanel) SpreadsheetPanel.this.getCellEditorPanel()).setInputText(label);
      }
    }

  }

}
