package unnamed;

/**
 * Cells are stored lazily. The row array grows on demand but never past rowCount, and a row's cell
 * array is created only when a cell in it is first set. Heights, widths and flags are always sized
 * to the full row and column counts. Row and column data grow on demand and are not bounded by
 * those counts.
 */
public class SheetGrid {

    /**
     * Upper limit on how many rows past the written one setCell allocates when it grows the row
     * array.
     */
    public static final int MAX_CHUNK = 100;

    /**
     * A null or missing row means every cell in that row is empty.
     */
    private Object[][] cells = new Object[0][];
    /**
     * Entries never set read as null, and the array can be shorter than rowCount.
     */
    private Object[] rowData = new Object[0];
    private Object[] colData = new Object[0];

    /** Row heights */
    public int[] rowHeights;
    /** Column widths */
    public int[] columnWidths;

    /**
     * Flags are held as bytes; a new row or column starts at 0.
     */
    private byte[] rowFlags;
    private byte[] columnFlags;
    private int columnCount;
    private int rowCount;
    private int selection = 0;
    private boolean enabled = true;

    /**
     * Creates an instance of this grid with the specified number of rows
     * and columns
     */
    public SheetGrid(int rows, int columns) {

        // Cell storage is not allocated here; only the per-row and per-column sizing arrays are.
        columnCount = columns;
        rowCount = rows;

        rowHeights = new int[rowCount];
        columnWidths = new int[columnCount];
        rowFlags = new byte[rowCount];
        columnFlags = new byte[columnCount];
    }

    /**
     * Obtains the number of cells in this structure.
     */
    public int cellCount() {

        // Counts cell slots in allocated rows, empty ones included, and skips rows never
        // allocated. For example, 3 allocated rows times 4 columns gives 12.
        try {

            // Allocated rows times the column count
            int allocated = 0;
            for (int i = 0; i < cells.length; i++)
                if (cells[i] != null)
                    allocated++;
            return allocated * columnCount;

        } catch (GridIndexException ex) {

            return 0;
        }
    }

    /**
     * Sets the contents of a specified cell in the grid
     *
     * @param row The row index
     * @param col The column index
     * @param text The value to set
     * @throws java.lang.IllegalArgumentException
     * @return The previous value of the cell
     */
    public Object setCell(int row, int col, Object text) {

        // Negative indexes, and indexes at or beyond the row or column count, throw.
        if (row < 0 || col < 0)
            throw new IllegalArgumentException();

        Object oldText;

        if (row < rowCount && col < columnCount) {

            // Grows to at most MAX_CHUNK rows past the target, capped at rowCount. With rowCount
            // 1000, row 5 gives length 105, while row 950 gives 950 + 50 = 1000. Since row <
            // rowCount, the new length is always at least row + 1.
            if (row >= cells.length) {

                // Reallocate the array
                Object[][] coldCells = new Object[row + Math.min(
                        MAX_CHUNK, rowCount - row)][];
                // Existing rows keep their indexes; the added slots stay null until written.
                System.arraycopy(cells, 0, coldCells, 0, cells.length);
                cells = coldCells;
            }

            // Each row is allocated at the column count in effect at the time it is created.
            if (cells[row] == null) {

                cells[row] = new Object[columnCount];
            }

            // Preserve the old value of this cell
            oldText = cells[row][col];

            // Set the cell onto its new value
            cells[row][col] = text;
        }
        else
            throw new IllegalArgumentException();

        // Return the old value
        return oldText;
    }

    /**
     * Obtains the number of rows in this grid.
     */
    public int getRowCount() {


        return rowCount;
    }

    /**
     * Obtains the number of columns in this grid.
     */
    public int getColumnCount() {


        return columnCount;
    }

