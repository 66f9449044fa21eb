package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;

public final class SpreadsheetPanel extends JPanel implements Serializable {
    public static final int HEADER_ROW = 1;
    public static final int HEADER_COLUMN = 2;
    /**
     * HEADER_BOTH is HEADER_ROW | HEADER_COLUMN (1 | 2).
     */
    public static final int HEADER_BOTH = 3;
    private boolean rowHeaderVisible = true;
    private boolean columnHeaderVisible = true;
    /**
     * Static, so every panel shares one cache entry.
     */
    private static SheetCache.Entry cacheEntry;
    private String title;
    public static final int NO_INDEX = -1;
    public static final int GAP_LARGE = 4;
    public static final int GAP_SMALL = 2;
    public static final int GAP_NONE = 0;
    public static final int GAP_DEFAULT = -1;
    public static final byte STATE_INVALID = -1;
    public static final byte STATE_EMPTY = 0;
    public static final byte STATE_VALUE = 1;
    public static final byte STATE_FORMULA = 2;
    public static final byte STATE_ERROR = 4;
    public static final short BORDER_TOP = 1;
    public static final byte BORDER_LEFT = 2;
    public static final byte BORDER_BOTTOM = 4;
    public static final byte BORDER_RIGHT = 8;
    /**
     * 15 is BORDER_TOP | BORDER_LEFT | BORDER_BOTTOM | BORDER_RIGHT (1 + 2 + 4 + 8).
     */
    public static final byte BORDER_ALL = 15;
    /**
     * Style flags are separate bits that can be OR-ed; bold plus italic gives 12.
     */
    public static final int STYLE_BOLD = 4;
    public static final int STYLE_ITALIC = 8;
    public static final int STYLE_UNDERLINE = 16;
    public static final int STYLE_STRIKE = 32;
    public static final int STYLE_SHADED = 64;
    public static final int STYLE_LOCKED = 128;
    public static final int EDIT_ALLOW_INSERT = 1;
    public static final int EDIT_ALLOW_DELETE = 4;
    public static final int EDIT_ALLOW_MOVE = 8;
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int SCROLL_POLICY_DEFAULT = 0;
    public static final int FOCUS_POLICY_DEFAULT = 0;
    public static final int FOCUS_POLICY_CELL = 1;
    private ScrollableRootPane scrollableRootPane;

    public class GridTable extends JTable {

        public boolean autoScroll;
        private boolean customUi = false;
        private SegmentList renderState;
        public static final int DRAG_NONE = 0;
        public static final int DRAG_MOVE = 1;
        public static final int DRAG_RESIZE = 2;
        public CellRange2 anchorCell;
        public int dragIndex = DRAG_NONE;
        private Color highlightColor = null;
        private Color selectionBackground = null;
        private boolean gridEnabled = true;
        public CellRange2 leadCell;
        public CellReference2 cursorCell;
        public HighlightCellRenderer columnRenderer;
        public CellRange2 activeCell;
        public CellRenderer cellStyle;
        public int lastRow = 0;
        public int lastColumn = -1;
        public boolean repaintEnabled = true;
        public boolean editing = false;
        public boolean metaDown = false;
        public CellReference2 anchorCell2;
        public int pressedColumn;
        public int lastColumn2;
        public boolean reversed = false;
        public CellRange2 headerDragRange;
        public JPopupMenu headerPopupMenu;
        public JPopupMenu columnMenu;
        public static final String TAB_KEY = "tab";
        public static final String ENTER_KEY = "enter";
        public static final String ESCAPE_KEY = "escape";
        public static final String DOWN_KEY = "down";
        public static final int DIR_BACK = 1;
        public static final int DIR_UP = 2;
        public static final int DIR_DOWN = 3;
        public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
        public ScrollableRootPane cellHandler = new ScrollableRootPane();
        public int mode = 0;
        private CellReference2 focusRow;

