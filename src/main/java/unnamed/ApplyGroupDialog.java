package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.util.EPMath;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialog for viewing and applying groups to budget lines. It shows the groups of the current document together with their totals for the current selection.
 */
public class ApplyGroupDialog extends JDialog implements WindowListener, FontListener, ValueListener {
    private static final String				SHEET_NAME						= "ApplyGroupDialogSheet";

    /** Title to display when there is no active document. */
    private static final String				NO_DOCUMENT_TITLE				= "View/Apply Groups - No Document";
    /** Title to prepend the document name to. */
    private static final String				TITLE_PREFIX					= "View/Apply Groups - ";

    /** Number of columns in layout grid. */
    private static final int				GRID_COLUMNS					= 8;
    /** Number of groups per grid row. */
    private static final int				GRID_SPAN						= 4;
    /** No view mode. */
    public static final int					VIEW_NONE						= -1;
    /** Selection view flag. */
    public static final int					VIEW_SELECTION					= 0;
    /** Budget total view flag. */
    public static final int					VIEW_BUDGET						= 1;
    /** Category total view flag. */
    public static final int					VIEW_CATEGORY					= 2;
    /** Account total view flag. */
    public static final int					VIEW_ACCOUNT					= 3;
    /** View options for combo box. */
    public static final String[]			VIEW_BY_OPTIONS					= new String[] { "Selection", "Budget", "Category", "Account" };
    /** Total amount view flag. */
    public static final int					TOTAL_AMOUNT					= 0;
    /** Total lines view flag. */
    public static final int					TOTAL_LINES						= 1;
    /** Combo box captions for total amount choices. */
    private static final String[]			TOTAL_LABELS					= new String[] { "Total Amt", "Total Lines" };

    /** Last on-screen location. */
    private Rectangle						bounds							= null;
    /** Sheet manager being used. */
    private WorkBook						sheetManager					= null;
    /** Sheet to use for panel layout. */
    private SpreadsheetPanel				sheet							= null;
    /** Budget associated with this panel. */
    private Report							document						= null;
    /** Grid of cells for budget groups. */
    private ActionLinkRow[]					gridCells						= null;
    /** Status line for showing applied groups. */
    private JTextField						totalField						= null;
    /** Displays the total amount for the current group selection. */
    private TextLabel						grandTotalField;
    /** Combo box choosing whether totals show amounts or line counts. */
    private SelectableComboBox				viewByBox;
    /** Combo box choosing the level at which groups are viewed. */
    private SelectableComboBox				sortByBox;
    /** Cleared when the total display changes; while set, an update resets the view combo to the selection. */
    private boolean							autoRefresh						= true;
    /** Check box for showing the groups sorted. */
    private JCheckBox						groupCheckBox;
    /** Groups in sorted order. */
    private ArrayList<Account2>				sortedCells;

    /**
     * Whole-number format with thousands separators and negatives in parentheses: 1234567 gives
     * "1,234,567" and -1234567 gives "(1,234,567)". With no fraction digits, DecimalFormat rounds
     * any fraction itself, HALF_EVEN by default. DecimalFormat is not synchronized, and this
     * shared instance is used only by updateGrid.
     */
    private static final DecimalFormat		AMOUNT_FORMAT					= new DecimalFormat("##,###,###,##0;(##,###,###,##0)");

    private EscapeShortcut					escapeShortcut					= null;
    private ApplyGroupsShortcut0			applyGroups0Shortcut			= null;
    private ApplyGroupsShortcut1			applyGroups1Shortcut			= null;
    private ApplyGroupsShortcut2			applyGroups2Shortcut			= null;
    private LastWorksheetShortcut			lastWorksheetShortcut			= null;
    private MenuShortcut					applyFringes0Shortcut;
    private MenuShortcut					applyFringes1Shortcut;
    private MenuShortcut					applyFringes2Shortcut;
    private MenuShortcut					excludeCharges0Shortcut;
    private MenuShortcut					excludeCharges1Shortcut;
    private MenuShortcut					setupGlobalsShortcut;
    private MenuShortcut					setupFringesShortcut;
    private MenuShortcut					setupGroupsShortcut;
    private MenuShortcut					setupLocationsShortcut;
    private MenuShortcut					setupCurrenciesShortcut;
    private MenuShortcut					setupUnitsShortcut;
    private MenuShortcut					setupSetsShortcut;

    private static LoggerManager.LoggerWrapper	LOG;

    static {
        try {
            // If getLogger throws BudgetException, the exception is swallowed and LOG stays null.
            LOG = LoggerManager.getInstance().getLogger(ApplyGroupDialog.class.getName());
        } catch (BudgetException e) {
        }
    }

