/*
 * Represents a rectangular selection on a SpreadsheetPanel as a normalized pair of CellReference2
 * corners plus a type flag for cells, rows, columns or the whole sheet. The constructor and resize
 * classify the range by comparing raw bounds with the sheet's last indices, and mark open sides
 * with Integer.MAX_VALUE. getStart and getEnd turn those sentinels back into concrete sheet
 * coordinates, and most queries (containment, bounds, counts, clearing, editable search) go
 * through those two methods. captureCells stores per-cell snapshots in row-major order relative to
 * getStart, and getCellSnapshot and setCellSnapshot index them with the same formula, so the start
 * and column count must not change between capture and lookup.
 */
package unnamed;

import java.awt.Rectangle;

/**
 * 定义范围
 */

public class CellRange2 implements Cloneable {
    /** 定义范围为一行(或多行) */
    public static final int TYPE_ROWS = 1;

    /** 定义范围为一列(或多列) */
    public static final int TYPE_COLUMNS = 2;

    /** 定义范围为整个工作表 */
    public static final int TYPE_ALL = 4;

    /** 定义范围为一个(或多个)单元格 */
    public static final int TYPE_CELL = 8;
    
    /** 范围的起始单元格 */
    private CellReference2 start;

    /** 范围的结束单元格 */
    private CellReference2 end;
    
    /** 单元格所属的Sheet对象 */
    private SpreadsheetPanel sheet;
    
    /** 范围的起始列 */
    private int startColumn;

    /** 范围的起始行 */
    private int startRow;

    /** 范围的结束列 */
    private int endColumn;

    /** 范围的结束行 */
    private int endRow;

    /** 范围的类型 */
    private int type;
    
    /** 范围的单元格属性快照 **/
    private CellSnapshot[] cells;
    
    /**
     * A value of -1 at either end of an axis selects that whole axis. The int fields keep the raw,
     * possibly widened coordinates, while start and end receive the min/max-normalized corners.
     */
    public CellRange2(SpreadsheetPanel sheet, int ptStartCol, int ptStartRow, int ptEndCol, int ptEndRow, int nType) {
        this.sheet = sheet;
        startColumn = ptStartCol;
        endColumn = ptEndCol;
        startRow = ptStartRow;
        endRow = ptEndRow;
        
        // Last valid indices, used to detect a span that reaches from 0 to the end of the sheet.
        int nRows = sheet.getNbrRows() - 1;
        int nColumns = sheet.getModelColumnCount() - 1;
        
        // 如果是多选的列(行),设置起始行(列)为0,结束行(列)为最大值
		if (startColumn == -1 || endColumn == -1) {
			startColumn = 0;
			endColumn = Integer.MAX_VALUE;
		}
		if (startRow == -1 || endRow == -1) {
		    startRow = 0;
		    endRow = Integer.MAX_VALUE;
		}
		
        // 如果是一行(列),设置结束列(行)为最大值，范围类型为整列(整行)
        if ((startColumn == 0) && (endColumn == nRows) && (nRows != 0 || nType != TYPE_CELL && nType != TYPE_ROWS)) {
            endColumn = Integer.MAX_VALUE;
            nType = TYPE_COLUMNS;
		}
        // Same check for a span given in reverse order, so the sentinel lands on the start side
        // instead.
        if ((endColumn == 0) && (startColumn == nRows) && (nRows != 0 || nType != TYPE_CELL && nType != TYPE_ROWS)) {
            startColumn = Integer.MAX_VALUE;
            nType = TYPE_COLUMNS;
        }
        // Row counterpart, compared against the last getModelColumnCount() index and retyping to
        // TYPE_ROWS.
        if ((startRow == 0) && (endRow == nColumns) && (nColumns != 0 || nType != TYPE_CELL && nType != TYPE_ROWS)) {
            endRow = Integer.MAX_VALUE;
            nType = TYPE_ROWS;

        }
        if ((endRow == 0) && (startRow == nColumns) && (nColumns != 0 || nType != TYPE_CELL && nType != TYPE_ROWS)) {
            startRow = Integer.MAX_VALUE;
            nType = TYPE_ROWS;
        }
        
        // 设置范围类型
        if(((startColumn == Integer.MAX_VALUE) || (endColumn == Integer.MAX_VALUE)) && ((startRow == Integer.MAX_VALUE) || (endRow == Integer.MAX_VALUE)))
            nType = TYPE_ALL;

        // 重新设置行列为常规类型，始终起始单元格 <= 结束单元格
        int minColumn = Math.min(startColumn, endColumn);
        // Before this point, a range open on both axes is retyped TYPE_ALL; for example, all four
        // coordinates at -1 give 0..MAX_VALUE on each axis and TYPE_ALL. Normalizing makes start
        // the top-left corner, and MAX_VALUE sentinels survive here to be resolved by
        // getStart/getEnd.
        int maxColumn = Math.max(startColumn, endColumn);
        int minRow = Math.min(startRow, endRow);
        int maxRow = Math.max(startRow, endRow);
        start = new CellReference2(minColumn, minRow);
        end = new CellReference2(maxColumn, maxRow);
        
        this.type = nType;
    }
    
