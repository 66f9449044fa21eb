/*
 * Defines the base of a spreadsheet table model on Swing's AbstractTableModel. It keeps a dirty
 * flag and the index of the last row, and declares as abstract every operation a concrete sheet
 * must supply. Those operations cover cell values and formulas, formatting over rectangular
 * ranges, selection and clipboard work, row and column changes, bracket lists, print areas,
 * reading from SAX attributes and writing to output streams. The constructor and reset share one
 * rule: lastRow becomes one less than the row count, and the column count is not stored here.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

import org.xml.sax.Attributes;

/**
 * AbstractTableModel leaves getRowCount, getColumnCount and getValueAt unimplemented, and this
 * class does not supply them, so a concrete subclass must provide those three along with the
 * abstract methods below.
 */
public abstract class SpreadsheetModel extends AbstractTableModel {

    /**
     * Starts true and is set true again by reset. isDirty only reports it, and because the field
     * is public, outside code can clear or set it without going through any method.
     */
    public boolean dirty = true;
    /**
     * Holds the row count minus one, so a sheet built with 10 rows gets 9 and one built with 0
     * rows gets -1.
     */
    public int lastRow;
    // Sheet-level edit state, read when neither cell, row nor column sets one.
    public boolean defaultEditable = true;
    // Row flag marking the row just below the last used row; the two low bits hold the edit state.
    public static final int LAST_ROW_FLAG = 4;
    /**
     * Set to 8 when the class is initialized. It is public and not final, so any code can change
     * it after that point.
     */
    public static int DEFAULT_SIZE;
    static {
        try {
            DEFAULT_SIZE = 8;
        } catch (RangeException ignored) {
        }
    }

    /**
     * The columns argument is accepted but not kept. For example, rows = 20 leaves lastRow at 19,
     * and dirty keeps its initial true.
     */
    public SpreadsheetModel(int rows, int columns) {
        this.lastRow = rows - 1;
    }

    /**
     * Marks the model as changed before recording the new last row. As in the constructor, columns
     * has no effect here.
     */
    public void reset(int rows, int columns) {
        try {
            this.dirty = true;
            this.lastRow = rows - 1;
        } catch (RangeException ignored) {
        }

    }

    public boolean isDirty() {
        return this.dirty;
    }

    public abstract void clear();

    public abstract String getTitle();

    public abstract SpreadsheetPanel.GridTable getGridTable();

    public abstract SpreadsheetPanel getPanel();

    public abstract void selectCell(int rows, int columns);

    public abstract void setStyle(AddressFormatter formatter);

    /**
     * Declared apart from the public lastRow field, so a subclass decides whether these read or
     * write that field or keep a count of their own.
     */
    public abstract void setLastRow(int lastRow);

    public abstract int getLastRow();

    public abstract void recalculateCellsContaining(String text, boolean includeRef);

    public abstract void setColumnHeader(String name, int value);

    public abstract void pushCellReference(SpreadsheetCell cell);

    public abstract void refresh();

    public abstract void recalculateIfAutoCalc();

    public abstract void recalculateAll();

    /**
     * readAttributes, parseRow, parseCell and readFooter each receive a SAX Attributes object,
     * which holds the attributes of one element. They are therefore fed one element at a time by a
     * SAX handler, not the whole document.
     */
    public abstract void readAttributes(Attributes attributes);

    /**
     * Each writer here takes a raw OutputStream and declares IOException, so stream failures reach
     * the caller rather than being handled in this class.
     */
    public abstract void writeText(OutputStream out) throws IOException;

    public abstract void writeBinary(OutputStream out) throws IOException;

    public abstract CellFormat parseRow(Attributes attributes);

    public abstract SpreadsheetCell parseCell(Attributes attributes);

    public abstract void writeWithHeader(OutputStream out, boolean header) throws IOException;

    public abstract boolean captureCells(CellRange2[] ranges, boolean singleOnly);

    public abstract void cut();

    public abstract void cutText(String text);

    public abstract void copyText(String text);

    public abstract void copy();

    public abstract void pasteRows(boolean move);

    public abstract void paste(int mode);

    public abstract void swapCells(CellRange2 first, CellRange2 second);

    public abstract void copyCells(CellRange2[] source, CellRange2[] target, int rowOffset, int columnOffset, int mode, boolean flag);

    public abstract void clearClipboard();

    public abstract int getSelectionCount();

    public abstract CellRange2[] getSelections();

    public abstract void resetSelection(boolean selectAll);

    public abstract boolean isSheetSelected();

    public abstract boolean isRowSelected(int row);

    public abstract boolean isColumnSelected(int column);

    public abstract void applyFilter(boolean enabled, CellReference2 reference);

    /**
     * Range methods take the rectangle's corners in the order startRow, startColumn, endRow,
     * endColumn. The formatting setters below use the same order, while the matching getters take
     * a single row and column.
     */
    public abstract void fillRange(int startRow, int startColumn, int endRow, int endColumn);

    public abstract void clearRange(int startRow, int startColumn, int endRow, int endColumn);

    public abstract void attachPanel(int startRow, int startColumn, int endRow, int endColumn, JPanel panel);

    public abstract void mergeRange(int startRow, int startColumn, int endRow, int endColumn);

    public abstract void setValidation(int startRow, int startColumn, int endRow, int endColumn, CellValueFormatter formatter);

    public abstract CellValueFormatter getCell(int row, int column);

    public abstract CellValueFormatter getDefaultValidation(int row, int column);

    public abstract void setFont(Font font, int startRow, int startColumn, int endRow, int endColumn);

    public abstract Font getFont(int row, int column);

