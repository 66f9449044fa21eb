/*
 * Table model behind one worksheet grid. It stores cells in a SheetGrid and layers formatting and
 * edit state over a sheet default, per-column and per-row formats, and the cell itself. It also
 * keeps the list of selected ranges that cut, copy, paste and formatting commands act on. The
 * table view reads values through getValueAt, which creates a SpreadsheetCell on first access,
 * while commands reach the owning WorkBook through gridTable's panel to group changes with
 * beginUpdate and endUpdate and to record undoable edits. Clipboard work uses two clipboards: the
 * workbook's own carries cell ranges for paste, and the system clipboard carries tab-separated
 * text. Row and column insertion and deletion update the grid, the flag arrays, the format lists,
 * the selections and each cell's stored coordinates together, and the write and read methods save
 * and load the sheet as XML-like elements.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import org.xml.sax.Attributes;

public class WorkSheetTableModel extends SpreadsheetModel implements ClipboardOwner
{
    /**
     * Owning table view, set only by the constructor; every use of the panel, the workbook, column
     * headers, the active cell and the cell editor goes through it.
     */
    private SpreadsheetPanel.GridTable gridTable;
    /**
     * Stored by setFormulasEnabled and read by isFormulasEnabled; clear() puts it back to true.
     */
    private boolean formulasEnabled = true;
    /**
     * Sheet-wide layer of the flag bytes that setFlagByte writes and getIndexAt ORs together with
     * rowFlags and columnFlags.
     */
    private byte defaultFlags;
    /**
     * One flag byte per row, written by setFlagByte; row insertion and deletion rebuild the array
     * so index r keeps following the same row. These bytes are separate from the row flags kept
     * inside grid, which hold the edit state and the last-row marker.
     */
    private byte[] rowFlags;
    /**
     * One flag byte per column, rebuilt on column insertion and deletion in the same way as
     * rowFlags.
     */
    private byte[] columnFlags;
    
    /** Print area as start row, start column, end row, end column. */
    private int[] printArea;

    /**
     * Sheet-wide format and the last fallback of every inherited lookup; the range setters write
     * here when both the start row and the start column are NO_INDEX.
     */
    private CellFormat defaultFormat;
    /**
     * Per-column formats indexed by column; a slot stays null until ensureColumnFormat creates a
     * format there. The constructor sizes the list to the column count, and column insertion and
     * deletion insert or remove slots so each format stays with its column.
     */
    private Vector columnFormats;
    /**
     * Per-row formats, kept like columnFormats but starting empty; ensureRowFormat grows the list
     * only up to the highest row that needs a format.
     */
    private Vector rowFormats;
    /** Cells in a grid. */
    private SheetGrid grid;

    /**
     * Colored row spans per column, saved by writeFooter, loaded by readFooter and shifted by row
     * insertion and deletion.
     */
    private ColoredRangeList brackets = new ColoredRangeList();
    /**
     * Stored and returned by setActiveRange, getActiveRange and clearActiveRange; nothing else
     * here reads it.
     */
    private CellRange2 activeRange;
    /**
     * Ranges filled by highlightRange and setHighlights and handed out by getHighlights;
     * lostOwnership, clearClipboard, a finished move in copyCells, clear and reset empty it.
     */
    private ArrayList highlightRanges;
    
    /**
     * Stored by setStyle and dropped by clear().
     */
    private AddressFormatter formatter;
    /**
     * Current selection as CellRange2 objects in the order they were added. markCell points
     * gridTable.selectionIndex at the last one, and row insertion, row deletion and column
     * insertion reselect a cell from it. setSelections adopts the caller's list itself rather than
     * a copy.
     */
    public ArrayList selections;
    /**
     * Emptied by clear() and reset(); nothing else here reads or writes it.
     */
    public ArrayList savedSelections;
    
    /**
     * When false, markCell refuses a new range whose row and column counts equal those of any
     * range already selected.
     */
    private boolean allowDuplicates;
    /**
     * Element and attribute names of the sheet's XML-like save format; writeText, writeBinary,
     * writeWithHeader and writeFooter spell the same names as literals.
     */
    public static final String DEFAULT_TAG = "default";
    public static final String DEFAULT_END_TAG = "</default>";
    public static final String TAG_OPEN = "<";
    public static final String CELL_TAG = "cell";
    public static final String ROW_TAG = "row";
    public static final String COL_TAG = "col";
    public static final String COL_END_TAG = "</col>";
    public static final String INDEX_ATTR = "index";
    public static final String SIZE_ATTR = "size";
    public static final String LABEL_ATTR = "label";
    public static final String VALUE_OPEN_TAG = "<value>";
    public static final String VALUE_CLOSE_TAG = "</value>";
    public static final String SHEET_TAG = "sheet";
    public static final String CELL_END_TAG = "</cell>";
    public static final String EMPTY_TAG_END = " />";
    public static final String TAG_END = ">";
    public static final String NEWLINE = "\r\n";
    public static final String QUOTE = "\"";
    public static final String BRACKET_TAG = "bracket ";
    public static final String START_ROW_ATTR = "startrow";
    public static final String END_ROW_ATTR = "endrow";
    public static final String COLOR_ATTR = "color";
    /**
     * Static switch shared by every instance, set to true by copyCells for each snapshot it
     * handles and read back through isDebugFlag.
     */
    private static boolean debugFlag = false;

    /**
     * The flag arrays, the grid and columnFormats are all sized from rows and columns so their
     * indices line up with the superclass dimensions; columnFormats gets one null slot per column
     * through setSize, while rowFormats starts empty because ensureRowFormat grows it on demand.
     */
    public WorkSheetTableModel(SpreadsheetPanel.GridTable gridTable, int rows, int columns) {
        super(rows, columns);
        this.gridTable = gridTable;
        this.highlightRanges = new ArrayList();
        this.rowFlags = new byte[rows];
        this.columnFlags = new byte[columns];
        this.grid = new SheetGrid(rows, columns);
        this.selections = new ArrayList();
        this.savedSelections = new ArrayList();
        this.defaultFormat = new CellFormat();
        this.columnFormats = new Vector(columns);
        this.columnFormats.setSize(columns);
        this.rowFormats = new Vector();
        this.allowDuplicates = false;
    }

    /**
     * The workbook is reached through the table's panel; a SheetException on the way yields null
     * instead of propagating, the same catch-and-default pattern most methods here use.
     */
    @Override
    public final WorkBook getWorkBook() {
        try {
            return this.gridTable.getPanel().getWorkBook();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Counts come from grid, so they follow every insertion or removal done on the grid rather
     * than the size given to the superclass.
     */
    @Override
    public int getRowCount() {
        try {
            return this.grid.getRowCount();
        } catch (SheetException ex) {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        try {
            return this.grid.getColumnCount();
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * Sends the Swing rows-deleted event first, then tells the panel's listeners through
     * fireItemRemoved with a CellChangeEvent whose notify flag is false.
     */
    @Override
    public void fireTableRowsDeleted(int firstRow, int endRow) {
        try {
            super.fireTableRowsDeleted(firstRow, endRow);
            CellChangeEvent event = new CellChangeEvent(this.getGridTable().getPanel(), firstRow, endRow, false);
            this.getGridTable().getPanel().fireItemRemoved(event);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Row-insertion notices from the table model path go through fireRowsInserted with notify
     * false, so the panel's item-added listeners hear these insertions too.
     */
    @Override
    public void fireTableRowsInserted(int firstRow, int endRow) {
        try {
            this.fireRowsInserted(firstRow, endRow, false);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Shared by fireTableRowsInserted and insertRowsAt; notify travels in the CellChangeEvent so
     * listeners can tell insertions made with notify from those made without.
     */
    public void fireRowsInserted(int firstRow, int endRow, boolean notify) {
        try {
            super.fireTableRowsInserted(firstRow, endRow);
            CellChangeEvent event = new CellChangeEvent(this.getGridTable().getPanel(), firstRow, endRow, notify);
            this.getGridTable().getPanel().fireItemAdded(event);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * After the Swing cell update the grid table gets the position through
     * fireCellChangedIfActive.
     */
    @Override
    public void fireTableCellUpdated(int row, int column) {
        try {
            super.fireTableCellUpdated(row, column);
            this.getGridTable().fireCellChangedIfActive(row, column);
        } catch (SheetException ex) {
            return;
        }
    }

    /** Intentionally empty. */
    @Override
    public void fireTableDataChanged() {
    }

    /**
     * lastRow lives in the superclass and is mirrored in the grid as LAST_ROW_FLAG on the row just
     * below it.
     */
    @Override
    public int getLastRow() {
        return super.lastRow;
    }

    /**
     * Moves the marker: the old row lastRow + 1 is masked down to its two low bits, which hold the
     * row's edit state, so its other bits are cleared too; then LAST_ROW_FLAG is ORed into the new
     * lastRow + 1. Example: going from 9 to 14 clears the flag on row 10 and sets it on row 15.
     * When lastRow + 1 is past the grid no row carries the marker, and updateLastRow then falls
     * back to the final row.
     */
    @Override
    public void setLastRow(int lastRow) {
        if (super.lastRow + 1 < this.getRowCount()) {
            this.grid.setRowFlag(super.lastRow + 1, (byte) (this.grid.getRowFlag(super.lastRow + 1) & 3));
        }

        super.lastRow = lastRow;
        if (super.lastRow + 1 < this.getRowCount()) {
            this.grid.setRowFlag(super.lastRow + 1, (byte) (this.grid.getRowFlag(super.lastRow + 1) | SpreadsheetModel.LAST_ROW_FLAG));
        }
    }

    /**
     * Recovers lastRow from the grid's marker after rows move: scanning upward, the first row
     * carrying LAST_ROW_FLAG is one past lastRow. Example: in a 30-row grid with the flag on row
     * 12, lastRow becomes 11; with no flag anywhere it becomes 29.
     */
    public void updateLastRow() {
        try {
            for (int row = this.getRowCount() - 1; row > -1; --row) {
                if ((this.grid.getRowFlag(row) & SpreadsheetModel.LAST_ROW_FLAG) == SpreadsheetModel.LAST_ROW_FLAG) {
                    super.lastRow = row - 1;
                    return;
                }
            }

            super.lastRow = this.getRowCount() - 1;
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public void setStyle(AddressFormatter formatter) {
        try {
            this.formatter = formatter;
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * ClipboardOwner callback: cut and copy register this model as owner of the workbook
     * clipboard, so when other contents replace theirs the copy highlights are cleared.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        this.clearHighlights();
    }

    /**
     * The reference carries the title of the cell's own sheet rather than this one's, so refresh
     * can resolve it on any sheet of the workbook.
     */
    @Override
    public final void pushCellReference(SpreadsheetCell cell) {
        try {
            this.gridTable.getPanel().getWorkBook().pushReference(new CellReference2(cell.getSheet().getGridTable().getPanel().getTitle(), cell.getRow(), cell.getCol()));
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Drains the workbook's reference store until popReference returns null and has each resolved
     * cell run updateValue(false, true). Each sheet is found by its title, and the cell through
     * getValueAt, which creates one at the reference when none exists yet.
     */
    @Override
    public final void refresh() {
        CellReference2 reference = this.gridTable.getPanel().getWorkBook().popReference();
        SpreadsheetCell cell = null;
        for (; reference != null; reference = this.gridTable.getPanel().getWorkBook().popReference()) {
            SpreadsheetModel model = this.gridTable.getPanel().getWorkBook().getSheetModel(reference.getSheetName());
            if (model != null) {
                cell = (SpreadsheetCell) model.getValueAt(reference.getRow(), reference.getColumn());
            }

            if (cell != null) {
                cell.updateValue(false, true);
            }
        }
    }

    @Override
    public final void recalculateIfAutoCalc() {
        // A full recalculation happens only while the workbook's automatic calculation is on.
        if (this.gridTable.getPanel().getWorkBook().isAutoCalcOn()) {
            this.recalculateAll();
        }
    }

    @Override
    public final void recalculateAll() {
        try {
            // Every cell in the grid is recalculated through grid itself.
            this.grid.recalculateAll();
            this.fireTableDataChanged();
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public final void recalculateCellsContaining(String text, boolean includeRef) {
        // The grid reports whether any cell matched text; the data-changed notice is sent only
        // then.
        if (this.grid.findText(text, includeRef)) {
            this.fireTableDataChanged();
        }
    }

    @Override
    public final void selectCell(int row, int column) {
        try {
            this.getGridTable().selectCellAndNotify(row, column);
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public final SpreadsheetPanel.GridTable getGridTable() {
        return this.gridTable;
    }

    @Override
    public SpreadsheetPanel getPanel() {
        try {
            return this.gridTable.getPanel();
        } catch (SheetException ex) {
            return null;
        }
    }

    @Override
    public final String getTitle() {
        try {
            // The title is the grid table's toString, while pushCellReference uses the panel's
            // getTitle.
            return this.getGridTable().toString();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Writes one self-closing col element per column with its index, its current width taken from
     * the table column, and its header label; readAttributes reads the same element back. Example:
     * column 2 at width 75 labelled Total gives an element with index 2, size 75 and label Total.
     */
    @Override
    public final void writeText(OutputStream stream) throws IOException {
        try {
            for (int column = 0; column < this.getColumnCount(); ++column) {
                WorkBook.writeRaw(stream, "<col");
                WorkBook.writeAttribute(stream, "index", column, true, true);
                WorkBook.writeAttribute(stream, "size", this.getGridTable().findTableColumn(column).getWidth(), true, true);
                WorkBook.writeAttribute(stream, "label", this.getColumnName(column), true, true);
                WorkBook.writeRaw(stream, " />\r\n");
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Applies one col element written by writeText. Without an index attribute nothing happens,
     * and an index outside the current column count is ignored, so columns are never created here.
     * A missing or negative size keeps the width and a missing label keeps the header. Non-numeric
     * index or size text makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public final void readAttributes(Attributes attributes) {
        int index = 0;
        int width = -1;
        String label = null;
        if (attributes.getIndex("index") > -1) {
            index = Integer.parseInt(attributes.getValue("index"));
            if (index >= 0 && index < this.getColumnCount()) {
                if (attributes.getIndex("size") > -1) {
                    width = Integer.parseInt(attributes.getValue("size"));
                }

                if (attributes.getIndex("label") > -1) {
                    label = attributes.getValue("label");
                }

                if (width >= 0) {
                    this.getGridTable().getColumnModel().getColumn(index).setPreferredWidth(width);
                }

                if (label != null) {
                    this.setColumnHeader(label, index);
                }
            }
        }
    }

    /**
     * Writes the format layers as default elements: first one for the sheet-wide format, then one
     * for each column holding a format, tagged with a col attribute, then one for each row format,
     * tagged with row. Each element opens a nested format element whose remainder CellFormat.write
     * emits, and parseRow maps those attributes back to the matching layer.
     */
    @Override
    public final void writeBinary(OutputStream stream) throws IOException {
        WorkBook.writeRaw(stream, "<default");
        WorkBook.writeRaw(stream, ">\r\n");
        WorkBook.writeRaw(stream, "<format");
        this.defaultFormat.write(stream);
        WorkBook.writeRaw(stream, "</default>\r\n");

        for (int column = 0; column < this.getColumnCount(); ++column) {
            if (this.findColumnFormat(column) != null) {
                WorkBook.writeRaw(stream, "<default");
                WorkBook.writeAttribute(stream, "col", column, true, true);
                WorkBook.writeRaw(stream, ">\r\n");
                WorkBook.writeRaw(stream, "<format");
                ((CellFormat) this.columnFormats.get(column)).write(stream);
                WorkBook.writeRaw(stream, "</default>\r\n");
            }
        }

        for (int row = 0; row < this.rowFormats.size(); ++row) {
            if (this.rowFormats.get(row) != null) {
                WorkBook.writeRaw(stream, "<default");
                WorkBook.writeAttribute(stream, "row", row, true, true);
                WorkBook.writeRaw(stream, ">\r\n");
                WorkBook.writeRaw(stream, "<format");
                ((CellFormat) this.rowFormats.get(row)).write(stream);
                WorkBook.writeRaw(stream, "</default>\r\n");
            }
        }
    }

    /**
     * A row attribute wins over col, and with neither the sheet default is returned. Row and
     * column formats are created on demand, so an out-of-range index throws InvalidArgumentException.
     */
    @Override
    public final CellFormat parseRow(Attributes attributes) {
        try {
            if (attributes.getIndex("row") > -1) {
                return this.ensureRowFormat(Integer.parseInt(attributes.getValue("row")));
            }
            if (attributes.getIndex("col") > -1) {
                return this.ensureColumnFormat(Integer.parseInt(attributes.getValue("col")));
            }
            return this.defaultFormat;
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Reads a cell element's row and col attributes and returns the cell there, created if needed,
     * so the caller can load its format and value into it. Both attributes are required, since
     * Integer.parseInt throws NumberFormatException on a null string; indices at or past the
     * current counts give null.
     */
    @Override
    public final SpreadsheetCell parseCell(Attributes attributes) {
        int row = Integer.parseInt(attributes.getValue("row"));
        int column = Integer.parseInt(attributes.getValue("col"));
        if (row < this.getRowCount() && column < this.getColumnCount()) {
            return this.getRowFormat(row, column);
        }
        return null;
    }

    /**
     * Emits one cell element per stored cell, row by row, with its row and col, its own format
     * through writeFormat and, when withValues is set and the cell has raw text, a value element
     * holding that text. Slots are read with grid.getCell, so unlike getValueAt no cell is created
     * while saving, and a cell whose stored coordinates lie outside the current counts is skipped.
     */
    @Override
    public final void writeWithHeader(OutputStream stream, boolean withValues) throws IOException {
        int rowCount = this.getRowCount();
        int columnCount = this.getColumnCount();

        for (int row = 0; row < rowCount; ++row) {
            for (int column = 0; column < columnCount; ++column) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(row, column);
                if (cell != null && cell.getRow() < rowCount && cell.getCol() < columnCount) {
                    WorkBook.writeRaw(stream, "<cell");
                    WorkBook.writeAttribute(stream, "row", cell.getRow(), true, true);
                    WorkBook.writeAttribute(stream, "col", cell.getCol(), true, true);
                    WorkBook.writeRaw(stream, ">\r\n");
                    cell.writeFormat(stream);
                    if (cell.getRawText() != null && withValues) {
                        WorkBook.writeRaw(stream, "<value>");
                        WorkBook.writeRaw(stream, cell.getRawText(), true);
                        WorkBook.writeRaw(stream, "</value>\r\n");
                    }

                    WorkBook.writeRaw(stream, "</cell>\r\n");
                }
            }
        }
    }

    /**
     * Has each range capture its cells before a cut or copy. A null array gives false; with
     * singleOnly set anything but exactly one range shows the workbook's error message and gives
     * false. An empty array with singleOnly off gives true, and null entries are skipped.
     */
    @Override
    public boolean captureCells(CellRange2[] ranges, boolean singleOnly) {
        try {
            if (ranges != null) {
                if (singleOnly && ranges.length != 1) {
                    this.gridTable.getPanel().getWorkBook().showError("The command you chose cannot be performed on multiple selections.\nSelect a single range and click the command again.");
                    return false;
                }

                for (int i = 0; i < ranges.length; ++i) {
                    CellRange2 range = ranges[i];
                    if (range != null) {
                        range.captureCells();
                    }
                }

                return true;
            }

            return false;
        } catch (SheetException ex) {
            return false;
        }
    }

    /**
     * Only a single range can be cut. The text copy uses each cell's combined flags, and the
     * workbook clipboard receives a ReferenceArgs with this model as owner; paste and pasteRows
     * later treat ReferenceArgs contents as a move rather than a copy.
     */
    @Override
    public final void cut() {
        CellRange2[] ranges = this.getSelections();
        if (this.captureCells(ranges, true)) {
            this.copySelectedText(ranges, true);
            WorkBook.getClipboard().setContents(new ReferenceArgs(ranges), this);
            this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.getWorkBook(), true));
        }
    }

    /**
     * Like cut but with caller-supplied text for the system clipboard and without captureCells, so
     * no single-range check is made.
     */
    @Override
    public final void cutText(String text) {
        try {
            CellRange2[] ranges = this.getSelections();
            this.copyTextToClipboard(text);
            WorkBook.getClipboard().setContents(new ReferenceArgs(ranges), this);
            this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.getWorkBook(), true));
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Pending edits of the current document are committed first so the copied cells carry them.
     * Unlike cut, several ranges may be copied; the text uses each cell's own flags, and the
     * workbook clipboard receives a ValueArrayNode, which paste treats as a copy.
     */
    @Override
    public final void copy() {
        CommandDispatcher document = BudgetAppState.getInstance().getCurrentDocument();
        if (document != null && !document.getPendingEdits().isEmpty()) {
            document.commitPending();
        }

        CellRange2[] ranges = this.getSelections();
        if (this.captureCells(ranges, false)) {
            this.copySelectedText(ranges, false);
            WorkBook.getClipboard().setContents(new ValueArrayNode(ranges), this);
            this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.gridTable.getPanel().getWorkBook(), true));
        }
    }

    /**
     * Text variant of copy: the caller's text goes to the system clipboard and the current,
     * uncaptured selection to the workbook clipboard.
     */
    @Override
    public final void copyText(String text) {
        try {
            CellRange2[] ranges = this.getSelections();
            this.copyTextToClipboard(text);
            WorkBook.getClipboard().setContents(new ValueArrayNode(ranges), this);
            this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.gridTable.getPanel().getWorkBook(), true));
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Pastes copied rows by inserting new rows at the single target's first row instead of
     * overwriting. The target must be a row or whole-sheet range, or lie in column 0 only. In the
     * transferable, width counts rows and height counts columns, and the target must span width
     * rows unless it is one row. Example: three copied rows pasted on a one-row selection at row 8
     * insert rows 8 to 10 and fill them. With move set and cut contents, the source rows are then
     * deleted.
     */
    @Override
    public final void pasteRows(boolean move) {
        int type = CellRangeTransferable.TYPE_SINGLE;
        int height = 0;
        boolean cut = false;
        CellRange2[] targets = this.getSelections();
        if (targets == null) {
            throw new InvalidArgumentException("Nothing to paste to.");
        }

        if (targets.length != 1) {
            throw new InvalidArgumentException("You can only select one area to paste into");
        }

        if (targets[0].getType() != CellRange2.TYPE_ROWS && targets[0].getType() != CellRange2.TYPE_ALL && (targets[0].getStart().getColumn() != 0 || targets[0].getEnd().getColumn() != 0)) {
            throw new InvalidArgumentException("This function can only be used if a full row is selected OR the first columns of the worksheet are selected");
        }

        // Row span of the target; a span of 1 lets a copy of any height through the size check
        // below.
        int selectedRows = targets[0].getEnd().getRow() - targets[0].getStart().getRow() + 1;
        int width = 0;
        Transferable contents;
        CellRange2[] copied;
        try {
            contents = WorkBook.getClipboard().getContents(this);
            if (contents == null) {
                return;
            }

            // Ranges are read under the CellRangeTransferable flavor, but type and sizes come only
            // from a CellRangeTransferable; any other carrier keeps type single with zero width
            // and height.
            copied = (CellRange2[]) contents.getTransferData(new DataFlavor(Class.forName("unnamed.CellRangeTransferable"), "EPWorkBook"));
            if (contents instanceof CellRangeTransferable) {
                type = ((CellRangeTransferable) contents).getType();
                height = ((CellRangeTransferable) contents).getHeight();
                width = ((CellRangeTransferable) contents).getWidth();
            }

            // ReferenceArgs contents come from cut.
            if (contents instanceof ReferenceArgs) {
                cut = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (copied == null) {
            throw new InvalidArgumentException("Nothing to paste");
        }

        // Example: a copied width of 2 against a three-row target throws; against a one-row target
        // it passes.
        if (width != selectedRows && selectedRows != 1) {
            throw new InvalidArgumentException("Copy size is different than the paste size");
        }

        int firstRow = targets[0].getStart().getRow();
        this.gridTable.getPanel().getWorkBook().beginUpdate();
        int insertRow = targets[0].getStart().getRow();
        // Empty rows are inserted first, then each copied range on this sheet is moved down by
        // width, or stretched when it spans the insertion row, through adjustSelectionRows, which
        // also marks it as a selection; a range shifted this way still names the cells it was
        // copied from.
        this.insertRowsAt(insertRow, width, false, false);
        if (copied != null && copied.length > 0) {
            for (int i = 0; i < copied.length; ++i) {
                this.adjustSelectionRows(copied[i], insertRow, width, insertRow + width - 1, true, false);
            }
        }

        this.copyCells(copied, targets, type, height, width, cut);
        if (move && contents instanceof ReferenceArgs) {
            // Sources are removed from the last to the first, so when they are listed top to
            // bottom on one sheet, deleting a lower block does not move the start row of a higher
            // one. Each source loses width rows from its first row, through its own sheet's
            // deleteRows, or through removeRows here when it has no sheet.
            for (int i = copied.length - 1; i >= 0; --i) {
                CellRange2 source = copied[i];
                if (source.getSheet().getTable().getModel() == this) {
                    if (source.getEnd().getRow() < firstRow) {
                        firstRow -= width;
                    } else if (source.getStart().getRow() < firstRow) {
                        firstRow = source.getStart().getRow();
                    }
                }

                if (source.getSheet() != null) {
                    source.getSheet().deleteRows(source.getStart().getRow(), width);
                } else {
                    this.removeRows(source.getStart().getRow(), width);
                }
            }
        }

        this.gridTable.getPanel().getWorkBook().endUpdate();
        this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.gridTable.getPanel().getWorkBook(), false));
    }

    /**
     * Pastes the workbook clipboard into the first selected range, or pastes the system
     * clipboard's plain text through pasteText when the workbook clipboard holds no ranges. The
     * target grows to the copy's size, missing rows and columns are added at the sheet's end, and
     * copyCells does the cell work inside one workbook update. ReferenceArgs contents, from cut,
     * are pasted as a move. Mode 2 drops a paste of more than one cell without a message unless
     * the copy shares rows with the target.
     */
    @Override
    public final void paste(int mode) {
        int type = CellRangeTransferable.TYPE_SINGLE;
        int height = 0;
        int width = 0;
        boolean move = false;
        CellRange2[] copied = null;

        Transferable contents;
        try {
            contents = WorkBook.getClipboard().getContents(this);
            if (contents != null) {
                // Only the flavor built from class CellRangeTransferable is read. Any exception while reading prints
                // a stack trace and ends the paste.
                copied = (CellRange2[]) contents.getTransferData(new DataFlavor(Class.forName("unnamed.CellRangeTransferable"), "EPWorkBook"));
                if (contents instanceof CellRangeTransferable) {
                    type = ((CellRangeTransferable) contents).getType();
                    width = ((CellRangeTransferable) contents).getWidth();
                    height = ((CellRangeTransferable) contents).getHeight();
                }
            }

            // No ranges on the workbook clipboard: the system clipboard's string content is pasted
            // as text, and a failure reading it is printed and skipped.
            if (copied == null) {
                Clipboard clipboard = this.gridTable.getPanel().getWorkBook().getSystemClipboard();
                if (clipboard != null) {
                    Transferable textContents = clipboard.getContents(this);

                    try {
                        this.pasteText((String) textContents.getTransferData(DataFlavor.stringFlavor));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (contents instanceof ReferenceArgs) {
            move = true;
        }

        CellRange2[] targets = this.getSelections();
        // With no selection the method ends without pasting.
        if (targets != null && targets.length != 0 && targets[0] != null) {
            // Once ranges were read, the contents are cast to CellRangeTransferable, so whatever carried them must
            // be a CellRangeTransferable.
            boolean sharesRows = ((CellRangeTransferable) contents).sharesRows(targets);
            // Example: in mode 2 a copy 2 rows by 3 columns that shares no rows with the target
            // returns at once, while a single-cell copy always goes on.
            if (mode == 2 && (height * width > 1 && !sharesRows)) {
                return;
            }

            // A target smaller than the copy is stretched from its start: a single cell at (4, 2)
            // receiving width 3 and height 2 becomes rows 4 to 6 and columns 2 to 3. A larger
            // target keeps its size.
            int startRow = targets[0].getStart().getRow();
            int endRow = targets[0].getEnd().getRow();
            int startColumn = targets[0].getStart().getColumn();
            int endColumn = targets[0].getEnd().getColumn();
            int columnSpan = endColumn - startColumn + 1;
            if (endRow - startRow + 1 < width) {
                endRow = startRow + width - 1;
            }

            if (columnSpan < height) {
                endColumn = startColumn + height - 1;
            }

            // Rows past lastRow and columns past the grid are counted so they can be appended.
            // Example: with lastRow 9 and endRow 12, three rows are inserted at row 10; with 10
            // columns and endColumn 11, two columns are appended at index 10.
            int extraRows = 0;
            int extraColumns = 0;
            if (endRow >= this.getLastRow()) {
                extraRows = endRow - this.getLastRow();
            }

            if (endColumn >= this.getColumnCount()) {
                extraColumns = endColumn - this.getColumnCount() + 1;
            }

            CellRange2 area = new CellRange2(targets[0].getSheet(), startRow, startColumn, endRow, endColumn, CellRange2.TYPE_CELL);
            int availableColumns = area.getEnd().getColumn() - area.getStart().getColumn() + 1 + extraColumns;
            int availableRows = area.getEnd().getRow() - area.getStart().getRow() + 1 + extraRows;
            // The copy must fit the area plus the rows and columns about to be added; otherwise
            // the error message below is shown and nothing changes.
            if (height <= availableColumns && width <= availableRows) {
                this.gridTable.getPanel().getWorkBook().beginUpdate();
                if (extraRows != 0) {
                    this.insertRowsAt(this.getLastRow() + 1, extraRows, true);
                }

                if (extraColumns != 0) {
                    this.insertColumnsAt(this.getColumnCount(), extraColumns, true);
                }

                // copyCells receives the original selection, not area; it clamps that range to the
                // grid and fills from its start in the copy's shape.
                this.copyCells(copied, targets, type, height, width, move);
                this.gridTable.getPanel().getWorkBook().endUpdate();
                return;
            }

            this.gridTable.getPanel().getWorkBook().showError("The information cannot be pasted\nbecause the Copy area and the Paste area are not the same size and shape.\nTry one of the following:\n\nClick on a single cell, and then paste\nSelect a rectangle that's the same size and shape, then paste");
            return;
        }
    }

    /**
     * Copies snapshots from sources into this sheet starting at targets[0]'s top-left cell,
     * checking each value against the target cell's validator unless moving. TYPE_ROW places the
     * ranges side by side: for each row of sources[0] it walks every range's columns left to
     * right. TYPE_COLUMN and TYPE_SINGLE stack them, each range's rows going one under another.
     * Any other type leaves both outer bounds at 0, so only sources[0] is copied. Writing stops at
     * the grid's last column or row instead of growing it.
     */
    @Override
    public void copyCells(CellRange2[] sources, CellRange2[] targets, int type, int height, int width, boolean move) {
        // The target end is clamped to the grid; this changes the caller's range object, which
        // later becomes the selection.
        if (targets[0].getEnd().getRow() >= this.getRowCount()) {
            targets[0].getEnd().setRow(this.getRowCount() - 1);
        }

        if (targets[0].getEnd().getColumn() >= this.getColumnCount()) {
            targets[0].getEnd().setColumn(this.getColumnCount() - 1);
        }

        int firstOuter = 0;
        int lastOuter = 0;
        int firstInner = 0;
        int lastInner = 0;
        if (type == CellRangeTransferable.TYPE_ROW) {
            firstOuter = sources[0].getStart().getRow();
            lastOuter = sources[0].getEnd().getRow();
            firstInner = 0;
            lastInner = sources.length - 1;
        } else if (type == CellRangeTransferable.TYPE_COLUMN || type == CellRangeTransferable.TYPE_SINGLE) {
            firstOuter = 0;
            lastOuter = sources.length - 1;
        }

        int errorRow = 0;
        int errorColumn = 0;
        int errorCount = 0;
        String errorMessage = null;
        int errorStyle = 0;
        SpreadsheetCell errorCell = null;
        CellSnapshot errorSnapshot = null;
        SpreadsheetCell sourceCell = null;
        int targetRow = targets[0].getStart().getRow();
        int targetColumn = 0;
        // The drag records the offset from the first source's start to the target's start, with dx
        // as the row shift and dy as the column shift. Example: a source at (2, 1) pasted at (5,
        // 3) gives dx 3 and dy 2. Every paste call in this method receives it.
        SpreadsheetPanel.GridTable sourceTable = sources[0].getSheet().getTable();
        RangeDrag drag = new RangeDrag();
        drag.setSheet(sources[0].getSheet());
        drag.setStart(sources[0].getStart());
        drag.setEnd(sources[0].getEnd());
        drag.setHandler(sources[0]);
        drag.setDx(targets[0].getStart().getRow() - drag.getStart().getRow());
        drag.setDy(targets[0].getStart().getColumn() - drag.getStart().getColumn());

        for (int outer = firstOuter; outer <= lastOuter; ++outer) {
            if (type == CellRangeTransferable.TYPE_ROW) {
                targetColumn = targets[0].getStart().getColumn();
            } else {
                firstInner = sources[outer].getStart().getRow();
                lastInner = sources[outer].getEnd().getRow();
            }

            for (int inner = firstInner; inner <= lastInner; ++inner) {
                CellSnapshot snapshot = null;
                int sourceRow;
                int rangeIndex;
                int firstColumn;
                int lastColumn;
                if (type == CellRangeTransferable.TYPE_ROW) {
                    sourceRow = outer;
                    firstColumn = sources[inner].getStart().getColumn();
                    lastColumn = sources[inner].getEnd().getColumn();
                    rangeIndex = inner;
                } else {
                    sourceRow = inner;
                    firstColumn = sources[outer].getStart().getColumn();
                    lastColumn = sources[outer].getEnd().getColumn();
                    rangeIndex = outer;
                }

                if (type != CellRangeTransferable.TYPE_ROW) {
                    targetColumn = targets[0].getStart().getColumn();
                }

                for (int sourceColumn = firstColumn; sourceColumn <= lastColumn; ++sourceColumn) {
                    SpreadsheetCell existing = (SpreadsheetCell) this.getValueAt(targetRow, targetColumn);
                    if (sources[rangeIndex] != null) {
                        snapshot = sources[rangeIndex].getCellSnapshot(sourceRow, sourceColumn);
                    }

                    // A slot with no snapshot in its source range is left as it is but still
                    // advances the target column.
                    if (snapshot != null) {
                        SpreadsheetCell target = this.getRowFormat(targetRow, targetColumn);
                        CellValueFormatter validator = target.getAttribute();
                        setDebugFlag(true);
                        String text;
                        // The text checked by the validator is the snapshot's value as a string,
                        // else its label, else the empty string.
                        if (snapshot.value != null) {
                            text = snapshot.value.toString();
                        } else {
                            text = snapshot.label;
                        }

                        if (text == null) {
                            text = "";
                        }

                        int errorCode;
                        // Validation applies only to copies. Only the first failure is remembered,
                        // with its message, style and position; failing cells are left untouched
                        // inside the loop.
                        if (!move && (validator != null && (errorCode = validator.findIndex(targetRow, targetColumn, text)) != 0)) {
                            if (++errorCount == 1) {
                                errorMessage = validator.formatValue(targetRow, targetColumn, errorCode);
                                errorStyle = validator.compareValues(targetRow, targetColumn, errorCode);
                                errorCell = target;
                                errorSnapshot = snapshot;
                                errorRow = targetRow;
                                errorColumn = targetColumn;
                            }
                        } else {
                            this.getRowFormat(targetRow, targetColumn).paste(snapshot, null, move, drag);
                        }
                    }

                    // The target column advances once per source column; reaching the grid's last
                    // column drops the rest of that source row.
                    ++targetColumn;
                    if (targetColumn >= this.getColumnCount()) {
                        break;
                    }
                }

                // In the stacking types each source row moves the target one row down; in TYPE_ROW
                // that happens once per outer row below.
                if (type != CellRangeTransferable.TYPE_ROW) {
                    ++targetRow;
                    if (targetRow >= this.getRowCount()) {
                        break;
                    }
                }
            }

            if (type == CellRangeTransferable.TYPE_ROW) {
                ++targetRow;
                if (targetRow >= this.getRowCount()) {
                    break;
                }
            }
        }

        // More than one validation failure shows one general dialog and pastes none of the failing
        // cells. With exactly one, that cell is pasted anyway here and its own message is shown
        // once the selection has been updated.
        if (errorCount > 1 && !move) {
            JOptionPane.showMessageDialog(null,
                    "There was more than one value\nthat could not be pasted because\nof validation errors.\nTo find out more, either try pasting\nthe cells individually or manually\ninputting the cell data.",
                    "Validation Error", 0);
        } else {
            if (errorCount == 1) {
                errorCell.getRawText();
                errorCell.paste(errorSnapshot, sourceCell, move, drag);
            }

            // A move clears the source: every source cell is reset with applyDefaultFormat unless
            // it lies on this sheet within the pasted block. Then highlights go, the system
            // clipboard is set to empty text, or the workbook clipboard is emptied when there is
            // no system clipboard, and the undo state is notified.
            if (move) {
                // The pasted block starts at the target start with the drag's size. Example: a
                // target starting at (5, 3) and a drag of 2 rows by 3 columns cover rows 5 to 6
                // and columns 3 to 5.
                CellRange2 moved = (CellRange2) targets[0].clone();
                int rowSpan = drag.getEnd().getRow() - drag.getStart().getRow() + 1;
                int columnSpan = drag.getEnd().getColumn() - drag.getStart().getColumn() + 1;
                moved.resize(moved.getStart().getRow() + rowSpan - 1, moved.getStart().getColumn() + columnSpan - 1);

                for (int i = 0; i < sources.length; ++i) {
                    CellRange2 source = sources[i];

                    for (int row = source.getStart().getRow(); row <= source.getEnd().getRow(); ++row) {
                        for (int column = source.getStart().getColumn(); column <= source.getEnd().getColumn(); ++column) {
                            if (sourceTable.getModel().getValueAt(row, column) != null
                                    && (sourceTable.getModel() != this || !moved.containsCell((SpreadsheetCell) sourceTable.getModel().getValueAt(row, column)))) {
                                ((SpreadsheetCell) sourceTable.getModel().getValueAt(row, column)).applyDefaultFormat();
                            }
                        }
                    }
                }

                this.clearHighlights();
                Clipboard clipboard = this.gridTable.getPanel().getWorkBook().getSystemClipboard();
                if (clipboard != null) {
                    clipboard.setContents(new StringSelection(""), null);
                } else {
                    WorkBook.getClipboard().setContents(null, null);
                }

                this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.getWorkBook(), false));
            }
        }

        // The target range becomes the only selection, recorded as an undoable change.
        CellRange2 target = targets[0];
        this.clearSelections();
        this.markCell(target, false);
        if (errorCount == 1) {
            // The validator's style picks the JOptionPane message type: 1 maps to WARNING_MESSAGE,
            // 3 to QUESTION_MESSAGE and any other value to ERROR_MESSAGE. Afterwards the failing
            // cell is selected and opened for editing.
            int messageType = 0;
            if (errorStyle == 1) {
                messageType = 2;
            } else if (errorStyle == 3) {
                messageType = 3;
            }

            // A null message from the validator is replaced by a text naming the style number.
            if (errorMessage == null) {
                errorMessage = "Unknown error number " + errorStyle + " has occured.";
            }

            JOptionPane.showMessageDialog(null, errorMessage, "Validation Error", messageType);
            this.getGridTable().selectCell(errorRow, errorColumn);
            this.getGridTable().editCellAt(errorRow, errorColumn, new EventObject(new Event(this.getGridTable(), 0, this.getGridTable())));
        }

        // Both sheets are told their data changed, so a move from another sheet refreshes the
        // source as well.
        if (sourceTable != null && sourceTable.getModel() != null) {
            ((SpreadsheetModel) sourceTable.getModel()).fireTableDataChanged();
        }

        this.fireTableDataChanged();
    }

    /**
     * Spreads text over the sheet from the first selected range's top-left cell: lines split on
     * newline, or on carriage return when the text has no newline, and fields split on tabs.
     * Example: a, tab, b, newline, c pasted at (3, 1) puts a in (3, 1), b in (3, 2) and c in (4,
     * 1). Cells with bit value 4 set in getStyleBitsB keep their content. Afterwards the selection
     * ends at the last row and widest column written, and the workbook recalculates.
     */
    public final void pasteText(String text) {
        CellRange2[] ranges = this.getSelections();
        if (ranges != null && ranges.length != 0 && ranges[0] != null) {
            this.gridTable.getPanel().getWorkBook().beginUpdate();
            int columnSpan = ranges[0].getEnd().getColumn() - ranges[0].getStart().getColumn() + 1;
            int rowSpan = ranges[0].getEnd().getRow() - ranges[0].getStart().getRow() + 1;
            // A one-column selection is stretched to the last column; its end is set again when
            // the paste finishes.
            if (columnSpan == 1) {
                ranges[0].getEnd().setColumn(this.getColumnCount() - 1);
            }

            int startRow = ranges[0].getStart().getRow();
            ranges[0].getEnd().getRow();
            int startColumn = ranges[0].getStart().getColumn();
            ranges[0].getEnd().getColumn();
            if (columnSpan == 1) {
                int lastColumn = this.getColumnCount() - 1;
            }

            if (rowSpan == 1) {
                this.getLastRow();
            }

            int lineStart = 0;
            int maxColumn = -1;
            // 10 is the newline character and 13 the carriage return; the 9 searched for below is
            // the tab.
            int separator = text.indexOf(10) != -1 ? 10 : 13;
            int row = startRow;

            // Each pass of the outer loop handles one line and each pass of the inner loop one
            // field; the only exit is the return after the last field of the last line.
            while (true) {
                int lineEnd = text.indexOf(separator, lineStart);
                if (lineEnd < 0) {
                    lineEnd = text.length();
                }

                String line = text.substring(lineStart, lineEnd);
                int fieldStart = 0;
                int column = startColumn;

                while (true) {
                    int fieldEnd = line.indexOf(9, fieldStart);
                    if (fieldEnd < 0) {
                        fieldEnd = line.length();
                    }

                    // A row past lastRow makes one row be inserted right after lastRow, and a
                    // column past the grid appends one column; both insertions skip recalculation,
                    // because a single recalculateSheets runs at the end.
                    if (row > this.getLastRow()) {
                        this.insertRowsAt(this.getLastRow() + 1, 1, true, true, false);
                    }

                    if (column >= this.getColumnCount()) {
                        this.insertColumnsAt(this.getColumnCount(), 1, true, true, false);
                    }

                    SpreadsheetCell cell = this.getRowFormat(row, column);
                    int pastedRow = row;
                    maxColumn = Math.max(column, maxColumn);
                    if ((cell.getStyleBitsB() & 4) != 4) {
                        cell.setText(line.substring(fieldStart, fieldEnd), true);
                    }

                    // A trailing separator opens no new field or line: text a followed by a
                    // newline ends after a, and a line ending in a tab writes nothing for the
                    // empty part after it. Empty text still writes an empty string to the first
                    // cell.
                    fieldStart = fieldEnd + 1;
                    if (fieldStart >= line.length()) {
                        lineStart = lineEnd + 1;
                        if (lineStart >= text.length()) {
                            // pastedRow holds the row just written and maxColumn the widest column
                            // reached, so the selection is resized to end there.
                            if (pastedRow != -1 && maxColumn != -1) {
                                CellRange2 range = ranges[0];
                                range.getEnd().setRow(pastedRow);
                                range.getEnd().setColumn(maxColumn);
                                this.clearSelections();
                                this.markCell(range, false);
                            }

                            this.getWorkBook().recalculateSheets(true);
                            this.gridTable.getPanel().getWorkBook().endUpdate();
                            this.fireTableDataChanged();
                            return;
                        }

                        ++row;
                        break;
                    }

                    ++column;
                }
            }
        }
    }

    /**
     * Copies source into target cell by cell, repeating the source when the target is larger: the
     * source index wraps back to its first column and first row. Example: a 2 by 2 source at (0,
     * 0) filling a 3 by 3 target at (5, 5) writes source (0, 0) to (5, 5), (5, 7) and (7, 5). A
     * slot where both cells are null is skipped, and values failing the target's validator are not
     * written.
     */
    @Override
    public void swapCells(CellRange2 source, CellRange2 target) {
        int errorCount = 0;
        int sourceRow = source.getStart().getRow();
        int sourceColumn = source.getStart().getColumn();

        for (int row = target.getStart().getRow(); row <= target.getEnd().getRow(); ++row) {
            for (int column = target.getStart().getColumn(); column <= target.getEnd().getColumn(); ++column) {
                SpreadsheetCell sourceCell = (SpreadsheetCell) this.getValueAt(sourceRow, sourceColumn);
                SpreadsheetCell targetCell = (SpreadsheetCell) this.getValueAt(row, column);
                if (targetCell != null || sourceCell != null) {
                    if (targetCell == null) {
                        targetCell = this.getRowFormat(row, column);
                    }

                    CellValueFormatter validator = targetCell.getAttribute();
                    String text = null;
                    CellSnapshot snapshot;
                    // The snapshot takes the source cell's sheet, contents, dependents and value,
                    // and its value string is what the validator checks; a null source leaves the
                    // snapshot null and the text empty.
                    if (sourceCell != null) {
                        snapshot = new CellSnapshot();
                        snapshot.frame = sourceCell.getSheet();
                        snapshot.ref = sourceCell.getContents();
                        snapshot.args = sourceCell.getDependents();
                        snapshot.value = sourceCell.getValue();
                        text = sourceCell.getValueString();
                    } else {
                        snapshot = null;
                    }

                    if (text == null) {
                        text = "";
                    }

                    int errorCode;
                    if (validator != null && (errorCode = validator.findIndex(row, column, text)) != 0) {
                        if (++errorCount == 1) {
                            validator.formatValue(row, column, errorCode);
                            validator.compareValues(row, column, errorCode);
                        }
                    } else {
                        this.getRowFormat(row, column).paste(snapshot, sourceCell, false, null);
                    }
                }

                ++sourceColumn;
                if (sourceColumn > source.getEnd().getColumn()) {
                    sourceColumn = source.getStart().getColumn();
                }
            }

            sourceColumn = source.getStart().getColumn();
            ++sourceRow;
            if (sourceRow > source.getEnd().getRow()) {
                sourceRow = source.getStart().getRow();
            }
        }
    }

    @Override
    public final void clearClipboard() {
        // Acts only while getPreviewEnabled is on. The system clipboard is set to empty text,
        // ignoring the IllegalStateException AWT throws when the clipboard is unavailable; then
        // the workbook clipboard is emptied and the undo state notified.
        if (BudgetAppState.getInstance().getPreviewEnabled()) {
            this.clearHighlights();
            Clipboard clipboard = WorkBook.getClipboard();
            if (clipboard != null) {
                Clipboard systemClipboard = this.gridTable.getPanel().getWorkBook().getSystemClipboard();
                if (systemClipboard != null) {
                    try {
                        systemClipboard.setContents(new StringSelection(""), null);
                    } catch (IllegalStateException ex) {
                    }
                }

                clipboard.setContents(null, null);
                this.gridTable.getPanel().getWorkBook().fireUndoStateRemoved(new FlaggedValue(this.gridTable.getPanel().getWorkBook(), false));
            }
        }
    }

    /**
     * The workbook is flagged busy with the clipboard while it replaces the system clipboard's
     * contents and registers itself as their owner.
     */
    public final void copyTextToClipboard(String text) {
        try {
            this.gridTable.getPanel().getWorkBook().setClipboardBusy(true);
            this.gridTable.getPanel().getWorkBook().getSystemClipboard().setContents(new StringSelection(text), this.gridTable.getPanel().getWorkBook());
            this.gridTable.getPanel().getWorkBook().setClipboardBusy(false);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Builds tab-separated text over the box from topLeft to bottomRight of the ranges, one line
     * per row ending in a newline, and puts it on the system clipboard with the workbook as owner.
     * With combined set the cell's combined flags decide, otherwise its own flags. Bit 16 without
     * bit 4 writes the raw text, bit 16 and bit 8 both clear write the effective text, and any
     * other mix appends nothing for that cell. A null cell adds only the separator.
     */
    public final void copySelectedText(CellRange2[] ranges, boolean combined) {
        this.gridTable.getPanel().getWorkBook().setClipboardBusy(true);
        Clipboard clipboard = this.gridTable.getPanel().getWorkBook().getSystemClipboard();
        StringBuilder builder = new StringBuilder(1024);
        String separator = "";
        CellReference2 start = this.topLeft(ranges);
        CellReference2 end = this.bottomRight(ranges);

        for (int row = start.getRow(); row <= end.getRow(); ++row) {
            for (int column = start.getColumn(); column <= end.getColumn(); ++column) {
                SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(row, column);
                if (cell != null) {
                    int flags;
                    if (combined) {
                        flags = cell.getCombinedFlags();
                    } else {
                        flags = cell.getFlags();
                    }

                    try {
                        if ((flags & 16) == 16 && (flags & 4) != 4) {
                            if (cell.getRawText() != null) {
                                builder.append(separator).append(cell.getRawText());
                            } else {
                                builder.append(separator);
                            }
                        } else if ((flags & 16) != 16 && (flags & 8) != 8) {
                            if (cell.getEffectiveText() != null) {
                                builder.append(separator).append(cell.getEffectiveText());
                            } else {
                                builder.append(separator);
                            }
                        }
                    } catch (InvalidException ex) {
                    }
                } else {
                    builder.append(separator);
                }

                // The separator turns into a tab after the first column of each row, so a line
                // never starts with a tab.
                separator = "\t";
            }

            separator = "";
            builder.append("\n");
        }

        clipboard.setContents(new StringSelection(builder.toString()), this.gridTable.getPanel().getWorkBook());
        this.gridTable.getPanel().getWorkBook().setClipboardBusy(false);
    }

    /**
     * Picks the start with the smallest row, ties going to the smaller column; the result is one
     * of the given points, not the smallest row and smallest column taken separately. Example:
     * starts (2, 5) and (3, 1) give (2, 5). Null or empty input returns null.
     */
    public final CellReference2 topLeft(CellRange2[] ranges) {
        if (ranges != null && ranges.length != 0) {
            CellReference2 point = ranges[0].getStart();

            for (int i = 1; i < ranges.length; ++i) {
                if (ranges[i].getStart().getRow() < point.getRow()) {
                    point = ranges[i].getStart();
                } else if (ranges[i].getStart().getRow() == point.getRow() && ranges[i].getStart().getColumn() < point.getColumn()) {
                    point = ranges[i].getStart();
                }
            }

            return point;
        }
        return null;
    }

    /**
     * Picks the end with the largest row, ties going to the larger column; ends (4, 2) and (3, 9)
     * give (4, 2). Null or empty input returns null.
     */
    public final CellReference2 bottomRight(CellRange2[] ranges) {
        if (ranges != null && ranges.length != 0) {
            CellReference2 point = ranges[0].getEnd();

            for (int i = 1; i < ranges.length; ++i) {
                if (ranges[i].getEnd().getRow() > point.getRow()) {
                    point = ranges[i].getEnd();
                } else if (ranges[i].getEnd().getRow() == point.getRow() && ranges[i].getEnd().getColumn() > point.getColumn()) {
                    point = ranges[i].getEnd();
                }
            }

            return point;
        }
        return null;
    }

    @Override
    public final int getSelectionCount() {
        try {
            if (this.selections == null) {
                return 0;
            }
            return this.selections.size();
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * Returns a new array on each call, but the ranges in it are the selection's own objects, so
     * changing one changes the selection.
     */
    @Override
    public final CellRange2[] getSelections() {
        Object[] items = this.selections.toArray();
        CellRange2[] ranges = new CellRange2[items.length];

        for (int i = 0; i < items.length; ++i) {
            ranges[i] = (CellRange2) items[i];
        }

        return ranges;
    }

    /**
     * The whole-sheet range uses -1 for both end indices; both the clearing and the new selection
     * are recorded as undoable changes.
     */
    @Override
    public final void resetSelection(boolean selectAll) {
        this.clearSelections();
        if (selectAll) {
            this.markCell(new CellRange2(this.getGridTable().getPanel(), 0, 0, -1, -1, CellRange2.TYPE_ALL), false);
        }
    }

    @Override
    public final boolean isSheetSelected() {
        if (this.selections != null && this.selections.size() != 0) {
            for (int i = 0; i < this.selections.size(); ++i) {
                if (((CellRange2) this.selections.get(i)).getType() == CellRange2.TYPE_ALL) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    @Override
    public final boolean isRowSelected(int row) {
        try {
            if (this.selections != null && this.selections.size() != 0) {
                for (int i = 0; i < this.selections.size(); ++i) {
                    if (((CellRange2) this.selections.get(i)).containsRow(row)) {
                        return true;
                    }
                }

                return false;
            }
            return false;
        } catch (SheetException ex) {
            return false;
        }
    }

    @Override
    public final boolean isColumnSelected(int column) {
        if (this.selections != null && this.selections.size() != 0) {
            for (int i = 0; i < this.selections.size(); ++i) {
                if (((CellRange2) this.selections.get(i)).containsColumn(column)) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Calls clearCells on every selected range within one workbook update; with no selection
     * nothing happens.
     */
    @Override
    public final void applyFilter(boolean flag, CellReference2 point) {
        try {
            if (this.selections != null && this.selections.size() >= 1) {
                this.gridTable.getPanel().getWorkBook().beginUpdate();

                for (int i = 0; i < this.selections.size(); ++i) {
                    ((CellRange2) this.selections.get(i)).clearCells();
                }

                this.gridTable.getPanel().getWorkBook().endUpdate();
                this.fireTableDataChanged();
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * NO_INDEX as the start row means all rows and as the start column all columns, replacing the
     * matching end argument. Each cell's text is set to null; getValueAt creates cells, so every
     * in-range slot holds a cell afterwards.
     */
    @Override
    public void clearRange(int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            startRow = 0;
            endRow = this.getRowCount() - 1;
        }

        if (startColumn == SpreadsheetPanel.NO_INDEX) {
            startColumn = 0;
            endColumn = this.getColumnCount() - 1;
        }

        for (int row = startRow; row <= endRow; ++row) {
            for (int column = startColumn; column <= endColumn; ++column) {
                if (this.getValueAt(row, column) != null) {
                    ((SpreadsheetCell) this.getValueAt(row, column)).setText((String) null, true);
                }
            }
        }

        this.fireTableDataChanged();
    }

    /**
     * Same range rules as clearRange; every cell in the box gets layout flags 0.
     */
    @Override
    public final void fillRange(int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            startRow = 0;
            endRow = this.getRowCount() - 1;
        }

        if (startColumn == SpreadsheetPanel.NO_INDEX) {
            startColumn = 0;
            endColumn = this.getColumnCount() - 1;
        }

        for (int row = startRow; row <= endRow; ++row) {
            for (int column = startColumn; column <= endColumn; ++column) {
                if (this.getValueAt(row, column) != null) {
                    ((SpreadsheetCell) this.getValueAt(row, column)).setLayoutFlags(0);
                }
            }
        }

        this.fireTableDataChanged();
    }

    /**
     * Clears formatting and content: both starts NO_INDEX reset the sheet default, a NO_INDEX row,
     * meaning whole columns, resets those column formats, a NO_INDEX column, meaning whole rows,
     * resets those row formats, and each cell in the box then runs clearContent(true).
     */
    @Override
    public final void mergeRange(int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow == SpreadsheetPanel.NO_INDEX && startColumn == SpreadsheetPanel.NO_INDEX) {
            this.defaultFormat.resetFormat(null, true);
        }

        boolean wholeRows = false;
        boolean wholeColumns = false;
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            startRow = 0;
            endRow = this.getRowCount() - 1;
            wholeColumns = true;
        }

        if (startColumn == SpreadsheetPanel.NO_INDEX) {
            startColumn = 0;
            endColumn = this.getColumnCount() - 1;
            wholeRows = true;
        }

        this.gridTable.getPanel().getWorkBook().beginUpdate();
        if (wholeRows) {
            for (int row = startRow; row <= endRow; ++row) {
                this.clearRowFormat(row);
            }
        }

        if (wholeColumns) {
            for (int column = startColumn; column <= endColumn; ++column) {
                this.clearColumnFormat(column);
            }
        }

        for (int row = startRow; row <= endRow; ++row) {
            for (int column = startColumn; column <= endColumn; ++column) {
                if (this.getValueAt(row, column) != null) {
                    ((SpreadsheetCell) this.getValueAt(row, column)).clearContent(true);
                }
            }
        }

        this.gridTable.getPanel().getWorkBook().endUpdate();
        this.fireTableDataChanged();
    }

    /**
     * Removes every embedded component in the range from panel and detaches it from its cell; the
     * panel repaints after each row.
     */
    @Override
    public final void attachPanel(int startRow, int startColumn, int endRow, int endColumn, JPanel panel) {
        try {
            if (startRow == SpreadsheetPanel.NO_INDEX) {
                startRow = 0;
                endRow = this.getRowCount() - 1;
            }

            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                startColumn = 0;
                endColumn = this.getColumnCount() - 1;
            }

            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(row, column);
                    if (cell != null && cell.getComponent() != null) {
                        panel.remove(cell.getComponent());
                        cell.setComponent((Component) null);
                    }
                }

                panel.repaint();
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Like the other range setters below, NO_INDEX picks the level written: both starts NO_INDEX
     * set the sheet default, only the row NO_INDEX sets each column format in the range, only the
     * column NO_INDEX sets each row format, and otherwise each cell is set. Levels store the value
     * with setAutocomplete and cells with setPadding; ensureColumnFormat and ensureRowFormat
     * create missing formats.
     */
    @Override
    public final void setPadding(int startRow, int startColumn, int endRow, int endColumn, int padding) {
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setAutocomplete(padding);
            } else {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.ensureColumnFormat(column).setAutocomplete(padding);
                }
            }
        } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
            for (int row = startRow; row <= endRow; ++row) {
                this.ensureRowFormat(row).setAutocomplete(padding);
            }
        } else {
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.getRowFormat(row, column).setPadding(padding);
                }
            }
        }
    }

    @Override
    public final int getPadding(int row, int column) {
        // Reads the cell's own value; getRowFormat creates the cell if needed.
        try {
            return this.getRowFormat(row, column).getPadding();
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * Reads the level value stored by setPadding from the column format, then the row format, then
     * the sheet default, with 0 counting as unset at each step. Example: column value 0 and row
     * value 3 give 3.
     */
    @Override
    public final int getSpan(int row, int column) {
        if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getAutocomplete() != 0) {
            return this.findColumnFormat(column).getAutocomplete();
        }
        if (this.findRowFormat(row) != null && this.findRowFormat(row).getAutocomplete() != 0) {
            return this.findRowFormat(row).getAutocomplete();
        }
        return this.defaultFormat.getAutocomplete();
    }

    /**
     * Same level dispatch as setPadding; cells get the validator through setAttribute, which
     * copyCells and swapCells read back with getAttribute.
     */
    @Override
    public final void setValidation(int startRow, int startColumn, int endRow, int endColumn, CellValueFormatter validator) {
        try {
            if (startRow == SpreadsheetPanel.NO_INDEX) {
                if (startColumn == SpreadsheetPanel.NO_INDEX) {
                    this.defaultFormat.setValidation(validator);
                } else {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.ensureColumnFormat(column).setValidation(validator);
                    }
                }
            } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
                for (int row = startRow; row <= endRow; ++row) {
                    this.ensureRowFormat(row).setValidation(validator);
                }
            } else {
                for (int row = startRow; row <= endRow; ++row) {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.getRowFormat(row, column).setAttribute(validator);
                    }
                }
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Returns the cell-level validator only, creating the cell if needed; getDefaultValidation
     * gives the inherited one.
     */
    @Override
    public final CellValueFormatter getCell(int row, int column) {
        try {
            return this.getRowFormat(row, column).getAttribute();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Column format first, then row format, then the sheet default, with null as unset at each
     * level.
     */
    @Override
    public final CellValueFormatter getDefaultValidation(int row, int column) {
        if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getValidation() != null) {
            return this.findColumnFormat(column).getValidation();
        }
        if (this.findRowFormat(row) != null && this.findRowFormat(row).getValidation() != null) {
            return this.findRowFormat(row).getValidation();
        }
        return this.defaultFormat.getValidation();
    }

    /**
     * Same level dispatch as setPadding inside one workbook update; cells take the font through
     * setFont with the extra true flag.
     */
    @Override
    public final void setFont(Font font, int startRow, int startColumn, int endRow, int endColumn) {
        try {
            this.gridTable.getPanel().getWorkBook().beginUpdate();
            if (startRow == SpreadsheetPanel.NO_INDEX) {
                if (startColumn == SpreadsheetPanel.NO_INDEX) {
                    this.defaultFormat.setFont(font);
                } else {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.ensureColumnFormat(column).setFont(font);
                    }
                }
            } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
                for (int row = startRow; row <= endRow; ++row) {
                    this.ensureRowFormat(row).setFont(font);
                }
            } else {
                for (int row = startRow; row <= endRow; ++row) {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.getRowFormat(row, column).setFont(font, true);
                    }
                }
            }

            this.gridTable.getPanel().getWorkBook().endUpdate();
            this.fireTableDataChanged();
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * A font set on the cell itself wins; otherwise getDefaultFont looks at the column, row and
     * sheet formats in that order.
     */
    @Override
    public final Font getFont(int row, int column) {
        try {
            if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getFont() != null) {
                return ((SpreadsheetCell) this.getValueAt(row, column)).getFont();
            }
            return this.getDefaultFont(row, column);
        } catch (SheetException ex) {
            return null;
        }
    }

    public final Font getDefaultFont(int row, int column) {
        try {
            if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getFont() != null) {
                return this.findColumnFormat(column).getFont();
            }
            if (this.findRowFormat(row) != null && this.findRowFormat(row).getFont() != null) {
                return this.findRowFormat(row).getFont();
            }
            return this.defaultFormat.getFont();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Same level dispatch as setPadding; cells take the four values through setStyleSpacing.
     */
    @Override
    public final void setBorders(int startRow, int startColumn, int endRow, int endColumn, int top, int left, int bottom, int right) {
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setBorder(top, left, bottom, right);
            } else {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.ensureColumnFormat(column).setBorder(top, left, bottom, right);
                }
            }
        } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
            for (int row = startRow; row <= endRow; ++row) {
                this.ensureRowFormat(row).setBorder(top, left, bottom, right);
            }
        } else {
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.getRowFormat(row, column).setStyleSpacing(top, left, bottom, right, true);
                }
            }
        }
    }

    /**
     * The cell's own border wins; otherwise getDefaultBorders tries column, row and sheet formats.
     */
    @Override
    public final CellBorder getCellBorder(int row, int column) {
        if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getBorder() != null) {
            return ((SpreadsheetCell) this.getValueAt(row, column)).getBorder();
        }
        return this.getDefaultBorders(row, column);
    }

    public final CellBorder getDefaultBorders(int row, int column) {
        if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getBorder() != null) {
            return this.findColumnFormat(column).getBorder();
        }
        if (this.findRowFormat(row) != null && this.findRowFormat(row).getBorder() != null) {
            return this.findRowFormat(row).getBorder();
        }
        return this.defaultFormat.getBorder();
    }

    /**
     * Same level dispatch inside one workbook update; cells take the color through setTextColor.
     */
    @Override
    public final void setForeground(int startRow, int startColumn, int endRow, int endColumn, Color color) {
        this.gridTable.getPanel().getWorkBook().beginUpdate();
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setForeground(null, color, false);
            } else {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.ensureColumnFormat(column).setForeground(null, color, false);
                }
            }
        } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
            for (int row = startRow; row <= endRow; ++row) {
                this.ensureRowFormat(row).setForeground(null, color, false);
            }
        } else {
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.getRowFormat(row, column).setTextColor(color, true);
                }
            }
        }

        this.gridTable.getPanel().getWorkBook().endUpdate();
    }

    @Override
    public final String[] getTags(int row, int column) {
        try {
            return this.getLabels(row, column, true);
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Returns the cell's formula names, passing all through; getTags always asks with all set.
     */
    @Override
    public final String[] getLabels(int row, int column, boolean all) {
        try {
            if (this.getValueAt(row, column) == null) {
                return null;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getFormulaNames(all);
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Same level dispatch inside one workbook update; cells take the color through setFillColor.
     */
    @Override
    public final void setBackground(int startRow, int startColumn, int endRow, int endColumn, Color color) {
        try {
            this.gridTable.getPanel().getWorkBook().beginUpdate();
            if (startRow == SpreadsheetPanel.NO_INDEX) {
                if (startColumn == SpreadsheetPanel.NO_INDEX) {
                    this.defaultFormat.setBackground(null, color, false);
                } else {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.ensureColumnFormat(column).setBackground(null, color, false);
                    }
                }
            } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
                for (int row = startRow; row <= endRow; ++row) {
                    this.ensureRowFormat(row).setBackground(null, color, false);
                }
            } else {
                for (int row = startRow; row <= endRow; ++row) {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.getRowFormat(row, column).setFillColor(color, true);
                    }
                }
            }

            this.gridTable.getPanel().getWorkBook().endUpdate();
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Level dispatch for a single position: both NO_INDEX write the sheet default, one of them
     * NO_INDEX writes the other's level format, and otherwise the cell.
     */
    @Override
    public final void setLockLevel(int row, int column, int style) {
        if (row == SpreadsheetPanel.NO_INDEX) {
            if (column == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setForced(style);
            } else {
                this.ensureColumnFormat(column).setForced(style);
            }
        } else if (column == SpreadsheetPanel.NO_INDEX) {
            this.ensureRowFormat(row).setForced(style);
        } else {
            this.getRowFormat(row, column).setForced(style);
        }
    }

    /**
     * A nonzero value is set and 1 means locked; the cell's getIndent is checked first, then the
     * row format, then the column format, then the sheet default. Unlike most lookups here the row
     * is checked before the column. Example: row value 2 and column value 1 give false.
     */
    @Override
    public boolean isLocked(int row, int column) {
        try {
            if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getIndent() != 0) {
                return ((SpreadsheetCell) this.getValueAt(row, column)).getIndent() == 1;
            }
            if (this.findRowFormat(row) != null && this.findRowFormat(row).getForced() != 0) {
                return this.findRowFormat(row).getForced() == 1;
            }
            if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getForced() != 0) {
                return this.findColumnFormat(column).getForced() == 1;
            }
            return this.defaultFormat.getForced() == 1;
        } catch (SheetException ex) {
            return false;
        }
    }

    /**
     * Returns the stored value of the level named by NO_INDEX without falling back; a missing
     * level format or a null cell gives 0.
     */
    @Override
    public final int getLockLevel(int row, int column) {
        try {
            if (row == SpreadsheetPanel.NO_INDEX) {
                if (column == SpreadsheetPanel.NO_INDEX) {
                    return this.defaultFormat.getForced();
                }
                if (this.findColumnFormat(column) != null) {
                    return this.findColumnFormat(column).getForced();
                }
                return 0;
            }
            if (column == SpreadsheetPanel.NO_INDEX) {
                if (this.findRowFormat(row) != null) {
                    return this.findRowFormat(row).getForced();
                }
                return 0;
            }
            if (this.getValueAt(row, column) == null) {
                return 0;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getIndent();
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * Same level dispatch inside one workbook update; cells take the value through setFormatIndex.
     */
    @Override
    public final void setAlignment(int startRow, int startColumn, int endRow, int endColumn, int justification) {
        this.gridTable.getPanel().getWorkBook().beginUpdate();
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setJustification(null, justification, false);
            } else {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.ensureColumnFormat(column).setJustification(null, justification, false);
                }
            }
        } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
            for (int row = startRow; row <= endRow; ++row) {
                this.ensureRowFormat(row).setJustification(null, justification, false);
            }
        } else {
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.getRowFormat(row, column).setFormatIndex(justification);
                }
            }
        }

        this.gridTable.getPanel().getWorkBook().endUpdate();
    }

    /**
     * -1 means unset at the column and row levels; the sheet default is returned as stored and the
     * cell is not consulted.
     */
    @Override
    public final int getAlignment(int row, int column) {
        try {
            if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getJustification() != -1) {
                return this.findColumnFormat(column).getJustification();
            }
            if (this.findRowFormat(row) != null && this.findRowFormat(row).getJustification() != -1) {
                return this.findRowFormat(row).getJustification();
            }
            return this.defaultFormat.getJustification();
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * One FormatPattern is built and the same instance is given to every target; a null format
     * stores null, clearing the pattern at that level. Afterwards updateCellRange refreshes the
     * display text of the affected cells, widening NO_INDEX to whole rows or columns.
     */
    @Override
    public final void setFormat(int startRow, int startColumn, int endRow, int endColumn, String format, char firstChar, char secondChar, String extra) {
        FormatPattern pattern = null;
        if (format != null) {
            pattern = FormatPattern.getInstance(format, firstChar, secondChar, extra);
        }

        this.gridTable.getPanel().getWorkBook().beginUpdate();
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setFormatString(null, pattern, false);
            } else {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.ensureColumnFormat(column).setFormatString(null, pattern, false);
                }
            }
        } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
            for (int row = startRow; row <= endRow; ++row) {
                this.ensureRowFormat(row).setFormatString(null, pattern, false);
            }
        } else {
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    ((SpreadsheetCell) this.getValueAt(row, column)).setNumberFormat(pattern);
                }
            }
        }

        this.updateCellRange(startRow, startColumn, endRow, endColumn);
        this.gridTable.getPanel().getWorkBook().endUpdate();
    }

    /**
     * Cell-only variant: sets each cell through setNumberFormatFull and refreshes the range,
     * without a workbook update bracket; the loop uses the indices as given, so they must be real
     * cell positions.
     */
    public final void setFormatRange(int startRow, int startColumn, int endRow, int endColumn, String format, char firstChar, char secondChar, String extra) {
        try {
            FormatPattern pattern = FormatPattern.getInstance(format, firstChar, secondChar, extra);

            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    ((SpreadsheetCell) this.getValueAt(row, column)).setNumberFormatFull(pattern, false, false);
                }
            }

            this.updateCellRange(startRow, startColumn, endRow, endColumn);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * The cell's own pattern wins; otherwise getValidator returns the inherited one.
     */
    @Override
    public final FormatPattern getFormatter(int row, int column) {
        if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getNumberFormat() != null) {
            return ((SpreadsheetCell) this.getValueAt(row, column)).getNumberFormat();
        }
        return this.getValidator(row, column);
    }

    /**
     * Column format, then row format, then sheet default, with null as unset.
     */
    @Override
    public final FormatPattern getValidator(int row, int column) {
        try {
            if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getFormatString() != null) {
                return this.findColumnFormat(column).getFormatString();
            }
            if (this.findRowFormat(row) != null && this.findRowFormat(row).getFormatString() != null) {
                return this.findRowFormat(row).getFormatString();
            }
            return this.defaultFormat.getFormatString();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Recomputes display text for each cell in the box, NO_INDEX widening to the whole dimension
     * as in clearRange.
     */
    public final void updateCellRange(int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            startRow = 0;
            endRow = this.getRowCount() - 1;
        }

        if (startColumn == SpreadsheetPanel.NO_INDEX) {
            startColumn = 0;
            endColumn = this.getColumnCount() - 1;
        }

        for (int row = startRow; row <= endRow; ++row) {
            for (int column = startColumn; column <= endColumn; ++column) {
                if (this.getValueAt(row, column) != null) {
                    ((SpreadsheetCell) this.getValueAt(row, column)).updateDisplayText(false);
                }
            }
        }
    }

    /**
     * Same level dispatch; levels store the three values with setCutCopyPaste and cells with
     * setStyleValues. getRowSpan, getColSpan and getRowIndex read the level values back.
     */
    @Override
    public final void setRangeNumberFormat(int startRow, int startColumn, int endRow, int endColumn, int first, int second, int third) {
        if (startRow == SpreadsheetPanel.NO_INDEX) {
            if (startColumn == SpreadsheetPanel.NO_INDEX) {
                this.defaultFormat.setCutCopyPaste(first, second, third);
            } else {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.ensureColumnFormat(column).setCutCopyPaste(first, second, third);
                }
            }
        } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
            for (int row = startRow; row <= endRow; ++row) {
                this.ensureRowFormat(row).setCutCopyPaste(first, second, third);
            }
        } else {
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    this.getRowFormat(row, column).setStyleValues(first, second, third);
                }
            }
        }
    }

    /**
     * Combines instead of overriding: the sheet default's getCopy is ORed with the column's and
     * the row's. Example: default 1 and column 4 give 5. Cell values are not read.
     */
    @Override
    public final int getRowSpan(int row, int column) {
        int mask = this.defaultFormat.getCopy();
        if (this.findColumnFormat(column) != null) {
            mask |= this.findColumnFormat(column).getCopy();
        }

        if (this.findRowFormat(row) != null) {
            mask |= this.findRowFormat(row).getCopy();
        }

        return mask;
    }

    /**
     * Same OR of the three levels, using getPaste.
     */
    @Override
    public final int getColSpan(int row, int column) {
        int flags = this.defaultFormat.getPaste();
        if (this.findColumnFormat(column) != null) {
            flags |= this.findColumnFormat(column).getPaste();
        }

        if (this.findRowFormat(row) != null) {
            flags |= this.findRowFormat(row).getPaste();
        }

        return flags;
    }

    /**
     * Same OR of the three levels, using getCut.
     */
    @Override
    public final int getRowIndex(int row, int column) {
        int bits = this.defaultFormat.getCut();
        if (this.findColumnFormat(column) != null) {
            bits |= this.findColumnFormat(column).getCut();
        }

        if (this.findRowFormat(row) != null) {
            bits |= this.findRowFormat(row).getCut();
        }

        return bits;
    }

    /**
     * Same level dispatch; levels store the value with setMaxLength, and cells with setIndent, the
     * same field isLocked and getLockLevel read at cell level.
     */
    @Override
    public final void setWrap(int startRow, int startColumn, int endRow, int endColumn, int wrap) {
        try {
            if (startRow == SpreadsheetPanel.NO_INDEX) {
                if (startColumn == SpreadsheetPanel.NO_INDEX) {
                    this.defaultFormat.setMaxLength(wrap);
                } else {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.ensureColumnFormat(column).setMaxLength(wrap);
                    }
                }
            } else if (startColumn == SpreadsheetPanel.NO_INDEX) {
                for (int row = startRow; row <= endRow; ++row) {
                    this.ensureRowFormat(row).setMaxLength(wrap);
                }
            } else {
                for (int row = startRow; row <= endRow; ++row) {
                    for (int column = startColumn; column <= endColumn; ++column) {
                        this.getRowFormat(row, column).setIndent(wrap);
                    }
                }
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Column, then row, then sheet default, with 0 as unset; the cell is not read.
     */
    @Override
    public final int getWrap(int row, int column) {
        if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getMaxLength() != 0) {
            return this.findColumnFormat(column).getMaxLength();
        }
        if (this.findRowFormat(row) != null && this.findRowFormat(row).getMaxLength() != 0) {
            return this.findRowFormat(row).getMaxLength();
        }
        return this.defaultFormat.getMaxLength();
    }

    @Override
    public void setFormulasEnabled(boolean enabled) {
        try {
            this.formulasEnabled = enabled;
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public final boolean isFormulasEnabled() {
        return this.formulasEnabled;
    }

    /**
     * Edit states: 0 inherits, 1 is editable, other values read-only, as isCellEditable interprets
     * them. The sheet level answers 1 or 2 from defaultEditable, a column its grid flag, a row the
     * two low bits of its grid flag, and a cell its extra flags, with 1 when the cell is null.
     */
    @Override
    public final int getEditState(int row, int column) {
        if (row == SpreadsheetPanel.NO_INDEX) {
            if (column == SpreadsheetPanel.NO_INDEX) {
                if (super.defaultEditable) {
                    return 1;
                }
                return 2;
            }
            return this.grid.getColumnFlag(column);
        }
        if (column == SpreadsheetPanel.NO_INDEX) {
            return this.grid.getRowFlag(row) & 3;
        }
        if (this.getValueAt(row, column) == null) {
            return 1;
        }
        return ((SpreadsheetCell) this.getValueAt(row, column)).getExtraFlags();
    }

    /**
     * Any state other than 2 makes the sheet default editable. A row keeps its LAST_ROW_FLAG bit
     * while the new state is ORed in, so the lastRow marker survives. Example: a marked row set to
     * state 2 keeps the marker plus 2.
     */
    @Override
    public final void setEditState(int state, int row, int column) {
        try {
            if (row == SpreadsheetPanel.NO_INDEX) {
                if (column == SpreadsheetPanel.NO_INDEX) {
                    super.defaultEditable = state != 2;
                } else {
                    this.grid.setColumnFlag(column, (byte) state);
                }
            } else if (column == SpreadsheetPanel.NO_INDEX) {
                int flags = this.grid.getRowFlag(row) & SpreadsheetModel.LAST_ROW_FLAG | state;
                this.grid.setRowFlag(row, (byte) flags);
            } else {
                this.getRowFormat(row, column).setExtraFlags(state);
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Writes one of the flag layers getIndexAt combines; a cell takes the byte through
     * setBaseFlags.
     */
    @Override
    public final void setFlagByte(byte flags, int row, int column) {
        if (row == SpreadsheetPanel.NO_INDEX) {
            if (column == SpreadsheetPanel.NO_INDEX) {
                this.defaultFlags = flags;
            } else {
                this.columnFlags[column] = flags;
            }
        } else if (column == SpreadsheetPanel.NO_INDEX) {
            this.rowFlags[row] = flags;
        } else {
            this.getRowFormat(row, column).setBaseFlags(flags);
        }
    }

    /**
     * Creates a cell and stores it, replacing whatever the grid held at that position.
     */
    public SpreadsheetCell newCell(int row, int column) {
        try {
            SpreadsheetCell cell = new SpreadsheetCell(this, row, column);
            this.grid.setCell(row, column, cell);
            return cell;
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Reading creates cells: findCell runs with create set, so every in-range read leaves a
     * SpreadsheetCell in the grid. Positions out of range give null.
     */
    @Override
    public Object getValueAt(int row, int column) {
        try {
            return this.findCell(row, column, true);
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Returns the stored cell or, with create, a new one from newCell; negative indices and rows
     * at or past the row count give null. newCell already stores the cell, so the following
     * setCell stores the same object again.
     */
    public Object findCell(int row, int column, boolean create) {
        try {
            if (row >= 0 && column >= 0) {
                if (row < this.getRowCount() && column <= this.getColumnCount()) {
                    Object cell = this.grid.getCell(row, column);
                    if (cell == null && create) {
                        cell = this.newCell(row, column);
                        this.grid.setCell(row, column, cell);
                    }

                    return cell;
                }
                return null;
            }
            return null;
        } catch (SheetException ex) {
            return null;
        }
    }

    public final String getTextAt(int row, int column) {
        return null;
    }

    @Override
    public final Color getForeground(int row, int column) {
        try {
            if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getTextColor() != null) {
                return ((SpreadsheetCell) this.getValueAt(row, column)).getTextColor();
            }
            return this.getDefaultForeground(row, column);
        } catch (SheetException ex) {
            return null;
        }
    }

    public final Color getDefaultForeground(int row, int column) {
        try {
            if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getForeground() != null) {
                return this.findColumnFormat(column).getForeground();
            }
            if (this.findRowFormat(row) != null && this.findRowFormat(row).getForeground() != null) {
                return this.findRowFormat(row).getForeground();
            }
            return this.defaultFormat.getForeground();
        } catch (SheetException ex) {
            return null;
        }
    }

    @Override
    public final Color getBackground(int row, int column) {
        if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getFillColor() != null) {
            return ((SpreadsheetCell) this.getValueAt(row, column)).getFillColor();
        }
        return this.getDefaultBackground(row, column);
    }

    public final Color getDefaultBackground(int row, int column) {
        if (this.findColumnFormat(column) != null && this.findColumnFormat(column).getBackground() != null) {
            return this.findColumnFormat(column).getBackground();
        }
        if (this.findRowFormat(row) != null && this.findRowFormat(row).getBackground() != null) {
            return this.findRowFormat(row).getBackground();
        }
        return this.defaultFormat.getBackground();
    }

    @Override
    public final int getIndent(int row, int column) {
        try {
            if (this.getValueAt(row, column) != null) {
                return ((SpreadsheetCell) this.getValueAt(row, column)).getValueType();
            }
            return 0;
        } catch (SheetException ex) {
            return 0;
        }
    }

    @Override
    public final boolean isNumeric(int row, int column) {
        try {
            if (this.getValueAt(row, column) == null) {
                return false;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).isNumeric();
        } catch (SheetException ex) {
            return false;
        }
    }

    @Override
    public final String getFormula(int row, int column) throws InvalidException {
        try {
            if (this.getValueAt(row, column) == null) {
                return null;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getEffectiveText();
        } catch (SheetException ex) {
            return null;
        }
    }

    @Override
    public final String getText(int row, int column) {
        try {
            if (this.getValueAt(row, column) == null) {
                return null;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getLastText();
        } catch (SheetException ex) {
            return null;
        }
    }

    @Override
    public final String getDisplay(int row, int column) {
        try {
            if (this.getValueAt(row, column) == null) {
                return null;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getRawText();
        } catch (SheetException ex) {
            return null;
        }
    }

    @Override
    public final double getNumber(int row, int column) throws InvalidException {
        try {
            if (this.getValueAt(row, column) == null) {
                return 0.0D;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getDoubleValue();
        } catch (SheetException ex) {
            return 0.0D;
        }
    }

    /**
     * While the menu bar is view-only, every sheet except the one titled GlobalSetupTableGroups is
     * read-only. Otherwise the first level holding a state decides: the cell's extra flags, where
     * 1 is editable, then the row's grid flag, where bit 1 is editable, then the column's grid
     * flag, then defaultEditable. Example: a row in state 2 makes a cell without its own state
     * read-only whatever its column says.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (BudgetMenuBar.isViewOnly() && this.gridTable != null && this.gridTable.getPanel() != null
                && (this.gridTable.getPanel().getTitle() != null && !this.gridTable.getPanel().getTitle().equals("GlobalSetupTableGroups"))) {
            return false;
        }
        if (this.getValueAt(row, column) != null && ((SpreadsheetCell) this.getValueAt(row, column)).getExtraFlags() != 0) {
            return ((SpreadsheetCell) this.getValueAt(row, column)).getExtraFlags() == 1;
        }
        int rowState = this.grid.getRowFlag(row);
        if ((rowState & 3) != 0) {
            return (rowState & 1) == 1;
        }
        int columnState = this.grid.getColumnFlag(column);
        if (columnState != 0) {
            return columnState == 1;
        }
        return super.defaultEditable;
    }

    /**
     * Bounds are checked by getFormatAt, and the cell is created when absent even though create is
     * false, because getFormatAt falls back to newCell. The value must be a String, or the cast
     * throws ClassCastException.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        SpreadsheetCell cell = this.getFormatAt(row, column, false, true);
        if (cell != null) {
            cell.setText((String) value, true);
        }
    }

    /**
     * Sets the text to null with false where setValueAt passes true; no bounds check is made.
     */
    public void clearCellValue(int row, int column) {
        SpreadsheetCell cell = this.getFormatAt(row, column, false, false);
        if (cell != null) {
            cell.setText((String) null, false);
        }
    }

    @Override
    public final void placeComponent(Component component, int row, int column) {
        // getRowFormat creates the cell if needed before the component is attached.
        try {
            this.getRowFormat(row, column).setComponent(component);
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public final Component getComponent(int row, int column) {
        try {
            if (this.getValueAt(row, column) == null) {
                return null;
            }
            return ((SpreadsheetCell) this.getValueAt(row, column)).getComponent();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Returns the cell at (row, column) after the bounds check, creating it if absent; the
     * per-cell setters here write through it.
     */
    @Override
    public final SpreadsheetCell getRowFormat(int row, int column) {
        try {
            return this.getFormatAt(row, column, true, true);
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * create only decides whether findCell may create the cell; when it returns null, newCell
     * creates one anyway.
     */
    @Override
    public final SpreadsheetCell getFormatAt(int row, int column, boolean create, boolean checkBounds) {
        try {
            // With checkBounds, an out-of-range row or column raises InvalidArgumentException before any
            // lookup.
            if (checkBounds && (row < 0 || row >= this.getRowCount())) {
                throw new InvalidArgumentException("Row cannot be " + row
                        + ".  It must be greater than or equal to 0 and less than the row count: " + this.getRowCount() + ".");
            }
            if (checkBounds && (column < 0 || column >= this.getColumnCount())) {
                throw new InvalidArgumentException("Column must be greater than or equal to 0 and less than the number of columns.");
            }
            SpreadsheetCell cell;
            if ((cell = (SpreadsheetCell) this.findCell(row, column, create)) == null) {
                cell = this.newCell(row, column);
            }
            return cell;
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Gives null for an index past the list or an empty slot; it never creates a format.
     */
    public final CellFormat findColumnFormat(int column) {
        try {
            if (this.columnFormats.size() <= column) {
                return null;
            }
            return (CellFormat) this.columnFormats.get(column);
        } catch (SheetException ex) {
            return null;
        }
    }

    public final CellFormat ensureColumnFormat(int column) {
        if (column >= 0 && column < this.getColumnCount()) {
            // Grows the list with null slots until index column exists. Only in-range columns are
            // accepted; others throw InvalidArgumentException.
            if (this.columnFormats.size() <= column) {
                this.columnFormats.setSize(column + 1);
            }

            if (this.columnFormats.get(column) == null) {
                this.columnFormats.set(column, new CellFormat());
            }

            return (CellFormat) this.columnFormats.get(column);
        }
        throw new InvalidArgumentException("Column must be greater than or equal to 0 and less than the number of columns.");
    }

    /**
     * When resetFormat returns true the slot is set back to null, so lookups fall through to the
     * row format or the sheet default; otherwise the reset format stays in its slot.
     */
    public final void clearColumnFormat(int column) {
        if (this.findColumnFormat(column) == null) {
            return;
        }

        if (this.findColumnFormat(column).resetFormat(null, true)) {
            this.columnFormats.set(column, null);
        }
    }

    /**
     * Row counterpart of findColumnFormat: null past the list or for an empty slot, never
     * creating.
     */
    public final CellFormat findRowFormat(int row) {
        try {
            if (this.rowFormats.size() <= row) {
                return null;
            }
            return (CellFormat) this.rowFormats.get(row);
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Row counterpart of ensureColumnFormat: the list grows to row + 1 slots and an empty slot
     * gets a new CellFormat; rows outside the grid throw InvalidArgumentException.
     */
    public final CellFormat ensureRowFormat(int row) {
        if (row >= 0 && row < this.getRowCount()) {
            if (this.rowFormats.size() <= row) {
                this.rowFormats.setSize(row + 1);
            }

            if (this.rowFormats.get(row) == null) {
                this.rowFormats.set(row, new CellFormat());
            }

            return (CellFormat) this.rowFormats.get(row);
        }
        throw new InvalidArgumentException("Row must be greater than or equal to 0 and less than the number of rows.");
    }

    /**
     * Row counterpart of clearColumnFormat.
     */
    public final void clearRowFormat(int row) {
        if (this.findRowFormat(row) == null) {
            return;
        }

        if (this.findRowFormat(row).resetFormat(null, true)) {
            this.rowFormats.set(row, null);
        }
    }

    /**
     * ORs the sheet, row and column flag bytes. Example: 1, 2 and 4 give 7. Bytes are
     * sign-extended to int, so a byte with its top bit set makes the result negative.
     */
    @Override
    public final int getIndexAt(int row, int column) {
        try {
            return this.defaultFlags | this.rowFlags[row] | this.columnFlags[column];
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * True when any selected range contains the position.
     */
    @Override
    public final boolean isMerged(int row, int column) {
        try {
            if (this.selections != null && this.selections.size() != 0) {
                for (int i = 0; i < this.selections.size(); ++i) {
                    if (((CellRange2) this.selections.get(i)).containsPoint(row, column)) {
                        return true;
                    }
                }

                return false;
            }
            return false;
        } catch (SheetException ex) {
            return false;
        }
    }

    public final boolean isSelectionEmpty() {
        try {
            return this.selections.size() == 0;
        } catch (SheetException ex) {
            return false;
        }
    }

    /**
     * Tells whether several ranges are regular enough to act on together: null or empty gives
     * false and one range true. Otherwise all must share one type and no two may intersect; cell
     * ranges must also all span the same rows or all the same columns. Example: rows 1 to 2 in
     * columns 1 to 2 beside rows 1 to 2 in columns 4 to 5 passes; moving the second to rows 3 to 4
     * fails.
     */
    @Override
    public final boolean contains(CellRange2[] ranges) {
        if (ranges != null && ranges.length != 0) {
            if (ranges.length == 1) {
                return true;
            }

            for (int i = 1; i < ranges.length; ++i) {
                if (ranges[i].getType() != ranges[i - 1].getType()) {
                    return false;
                }
            }

            for (int i = 0; i < ranges.length - 1; ++i) {
                for (int j = i + 1; j < ranges.length; ++j) {
                    if (ranges[i].intersects(ranges[j])) {
                        return false;
                    }
                }
            }

            if (ranges[0].getType() != CellRange2.TYPE_ALL && ranges[0].getType() != CellRange2.TYPE_ROWS && ranges[0].getType() != CellRange2.TYPE_COLUMNS) {
                boolean aligned = true;

                for (int i = 1; i < ranges.length; ++i) {
                    if (ranges[i].getStart().getRow() != ranges[i - 1].getStart().getRow() || ranges[i].getEnd().getRow() != ranges[i - 1].getEnd().getRow()) {
                        aligned = false;
                        break;
                    }
                }

                // The rows differ, so the ranges pass only if they all share start and end
                // columns.
                if (!aligned) {
                    aligned = true;

                    for (int i = 1; i < ranges.length; ++i) {
                        if (ranges[i].getStart().getColumn() != ranges[i - 1].getStart().getColumn() || ranges[i].getEnd().getColumn() != ranges[i - 1].getEnd().getColumn()) {
                            return false;
                        }
                    }
                }

                return aligned;
            }
            return true;
        }
        return false;
    }

    /**
     * Adds range to the selections, or replaces an equal one in place, and unless silent records
     * the before and after lists as one undoable SelectionEdit. Both lists are copies, so later
     * changes to selections do not alter the recorded states. gridTable.selectionIndex then points
     * at the last range.
     */
    @Override
    public void markCell(CellRange2 range, boolean silent) {
        ArrayList before = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            before.add(this.selections.get(i));
        }

        int index = this.selections.indexOf(range);
        if (index >= 0) {
            this.selections.set(index, range);
        } else if (!this.allowDuplicates) {
            if (!this.containsEquivalent(this.selections, range)) {
                this.selections.add(range);
            }
        } else {
            this.selections.add(range);
        }

        ArrayList after = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            after.add(this.selections.get(i));
        }

        if (!silent) {
            this.gridTable.getPanel().getWorkBook().addUndoableEdit(new SelectionEdit(this, before, after));
        }

        this.getGridTable().selectionIndex = this.selections.size() - 1;
    }

    private final boolean containsEquivalent(ArrayList ranges, CellRange2 range) {
        try {
            for (CellRange2 other : (ArrayList<CellRange2>) ranges) {
                if (other.getRowCount() == range.getRowCount() && other.getColumnCount() == range.getColumnCount()) {
                    return true;
                }
            }
            return false;
        } catch (SheetException ex) {
            return false;
        }
    }

    /**
     * Removes the first range equal to range; unless silent, the before and after lists are
     * recorded for undo even when nothing was found.
     */
    public final void removeSelection(CellRange2 range, boolean silent) {
        ArrayList before = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            before.add(this.selections.get(i));
        }

        int index = this.selections.indexOf(range);
        if (index >= 0) {
            this.selections.remove(index);
        }

        ArrayList after = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            after.add(this.selections.get(i));
        }

        if (!silent) {
            this.gridTable.getPanel().getWorkBook().addUndoableEdit(new SelectionEdit(this, before, after));
        }
    }

    /**
     * Puts newRange into oldRange's slot, keeping its place in the list; nothing changes when
     * oldRange is not found.
     */
    public final void replaceSelection(CellRange2 oldRange, CellRange2 newRange, boolean silent) {
        ArrayList before = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            before.add(this.selections.get(i));
        }

        int index = this.selections.indexOf(oldRange);
        if (index >= 0) {
            this.selections.set(index, newRange);
        }

        ArrayList after = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            after.add(this.selections.get(i));
        }

        if (!silent) {
            this.gridTable.getPanel().getWorkBook().addUndoableEdit(new SelectionEdit(this, before, after));
        }
    }

    /**
     * A null array is ignored; otherwise the ranges are copied into a new list that setSelections
     * adopts.
     */
    @Override
    public final void setSelectionArray(Object[] ranges) {
        try {
            if (ranges == null) {
                return;
            }

            ArrayList list = new ArrayList();

            for (int i = 0; i < ranges.length; ++i) {
                list.add(ranges[i]);
            }

            this.setSelections(list);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Adopts the given list itself and points selectionIndex at 0. A null list becomes empty, and
     * an empty list gets a one-cell range at the active cell when there is one. No undo edit is
     * recorded.
     */
    @Override
    public final void setSelections(ArrayList selections) {
        this.selections = selections;
        this.getGridTable().selectionIndex = 0;
        if (this.selections == null) {
            this.selections = new ArrayList();
        }

        if (this.selections.size() == 0 && this.getGridTable().getActiveCell() != null) {
            CellReference2 activeCell = this.getGridTable().getActiveCell();
            this.selections.add(new CellRange2(this.getGridTable().getPanel(), activeCell.getRow(), activeCell.getColumn(), activeCell.getRow(), activeCell.getColumn(), CellRange2.TYPE_CELL));
        }
    }

    /**
     * Orders the corners: (5, 3) to (2, 1) selects rows 2 to 5 and columns 1 to 3, added through
     * markCell as an undoable change.
     */
    @Override
    public final void selectRange(int fromRow, int fromColumn, int toRow, int toColumn) {
        try {
            int startRow = fromRow <= toRow ? fromRow : toRow;
            int endRow = toRow >= fromRow ? toRow : fromRow;
            int startColumn = fromColumn <= toColumn ? fromColumn : toColumn;
            int endColumn = toColumn >= fromColumn ? toColumn : fromColumn;
            this.markCell(new CellRange2(this.getGridTable().getPanel(), startRow, startColumn, endRow, endColumn, CellRange2.TYPE_CELL), false);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Repaints the column header for column or whole-sheet ranges, the row header and upper left
     * corner only for whole-sheet ranges, and then the cells of every range. The emptied selection
     * is always recorded as an undoable change.
     */
    @Override
    public void clearSelections() {
        boolean repaintHeader = false;
        boolean repaintRowHeader = false;
        boolean repaintCorner = false;
        ArrayList before = new ArrayList();

        for (int i = 0; i < this.selections.size(); ++i) {
            before.add(this.selections.get(i));
            CellRange2 range = (CellRange2) this.selections.get(i);
            if (range.getType() != CellRange2.TYPE_CELL) {
                if (range.getType() == CellRange2.TYPE_ALL) {
                    repaintCorner = true;
                    repaintHeader = true;
                    repaintRowHeader = true;
                } else if (range.getType() == CellRange2.TYPE_COLUMNS) {
                    repaintHeader = true;
                }
            }
        }

        if (repaintHeader) {
            this.getGridTable().getTableHeader().repaint();
        }

        if (repaintRowHeader) {
            this.getGridTable().getPanel().getRowModel().repaint();
        }

        if (repaintCorner && this.getGridTable().getPanel().getScrollPane().getCorner("UPPER_LEFT_CORNER") != null) {
            this.getGridTable().getPanel().getScrollPane().getCorner("UPPER_LEFT_CORNER").repaint();
        }

        this.getGridTable().repaintSelections(this.selections);
        this.selections.clear();
        this.gridTable.getPanel().getWorkBook().addUndoableEdit(new SelectionEdit(this, before, new ArrayList()));
        this.getGridTable().selectionIndex = 0;
    }

    /**
     * Inserts count columns at column with selection adjustment and recalculation.
     */
    @Override
    public final void addColumns(int column, int count) {
        try {
            this.insertColumnsAt(column, count, true, false, true);
        } catch (SheetException ex) {
            return;
        }
    }

    public final void insertColumnsAt(int column, int count, boolean select) {
        try {
            this.insertColumnsAt(column, count, true, select, true);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Any open cell editor is cancelled, dropping its text, before the grid changes shape. The
     * insert edit is recorded before the work, and beginUpdate and endUpdate group everything as
     * one update.
     */
    public final void insertColumnsAt(int column, int count, boolean adjustSelection, boolean select, boolean recalculate) {
        CellReference2 activeCell = this.gridTable.getActiveCell();
        if (this.gridTable.isEditing()) {
            this.gridTable.getCellEditor().cancelCellEditing();
        }

        this.gridTable.getPanel().getWorkBook().beginUpdate();
        this.gridTable.getPanel().getWorkBook().addUndoableEdit(new ColumnInsertDeleteEdit(this, column, count, ColumnInsertDeleteEdit.INSERT_ACTION));
        this.insertColumnsCore(activeCell, column, count, column + count - 1, adjustSelection, false, false, recalculate);
        this.gridTable.getPanel().getWorkBook().endUpdate();
    }

    /**
     * Runs the column insertion without cancelling an editor or recording an undo edit, passing no
     * active cell.
     */
    @Override
    public final void applyStyleFlags(int column, int count, int lastColumn, boolean adjustSelection, boolean keepSelection, boolean unused) {
        try {
            this.insertColumnsRange(null, column, count, lastColumn, adjustSelection, keepSelection, unused);
        } catch (SheetException ex) {
            return;
        }
    }

    public final void insertColumnsRange(CellReference2 activeCell, int column, int count, int lastColumn, boolean adjustSelection, boolean keepSelection, boolean unused) {
        try {
            this.insertColumnsCore(null, column, count, lastColumn, adjustSelection, keepSelection, unused, true);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Inserts count empty columns at column, lastColumn being the last new one. The table view
     * first gains count columns at its end; then formats, header labels, flag bytes and grid cells
     * shift right, selections move, a cell is reselected, and every moved cell's stored column and
     * references are updated before the optional recalculation.
     */
    public final void insertColumnsCore(CellReference2 activeCell, int column, int count, int lastColumn, boolean adjustSelection, boolean keepSelection, boolean unused, boolean recalculate) {
        this.getGridTable().addColumns(this.grid.getColumnCount(), count);
        this.grid.getColumnCount();
        int newCount = this.getColumnCount() + count;
        int[] widths = new int[newCount];
        byte[] flags = new byte[newCount];
        // Null slots are inserted only when the format list reaches past column; a shorter list
        // holds nothing to shift.
        if (this.columnFormats.size() > column) {
            for (int i = column; i < column + count; ++i) {
                this.columnFormats.insertElementAt(null, column);
            }
        }

        // Labels move right from the top down so each label is read before its slot is
        // overwritten. Default labels are reset to null, so the moved column shows the default
        // label of its new position, while a custom label moves with its column. Example:
        // inserting one column at 2 moves a label Total from column 2 to 3.
        for (int i = newCount - 1; i > lastColumn; --i) {
            if (DateValue.columnLabel(i - count, true).equals(this.getColumnName(i - count))) {
                this.setColumnHeader(null, i);
            } else {
                this.setColumnHeader(this.getColumnName(i - count), i);
            }
        }

        // The new columns get default labels.
        for (int i = column; i <= lastColumn; ++i) {
            this.setColumnHeader(null, i);
        }

        // Copies the flag bytes into a longer array, leaving count zero bytes at column. Example:
        // [a, b, c] with two columns inserted at 1 becomes [a, 0, 0, b, c].
        System.arraycopy(this.columnFlags, 0, flags, 0, column);
        System.arraycopy(this.columnFlags, column, flags, column + count, this.columnFlags.length - column);
        SpreadsheetCell[] cells = new SpreadsheetCell[this.getRowCount() * this.getColumnCount()];
        this.grid.insertColumns(column, count);
        this.columnFlags = flags;
        // Selections on this sheet are shifted or widened and re-marked through
        // adjustSelectionColumns; keepSelection makes those marks silent.
        if (adjustSelection && (this.selections != null && this.selections.size() > 0)) {
            for (int i = 0; i < this.selections.size(); ++i) {
                this.adjustSelectionColumns((CellRange2) this.selections.get(i), column, count, lastColumn, true, keepSelection);
            }
        }

        // The last selected range chooses the cell to select: its first editable cell when no
        // active cell was passed, else its start.
        ArrayList current = this.selections;
        CellRange2 last = (CellRange2) current.get(current.size() - 1);
        if (activeCell == null) {
            CellReference2 editable = last.findFirstEditableCell();
            if (editable != null) {
                this.getGridTable().updateSelection(editable.getRow(), this.getGridTable().modelToViewColumn(editable.getColumn()), !keepSelection);
            }
        } else {
            this.getGridTable().updateSelection(last.getStart().getRow(), last.getStart().getColumn(), !keepSelection);
        }

        // Cells from the first moved column on have their stored column shifted by count; only
        // those in the first moved column relink dependents.
        int shiftStart = column + count;
        for (int c = shiftStart; c < this.grid.getColumnCount(); ++c) {
            for (int r = 0; r < this.grid.getRowCount(); ++r) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(r, c);
                if (cell != null) {
                    cell.offset(0, count);
                    if (c == shiftStart) {
                        cell.relinkDependents();
                    }
                }
            }
        }

        // Each moved cell gets its old column, c - count, so adjustChildRefs can update references
        // to it.
        for (int c = column + count; c < this.getColumnCount(); ++c) {
            for (int r = 0; r < this.getRowCount(); ++r) {
                SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(r, c);
                if (cell != null) {
                    cell.adjustChildRefs(r, c - count, true);
                }
            }
        }

        this.getGridTable().repaint();
        if (recalculate) {
            this.getWorkBook().recalculateSheets(true);
        }
    }

    /**
     * Applies a column insertion to one range on this sheet: an insertion at or left of its start
     * shifts it, one inside widens it, one to its right leaves it. Example: columns 3 to 5 with
     * two inserted at 4 become 3 to 7; with two inserted at 2 they become 5 to 7. The range object
     * is changed in place.
     */
    public final void adjustSelectionColumns(CellRange2 range, int column, int count, int lastColumn, boolean reselect, boolean keepSelection) {
        if (range.getSheet() != null && range.getSheet().getTable().getModel() == this) {
            if (column <= range.getStart().getColumn()) {
                range.getStart().setColumn(range.getStart().getColumn() + count);
                range.getEnd().setColumn(range.getEnd().getColumn() + count);
            } else if (column <= range.getEnd().getColumn()) {
                range.getEnd().setColumn(range.getEnd().getColumn() + count);
            }

            if (reselect) {
                this.markCell(range, keepSelection);
            }
        }
    }

    @Override
    public final void addRows(int row, int count) {
        try {
            this.insertRowsAt(row, count, true, false);
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public final void insertRowsAt(int row, int count, boolean notify) {
        try {
            this.insertRowsAt(row, count, true, notify);
        } catch (SheetException ex) {
            return;
        }
    }

    public final void insertRowsAt(int row, int count, boolean adjustSelection, boolean notify) {
        try {
            this.insertRowsAt(row, count, adjustSelection, notify, true);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Cancels any open editor, records the insert edit and runs insertRowsCore without its own
     * event, then sends the rows-inserted notices carrying notify, all as one workbook update.
     */
    public final void insertRowsAt(int row, int count, boolean adjustSelection, boolean notify, boolean recalculate) {
        CellReference2 activeCell = this.gridTable.getActiveCell();
        if (this.gridTable.isEditing()) {
            this.gridTable.getCellEditor().cancelCellEditing();
        }

        this.gridTable.getPanel().getWorkBook().beginUpdate();
        this.gridTable.getPanel().getWorkBook().addUndoableEdit(new RowInsertDeleteEdit(this, row, count, RowInsertDeleteEdit.INSERT_ACTION));
        int lastRow = row + count - 1;
        this.insertRowsCore(activeCell, row, count, lastRow, adjustSelection, false, false, recalculate);
        this.fireRowsInserted(row, lastRow, notify);
        this.gridTable.getPanel().getWorkBook().endUpdate();
    }

    /**
     * Row insertion without editor cancel or undo edit; fire decides whether the rows-inserted
     * event is sent.
     */
    @Override
    public final void setStyleFlags(int row, int count, int lastRow, boolean adjustSelection, boolean keepSelection, boolean fire) {
        try {
            this.insertRowsRange(null, row, count, lastRow, adjustSelection, keepSelection, fire);
        } catch (SheetException ex) {
            return;
        }
    }

    public final void insertRowsRange(CellReference2 activeCell, int row, int count, int lastRow, boolean adjustSelection, boolean keepSelection, boolean fire) {
        try {
            this.insertRowsCore(null, row, count, lastRow, adjustSelection, keepSelection, fire, true);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Inserts count empty rows at row into the grid, then shifts row formats, flag bytes,
     * clipboard ranges, brackets and the row header's rows, reselects when no cell is active, and
     * updates the stored row and references of each moved cell.
     */
    public final void insertRowsCore(CellReference2 activeCell, int row, int count, int lastRow, boolean adjustSelection, boolean keepSelection, boolean fire, boolean recalculate) {
        int newCount = this.getRowCount() + count;
        int[] heights = new int[newCount];
        byte[] flags = new byte[newCount];
        this.grid.insertRows(row, count);
        if (this.rowFormats.size() > row) {
            for (int i = row; i < row + count; ++i) {
                this.rowFormats.insertElementAt(null, row);
            }
        }

        // Same slice copy as for columns: count zero bytes open at row.
        System.arraycopy(this.rowFlags, 0, flags, 0, row);
        System.arraycopy(this.rowFlags, row, flags, row + count, this.rowFlags.length - row);

        for (int i = 0; i < count; ++i) {
            heights[i + row] = 0;
        }

        // lastRow is recomputed from the grid's marker after the grid insertion.
        this.updateLastRow();
        this.rowFlags = flags;

        // Ranges waiting on the clipboard move down with the inserted rows.
        try {
            Transferable contents = WorkBook.getClipboard().getContents(this);
            if (contents != null) {
                CellRange2[] copied = (CellRange2[]) contents.getTransferData(new DataFlavor(Class.forName("unnamed.CellRangeTransferable"), "EPWorkBook"));
                // Only CellRangeTransferable contents are touched. A range starting at or below row moves by count;
                // one starting above row stays as is even if it spans row. Any failure while
                // reading the clipboard is ignored.
                if (contents instanceof CellRangeTransferable && copied != null && copied.length > 0) {
                    for (int i = 0; i < copied.length; ++i) {
                        if (copied[i].getSheet() == this.getGridTable().getPanel()) {
                            int startRow = copied[i].getStart().getRow();
                            copied[i].getEnd().getRow();
                            if (startRow >= row) {
                                copied[i].move(count, 0);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        // With selections but no active cell, the start of the last selected range is selected.
        if (this.selections != null && this.selections.size() > 0 && this.getGridTable().getActiveCell() == null) {
            ArrayList current = this.selections;
            CellRange2 last = (CellRange2) current.get(current.size() - 1);
            this.getGridTable().selectCellAndNotify(last.getStart().getRow(), last.getStart().getColumn());
        }

        // Brackets and the row header's row sizes move with the inserted rows.
        this.brackets.insertRows(row, count);
        this.getGridTable().getPanel().getRowModel().insertRows(row, count);

        // Cells from row + count down have their stored row shifted; only the first moved row
        // relinks dependents, and then each moved cell updates references using its old row.
        int shiftStart = row + count;
        for (int r = shiftStart; r < this.grid.getRowCount(); ++r) {
            for (int c = 0; c < this.grid.getColumnCount(); ++c) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(r, c);
                if (cell != null) {
                    cell.offset(count, 0);
                    if (r == shiftStart) {
                        cell.relinkDependents();
                    }
                }
            }
        }

        for (int r = row + count; r < this.getRowCount(); ++r) {
            for (int c = 0; c < this.getColumnCount(); ++c) {
                SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(r, c);
                if (cell != null) {
                    cell.adjustChildRefs(r - count, c, true);
                }
            }
        }

        if (fire) {
            this.fireTableRowsInserted(row, lastRow);
        }
    }

    /**
     * Row counterpart of adjustSelectionColumns. Example: rows 4 to 6 with three rows inserted at
     * 5 become 4 to 9; with three inserted at 2 they become 7 to 9.
     */
    public final void adjustSelectionRows(CellRange2 range, int row, int count, int lastRow, boolean reselect, boolean keepSelection) {
        if (range.getSheet() != null && range.getSheet().getTable().getModel() == this) {
            if (row <= range.getStart().getRow()) {
                range.getStart().setRow(range.getStart().getRow() + count);
                range.getEnd().setRow(range.getEnd().getRow() + count);
            } else if (row <= range.getEnd().getRow()) {
                range.getEnd().setRow(range.getEnd().getRow() + count);
            }

            if (reselect) {
                this.markCell(range, keepSelection);
            }
        }
    }

    /**
     * Deletes count columns from column as one undoable update; the active cell is kept only when
     * it lies in the deleted block. Deleting every column first appends one, so the sheet keeps a
     * column. A width edit per column and removal edits per cell are recorded before
     * deleteColumnsCore runs, and the delete edit after it.
     */
    @Override
    public final void removeColumns(int column, int count) {
        try {
            CellReference2 activeCell = this.gridTable.getActiveCell();
            if (activeCell != null && (activeCell.getColumn() < column || activeCell.getColumn() > column + count - 1)) {
                activeCell = null;
            }

            if (this.gridTable.isEditing()) {
                this.gridTable.getCellEditor().cancelCellEditing();
            }

            this.gridTable.getPanel().getWorkBook().beginUpdate();
            int lastColumn = column + count - 1;
            if (count == this.getColumnCount()) {
                this.addColumns(this.getColumnCount(), 1);
            }

            for (int c = column; c <= lastColumn; ++c) {
                int width = this.getGridTable().getPanel().getColumnWidth(c);
                this.gridTable.getPanel().getWorkBook().addUndoableEdit(new ColumnWidthUndoableEdit(this.getGridTable().findTableColumn(c), width, width));

                for (int r = 0; r < this.getRowCount(); ++r) {
                    this.recordCellRemoval(r, c);
                }
            }

            this.deleteColumnsCore(activeCell, column, count, lastColumn, false);
            this.gridTable.getPanel().getWorkBook().addUndoableEdit(new ColumnInsertDeleteEdit(this, column, count, ColumnInsertDeleteEdit.DELETE_ACTION));
            this.gridTable.getPanel().getWorkBook().endUpdate();
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Column deletion without editor cancel or undo edits.
     */
    @Override
    public final void setMerged(int column, int count, int lastColumn, boolean keepSelection) {
        try {
            this.deleteColumnsCore(null, column, count, lastColumn, keepSelection);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Removes columns column to lastColumn: the table view drops count columns from its end, cells
     * referring to deleted ones are collected, formats, flag bytes and header labels close the
     * gap, the grid drops the columns, selections are removed or trimmed, an active cell is
     * chosen, and the remaining cells are shifted left and recalculated.
     */
    public final void deleteColumnsCore(CellReference2 activeCell, int column, int count, int lastColumn, boolean keepSelection) {
        int selectionType = 0;
        this.getGridTable().removeColumns(this.grid.getColumnCount(), count);
        if (this.selections != null && this.selections.size() > 0) {
            // The first range's type is kept so a fresh selection can match it.
            selectionType = ((CellRange2) this.selections.get(0)).getType();
        }

        int oldCount = this.grid.getColumnCount();
        int newCount = oldCount - count;
        ArrayList dependents = new ArrayList();

        for (int c = column; c <= lastColumn; ++c) {
            for (int r = 0; r < this.getRowCount(); ++r) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(r, c);
                if (cell != null) {
                    // Each deleted cell updates its dependents, passing 2 here where
                    // deleteRowsCore passes 1, and its distinct dependent cells are collected to
                    // be recalculated once the columns are gone.
                    cell.updateDependents(true, 2, column, lastColumn);
                    cell.updateDisplayText(true);
                    Object[] cellDependents = cell.getDependents();
                    if (cellDependents != null && cellDependents.length != 0) {
                        for (int i = 0; i < cellDependents.length; ++i) {
                            if (cellDependents[i] instanceof SpreadsheetCell && !dependents.contains(cellDependents[i])) {
                                dependents.add(cellDependents[i]);
                            }
                        }
                    }
                }
            }
        }

        byte[] flags = new byte[newCount];

        for (int i = column; i < column + count && this.columnFormats.size() > column; ++i) {
            this.columnFormats.remove(column);
        }

        int target = 0;

        // Surviving flag bytes and labels are packed down in order; default labels are reset to
        // null so they match their new index.
        for (int c = 0; c < oldCount; ++c) {
            if (c < column || c > lastColumn) {
                flags[target] = this.columnFlags[c];
                if (DateValue.columnLabel(c, true).equals(this.getColumnName(c))) {
                    this.setColumnHeader(null, target);
                } else {
                    this.setColumnHeader(this.getColumnName(c), target);
                }

                ++target;
            }
        }

        this.grid.removeColumns(column, count);
        this.columnFlags = flags;

        // Ranges lying wholly inside the deleted columns are removed; the index is not advanced
        // after a removal, so the next range is not skipped.
        if (this.selections != null) {
            int i = 0;
            while (i < this.selections.size()) {
                CellRange2 range = (CellRange2) this.selections.get(i);
                if (column <= range.getStart().getColumn() && lastColumn >= range.getEnd().getColumn()) {
                    this.removeSelection(range, keepSelection);
                    continue;
                }
                ++i;
            }
        }

        // The rest are replaced by shifted or trimmed copies through adjustDeletedColumns.
        if (this.selections != null) {
            for (int i = 0; i < this.selections.size(); ++i) {
                this.adjustDeletedColumns((CellRange2) this.selections.get(i), column, count, lastColumn, true, keepSelection);
            }
        }

        if (this.selections == null) {
            this.selections = new ArrayList();
        }

        // The active cell stays when a range contains it; otherwise the first range's start, or
        // the saved active cell, is selected. With no ranges left a new one is made at the saved
        // cell, or at row 0 of the first deleted column clamped to the last column, as a
        // whole-column range when the first range had type 2.
        ListIterator iterator = this.selections.listIterator();
        CellReference2 currentCell = this.getGridTable().getActiveCell();
        boolean insideSelection = false;
        if (currentCell != null) {
            while (iterator.hasNext()) {
                if (((CellRange2) iterator.next()).containsPoint(currentCell.getRow(), currentCell.getColumn())) {
                    insideSelection = true;
                    break;
                }
            }
        }

        if (currentCell != null && insideSelection) {
            this.getGridTable().updateSelection(currentCell.getRow(), currentCell.getColumn(), !keepSelection);
        } else if (this.selections.size() != 0 && (currentCell == null || !insideSelection)) {
            CellRange2 first = (CellRange2) this.selections.get(0);
            int row = first.getStart().getRow();
            int col = first.getStart().getColumn();
            if (activeCell != null) {
                row = activeCell.getRow();
                col = activeCell.getColumn();
            }

            this.getGridTable().updateSelection(row, col, !keepSelection);
        } else {
            int row = 0;
            int col = column;
            if (activeCell != null) {
                row = activeCell.getRow();
                col = activeCell.getColumn();
            }

            if (col >= this.getColumnCount()) {
                col = this.getColumnCount() - 1;
            }

            if (selectionType == 2) {
                this.markCell(new CellRange2(this.getGridTable().getPanel(), -1, col, -1, col, CellRange2.TYPE_COLUMNS), keepSelection);
            } else {
                this.markCell(new CellRange2(this.getGridTable().getPanel(), row, col, row, col, CellRange2.TYPE_CELL), keepSelection);
            }

            this.getGridTable().updateSelection(row, col, !keepSelection);
        }

        // Cells now at or right of column have their stored column shifted left by count.
        for (int c = column; c < this.grid.getColumnCount(); ++c) {
            for (int r = 0; r < this.grid.getRowCount(); ++r) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(r, c);
                if (cell != null) {
                    cell.offset(0, -count);
                }
            }
        }

        // printArea is clamped to the new last column; index 3 holds the end column and 1 the
        // start.
        if (this.printArea != null) {
            this.printArea[3] = Math.min(this.printArea[3], this.getColumnCount() - 1);
            this.printArea[1] = Math.min(this.printArea[1], this.getColumnCount() - 1);
        }

        // Cells that depended on deleted ones are recalculated.
        for (SpreadsheetCell cell : (ArrayList<SpreadsheetCell>) dependents) {
            cell.updateValue(true, false);
        }

        for (int c = column; c < this.getColumnCount(); ++c) {
            for (int r = 0; r < this.getRowCount(); ++r) {
                SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(r, c);
                if (cell != null) {
                    cell.adjustChildRefs(r, c - count, false);
                }
            }
        }

        // BudgetCalculator.recalculateAndRefresh runs when the panel's display mode is 7.
        if (this.getPanel().getDisplayMode() == 7) {
            BudgetCalculator.recalculateAndRefresh(false);
        }

        this.getGridTable().repaint();
    }

    /**
     * Computes the column span a range keeps after columns column to lastColumn are deleted, then
     * swaps in a new range through replaceSelection. Example with range 5 to 9: deleting 2 to 3
     * gives 3 to 7, deleting 4 to 6 gives 4 to 6, and deleting 7 to 8 or 8 to 12 gives 5 to 7.
     */
    public final void adjustDeletedColumns(CellRange2 range, int column, int count, int lastColumn, boolean replace, boolean silent) {
        try {
            int startColumn = range.getStart().getColumn();
            int endColumn = range.getEnd().getColumn();
            if (lastColumn < range.getStart().getColumn()) {
                startColumn -= count;
                endColumn -= count;
            } else if (column <= range.getStart().getColumn()) {
                endColumn -= count;
                startColumn = column;
            } else if (column <= range.getEnd().getColumn()) {
                if (lastColumn >= range.getEnd().getColumn()) {
                    endColumn = column - 1;
                } else {
                    endColumn = column - 1 + endColumn - lastColumn;
                }
            }

            if (replace) {
                this.replaceSelection(range, new CellRange2(range.getSheet(), range.getStart().getRow(), startColumn, range.getEnd().getRow(), endColumn, range.getType()), silent);
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Records undo edits for one cell about to be deleted: its brackets, raw text, extra flags and
     * contents, each paired with an empty or zero new value. Brackets, text and contents are
     * skipped when absent; the flag edit is always recorded.
     */
    public final void recordCellRemoval(int row, int column) {
        try {
            SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(row, column);
            if (cell != null) {
                ColoredRangeList cellBrackets = this.getBracketsAt(row, column);
                if (cellBrackets != null) {
                    this.gridTable.getPanel().getWorkBook().addUndoableEdit(new BracketsUndoableEdit(this, cellBrackets, null));
                }

                String text = cell.getRawText();
                if (text != null) {
                    this.gridTable.getPanel().getWorkBook().addUndoableEdit(new TextEdit(cell, text, null));
                }

                int editable = cell.getExtraFlags();
                this.gridTable.getPanel().getWorkBook().addUndoableEdit(new FlagEdit(cell, editable, 0));
                CellStyle style = cell.getContents();
                if (style != null) {
                    this.gridTable.getPanel().getWorkBook().addUndoableEdit(new CellStuffUndoableEdit(cell, style, null));
                }
            }
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Row counterpart of removeColumns: a height edit per row and removal edits per cell are
     * recorded, then deleteRowsCore runs and the delete edit is recorded, all in one workbook
     * update. Deleting every row first appends one.
     */
    @Override
    public final void removeRows(int row, int count) {
        CellReference2 activeCell = this.gridTable.getActiveCell();
        if (activeCell != null && (activeCell.getRow() < row || activeCell.getRow() > row + count - 1)) {
            activeCell = null;
        }

        if (this.gridTable.isEditing()) {
            this.gridTable.getCellEditor().cancelCellEditing();
        }

        this.gridTable.getPanel().getWorkBook().beginUpdate();
        if (count == this.getRowCount()) {
            this.addRows(this.getRowCount(), 1);
        }

        int lastRow = row + count - 1;
        for (int r = row; r <= lastRow; ++r) {
            int rowHeight = this.getGridTable().getPanel().getRowModel().getRowHeight(r);
            this.gridTable.getPanel().getWorkBook().addUndoableEdit(new RowHeightEdit(this.getGridTable().getPanel(), r, rowHeight, rowHeight));

            for (int c = 0; c < this.getColumnCount(); ++c) {
                this.recordCellRemoval(r, c);
            }
        }

        // With preview enabled the clipboard is cleared before deletion; clearClipboard checks
        // that setting again itself.
        if (BudgetAppState.getInstance().getPreviewEnabled()) {
            this.clearClipboard();
        }

        this.deleteRowsCore(activeCell, row, count, lastRow, false);
        this.gridTable.getPanel().getWorkBook().addUndoableEdit(new RowInsertDeleteEdit(this, row, count, RowInsertDeleteEdit.DELETE_ACTION));
        this.gridTable.getPanel().getWorkBook().endUpdate();
    }

    /**
     * Row deletion without editor cancel or undo edits.
     */
    @Override
    public final void setLocked(int row, int count, int lastRow, boolean keepSelection) {
        try {
            this.deleteRowsCore(null, row, count, lastRow, keepSelection);
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Removes rows row to lastRow: dependents of deleted cells are collected, row formats and flag
     * bytes close the gap, selections are trimmed, an active cell is kept in range, brackets, the
     * row header and the grid drop the rows, and the remaining cells are shifted up and
     * recalculated.
     */
    public final void deleteRowsCore(CellReference2 activeCell, int row, int count, int lastRow, boolean keepSelection) {
        int oldCount = this.grid.getRowCount();
        int newCount = oldCount - count;
        ArrayList dependents = new ArrayList();

        for (int r = row; r <= lastRow; ++r) {
            for (int c = 0; c < this.getColumnCount(); ++c) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(r, c);
                if (cell != null) {
                    cell.updateDependents(true, 1, row, lastRow);
                    cell.updateDisplayText(true);
                    Object[] cellDependents = cell.getDependents();
                    if (cellDependents != null && cellDependents.length != 0) {
                        for (int i = 0; i < cellDependents.length; ++i) {
                            if (cellDependents[i] instanceof SpreadsheetCell && !dependents.contains(cellDependents[i])) {
                                dependents.add(cellDependents[i]);
                            }
                        }
                    }
                }
            }
        }

        byte[] flags = new byte[newCount];

        for (int i = row; i < row + count && this.rowFormats.size() > row; ++i) {
            this.rowFormats.remove(row);
        }

        int target = 0;

        for (int r = 0; r < oldCount; ++r) {
            if (r < row || r > lastRow) {
                flags[target] = this.rowFlags[r];
                ++target;
            }
        }

        this.rowFlags = flags;
        // Selections are fitted to the shorter grid: a range starting at or past the new row count
        // is removed, with i stepping back so the next range is not skipped, and one ending past
        // it is cut to end on the new last row. Example: 20 rows minus 5 leaves 15, so a range on
        // rows 12 to 18 ends at 14.
        if (this.selections != null) {
            for (int i = 0; i < this.selections.size(); ++i) {
                CellRange2 range = (CellRange2) this.selections.get(i);
                // grid.removeRows runs further down, so the count after the delete is taken from
                // newCount at this point.
                if (range.getStart().getRow() >= newCount) {
                    this.removeSelection(range, keepSelection);
                    --i;
                } else if (range.getEnd().getRow() >= newCount) {
                    range.resize(newCount - 1, range.getEnd().getColumn());
                }
            }
        }

        // With no active cell the last range's start is selected; an active cell left past the
        // last row moves to the last range's end row, keeping its column when that column lies
        // within the range.
        CellReference2 currentCell = this.getGridTable().getActiveCell();
        if (currentCell == null) {
            ArrayList current = this.selections;
            CellRange2 last = (CellRange2) current.get(current.size() - 1);
            this.getGridTable().selectCellAndNotify(last.getStart().getRow(), last.getStart().getColumn());
        } else if (currentCell.getRow() >= this.getRowCount()) {
            ArrayList current = this.selections;
            CellRange2 last = (CellRange2) current.get(current.size() - 1);
            if (currentCell.getColumn() >= last.getStart().getColumn() && currentCell.getColumn() <= last.getEnd().getColumn()) {
                this.getGridTable().updateSelection(last.getEnd().getRow(), currentCell.getColumn(), keepSelection);
            } else {
                this.getGridTable().updateSelection(last.getEnd().getRow(), last.getEnd().getColumn(), keepSelection);
            }
        }

        // Brackets, the row header and the grid lose the rows, then the printArea rows are clamped
        // and lastRow is recomputed from the grid's marker.
        this.brackets.deleteRows(row, count);
        this.getGridTable().getPanel().getRowModel().removeRows(row, count);
        this.grid.removeRows(row, count);
        if (this.printArea != null) {
            this.printArea[2] = Math.min(this.printArea[2], this.getRowCount() - 1);
            this.printArea[0] = Math.min(this.printArea[0], this.getRowCount() - 1);
        }

        this.updateLastRow();

        // Cells now at or below row have their stored row shifted up by count.
        for (int r = row; r < this.grid.getRowCount(); ++r) {
            for (int c = 0; c < this.grid.getColumnCount(); ++c) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(r, c);
                if (cell != null) {
                    cell.offset(-count, 0);
                }
            }
        }

        for (SpreadsheetCell cell : (ArrayList<SpreadsheetCell>) dependents) {
            cell.updateValue(true, false);
        }

        for (int r = row; r < this.getRowCount(); ++r) {
            for (int c = 0; c < this.getColumnCount(); ++c) {
                SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(r, c);
                if (cell != null) {
                    cell.adjustChildRefs(r - count, c, false);
                }
            }
        }

        this.fireTableRowsDeleted(row, lastRow);
        if (this.getPanel().getDisplayMode() == 7) {
            BudgetCalculator.recalculateAndRefresh(false);
        }
    }

    /**
     * Disposes every stored cell and empties the lists; brackets, the flag arrays, the default
     * format and the formatter are set to null rather than renewed.
     */
    @Override
    public void clear() {
        int rowCount = this.getRowCount();
        int columnCount = this.getColumnCount();
        this.formulasEnabled = true;
        this.brackets = null;
        this.highlightRanges.clear();
        this.rowFlags = null;
        this.columnFlags = null;

        for (int row = 0; row < rowCount; ++row) {
            for (int column = 0; column < columnCount; ++column) {
                SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(row, column);
                if (cell != null) {
                    cell.dispose();
                    this.grid.setCell(row, column, null);
                }
            }
        }

        this.columnFormats.clear();
        this.rowFormats.clear();
        this.selections.clear();
        this.savedSelections.clear();
        this.defaultFormat = null;
        this.formatter = null;
    }

    /**
     * Rebuilds the sheet at rows by columns: brackets and highlights are emptied, the old cells
     * are disposed, and the flag arrays and grid are renewed. columnFormats is only resized, so
     * formats of columns below the new count stay, while row formats are dropped.
     */
    @Override
    public void reset(int rows, int columns) {
        try {
            super.reset(rows, columns);
            this.brackets.clear();
            this.highlightRanges.clear();
            this.rowFlags = new byte[rows];
            this.columnFlags = new byte[columns];

            for (int row = 0; row < this.grid.getRowCount(); ++row) {
                for (int column = 0; column < this.grid.getColumnCount(); ++column) {
                    SpreadsheetCell cell = (SpreadsheetCell) this.grid.getCell(row, column);
                    if (cell != null) {
                        cell.dispose();
                        this.grid.setCell(row, column, null);
                    }
                }
            }

            this.grid = new SheetGrid(rows, columns);
            this.savedSelections.clear();
            this.columnFormats.setSize(columns);
            this.rowFormats.clear();
            this.fireTableStructureChanged();
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Row counterpart of adjustDeletedColumns. Example with rows 5 to 9: deleting 2 to 3 gives 3
     * to 7, and deleting 7 to 8 gives 5 to 7.
     */
    public final void adjustRangeRows(CellRange2 range, int row, int count, int lastRow, boolean replace, boolean silent) {
        int startRow = range.getStart().getRow();
        int endRow = range.getEnd().getRow();
        if (lastRow < range.getStart().getRow()) {
            startRow -= count;
            endRow -= count;
        } else if (row <= range.getStart().getRow()) {
            endRow -= count;
            startRow = row;
        } else if (row <= range.getEnd().getRow()) {
            if (lastRow >= range.getEnd().getRow()) {
                endRow = row - 1;
            } else {
                endRow = row - 1 + endRow - lastRow;
            }
        }

        if (replace) {
            this.replaceSelection(range, new CellRange2(range.getSheet(), startRow, range.getStart().getColumn(), endRow, range.getEnd().getColumn(), range.getType()), silent);
        }
    }

    /**
     * State 0 on a null cell returns early; otherwise the cell, created if needed, gets the layout
     * flags.
     */
    @Override
    public final void setSpan(int row, int column, int state) {
        if ((SpreadsheetCell) this.getValueAt(row, column) == null && state == 0) {
            return;
        }
        this.getRowFormat(row, column).setLayoutFlags(state);
    }

    /**
     * A clear on a null cell returns early; otherwise setFlag applies flag to the cell.
     */
    @Override
    public final void setHiddenAt(int row, int column, int flag, boolean clear) {
        if ((SpreadsheetCell) this.getValueAt(row, column) == null && clear) {
            return;
        }
        this.getRowFormat(row, column).setFlag(flag, clear);
    }

    @Override
    public final int getRowOffset(int row, int column) {
        try {
            SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(row, column);
            if (cell == null) {
                return 0;
            }
            return cell.getRotation();
        } catch (SheetException ex) {
            return 0;
        }
    }

    /**
     * Records a copy of the list from before the addition and the live list after it as one
     * undoable edit.
     */
    @Override
    public final void addBracket(ColoredRange bracket) {
        try {
            ColoredRangeList before = new ColoredRangeList(this.brackets);
            this.brackets.add(bracket);
            this.gridTable.getPanel().getWorkBook().addUndoableEdit(new BracketsUndoableEdit(this, before, this.brackets));
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Adopts the given list itself, with no undo edit.
     */
    @Override
    public final void setBrackets(ColoredRangeList brackets) {
        try {
            this.brackets = brackets;
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public final ColoredRangeList getBrackets() {
        return this.brackets;
    }

    /**
     * Collects the brackets in column whose row span covers row into a new list, giving null when
     * none match; the list holds the sheet's own bracket objects.
     */
    @Override
    public final ColoredRangeList getBracketsAt(int row, int column) {
        ColoredRangeList found = new ColoredRangeList();

        for (int i = 0; i < this.brackets.size(); ++i) {
            ColoredRange bracket = this.brackets.getRange(i);
            if (bracket != null && bracket.getCol() == column && (row >= bracket.getStartRow() && row <= bracket.getEndRow())) {
                found.add(bracket);
            }
        }

        if (found.size() == 0) {
            return null;
        }
        found.setStartRow(row);
        found.setEndRow(column);
        return found;
    }

    /**
     * Reads one bracket element written by writeFooter; col, startrow and endrow are all required
     * and color is optional. new Color(int) ignores the top byte, so a color read back is opaque
     * whatever alpha writeFooter stored.
     */
    @Override
    public final void readFooter(Attributes attributes) {
        int column = -1;
        int startRow = -1;
        int endRow = -1;
        if (attributes.getIndex("col") > -1) {
            column = Integer.parseInt(attributes.getValue("col"));
        }

        if (attributes.getIndex("startrow") > -1) {
            startRow = Integer.parseInt(attributes.getValue("startrow"));
        }

        if (attributes.getIndex("endrow") > -1) {
            endRow = Integer.parseInt(attributes.getValue("endrow"));
        }

        Color color = null;
        if (attributes.getIndex("color") > -1) {
            color = new Color(Integer.parseInt(attributes.getValue("color")));
        }

        if (column != -1 && startRow != -1 && endRow != -1) {
            if (color == null) {
                this.addBracket(new ColoredRange(column, startRow, endRow));
            } else {
                this.addBracket(new ColoredRange(column, startRow, endRow, color));
            }
        }
    }

    /**
     * One self-closing bracket element per bracket, with its column, row span and color as the
     * integer from getRGB.
     */
    @Override
    public final void writeFooter(OutputStream stream) throws IOException {
        for (int i = 0; i < this.brackets.size(); ++i) {
            ColoredRange bracket = this.brackets.getRange(i);
            WorkBook.writeRaw(stream, "<bracket ");
            WorkBook.writeAttribute(stream, "col", bracket.getCol(), true, true);
            WorkBook.writeAttribute(stream, "startrow", bracket.getStartRow(), true, true);
            WorkBook.writeAttribute(stream, "endrow", bracket.getEndRow(), true, true);
            WorkBook.writeAttribute(stream, "color", bracket.getColor().getRGB(), true, true);
            WorkBook.writeRaw(stream, " />\r\n");
        }
    }

    @Override
    public void setActiveRange(CellRange2 activeRange) {
        try {
            this.activeRange = activeRange;
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public CellRange2 getActiveRange() {
        return this.activeRange;
    }

    @Override
    public void clearActiveRange() {
        try {
            this.activeRange = null;
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Empties the highlights and repaints the panel so they disappear.
     */
    public final void clearHighlights() {
        try {
            this.highlightRanges.clear();
            this.getGridTable().getPanel().repaint();
        } catch (SheetException ex) {
            return;
        }
    }

    public void highlightRange(CellRange2 range) {
        try {
            this.highlightRanges.clear();
            this.highlightRanges.add(range);
            this.getGridTable().getPanel().repaint();
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * A null or empty array keeps the current highlights; either way the panel repaints.
     */
    @Override
    public void setHighlights(CellRange2[] ranges) {
        try {
            if (ranges != null && ranges.length > 0) {
                this.highlightRanges.clear();

                for (int i = 0; i < ranges.length; ++i) {
                    this.highlightRanges.add(ranges[i]);
                }
            }

            this.getGridTable().getPanel().repaint();
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public ArrayList getHighlights() {
        return this.highlightRanges;
    }

    /**
     * Returns the cell's value object, or null for a null cell.
     */
    @Override
    public final ValueBase getDependencies(int row, int column) throws InvalidException {
        try {
            SpreadsheetCell cell = (SpreadsheetCell) this.getValueAt(row, column);
            if (cell == null) {
                return null;
            }
            return cell.getValueObject();
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * The header shown by the table column, or the default label from DateValue.columnLabel when
     * the view has no column at that index.
     */
    @Override
    public String getColumnName(int column) {
        try {
            TableColumn tableColumn = this.getGridTable().findTableColumn(column);
            if (tableColumn != null) {
                return (String) tableColumn.getHeaderValue();
            }
            return DateValue.columnLabel(column, true);
        } catch (SheetException ex) {
            return null;
        }
    }

    /**
     * Null restores the default label; without a table column at that index nothing changes.
     */
    @Override
    public void setColumnHeader(String name, int column) {
        if (name == null) {
            name = DateValue.columnLabel(column, true);
        }

        TableColumn tableColumn = this.getGridTable().findTableColumn(column);
        if (tableColumn != null) {
            tableColumn.setHeaderValue(name);
        }
    }

    /**
     * Each bound may be -1 or more, and values past the sheet are clamped to its last row or
     * column. Example: with 20 rows, endRow 50 is stored as 19. A bound below -1 throws
     * ArrayIndexOutOfBoundsException, which the SheetException handler does not catch.
     */
    @Override
    public void setPrintArea(int startRow, int startColumn, int endRow, int endColumn) {
        try {
            int lastRow = this.getRowCount() - 1;
            int lastColumn = this.getColumnCount() - 1;
            if (startRow >= -1 && startColumn >= -1 && (endRow >= -1 && endColumn >= -1)) {
                int fromRow = Math.min(startRow, lastRow);
                int toRow = Math.min(endRow, lastRow);
                int fromColumn = Math.min(startColumn, lastColumn);
                int toColumn = Math.min(endColumn, lastColumn);
                if (this.printArea == null) {
                    this.printArea = new int[4];
                }

                this.printArea[0] = fromRow;
                this.printArea[1] = fromColumn;
                this.printArea[2] = toRow;
                this.printArea[3] = toColumn;
                return;
            }
            throw new ArrayIndexOutOfBoundsException("setPrintArea trying to access area outside of the Visible WorkSheet Boundary. Boundary: 0:0-"
                    + lastRow + ":" + lastColumn + " area: " + startRow + ":" + startColumn + "-" + endRow + ":" + endColumn);
        } catch (SheetException ex) {
            return;
        }
    }

    @Override
    public void clearPrintArea() {
        try {
            this.printArea = null;
        } catch (SheetException ex) {
            return;
        }
    }

    /**
     * Returns the live array, which row and column deletion clamp in place.
     */
    @Override
    public int[] getPrintArea() {
        return this.printArea;
    }

    public boolean isAllowDuplicates() {
        return this.allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        try {
            this.allowDuplicates = allowDuplicates;
        } catch (SheetException ex) {
            return;
        }
    }

    public static boolean isDebugFlag() {
        return debugFlag;
    }

    public static void setDebugFlag(boolean debugFlag) {
        WorkSheetTableModel.debugFlag = debugFlag;
    }
}