    /**
     * Searches within the cells of this structure for the presence of the
     * specified string and updates the value of each matching cell.
     *
     * @param search Text for which to search; null matches every cell
     * @param includeRef Also match cells whose text contains "#REF!"
     * @return true if at least one cell matched
     */
    public boolean findText(String search, boolean includeRef) {

        // We didn't find anything yet
        boolean found = false;

        // If the search string is null then every cell matches
        String match = search == null ? null : search.toUpperCase();

        String searchUp;
        int row;

        // Scan for cells with text matching the search string
        for (row = 0; row < cells.length; row++) {

            // Unallocated rows hold no cells and are skipped.
            if (cells[row] != null) {

                for (int col = 0; col < cells[row].length; col++) {

                    // Every non-null cell must be a SpreadsheetCell; any other object stored
                    // through setCell throws ClassCastException here.
                    SpreadsheetCell cell = ((SpreadsheetCell) cells[row][col]);
                    // Cells with null raw text never match, even when search is null.
                    if (cell != null && cell.getRawText() != null) {

                        // Search the text by first standardizing to all uppercase
                        searchUp = cell.getRawText();
                        // The search text is case-insensitive, but the "#REF!" check is made
                        // against the raw text as is. The matched cell's own raw text is
                        // re-applied to it.
                        if (match == null || searchUp.toUpperCase().indexOf(match) >= 0
                                || (includeRef && searchUp.indexOf("#REF!") >= 0)) {

                            // Found it!
                            found = true;

                            // Update the value
                            cell.setText(searchUp, false);
                        }
                    }
                }
            }
        }

        // The scan does not stop at the first match; every matching cell is updated before this
        // returns.
        return found;
    }

    /**
     * Updates all the cells within the grid, and presumably forces
     * a recalculation of each
     */
    public final void recalculateAll() {

        // Examine each row
        for (int row = 0; row < cells.length; row++) {

            if (cells[row] != null) {

                // Examine the row's cells
                for (int col = 0; col < cells[row].length; col++) {

                    // Same rule as findText: stored cells must be SpreadsheetCell.
                    SpreadsheetCell cell = ((SpreadsheetCell) cells[row][col]);

                    if (cell != null) {

                        // Force an update of the cell's value
                        cell.updateValue(true, false);
                    }
                }
            }
        }
    }

    /**
     * Obtains a cell from the grid
     *
     * @param row The row index
     * @param col The column index
     * @return An object representing the cell, or null
     */
    public Object getCell(int row, int col) {

        // Rows at or beyond the allocated length, or never written, read as empty.
        if (row < 0 || col < 0)
            return null;

        // Index must be valid and the row must exist
        if (row < cells.length && cells[row] != null)
            return cells[row][col];

        // If the row didn't exist then it's as good as empty, so return empty
        return null;
    }

    /**
     * Inserts a number of rows into the grid at the specified row
     *
     * @param row The row at which new rows will be inserted
     * @param rowCount The number of rows to insert
     * @throws java.lang.IllegalArgumentException
     */
    public void insertRows(int row, int rowCount) {

        // The parameter rowCount shadows the field, so the field is always reached through
        // this.rowCount.
        if (row < 0 || rowCount < 1)
            throw new IllegalArgumentException();

        // Only rows already allocated are shifted. For example, with 3 allocated rows, inserting 2
        // at row 1 gives length 5: old rows 1 and 2 move to 3 and 4, and rows 1 and 2 become null.
        if (row < cells.length) {

            // Insert new row space into the specified area
            Object[][] coldCells = new Object[cells.length + rowCount][];

            if (row > 0)
                System.arraycopy(cells, 0, coldCells, 0, row);
            System.arraycopy(cells, row, coldCells, row + rowCount,
                    cells.length - row);
            cells = coldCells;
        }

        // Row data is shifted only when it extends past the insertion point.
        if (row < rowData.length) {

            // Insert new row data space into the specified area
            Object[] coldData = new Object[rowData.length + rowCount];

            if (row > 0)
                System.arraycopy(rowData, 0, coldData, 0, row);
            System.arraycopy(rowData, row, coldData, row + rowCount,
                    rowData.length - row);
            rowData = coldData;
        }

        // Update the row count
        this.rowCount = this.rowCount + rowCount;

        // Shift all the row heights
        int[] coldHeights = new int[this.rowCount];
        // this.rowCount already includes the new rows here. row must not exceed the old row count,
        // or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(rowHeights, 0, coldHeights, 0, row);
        System.arraycopy(rowHeights, row, coldHeights, row + rowCount,
                rowHeights.length - row);

        // Initialize the new heights
        for (int i = 0; i < rowCount; i++)
            coldHeights[row + i] = 0;

        // Update the rows heights array
        rowHeights = coldHeights;

        // Shift all the row flags
        byte[] coldFlags = new byte[this.rowCount];
        // The inserted rows' flags are left at 0 by the new array.
        System.arraycopy(rowFlags, 0, coldFlags, 0, row);
        System.arraycopy(rowFlags, row, coldFlags, row + rowCount,
                rowFlags.length - row);

        // Update the rows flags array
        rowFlags = coldFlags;
    }