    /**
     * After the four corners come four edge values in the order top, left, bottom, right. Passing
     * them clockwise (top, right, bottom, left) would swap the left and right borders.
     */
    public abstract void setBorders(int startRow, int startColumn, int endRow, int endColumn, int top, int left, int bottom, int right);

    public abstract CellBorder getCellBorder(int row, int column);

    public abstract void setForeground(int startRow, int startColumn, int endRow, int endColumn, Color color);

    public abstract Color getForeground(int row, int column);

    public abstract String[] getTags(int row, int column);

    public abstract String[] getLabels(int row, int column, boolean flag);

    public abstract void setBackground(int startRow, int startColumn, int endRow, int endColumn, Color color);

    public abstract Color getBackground(int row, int column);

    public abstract void setAlignment(int startRow, int startColumn, int endRow, int endColumn, int alignment);

    public abstract int getAlignment(int row, int column);

    public abstract int getIndent(int row, int column);

    public abstract void setPadding(int startRow, int startColumn, int endRow, int endColumn, int padding);

    public abstract int getPadding(int row, int column);

    public abstract int getSpan(int row, int column);

    /**
     * The decimal and grouping characters are passed separately from the pattern string, so the
     * same pattern can be given different separators.
     */
    public abstract void setFormat(int startRow, int startColumn, int endRow, int endColumn, String format, char decimalChar, char groupChar, String text);

    public abstract FormatPattern getFormatter(int row, int column);

    public abstract FormatPattern getValidator(int row, int column);

    public abstract void setRangeNumberFormat(int startRow, int startColumn, int endRow, int endColumn, int rowSpan, int colSpan, int rowIndex);

    public abstract int getRowSpan(int row, int column);

    public abstract int getColSpan(int row, int column);

    public abstract int getRowIndex(int row, int column);

    public abstract void setWrap(int startRow, int startColumn, int endRow, int endColumn, int wrap);

    public abstract int getWrap(int row, int column);

    public abstract void setFormulasEnabled(boolean enabled);

    public abstract boolean isFormulasEnabled();

    public abstract void setLockLevel(int row, int column, int level);

    public abstract boolean isLocked(int row, int column);

    public abstract int getLockLevel(int row, int column);

    /**
     * The state value comes first and the position last. setLockLevel, by contrast, takes the
     * position first and the level last, so the argument order differs between these two setters.
     */
    public abstract void setEditState(int state, int row, int column);

    public abstract int getEditState(int row, int column);

    public abstract void setFlagByte(byte flag, int row, int column);

    public abstract boolean isNumeric(int row, int column);

    public abstract String getText(int row, int column);

    /**
     * getFormula, getNumber and getDependencies are the only methods in this class that declare
     * InvalidException. Callers of other getters such as getText or getDisplay see no such
     * exception in the signature.
     */
    public abstract String getFormula(int row, int column) throws InvalidException;

    public abstract String getDisplay(int row, int column);

    public abstract double getNumber(int row, int column) throws InvalidException;

    public abstract void placeComponent(Component component, int row, int column);

    public abstract Component getComponent(int row, int column);

    public abstract SpreadsheetCell getRowFormat(int row, int column);

    public abstract SpreadsheetCell getFormatAt(int row, int column, boolean create, boolean inherit);

    public abstract int getIndexAt(int row, int column);

    public abstract boolean isMerged(int row, int column);

    public abstract boolean contains(CellRange2[] ranges);

    public abstract void markCell(CellRange2 range, boolean marked);

    /**
     * Takes a raw ArrayList, and getHighlights returns one. The element type is therefore
     * unchecked, and callers must cast what they read.
     */
    public abstract void setSelections(ArrayList list);

    public abstract void setSelectionArray(Object[] values);

    public abstract void selectRange(int startRow, int startColumn, int endRow, int endColumn);

    public abstract void clearSelections();

    public abstract void setActiveRange(CellRange2 range);

    public abstract CellRange2 getActiveRange();

    public abstract void clearActiveRange();

    public abstract void clearHighlights();

    public abstract void setHighlights(CellRange2[] ranges);

    public abstract ArrayList getHighlights();

    public abstract WorkBook getWorkBook();

    public abstract ValueBase getDependencies(int row, int column) throws InvalidException;

    /**
     * addRows, insertRowsAt, removeRows, addColumns and removeColumns each take a starting index
     * and a count. Only insertRowsAt adds a boolean to choose whether to notify.
     */
    public abstract void addRows(int row, int count);

    public abstract void insertRowsAt(int row, int count, boolean notify);

    public abstract void setStyleFlags(int row, int column, int flags, boolean first, boolean second, boolean third);

    public abstract void removeRows(int row, int count);

    public abstract void setLocked(int row, int column, int value, boolean locked);

    public abstract void removeColumns(int column, int count);

    public abstract void addColumns(int column, int count);

    public abstract void applyStyleFlags(int row, int column, int flags, boolean first, boolean second, boolean third);

    public abstract void setMerged(int row, int column, int value, boolean merged);

    public abstract void setSpan(int row, int column, int span);

    public abstract void setHiddenAt(int row, int column, int value, boolean hidden);

    public abstract int getRowOffset(int row, int column);

    public abstract void addBracket(ColoredRange coloredRange);

    public abstract void setBrackets(ColoredRangeList list);

    public abstract ColoredRangeList getBrackets();

    public abstract ColoredRangeList getBracketsAt(int row, int column);

    public abstract void readFooter(Attributes attributes);

    public abstract void writeFooter(OutputStream out) throws IOException;

    /**
     * The print area is set by its four corners and read back as an int array. This class does not
     * fix the array's length or element order.
     */
    public abstract void setPrintArea(int startRow, int startColumn, int endRow, int endColumn);

    public abstract void clearPrintArea();

    public abstract int[] getPrintArea();
}