    /**
     * Default constructor. Creates the dialog and restores its saved location and size.
     */
    public ApplyGroupDialog() {
        // A non-modal dialog owned by the main frame, so the budget sheets stay usable while it is
        // open.
        super(BudgetAppState.getInstance().getMainFrame(), false);

        LOG.debug("ApplyGroupDialog is initialized.");

        // Re-register as font listener
        EPBudgeting.getEventBus().removeListener(FontListener.class, this);
        EPBudgeting.getEventBus().addListener(FontListener.class, this);

        // Closing from the title bar does not hide the dialog directly. windowClosing routes it
        // through close(), which saves settings and disposes. Disposal then delivers windowClosed,
        // which runs releaseListeners.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.sheetManager = EPBudgeting.getStyle();
        // Sheet setup and the first grid build run only when getStyle() returns a workbook.
        if (this.sheetManager != null) {
            // The sheet lives in the shared style workbook under SHEET_NAME. An existing sheet is
            // reused; otherwise one is inserted with one row and GRID_COLUMNS columns, and
            // rebuildGrid resizes the rows later.
            if (this.sheetManager.getSheet(SHEET_NAME) == null) {
                this.sheetManager.insertSheetWithSize(9, SHEET_NAME, 1, GRID_COLUMNS);
            }
            this.sheet = this.sheetManager.getSheet(SHEET_NAME);
            this.sheet.setPreferredSize(new Dimension(638, 68));
            this.sheet.setRowHeaderVisible(false);
            this.sheet.setColumnHeaderVisible(false);
            this.sheet.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            for (int col = 0; col < GRID_COLUMNS; ++col) {
                // Even (group) columns are 85 wide and odd (total) columns are 70, so the four
                // pairs add up to 620.
                this.sheet.setColumnWidth(col, (col % 2) == 0 ? 85 : 70);
            }
            // Runs before the panels exist and with no document, so it only leaves one empty row
            // and a null gridCells.
            this.rebuildGrid();
        }

        Container cp = this.getContentPane();

        cp.setLayout(new BorderLayout());
        cp.add(this.sheet, BorderLayout.CENTER);
        // TotalPanel creates totalField and grandTotalField, and ControlPanel creates the two
        // combo boxes and the check box. Both panels must exist before the font change below uses
        // totalField.
        cp.add(new TotalPanel(), BorderLayout.SOUTH);
        cp.add(new ControlPanel(), BorderLayout.EAST);

        // Make the total area like a status field
        this.totalField.setFont(new Font(this.totalField.getFont().getName(), Font.PLAIN, 10));
        this.totalField.setToolTipText("Display applied groups");

        // The "APPLY_GROUPS" key has to match the one saveDialogBounds uses in releaseListeners.
        EPProperties.getInstance().restoreDialogLocationAndSize("APPLY_GROUPS", this, 282, 388, 738, 316);

        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent ce) {
                // Hiding the dialog, including from close(), drops the document. Showing it again
                // needs a new setDocument or updateDocument call to rebuild the grid.
                try {
                    // Clear the document
                    ApplyGroupDialog.this.setDocument((Report) null);
                } catch (BudgetException e) {
                    // do nothing
                }
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

        });

        // Create shortcuts
        this.escapeShortcut = new EscapeShortcut(this);
        this.applyGroups0Shortcut = new ApplyGroupsShortcut0(this);
        this.applyGroups1Shortcut = new ApplyGroupsShortcut1(this);
        this.applyGroups2Shortcut = new ApplyGroupsShortcut2(this);
        this.lastWorksheetShortcut = new LastWorksheetShortcut(this);
        this.registerMenuShortcuts();

        // Disable enter key.
        this.sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
            }

        });

        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
            }
        });

        this.addWindowListener(this);

        // Registering Listener with Event Bus
        EventBus.getInstance().subscribe(this);

    }

    /**
     * Release all listeners from this dialog.
     */
    private final void releaseListeners() {
        // Bounds are saved first, while the dialog still holds them. A BudgetException in any step
        // skips every step after it, including the event bus unsubscribe.
        try {
            EPProperties.getInstance().saveDialogBounds("APPLY_GROUPS", this);
            this.registerKeyStrokes();
            // Removing the sheet lets the next dialog insert a fresh one under SHEET_NAME.
            this.sheetManager.removeSheetByName(SHEET_NAME);
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().setGroupsDialog((ApplyGroupDialog) null);
            EPBudgeting.getEventBus().removeListener(FontListener.class, this);
            // Un-Registering Listener with Event Bus
            EventBus.getInstance().unsubscribe(this);
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Closes this dialog, saving the current settings.
     */
    public void close() {
        // Settings are saved before the dialog is hidden. The component-hidden event goes through
        // the event queue, so setDocument(null) below clears the document at once instead of
        // waiting for it. dispose() leads AWT to deliver windowClosed, which releases the
        // listeners and removes the sheet.
        try {
            this.saveSettings();
            this.sheet.requestFocus();
            this.setVisible(false);
            BudgetMenuBar bar = BudgetAppState.getInstance().getStatusBar();
            // Pairs with setGroupsEnabled(false) in windowActivated; close and windowDeactivated
            // both set it back to true.
            bar.getBudgetMenu().setGroupsEnabled(true);
            bar.getNavigationMenu().updateMenuState();

            bar.restoreRefreshState();
            this.setDocument(null);
            this.dispose();
        } catch (BudgetException e) {
            // do nothing
        }
    }

    @Override
    public void onValueChanged(ValueEvent event) {

    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    @Override
    public void windowActivated(WindowEvent e) {
        // The active app and the menus are switched only while the dialog is visible. The
        // status-bar saving flag, the event post and the cell enabling below run on every
        // activation.
        if (this.isVisible()) {
            BudgetAppState.getInstance().setActiveApp(9);
            BudgetAppState.getInstance().getStatusBar().restoreRefreshState();
            BudgetAppState.getInstance().getStatusBar().updateMenusForMode();
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().setGroupsEnabled(false);
            this.sheet.requestFocus();
        }

        BudgetAppState.getInstance().getStatusBar().setSaving(false);

        // Fire value Event
        EventBus.getInstance().post(this, true);

        BudgetMenuBar.enableAllUnlessViewOnly(this.gridCells);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosed(WindowEvent e) {
        this.releaseListeners();
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosing(WindowEvent e) {
        this.close();
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    @Override
    public void windowDeactivated(WindowEvent e) {
        BudgetAppState.getInstance();

        // Hands the app id back to the frame that is active in the document manager: 4 for
        // TopsheetFrame, 5 for AccountSheetFrame and 6 for DetailSheetFrame. These are the same
        // values refreshTotals tests with getFrameType. Any other frame class leaves the app id
        // unchanged.
        BudgetMenuBar menubar = BudgetAppState.getInstance().getStatusBar();
        BudgetSheetFrame frame = (BudgetSheetFrame) menubar.documentManager.getActiveEntry().getFrame();
        if (frame instanceof TopsheetFrame) {
            BudgetAppState.getInstance().setActiveApp(4);
        } else if (frame instanceof AccountSheetFrame) {
            BudgetAppState.getInstance().setActiveApp(5);
        } else if (frame instanceof DetailSheetFrame) {
            BudgetAppState.getInstance().setActiveApp(6);
        }

        menubar.restoreRefreshState();
        BudgetAppState.getInstance().getStatusBar().getBudgetMenu().setGroupsEnabled(true);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    @Override
    public void windowIconified(WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Brings the dialog to the front.
     */
    public void bringToFront(WindowEvent e) {
        this.toFront();
    }

    /**
     * Gets the spreadsheet panel used for the layout.
     */
    public SpreadsheetPanel getSheet() {
        return (this.sheet);
    }

    /**
     * Sets the document shown by this dialog.
     */
    public void setDocument(Report doc) {
        try {
            this.updateDocument(doc, false);
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Updates the panel to reference a new document, if necessary. If the document has changed, the layout grid is rebuilt to reflect it.
     */
    public void updateDocument(Report doc, boolean isChange) {
        try {
            // Documents are compared by identity, so passing the same document again only rebuilds
            // when isChange is true. A rebuild blanks the applied-groups text and grand total and
            // resets every total to "=0" until the next update.
            if (this.document != doc || isChange) {
                this.document = doc;
                if (doc == null) {
                    this.setTitle(NO_DOCUMENT_TITLE);
                } else {
                    this.setTitle(TITLE_PREFIX + doc.getDisplayName());
                }

                this.rebuildGrid();
            }
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Updates the total panel with totals for a selection by summing the amounts in the selected rows.
     */
    public void updateForSelection(int start, int stop) {
        // Categories and accounts can only be chosen in mode 6.
        if ((BudgetUtil.isTopsheetActive() || BudgetUtil.isAccountSheetActive())) {
            // Items 2 and 3 of the view-level combo are VIEW_CATEGORY and VIEW_ACCOUNT. The stop
            // argument is passed on as a row count, not an end row. In any mode other than 4, 5 or
            // 6 nothing changes, including the enabled items.
            this.sortByBox.setItemEnabled(VIEW_CATEGORY, false);
            this.sortByBox.setItemEnabled(VIEW_ACCOUNT, false);
            this.applyRangeTotals(start, stop);
        } else if (BudgetUtil.isDetailSheetActive()) {
            this.sortByBox.setItemEnabled(VIEW_CATEGORY, true);
            this.sortByBox.setItemEnabled(VIEW_ACCOUNT, true);
            this.applyCapturedTotals(start, stop);
        }
    }

    /**
     * Updates the total panel with totals for the given cell ranges by summing the amounts in them.
     */
    public void updateForCellRanges(CellRange2[] ranges) {

        // A null array leaves both the display and the combo items unchanged.
        if (ranges != null) {
            // Categories and accounts can only be chosen in mode 6.
            if ((BudgetUtil.isTopsheetActive() || BudgetUtil.isAccountSheetActive())) {
                this.sortByBox.setItemEnabled(VIEW_CATEGORY, false);
                this.sortByBox.setItemEnabled(VIEW_ACCOUNT, false);
                this.applyCellRangeTotals(ranges);
            } else if (BudgetUtil.isDetailSheetActive()) {
                this.sortByBox.setItemEnabled(VIEW_CATEGORY, true);
                this.sortByBox.setItemEnabled(VIEW_ACCOUNT, true);
                this.applyCapturedCellTotals(ranges);
            }

        }
    }

    /**
     * Refresh totals in status line for the selection of the active frame.
     */
    public void refreshTotals() {
        try {
            BudgetSheetFrame config = BudgetAppState.getInstance().getActiveConfig();

            // Only the first range from buildRanges is totalled, and its second entry is passed as
            // a row count. Frame types 4 and 5 total budget-line group vectors, and type 6 totals
            // detail-line bits. Other types and a null result leave the display unchanged.
            if (config.getFrameType() == 4) {
                int[][] ranges = CellClipboard.buildRanges(config.getSheet());
                if (ranges != null) {
                    this.applyRangeTotals(ranges[0][0], ranges[0][1]);
                }
            } else if (config.getFrameType() == 5) {
                int[][] ranges = CellClipboard.buildRanges(config.getSheet());
                if (ranges != null) {
                    this.applyRangeTotals(ranges[0][0], ranges[0][1]);
                }
            } else if (config.getFrameType() == 6) {
                int[][] ranges = CellClipboard.buildRanges(config.getSheet());
                if (ranges != null) {
                    this.applyCapturedTotals(ranges[0][0], ranges[0][1]);
                }
            }
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Calculates the group totals for the given range of budget lines.
     */
    private final void applyRangeTotals(int start, int len) {
        if (this.gridCells == null) {
            return;
        }

        if (this.sortByBox.getSelectedIndex() != VIEW_SELECTION) {
            if (this.autoRefresh) {
                this.sortByBox.selectSilently(VIEW_SELECTION, false);
            }
        }
        // The total-by listener clears autoRefresh, so the first selection update after a total-by
        // change leaves a non-Selection view level in place. The flag is set again here, so later
        // updates switch the view combo back to Selection. Every selection-based apply method
        // repeats this step.
        this.autoRefresh = true;

        ArrayList rows = BudgetAppState.getInstance().getActiveConfig().getRows();

        int rowCount = 0;
        // In this path settings stay all zero and rowCount stays 0. updateGrid therefore puts
        // every group cell in state 0 and leaves the applied-groups text empty; only the per-group
        // totals and the grand total change.
        int[] settings = new int[this.gridCells.length];
        double[] groupAmounts = new double[this.gridCells.length];
        int[] groupLines = new int[this.gridCells.length];
        double grandTotal = 0;
        DoubleVector dummyGroups = new DoubleVector();
        GrowableIntArray dummyLines = new GrowableIntArray();

        for (int i = 0; i < len; ++i) {
            int row = start + i;
            // Rows past the end of the active frame's list are skipped, so a count reaching beyond
            // the list stops at its end. Only lines of type 1 contribute.
            if (row < rows.size()) {
                BudgetLine line = (BudgetLine) rows.get(row);
                if (line.getType() == BudgetLine.TYPE_PLAIN) {
                    DoubleVector groups = line.getGroupAmounts();
                    if (groups == null) {
                        groups = dummyGroups;
                    }

                    for (int g = 0; g < groupAmounts.length; ++g) {
                        groupAmounts[g] += groups.get(g);
                        // The grand total sums every group column, so an amount present under two
                        // groups is added twice: a line with 100 in groups 0 and 1 adds 200.
                        // Groups at or past gridCells.length are ignored. A line without a group
                        // vector uses an empty vector instead.
                        grandTotal += groups.get(g);
                    }

                    GrowableIntArray intGroups = line.getGroupLines();

                    if (intGroups == null) {
                        intGroups = dummyLines;
                    }

                    for (int g = 0; g < groupLines.length; ++g) {
                        groupLines[g] += intGroups.get(g);
                    }
                }
            }
        }

        this.updateGrid(settings, rowCount, groupAmounts, grandTotal, groupLines);
    }

    /**
     * Calculates the group totals for the budget lines in the given cell ranges.
     */
    private final void applyCellRangeTotals(CellRange2[] ranges) {
        if (this.gridCells == null) {
            return;
        }

        int rowCount = 0;
        int[] settings = new int[this.gridCells.length];
        double[] groupAmounts = new double[this.gridCells.length];
        int[] groupLines = new int[this.gridCells.length];
        double grandTotal = 0.0;

        for (int r = 0; r < ranges.length; ++r) {

            int start = ranges[r].getStart().getRow();
            // Range ends are inclusive: a start index of 3 and an end index of 5 give a length of
            // 3.
            int len = ranges[r].getEnd().getRow() - ranges[r].getStart().getRow() + 1;

            // With two or more ranges, a cleared autoRefresh holds only for the first pass. The
            // second pass finds it set again and switches the view combo back to Selection;
            // applyCapturedCellTotals behaves the same way.
            if (this.sortByBox.getSelectedIndex() != VIEW_SELECTION) {
                if (this.autoRefresh) {
                    this.sortByBox.selectSilently(VIEW_SELECTION, false);
                }
            }
            this.autoRefresh = true;

            ArrayList rows = BudgetAppState.getInstance().getActiveConfig().getRows();
            DoubleVector dummyGroups = new DoubleVector();
            GrowableIntArray dummyLines = new GrowableIntArray();

            for (int i = 0; i < len; ++i) {
                int row = start + i;
                if (row < rows.size()) {
                    BudgetLine line = (BudgetLine) rows.get(row);
                    if (line.getType() == BudgetLine.TYPE_PLAIN) {
                        DoubleVector groups = line.getGroupAmounts();
                        if (groups == null) {
                            groups = dummyGroups;
                        }

                        for (int g = 0; g < groupAmounts.length; ++g) {
                            groupAmounts[g] += groups.get(g);
                            grandTotal += groups.get(g);
                        }

                        GrowableIntArray intGroups = line.getGroupLines();

                        if (intGroups == null) {
                            intGroups = dummyLines;
                        }

                        for (int g = 0; g < groupLines.length; ++g) {
                            groupLines[g] += intGroups.get(g);
                        }
                    }
                }
            }
        }
        this.updateGrid(settings, rowCount, groupAmounts, grandTotal, groupLines);
    }

    /*
     * Given rows from selection, calculates the total of group totals for the given range of lines in account detail screen.
     */
    private final void applyCapturedTotals(int start, int len) {
        if (this.gridCells == null) {
            return;
        }

        if (this.sortByBox.getSelectedIndex() != VIEW_SELECTION) {
            if (this.autoRefresh) {
                this.sortByBox.selectSilently(VIEW_SELECTION, false);
            }
        }
        this.autoRefresh = true;

        // Any active frame other than a DetailSheetFrame makes this cast throw
        // ClassCastException.
        ArrayList rows = ((DetailSheetFrame) BudgetAppState.getInstance().getActiveConfig()).getRows();

        int rowCount = 0;
        int[] settings = new int[this.gridCells.length];
        double[] groupAmounts = new double[this.gridCells.length];
        int[] groupLines = new int[this.gridCells.length];
        double grandTotal = 0;

        for (int i = 0; i < len; ++i) {
            int row = start + i;
            if (row < rows.size()) {
                DetailLine line = (DetailLine) rows.get(row);
                // Lines of type 1 and 4 are applicable even when they have no bits. Such a line
                // still raises rowCount, so no group can reach state 1 while it is in the range.
                // Each set bit adds the whole line total to that group. A line of 50 with bits 0
                // and 2 set adds 50 to groups 0 and 2 and 100 to the grand total, and adds one to
                // the setting and line count of each. Bits at or past gridCells.length are
                // ignored.
                if (line.getType() == BudgetLine.TYPE_PLAIN || line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
                    ++rowCount;
                    BitSet bits = line.getGroupBits();
                    if (bits != null) {
                        for (int b = 0; b < groupAmounts.length; ++b) {
                            if (bits.get(b)) {
                                ++settings[b];
                                groupAmounts[b] += line.getTotal();
                                grandTotal += line.getTotal();
                                ++groupLines[b];
                            }
                        }
                    }
                }
            }
        }
        this.updateGrid(settings, rowCount, groupAmounts, grandTotal, groupLines);

    }

    /**
     * Updates the total panel from the first row range of the given matrix, where ranges[0][0] is the start row and ranges[0][1] the number of rows.
     */
    public void updateFromRanges(int[][] ranges) {
        try {
            this.applyRangeMatrix(ranges);
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Calculates the group totals of the detail lines in the first row range of the given matrix.
     */
    private final void applyRangeMatrix(int[][] ranges) {
        if (this.gridCells == null) {
            return;
        }

        int rowCount = 0;
        int[] settings = new int[this.gridCells.length];
        double[] groupAmounts = new double[this.gridCells.length];
        int[] groupLines = new int[this.gridCells.length];
        double grandTotal = 0;

        // Handle all ranges as rows.
        int start = ranges[0][0];
        // Only the first row of the matrix is used, and its second entry is a row count, not an
        // end row: {{10, 3}} covers rows 10, 11 and 12.
        int len = ranges[0][1];

        if (this.sortByBox.getSelectedIndex() != VIEW_SELECTION) {
            if (this.autoRefresh) {
                this.sortByBox.selectSilently(VIEW_SELECTION, false);
            }
        }
        this.autoRefresh = true;

        ArrayList rows = ((DetailSheetFrame) BudgetAppState.getInstance().getActiveConfig()).getRows();

        for (int i = 0; i < len; ++i) {
            int row = start + i;
            if (row < rows.size()) {
                DetailLine line = (DetailLine) rows.get(row);
                if (line.getType() == BudgetLine.TYPE_PLAIN || line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
                    ++rowCount;
                    BitSet bits = line.getGroupBits();
                    if (bits != null) {
                        for (int b = 0; b < groupAmounts.length; ++b) {
                            if (bits.get(b)) {
                                ++settings[b];
                                groupAmounts[b] += line.getTotal();
                                grandTotal += line.getTotal();
                                ++groupLines[b];
                            }
                        }
                    }
                }
            }
        }

        this.updateGrid(settings, rowCount, groupAmounts, grandTotal, groupLines);
    }

    /**
     * Calculates the group totals of the detail lines in the given cell ranges in the account detail screen.
     */
    private final void applyCapturedCellTotals(CellRange2[] ranges) {
        if (this.gridCells == null) {
            return;
        }

        int rowCount = 0;
        int[] settings = new int[this.gridCells.length];
        double[] groupAmounts = new double[this.gridCells.length];
        int[] groupLines = new int[this.gridCells.length];
        double grandTotal = 0;

        for (int r = 0; r < ranges.length; ++r) {
            int start = ranges[r].getStart().getRow();
            int len = ranges[r].getEnd().getRow() - ranges[r].getStart().getRow() + 1;

            if (this.sortByBox.getSelectedIndex() != VIEW_SELECTION) {
                if (this.autoRefresh) {
                    this.sortByBox.selectSilently(VIEW_SELECTION, false);
                }
            }
            this.autoRefresh = true;

            ArrayList rows = ((DetailSheetFrame) BudgetAppState.getInstance().getActiveConfig()).getRows();

            for (int i = 0; i < len; ++i) {
                int row = start + i;
                if (row < rows.size()) {
                    DetailLine line = (DetailLine) rows.get(row);
                    if (line.getType() == BudgetLine.TYPE_PLAIN || line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
                        ++rowCount;
                        BitSet bits = line.getGroupBits();
                        if (bits != null) {
                            for (int b = 0; b < groupAmounts.length; ++b) {
                                if (bits.get(b)) {
                                    ++settings[b];
                                    groupAmounts[b] += line.getTotal();
                                    grandTotal += line.getTotal();
                                    ++groupLines[b];
                                }
                            }
                        }
                    }
                }
            }
        }
        this.updateGrid(settings, rowCount, groupAmounts, grandTotal, groupLines);

    }

    /**
     * Applies the group totals of the parent object of a given view mode: the current category for budget mode, the category of the first detail line for category mode, and its
     * account for account mode.
     */
    private final void applyTotalsByMode(int mode) {
        // Totals come from a single parent object rather than from lines, so rowCount stays 0 and
        // every cell ends in state 0. Only the per-group totals and the grand total change.
        // VIEW_NONE and any unknown mode find no parent and read from fresh empty vectors.
        if (this.gridCells == null) {
            return;
        }

        DoubleVector groupAmounts = null;
        GrowableIntArray groupLines = null;

        // Get parent data.
        if (mode == VIEW_BUDGET) {
            // VIEW_BUDGET reads the document's category at getCategoryIndex(). rebuildGrid leaves
            // gridCells non-null only when a document is set.
            BudgetCategory category = this.document.getCategories().get(this.document.getSelectedIndex());
            groupAmounts = category.getGroupAmounts();
            groupLines = category.getGroupLines();
        } else if (mode == VIEW_CATEGORY) {
            // Category and account modes take the first row of the active frame and cast it to
            // DetailLine. That frame therefore needs at least one row, and its rows must be detail
            // lines.
            BudgetCategory category = ((DetailLine) BudgetAppState.getInstance().getActiveConfig().getRows().get(0)).getAccount().getCategory();
            groupAmounts = category.getGroupAmounts();
            groupLines = category.getGroupLines();
        } else if (mode == VIEW_ACCOUNT) {
            Account account = ((DetailLine) BudgetAppState.getInstance().getActiveConfig().getRows().get(0)).getAccount();
            groupAmounts = account.getGroupAmounts();
            groupLines = account.getGroupLines();
        }

        if (groupAmounts == null) {
            groupAmounts = new DoubleVector();
        }

        if (groupLines == null) {
            groupLines = new GrowableIntArray();
        }

        int rowCount = 0;
        int[] settings = new int[this.gridCells.length];
        double[] newGroupAmounts = new double[this.gridCells.length];
        int[] newGroupLines = new int[this.gridCells.length];
        double grandTotal = 0;

        for (int g = 0; g < newGroupAmounts.length; ++g) {
            newGroupAmounts[g] += groupAmounts.get(g);
            grandTotal += groupAmounts.get(g);
        }

        for (int g = 0; g < newGroupLines.length; ++g) {
            newGroupLines[g] += groupLines.get(g);
        }

        this.updateGrid(settings, rowCount, newGroupAmounts, grandTotal, newGroupLines);
    }

    /**
     * Builds the layout grid for the display of group flags.
     */
    private final void rebuildGrid() {
        // totalField and grandTotalField are created by the panels after the constructor's first
        // call here, hence the null checks.
        if (this.totalField != null) {
            this.totalField.setText("");
        }
        if (this.grandTotalField != null) {
            this.grandTotalField.setText("");
        }

        int nofRows = 1;
        if ((this.document == null) || (this.document.getGroupCount() == 0)) {
            nofRows = 1;
        } else {
            // This is the ceiling of the category count over GRID_SPAN: 9 categories give 2 + 1 =
            // 3 rows, and 8 give exactly 2. No document, or no categories, still yields one empty
            // row.
            nofRows = (this.document.getGroupCount() / GRID_SPAN) + (((this.document.getGroupCount() % GRID_SPAN) > 0) ? 1 : 0);
        }
        // Old cell components are released before the grid is resized, while gridCells still
        // refers to them. gridCells is then reset below, so without a document or categories it
        // stays null and every apply method returns early.
        this.clearGridCells();
        this.sheet.resetModel(nofRows, GRID_COLUMNS);

        Font baseFont = new Font("Arial", Font.PLAIN, 10);
        for (int row = 0; row < nofRows; ++row) {
            for (int col = 0; col < GRID_COLUMNS; ++col) {
                // Each even column holds a group cell and the odd column after it holds that
                // group's total, so GRID_COLUMNS is twice GRID_SPAN.
                this.sheet.setFlagMode(2, row, col);
                if ((col % 2) == 0) {
                    this.sheet.setCellComponent(null, row, col);
                    this.sheet.setRangeAttributeEx(row, col, 8, 8, 1, 8);
                    this.sheet.setRangeKind(row, col, row, col, 2);
                    this.sheet.setCellValue(row, col, null);
                } else {
                    this.sheet.setRangeAttributeEx(row, col, 1, 8, 8, 8);
                    this.sheet.setRangeKind(row, col, row, col, 4);
                    this.sheet.setFontRange(baseFont, row, col, row, col);
                    this.sheet.setCellValue(row, col, null);
                }
            }
        }

        this.gridCells = null;
        if (this.document != null && this.document.getGroupCount() > 0) {
            SparseObjectArray accounts = document.getGroups();
            // The array is sized by the item capacity, not by the count of groups. Unsorted layout
            // keeps each cell at its item index, with null slots for empty items. Sorted layout
            // fills slots 0 to n-1 in sorted order and leaves the rest null.
            this.gridCells = new ActionLinkRow[accounts.capacity()];
            // groupCheckBox is only read when a document is present. The constructor's first
            // rebuildGrid runs with no document, before ControlPanel creates the box.
            if (groupCheckBox.isSelected()) {
                this.sortAndLayoutCells(accounts, this.gridCells, baseFont);
            } else {
                this.layoutCells(accounts, this.gridCells, baseFont);
            }
        }
    }

    /*
     * Places a cell component for each group of the given array into the sheet, in array order.
     * @param accounts, contains the group details
     * @param cells, receives the created cells
     * @param baseFont, the font for the cells
     */

    private final void layoutCells(SparseObjectArray accounts, ActionLinkRow[] cells, Font baseFont) {
        int iRow = 0;
        int iCol = 0;
        Account2 account;
        for (int index = 0; index < accounts.capacity(); ++index) {
            if ((account = (Account2) accounts.get(index)) != null) {
                cells[index] = new ActionLinkRow(account, this.document, this.sheet);
                // Cell formatting
                cells[index].setFont(baseFont);
                cells[index].setMargin(new Insets(2, 2, 2, 2));
                cells[index].setTriState(false);
                cells[index].setEnabled(!BudgetMenuBar.isViewOnly());
                this.sheet.setCellComponent(cells[index], iRow, iCol);
                this.sheet.setFlagMode(1, iRow, iCol);
                // The total column shows "=0" until updateGrid writes the real value.
                this.sheet.setCellValue(iRow, iCol + 1, "=0");
                // Cells advance two columns at a time and wrap after GRID_COLUMNS, so the fifth
                // group lands in row 1, column 0.
                iCol = iCol + 2;
                if (iCol >= GRID_COLUMNS) {
                    ++iRow;
                    iCol = 0;
                }
            }
        }
    }

    /**
     * Collects the groups in sorted order and lays them out in the sheet.
     */

    private final void sortAndLayoutCells(SparseObjectArray accounts, ActionLinkRow[] cells, Font baseFont) {

        try {
            int index = 0;

            this.sortedCells = new ArrayList<Account2>();
            // Only slots up to usedLength() are scanned here, whereas layoutCells scans the full
            // capacity. Null slots are left out.
            for (index = 0; index < accounts.usedLength(); index++) {
                Account2 acc = (Account2) accounts.get(index);

                if (acc != null) {
                    this.sortedCells.add(acc);
                }
            }

            // Use the comparator and sort
            Collections.sort(this.sortedCells, new Account2());
            // The list was just sorted with a fresh Account2 as the Comparator. Collections.sort
            // is stable, so groups that compare equal keep their item order.
            this.layoutSortedCells(this.sortedCells, baseFont);
        } catch (BudgetException e) {

        }
    }

    /**
     * Places a cell component for each of the given sorted groups into the sheet and stores the cells in the grid.
     *
     * @param sortedCells, the groups in sorted order
     * @param baseFont, the font for the cells
     */

    private final void layoutSortedCells(ArrayList sortedCells, Font baseFont) {

        try {
            int iRow = 0;
            int iCol = 0;
            ActionLinkRow linkCell;
            for (int index = 0; index < sortedCells.size(); ++index) {
                Account2 sortAcc = (Account2) sortedCells.get(index);

                linkCell = new ActionLinkRow(sortAcc, this.document, this.sheet);
                // Cell formatting
                linkCell.setFont(baseFont);
                linkCell.setMargin(new Insets(2, 2, 2, 2));
                linkCell.setTriState(false);
                linkCell.setEnabled(!BudgetMenuBar.isViewOnly());
                this.sheet.setCellComponent(linkCell, iRow, iCol);
                this.sheet.setFlagMode(1, iRow, iCol);
                this.sheet.setCellValue(iRow, iCol + 1, "=0");

                // Unlike layoutCells, this writes straight into this.gridCells. Slot i holds the
                // i-th sorted group, which updateGrid pairs with sortedCells.get(i).
                this.gridCells[index] = linkCell;
                iCol = iCol + 2;
                if (iCol >= GRID_COLUMNS) {
                    ++iRow;
                    iCol = 0;
                }
            }

        } catch (BudgetException e) {

        }
    }

    /**
     * Applies a set of group flags to the grid. This method assumes that the layout grid for the dialog has already been built previously by calling {@link #rebuildGrid}.
     */

    private final void updateGrid(int[] iSetting, int iNofApplicableRows, double[] dGrpAmt, double dTotGrpAmt, int[] iGrpLines) {

        LOG.info("updateGrid(int[] iSetting, int iNofApplicableRows, double[] dGrpAmt, double dTotGrpAmt, int[] iGrpLines) method is called.");

        Account2 rec;
        SparseObjectArray accounts = this.document.getGroups();
        StringBuffer names = new StringBuffer();
        String sep = "";
        int iRow = 0;
        int iCol = 0;
        double dAmt = 0.0;
        Account2 sortAcc;

        int indexForAgt = 0;

        // The walk steps iRow and iCol exactly as the layout methods do: two columns per non-null
        // cell, with a wrap after GRID_COLUMNS. That way the k-th non-null cell writes its total
        // into the column next to where it was placed. Changing the stepping here or in the layout
        // methods alone puts totals beside the wrong groups.
        for (int index = 0; index < this.gridCells.length; ++index) {
            if (this.gridCells[index] != null) {
                indexForAgt = index;
                if (!groupCheckBox.isSelected()) {
                    rec = (Account2) accounts.get(index);
                } else {
                    if (this.sortedCells != null) {
                        // In sorted mode a cell's slot is its sorted position, not its group
                        // index. The totals arrays are indexed by group, so the index switches to
                        // getIndex() of the sorted group. For example, if the group with index 5
                        // sorts first, gridCells[0] shows the totals at position 5. This relies on
                        // layoutSortedCells having filled gridCells in the same order as
                        // sortedCells.
                        sortAcc = this.sortedCells.get(index);
                        if (sortAcc != null) {
                            indexForAgt = sortAcc.getIndex();
                            rec = sortAcc;
                        } else {
                            rec = (Account2) accounts.get(index);
                        }
                    } else {
                        rec = (Account2) accounts.get(index);
                    }
                }
                // A group counted on every applicable row gets state 1 and its plain name. One
                // counted on only some rows gets state 2 and its name in parentheses, and one on
                // none gets state 0. With 3 applicable rows, a group set on 2 shows as "(name)"
                // and one set on 3 as "name". Names are joined with a bare comma, e.g. "A,(B)".
                // When iNofApplicableRows is 0, as in the amount-vector paths, every setting is 0
                // and all cells get state 0.
                if (iSetting[indexForAgt] > 0) {
                    if (iSetting[indexForAgt] < iNofApplicableRows) {
                        this.gridCells[index].setState(TriStateButton.STATE_GREYED);
                        names.append(sep + "(" + rec.getName() + ")");
                    } else {
                        this.gridCells[index].setState(TriStateButton.STATE_CHECKED);
                        names.append(sep + rec.getName());
                    }
                    sep = ",";
                } else {
                    this.gridCells[index].setState(TriStateButton.STATE_UNCHECKED);
                }
                // Show line counts or amounts
                if (this.viewByBox.getSelectedIndex() == TOTAL_LINES) {
                    this.sheet.setCellValue(iRow, iCol + 1, Integer.toString(iGrpLines[indexForAgt]));
                } else {
                    // Each group amount goes through EPMath.round with 0 places before formatting.
                    // Any total-by choice other than TOTAL_LINES shows amounts.
                    dAmt = EPMath.round(dGrpAmt[indexForAgt], 0);

                    this.sheet.setCellValue(iRow, iCol + 1, AMOUNT_FORMAT.format(dAmt));

                }

                iCol = iCol + 2;
                if (iCol >= GRID_COLUMNS) {
                    ++iRow;
                    iCol = 0;
                }
            }
        }

        this.totalField.setText(names.toString());
        // The grand total is always shown as an amount, even when the grid shows line counts. It
        // is handed to the format without the EPMath.round step the group amounts get.
        this.grandTotalField.setText(AMOUNT_FORMAT.format(dTotGrpAmt));

        this.sheet.repaint();
    }

    /**
     * Gets the stored location of this dialog, or null if none was set.
     */
    public Rectangle getLastBounds() {
        return (this.bounds);
    }

    /**
     * Sets the stored location of this dialog.
     *
     */
    public void setLastBounds(Rectangle bounds) {
        try {
            // The stored rectangle is only handed back by getLastBounds; the saved location goes
            // through EPProperties under "APPLY_GROUPS".
            this.bounds = bounds;
        } catch (BudgetException e) {

        }
    }

    /**
     * Saves the current settings.
     */
    private final void saveSettings() {
        if (LayoutSettings.getInstance() != null) {
            // The stored group level is the total-by index (TOTAL_AMOUNT or TOTAL_LINES), not the
            // view-level index. ControlPanel restores it into the same box.
            LayoutSettings.getInstance().setGroupLevel(this.viewByBox.getSelectedIndex());
            LayoutSettings.getInstance().setApplyGroup(this.groupCheckBox.isSelected());
        }
    }

    /**
     * Reloads and rebuilds shortcuts.
     */
    public void reloadShortcuts() {
        try {
            // Old listeners are removed before the fields are replaced, because removal goes
            // through the current field values. The new key strokes are looked up again from
            // AcceleratorManager.
            this.registerKeyStrokes();
            this.applyGroups0Shortcut = new ApplyGroupsShortcut0(this);
            this.applyGroups1Shortcut = new ApplyGroupsShortcut1(this);
            this.applyGroups2Shortcut = new ApplyGroupsShortcut2(this);
            this.lastWorksheetShortcut = new LastWorksheetShortcut(this);
            this.registerMenuShortcuts();
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Registers shortcuts that invoke menu items.
     */
    private final void registerMenuShortcuts() {
        try {
            BudgetMenuBar menubar = BudgetAppState.getInstance().getStatusBar();
            // Several key strokes can drive one menu item: both exclude-charges strokes share one
            // item, and the three apply-fringes strokes share another.
            JMenuItem item = menubar.budgetMenu.getExcludeContractualItem();
            this.excludeCharges0Shortcut = new MenuShortcut(this, "TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0", item);
            this.excludeCharges1Shortcut = new MenuShortcut(this, "TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1", item);
            item = menubar.budgetMenu.getApplyFringesItem();
            this.applyFringes0Shortcut = new MenuShortcut(this, "TOOLS_VIEW_APPLY_FRINGES_0", item);
            this.applyFringes1Shortcut = new MenuShortcut(this, "TOOLS_VIEW_APPLY_FRINGES_1", item);
            this.applyFringes2Shortcut = new MenuShortcut(this, "TOOLS_VIEW_APPLY_FRINGES_2", item);
            item = menubar.getHelpMenu().getGlobalsItem();
            this.setupGlobalsShortcut = new MenuShortcut(this, "SETUP_GLOBALS", item);
            item = menubar.getHelpMenu().getFringesItem();
            this.setupFringesShortcut = new MenuShortcut(this, "SETUP_FRINGES", item);
            item = menubar.getHelpMenu().getGroupsItem();
            this.setupGroupsShortcut = new MenuShortcut(this, "SETUP_GROUPS", item);
            item = menubar.getHelpMenu().getLocationsItem();
            this.setupLocationsShortcut = new MenuShortcut(this, "SETUP_LOCATIONS", item);
            item = menubar.getHelpMenu().getCurrenciesItem();
            this.setupCurrenciesShortcut = new MenuShortcut(this, "SETUP_CURRENCIES", item);
            item = menubar.getHelpMenu().getUnitsItem();
            this.setupUnitsShortcut = new MenuShortcut(this, "SETUP_UNITS", item);
            item = menubar.getHelpMenu().getSetsItem();
            this.setupSetsShortcut = new MenuShortcut(this, "SETUP_SETS", item);
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Removes the shortcut key listeners from the sheet and from this dialog.
     */
    private final void registerKeyStrokes() {
        try {
            // Each shortcut is removed both from the sheet and its children and from the dialog
            // itself. The fields keep their values, so a second call passes the same listeners
            // again.
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.applyGroups0Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyGroups0Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.applyGroups1Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyGroups1Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.applyGroups2Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyGroups2Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.lastWorksheetShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.lastWorksheetShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.excludeCharges0Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.excludeCharges0Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.excludeCharges1Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.excludeCharges1Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.applyFringes0Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyFringes0Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.applyFringes1Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyFringes1Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.applyFringes2Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyFringes2Shortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupGlobalsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupGlobalsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupFringesShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupFringesShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupGroupsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupGroupsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupLocationsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupLocationsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupCurrenciesShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupCurrenciesShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupUnitsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupUnitsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this.sheet, this.setupSetsShortcut);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupSetsShortcut);
        } catch (BudgetException e) {
            // do nothing
        }
    }

    /**
     * Releases the group cells of the grid and clears them.
     */
    private final void clearGridCells() {
        if (this.gridCells == null) {
            return;
        }

        for (int index = 0; index < this.gridCells.length; ++index) {
            if (this.gridCells[index] != null) {
                // Each cell is released and its slot nulled; the array itself is kept at its
                // length.
                this.gridCells[index].release();
                this.gridCells[index] = null;
            }
        }
    }

    @Override
    public void onFontChanged(Object event) {
        try {
            if (event instanceof FontEvent) {
                FontEvent fontEvents = (FontEvent) event;
                Object obj = fontEvents.getSource();
                if (obj instanceof FontSettings.FontEntry) {
                    if (((FontSettings.FontEntry) fontEvents.getSource()).matchesName("FONT_APPLYGROUP")) {
                    }
                }
            }
        } catch (BudgetException e) {
            // do nothing
        }

    }

    // ------------------------------------------//
    // Field accessors for the inner panels //
    // ------------------------------------------//

    /**
     * Gets the logger of this class.
     *
     * @return
     */
    public static LoggerManager.LoggerWrapper getLog() {
        return LOG;
    }

    /**
     * Setter for the total-by combo box.
     *
     * @param viewByBox
     */
    public static SelectableComboBox setViewBy(ApplyGroupDialog instance, SelectableComboBox viewByBox) {
        try {
            instance.viewByBox = viewByBox;
            return instance.viewByBox;
        } catch (BudgetException e) {
            // do nothing
        }
        return null;
    }

    /**
     * Class level access for break total by options array
     *
     * @return
     */
    public static String[] getOptions() {
        return TOTAL_LABELS;
    }

    /**
     * @param instance
     * @return the viewByBox
     */
    public static SelectableComboBox getViewByBox(ApplyGroupDialog instance) {
        return instance.viewByBox;
    }

    /**
     * Setter for the view groups by combo box.
     *
     * @param sortByBox
     */
    public static SelectableComboBox setSortBy(ApplyGroupDialog instance, SelectableComboBox sortByBox) {
        try {
            instance.sortByBox = sortByBox;
            return instance.sortByBox;
        } catch (BudgetException e) {
            // do nothing
        }
        return null;
    }

    /**
     * Getter for the view groups by combo box.
     *
     * @param instance
     *
     * @return
     */
    public static SelectableComboBox getViewBy(ApplyGroupDialog instance) {
        // Returns sortByBox, the view-level combo holding VIEW_BY_OPTIONS; the total-by combo
        // comes from getViewByBox.
        return instance.sortByBox;
    }

    /**
     * Getter for the document.
     *
     * @param instance
     * @return the document
     */
    public static Report getDocument(ApplyGroupDialog instance) {
        return instance.document;
    }

    /**
     * Setter for the grid cells.
     *
     * @param instance
     *
     * @param gridCells
     */
    public static ActionLinkRow[] setGridCells(ApplyGroupDialog instance, ActionLinkRow[] gridCells) {
        try {
            instance.gridCells = gridCells;
            return gridCells;
        } catch (BudgetException e) {

        }
        return null;
    }

    /**
     * Rebuilds the grid of the given dialog.
     *
     * @param instance
     */
    public static void refreshGrid(ApplyGroupDialog instance) {
        instance.rebuildGrid();

    }

    /**
     * Getter for the spreadsheet
     *
     * @param instance
     */
    public static SpreadsheetPanel getSheetOf(ApplyGroupDialog instance) {
        return instance.sheet;

    }

    /**
     * Method used to get the groupCheckBox
     *
     * @param instance
     * @return
     */
    public static JCheckBox getGroupCheckBox(ApplyGroupDialog instance) {
        return instance.groupCheckBox;
    }

    /**
     * Method to set the groupCheckBox
     *
     * @param instance
     *
     * @param applyGroupCheckBox
     * @return
     */
    public static JCheckBox setGroupCheckBox(ApplyGroupDialog instance, JCheckBox applyGroupCheckBox) {
        try {
            return instance.groupCheckBox = applyGroupCheckBox;

        } catch (BudgetException e) {

        }
        return null;
    }

    /**
     * Method to set the total Field JTextField
     *
     * @param instance
     *
     * @param totalField
     * @return
     */
    public static JTextField setTotalField(ApplyGroupDialog instance, JTextField totalField) {
        try {
            return instance.totalField = totalField;

        } catch (BudgetException e) {

        }
        return null;
    }

    /**
     * Getter for the total field
     *
     * @param instance
     */
    public static JTextField getTotalField(ApplyGroupDialog instance) {
        return instance.totalField;

    }

    /**
     * Method to set the grand total label
     *
     * @param instance
     *
     * @param grandTotalField
     * @return
     */
    public static TextLabel setGrandTotalField(ApplyGroupDialog instance, TextLabel grandTotalField) {
        try {
            return instance.grandTotalField = grandTotalField;

        } catch (BudgetException e) {

        }
        return null;
    }

    /**
     * Getter for the grandTotal field
     *
     * @param instance
     */
    public static TextLabel getGrandTotalField(ApplyGroupDialog instance) {
        return instance.grandTotalField;

    }

    /**
     * Method to set the auto Refresh
     *
     * @param instance
     *
     * @param autoRefresh
     * @return
     */
    public static boolean setAutoRefresh(ApplyGroupDialog instance, boolean autoRefresh) {
        try {
            return instance.autoRefresh = autoRefresh;

        } catch (BudgetException e) {

        }
        return false;
    }

    /**
     * Applies the totals of the given view mode.
     *
     */
    public static void applyViewMode(ApplyGroupDialog instance, int viewMode) {
        try {
            instance.applyTotalsByMode(viewMode);
        } catch (BudgetException e) {
            // do nothing
        }
    }

    //
    // ------------------------------------------//
    // Inner Shortcut and Main Panels //
    // ------------------------------------------//

    /**
     * Shortcut that moves the focus to the last active worksheet.
     */
    private class LastWorksheetShortcut extends EPCaptureKeyStroke {

        /**
         * Constructor. Required for invoking a super constructor.
         *
         * @param target Container that is the target of the menu action.
         */
        public LastWorksheetShortcut(Container target) {
            super(target, AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST_ACTIVE_WORKSHEET").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST_ACTIVE_WORKSHEET").getModifiers());
        }

        public void captureKeyStroke(KeyEvent event) {
            try {
                BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
            } catch (BudgetException e) {
                // do nothing
            }
        }

    }

    /**
     * Shortcut that closes the dialog.
     */
    private class ApplyGroupsShortcut2 extends EPCaptureKeyStroke {

        /**
         * Constructor. Required to call the super constructor
         *
         * @param target Container that is the target of the menu action.
         *
         */
        public ApplyGroupsShortcut2(Container target) {
            super(target, AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_GROUPS_2").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_GROUPS_2").getModifiers());
        }

        public void captureKeyStroke(KeyEvent ke) {
            try {
                ApplyGroupDialog.this.close();
                ApplyGroupDialog.this.windowClosed(null);
            } catch (BudgetException e) {
                // do nothing
            }
        }

    }

    /**
     * Shortcut that closes the dialog.
     */
    private class ApplyGroupsShortcut1 extends EPCaptureKeyStroke {

        /**
         * Constructor. Required to call the super constructor
         *
         * @param target Container that is the target of the menu action.
         */
        public ApplyGroupsShortcut1(Container target) {
            // Built from the key code alone. Unlike the other two apply-groups shortcuts, the
            // modifiers of TOOLS_VIEW_APPLY_GROUPS_1 are not passed.
            super(target, AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_GROUPS_1").getKeyCode());
        }

        public void captureKeyStroke(KeyEvent ke) {
            try {
                ApplyGroupDialog.this.close();
                ApplyGroupDialog.this.windowClosed(null);
            } catch (BudgetException e) {
                // do nothing
            }
        }
    }

    /**
     * Shortcut that closes the dialog.
     */
    private class ApplyGroupsShortcut0 extends EPCaptureKeyStroke {

        /**
         * Constructor. Required to call the super constructor
         *
         * @param target Container that is the target of the menu action.
         *
         */
        public ApplyGroupsShortcut0(Container target) {
            super(target, AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_GROUPS_0").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_GROUPS_0").getModifiers());
        }

        public void captureKeyStroke(KeyEvent ke) {
            try {
                ApplyGroupDialog.this.close();
                ApplyGroupDialog.this.windowClosed(null);
            } catch (BudgetException e) {
                // do nothing
            }
        }

    }

    /**
     * Enter key shortcut: refreshes the navigation menu with Ctrl or Meta, otherwise focuses the form pane or closes the dialog.
     */
    private class EscapeShortcut extends EPCaptureKeyStroke {

        /**
         * Constructor. Required for super class.
         *
         * @param target Container that is the target of the menu action.
         *
         */
        public EscapeShortcut(Container target) {
            // Bound to VK_ENTER with no modifiers given; Ctrl and Meta are checked inside
            // captureKeyStroke.
            super(target, KeyEvent.VK_ENTER);
        }

        public void captureKeyStroke(KeyEvent ke) {
            if (ke.isControlDown() || ke.isMetaDown()) {
                BudgetAppState.getInstance().getStatusBar().getNavigationMenu().updateMenuState();
            } else {
                // Without Ctrl or Meta, the outcome depends on the loaded shortcut properties. A
                // name starting with "mmb." moves focus to the form pane and keeps the dialog
                // open; any other name closes it.
                if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.")) {
                    BudgetAppState.getInstance().getFormPane().requestFocus();
                } else {
                    ApplyGroupDialog.this.close();
                }
            }
        }
    }

    /**
     * Panel that displays the applied groups text field and the grand total.
     */
    private class TotalPanel extends JPanel {

        /**
         * Default constructor.
         */
        public TotalPanel() {

            ApplyGroupDialog.getLog().debug("ApplyGroupPanel3 is initialized.");
            // Initialize and configure text field
            ApplyGroupDialog.setTotalField(ApplyGroupDialog.this, new JTextField(50));

            // set edit false
            ApplyGroupDialog.getTotalField(ApplyGroupDialog.this).setEditable(false);

            // Initialize the grand total label
            TextLabel totalLabel = new TextLabel("Total : ");

            // Initialize grand total field and set horizontal alignment as
            // right
            ApplyGroupDialog.setGrandTotalField(ApplyGroupDialog.this, new TextLabel("<99,999,999,999>"));
            // This text stays until the first rebuild or update, since the constructor's
            // rebuildGrid ran before this field existed.
            ApplyGroupDialog.getGrandTotalField(ApplyGroupDialog.this).setHorizontalAlignment(SwingConstants.RIGHT);

            // Holds the grandTotal label and grand total field
            Box box = Box.createHorizontalBox();

            /* Adding the component to the box layout container */
            box.add(totalLabel);
            box.add(Box.createHorizontalStrut(1));

            /* Adding the component to the box layout container */
            box.add(ApplyGroupDialog.getGrandTotalField(ApplyGroupDialog.this));

            this.setLayout(new BorderLayout());

            // Specifying the positioning of the components
            this.add(box, BorderLayout.WEST);
            this.add(ApplyGroupDialog.getTotalField(ApplyGroupDialog.this), BorderLayout.EAST);

        }
    }

    /**
     * Panel with the total-by and view-by combo boxes, the sort check box and the clear button.
     */
    private class ControlPanel extends JPanel {

        /**
         * Default constructor creating initial state.
         */
        public ControlPanel() {

            ApplyGroupDialog.getLog().debug("ApplyGroupPanel1 is initialized.");

            // Style font
            Font tmpFont = new Font("Century Gothic", Font.PLAIN, 10);

            // Initialize and register the total-by combo box
            ApplyGroupDialog.setViewBy(ApplyGroupDialog.this, new SelectableComboBox(getOptions()));
            ApplyGroupDialog.getViewByBox(ApplyGroupDialog.this).setFont(tmpFont);
            ApplyGroupDialog.getViewByBox(ApplyGroupDialog.this).setToolTipText("Display total by...");
            ApplyGroupDialog.getViewByBox(ApplyGroupDialog.this).addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {

                        ApplyGroupDialog.getLog().info("Display total by... action is perfromed -> View/Apply Groups.");
                        // Clearing autoRefresh lets the next selection update keep the chosen view
                        // level instead of switching it back to Selection.
                        ApplyGroupDialog.setAutoRefresh(ApplyGroupDialog.this, false);

                        // Document mode
                        if (BudgetUtil.isTopsheetActive() || BudgetUtil.isAccountSheetActive()) {
                            // In modes 4 and 5 only Selection and Budget have a source; category
                            // and account fall back to VIEW_NONE.
                            if (ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).getSelectedIndex() == VIEW_SELECTION) {
                                ApplyGroupDialog.this.refreshTotals();
                            } else if (ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).getSelectedIndex() == VIEW_BUDGET) {
                                ApplyGroupDialog.applyViewMode(ApplyGroupDialog.this, VIEW_BUDGET);
                            } else {
                                ApplyGroupDialog.applyViewMode(ApplyGroupDialog.this, VIEW_NONE);
                            }
                        } else if (BudgetUtil.isDetailSheetActive()) {
                            if (ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).getSelectedIndex() == VIEW_SELECTION) {
                                ApplyGroupDialog.this.refreshTotals();
                            } else {
                                // The combo index is passed as the view mode directly. This relies
                                // on VIEW_BY_OPTIONS listing Selection, Budget, Category and
                                // Account in the order of VIEW_SELECTION to VIEW_ACCOUNT.
                                ApplyGroupDialog.applyViewMode(ApplyGroupDialog.this, ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).getSelectedIndex());
                            }
                        }

                    } catch (ActionException exp) {
                        // do nothing
                    }
                }

            });

            // Items for combo box
            ApplyGroupDialog.setSortBy(ApplyGroupDialog.this, new SelectableComboBox(VIEW_BY_OPTIONS));
            ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).setFont(tmpFont);
            ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).setToolTipText("View groups by...");

            // Adding listener
            ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        ApplyGroupDialog.getLog().info("View groups by... action is perfromed -> View/Apply Groups..");
                        // The event source is sortByBox, so index is a view level, not a total-by
                        // choice.
                        int index = ((JComboBox) event.getSource()).getSelectedIndex();

                        // Check for the mode
                        if (BudgetUtil.isTopsheetActive() || BudgetUtil.isAccountSheetActive()) {
                            if (index == VIEW_SELECTION) {
                                ApplyGroupDialog.this.refreshTotals();
                            } else if (index == VIEW_BUDGET) {
                                ApplyGroupDialog.applyViewMode(ApplyGroupDialog.this, VIEW_BUDGET);
                            } else {
                                ApplyGroupDialog.applyViewMode(ApplyGroupDialog.this, VIEW_NONE);
                            }
                        } else if (BudgetUtil.isDetailSheetActive()) {
                            if (index == VIEW_SELECTION) {
                                ApplyGroupDialog.this.refreshTotals();
                            } else {
                                ApplyGroupDialog.applyViewMode(ApplyGroupDialog.this, index);
                            }
                        }
                    } catch (ActionException e) {
                        // do nothing
                    }
                }

            });

            ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).selectSilently(VIEW_SELECTION, false);
            // JComboBox.setSelectedIndex fires an ActionEvent, so the total-by listener registered
            // above runs right here. That listener clears autoRefresh and reads sortByBox, which
            // is why sortByBox has to be created first. gridCells is still null at this point from
            // the constructor's rebuildGrid, so any apply method the listener reaches returns
            // before touching the grid.
            ApplyGroupDialog.getViewByBox(ApplyGroupDialog.this).setSelectedIndex(LayoutSettings.getInstance().getGroupLevel());

            // Setting the preferred size of the combo boxes
            int min_width = 78;
            int min_height = 20;
            ApplyGroupDialog.getViewByBox(ApplyGroupDialog.this).setPreferredSize(new Dimension(min_width, min_height));
            ApplyGroupDialog.getViewBy(ApplyGroupDialog.this).setPreferredSize(new Dimension(min_width, min_height));

            MarginButton clearBtn = new MarginButton("", 2, 2, 2, 2);
            clearBtn.setIcon(new ImageIcon(EPUI.getImage("common/clear16.png")));
            clearBtn.setToolTipText("Clear");
            clearBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    try {
                        ApplyGroupDialog.getLog().info("Clear action is perfromed -> View/Apply Groups..");
                        BudgetDataManager.clearData();
                    } catch (ActionException e) {
                        // do nothing
                    }
                }
            });

            // Enabling and disabling based on the scenario
            BudgetMenuBar.enableUnlessViewOnly(clearBtn);

            // Instantiating applyGroupcheckBox
            ApplyGroupDialog.setGroupCheckBox(ApplyGroupDialog.this, new JCheckBox(""));

            // Adding listener
            ApplyGroupDialog.getGroupCheckBox(ApplyGroupDialog.this).addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        ApplyGroupDialog.getLog().info("Checkbox action is perfromed -> View/Apply Groups..");
                        // make the document dirty
                        if (ApplyGroupDialog.getDocument(ApplyGroupDialog.this) != null) {
                            ApplyGroupDialog.getDocument(ApplyGroupDialog.this).setModified(true);
                        }

                        // changed the grid cell value so that new grid will be
                        // created
                        ApplyGroupDialog.this.clearGridCells();
                        ApplyGroupDialog.setGridCells(ApplyGroupDialog.this, (ActionLinkRow[]) null);

                        if (ApplyGroupDialog.getDocument(ApplyGroupDialog.this) != null && ApplyGroupDialog.getDocument(ApplyGroupDialog.this).getGroupCount() > 0) {
                            // The grid is rebuilt and refreshed only with a document that has
                            // categories. Otherwise gridCells stays null and the apply methods
                            // return early until the next rebuild.
                            ApplyGroupDialog.refreshGrid(ApplyGroupDialog.this);
                            ApplyGroupDialog.this.refreshTotals();
                        }
                        ApplyGroupDialog.getSheetOf(ApplyGroupDialog.this).requestFocus();

                    } catch (ActionException exp) {
                        // do nothing
                    }
                }
            });

            LayoutSettings layoutSettings = LayoutSettings.getInstance();
            if (layoutSettings != null) {
                // JCheckBox.setSelected does not fire an ActionEvent, so restoring the saved sort
                // choice neither marks the document dirty nor rebuilds the grid. rebuildGrid reads
                // the box the next time it runs.
                ApplyGroupDialog.getGroupCheckBox(ApplyGroupDialog.this).setSelected(layoutSettings.isApplyGroup());
            }

            TextLabel sortLabel = new TextLabel("Sort :");

            sortLabel.setFont(tmpFont);

            // Layout the dialog panel
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
            panel.add(sortLabel);
            panel.add(ApplyGroupDialog.getGroupCheckBox(ApplyGroupDialog.this));
            panel.add(clearBtn);

            new Column(ApplyGroupDialog.getViewByBox(ApplyGroupDialog.this), ApplyGroupDialog.getViewBy(ApplyGroupDialog.this), panel).setAnchor(Part.BOTTOM_LEFT).makePanel(this);

        }

    }

    /**
     * Shortcut for menu-invoked selections.
     */
    private class MenuShortcut extends EPCaptureKeyStroke {

        /** Menu item to invoke on selection. */
        private JMenuItem menuItem;

        /**
         * Constructor. Required for invoking a super constructor.
         *
         * @param target Container that is the target of the menu action.
         */
        public MenuShortcut(Container target, String keyStrokeName, JMenuItem item) {
            super(target, AcceleratorManager.getInstance().lookupKeyStroke(keyStrokeName).getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke(keyStrokeName).getModifiers());
            this.menuItem = item;
        }

        public void captureKeyStroke(KeyEvent event) {
            try {
                // doClick runs the item through its button model as a user click would, so a
                // disabled item fires nothing.
                this.menuItem.doClick();
            } catch (BudgetException e) {
                // do nothing
            }
        }

    }

}