    /**
     * Uses the stored corners directly, not the resolved ones; rows 1..3 and columns 2..5 give 3 ×
     * 4 = 12. A SheetStateException3 yields 0.
     */
    public int getCellCount() {
        try {
            return Math.abs((end.getRow() - start.getRow() + 1) * (end.getColumn() - start.getColumn() + 1));
        } catch (SheetStateException3 ex) {
            return 0;
        }
    }
    
    /**
     * 单元格的删除、插入操作导致原有区域变化，移动区域范围
     */
    public void move(int nRows, int nColumns) {
        // A whole-sheet range is left alone. TYPE_COLUMNS ranges keep their rows, TYPE_ROWS ranges
        // keep their columns, and TYPE_CELL ranges shift on both axes.
        if (type == TYPE_ALL)
            return;
        if (type != TYPE_COLUMNS) {
            start.setRow(start.getRow() + nRows);
            end.setRow(end.getRow() + nRows);
            
            startColumn += nRows;
            endColumn += nRows;
        }
        if (type != TYPE_ROWS) {
            start.setColumn(start.getColumn() + nColumns);
            end.setColumn(end.getColumn() + nColumns);
            
            startRow += nColumns;
            endRow += nColumns;
        }
    }    
    
    /**
     * 平滑的改变选择区域大小
     * @param x 新的结束列
     * @param y 新的结束行
     */
    public void resize(int x, int y) {
        // Only the end changes and the raw start fields are reused, so the anchor of the selection
        // stays fixed while the far corner follows x and y.
        int nRows = sheet.getNbrRows() - 1;
        int nColumns = sheet.getModelColumnCount() - 1;
        
        endColumn = x;
        endRow = y;
        
        // A start that was widened to MAX_VALUE is pulled back to the last index so the new extent
        // can be classified again.
        if (startColumn == Integer.MAX_VALUE) startColumn = nRows;
        if (startRow == Integer.MAX_VALUE) startRow = nColumns;
        
        // 检测选择类型
        type = TYPE_CELL;
        // Unlike the constructor, classification restarts from TYPE_CELL and has no single-index
        // exception, so if the last index is 0, a span from 0 to 0 becomes TYPE_COLUMNS.
        if (startColumn == 0 && endColumn == nRows) {
            endColumn = Integer.MAX_VALUE;
            type = TYPE_COLUMNS;
        }
        else if (endColumn == 0 && startColumn == nRows) {
            startColumn = Integer.MAX_VALUE;
            type = TYPE_COLUMNS;
        }
        // A row match here overrides a column match made above, unless both axes end up open,
        // which the next check turns into TYPE_ALL.
        if (startRow == 0 && endRow == nColumns) {
            endRow = Integer.MAX_VALUE;
            type = TYPE_ROWS;
        }
        else if (endRow == 0 && startRow == nColumns) {
            startRow = Integer.MAX_VALUE;
            type = TYPE_ROWS;
        }
        if (((startColumn == Integer.MAX_VALUE) || (endColumn == Integer.MAX_VALUE)) && ((startRow == Integer.MAX_VALUE) || (endRow == Integer.MAX_VALUE)))
            type = TYPE_ALL;

        // 重设置正规范围
        int minColumn = Math.min(startColumn, endColumn);
        int maxColumn = Math.max(startColumn, endColumn);
        int minRow = Math.min(startRow, endRow);
        int maxRow = Math.max(startRow, endRow);
        start = new CellReference2(minColumn, minRow);
        end = new CellReference2(maxColumn, maxRow);
    }
    