    /**
     * Removes a number of rows from the grid at the specified row
     *
     * @param row The row at which to remove rows
     * @param rowCount The number of rows to remove
     * @throws java.lang.IllegalArgumentException
     */
    public void removeRows(int row, int rowCount) {

        // The row count must not fall below zero; the arrays sized from this.rowCount - rowCount
        // require that row + rowCount does not exceed the current row count.
        if (row < 0 || rowCount < 1)
            throw new IllegalArgumentException();

        // Remove rows from the specified area
        if (row < cells.length) {

            // Don't remove more rows than actually exist
            int count = rowCount;
            // Clamped to the allocated rows. With 10 allocated, row 8 and rowCount 5 remove 2,
            // leaving a length of 8.
            if (row + rowCount > cells.length)
                count = cells.length - row;

            Object[][] coldCells = new Object[cells.length - count][];

            if (row > 0)
                System.arraycopy(cells, 0, coldCells, 0, row);
            // The rows after the removed range close the gap.
            System.arraycopy(cells, row + count, coldCells, row,
                    coldCells.length - row);
            cells = coldCells;
        }

        if (row < rowData.length) {

            // Don't remove more rows than actually exist
            int count = rowCount;
            // Clamped the same way against the row data length.
            if (row + rowCount > rowData.length)
                count = rowData.length - row;

            Object[] coldData = new Object[rowData.length - count];

            if (row > 0)
                System.arraycopy(rowData, 0, coldData, 0, row);
            System.arraycopy(rowData, row + count, coldData, row,
                    coldData.length - row);
            rowData = coldData;
        }

        // Shift all the row heights
        int[] coldHeights = new int[this.rowCount - rowCount];
        byte[] coldFlags = new byte[this.rowCount - rowCount];

        // Step through all the rows, skipping those being removed
        int newRow = 0;
        // Keeps only indexes outside [row, row + rowCount - 1]. Removing 2 rows at 1 from 5 keeps
        // old rows 0, 3 and 4.
        for (int i = 0; i < this.rowCount; i++) {

            if (i < row || i > row + rowCount - 1) {

                // Outside the removed rows so copy over the heights and
                // flags
                coldHeights[newRow] = rowHeights[i];
                coldFlags[newRow] = rowFlags[i];

                newRow++;
            }
        }

        // Copy in the new arrays
        rowHeights = coldHeights;
        // The row count is updated only after this point, because the loop above reads the old
        // value.
        rowFlags = coldFlags;

        // Update the row count
        this.rowCount = this.rowCount - rowCount;
    }

    /**
     * Inserts a number of columns into the grid at the specified column
     *
     * @param col The column at which new columns will be inserted
     * @param columnCount The number of columns to insert
     * @throws java.lang.IllegalArgumentException
     */
    public final void insertColumns(int col, int columnCount) {

        if (col < 0 || columnCount < 1)
            throw new IllegalArgumentException();

        // Update each row in turn
        for (int i = 0; i < cells.length; i++) {

            // Only allocated rows are widened; unallocated rows stay null and pick up the new
            // width when first written.
            if (cells[i] != null) {

                // Insert new column space into the row
                Object[] coldRow = new Object[this.columnCount + columnCount];

                if (col > 0)
                    System.arraycopy(cells[i], 0, coldRow, 0, col);
                System.arraycopy(cells[i], col, coldRow, col + columnCount,
                        cells[i].length - col);
                cells[i] = coldRow;
            }
        }

        // Column data is shifted only when it extends past the insertion point.
        if (col < colData.length) {

            // Insert new column data space into the specified area
            Object[] coldData = new Object[colData.length + columnCount];

            if (col > 0)
                System.arraycopy(colData, 0, coldData, 0, col);
            System.arraycopy(colData, col, coldData, col + columnCount,
                    colData.length - col);
            colData = coldData;
        }

        // Update the column count
        this.columnCount = this.columnCount + columnCount;

        // Shift all the column widths
        int[] coldWidths = new int[this.columnCount];
        // this.columnCount is updated only after the row loop, which sizes rows from the old
        // count. col must not exceed the old column count, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(columnWidths, 0, coldWidths, 0, col);
        System.arraycopy(columnWidths, col, coldWidths, col + columnCount,
                columnWidths.length - col);

        // Initialize the new widths
        for (int i = 0; i < columnCount; i++)
            coldWidths[col + i] = 0;

        // Update the widths array
        columnWidths = coldWidths;

        // Shift all the column flags
        byte[] coldFlags = new byte[this.columnCount];
        System.arraycopy(columnFlags, 0, coldFlags, 0, col);
        System.arraycopy(columnFlags, col, coldFlags, col + columnCount,
                columnFlags.length - col);

        // Update the column flags array
        columnFlags = coldFlags;
    }

