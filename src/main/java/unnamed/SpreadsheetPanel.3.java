package unnamed;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;

/**
 * Worksheet panel: a grid table inside a scroll pane, with row headers,
 * selection handling and row/column editing.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable {

    public static final int MODE_ROW = 1;
    public static final int SELECT_COLUMNS = 2;
    public static final int SELECT_CELLS = 3;
    private boolean dragEnabled = true;

    private static LoggerManager.LoggerWrapper cachedFormat;
    private String sheetName;

    public static final int NO_INDEX = -1;
    public static final int MAX_LEVEL = 4;
    public static final int ALIGN_RIGHT2 = 2;
    public static final int ALIGN_LEFT2 = 0;
    public static final int NOT_FOUND = -1;
    public static final byte KIND_NONE = -1;
    public static final byte KIND_PLAIN = 0;
    /**
     * Bit flags that can be OR'd together; bold and underline give 1 | 4 = 5.
     */
    public static final byte FLAG_BOLD = 1;
    public static final byte FLAG_ITALIC = 2;
    public static final byte FLAG_UNDERLINE = 4;
    public static final short CLEAR_VALUES = 1;
    public static final byte CLEAR_STYLE = 2;
    public static final byte CLEAR_FORMAT = 4;
    public static final byte CLEAR_BORDERS = 8;
    /**
     * Combines all four clear bits: 1 | 2 | 4 | 8 = 15.
     */
    public static final byte CLEAR_ALL = (CLEAR_VALUES | CLEAR_STYLE | CLEAR_FORMAT | CLEAR_BORDERS);
    public static final int FLAG_BORDER = 2;
    public static final int ACTION_ADD = 4;
    public static final int ACTION_REMOVE = 8;
    public static final int MASK_HIGH = 128;
    public static final int FLAG_WRAP = 256;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int CURSOR_DEFAULT = 4;
    public static final int CURSOR_MOVE = 8;
    public static final int MASK_ALL = 15;
    public static final int CURSOR_RESIZE = 16;
    public static final int KIND_ONE = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int MOD_META = 0;
    public static final int STATE_ONE = 1;
    public static final int ORIENT_BOTH = 2;
    public static final int ORIENT_ZERO = 0;
    public static final int ORIENT_ONE = 1;
    public static final int ALIGN_ZERO = 0;
    public static final int ALIGN_ONE = 1;
    public static final int FIND_START = 0;
    public static final int DEFAULT_STEP = 1;
    public static final int FIND_MODE = 2;

    /**
     * grid is null once release has run. Most methods below check for this and return an empty
     * value instead of failing.
     */
    private WorkBook cellStyleService;
    private GridTable grid;
    private JScrollPane scrollPane;
    private RowNumberTable headerModel;
    private SheetRootPane hostFrame;
    private SheetGlassPane cellStyle;
    private String title;
    private String footerText;
    private boolean noPrint = false;
    private boolean modified;
    private CellHandler cellHandler;
    private int editMode = 0;
    public EventListenerList cellChangeListeners = new EventListenerList();
    public EventListenerList itemListeners = new EventListenerList();
    public EventListenerList modelListeners = new EventListenerList();
    public EventListenerList changeListeners = new EventListenerList();

    public boolean isResizable() {
        return resizable;
    }

    private boolean resizable = true;

    public void setResizable(final boolean b) {
        try {
            this.resizable = b;
        }catch (final NullStateException e){
            return;
        }
    }

    public void applyShowFlag(final short what, final int row, final int col) {
        if (grid==null){
            return;
        }
        this.grid.validateRow(row, true);
        this.grid.validateColumn(col, true);
        // Both indices are validated before the flag. Only KIND_PLAIN, KIND_ONE and MODE_TWO (0,
        // 1, 2) are allowed.
        if (what != KIND_PLAIN && what != KIND_ONE && what != MODE_TWO) {
            throw new InvalidArgumentException(
                "What to show flag invalid.");
        }
        ( (SpreadsheetModel) grid.getModel()).setFlagByte( (byte) what, row, col);
    }

    public void setShowMode(final short mode) {
        if (grid==null){
            return;
        }
        // Same set as applyShowFlag plus KIND_NONE (-1).
        if (mode != KIND_NONE && mode != KIND_PLAIN && mode != KIND_ONE &&
            mode != MODE_TWO) {
            throw new InvalidArgumentException(
                "What to show flag invalid.");
        }
        grid.setShowMode(mode);
    }

    public String getDisplayText(final int row, final int column) {
        try {
            // Without a grid this returns an empty string; if NullStateException is thrown it
            // returns null instead.
            if (this.grid==null){
                return "";
            }
            grid.validateRow(row, false);
            grid.validateColumn(column, false);
            return this.grid.getCellText(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    public String getFormula(final int row, final int column) {
        try {
            if (this.grid==null){
                return "";
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return grid.getCellFormula(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    public double getNumericValue(final int row, final int column) throws
        InvalidException {
        try {
            // A missing grid yields 0.0, which cannot be told apart from a cell that holds zero.
            if (this.grid==null){
                return 0.0;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return grid.getCellNumber(row, column);
        } catch (final NullStateException ex) {
            return 0.0;
        }
    }

    public boolean getBooleanValue(final int row, final int column) {
        try {
            if (this.grid==null){
                return false;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return grid.isCellValueSet(row, column);
        } catch (final NullStateException ex) {
            return false;
        }
    }

    /**
     * Find the first row whose cell in the column equals the text.
     *
     * @param text String
     * @param column int
     * @return int the row index plus one, or -1 if none matches
     */
    public int findColumnIndex(final String text, final int column) {
        // The result is one-based: a match in row 0 returns 1. No match, or no grid (row count 0),
        // returns NOT_FOUND.
        int idx = NOT_FOUND;
        for (int X = 0; X < this.getRowCount4(); X++) {
            String value = null;
            // A cell that cannot be read counts as no match, and the search goes on with the next
            // row.
            try {
                value = this.grid.getCellValueString(X, column);
            }
            catch (final InvalidArgumentException | InvalidException | NullPointerException ex) {
                value = null;
            }
            if (value != null && text.equals(value)) {
                idx = X + 1;
                break;
            }
        }
        return idx;
    }

    public String getCellValue(final int row, final int column) throws
        InvalidException {
        try {
            if (grid==null){
                return "";
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return grid.getCellValueString(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Drop a value into the grid.
     *
     * @param row int
     * @param column int
     * @param string String
     */
    public void setCellValue(final int row, final int column, final String
                             string) {
        try {
            if (grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            grid.getModel().setValueAt(string, row, column);
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void setData(final String[][] data) {
        try {
            if (grid==null){
                return;
            }
            for (int X = 0; X < data.length; X++) {
                for (int Y = 0; Y < data[X].length; Y++) {
                    // Cells past the model's column count are dropped. Each row uses its own
                    // length, so ragged arrays are accepted.
                    if (Y == ( (SpreadsheetModel) grid.getModel()).getColumnCount()) {
                        break;
                    }
                    this.grid.setValueAt(data[X][Y], X, Y);
                }
                if (X == this.grid.getRowCount()) {
                    break;
                }
            }
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Fill the worksheet, using the string text for each cell.
     *
     * @param rows ArrayList
     */
    public void setRowData(final ArrayList rows) {
        try {
            if (grid==null){
                return;
            }
            if (rows == null) {
                return;
            }
            // Rows and columns beyond the grid are dropped. An entry that is not an ArrayList, or
            // a cell that is not a String, leaves the existing cells as they are.
            for (int row = 0; row < rows.size() && row < grid.getRowCount(); row++) {
                if (rows.get(row) instanceof ArrayList) {
                    final ArrayList columns = (ArrayList) rows.get(row);
                    for (int column = 0; column < columns.size() && column < ( (SpreadsheetModel) grid.getModel()).getColumnCount();
                         column++) {
                        if (columns.get(column) instanceof String) {
                            grid.setValueAt(columns.get(column), row,
                                            column);
                        }
                    }
                }
            }
        } catch (final NullStateException ex) {
            return;
        }
    }

    public int getModelColumnCount() {
        try {
            // Counts the model's columns, not the table's.
            return getColumnCount3(true);
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    public int getColumnCount3(final boolean modal) {
        try {
            if (grid==null){
                return 0;
            }
            // True counts the model's columns; false counts the table's own columns.
            if (modal) {
                return ( (SpreadsheetModel) this.grid.getModel()).getColumnCount();
            }
            return this.grid.getColumnCount();
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    /**
     * Count the number of rows.
     *
     * @return int
     */
    public int getRowCount4() {
        try {
            if (grid==null){
                return 0;
            }
            return this.grid.getRowCount();
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    /**
     * Is a row hidden?
     *
     * @param column int
     * @return boolean
     */
    public boolean isRowHidden(final int column) {
        if (grid==null){
            return false;
        }
        // True when either the grid reports the column through hasModelColumn or the row model
        // contains it.
        return (this.grid.hasModelColumn(column) ||
                this.getRowModel().containsColumn(column));
    }

    /**
     * Easy way to hide a row.
     *
     * @param flag boolean
     * @param column int
     */
    public void setRowHidden(final boolean flag, final int column) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            // The row model's map changes only for columns the grid does not report through
            // hasModelColumn. When hiding and addMappedColumn returns true, setColumnVisible is
            // not called.
            if (!this.grid.hasModelColumn(column)) {
                if (flag) {
                    if (getRowModel().addMappedColumn(column)==true){
                        return;
                    }
                } else {
                    getRowModel().removeMappedColumn(column);
                }
            }
            this.grid.setColumnVisible(flag, column);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Show or hide the column header.
     *
     * @param flag boolean
     */
    public void setColumnHeaderVisible(final boolean flag) {
        try {
            if (this.scrollPane==null){
                return;
            }
            this.scrollPane.getColumnHeader().setVisible(flag);
            this.repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void setRowHeaderVisible(final boolean flag) {
        try {
            if (this.scrollPane==null){
                return;
            }
            this.scrollPane.getRowHeader().setVisible(flag);
            this.repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    public boolean isColumnHeaderVisible() {
        try {
            if (this.scrollPane==null){
                return false;
            }
            return this.scrollPane.getColumnHeader().isVisible();
        } catch (final NullStateException ex) {
            return false;
        }
    }

    public boolean isRowHeaderVisible() {
        try {
            if (this.scrollPane==null){
                return false;
            }
            return this.scrollPane.getRowHeader().isVisible();
        } catch (final NullStateException ex) {
            return false;
        }
    }

    /**
     * Widen or narrow a column.
     *
     * @param column int
     * @param widthPixes int
     */
    public void setColumnWidth(final int column, final int widthPixes) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            // The old width is read before the new one is set so the undo edit can restore it; the
            // edit is recorded before the column changes.
            ColumnWidthUndoableEdit undoable = new ColumnWidthUndoableEdit(this.grid.findTableColumn(column),
                this.getColumnWidth(column),
                widthPixes);
            this.cellStyleService.addUndoableEdit(undoable);
            // The preferred width is what getColumnWidth reports back, so it is set along with the
            // current width.
            this.grid.findTableColumn(column).setPreferredWidth(widthPixes);
            this.grid.findTableColumn(column).setWidth(widthPixes);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Obtain the specified column's width.  Default in pixels.
     *
     * @param column int
     * @return int
     */
    public int getColumnWidth(final int column) {
        try {
            if (this.grid==null){
                return 0;
            }
            return this.grid.findTableColumn(column).getPreferredWidth();
        } catch (final NullStateException ex) {
            return 0;
        }
    }

    /**
     * Allows you to insert swing components into the worksheet.
     *
     * @param cellComponent Component
     * @param row int
     * @param column int
     */
    public void setCellComponent(final Component cellComponent, final int row, final int column) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            // An editor is created first when none is active, before the component is placed.
            if (FormulaCellEditor.getActiveEditor() == null) {
                this.ensureCellEditor();
            }
            // Switches the combo box to a heavyweight popup before it is placed in the grid.
            if (cellComponent instanceof JComboBox) {
                ( (JComboBox) cellComponent).setLightWeightPopupEnabled(false);
            }
            ( (SpreadsheetModel) this.getTable().getModel()).placeComponent(
                cellComponent, row, column);
            // The cell holding the new component becomes the selected cell.
            this.getTable().selectCell(new CellReference2(row, column));
        } catch (final NullStateException ex) {
            return;
        }
    }

    public Component getCellComponent(final int row,
                                             final int column) {
        try {
            if (this.grid==null){
                return null;
            }
            this.grid.validateRow(row, false);
            this.grid.validateColumn(column, false);
            return ( (SpreadsheetModel) grid.getModel()).getComponent(row, column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Sets the modified flag.
     *
     * @param modified boolean
     */
    public void setModified(final boolean modified) {
        try {
            this.modified = modified;
        } catch (final NullStateException ex) {
            return;
        }
    }

    public boolean isModified() {
        return this.modified;
    }

    /**
     * Name a column.
     *
     * @param name String
     * @param column int
     */
    public void setColumnName(final String name, final int column) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            // The current name is fetched before setValue replaces it, giving the undo edit its
            // old value.
            ColumnHeaderUndoableEdit abstractUndoableEdit = new ColumnHeaderUndoableEdit(this.grid,
                column,
                this.getColumnName2(
                column), name);
            cellStyleService.addUndoableEdit(abstractUndoableEdit);
            ( (SpreadsheetModel) this.grid.getModel()).setValue(name, column);
            // Column names are drawn by the table header, which is repainted to show the new one.
            this.grid.getTableHeader().repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Obtain a column's name.
     *
     * @param column int
     * @return String
     */
    public String getColumnName2(final int column) {
        try {
            if (this.grid==null){
                return "";
            }
            this.grid.validateColumn(column, false);
            return ( (SpreadsheetModel) this.grid.getModel()).getColumnName(column);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Set the row's tag.
     *
     * @param tag String
     * @param row int
     */
    public void setRowHeaderText(final String tag, final int row) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.headerModel.setRowLabel(tag, row, true);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Obtain a row's tag value.
     *
     * @param row int
     * @return String
     */
    public String getRowHeaderText(final int row) {
        try {
            if (this.grid==null){
                return "";
            }
            this.grid.validateRow(row, false);
            return this.headerModel.getRowLabel(row);
        } catch (final NullStateException ex) {
            return null;
        }
    }

    /**
     * Instead of setting from/to cell coordinates, we pass a selection array.
     *
     * @param selectionList CellRange2[]
     */
    public void deleteSelection(final CellRange2[] selectionList) {
        try {
            this.deleteRowsInSelection(selectionList, null);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Instead of deleting rows that use the default filter, we pass in our own
     * filter listener.
     *
     * @param listener RowDeleteListener
     */
    public void deleteSelectedRows(final RowDeleteListener
                                   listener) {
        try {
            // A null selection, as when there is no grid, deletes nothing.
            this.deleteRowsInSelection(getSelectedRows(), listener);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Delete a selection.
     *
     * @param rangeSelectorList CellRange2[]
     * @param listener RowDeleteListener
     */
    public void deleteRowsInSelection(final CellRange2[]
                                      rangeSelectorList,
                                      final RowDeleteListener listener) {
        if (this.grid==null){
            return;
        }
        if (rangeSelectorList == null) {
            return;
        }
        // Every range is checked before any row is touched. A single range whose type is neither 1
        // nor 4 throws and leaves the sheet unchanged.
        for (int index = 0; index < rangeSelectorList.length; index++) {
            final CellRange2 cellSelection = rangeSelectorList[index];
            if (cellSelection.getType() != 1 &&
                cellSelection.getType() != 4) {
                throw new InvalidArgumentException(
                    "You can only select complete rows to delete.");
            }
        }
        // The flags merge overlapping ranges, so a row covered twice is deleted once. Rows at or
        // past the current row count are ignored.
        final boolean[] rowsToDelete = new boolean[grid.getRowCount()];
        for (int index = 0; index < rangeSelectorList.length; index++) {
            for (int cellCoord = rangeSelectorList[index].getStart().getRow(); cellCoord
                 <=
                 rangeSelectorList[index].getEnd().getRow(); cellCoord++) {
                if (cellCoord < grid.getRowCount()) {
                    rowsToDelete[cellCoord] = true;
                }
            }
        }
        // Rows are removed from the bottom up, so deleting one row never shifts the index of a
        // marked row still waiting. With rows 2 and 5 marked, row 5 goes first and row 2 is still
        // row 2 afterwards.
        for (int index = rowsToDelete.length - 1; index > -1; index--) {
            if (rowsToDelete[index]) {
                // A null listener deletes every marked row; otherwise the listener can keep a row
                // by rejecting its index.
                if (listener == null || listener.accept(index)) {
                    ( (SpreadsheetModel) grid.getModel()).unlockRow(index, 1);
                }
            }
        }
        this.repaint();
    }

    /**
     * Trash the row.
     *
     * @param startRow int
     * @param numRows int
     */
    public void deleteRows(final int startRow, final int numRows) {
        if (this.grid==null){
            return;
        }
        this.grid.validateRow(startRow, false);
        // Checked after startRow is validated; a count below one is an error rather than a no-op.
        if (numRows < 1) {
            throw new InvalidArgumentException(
                "Number of rows to delete cannot be less that 1");
        }
        int numRowsTemp = numRows;
        // Clamps the count to the rows that exist from startRow down. With 10 rows, startRow 7 and
        // numRows 5, only 3 rows are deleted.
        if ( (startRow + numRowsTemp) >= this.grid.getRowCount()) {
            numRowsTemp = this.grid.getRowCount() - startRow;
        }
        if (numRowsTemp > this.grid.getRowCount()) {
            throw new InvalidArgumentException(
                "You cannot delete all of the rows in a worksheet.");
        }
        ( (SpreadsheetModel) this.grid.getModel()).unlockRow(startRow,
            numRowsTemp);
    }

    /**
     * Wipe rows clean.
     *
     * @param startRow int
     * @param numRows int
     * @param listener RowDeleteListener
     */
    public void deleteRowsFiltered(final int startRow, final int
                                   numRows, final RowDeleteListener listener) {
        if (this.grid==null){
            return;
        }
        this.grid.validateRow(startRow, false);
        if (numRows < 1) {
            throw new InvalidArgumentException(
                "Number of rows to delete cannot be less that 1");
        }
        int numRowsTemp = numRows;
        // Same clamp as deleteRows. With 10 rows, startRow 8 and numRows 4, rows 9 and then 8 are
        // offered to the listener.
        if ( (startRow + numRowsTemp) >= this.grid.getRowCount()) {
            numRowsTemp = this.grid.getRowCount() - startRow;
        }
        if (numRowsTemp > this.grid.getRowCount()) {
            throw new InvalidArgumentException(
                "You cannot delete all of the rows in a worksheet.");
        }
        // Walks from the last row of the range to the first, so a deleted row does not move the
        // rows still to be offered to the listener.
        for (int row = numRowsTemp + startRow - 1; row >= startRow; row--) {
            if (listener == null ||
                listener.accept(row)) {
                ( (SpreadsheetModel) this.grid.getModel()).unlockRow(row, 1);
            }
        }
    }

    /**
     * Delete some rows, using an array of coordinates.
     *
     * @param list ArrayList
     */
    public void deleteRowsAt(final ArrayList list) {
        // Each earlier deletion moves later rows up by one, so the n-th entry (counting from 0) is
        // reduced by n. Entries must be original row indices in ascending order. For [2, 5] this
        // deletes row 2 and then row 4, which held the old row 5.
        int correctionValue = 0;
        for (int index = 0; index < list.size(); index++) {
            final int currentRow = ( (Integer) list.get(index)).intValue();
            this.deleteRows(currentRow - (correctionValue++), 1);
        }
    }

    /**
     * Delete all rows but one.
     */
    public void deleteAllRows() {
        // Deletes rows 0 through count minus 2, so the last row survives. With 0 or 1 rows nothing
        // happens.
        if ( (this.grid.getRowCount() - 1) > 0) {
            this.deleteRows(0, this.grid.getRowCount() - 1);
        }
    }

    /**
     * Add some new rows.
     *
     * @param atRow int
     * @param numRows int
     */
    public void insertRows(final int atRow, final int numRows) {
        if (grid==null){
            return;
        }
        if (numRows < 1) {
            throw new InvalidArgumentException(
                "Number of rows to insert cannot be less that 1");
        }
        // An index past the end is pulled back to the row count, so the rows are appended. A
        // negative index is passed through unchanged.
        int insertedRow = atRow;
        if (atRow > this.grid.getRowCount()) {
            insertedRow = this.grid.getRowCount();
        }
        ( (SpreadsheetModel) this.grid.getModel()).lockRow(insertedRow,
            numRows);
        // For the two titles named here the call below is skipped; a null or any other title
        // always gets it. An insert at row 1 passes 0 instead of 1.
        if (this.title == null ||
            (!this.title.equals("GlobalSetupTableGroups") &&
             !this.title.equals("GlobalSetupTable"))) {
            this.getTable().setFlagMode((insertedRow == 1 ? 0 : insertedRow),
                                        0);
        }
    }

    /**
     * Add some new columns.
     *
     * @param atCol int
     * @param numCols int
     */
    public void insertColumns(final int atCol, final int numCols) {
        try {
            if (this.grid==null){
                return;
            }
            if (numCols < 1) {
                throw new InvalidArgumentException(
                    "Number of column to insert cannot be less that 1");
            }
            // Clamped against the table's column count, while deleteColumns clamps against the
            // model's count.
            int insertedCol = atCol;
            if (atCol > this.grid.getColumnCount()) {
                insertedCol = this.grid.getColumnCount();
            }
            ( (SpreadsheetModel) this.grid. getModel()).showRow(
                insertedCol, numCols);
        } catch (final NullStateException ex) {
            return;
        }
    }

    /**
     * Need to delete some columns?
     *
     * @param startCol int
     * @param numCols int
     */
    public void deleteColumns(final int startCol, final int numCols) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(startCol, false);
            if (numCols < 1) {
                throw new InvalidArgumentException(
                    "Number of columns to delete cannot be less that 1");
            }
            int numColsTemp = numCols;
            if ( (startCol + numColsTemp) >= this.grid.getModel().getColumnCount()) {
                numColsTemp = this.grid.getModel().getColumnCount() - startCol;
            }
            if (numColsTemp > this.grid.getModel().getColumnCount()) {
                throw new InvalidArgumentException(
                    "You cannot delete all of the columns in a worksheet.");
            }
            ( (SpreadsheetModel) this.grid.getModel()).hideRow(startCol,
                numColsTemp);
            this.repaint();
        } catch (final NullStateException ex) {
            return;
        }
    }

    public final boolean isSelectable() {
        return true;
    }

    public boolean isRowSelected(final int n) {
        try {
            return this.getRowModel().containsColumn(n);
        }
        catch (final NullStateException ex) {
            return false;
        }
    }

    public boolean hasSelection() {
        try {
            return this.getRowModel().hasExtraColumns();
        }
        catch (final NullStateException ex) {
            return false;
        }
    }

    public void selectRow(final int row) {
        try {
            this.getRowModel().initColumns(row);
        }
        catch (final NullStateException ex) {
        }
    }

    public void clearSelection2() {
        try {
            this.getRowModel().removeMappedColumns();
        }
        catch (final NullStateException ex) {
        }
    }

    /**
     * Select all cells.
     */
    public void selectAll() {
        try {
            LoggerManager.getInstance().getLogger("EPWorkSheetPanel").info("selectAll method is called");
            if (grid==null){
                return;
            }
            ( (SpreadsheetModel) this.getTable().getModel()).setVisible(true);
            // Selects the first cell and gives the grid focus before the repaint.
            grid.selectCellAt(0, 0);
            grid.requestFocus();
            this.setUpdating(true);
            this.repaint();
        }catch (final NullStateException ex) {
            return;
        }
    }

    public void selectRows(final boolean selected,
                           final int row,
                           final int toRow) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateRow(row, false);
            this.grid.validateRow(toRow, false);
            // Either order is accepted: selectRows(true, 5, 2) selects rows 2 through 5.
            final int fromRow2 = (row <= toRow) ? row : toRow;
            final int toRow2 = (row <= toRow) ? toRow : row;
            this.headerModel.selectRange(selected, fromRow2, toRow2);
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void selectColumns(final boolean selected,
                              final int column,
                              final int toColumn) {
        try {
            if (this.grid==null){
                return;
            }
            this.grid.validateColumn(column, false);
            this.grid.validateColumn(toColumn, false);
            // Column selection is refused when editMode is MODE_ROW or MODE_TWO, checked only
            // after both indices have passed validation.
            if (editMode == MODE_ROW || editMode == MODE_TWO) {
                throw new InvalidArgumentException(
                    "Column selections are not allowed on this worksheet.");
            }
            // Either order is accepted: columns 6 and 3 select 3 through 6.
            final int fromCell = (column <= toColumn) ? column : toColumn;
            final int toCell = (column <= toColumn) ? toColumn : column;
            grid.createSelection(selected, fromCell, toCell, false);
        } catch (final NullStateException ex) {
            return;
        }
    }

    public void selectCells(final boolean selected, final int startRow, final int startCol, final int endRow,
                            final int endCol) {
        if (this.grid==null){
            return;
        }
        this.grid.validateRow(startRow, false);
        this.grid.validateRow(endRow, false);
        this.grid.validateColumn(startCol, false);
        this.grid.validateColumn(endCol, false);
        // Bounds are compared after each index is validated. Unlike selectRows and selectColumns,
        // reversed bounds are rejected rather than swapped.
        if (startRow > endRow) {
            throw new InvalidArgumentException(
                "End Row must be greater than or equal to Start Row.");
        }
        if (startCol > endCol) {
            throw new InvalidArgumentException(
                "End Col must be greater than or equal to Start Col.");
        }
        // Only MODE_ROW blocks cell selection here, while selectColumns also blocks MODE_TWO.
        if (editMode == MODE_ROW) {
            throw new InvalidArgumentException(
                "Cell selections are not allowed on this worksheet.");
        }
        // Model columns are turned into view positions. A start column with no view position
        // widens to the first view column and an end column to the last; rows are used as given.
        int leftCol = grid.modelToViewColumn(startCol);
        if (leftCol == -1) {
            leftCol = 0;
        }
        int rightCol = grid.modelToViewColumn(endCol);
        if (rightCol == -1) {
            rightCol = grid.getColumnCount() - 1;
        }
        grid.setSelection(selected, startRow, leftCol, endRow, rightCol);
    }

    @Override
    public void requestFocus() {
        try {
            if (grid==null){
                return;
            }
            this.grid.requestFocus();
        }catch (final NullStateException ex){
            return;
        }
    }

    /**
     * The current selections of the grid.
     *
     * @return CellRange2[], or null when there is no grid
     */
    public CellRange2[] getSelectedRows(){
        try {
            if (grid==null){
                return null;
            }
            // Returns every selection the grid holds, whatever its type; callers get null when
            // there is no grid.
            return this.grid.getSelections();
        }catch (final NullStateException ex){
            return null;
        }
    }

    public String getTag() {
        return this.footerText;
    }

    public void setTag(final String footerText) {
        try {
            this.footerText = footerText;
        }catch (final NullStateException ex){
            return;
        }
    }

    public boolean isNoPrint() {
        return noPrint;
    }

    public void setNoPrint(final boolean noPrint) {
        try {
            this.noPrint = noPrint;
        }catch(final NullStateException ex){
            return;
        }
    }

    public final void loadAttributes(final Attributes attributes) {
        // noPrint defaults to true when the attribute is absent. SAX getIndex returns -1 for a
        // missing name, so only a present "npr" is parsed.
        noPrint = true;
        if (attributes.getIndex("npr") > NOT_FOUND) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
            // clears the flag.
            noPrint = Boolean.parseBoolean(attributes.getValue("npr"));
        }
    }

    @Override
    public String toString() {
        try{
            // A sheet without a title prints as "unknown".
            final String str = getTitle();
            if (str != null) {
                return str;
            }
            return "unknown";
        }catch (final NullStateException ex){
            return null;
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
    }

    public void setActiveCell(final int row, final int column) {
        if (grid==null){
            return;
        }
        this.grid.validateRow(row, false);
        this.grid.validateColumn(column, false);
        int viewCol = grid.modelToViewColumn(column);
        // In edit modes other than 0 and MODE_TWO, the whole row is selected as well and the given
        // cell becomes the anchor.
        if (editMode != 0 && editMode != MODE_TWO) {
            selectRows(true, row, row);
            grid.anchorCell2 = new CellReference2(row, column);
        }
        // Pixel bounds use the column's view position, not its model index.
        final int leftTopX = grid.getColumnLeft(viewCol);
        final int leftTopY = grid.getRowTop(row);
        final int rightBottomX = grid.getColumnRight(viewCol);
        final int rightBottomY = grid.getRowBottom(row);
        final Rectangle rect = new Rectangle(leftTopX, leftTopY, rightBottomX - leftTopX,
                                             rightBottomY - rightBottomY);
    }

    public final void release() {
        // Editing is cancelled while the table still exists, since the editor is reached through
        // it.
        if (this.getTable().getCellEditor() != null) {
            this.getTable().getCellEditor().cancelCellEditing();
        }
        // Remove listeners
        EventListener[] listeners = cellChangeListeners.getListeners(CellChangeListener.class);
        for (int index = 0; index < listeners.length; index++) {
            cellChangeListeners.remove(CellChangeListener.class,
                                       (CellChangeListener) listeners[index]);
        }
        listeners = itemListeners.getListeners(CellEventListener.class);
        for (int index = 0; index < listeners.length; index++) {
            itemListeners.remove(CellEventListener.class,
                                 (CellEventListener) listeners[index]);
        }
        listeners = modelListeners.getListeners(ItemsChangedListener.class);
        for (int index = 0; index < listeners.length; index++) {
            modelListeners.remove(ItemsChangedListener.class,
                                  (ItemsChangedListener) listeners[index]);
        }
        listeners = changeListeners.getListeners(ChangeListener3.class);
        for (int index = 0; index < listeners.length; index++) {
            changeListeners.remove(ChangeListener3.class,
                                   (ChangeListener3) listeners[index]);
        }
        // After release the listener lists, grid, scroll pane and row header model are null, and
        // getTable returns null. Release must run only once: a second call stops at the editor
        // check above.
        this.cellChangeListeners = null;
        this.itemListeners = null;
        this.modelListeners = null;
        this.changeListeners = null;
        WorkBook.removeAllListeners((Component) this);
        this.getWorkBook().clearUndoHistory();
        this.grid.dispose();
        this.grid = null;
        WorkBook.removeAllListeners(this.cellHandler);
        this.cellHandler.dispose();
        this.cellHandler = null;
        this.cellStyleService = null;
        // Empty panels replace the glass and content panes before the host frame is removed from
        // the scroll pane.
        hostFrame.setGlassPane(new JPanel());
        hostFrame.setContentPane(new JPanel());
        scrollPane.remove(hostFrame);
        scrollPane.setRowHeaderView(new JPanel());
        scrollPane.setColumnHeader(new JViewport());
        this.remove(scrollPane);
        scrollPane = null;
        headerModel.release();
        headerModel = null;
        hostFrame = null;
        this.cellStyle.detach(null);
        this.cellStyle = null;
    }

    public void setTitle(final String title) {
        try{
            this.title = title;
        }catch (final NullStateException ex){
            return;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    public GridTable getTable(){
        try{
            if (grid==null){
                return null;
            }
            return this.grid;
        }catch (final NullStateException ex){
            return null;
        }
    }

    public final SheetGlassPane getUndoHandler() {
        return this.cellStyle;
    }

    /**
     * Sums every row's height; with no grid the row count is 0 and so is the height.
     */
    public int getTotalHeight() {
        int height = 0;
        for (int index = 0; index < getRowCount4(); index++) {
            height += this.getRowHeight(index);
        }
        return height;
    }

    /**
     * Direct access to the Row model.
     *
     * @return RowNumberTable
     */
    public RowNumberTable getRowModel() {
        return this.headerModel;
    }

    public void clearRowHeaders() {
        try{
            for (int row = 0; row < getRowCount4(); row++) {
                this.setRowHeaderText("", row);
            }
            // After every label is blanked, the header width is set to 20.
            this.setRowHeaderWidth(20);
        }catch (final NullStateException ex) {
            return;
        }
    }
}