    /**
     * 在系统坐标中返回起始单元格
     * @return 起始单元格
     */
    public CellReference2 getStart() {
        // Row, column and whole-sheet types get 0 in place of the missing coordinates in a new
        // reference. A TYPE_CELL range returns the stored start object itself.
        boolean bSyntheticStart = false;
        int nRow = start.getRow();
        int nColumn = start.getColumn();
        if (type == TYPE_ALL) {
            bSyntheticStart = true;
            nRow = 0;
            nColumn = 0;
        }
        if (type == TYPE_ROWS) {
            bSyntheticStart = true;
            nColumn = 0;
        }
        if (type == TYPE_COLUMNS) {
            bSyntheticStart = true;
            nRow = 0;
        }
        if (bSyntheticStart)
            return new CellReference2(start.getSheetName(), nRow, nColumn);
        else
            return start;
    }
    
    /**
     * These accessors resolve through getStart/getEnd, so MAX_VALUE sentinels are replaced by real
     * indices.
     */
    public int getStartRow() { return getStart().getRow(); }

    public int getStartColumn() { return getStart().getColumn(); }

    public int getEndRow() { return getEnd().getRow(); }

    public int getEndColumn() { return getEnd().getColumn(); }

    /**
     * 在系统坐标中返回结束单元格
     * @return 结束单元格
     */
    public CellReference2 getEnd() {
        // Builds a new reference only when a side was resolved, otherwise returns the stored end
        // object; a SheetStateException3 from the sheet yields null.
        try {
            boolean bSyntheticEnd = false;
            int nRow = end.getRow();
            int nColumn = end.getColumn();
            if (type == TYPE_ALL) {
                bSyntheticEnd = true;
                nColumn = sheet.getModelColumnCount() - 1;
                nRow = sheet.getNbrRows() - 1;
            }
            // The empty branch is the plain case; the else runs for TYPE_COLUMNS or an open row
            // end and uses the last sheet row, so with 50 rows a TYPE_COLUMNS range ends at row
            // 49.
            if (type != TYPE_COLUMNS && nRow != Integer.MAX_VALUE) {
            } else {
                bSyntheticEnd = true;
                nRow = sheet.getNbrRows() - 1;
            }
            // Same rule for columns: TYPE_ROWS or an open column end resolves to
            // getModelColumnCount() - 1.
            if (type != TYPE_ROWS && nColumn != Integer.MAX_VALUE) {
            } else {
                bSyntheticEnd = true;
                nColumn = sheet.getModelColumnCount() - 1;
            }
    
            if (bSyntheticEnd)
                return new CellReference2(end.getSheetName(), nRow, nColumn);
            else
                return end;
        } catch(SheetStateException3 ex) {
            return null;
        }
    }
    