    /**
     * Removes a number of columns from the grid at the specified column
     *
     * @param col The column from which to remove columns
     * @param columnCount The number of columns to remove
     * @throws java.lang.IllegalArgumentException
     */
    public final void removeColumns(int col, int columnCount) {

        if (col < 0 || columnCount < 1)
            throw new IllegalArgumentException();

        // Update each row in turn
        for (int i = 0; i < cells.length; i++) {

            if (cells[i] != null) {

                // Remove the cells from the row
                Object[] coldCells = new Object[this.columnCount - columnCount];

                if (col > 0)
                    System.arraycopy(cells[i], 0, coldCells, 0, col);
                // Copies the columns after the removed range. col + columnCount must not exceed
                // the current column count.
                System.arraycopy(cells[i], col + columnCount, coldCells, col,
                        this.columnCount - col - columnCount);
                cells[i] = coldCells;
            }
        }

        if (col < colData.length) {

            // Don't remove more columns than actually exist
            int count = columnCount;
            // Clamped to the stored column data. With length 4, col 3 and columnCount 2 remove 1.
            if (col + columnCount > colData.length)
                count = colData.length - col;

            // Remove column data from the specified area
            Object[] coldData = new Object[colData.length - count];

            if (col > 0)
                System.arraycopy(colData, 0, coldData, 0, col);
            System.arraycopy(colData, col + count, coldData, col,
                    coldData.length - col);
            colData = coldData;
        }

        // Shift all the column widths
        int[] coldWidths = new int[this.columnCount - columnCount];
        byte[] coldFlags = new byte[this.columnCount - columnCount];

        // Step through each column, omitting ones that are being removed
        int newCol = 0;
        for (int i = 0; i < this.columnCount; i++) {

            // Keeps only indexes outside [col, col + columnCount - 1].
            if (i < col || i > col + columnCount - 1) {

                // Outside the removed columns so copy over the width
                // and flag
                coldWidths[newCol] = columnWidths[i];
                coldFlags[newCol] = columnFlags[i];

                newCol++;
            }
        }

        // Copy in the new arrays
        columnWidths = coldWidths;
        // The column count is updated last because both loops above read the old value.
        columnFlags = coldFlags;

        // Update the column count
        this.columnCount = this.columnCount - columnCount;
    }

    /**
     * Obtains the data for the column at the given index
     *
     * @param col The column index
     * @return The object representing the column data
     */
    public final Object getColumnData(int col) {

        try {
            // Columns past the stored data, or never set, read as null.
            if (col < colData.length)
                return colData[col];
        }
        catch(GridIndexException ex) {

            return null;
        }

        // No data--return null
        return null;
    }

    /**
     * Obtains the row data for the row at the given index
     *
     * @param row The row index
     * @return The object representing the row data
     */
    public final Object getRowData(int row) {

        try{

            // Rows past the stored data, or never set, read as null.
            if (row < rowData.length)
                return rowData[row];
        }
        catch(GridIndexException ex) {

            return null;
        }

        // No data--return null
        return null;
    }

