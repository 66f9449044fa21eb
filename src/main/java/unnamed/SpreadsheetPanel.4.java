package unnamed;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * The panel wraps a GridView in a scroll pane. It keeps the listener lists that the fire methods
 * notify, and every fire method also forwards the event to the WorkBook held in cellStyleService.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable {
    public static final int SELECT_MODE_FREE = 0;
    public static final int SELECT_MODE_ROW = 1;
    public static final int SELECT_MODE_COLUMN = 2;
    public static final int SELECT_MODE_NONE = 3;
    private boolean headerVisible = true;
    private boolean editingEnabled = true;
    private static LogManager.Logger2 log;
    private String cellText;
    public static final int NO_INDEX = -1;
    public static final int CELL_PADDING = 4;
    public static final int CELL_MARGIN = 2;
    public static final int FIRST_INDEX = 0;
    public static final int NO_ROW = -1;
    public static final byte STATE_INVALID = -1;
    public static final byte STATE_EMPTY = 0;
    public static final byte STATE_SET = 1;
    public static final byte STATE_CHANGED = 2;
    public static final byte STATE_LOCKED = 8;
    /**
     * Each FLAG_BIT_n equals 1 << n; for example, FLAG_BIT_5 is 32 and FLAG_BIT_8 is 256. They can
     * be combined with bitwise OR.
     */
    public static final int FLAG_BIT_1 = 2;
    public static final int FLAG_BIT_2 = 4;
    public static final int FLAG_BIT_3 = 8;
    public static final int FLAG_BIT_4 = 16;
    public static final int FLAG_BIT_5 = 32;
    public static final int FLAG_BIT_8 = 256;
    public static final int HEADER_INSET = 8;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int EDGE_START = 0;
    public static final int EDGE_END = 2;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int DEFAULT_MODE = 0;
    public static final int SCROLL_OFF = 0;
    public static final int SCROLL_ON = 1;
    private WorkBook cellStyleService;
    private GridView grid;
    private JScrollPane scrollPane;
    private RowHeaderView headerModel;
    private SheetRootPane hostFrame;
    private CellStyle cellStyle;
    private boolean dataModified;
    /**
     * Starts in SELECT_MODE_FREE (0), the only mode in which header drags extend the column
     * selection.
     */
    private int selectMode = 0;
    public EventListenerList cellChangeListeners = new EventListenerList();
    public EventListenerList itemListeners = new EventListenerList();
    public EventListenerList modelListeners = new EventListenerList();
    public EventListenerList changeListeners = new EventListenerList();
    private int displayMode;
    private boolean updating = false;
    private static final Color defaultColor;

    /**
     * A selection model that stores only one contiguous range, as minIndex and maxIndex, with -1
     * in both meaning nothing is selected. It registers no listeners and fires no events, and
     * isSelectedIndex always answers false. Code that needs the selection must therefore read the
     * min and max indexes rather than wait for callbacks.
     */
    class SelectionRangeModel implements ListSelectionModel {
        /**
         * -1 is the same marker as NO_INDEX and means the end is unset.
         */
        public int minIndex = -1;
        public int maxIndex = -1;

        public SelectionRangeModel() {
        }

        @Override
        public void setSelectionInterval(int index1, int index2) {
            try {
                this.minIndex = index1;
                this.maxIndex = index2;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public void addSelectionInterval(int index1, int index2) {
            // The range only grows here. For example, with min 3 and max 5, adding (1, 4) gives
            // min 1 and max 5. index1 is taken as the low end and index2 as the high end without
            // reordering them.
            if (this.minIndex == -1 || index1 < this.minIndex) {
                this.minIndex = index1;
            }

            if (this.maxIndex == -1 || index2 > this.maxIndex) {
                this.maxIndex = index2;
            }
        }

        @Override
        public void removeSelectionInterval(int index0, int index1) {
        }

        @Override
        public int getMinSelectionIndex() {
            return this.minIndex;
        }

        @Override
        public int getMaxSelectionIndex() {
            return this.maxIndex;
        }

        @Override
        public boolean isSelectedIndex(int index) {
            return false;
        }

        @Override
        public int getAnchorSelectionIndex() {
            return this.minIndex;
        }

        /**
         * Setting the anchor, or the lead below, collapses the range to the single given index.
         */
        @Override
        public void setAnchorSelectionIndex(int index) {
            try {
                this.minIndex = index;
                this.maxIndex = index;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public int getLeadSelectionIndex() {
            return this.maxIndex;
        }

        @Override
        public void setLeadSelectionIndex(int index) {
            try {
                this.minIndex = index;
                this.maxIndex = index;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public void clearSelection() {
            try {
                this.minIndex = -1;
                this.maxIndex = -1;
            } catch (SheetException2 e) {
            }
        }

        @Override
        public boolean isSelectionEmpty() {
            // Both ends must be -1 for the model to count as empty, which matches what
            // clearSelection writes.
            return this.minIndex == -1 && this.maxIndex == -1;
        }

        @Override
        public void insertIndexInterval(int index, int length, boolean before) {
        }

        @Override
        public void removeIndexInterval(int index0, int index1) {
        }

        @Override
        public void setValueIsAdjusting(boolean adjusting) {
        }

        @Override
        public boolean getValueIsAdjusting() {
            return true;
        }

        @Override
        public void setSelectionMode(int selectionMode) {
        }

        @Override
        public int getSelectionMode() {
            // 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, and setSelectionMode ignores
            // any attempt to change it.
            return 2;
        }

        @Override
        public void addListSelectionListener(ListSelectionListener listener) {
        }

        @Override
        public void removeListSelectionListener(ListSelectionListener listener) {
        }
    }

    /**
     * A root pane that passes every Scrollable query on to the grid, so the enclosing scroll pane
     * scrolls in the table's own row and column steps. If the grid call throws SheetException2, it
     * falls back to null, 0 or false.
     */
    class SheetRootPane extends JRootPane implements Scrollable {
        public SheetRootPane() {
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getPreferredScrollableViewportSize();
            } catch (SheetException2 e) {
                return null;
            }
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle rectangle, int orientation, int direction) {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableUnitIncrement(rectangle, orientation, direction);
            } catch (SheetException2 e) {
                return 0;
            }
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle rectangle, int orientation, int direction) {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableBlockIncrement(rectangle, orientation, direction);
            } catch (SheetException2 e) {
                return 0;
            }
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableTracksViewportHeight();
            } catch (SheetException2 e) {
                return false;
            }
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            try {
                return SpreadsheetPanel.getTable(SpreadsheetPanel.this).getScrollableTracksViewportWidth();
            } catch (SheetException2 e) {
                return false;
            }
        }
    }

    public class GridView extends JTable {
        public Point anchorPoint = new Point(0, 0);
        public boolean autoScroll;
        private boolean customUi = false;
        private UiDelegate renderState;
        public static final int DRAG_NONE = 0;
        public static final int DRAG_MOVE = 1;
        public static final int DRAG_RESIZE = 2;
        public CellRange anchorCell;
        public int dragIndex = DRAG_NONE;
        private Color highlightColor = null;
        private Color selectionBackground = null;
        private boolean gridEnabled = true;
        public CellRange startPoint;
        public CellRef endPoint;
        public PasteHandler columnRenderer;
        public CellRange activeCell;
        public CellRenderer cellStyle;
        public int lastRow = 0;
        public int lastColumn = -1;
        public boolean repaintEnabled = true;
        public boolean columnSelectable = false;
        public boolean editing = false;
        public CellRef anchorRef;
        public Vector hiddenColumns;
        public int pressedColumn;
        public int dragColumn;
        public boolean reversed = false;
        public CellRange headerDragRange;
        public JPopupMenu headerPopupMenu;
        public JPopupMenu columnMenu;
        private DefaultUi defaultUi = null;

        public static final String TAB_KEY = "tab";
        public static final String DEL_KEY = "del";
        public static final String ENTER_KEY = "enter";
        public static final String ESCAPE_KEY = "escape";
        public static final String LEFT_KEY = "left";
        public static final String RIGHT_KEY = "right";
        public static final String UP_KEY = "up";
        public static final String DOWN_KEY = "down";

        public static final int DIR_TAB = 0;
        public static final int DIR_BACK = 1;
        public static final int DIR_UP = 2;
        public static final int DIR_DOWN = 3;

        public HeaderMouseHandler headerMouseHandler = new HeaderMouseHandler();
        public CellMotionHandler cellHandler = new CellMotionHandler();
        public CellMouseHandler cellMouseHandler = new CellMouseHandler();
        public int mode = 0;
        private CellRef foundCell;
        private CellRef searchEnd;
        private CellRef focusRow;
        private int pivotIndex;
        private String keyPrefix;

        public Point getOrigin() {
            return anchorPoint;
        }

        public void setOrigin(Point origin) {
            try {
                anchorPoint = origin;
            } catch (SheetException2 e) {
            }
        }

        public CellRange getCurrentCell() {
            return activeCell;
        }

        public GridView(int rowCount, int columnCount, int mode) {
            // The "mmb" prefix check has to run before the UI and model are built, because it
            // switches the outer panel into updating mode for the rest of construction.
            KeyBindingRegistry keyBindings = KeyBindingRegistry.getInstance();
            if (keyBindings.getPropertiesName().startsWith("mmb")) {
                SpreadsheetPanel.setUpdating(SpreadsheetPanel.this, true);
            }
            this.mode = mode;
            showVerticalLines = false;
            showHorizontalLines = false;

            // Set UI
            defaultUi = new DefaultUi(mode);
            // The UI delegate is installed before the model and selection models are assigned, so
            // it is already in place when those setters trigger their updates.
            super.setUI(defaultUi);

            // Set model
            setModel(new WorkSheetTableModel(this, rowCount, columnCount));

            // Set selection models
            setSelectionModel(new SelectionRangeModel());
            // Rows and columns each get their own range model, so row and column selections are
            // tracked separately as min/max pairs.
            SelectionRangeModel colSelectionModel = new SelectionRangeModel();
            columnModel.setSelectionModel(colSelectionModel);

            // Other setup
            setAutoResizeMode(0);
            tableHeader.setReorderingAllowed(false);
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(true);
            setCellSelectionEnabled(true);

            columnRenderer = new PasteHandler();
            tableHeader.setDefaultRenderer(columnRenderer);

            // setSize fills the vector with nulls, so there is exactly one slot per column index
            // from the start, before any column is hidden.
            hiddenColumns = new Vector(columnCount);
            hiddenColumns.setSize(columnCount);

            SpreadsheetPanel.this.getState();

            setRowHeight(17);
            tableHeader.setAutoscrolls(true);
            tableHeader.addMouseListener(headerMouseHandler);

            tableHeader.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent ev) {
                    // Column resize check
                    JTableHeader hdr = (JTableHeader) ev.getSource();
                    // A header drag extends the column selection only when no column is being
                    // resized, the left button is down, the panel is in free select mode, and the
                    // press landed on a column.
                    if (hdr.getResizingColumn() == null) {
                        if (SwingUtilities.isLeftMouseButton(ev)) {
                            if (SpreadsheetPanel.getSelectMode(SpreadsheetPanel.this) == 0 && pressedColumn != -1) {
                                int cursorColumn = columnAtPoint(ev.getPoint());
                                // When the pointer is past the last header cell, the target is
                                // clamped to the far edge: column 0 when the grid is reversed,
                                // otherwise the last column.
                                if (cursorColumn < 0) {
                                    if (reversed) {
                                        cursorColumn = 0;
                                    } else {
                                        cursorColumn = getColumnCount() - 1;
                                    }
                                }

                                JViewport viewport = SpreadsheetPanel.getScrollPane(SpreadsheetPanel.this).getViewport();
                                Rectangle bounds = viewport.getViewRect();
                                if (reversed) {
                                    // In reversed layout, dragging left of the visible area
                                    // scrolls one column back, but only while the view is not
                                    // already at x = 0.
                                    if (ev.getPoint().getX() < bounds.getX() && bounds.getX() > 0) {
                                        Point pos = new Point((int) bounds.getX(), (int) bounds.getY());
                                        pos.x = getColumnLeft(columnAtPoint(pos) - 1);
                                        viewport.setViewPosition(pos);
                                    }
                                } else {
                                    // Dragging right of the visible area scrolls the view forward
                                    // by one column, but only while the table's width still
                                    // extends past the right edge of the view.
                                    if (ev.getPoint().getX() > bounds.getWidth() + bounds.getX() && bounds.getX() + bounds.getWidth() < SpreadsheetPanel.getTable(SpreadsheetPanel.this).getWidth()) {
                                        Point pos = new Point((int) bounds.getX(), (int) bounds.getY());
                                        pos.x = getColumnLeft(columnAtPoint(pos) + 1);
                                        viewport.setViewPosition(pos);
                                    }
                                }
                                dragColumn = cursorColumn;
                                // Without Ctrl the drag replaces the current selection. With Ctrl
                                // held it adds to it.
                                updateSelectionColumn(!ev.isControlDown(), cursorColumn, headerDragRange, true);
                            }
                        }
                    }
                }
            });

            initialize();
            SpreadsheetPanel.this.getState();

            if (WorkBook.isDebug()) {
                // The modifier value 10 is InputEvent.CTRL_MASK (2) plus ALT_MASK (8), so the
                // debug window opens with Ctrl+Alt+R.
                this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 10, false), "debug");
                this.getActionMap().put("debug", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            new DebugWindow(GridView.this, GridView.this.getOuter().getState());
                        } catch (SheetActionException ex) {
                        }
                    }
                });
            }

            // Focus listener
            this.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    if (GridView.this.getActiveCell() != null) {
                        GridView.this.refreshFocus();
                    }

                    if (WorkBook.isJava13()) {
                        GridView.setValueQuietly(GridView.this, e.getSource());
                    }

                    // In display mode 7, gaining focus while a cell editor is open clears the
                    // grid's selection, sets the selected cell to (-1, -1) and passes an empty
                    // list to the model.
                    if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 7) {
                        SheetCellEditor activeEditor = SheetCellEditor.getActiveEditor();
                        if (activeEditor != null && activeEditor.isEditing()) {
                            GridView.this.setCurrentSelection((CellRange) null);
                            GridView.this.setSelectedCell(-1, -1, true);
                            ((SheetModel) GridView.this.getModel()).addAll(new ArrayList());
                        }
                    }

                    GridView.this.autoScroll = true;
                    GridView.updateFocusOwner(GridView.this);
                    GridView.this.repaint();
                }

                public void focusLost(FocusEvent e) {
                    // Temporary focus losses, such as an open popup, keep auto-scroll on. Only a
                    // permanent loss turns it off.
                    if (!e.isTemporary()) {
                        GridView.this.autoScroll = false;
                    }
                    GridView.this.repaint();
                }
            });

            GridView.this.addMouseListener(cellMouseHandler);
            GridView.this.addMouseMotionListener(cellHandler);
        }

        private void refreshColors() {
            // The view-only flag is brought up to date first, because the test below reads it.
            updateHighlightFlag();
            BudgetCache cache = BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache();
            if (AppModel.isViewOnly() || cache.getMode() == -3 || cache.getMode() == -5) {
                applyHighlights();
                // The cache mode is reset from the current view mode after highlighting.
                cache.setMode(BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getViewMode());
            }
            BudgetAppState.getInstance().getStatusBar().refresh();
        }

        private void updateHighlightFlag() {
            try {
                if (BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getViewMode() != -3 && BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getViewMode() != -5) {
                    AppModel.setViewOnly(false);
                } else {
                    AppModel.setViewOnly(true);
                }
            } catch (SheetException2 e) {
            }
        }

        private void applyHighlights() {
            try {
                Object targetColor = null;
                Object sourceColor = null;
                Color searchBg;
                Color highlightBg;

                // The two colours swap roles depending on the view mode. The colour being looked
                // for in one mode is the colour written in the other.
                if (BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getViewMode() != -3 && BudgetAppState.getInstance().getStatusBar().getNavigationState().getCache().getViewMode() != -5) {
                    searchBg = Color.white;
                    highlightBg = Colors.highlightColor;
                } else {
                    searchBg = Colors.highlightColor;
                    highlightBg = Color.white;
                }

                Color color;
                if (SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 4 || SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 5 || SpreadsheetPanel.getDisplayMode(SpreadsheetPanel.this) == 6) {
                    // Budget analysis display modes with internal frame iteration
                    BudgetSheetFrame frame = null;
                    JDesktopPane desktop = BudgetAppState.getInstance().getSecondDesktopPane();
                    if (desktop != null) {
                        JInternalFrame[] frames = desktop.getAllFrames();
                        if (frames != null) {
                            for (int i = 0; i < frames.length; i++) {
                                if (frames[i] instanceof BudgetSheetFrame) {
                                    frame = (BudgetSheetFrame) frames[i];
                                    // captureTemplate and applyTemplate bracket the highlighting
                                    // of each frame's rows. Their order must be kept.
                                    frame.captureTemplate();
                                    if (frame.getFrameType() == 4) {
                                        // Here highlightBg is passed as the colour to match and
                                        // searchBg as the new background, the opposite of the
                                        // parameter names.
                                        highlightCategoryRows(highlightBg, searchBg, frame.getRows());
                                    } else if (frame.getFrameType() == 5) {
                                        highlightAccountRows(highlightBg, searchBg, frame.getRows());
                                    } else if (frame.getFrameType() == 6) {
                                        highlightLineItems(highlightBg, searchBg, frame.getRows());
                                    }
                                    frame.applyTemplate();
                                }
                            }
                        }
                    }
                } else {
                    // Cell comparison loop for standard display modes
                    for (int i = 0; i < this.getRowCount(); i++) {
                        for (int column = 0; column < this.getColumnCount(); column++) {
                            color = this.getCellForeground(i, column);
                            // Cells with no foreground colour, or with the same RGB value as
                            // highlightBg, get searchBg as their background. getRGB includes
                            // alpha, so colours that differ only in transparency do not match.
                            if (color == null || (highlightBg != null && color.getRGB() == highlightBg.getRGB())) {
                                this.setRangeBackground(i, column, i, column, searchBg);
                            }
                        }
                    }
                }
            } catch (SheetException2 e) {
            }
        }

        /**
         * The list position is used as the table row index. Iteration stops at the first null
         * entry, so any rows after it are left untouched.
         */
        private void highlightCategoryRows(Color targetColor, Color highlightBg, ArrayList<Category> data) {
            try {
                int i = 0;
                Iterator<Category> rows = data.iterator();

                while (rows.hasNext()) {
                    Category row = rows.next();
                    if (row == null) {
                        return;
                    }

                    if (row.getKind() == 1) {
                        this.highlightCell(i, 0, targetColor, highlightBg);
                        this.highlightCell(i, 1, targetColor, highlightBg);
                    }

                    ++i;
                }
            } catch (SheetException2 e) {
            }
        }

        private void highlightAccountRows(Color targetColor, Color highlightBg, ArrayList<AccountRow> data) {
            int i = 0;
            Iterator<AccountRow> rows = data.iterator();

            while (rows.hasNext()) {
                AccountRow row = rows.next();
                if (row == null) {
                    return;
                }

                if (row.getKind() == 1) {
                    this.highlightCell(i, 0, targetColor, highlightBg);
                    this.highlightCell(i, 1, targetColor, highlightBg);
                }

                ++i;
            }
        }

        private void highlightLineItems(Color targetColor, Color highlightBg, ArrayList<LineItem> data) {
            int i = 0;
            Iterator<LineItem> rows = data.iterator();

            while (rows.hasNext()) {
                LineItem row = rows.next();
                if (row == null) {
                    return;
                }

                if (row.getKind() == 1) {
                    // Only these twelve columns of a matching line item row are highlighted. The
                    // order of the calls does not affect the result.
                    this.highlightCell(i, 6, targetColor, highlightBg);
                    this.highlightCell(i, 7, targetColor, highlightBg);
                    this.highlightCell(i, 9, targetColor, highlightBg);
                    this.highlightCell(i, 12, targetColor, highlightBg);
                    this.highlightCell(i, 14, targetColor, highlightBg);
                    this.highlightCell(i, 4, targetColor, highlightBg);
                    this.highlightCell(i, 5, targetColor, highlightBg);
                    this.highlightCell(i, 8, targetColor, highlightBg);
                    this.highlightCell(i, 10, targetColor, highlightBg);
                    this.highlightCell(i, 13, targetColor, highlightBg);
                    this.highlightCell(i, 15, targetColor, highlightBg);
                    this.highlightCell(i, 11, targetColor, highlightBg);
                }

                ++i;
            }
        }

        private void highlightCell(int row, int col, Color targetColor, Color highlightBg) {
            Color cellColor = this.getCellForeground(row, col);
            // A cell is recoloured when it has no foreground colour or its foreground has the same
            // RGB value as targetColor.
            if (cellColor == null || targetColor != null && cellColor.getRGB() == targetColor.getRGB()) {
                this.setRangeBackground(row, col, row, col, highlightBg);
            }

        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            TableColumn resizingColumn = tableHeader == null ? null : tableHeader.getResizingColumn();
            // With auto-resize off (0), the dragged width is copied into the preferred width so
            // the next layout does not snap the column back.
            if (resizingColumn != null && autoResizeMode == 0) {
                resizingColumn.setPreferredWidth(resizingColumn.getWidth());
            }
            resizeAndRepaint();
        }

        public Color getHighlightColor() {
            return highlightColor;
        }

        public void setHighlightColor(Color highlightColor) {
            try {
                this.highlightColor = highlightColor;
            } catch (SheetException2 e) {
            }
        }

        public Color getSelectionColor() {
            return selectionBackground;
        }

        public void setSelectionColor(Color selectionBackground) {
            try {
                this.selectionBackground = selectionBackground;
            } catch (SheetException2 e) {
            }
        }

        public boolean isGridEnabled() {
            return gridEnabled;
        }

        public void setGridEnabled(boolean gridEnabled) {
            try {
                this.gridEnabled = gridEnabled;
            } catch (SheetException2 e) {
            }
        }

        public int getDragIndex() {
            return dragIndex;
        }
    }

    public void setRowHeaderWidth(int width) {
        try {
            // The height comes from the panel's total height, so only the width changes.
            Dimension dimension = new Dimension(width, this.getTotalHeight());

            // Both the preferred size and the current size are set, on the row header viewport and
            // on the row model, so the new width shows at once instead of after the next layout
            // pass.
            this.scrollPane.getRowHeader().setPreferredSize(dimension);
            this.getRowModel().setPreferredSize(dimension);
            this.scrollPane.getRowHeader().setSize(dimension);
            this.getRowModel().setSize(dimension);
        } catch (SheetException2 e) {
        }

    }

    public final void setCornerSelected(boolean selected) {
        // The corner component may be absent, in which case nothing happens.
        if (this.scrollPane.getCorner("UPPER_LEFT_CORNER") != null) {
            if (selected) {
                this.scrollPane.getCorner("UPPER_LEFT_CORNER").setBackground(this.grid.getSelectionBackground());
            } else {
                this.scrollPane.getCorner("UPPER_LEFT_CORNER").setBackground(Color.lightGray);
            }

        }
    }

    public void fireRowsChanged() {
        Object[] listeners = this.modelListeners.getListenerList();

        // EventListenerList stores pairs of listener class and listener. Stepping back by 2 from
        // the end visits each listener, newest first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SelectionListener.class) {
                ((SelectionListener) listeners[i + 1]).itemsChanged(this.getSelectedRows());
            }
        }
    }

    public final void fireEditEvent(EditEvent editEvent) {
        try {
            Object[] listeners = this.changeListeners.getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == EditListener.class) {
                    ((EditListener) listeners[i + 1]).itemChanged(editEvent);
                }
            }
        } catch (SheetException2 e) {
        }

    }

    public final void fireCellAdded(TableEvent tableEvent) {
        try {
            Object[] listeners = this.cellChangeListeners.getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellListener.class) {
                    ((CellListener) listeners[i + 1]).onCellChanging(tableEvent);
                }
            }

            // The workbook is notified only after every local listener has run. A SheetException2
            // from any listener skips the remaining listeners and the workbook call.
            this.cellStyleService.fireDataChanged(tableEvent);
        } catch (SheetException2 e) {
        }

    }

    public final void fireCellRemoved(TableEvent tableEvent) {
        Object[] listeners = this.cellChangeListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellListener.class) {
                ((CellListener) listeners[i + 1]).onCellChanged(tableEvent);
            }
        }

        if (this.isRowSelected(tableEvent.getCell().getColumn())) {
            this.getRowModel().repaint();
        }

        // The workbook is told about the removal after the local listeners and the row header
        // repaint.
        this.cellStyleService.fireDataRemoved(tableEvent);
    }

    public final void fireItemAdded(CellChangeEvent cellChangeEvent) {
        Object[] listeners = this.itemListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEventListener.class) {
                ((CellEventListener) listeners[i + 1]).onBeforeChange(cellChangeEvent);
            }
        }

        this.cellStyleService.fireStructureChanged(cellChangeEvent);
    }

    public final void fireItemRemoved(CellChangeEvent cellChangeEvent) {
        Object[] listeners = this.itemListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEventListener.class) {
                ((CellEventListener) listeners[i + 1]).onAfterChange(cellChangeEvent);
            }
        }

        this.cellStyleService.fireStructureRemoved(cellChangeEvent);
    }

    public final Object getReferent(ArrayList references, int index) {
        try {
            // Returns null when the referent has already been collected.
            WeakReference reference = (WeakReference) references.get(index);
            return reference.get();
        } catch (SheetException2 e) {
            return null;
        }
    }

    public final void setFilterValue(String filterValue, boolean displayed) {
        try {
            // Before the grid is built there is no model to update, so the call does nothing.
            if (this.grid == null) {
                return;
            }
            ((SheetModel) this.grid.getModel()).setFlag(filterValue, displayed);
        } catch (SheetException2 e) {
        }
    }

    public SheetCellEditor getCurrentState() {
        return SheetCellEditor.getActiveEditor();
    }

    public void setModelEditable(boolean editable) {
        try {
            ((WorkSheetTableModel) this.grid.getModel()).setEditable(editable);
        } catch (SheetException2 e) {
        }
    }

    /**
     * Returns the value it stored, so the call can be used inline. These static accessors give the
     * inner classes direct access to the panel's private fields.
     */
    public static boolean setUpdating(SpreadsheetPanel panel, boolean updating) {
        try {
            panel.updating = updating;
            return updating;
        } catch (SheetException2 e) {
            return false;
        }
    }

    public static int getSelectMode(SpreadsheetPanel panel) {
        return panel.selectMode;
    }

    public static JScrollPane getScrollPane(SpreadsheetPanel panel) {
        return panel.scrollPane;
    }

    public static GridView getTable(SpreadsheetPanel panel) {
        return panel.grid;
    }

    public static int getDisplayMode(SpreadsheetPanel panel) {
        return panel.displayMode;
    }

    public static boolean isEditingEnabled(SpreadsheetPanel panel) {
        return panel.editingEnabled;
    }

    public static CellStyle getCellStyle(SpreadsheetPanel panel) {
        return panel.cellStyle;
    }

    public static WorkBook getWorkBook(SpreadsheetPanel panel) {
        return panel.cellStyleService;
    }

    public static boolean isUpdating(SpreadsheetPanel panel) {
        return panel.updating;
    }

    public static Color getDefaultColor() {
        return defaultColor;
    }

    public static boolean isDataModified(SpreadsheetPanel panel) {
        return panel.dataModified;
    }

    public static String setCellText(SpreadsheetPanel panel, String cellText) {
        try {
            panel.cellText = cellText;
            return cellText;
        } catch (SheetException2 e) {
            return null;
        }
    }

    public static String getCellText(SpreadsheetPanel panel) {
        return panel.cellText;
    }

    public static RowHeaderView getHeaderModel(SpreadsheetPanel panel) {
        return panel.headerModel;
    }
}