    /**
     * Scans rightward from the start column for the first column whose toViewColumn is not -1, and
     * returns null if there is none. A negative or open (MAX_VALUE) end column makes the scan run to
     * the last model column.
     */
    public final CellReference2 findVisibleStart() {
        int col = start.getColumn();
        int row = start.getRow();
        // A view index of -1 counts as a hidden column; the start column is returned at once when
        // it is visible.
        int viewCol = sheet.getTable().modelToViewColumn(col);
        if (viewCol > -1)
            return new CellReference2(start.getSheetName(), row, col);

        int visibleCol = -1;
        int endCol = end.getColumn() < 0 || end.getColumn() == Integer.MAX_VALUE ? sheet.getModelColumnCount() - 1 : end.getColumn();
        for (int i = col; i <= endCol; i++) {
            viewCol = sheet.getTable().modelToViewColumn(i);
            if (viewCol == -1)
                continue;
            visibleCol = i;
            break;
        }

        if (visibleCol == -1)
            return null;        
        else
            return new CellReference2(start.getSheetName(), row, visibleCol);
    }

    /**
     * Mirrors findVisibleStart: the end is clamped to the sheet's last indices, then the scan
     * moves leftward down to the start column for the first column whose view index is not -1,
     * returning null if there is none.
     */
    public final CellReference2 findVisibleEnd() {
        // Clamping turns an open end into a real index; with 30 model columns, an end column of
        // MAX_VALUE becomes 29.
        int row = Math.min(sheet.getNbrRows() - 1, end.getRow());
        int col = Math.min(sheet.getModelColumnCount() - 1, end.getColumn());
        int viewCol = sheet.getTable().modelToViewColumn(col);
        if (viewCol > -1)
            return new CellReference2(end.getSheetName(), row, col);

        int visibleCol = -1;
        int colStart = start.getColumn();
        for (int i = col; i >= colStart; i--) {
            viewCol = sheet.getTable().modelToViewColumn(i);
            if (viewCol == -1)
                continue;
            visibleCol = i;
            break;
        }

        if (visibleCol == -1)
            return null;
        else
            return new CellReference2(end.getSheetName(), row, visibleCol);
    }
    
    /**
     * 当范围超出当前sheet，获取剪切的起始列
     * @return 返回起始列
     */
    public int getClampedStartColumn() {
        // Capped by the last index from getNbrRows(); returns 0 if the sheet throws.
        try {
            return Math.min(startColumn, sheet.getNbrRows() - 1);
        } catch (SheetStateException3 ex) {
            return 0;
        }
    }

    /**
     * 当范围超出当前sheet，获取剪切的起始行
     * @return 返回起始行
     */
    public final int getClampedStartRow() {
        // Reads the raw field, so a MAX_VALUE start is capped to getModelColumnCount() - 1; a
        // SheetStateException3 gives 0.
        try {
            return Math.min(startRow, sheet.getModelColumnCount() - 1);
        } catch (SheetStateException3 ex) {
            return 0;
        }
    }
    
    /**
     * 当范围超出当前sheet，获取剪切的结束列
     * @return 返回结束列
     */
    public int getClampedEndColumn() {
        try {
            // A MAX_VALUE end from an open axis becomes getNbrRows() - 1 here, and a sheet failure
            // gives 0.
            return Math.min(endColumn, sheet.getNbrRows() - 1);
        } catch (SheetStateException3 ex) {            
            return 0;
        }
    }
    
    /**
     * 当范围超出当前sheet，获取剪切的结束行
     * @return 返回结束行
     */
    public final int getClampedEndRow() {
        try {
            // Caps the raw end row by the last model-column index, with the same 0 fallback.
            return Math.min(endRow, sheet.getModelColumnCount() - 1);
        } catch (SheetStateException3 ex) {            
            return 0;
        }
    }
    