        /**
         * Handles arrow-key navigation; returns true when the key was consumed.
         */
        public final boolean handleArrowKey(KeyEvent event) {
            try{
            int keyCode = event.getKeyCode();
            int modifiers = event.getModifiers();
            // Only the four arrow keys pass, so the switch sees only codes 37 to 40 (VK_LEFT,
            // VK_UP, VK_RIGHT, VK_DOWN).
            if (keyCode != KeyEvent.VK_RIGHT &&
                    keyCode != KeyEvent.VK_LEFT &&
                    keyCode != KeyEvent.VK_UP &&
                    keyCode != KeyEvent.VK_DOWN) {
                return false;
            }
            // On the table titled "GlobalSetupTable", the setup view's key navigator gets the
            // first pick of plain and Shift arrows. Keys it declines continue below.
            if (getTitle().equals("GlobalSetupTable") && (modifiers == 0 || modifiers == KeyEvent.SHIFT_MASK)) {
                if (BudgetAppState.getInstance().getStatusBar().getNavigationState().getSetupView().getKeyNavigator().handleKey(keyCode, modifiers)) {
                    return true;
                }
            }
            // A stroke the input map binds to any action other than plain movement or
            // GOTO_NEXT_1/GOTO_PREVIOUS_1 is left to that binding. Unbound strokes fall through to
            // the handling below.
            Object o = getInputMap().get(KeyStroke.getKeyStroke(keyCode, event.getModifiers()));
            if (o != null && 
                    !o.toString().equals("left") && 
                    !o.toString().equals("right") && 
                    !o.toString().equals("up") && 
                    !o.toString().equals("down") && 
                    !o.toString().equals("GOTO_NEXT_1") && 
                    !o.toString().equals("GOTO_PREVIOUS_1")) {
                return false;
            }
            switch (keyCode) {
                case 37: {
                    // With an active formula editor in mode 7 the arrows move across the form table.
                    if(BudgetAppState.getInstance().getFormPane().getMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isActive()){
                        // Left in the form table moves one column back. At column 0 it wraps to
                        // the last column of the previous row if wrapping is on; with 5 columns,
                        // row 3 column 0 goes to row 2 column 4. At the top-left cell the key is
                        // consumed without moving.
                        int columnCount = BudgetAppState.getInstance().getFormPane().getTable().getColumnCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndRow();
                        if(0 != currentColumn){
                            jumpToCell(currentRow, currentColumn - 1, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() && 0 != currentRow){
                            jumpToCell(currentRow - 1, columnCount - 1, event);
                            return true;
                        }
                        return true;
                    }
                    // While updating, Shift+Left on a row-type selection (type 1) is swallowed, so
                    // the selection is not extended.
                    if (isUpdating() && !isEditing() &&
                            getCurrentSelection().getType() == 1 &&
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                        return true;
                    }
                    if (isUpdating() && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        if ((event.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
                            return true;
                        }
                        // Ctrl+Left commits any edit first; if the editor refuses to stop, nothing
                        // moves but the key is still consumed. Modes 5 and 6 page back through the
                        // pager. Other modes select the row above the anchor, and row 0 stays put.
                        if ((event.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                            if (isEditing() == false
                                    || (isEditing() == true && cellEditor.stopCellEditing() == true)) {
                                if (SpreadsheetPanel.this.getMode() != 5 && SpreadsheetPanel.this.getMode() != 6) {
                                    int row = anchorCell.getEndRow();
                                    if (row != 0) {
                                        SpreadsheetPanel.this.getRowModel().selectRange(true, row - 1, row - 1);
                                        scrollToCell(row - 1, 0);
                                        this.repaint();
                                    }
                                } else { 
                                    BudgetAppState.getInstance().getStatusBar().pager.getNavigator().previous();
                                }
                            }
                            return true;
                        }
                        // A row-type selection is first collapsed to column 0 of its end row.
                        if (!isEditing()
                                && getCurrentSelection().getType() == 1) {
                            int row = getCurrentSelection().getEndRow();
                            int column = 0;
                            this.setSelection(true, row, column, row, column);
                            this.setSelectedCell(1, 1, true);
                            return true;
                        }
                        // The first Left on a cell not being edited starts editing with the caret
                        // at the start instead of moving.
                        if (!isEditing()) {
                            editCellAt(getActiveCell().getRow(),
                                    getActiveCell().getColumn());
                            FormulaCellEditor.getActiveEditor().getTextField().requestFocus();
                            FormulaCellEditor.getActiveEditor().getTextField().setCaretPosition(0);
                            return true;
                        }
                        // While editing, Left moves the caret until it reaches 0. Only the next
                        // Left commits and leaves the cell.
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null && activeCellEditor.getTextField().getCaretPosition() != 0) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            caretPosition--;
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                            return true;
                        }
                        // If the edit cannot be committed, control falls through to the wrap or
                        // caret handling below.
                        if (cellEditor.stopCellEditing()) {
                            setSelectedCell(1, 1, true);
                            return true;
                        }
                    }
                    if (SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() && !isEditing() &&
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK && (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK) {
                        setSelectedCell(1, 1, true);
                    } else {
                        // Without wrapping, or with Shift or Ctrl held, Left moves the editor's
                        // caret one step, never below 0. With no editor, the selection moves one
                        // column left.
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            if (caretPosition != 0) {
                                caretPosition--;
                            }
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                        } else {
                            moveByOffset(0, -1, event);
                        }
                    }
                    break;
                }
                case 38: {
                    if(BudgetAppState.getInstance().getFormPane().getMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isActive()){
                        // Up in the form table wraps from row 0 to the last row of the previous
                        // column if wrapping is on. At row 0 of column 0 the key is consumed
                        // without moving.
                        int rowCount = BudgetAppState.getInstance().getFormPane().getTable().getRowCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndRow();
                        if(0 != currentRow){
                            jumpToCell(currentRow - 1, currentColumn, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() && currentColumn != 0){
                            jumpToCell(rowCount - 1, currentColumn - 1, event);
                            return true;
                        }
                        return true;
                    }
                    if (getActiveCell() != null) {
                        int row = getActiveCell().getRow();
                        if (isUpdating() && row == 0) {
                            return true;
                        }
                    }
                    // && binds tighter than ||, so this is two alternatives. One is not updating,
                    // with wrapping on, no edit open, and neither Shift nor Ctrl held. The other
                    // is updating, with an active cell whose type is neither 1 nor 4, and Shift
                    // not held.
                    if (!isUpdating() && SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() &&
                            !isEditing() && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK &&
                            (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK ||
                            isUpdating() && activeCell.getType() != 1 && activeCell.getType() != 4 && 
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        setSelectedCell(0, 1, true);
                    } else {
                        moveByOffset(-1, 0, event);
                    }
                    break;
                }
                case 39: {
                    if(BudgetAppState.getInstance().getFormPane().getMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isActive()){
                        // Right in the form table wraps from the last column to column 0 of the
                        // next row. At the bottom-right cell the key is consumed.
                        int columnCount = BudgetAppState.getInstance().getFormPane().getTable().getColumnCount();
                        int rowCount = BudgetAppState.getInstance().getFormPane().getTable().getRowCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndRow();
                        if(columnCount != currentColumn + 1){
                            jumpToCell(currentRow, currentColumn + 1, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() && rowCount != currentRow + 1){
                            jumpToCell(currentRow + 1, 0, event);
                            return true;
                        }
                        return true;
                    }
                    if (isUpdating() && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        if ((event.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
                            return true;
                        }
                        if ((event.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                            if (SpreadsheetPanel.this.getMode() != 5 && SpreadsheetPanel.this.getMode() != 6) {
                                if (anchorCell.getEndRow() != getRowCount()) {
                                    // nextRow is checked before the edit is stopped. With no row
                                    // to move to (-1), the edit stays open and the key is still
                                    // consumed.
                                    int nextRow = findAdjacentRow(anchorCell.getEndRow(), 2);
                                    if (nextRow != -1
                                            && (!isEditing() || isEditing() && cellEditor.stopCellEditing())) {
                                        SpreadsheetPanel.this.getRowModel().selectRange(true, nextRow, nextRow);
                                        scrollToCell(nextRow, 0);
                                        this.repaint();
                                    }
                                }
                            } else {
                                BudgetAppState.getInstance().getStatusBar().pager.getNavigator().next();
                            }
                            return true;
                        }
                        if (!isEditing()
                                && getCurrentSelection().getType() == 1) {
                            int row = getCurrentSelection().getEndRow();
                            // If findEditableColumn returns -1, the selection stays as it is, but
                            // the row model still repaints.
                            int column = findEditableColumn(-1, row, 0);
                            if (column != -1) {
                                this.setSelection(true, row, column, row, column);
                                changeSelection(row, column, false, false);
                            }
                            SpreadsheetPanel.this.getRowModel().repaint();
                            return true;
                        }
                        // The first Right on a cell not being edited starts editing with the caret
                        // after the last character. If no formula editor becomes active, handling
                        // continues below.
                        if (!isEditing()) {
                            editCellAt(getActiveCell().getRow(),
                                    getActiveCell().getColumn());
                            if (FormulaCellEditor.getActiveEditor() != null) {
                                FormulaCellEditor.getActiveEditor().getTextField().requestFocus();
                                int length = FormulaCellEditor.getActiveEditor().getTextField().getText().length();
                                FormulaCellEditor.getActiveEditor().getTextField().setCaretPosition(length);
                                return true;
                            }
                        }
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null && activeCellEditor.getTextField().getCaretPosition()
                                < activeCellEditor.getTextField().getText().length()) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            caretPosition++;
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                            return true;
                        }
                        // With the caret at the end, Right commits and moves on. With no active
                        // cell it moves without stopping the editor.
                        if (getActiveCell() == null || cellEditor.stopCellEditing()) {
                            setSelectedCell(1, 0, true);
                            return true;
                        }
                    }
                    if (SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() && !isEditing() &&
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK && (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK) {
                        setSelectedCell(1, 0, true);
                    } else {
                        FormulaCellEditor activeCellEditor = FormulaCellEditor.getActiveEditor();
                        if (activeCellEditor != null) {
                            int caretPosition = activeCellEditor.getTextField().getCaretPosition();
                            if (caretPosition < activeCellEditor.getTextField().getText().length()) {
                                caretPosition++;
                            }
                            activeCellEditor.getTextField().setCaretPosition(caretPosition);
                        } else {
                            moveByOffset(0, 1, event);
                        }
                    }
                    break;
                }
                case 40: {
                    if(BudgetAppState.getInstance().getFormPane().getMode() == 7
                            && FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().isActive()){
                        // Down in the form table wraps from the last row to row 0 of the next
                        // column. In the last row of the last column the key is consumed.
                        int columnCount = BudgetAppState.getInstance().getFormPane().getTable().getColumnCount();
                        int rowCount = BudgetAppState.getInstance().getFormPane().getTable().getRowCount();
                        int currentColumn = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndColumn();
                        int currentRow = BudgetAppState.getInstance().getFormPane().getTable().getActiveCell2().getEndRow();
                        if(rowCount != currentRow + 1){
                            jumpToCell(currentRow + 1, currentColumn, event);
                            return true;
                        }
                        if(SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() && currentColumn != columnCount - 1){
                            jumpToCell(0, currentColumn + 1, event);
                            return true;
                        }
                        return true;
                    }
                    // These are the same two alternatives as for Up, except the first also needs
                    // findAdjacentRow to find a row (not -1); otherwise the move falls back to
                    // moveByOffset.
                    if (!isUpdating() && SpreadsheetPanel.this.getGridTable().isArrowWrapEnabled() &&
                            !isEditing() && (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK &&
                            (event.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK &&
                            findAdjacentRow(anchorCell.getEndRow(), 2) != -1 ||
                            isUpdating() && activeCell.getType() != 1 && activeCell.getType() != 4 && 
                            (event.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
                        setSelectedCell(0, 0, true);
                    } else {
                        moveByOffset(1, 0, event);
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
            }catch(NullStateException ex){
                return false;
            }
        }

        /**
         * Clicks outside any column (-1) are ignored. Before columnMenu is shown, any formula edit
         * is cancelled, which discards its pending text.
         */
        public final void handleHeaderClick(MouseEvent event) {
            int column = columnAtPoint(event.getPoint());
            if (column != -1) {
                if (getSelectMode() == 0 &&
                        pressedColumn != -1 && !isColumnFixed(column)) {
                    lastColumn2 = column;
                    pressedColumn = column;
                    setCellComponent(0, column);
                    createSelection(true, column, column, true);
                }
                if (columnMenu != null) {
                    if(FormulaCellEditor.getActiveEditor() != null){
                        FormulaCellEditor.getActiveEditor().cancelCellEditing();
                    }
                    columnMenu.show(getTableHeader(), event.getX(), event.getY());
                    columnMenu.setVisible(true);
                    columnMenu.requestFocus();
                }
            }
        }

        public void handleCellClick(MouseEvent event) {
            try{
            int row = rowAtPoint(event.getPoint());
            int column = columnAtPoint(event.getPoint());
            if (isCellEditable(row, column)) {
                int modelColumn = getColumnLeftOf(column);
                // Clicking inside the current selection keeps it; any other editable cell becomes
                // the selection.
                if (!isInSelection(row, modelColumn)) {
                    setSelection(true, row, column, row, column);
                }
                CellRange2[] selections = SpreadsheetPanel.this.getSelectedRanges();
                if (selections != null && selections.length > 0 && selections[0].getType() == 1) {
                    SpreadsheetPanel.this.getRowModel().getContextMenu().show(this, event.getX(), event.getY());
                } else {
                    if (headerPopupMenu != null) {
                        if(FormulaCellEditor.getActiveEditor() != null){
                        FormulaCellEditor.getActiveEditor().cancelCellEditing();
                        }
                        if (!isInSelection(row, modelColumn)) {
                            setSelection(true, row, modelColumn, row, modelColumn);
                        }
                        headerPopupMenu.show(this, event.getX(), event.getY());
                        headerPopupMenu.requestFocus();
                    } else {
                        SpreadsheetPanel.this.getGridTable().processMouseEvent(
                                new SheetMouseEvent(event, rowAtPoint(event.getPoint()), columnAtPoint(event.getPoint())));
                    }
                }
            } else if (SpreadsheetPanel.this.getMode() == 6 && getColumnLeftOf(column) == 7) {
                SubtotalPopupMenu subtotalPopupMenu = new SubtotalPopupMenu(this, row);
                subtotalPopupMenu.show(this, event.getX(), event.getY());
                subtotalPopupMenu.requestFocus();
            }
            }catch(NullStateException ex ){}
        }

        /**
         * Hit-tests the borders of a row-type selection (type 1). A hit also starts a move drag:
         * it sets dragIndex to DRAG_MOVE, stores the cell under the point in cursorCell, and
         * copies the first selection into leadCell. A miss leaves that state untouched.
         */
        public boolean isOnResizeHandle(Point point) {
            if (((SpreadsheetModel) getModel()).getSelectionType() == 1) {
                CellRange2[] selections = ((SpreadsheetModel) getModel()).getSelections();
                CellReference2 leftCell = selections[0].getLeftCell();
                CellReference2 rightCell = selections[0].getRightCell();
                if (leftCell == null || leftCell == null) {
                    return false;
                }
                int left = SpreadsheetPanel.this.table.getColumnLeft(
                        SpreadsheetPanel.this.table.modelToViewColumn(leftCell.getColumn()));
                int top = SpreadsheetPanel.this.table.getRowTop(selections[0].getTopCell().getRow());
                int right = SpreadsheetPanel.this.table.getColumnRight(
                        SpreadsheetPanel.this.table.modelToViewColumn(rightCell.getColumn()));
                int bottom = SpreadsheetPanel.this.table.getRowBottom(selections[0].getBottomCell().getRow());

                // Three-pixel strips along the four edges of the selection.
                Rectangle rect1 = new Rectangle(left, Math.max(top, 0), right - left, 3);
                Rectangle rect2 = new Rectangle(Math.max(left, 0), top, 3, bottom - top);
                Rectangle rect3 = new Rectangle(left, bottom - 3, right - left, 3);
                Rectangle rect4 = new Rectangle(right - 3, top, 3, bottom - top);
                if (rect1 == null || rect2 == null || rect3 == null || rect4 == null) {
                    return false;
                }
                if (rect1.contains(point) || rect2.contains(point) || 
                        rect3.contains(point) || rect4.contains(point)) {
                    dragIndex = DRAG_MOVE;
                    cursorCell = new CellReference2(SpreadsheetPanel.this.getTitle(), rowAtPoint(point), columnAtPoint(point));
                    leadCell = (CellRange2) selections[0].clone();
                    // A range stored bottom-up is flipped so leadCell's start row is never below
                    // its end row. The columns swap along with the rows.
                    if (leadCell.getStartRow() > leadCell.getEndRow()) {
                        leadCell = new CellRange2(SpreadsheetPanel.this, leadCell.getEndRow(), leadCell.getEndColumn(), leadCell.getStartRow(), leadCell.getStartColumn(), leadCell.getType());
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * A hit on the glass pane's drag bounds sets DRAG_RESIZE. No bounds, a miss, or a
         * NullStateException returns false and leaves dragIndex as it was.
         */
        public boolean isOnFillHandle(Point point) {
            try{
            Rectangle rect = getGlassPane().getDragBounds();
            if (rect == null) {
                return false;
            } else if (rect.contains(point)) {
                dragIndex = DRAG_RESIZE;
                return true;
            }
            return false;
            }catch(NullStateException ex){
                return false;
            }
        }

        public final void clearDragState() {
            try{
            // dragIndex is reset before the glass pane call, so it is cleared even when that call
            // throws.
            dragIndex = DRAG_NONE;
            getGlassPane().clearDragBounds();
            }catch(NullStateException ex){}
        }

        /**
         * Selects the internal frame that contains the given component.
         */
        private final void activateOwningFrame(Object o) {
            if (o instanceof Component) {
                Component component = (Component) o;
                do {
                    if (component == null) {
                        return;
                    }
                    component = component.getParent();
                } while (!(component instanceof JInternalFrame));
                JInternalFrame parent = (JInternalFrame) component;
                try {
                    parent.setSelected(true);
                } catch (PropertyVetoException e) {
                    // the frame refused the selection
                }
            }
        }

    @Override
    public void processMouseEvent(MouseEvent event) {
            // getModifiersEx must equal this exactly, so Ctrl+Shift+click takes the normal path.
            final int CTRL_BUTTON1_DOWN = MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK;

            metaDown = event.isMetaDown();
            if (SpreadsheetPanel.this.getGridTable() != null 
                    && SpreadsheetPanel.this.getGridTable().isAutoScrollActive() 
                    && event.getModifiersEx() == CTRL_BUTTON1_DOWN) {
                // This click bypasses JTable's own mouse handling, so it does not change the table
                // selection.
                handleCellClick(event);
            } else {
                super.processMouseEvent(event);
                // After the default handling, a press on a cell whose component is a button fires
                // that button.
                if(event.getID() == MouseEvent.MOUSE_PRESSED){
                    Component data =((SpreadsheetModel)SpreadsheetPanel.this.getTable().getModel()).
                        getCellComponent(SpreadsheetPanel.this.getTable().rowAtPoint(event.getPoint()), 
                                 SpreadsheetPanel.this.getTable().columnAtPoint(event.getPoint()));
                    if(data instanceof AbstractButton){
                        ((AbstractButton)data).doClick();
                    }
                }
            }
        }

    @Override
        public boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                         int condition, boolean pressed) {
            boolean retValue = true;
            // Turning off autoStartsEdit keeps Alt, Meta or Ctrl shortcuts from starting an edit
            // in the focused cell. It is set back to TRUE after every call, whatever it was
            // before.
            if (e.isAltDown() || e.isMetaDown() || e.isControlDown() ){
                putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
            }
            // Only key presses reach handleArrowKey here; releases go on to the normal bindings.
            // Arrows are routed first while a formula editor is active in mode 7.
            boolean consumed = pressed &&
                    SpreadsheetPanel.this.getMode() == 7 &&
                    FormulaCellEditor.getActiveEditor() != null
                    && FormulaCellEditor.getActiveEditor().isActive() &&
                    (e.getKeyCode() == KeyEvent.VK_RIGHT ||
                            e.getKeyCode() == KeyEvent.VK_LEFT ||
                            e.getKeyCode() == KeyEvent.VK_UP ||
                            e.getKeyCode() == KeyEvent.VK_DOWN) &&
                    handleArrowKey(e);
            if (!consumed) {
                // While updating, Ctrl+Left and Ctrl+Right go to handleArrowKey before the table's
                // own bindings.
                consumed = pressed && isUpdating() &&
                        (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT) &&
                        (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK &&
                        handleArrowKey(e);
            }
        // On the Mac, a stroke whose modifiers are exactly Alt (8) skips every binding. retValue
        // stays true, so the stroke is reported as handled with no action taken.
        if (!consumed && !(EPBudgeting.isMac() && e.getModifiers() == 8)) {
            // Ctrl+` stops editing and selects the edited row.
            if ((ShortcutManager2.getInstance().getPropertiesName().startsWith("mmb"))
                        && (e.getKeyCode() == 192 && (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)) {
                    FormulaCellEditor activeEditor = FormulaCellEditor.getActiveEditor();
                    if(activeEditor != null ){
                    int selectedRow = activeEditor.getCurrentRow();
                    activeEditor.stopCellEditing();
                    activeEditor.table.getWorksheetOwner().getRowModel().selectRange(true, selectedRow, selectedRow);
                    activeEditor.table.getWorksheetOwner().updateUI();
                    }else{
                      retValue = super.processKeyBinding(ks, e, condition, pressed);
                    }
            } else {
                retValue = super.processKeyBinding(ks, e, condition, pressed);
            }
        }
                putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
        
                return retValue;
        }

        private final boolean canEditAtCaret() {
        if (!isUpdating()) {
            return true;
        } else if (isUpdating()) {
            if (FormulaCellEditor.getActiveEditor() != null) {
                if (FormulaCellEditor.getActiveEditor().getTextField().getCaretPosition() == 0) {
                    return true;
                }
            } else if (FormulaCellEditor.getActiveEditor() == null) {
                return true;
            }
        }
        return true;
    }

    public boolean isPendingEdit(){
        return editing;
    }
    
    /**
     * The formula editor is preferred, and editing then takes its getInvalid value. Otherwise the
     * standard editor is committed, or cancelled if it refuses, so none stays open; on that path
     * editing is not changed.
     */
    public void stopEditing(){
        FormulaCellEditor editor = FormulaCellEditor.getActiveEditor();
        if(editor != null){
           editor.stopCellEditing();
           editing = editor.getInvalid();
        }else if(getCellEditor() != null){
            if(!getCellEditor().stopCellEditing()){
                getCellEditor().cancelCellEditing();
            }
        }
        
    }
    
    public void cancelEditing(){
        TableCellEditor cellEditor = getCellEditor();
        if(cellEditor != null){
            cellEditor.cancelCellEditing();
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        try{
        super.tableChanged(e);
        restoreSelectionAnchor();
        }catch(NullStateException ex){}
    }

    @Override
    public void createDefaultColumnsFromModel() {
        try{
        if (getColumnCount() == 0 || getColumnCount() != getColumnCount3(false)) {
            super.createDefaultColumnsFromModel();
        }
        }catch(NullStateException ex){}
    }

    /**
     * This menu is shown on Ctrl-clicked editable cells (see handleCellClick), not on the header.
     */
    public final void setHeaderPopupMenu(JPopupMenu menu) {
        try{this.headerPopupMenu = menu;}catch(NullStateException ex){}
    }

    public final JPopupMenu getHeaderPopupMenu() {
        return headerPopupMenu;
    }

    /**
     * Stored as columnMenu, which handleHeaderClick shows on the table header.
     */
    public final void setRowPopupMenu(JPopupMenu menu) {
        try{this.columnMenu = menu;}catch(NullStateException ex){}
    }

    public final JPopupMenu getRowPopupMenu() {
        return columnMenu;
    }

    public final boolean isAnyPopupVisible() {
        JPopupMenu columnPopup = SpreadsheetPanel.this.getColumnPopupMenu();
        return (headerPopupMenu != null && headerPopupMenu.isVisible()) ||
                (columnMenu != null && columnMenu.isVisible()) ||
                (columnPopup != null && columnPopup.isVisible());
    }

    /**
     * Only the anchor indexes are set, and the selected intervals are left as they are. Nothing
     * happens while anchorCell2 is null.
     */
    public final void restoreSelectionAnchor() {
        if (anchorCell2 != null) {
            selectionModel.setAnchorSelectionIndex(anchorCell2.getRow());
            columnModel.getSelectionModel().setAnchorSelectionIndex(anchorCell2.getColumn());
        }
    }
    }
}