    /**
     * Applies data to the specified column, extending
     * the data array if necessary
     *
     * @param col The column index
     * @param data The data to apply
     */
    public final void setColumnData(int col, Object data) {

        // Grows to exactly col + 1, not bounded by the column count. With length 2 and col 5 the
        // new length is 6, and slots 2 through 4 are null.
        if (col >= colData.length) {

            // Reallocate the column data array
            Object[] coldData = new Object[col + 1];
            System.arraycopy(colData, 0, coldData, 0, colData.length);
            colData = coldData;
        }

        // Set the data into the specified column
        colData[col] = data;
    }

    /**
     * Applies data to the specified row, extending
     * the data array if necessary
     *
     * @param row The row index
     * @param data The data to apply
     */
    public final void setRowData(int row, Object data) {

        // Grows to exactly row + 1, not bounded by the row count.
        if (row >= rowData.length) {

            // Reallocate the row data array
            Object[] coldData = new Object[row + 1];
            System.arraycopy(rowData, 0, coldData, 0, rowData.length);
            rowData = coldData;
        }

        // Set the data into the specified row
        rowData[row] = data;
    }

    /**
     * Obtains the height of the specified row in pixels...or more specifically
     * logical units
     *
     * @param row index of the row; zero-offset
     * @return The row height
     */
    public final int getRowHeight(int row) {

        try {
            // Out-of-range rows read as 0, the same value as a row that was inserted and never
            // sized.
            if (row >= 0 && row < rowHeights.length)
                return rowHeights[row];
        }
        catch(GridIndexException ex) {

            // The row didn't exist
            return 0;
        }

        return 0;
    }

    /**
     * Sets the height of the specified row, in pixels...or more specifically
     * logical units
     *
     * @param row The row index
     * @param height Height in logical units
     */
    public final void setRowHeight(int row, int height) {

        try {

            // Out-of-range rows are ignored without error.
            if (row >= 0 && row < rowHeights.length)
                rowHeights[row] = height;
        }
        catch(GridIndexException ex) {


        }

    }

    /**
     * Obtains the width of the specified column in pixels...or more specifically
     * logical units
     *
     * @param column index of the column; zero-offset
     * @return The column width
     */
    public final int getColumnWidth(int column) {


        try {
            if (column >= 0 && column < columnWidths.length)
                return columnWidths[column];

        }
        catch(GridIndexException ex) {

            return 0;
        }

        return 0;
    }

    /**
     * Sets the width of the specified column, in pixels...or more specifically
     * logical units
     *
     * @param column The column index
     * @param width Width in logical units
     */
    public final void setColumnWidth(int column, int width) {

        // Out-of-range columns are ignored without error.
        if (column >= 0 && column < columnWidths.length)
            columnWidths[column] = width;
    }

    /**
     * Sets the mark flag of the specified row
     *
     * @param row The row index
     * @param flag The data to apply
     */
    public final void setRowFlag(int row, byte flag) {

        // Out-of-range rows are ignored without error.
        if (row >= 0 && row < rowFlags.length)
            rowFlags[row] = flag;
    }

    /**
     * Obtains the mark flag of the specified row
     *
     * @param row The row index
     * @return The data
     */
    public final byte getRowFlag(int row) {

        try {
            if (row >= 0 && row < rowFlags.length)
                return rowFlags[row];
        }
        catch(GridIndexException ex) {

            // We'll return zero, indicating no mark
            return 0;
        }

        return 0;
    }

    /**
     * Applies a mark flag to the specified column
     *
     * @param col The column index
     * @param flag The data to apply
     */
    public final void setColumnFlag(int col, byte flag) {

        try {
            // Out-of-range columns are ignored without error.
            if (col >= 0 && col < columnFlags.length)
                columnFlags[col] = flag;
        }
        catch(GridIndexException ex) {

        }
    }

    /**
     * Obtains the mark flag of the specified column
     *
     * @param col The column index
     * @return The data
     */
    public final int getColumnFlag(int col) {

        // The stored byte widens to int with its sign, so a flag of (byte) 0x80 returns -128.
        try{

            // Ensure the column exists
            if (col >= 0 && col < columnFlags.length)
                return columnFlags[col];
        }
        catch(GridIndexException ex)
        {

            return 0;
        }

        return 0;
    }
}