    /**
     * 自起始单元格向后查找第一个可编辑的单元格
     * @return 可编辑单元格的位置
     */
    public CellReference2 findFirstEditableCell() {
        // Walks the resolved range row by row, left to right within each row, and returns the
        // first cell that the model marks editable and whose column maps into the view; null when
        // none qualifies.
        CellReference2 cellRefStart = getStart();
        CellReference2 cellRefEnd = getEnd();
        for (int row = cellRefStart.getRow(); row <= cellRefEnd.getRow(); row++) {
            for (int col = cellRefStart.getColumn(); col <= cellRefEnd.getColumn(); col++) {
                if (sheet.getTable().getModel().isCellEditable(row, col) && sheet.getTable().modelToViewColumn(col) > -1)
                    return new CellReference2(sheet.getName(), row, col);
            }
        }        
        return null;
    }
    
    public SpreadsheetPanel getSheet() { return sheet; }
    
    /**
     * 返回当前表格模型
     * @return 当前表格模型
     */
    public final SpreadsheetModel getTableModel() {
        try {
            // Null when the sheet throws SheetStateException3, so callers must check before use.
            return (SpreadsheetModel)sheet.getTable().getModel();
        } catch (SheetStateException3 ex) {
            return null;
        }
    }
    
    public int getType() { return type; }
    
    /**
     * 获取范围的矩形边框
     * @return 边框
     */
    public final Rectangle getBounds() {
        // Rectangle x is the column and y the row, and width and height are inclusive counts;
        // start row 2, column 1 to end row 4, column 3 gives Rectangle(1, 2, 3, 3).
        try {
            CellReference2 st = getStart();
            CellReference2 ed = getEnd();
            return  new Rectangle(
                st.getColumn(),
                st.getRow(),
                ed.getColumn() - st.getColumn() + 1,
                ed.getRow() - st.getRow() + 1);
        } catch (SheetStateException3 ex) {
            return null;
        }
    }

    /**
     * 清空选择区域内的单元格
     */
    public final void clearCells() {
        // Iterates over the resolved corners, so open axes cover the whole sheet extent. Only
        // non-null cells that the model reports editable, at the cell's own row and column, get
        // null text.
        CellReference2 cellRefStart = getStart();
        CellReference2 cellRefEnd = getEnd();
        for (int row = cellRefStart.getRow(); row <= cellRefEnd.getRow(); row++) {
            for (int col = cellRefStart.getColumn(); col <= cellRefEnd.getColumn(); col++) {
                SpreadsheetCell cell = (SpreadsheetCell)sheet.getTable().getModel().getValueAt(row, col);
                if (cell != null && sheet.getTable().getModel().isCellEditable(cell.getRow(), cell.getCol()))
                    cell.setText((String)null, true);
            }
        }
    }
    
    /**
     * 查询是否包含制定的范围
     * @return 如果在范围内，返回true，否则返回false
     */
    public boolean containsRange(CellRange2 range) {
        // Only the two resolved corners of the other range are tested; for rectangles, both
        // corners inside means the whole range is inside.
        CellReference2 st = range.getStart();
        CellReference2 ed = range.getEnd();
        return containsPoint(st.getRow(), st.getColumn()) && containsPoint(ed.getRow(), ed.getColumn());
    }
    
    /**
     * 查询是否包含制定的单元格
     * @return 如果在范围内，返回true，否则返回false
     */
    public final boolean containsCell(SpreadsheetCell cell) {
        try {
            // A null cell or a SheetStateException3 yields false.
            if (cell == null)
                return false;
            return containsPoint(cell.getRow(), cell.getCol());
        } catch (SheetStateException3 ex) {
            return false;
        }
    }
    
    /**
     * 查询是否包含点
     * @return 如果在范围内，返回true，否则返回false
     */
    public final boolean containsPoint(int row, int col) {
        // Bounds are inclusive on both axes and use the resolved corners, so open sides end at the
        // sheet's last index.
        CellReference2 st = getStart();
        CellReference2 ed = getEnd();
        return (row >= st.getRow() && row <= ed.getRow() && col >= st.getColumn() && col <= ed.getColumn());
    }
    
    /**
     * 查询是否包含指定列
     * @return 在范围内，返回true，否则返回false
     */
    public final boolean containsColumn(int column) {
        try {
            // True only for whole-sheet ranges or TYPE_COLUMNS ranges spanning the column; a
            // TYPE_CELL range that covers the column still returns false.
            return type == TYPE_ALL || (type == TYPE_COLUMNS && column >= getStart().getColumn() && column <= getEnd().getColumn());
        } catch (SheetStateException3 ex) {
            return false;
        }
    }
    
    /**
     * 查询是否包含指定行
     * @return 在范围内，返回true，否则返回false
     */
    public final boolean containsRow(int row) {
        // Same rule for rows: only TYPE_ALL or a TYPE_ROWS range spanning the row counts.
        return (type == TYPE_ALL || (type == TYPE_ROWS && row >= getStart().getRow() && row <= getEnd().getRow()));
    }    
    
    /**
     * 判断当前范围是否与另一个范围重合
     * @return 重合返回true，否则返回false
     */
    public final boolean intersects(CellRange2 range) {
        try {
            // Rectangle.intersects needs overlapping area, so ranges that only touch, such as
            // columns 1..3 and 4..6, do not intersect.
            if (getBounds().intersects(range.getBounds()))
                return true;
            return false;
        } catch (SheetStateException3 e) {
         return false;
        }
    }
    
    /**
     * Deep-copies both corner references and every non-null snapshot so the copy can be moved or
     * resized on its own; the sheet is shared. On CloneNotSupportedException the trace is printed
     * and whatever was built is returned, null if the shallow copy failed.
     */
    @Override
    public Object clone() {
        CellRange2 range = null;
        try {
            range = (CellRange2)super.clone();
            range.start = (CellReference2)start.clone();
            range.end = (CellReference2)end.clone();
            
            if (cells != null) {
                range.cells = new CellSnapshot[cells.length];
                
                for (int i = 0; i < cells.length; i++)                
                    range.cells[i] = cells[i] == null ? null : (CellSnapshot)cells[i].clone();
            }
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        
        return range;
    }
    
    /**
     * 当范围是不规则范围时，返回范围的行数
     * @return 返回范围的行数
     */
    public int getRowCount() {
        // Full-height types report the sheet's row count; otherwise the inclusive span of resolved
        // rows, so rows 3..7 give 5. Null corners or a sheet failure give 0.
        try {
            if (getStart() == null || getEnd() == null)
                return 0;

            if (type == TYPE_ALL || type == TYPE_COLUMNS)
                return sheet.getNbrRows();
            else
                return getEnd().getRow() - getStart().getRow() + 1;
        } catch (SheetStateException3 ex) {
            return 0;
        }
    }
    
    /**
     * 当范围是不规则范围时，返回范围的列数
     * @return 范围的列数
     */
    public final int getColumnCount() {
        // Full-width types report the model column count; otherwise the inclusive span of resolved
        // columns, with the same 0 fallbacks.
        try {
            if (getStart() == null || getEnd() == null)
                return 0;

            if (type == TYPE_ALL || type == TYPE_ROWS)
                return sheet.getModelColumnCount();
            else
                return getEnd().getColumn() - getStart().getColumn() + 1;
        } catch (SheetStateException3 ex) {            
            return 0;
        }
    }
    
    /**
     * 保存单元格对象属性
     */
    public final void captureCells() {
        // The buffer holds rows × columns entries in row-major order relative to getStart; with 4
        // columns, the cell at offset row 1, column 2 goes to index 1 * 4 + 2 = 6. An empty range
        // leaves the previous buffer in place.
        int nRows = getRowCount();
        int nColumns = getColumnCount();
        
        if (nRows * nColumns <= 0)
            return;
        
        cells = new CellSnapshot[nRows * nColumns];
        for (int row = 0; row < nRows; row++) {
            int sheetRow = row + getStart().getRow();
            for (int col = 0; col < nColumns; col++) {
                int sheetColumn = col + getStart().getColumn();
                SpreadsheetCell cell = (SpreadsheetCell)getTableModel().getValueAt(sheetRow, sheetColumn);
                // Slots for absent cells stay null.
                if (cell == null)
                    continue;
                
                int nIndex = row * nColumns + col;
                cells[nIndex] = new CellSnapshot();
                
                //caching the cell data
                if (cell.getContentData() != null)
                    cells[nIndex].ref = (CellStyle)cell.getContentData().clone();
                
                // Style data is cloned, while the other properties are assigned as the cell's
                // getters return them.
                cells[nIndex].frame = cell.getSheet();
                cells[nIndex].args = cell.getDependents();
                cells[nIndex].value = cell.getValue();
                cells[nIndex].row = cell.getCombinedFlags();
                cells[nIndex].col = cell.getExtraFlags();
                cells[nIndex].sheetIndex = cell.getRow();
                cells[nIndex].flags = cell.getCol();
            }
        }
    }
    
    /**
     * Returns the internal buffer, null before any capture.
     */
    public final CellSnapshot[] getCells() { return cells; }
    
    /**
     * 返回当前范围中制定单元格对应的快照对象
     * @param nRow  查询的单元格行
     * @param nCol  查询的单元格列
     * @return CellSnapshot 快照对象
     */
    public final CellSnapshot getCellSnapshot(int nRow, int nCol) {
        int relRow = nRow - getStart().getRow();   // 相对单元格行
        int relCol = nCol - getStart().getColumn();    // 相对单元格列
        
        int nIndex = relRow * getColumnCount() + relCol;
        // Uses the same row-major index as captureCells; a negative index, no buffer or an index
        // past the end gives null.
        if (nIndex >= 0 && cells != null && cells.length > nIndex)
            return cells[nIndex];
        else
            return null;
    }
    
    /**
     * 根据指定单元格设置指定快照对象的值
     * @param cell  单元格模型对象
     * @param nRow  当前快照的行
     * @param nCol  当前快照的列
     */
    public final void setCellSnapshot(SpreadsheetCell cell, int nRow, int nCol) {
        // Needs a buffer from captureCells first; it creates or overwrites the snapshot at the
        // matching row-major index and clears ref when the cell has no content data. Only
        // SheetStateException3 is swallowed.
        try {
            // 确定当前快照对应的单元格的索引
            int relRow = nRow - getStart().getRow();   // 相对单元格行
            int relCol = nCol - getStart().getColumn();    // 相对单元格列
            
            int nIndex = relRow * getColumnCount() + relCol;
            if (cells[nIndex] == null)
                cells[nIndex] = new CellSnapshot();
            
            if (cell.getContentData() == null)
                cells[nIndex].ref = null;
            else
                cells[nIndex].ref = (CellStyle)cell.getContentData().clone();
            
            cells[nIndex].frame = cell.getSheet();
            cells[nIndex].args = cell.getDependents();
            cells[nIndex].value = cell.getValue();
            cells[nIndex].row = cell.getCombinedFlags();
            cells[nIndex].col = cell.getExtraFlags();
            cells[nIndex].sheetIndex = cell.getRow();
            cells[nIndex].flags = cell.getCol();
        } catch (SheetStateException3 ex) {
        }
    }
    
    @Override
    public String toString() {
        // Prefixes the sheet title, wrapped in single quotes when DateValue.needsQuoting says so,
        // followed by '!', then the start and end joined by '-'.
        String str = "";
        
        if (sheet != null) {
            String quote = "";
            if (DateValue.needsQuoting(sheet.getTitle())) 
                quote = "'";
            
            str = quote + sheet.getTitle() + quote + "!";
        }
        
        // Uses the stored corners, so open sides print as CellReference2 renders MAX_VALUE.
        return str + start + "-" + end;
    }
}
