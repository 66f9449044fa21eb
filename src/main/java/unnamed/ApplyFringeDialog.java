/*
 * Runs a dialog that shows which fringes the rows in the active budget sheet's current scope
 * carry, and how much each fringe adds up to, as a grid of checkboxes with value cells beside
 * them. The scope comes from the view-by combo (selection, budget, category, account or range) and
 * from which kind of sheet is active. Each scope goes through one of the updateGridFrom* methods,
 * which collect per-fringe counts and amounts and hand them to updateGrid. refreshRowEditors
 * rebuilds the grid and one SheetActionItem per fringe whenever the document or the sort setting
 * changes, and the update methods do nothing until it has built rowEditors. Shortcut keys are
 * attached at construction and removed when the window closes; closing also saves the combo and
 * sort settings and releases the dialog's private sheet and listeners.
 */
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The constructor registers the dialog as a FontListener on the EPBudgeting event bus, and
 * releaseDialog removes that registration. The dialog also subscribes itself to EventBus and
 * listens for its own window events.
 */
public class ApplyFringeDialog extends JDialog implements WindowListener, FontListener, ValueListener {
    private static LoggerManager.LoggerWrapper logger;
    private static final String SHEET_NAME = "ApplyFringeDialogSheet";
    private static final String NO_DOCUMENT_TITLE = "View/Apply Fringes - No Document";
    private static final String TITLE_PREFIX = "View/Apply Fringes - ";
    private static final int GRID_COLUMNS = 8;
    private static final int RANGE_ROW_INDEX = 4;
    /**
     * Only set and read through setSavedBounds and getSavedBounds. The dialog's actual location
     * and size are saved and restored through EPProperties under the key APPLY_FRINGES.
     */
    private Rectangle bounds = null;
    /**
     * The style workbook from EPBudgeting, which hosts the dialog's private sheet. If it is null,
     * the constructor never assigns grid.
     */
    private WorkBook sheet = null;
    private SpreadsheetPanel grid = null;
    /**
     * The report whose fringes are shown. Null means no document: the title then reads "No
     * Document" and refreshRowEditors leaves rowEditors null.
     */
    private Report document = null;
    /**
     * One checkbox editor per fringe, with length equal to the fringe array's capacity. Unsorted,
     * slot i holds fringe index i and empty fringe slots stay null. Sorted, slots 0..n-1 hold the
     * fringes in sorted order. The whole array is null when there is no document or no fringe.
     */
    private SheetActionItem[] rowEditors = null;
    private JTextField appliedFringesField = null;
    private TextLabel totalField;
    private SelectableComboBox totalByCombo;
    private SelectableComboBox viewByCombo;
    /**
     * While true, each update method silently switches the view combo back to Selection, or keeps
     * Range where Range is allowed, and then re-arms the flag. totalByCombo's listener clears it,
     * so the refresh that listener triggers keeps the view the user chose.
     */
    private boolean suppressViewChange = true;
    private JCheckBox sortCheckBox;
    /**
     * The fringes in sorted order, built only in sorted mode. updateGrid reads it to map an editor
     * position back to a fringe index.
     */
    private ArrayList sortedRows;
    private EnterKey enterKey = null;
    private ApplyFringesKey0 applyFringesKey0 = null;
    private ApplyFringesKey1 applyFringesKey1 = null;
    private ApplyFringesKey2 applyFringesKey2 = null;
    private LastWorksheetKey lastWorksheetKey = null;
    private MenuShortcutKey excludeContractual0Action;
    private MenuShortcutKey excludeContractual1Action;
    private MenuShortcutKey applyGroups0Action;
    private MenuShortcutKey applyGroups1Action;
    private MenuShortcutKey applyGroups2Action;
    private MenuShortcutKey setupGlobalsAction;
    private MenuShortcutKey setupFringesAction;
    private MenuShortcutKey setupGroupsAction;
    private MenuShortcutKey setupLocationsAction;
    private MenuShortcutKey setupCurrenciesAction;
    private MenuShortcutKey setupUnitsAction;
    private MenuShortcutKey setupSetsAction;
    /**
     * The VIEW_* values are indexes into VIEW_BY_OPTIONS and must stay in step with its order: 0
     * Selection, 1 Budget, 2 Category, 3 Account, 4 Range. NO_VIEW_MODE matches no option, and
     * updateGridFromSource treats it as having no amount source.
     */
    public static final int NO_VIEW_MODE = -1;
    public static final int VIEW_SELECTION = 0;
    public static final int VIEW_BUDGET = 1;
    public static final int VIEW_CATEGORY = 2;
    public static final int VIEW_ACCOUNT = 3;
    public static final int VIEW_RANGE = 4;
    private static final String[] VIEW_BY_OPTIONS = new String[]{"Selection", "Budget", "Category", "Account", "Range"};
    /**
     * DISPLAY_RATES and DISPLAY_TOTAL are indexes into DISPLAY_TOTAL_OPTIONS, which fills
     * totalByCombo. updateGrid writes amounts only when DISPLAY_TOTAL is selected and writes rates
     * or percents otherwise.
     */
    public static final int DISPLAY_RATES = 0;
    public static final int DISPLAY_TOTAL = 1;
    private static final String[] DISPLAY_TOTAL_OPTIONS = new String[]{"Rates", "Total Amt"};
    /**
     * Whole numbers with grouping, and negatives in parentheses: 1234567 formats as "1,234,567"
     * and -1234567 as "(1,234,567)".
     */
    private static final DecimalFormat wholeNumberFormat = new DecimalFormat("##,###,###,##0;(##,###,###,##0)");
    /**
     * Two fixed decimals, so 1234.5 formats as "1,234.50" and -1234.5 as "(1,234.50)". Used for
     * the rate of a fringe that is enabled.
     */
    private static final DecimalFormat currencyFormat = new DecimalFormat("##,###,###,##0.00;(##,###,###,##0.00)");
    /**
     * Five fixed decimals, so 7.65 formats as "7.65000" before updateGrid trims trailing zeros;
     * negatives are shown in parentheses.
     */
    private static final DecimalFormat rateFormat = new DecimalFormat("###0.00000;(###0.00000)");

    public ApplyFringeDialog() {
        super(BudgetAppState.getInstance().getMainFrame());
        logger.debug("ApplyFringeDialog is initalized.");
        // The listener is removed before it is added, so the dialog is registered exactly once
        // even if the bus already holds it.
        EPBudgeting.getEventBus().removeListener(FontListener.class, this);
        EPBudgeting.getEventBus().addListener(FontListener.class, this);
        // Zero is DO_NOTHING_ON_CLOSE, so the window manager does not hide the dialog itself.
        // windowClosing routes the close through closeDialog, which saves settings before it hides
        // and disposes.
        this.setDefaultCloseOperation(0);
        this.sheet = EPBudgeting.getStyle();
        if (this.sheet != null) {
            // The private sheet is created only when the style workbook lacks it, with
            // GRID_COLUMNS columns. releaseDialog removes it by the same name.
            if (this.sheet.getSheet("ApplyFringeDialogSheet") == null) {
                this.sheet.insertSheetWithSize(9, "ApplyFringeDialogSheet", 1, GRID_COLUMNS);
            }

            this.grid = this.sheet.getSheet("ApplyFringeDialogSheet");
            this.grid.setRowHeaderVisible(false);
            this.grid.setColumnHeaderVisible(false);
            // Mode 4 is JTable.AUTO_RESIZE_ALL_COLUMNS, so all eight columns share any change in
            // width.
            this.grid.getTable().setAutoResizeMode(4);

            // Even columns hold checkboxes and are 85 wide; odd columns hold the values and are 70
            // wide. Eight columns therefore give four checkbox and value pairs per row.
            for(int i = 0; i < GRID_COLUMNS; ++i) {
                this.grid.setColumnWidth(i, i % 2 == 0 ? 85 : 70);
            }

            this.grid.getTable().removeMouseMotionListener(this.grid.getTable().getCellHandler());
            // document is still null and the two panels do not exist yet. This call only lays out
            // one empty row: it skips the null text fields and never reaches sortCheckBox.
            this.refreshRowEditors();
        }

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this.grid, "Center");
        // The TotalPanel and SelectionPanel constructors assign appliedFringesField, totalField,
        // both combos and sortCheckBox. The font change on the next lines and applyViewRangeToRows
        // read those fields, so these panels must be built first.
        contentPane.add(new TotalPanel(), "South");
        contentPane.add(new SelectionPanel(), "East");
        this.appliedFringesField.setFont(new Font(this.appliedFringesField.getFont().getName(), 0, 10));
        this.appliedFringesField.setToolTipText("Display applied fringes");
        // Reads the location and size saved under APPLY_FRINGES; releaseDialog writes them back
        // under the same key.
        EPProperties.getInstance().restoreDialogLocationAndSize("APPLY_FRINGES", this, 276, 395, 737, 339);
        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent evt) {
                try {
                    // Hiding drops the document. The next setDocument therefore sees a change and
                    // rebuilds the grid, even for the same report.
                    ApplyFringeDialog.this.setDocument((Report)null);
                } catch (AppException e) {
                }
            }

            @Override
            public void componentMoved(ComponentEvent evt) {
            }

            @Override
            public void componentResized(ComponentEvent evt) {
            }

            @Override
            public void componentShown(ComponentEvent evt) {
            }
        });
        this.enterKey = new EnterKey(this);
        this.applyFringesKey0 = new ApplyFringesKey0(this);
        this.applyFringesKey1 = new ApplyFringesKey1(this);
        this.applyFringesKey2 = new ApplyFringesKey2(this);
        this.lastWorksheetKey = new LastWorksheetKey(this);
        this.createMenuActions();
        // Key code 10 is Enter. It is bound on the grid to an action whose body is empty; EnterKey
        // reacts to the same key code separately.
        this.grid.bindAction(KeyStroke.getKeyStroke(10, 0, false), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
            }
        });
        // Enables the view-by choices that fit the sheet kind active at construction time.
        this.applyViewRangeToRows();
        this.addWindowListener(this);
        // windowActivated posts this dialog to the same EventBus.
        EventBus.getInstance().subscribe(this);
    }

    public SelectableComboBox getViewByCombo() {
        return this.viewByCombo;
    }

    public SpreadsheetPanel getGrid() {
        return this.grid;
    }

    public void setDocument(Report doc) {
        // Never forces a refresh, so passing the report already shown does nothing. An
        // AppException from the refresh is swallowed.
        try {
            this.setDocumentAndRefresh(doc, false);
        } catch (AppException e) {
        }

    }

    public void setDocumentAndRefresh(Report doc, boolean force) {
        // Rebuilds only when the report differs or force is true. With doc named "Pilot", the
        // title becomes "View/Apply Fringes - Pilot".
        if (this.document != doc || force) {
            this.document = doc;
            if (doc == null) {
                this.setTitle("View/Apply Fringes - No Document");
            } else {
                this.setTitle("View/Apply Fringes - " + doc.getName());
            }

            // The grid is always rebuilt from the new document, including the case where it is
            // null; the values stay empty until an update method runs.
            this.refreshRowEditors();
        }

    }

    public void applyViewRangeToRows() {
        // On a topsheet only Selection and Budget stay enabled, an account sheet adds Category,
        // and a detail sheet enables all five. If no kind matches, the combo keeps its current
        // state.
        if (BudgetUtil.isTopsheetActive()) {
            this.viewByCombo.setItemEnabled(VIEW_CATEGORY, false);
            this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, false);
            this.viewByCombo.setItemEnabled(VIEW_RANGE, false);
        } else if (BudgetUtil.isAccountSheetActive()) {
            this.viewByCombo.setItemEnabled(VIEW_CATEGORY, true);
            this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, false);
            this.viewByCombo.setItemEnabled(VIEW_RANGE, false);
        } else if (BudgetUtil.isDetailSheetActive()) {
            this.viewByCombo.setItemEnabled(VIEW_CATEGORY, true);
            this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, true);
            this.viewByCombo.setItemEnabled(VIEW_RANGE, true);
        }

    }

    /**
     * Applies the same enabling as applyViewRangeToRows, then fills the grid for rows startRow
     * through startRow+count-1. Topsheet and account sheets sum each row's amount vector. Detail
     * sheets count fringe bits, and in Range view they widen the rows to the whole fringe range.
     */
    public void applyRowRange(int startRow, int count) {
        if (BudgetUtil.isTopsheetActive()) {
            this.viewByCombo.setItemEnabled(VIEW_CATEGORY, false);
            this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, false);
            this.viewByCombo.setItemEnabled(VIEW_RANGE, false);
            this.updateGridFromRowSpan(startRow, count);
        } else if (BudgetUtil.isAccountSheetActive()) {
            this.viewByCombo.setItemEnabled(VIEW_CATEGORY, true);
            this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, false);
            this.viewByCombo.setItemEnabled(VIEW_RANGE, false);
            this.updateGridFromRowSpan(startRow, count);
        } else if (BudgetUtil.isDetailSheetActive()) {
            this.viewByCombo.setItemEnabled(VIEW_CATEGORY, true);
            this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, true);
            this.viewByCombo.setItemEnabled(VIEW_RANGE, true);
            this.updateGridFromRowIndex(startRow, count);
        }

    }

    public void applySelectedRanges(CellRange2[] ranges) {
        // A null array leaves the combo and the grid untouched. Detail sheets take the fringe-bit
        // path; the other two sheet kinds sum amount vectors.
        if (ranges != null) {
            if (BudgetUtil.isTopsheetActive()) {
                this.viewByCombo.setItemEnabled(VIEW_CATEGORY, false);
                this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, false);
                this.viewByCombo.setItemEnabled(VIEW_RANGE, false);
                this.updateGridFromSelection(ranges);
            } else if (BudgetUtil.isAccountSheetActive()) {
                this.viewByCombo.setItemEnabled(VIEW_CATEGORY, true);
                this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, false);
                this.viewByCombo.setItemEnabled(VIEW_RANGE, false);
                this.updateGridFromSelection(ranges);
            } else if (BudgetUtil.isDetailSheetActive()) {
                this.viewByCombo.setItemEnabled(VIEW_CATEGORY, true);
                this.viewByCombo.setItemEnabled(VIEW_ACCOUNT, true);
                this.viewByCombo.setItemEnabled(VIEW_RANGE, true);
                this.updateGridFromSelectedRanges(ranges);
            }
        }

    }

    public void applyTotalsBySelection() {
        try {
            // The frame type picks the path. Types 4 and 5 sum per-row amount vectors through
            // updateGridFromRowRanges; type 6 counts fringe bits through updateGridFromRanges. Any
            // other type, or a null result from buildRanges, leaves the grid as it was.
            BudgetSheetFrame frame = BudgetAppState.getInstance().getActiveConfig();
            int[][] ranges;
            if (frame.getFrameType() == 4 || frame.getFrameType() == 5) {
                // Each entry of ranges is read by the update methods as {first row index, row
                // count}.
                ranges = CellClipboard.buildRanges(frame.getSheet());
                if (ranges != null) {
                    this.updateGridFromRowRanges(ranges);
                }
            } else if (frame.getFrameType() == 6) {
                ranges = CellClipboard.buildRanges(frame.getSheet());
                if (ranges != null) {
                    this.updateGridFromRanges(ranges);
                }
            }
        } catch (AppException e) {
        }

    }

    public void applyTotalsByRange() {
        // Acts only when the active sheet is a DetailSheetFrame whose type is 6 and it has at
        // least one selected row with a start cell. Otherwise nothing changes.
        if (BudgetAppState.getInstance().getActiveConfig() instanceof DetailSheetFrame) {
            DetailSheetFrame frame = (DetailSheetFrame)BudgetAppState.getInstance().getActiveConfig();
            if (frame != null && frame.getFrameType() == 6) {
                CellRange2[] ranges = frame.getSheet().getSelectedRows();
                if (ranges != null && ranges.length > 0) {
                    CellReference2 firstCell = ranges[0].getStart();
                    if (firstCell != null) {
                        // One pair is allocated per selected range, but only iSettings[0] is
                        // written below. The remaining pairs stay {0, 0}, so they add no rows.
                        int[][] iSettings = new int[ranges.length][2];
                        int firstRow = firstCell.getRow();
                        ArrayList rows = frame.getRows();
                        int rangeStart = 0;
                        int rangeEnd = 0;
                        int counter = 0;
                        int pos = firstRow;
                        int foundStart = 0;
                        int foundEnd = 0;

                        // Walk from the first selected row to the start and end markers of its fringe range.
                        while(counter < rows.size()) {
                            // counter caps the walk at rows.size() steps, whichever markers are
                            // found. pos moves forward from the first selected row until an end is
                            // seen, then backward until a start is seen.
                            ++counter;
                            DetailLine row = (DetailLine)rows.get(pos);
                            if (row != null) {
                                // A row with range value 5 is both start and end; a 2 keeps pos
                                // moving; a 4 records the end and jumps to the row above the first
                                // selected row; a 1 records the start and jumps to the row after
                                // it.
                                if (row.getFringeRange() == 5) {
                                    rangeEnd = pos;
                                    rangeStart = pos;
                                    foundEnd = 1;
                                    foundStart = 1;
                                } else if (row.getFringeRange() == 2) {
                                    if (foundEnd == 0) {
                                        ++pos;
                                    } else if (foundStart == 0) {
                                        --pos;
                                    }
                                } else if (row.getFringeRange() == 4) {
                                    foundEnd = 1;
                                    rangeEnd = pos;
                                    pos = firstRow - 1;
                                } else if (row.getFringeRange() == 1) {
                                    foundStart = 1;
                                    rangeStart = pos;
                                    pos = firstRow + 1;
                                }
                            }

                            if (foundStart != 0 && foundEnd != 0) {
                                break;
                            }
                        }

                        // Example: first selected row 3. Row 3 has value 2, so pos becomes 4. Row
                        // 4 has 4, so the end is 4 and pos jumps to 2. Row 2 has 2 with the end
                        // already found, so pos becomes 1. Row 1 has 1, so the start is 1 and the
                        // loop stops. The result is {1, 4}.
                        iSettings[0][0] = rangeStart;
                        iSettings[0][1] = rangeEnd - rangeStart + 1;
                        this.updateGridFromRanges(iSettings);
                    }
                }

            }
        }
    }

    /**
     * This sums the per-fringe amounts of type 1 rows. iSetting and nofApplicableRows stay zero,
     * so updateGrid shows every checkbox as 0.
     */
    private final void updateGridFromRowRanges(int[][] rowRanges) {
        try {
            if (this.rowEditors != null) {
                // Switches the combo back to Selection without firing its listener, unless
                // totalByCombo's listener has just cleared suppressViewChange. Either way the flag
                // is re-armed on the next line.
                if (this.viewByCombo.getSelectedIndex() != VIEW_SELECTION && this.suppressViewChange) {
                    this.viewByCombo.selectSilently(VIEW_SELECTION, false);
                }

                this.suppressViewChange = true;
                ArrayList rows = BudgetAppState.getInstance().getActiveConfig().getRows();
                int nofApplicableRows = 0;
                int[] iSetting = new int[this.rowEditors.length];
                double[] dFrngAmt = new double[this.rowEditors.length];
                double dTotFrngAmt = 0.0;
                DoubleVector amounts = new DoubleVector();

                for(int i = 0; i < rowRanges.length; ++i) {
                    int start = rowRanges[i][0];
                    int n = rowRanges[i][1];

                    for(int j = 0; j < n; ++j) {
                        int index = start + j;
                        if (index < rows.size()) {
                            // Every row in the range is cast to BudgetLine; indexes at or beyond
                            // rows.size() are skipped.
                            BudgetLine row = (BudgetLine)rows.get(index);
                            if (row.getType() == BudgetLine.TYPE_PLAIN) {
                                DoubleVector rowAmounts = row.getAmounts();
                                // A row with no amount vector reads from an empty shared
                                // DoubleVector rather than being skipped.
                                if (rowAmounts == null) {
                                    rowAmounts = amounts;
                                }

                                for(int m = 0; m < dFrngAmt.length; ++m) {
                                    dFrngAmt[m] += rowAmounts.get(m);
                                    dTotFrngAmt += rowAmounts.get(m);
                                }
                            }
                        }
                    }
                }

                this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
            }
        } catch (AppException e) {
        }

    }

    public void applyRowRanges(int[][] rowRanges) {
        try {
            // Public entry that sends row ranges to the fringe-bit path. An AppException is
            // swallowed and the grid keeps its previous values.
            this.updateGridFromRanges(rowRanges);
        } catch (AppException e) {
        }

    }

    private final void updateGridFromRanges(int[][] rowRanges) {
        try {
            if (this.rowEditors != null) {
                // Range view is allowed to stay here; any other view other than Selection reverts
                // to Selection while the flag is set.
                if ((this.viewByCombo.getSelectedIndex() != VIEW_SELECTION && this.viewByCombo.getSelectedIndex() != VIEW_RANGE) && this.suppressViewChange) {
                    this.viewByCombo.selectSilently(VIEW_SELECTION, false);
                }

                this.suppressViewChange = true;
                ArrayList rows = BudgetAppState.getInstance().getActiveConfig().getRows();
                // In Range view each {first, count} pair must fit inside the fringe range around
                // its first row; rows are only checked here, and the range is not widened.
                if (this.viewByCombo.getSelectedIndex() == VIEW_RANGE) {
                    int fringeGroupFirstRowIndex = 0;
                    int fringeGroupLastRowIndex = 0;
                    for(int r = 0; r < rowRanges.length; ++r) {
                        int firstRowIndex = rowRanges[r][0];
                        int rowCount = rowRanges[r][1];

                        // Searches upward from the first selected row for a range start. If none
                        // is found the start stays 0, and the end search begins at the top of the
                        // sheet.
                        for(int i = firstRowIndex; i >= 0; --i) {
                            if (rows.get(i) instanceof DetailLine && ((DetailLine)rows.get(i)).isFringeRangeStart()) {
                                fringeGroupFirstRowIndex = i;
                                break;
                            }
                        }

                        for(int i = fringeGroupFirstRowIndex; i < rows.size(); ++i) {
                            if (rows.get(i) instanceof DetailLine && ((DetailLine)rows.get(i)).isFringeRangeEnd()) {
                                fringeGroupLastRowIndex = i;
                                break;
                            }
                        }

                        // Example: the start marker is at row 10 and the end at row 14. Selecting
                        // 5 rows from row 12 puts the last row at 16, which is beyond 14, so an
                        // error dialog appears and the grid keeps its old values.
                        if (firstRowIndex + rowCount - 1 > fringeGroupLastRowIndex) {
                            logger.error("View Range - The selected rows span more than a single fringe range!");
                            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "The selected rows span more than a single fringe range!", "View Range", 0);
                            return;
                        }
                    }
                }

                int nofApplicableRows = 0;
                int[] iSetting = new int[this.rowEditors.length];
                double[] dFrngAmt = new double[this.rowEditors.length];
                double dTotFrngAmt = 0.0;

                for(int i = 0; i < rowRanges.length; ++i) {
                    int firstRowIndex = rowRanges[i][0];
                    int rowCount = rowRanges[i][1];

                    for(int j = 0; j < rowCount; ++j) {
                        int index = firstRowIndex + j;
                        // Rows that are not DetailLine are skipped entirely and do not count as
                        // applicable.
                        if (index < rows.size() && rows.get(index) instanceof DetailLine) {
                            DetailLine row = (DetailLine)rows.get(index);
                            if (row.getType() == BudgetLine.TYPE_PLAIN || row.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
                                // Only types 1 and 4 count as applicable. iSetting[k] counts how
                                // many of them carry fringe k, and that count drives the checkbox
                                // state in updateGrid.
                                ++nofApplicableRows;
                                // A row with a null bit set still counts as applicable. It
                                // therefore lowers every fringe's share and can turn fringes that
                                // would be checked into greyed ones.
                                BitSet checkFlags = row.getFringeBits();
                                if (checkFlags != null) {
                                    for(int k = 0; k < dFrngAmt.length; ++k) {
                                        if (checkFlags.get(k)) {
                                            ++iSetting[k];
                                            // A fringe's amount is summed only on rows where its
                                            // bit is set. Example: with 4 applicable rows and
                                            // fringe 2 set on 3 of them, iSetting[2] is 3 and
                                            // updateGrid shows it greyed.
                                            dFrngAmt[k] += row.getAmount(k);
                                            dTotFrngAmt += row.getAmount(k);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
            }
        } catch (AppException e) {
        }

    }

    /**
     * Sums the amount vectors of TYPE_PLAIN rows in firstRowIndex..firstRowIndex+rowCount-1.
     * iSetting and nofApplicableRows stay zero, so every checkbox comes out unchecked.
     */
    private final void updateGridFromRowSpan(int firstRowIndex, int rowCount) {
        try {
            if (this.rowEditors != null) {
                if (this.viewByCombo.getSelectedIndex() != VIEW_SELECTION && this.suppressViewChange) {
                    this.viewByCombo.selectSilently(VIEW_SELECTION, false);
                }

                this.suppressViewChange = true;
                ArrayList rows = BudgetAppState.getInstance().getActiveConfig().getRows();
                int nofApplicableRows = 0;
                int[] iSetting = new int[this.rowEditors.length];
                double[] dFrngAmt = new double[this.rowEditors.length];
                double dTotFrngAmt = 0.0;
                DoubleVector amounts = new DoubleVector();

                for(int i = 0; i < rowCount; ++i) {
                    int index = firstRowIndex + i;
                    if (index < rows.size()) {
                        BudgetLine row = (BudgetLine)rows.get(index);
                        if (row.getType() == BudgetLine.TYPE_PLAIN) {
                            DoubleVector rowAmounts = row.getAmounts();
                            if (rowAmounts == null) {
                                rowAmounts = amounts;
                            }

                            for(int m = 0; m < dFrngAmt.length; ++m) {
                                dFrngAmt[m] += rowAmounts.get(m);
                                dTotFrngAmt += rowAmounts.get(m);
                            }
                        }
                    }
                }

                this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
            }
        } catch (AppException e) {
        }

    }

    private final void updateGridFromSelection(CellRange2[] ranges) {
        if (this.rowEditors == null) {
            return;
        }

        int nofApplicableRows = 0;
        int[] iSetting = new int[this.rowEditors.length];
        double[] dFrngAmt = new double[this.rowEditors.length];
        double dTotFrngAmt = 0.0;

        for(int i = 0; i < ranges.length; ++i) {
            // Each cell range becomes a start row and a count. For example, rows 3 to 7 give pos 3
            // and count 5.
            int pos = ranges[i].getStart().getRow();
            int count = ranges[i].getEnd().getRow() - ranges[i].getStart().getRow() + 1;
            if (this.rowEditors != null) {
                if (this.viewByCombo.getSelectedIndex() != VIEW_SELECTION && this.suppressViewChange) {
                    this.viewByCombo.selectSilently(VIEW_SELECTION, false);
                }

                this.suppressViewChange = true;
                // Sums accumulate across every range, and a single updateGrid call at the end
                // shows the combined totals.
                ArrayList rows = BudgetAppState.getInstance().getActiveConfig().getRows();
                DoubleVector amounts = new DoubleVector();

                for(int j = 0; j < count; ++j) {
                    int index = pos + j;
                    if (index < rows.size()) {
                        BudgetLine row = (BudgetLine)rows.get(index);
                        if (row.getType() == BudgetLine.TYPE_PLAIN) {
                            DoubleVector rowAmounts = row.getAmounts();
                            if (rowAmounts == null) {
                                rowAmounts = amounts;
                            }

                            for(int m = 0; m < dFrngAmt.length; ++m) {
                                dFrngAmt[m] += rowAmounts.get(m);
                                dTotFrngAmt += rowAmounts.get(m);
                            }
                        }
                    }
                }
            }
        }

        if (this.rowEditors != null) {
            this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
        }

    }

    private final void updateGridFromRowIndex(int firstRowIndex, int rowCount) {
        if (this.rowEditors != null) {
            if ((this.viewByCombo.getSelectedIndex() != VIEW_SELECTION && this.viewByCombo.getSelectedIndex() != VIEW_RANGE) && this.suppressViewChange) {
                this.viewByCombo.selectSilently(VIEW_SELECTION, false);
            }

            this.suppressViewChange = true;
            // The cast holds only because applyRowRange reaches this method when a detail sheet is
            // active.
            ArrayList rows = ((DetailSheetFrame)BudgetAppState.getInstance().getActiveConfig()).getRows();
            if (this.viewByCombo.getSelectedIndex() == VIEW_RANGE) {
                int fringeGroupFirstRowIndex = 0;
                int fringeGroupLastRowIndex = 0;
                // Every row visited is cast to DetailLine. The upward search stops at the first
                // range start; if none is found it stays 0.
                for(int i = firstRowIndex; i >= 0; --i) {
                    if (((DetailLine)rows.get(i)).isFringeRangeStart()) {
                        fringeGroupFirstRowIndex = i;
                        break;
                    }
                }

                for(int i = fringeGroupFirstRowIndex; i < rows.size(); ++i) {
                    if (((DetailLine)rows.get(i)).isFringeRangeEnd()) {
                        fringeGroupLastRowIndex = i;
                        break;
                    }
                }

                if (firstRowIndex + rowCount - 1 > fringeGroupLastRowIndex) {
                    logger.error("View Range - The selected rows span more than a single fringe range!");
                    JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "The selected rows span more than a single fringe range!", "View Range", 0);
                    return;
                }

                // The count is widened to cover the whole fringe range. Example: markers at rows
                // 10 and 14 with 2 rows selected from 12 give firstRowIndex 10 and rowCount 5.
                firstRowIndex = fringeGroupFirstRowIndex;
                rowCount = fringeGroupLastRowIndex - fringeGroupFirstRowIndex + 1;
            }

            int nofApplicableRows = 0;
            int[] iSetting = new int[this.rowEditors.length];
            double[] dFrngAmt = new double[this.rowEditors.length];
            double dTotFrngAmt = 0.0;

            for(int i = 0; i < rowCount; ++i) {
                int index = firstRowIndex + i;
                if (index < rows.size()) {
                    DetailLine row = (DetailLine)rows.get(index);
                    // TYPE_PLAIN and TYPE_SUBTOTAL_ADJUSTMENT rows are applicable; each set bit k
                    // adds one to iSetting[k] and the row's amount for k to the sums.
                    if (row.getType() == BudgetLine.TYPE_PLAIN || row.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
                        ++nofApplicableRows;
                        BitSet checkFlags = row.getFringeBits();
                        if (checkFlags != null) {
                            for(int k = 0; k < dFrngAmt.length; ++k) {
                                if (checkFlags.get(k)) {
                                    ++iSetting[k];
                                    dFrngAmt[k] += row.getAmount(k);
                                    dTotFrngAmt += row.getAmount(k);
                                }
                            }
                        }
                    }
                }
            }

            this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
        }

    }

    private final void updateGridFromSelectedRanges(CellRange2[] ranges) {
        try {
            if (this.rowEditors == null) {
                return;
            }

            int nofApplicableRows = 0;
            int[] iSetting = new int[this.rowEditors.length];
            double[] dFrngAmt = new double[this.rowEditors.length];
            double dTotFrngAmt = 0.0;

            for(int i = 0; i < ranges.length; ++i) {
                // Converts the range to a start row and a count, as in updateGridFromSelection,
                // but this method counts fringe bits and can widen to the enclosing fringe range.
                int firstRowIndex = ranges[i].getStart().getRow();
                int rowCount = ranges[i].getEnd().getRow() - ranges[i].getStart().getRow() + 1;
                if (this.rowEditors != null) {
                    if ((this.viewByCombo.getSelectedIndex() != VIEW_SELECTION && this.viewByCombo.getSelectedIndex() != VIEW_RANGE) && this.suppressViewChange) {
                        this.viewByCombo.selectSilently(VIEW_SELECTION, false);
                    }

                    this.suppressViewChange = true;
                    ArrayList rows = ((DetailSheetFrame)BudgetAppState.getInstance().getActiveConfig()).getRows();
                    // Each range is checked and widened on its own. One bad range returns before
                    // updateGrid, so the grid keeps its old values.
                    if (this.viewByCombo.getSelectedIndex() == VIEW_RANGE) {
                        int fringeGroupFirstRowIndex = 0;
                        int fringeGroupLastRowIndex = 0;
                        for(int j = firstRowIndex; j >= 0; --j) {
                            if (((DetailLine)rows.get(j)).isFringeRangeStart()) {
                                fringeGroupFirstRowIndex = j;
                                break;
                            }
                        }

                        for(int j = fringeGroupFirstRowIndex; j < rows.size(); ++j) {
                            if (((DetailLine)rows.get(j)).isFringeRangeEnd()) {
                                fringeGroupLastRowIndex = j;
                                break;
                            }
                        }

                        if (firstRowIndex + rowCount - 1 > fringeGroupLastRowIndex) {
                            logger.error("View Range - The selected rows span more than a single fringe range!");
                            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "The selected rows span more than a single fringe range!", "View Range", 0);
                            return;
                        }

                        // Each range is widened to its own enclosing fringe range before its rows
                        // are summed.
                        firstRowIndex = fringeGroupFirstRowIndex;
                        rowCount = fringeGroupLastRowIndex - fringeGroupFirstRowIndex + 1;
                    }

                    for(int j = 0; j < rowCount; ++j) {
                        int index = firstRowIndex + j;
                        if (index < rows.size()) {
                            DetailLine row = (DetailLine)rows.get(index);
                            // Counts and amounts accumulate over all ranges, so nofApplicableRows
                            // is the total across them; that total decides checked versus greyed.
                            if (row.getType() == BudgetLine.TYPE_PLAIN || row.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
                                ++nofApplicableRows;
                                BitSet checkFlags = row.getFringeBits();
                                if (checkFlags != null) {
                                    for(int m = 0; m < dFrngAmt.length; ++m) {
                                        if (checkFlags.get(m)) {
                                            ++iSetting[m];
                                            dFrngAmt[m] += row.getAmount(m);
                                            dTotFrngAmt += row.getAmount(m);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (this.rowEditors != null) {
                this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
            }
        } catch (AppException e) {
        }

    }

    private final void updateGridFromSource(int viewPlace) {
        // Takes one precomputed amount vector rather than walking rows. Budget uses the document's
        // selected category; Category uses the category of the first row's account, or of the
        // first account; Account uses the first detail line's account. Any other value leaves no
        // source.
        if (this.rowEditors != null) {
            DoubleVector amounts = null;
            BudgetCategory budgetCategory;
            if (viewPlace == VIEW_BUDGET) {
                // Uses the category at the document's selected index; this needs a non-null
                // document.
                budgetCategory = this.document.getCategories().get(this.document.getSelectedIndex());
                amounts = budgetCategory.getAmounts();
            } else if (viewPlace == VIEW_CATEGORY) {
                budgetCategory = null;
                BudgetSheetFrame activeFrame = BudgetAppState.getInstance().getActiveConfig();
                if (activeFrame instanceof DetailSheetFrame) {
                    // The category is read from the first row of the active sheet, whichever rows
                    // are selected.
                    budgetCategory = ((DetailLine)activeFrame.getRows().get(0)).getAccount().getCategory();
                } else if (activeFrame instanceof AccountSheetFrame) {
                    budgetCategory = ((Account)activeFrame.getRows().get(0)).getCategory();
                }

                if (budgetCategory != null) {
                    amounts = budgetCategory.getAmounts();
                }
            } else if (viewPlace == VIEW_ACCOUNT) {
                amounts = ((DetailLine)BudgetAppState.getInstance().getActiveConfig().getRows().get(0)).getAccount().getAmounts();
            }

            // With no source, or a category with no amounts, an empty DoubleVector is read in
            // place of null.
            if (amounts == null) {
                amounts = new DoubleVector();
            }

            int nofApplicableRows = 0;
            int[] iSetting = new int[this.rowEditors.length];
            double[] dFrngAmt = new double[this.rowEditors.length];
            double dTotFrngAmt = 0.0;

            // Copies the vector's first rowEditors.length entries into the per-fringe sums. No
            // counts are gathered, so every checkbox comes out unchecked.
            for(int i = 0; i < dFrngAmt.length; ++i) {
                dFrngAmt[i] += amounts.get(i);
                dTotFrngAmt += amounts.get(i);
            }

            this.updateGrid(iSetting, nofApplicableRows, dFrngAmt, dTotFrngAmt);
        }

    }

    private final void refreshRowEditors() {
        try {
            // Clearing the text fields first means a document without fringes leaves them empty;
            // both checks matter during construction, before the fields exist.
            if (this.appliedFringesField != null) {
                this.appliedFringesField.setText("");
            }

            if (this.totalField != null) {
                this.totalField.setText("");
            }

            // Four fringes per grid row: each takes a checkbox column and a value column.
            int requiredRows;
            // Example: 10 fringes give 10 / 4 = 2 plus 1 for the remainder of 2, so 3 rows. No
            // document, or zero fringes, still gives one empty row.
            if (this.document != null && this.document.getFringeCount() != 0) {
                requiredRows = this.document.getFringeCount() / 4 + (this.document.getFringeCount() % 4 > 0 ? 1 : 0);
            } else {
                requiredRows = 1;
            }

            // Old editors are released before the model is reset, so none stay attached to cells
            // of the previous layout.
            this.clearRowEditors();
            this.grid.resetModel(requiredRows, GRID_COLUMNS);
            Font font = new Font("Arial", 0, 10);

            for(int row = 0; row < requiredRows; ++row) {
                for(int column = 0; column < GRID_COLUMNS; ++column) {
                    this.grid.setFlagMode(2, row, column);
                    // Even cells lose any component and their value; odd cells get the small font
                    // and are cleared. The editors created below then occupy some of the even
                    // cells.
                    if (column % 2 == 0) {
                        this.grid.setCellComponent(null, row, column);
                        this.grid.setRangeAttributeEx(row, column, 8, 8, 1, 8);
                        this.grid.setRangeKind(row, column, row, column, 2);
                        this.grid.setCellValue(row, column, null);
                    } else {
                        this.grid.setRangeAttributeEx(row, column, 1, 8, 8, 8);
                        this.grid.setRangeKind(row, column, row, column, 4);
                        this.grid.setFontRange(font, row, column, row, column);
                        this.grid.setCellValue(row, column, null);
                    }
                }
            }

            // Stays null when there are no fringes. Every update method checks this and returns
            // without touching the grid.
            this.rowEditors = null;
            if (this.document != null && this.document.getFringeCount() > 0) {
                SparseObjectArray items = this.document.getFringes();
                // Sized by capacity rather than by the fringe count, so unsorted mode can store
                // each editor at its fringe's own index.
                this.rowEditors = new SheetActionItem[items.capacity()];
                // The sort choice decides both where editors are stored in rowEditors and in which
                // order the cells are filled.
                if (this.sortCheckBox.isSelected()) {
                    this.createSortedRowEditors(items, this.rowEditors, font);
                } else {
                    this.createRowEditors(items, this.rowEditors, font);
                }
            }
        } catch (AppException e) {
        }

    }

    private final void createRowEditors(SparseObjectArray items, SheetActionItem[] rowEditors, Font font) {
        int row = 0;
        int column = 0;

        // Walks every slot up to capacity and skips nulls, packing the editors left to right, four
        // per row. Example: fringes at 0, 2 and 5 land in cells (0,0), (0,2) and (0,4), and in
        // rowEditors[0], [2] and [5].
        for(int i = 0; i < items.capacity(); ++i) {
            Fringe entry;
            if ((entry = (Fringe)items.get(i)) != null) {
                // The initial checkbox state follows entry.isEnabled(). updateGrid overwrites it
                // from the counts.
                rowEditors[i] = new SheetActionItem(entry.isEnabled() ? 1 : 0, entry, this.document, this.grid);
                rowEditors[i].setFont(font);
                rowEditors[i].setMargin(new Insets(2, 2, 2, 2));
                rowEditors[i].setTriState(false);
                // In view-only mode the checkboxes are shown but disabled.
                rowEditors[i].setEnabled(!BudgetMenuBar.isViewOnly());
                this.grid.setCellComponent(rowEditors[i], row, column);
                // The value cell to the right starts as "=0"; flag mode 1 on the editor's own cell
                // differs from the mode 2 that refreshRowEditors gives every cell.
                this.grid.setFlagMode(1, row, column);
                // "=0" fills the value cell until updateGrid writes it.
                this.grid.setCellValue(row, column + 1, "=0");
                column += 2;
                if (column >= GRID_COLUMNS) {
                    ++row;
                    column = 0;
                }
            }
        }

    }

    private final void createSortedRowEditors(SparseObjectArray items, SheetActionItem[] rowEditors, Font font) {
        // A fresh list is built on each rebuild; updateGrid relies on its order matching the
        // editor slots.
        this.sortedRows = new ArrayList();

        Fringe entry;
        // Only slots below usedLength are read here, while createRowEditors walks up to capacity.
        for(int i = 0; i < items.usedLength(); ++i) {
            if ((entry = (Fringe)items.get(i)) != null) {
                this.sortedRows.add(entry);
            }
        }

        // A Fringe instance is passed as the Comparator, so Fringe defines the sort order.
        Collections.sort(this.sortedRows, new Fringe());
        this.fillRowEditors(this.sortedRows, font);
    }

    private final void fillRowEditors(ArrayList rows, Font font) {
        try {
            int rowIndex = 0;
            int colIndex = 0;

            // Editors are stored at their sorted position i, not at the fringe's index; slots from
            // rows.size() up to capacity stay null. Example: 3 fringes fill rowEditors[0] to [2].
            for(int i = 0; i < rows.size(); ++i) {
                Fringe entry = (Fringe)rows.get(i);
                int state = entry.isEnabled() ? 1 : 0;
                SheetActionItem rowEditor = new SheetActionItem(state, entry, this.document, this.grid);
                rowEditor.setFont(font);
                rowEditor.setMargin(new Insets(2, 2, 2, 2));
                rowEditor.setTriState(false);
                rowEditor.setEnabled(!BudgetMenuBar.isViewOnly());
                this.grid.setCellComponent(rowEditor, rowIndex, colIndex);
                this.grid.setFlagMode(1, rowIndex, colIndex);
                this.grid.setCellValue(rowIndex, colIndex + 1, "=0");
                // The cell position advances exactly as in createRowEditors, so editor i sits in
                // the i-th checkbox cell.
                this.rowEditors[i] = rowEditor;
                colIndex += 2;
                if (colIndex >= GRID_COLUMNS) {
                    ++rowIndex;
                    colIndex = 0;
                }
            }
        } catch (AppException e) {
        }

    }

    private final void updateGrid(int[] iSetting, int iNofApplicableRows, double[] dFrngAmt, double dTotFrngAmt) {
        logger.info("updateGrid(int[] iSetting, int iNofApplicableRows, double[] dFrngAmt, double dTotFrngAmt) method is called.");
        // groups is indexed by fringe index. In unsorted mode that equals the editor slot, since
        // createRowEditors stored editor i for fringe i.
        SparseObjectArray groups = this.document.getFringes();
        StringBuffer fringeNames = new StringBuffer();
        String seperator = "";
        int row2 = 0;
        int column2 = 0;
        Fringe fringeEntry = null;

        // Cells are revisited in the same packed order the editors were created in, so row2 and
        // column2 land on each editor's own value cell while skipped null slots do not advance.
        for(int i = 0; i < this.rowEditors.length; ++i) {
            if (this.rowEditors[i] != null) {
                // When sorted, the editor position differs from the fringe's own index.
                int altIndex = i;
                // altIndex is the index into iSetting and dFrngAmt; only the sorted path changes
                // it, through the fringe's getIndex.
                if (!this.sortCheckBox.isSelected()) {
                    fringeEntry = (Fringe)groups.get(i);
                } else if (this.sortedRows != null) {
                    fringeEntry = (Fringe)this.sortedRows.get(i);
                    if (fringeEntry != null) {
                        altIndex = fringeEntry.getIndex();
                    } else {
                        fringeEntry = (Fringe)groups.get(i);
                    }
                } else {
                    fringeEntry = (Fringe)groups.get(i);
                }

                // Example with 5 applicable rows: a fringe set on 5 rows is checked and named
                // plainly, one set on 3 is greyed and named in parentheses, and one set on none is
                // unchecked and left out of the list.
                if (iSetting[altIndex] > 0) {
                    if (iSetting[altIndex] < iNofApplicableRows) {
                        this.rowEditors[i].setState(TriStateButton.STATE_GREYED);
                        fringeNames.append(seperator + "(" + fringeEntry.getName() + ")");
                    } else {
                        this.rowEditors[i].setState(TriStateButton.STATE_CHECKED);
                        fringeNames.append(seperator + fringeEntry.getName());
                    }

                    // Names are joined with commas only, such as "FICA,(SUI)" for one full and one
                    // partial fringe.
                    seperator = ",";
                } else {
                    this.rowEditors[i].setState(TriStateButton.STATE_UNCHECKED);
                }

                // Total Amt shows the fringe's summed amount rounded with EPMath.round to 0 places
                // and formatted as a whole number.
                if (this.totalByCombo.getSelectedIndex() == DISPLAY_TOTAL) {
                    double roundedValue = EPMath.round(dFrngAmt[altIndex], 0);
                    this.grid.setCellValue(row2, column2 + 1, wholeNumberFormat.format(roundedValue));
                } else if (fringeEntry.isEnabled()) {
                    RateItem rateItem = (RateItem)fringeEntry;
                    this.grid.setCellValue(row2, column2 + 1, "$" + currencyFormat.format(rateItem.getRate()) + "/" + rateItem.getDetail().getName());
                } else {
                    PercentFringeEntry percentItem = (PercentFringeEntry)fringeEntry;
                    this.grid.setCellValue(row2, column2 + 1, TableUtil.trimTrailingZeros(rateFormat.format(percentItem.getPercent() * 100.0)) + "%");
                }

                column2 += 2;
                if (column2 >= GRID_COLUMNS) {
                    ++row2;
                    column2 = 0;
                }
            }
        }

        // The names list and the grand total are always rewritten, even when no editor matched.
        this.appliedFringesField.setText(fringeNames.toString());
        double roundedValue = EPMath.round(dTotFrngAmt, 0);
        this.totalField.setText(wholeNumberFormat.format(roundedValue));
        // An explicit repaint shows the updated cell values and editor states.
        this.grid.repaint();
    }

    /**
     * Settings are saved before hiding. dispose() last fires windowClosed, which runs releaseDialog:
     * removing the sheet releases the grid.
     */
    public void closeDialog() {
        try {
            this.saveSettings();
            this.grid.requestFocus();
            this.setVisible(false);
            // Re-enables the fringes menu item that windowActivated disabled, and updates the
            // navigation menu state after the dialog is hidden.
            BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
            menuBar.getBudgetMenu().setFringesEnabled(true);
            menuBar.getNavigationMenu().updateMenuState();
            menuBar.restoreRefreshState();
            // Drops the document before dispose, so a later show starts with no document until one
            // is set.
            this.setDocument((Report)null);
            this.dispose();
        } catch (AppException e) {
        }

    }

    private final void releaseDialog() {
        try {
            // Saves under the same APPLY_FRINGES key the constructor restores from.
            EPProperties.getInstance().saveDialogBounds("APPLY_FRINGES", this);
            this.setDocument((Report)null);
            // Removes the shortcut listeners from the grid and the dialog before the sheet that
            // holds the grid is removed.
            this.removeKeyStrokes();
            EPBudgeting.getEventBus().removeListener(FontListener.class, this);
            this.sheet.removeSheetByName("ApplyFringeDialogSheet");
            // Clears the budget menu's reference to this dialog, so the menu no longer points at a
            // disposed window.
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().setFringesDialog((ApplyFringeDialog)null);
        } catch (AppException e) {
        }

    }

    @Override
    public void windowActivated(WindowEvent arg0) {
        // Only a visible dialog takes over as active app 9 and disables the fringes menu item;
        // windowDeactivated sets the code back from the sheet kind.
        if (this.isVisible()) {
            BudgetAppState fmx = BudgetAppState.getInstance();
            fmx.setActiveApp(9);
            fmx.getStatusBar().restoreRefreshState();
            fmx.getStatusBar().updateMenusForMode();
            fmx.getStatusBar().getBudgetMenu().setFringesEnabled(false);
            this.grid.requestFocus();
        }

        // The status bar is unsuspended and the dialog posted to EventBus on every activation,
        // visible or not.
        BudgetAppState.getInstance().getStatusBar().setSuspended(false);
        EventBus.getInstance().post(this, true);
        // Row editors are re-enabled on activation unless the application is view-only.
        BudgetMenuBar.enableAllUnlessViewOnly(this.rowEditors);
    }

    @Override
    public void windowClosed(WindowEvent arg0) {
        this.releaseDialog();
    }

    @Override
    public void windowClosing(WindowEvent arg0) {
        this.closeDialog();
    }

    @Override
    public void windowDeactivated(WindowEvent arg0) {
        BudgetAppState fmx = BudgetAppState.getInstance();
        BudgetMenuBar statusBar = fmx.getStatusBar();
        // Reads the active sheet of the document manager's active entry. A topsheet, account sheet
        // or detail sheet maps to codes 4, 5 and 6; any other class leaves the code unchanged.
        BudgetInternalFrame entry = statusBar.documentManager.getActiveEntry();
        BudgetSheetFrame frame = entry.getActiveSheet();
        if (frame instanceof TopsheetFrame) {
            fmx.setActiveApp(4);
        } else if (frame instanceof AccountSheetFrame) {
            fmx.setActiveApp(5);
        } else if (frame instanceof DetailSheetFrame) {
            fmx.setActiveApp(6);
        }

        statusBar.restoreRefreshState();
        // The fringes menu item is re-enabled whenever the dialog loses activation.
        BudgetAppState.getInstance().getStatusBar().getBudgetMenu().setFringesEnabled(true);
    }

    @Override
    public void onValueChanged(ValueEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent arg0) {
    }

    @Override
    public void windowIconified(WindowEvent arg0) {
    }

    @Override
    public void windowOpened(WindowEvent arg0) {
    }

    public void onWindowGainedFocus(WindowEvent evt) {
        // Gaining focus brings the dialog in front of other windows; losing focus changes nothing.
        this.toFront();
    }

    public void onWindowLostFocus(WindowEvent evt) {
    }

    public Rectangle getSavedBounds() {
        return this.bounds;
    }

    public void setSavedBounds(Rectangle bnds) {
        try {
            this.bounds = bnds;
        } catch (AppException e) {
        }

    }

    private final void saveSettings() {
        // totalByCombo's index is stored through setViewMode and the sort checkbox through
        // setApplyFringe. SelectionPanel reads both back through getViewMode and isApplyFringe.
        if (LayoutSettings.getInstance() != null) {
            LayoutSettings.getInstance().setViewMode(this.totalByCombo.getSelectedIndex());
            LayoutSettings.getInstance().setApplyFringe(this.sortCheckBox.isSelected());
        }

    }

    public void rebuildKeyStrokes() {
        try {
            // Detaches the current listeners first, so the new ones built from the accelerator
            // table are not added next to the old ones. enterKey is left as it is.
            this.removeKeyStrokes();
            this.applyFringesKey0 = new ApplyFringesKey0(this);
            this.applyFringesKey1 = new ApplyFringesKey1(this);
            this.applyFringesKey2 = new ApplyFringesKey2(this);
            this.lastWorksheetKey = new LastWorksheetKey(this);
            this.createMenuActions();
        } catch (AppException e) {
        }

    }

    private final void createMenuActions() {
        try {
            // Each MenuShortcutKey looks up its keystroke by name in AcceleratorManager and clicks
            // the given menu item. The paired names bind two keystrokes to the same item.
            BudgetMenuBar statusBar = BudgetAppState.getInstance().getStatusBar();
            JMenuItem menuItem = statusBar.budgetMenu.getExcludeContractualItem();
            this.excludeContractual0Action = new MenuShortcutKey(this, "TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0", menuItem);
            this.excludeContractual1Action = new MenuShortcutKey(this, "TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1", menuItem);
            menuItem = statusBar.budgetMenu.getApplyGroupsItem();
            this.applyGroups0Action = new MenuShortcutKey(this, "TOOLS_VIEW_APPLY_GROUPS_0", menuItem);
            this.applyGroups1Action = new MenuShortcutKey(this, "TOOLS_VIEW_APPLY_GROUPS_1", menuItem);
            this.applyGroups2Action = new MenuShortcutKey(this, "TOOLS_VIEW_APPLY_GROUPS_2", menuItem);
            menuItem = statusBar.getHelpMenu().getGlobalsItem();
            this.setupGlobalsAction = new MenuShortcutKey(this, "SETUP_GLOBALS", menuItem);
            menuItem = statusBar.getHelpMenu().getFringesItem();
            this.setupFringesAction = new MenuShortcutKey(this, "SETUP_FRINGES", menuItem);
            menuItem = statusBar.getHelpMenu().getGroupsItem();
            this.setupGroupsAction = new MenuShortcutKey(this, "SETUP_GROUPS", menuItem);
            menuItem = statusBar.getHelpMenu().getLocationsItem();
            this.setupLocationsAction = new MenuShortcutKey(this, "SETUP_LOCATIONS", menuItem);
            menuItem = statusBar.getHelpMenu().getCurrenciesItem();
            this.setupCurrenciesAction = new MenuShortcutKey(this, "SETUP_CURRENCIES", menuItem);
            menuItem = statusBar.getHelpMenu().getUnitsItem();
            this.setupUnitsAction = new MenuShortcutKey(this, "SETUP_UNITS", menuItem);
            menuItem = statusBar.getHelpMenu().getSetsItem();
            this.setupSetsAction = new MenuShortcutKey(this, "SETUP_SETS", menuItem);
        } catch (AppException e) {
        }

    }

    private final void removeKeyStrokes() {
        try {
            // Each listener is removed recursively from both the grid and the dialog itself.
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.applyFringesKey0);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyFringesKey0);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.applyFringesKey1);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyFringesKey1);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.applyFringesKey2);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyFringesKey2);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.lastWorksheetKey);
            BudgetUtil.removeKeyListenerRecursive(this, this.lastWorksheetKey);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.excludeContractual0Action);
            BudgetUtil.removeKeyListenerRecursive(this, this.excludeContractual0Action);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.excludeContractual1Action);
            BudgetUtil.removeKeyListenerRecursive(this, this.excludeContractual1Action);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.applyGroups0Action);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyGroups0Action);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.applyGroups1Action);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyGroups1Action);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.applyGroups2Action);
            BudgetUtil.removeKeyListenerRecursive(this, this.applyGroups2Action);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupGlobalsAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupGlobalsAction);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupFringesAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupFringesAction);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupGroupsAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupGroupsAction);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupLocationsAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupLocationsAction);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupCurrenciesAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupCurrenciesAction);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupUnitsAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupUnitsAction);
            BudgetUtil.removeKeyListenerRecursive(this.grid, this.setupSetsAction);
            BudgetUtil.removeKeyListenerRecursive(this, this.setupSetsAction);
        } catch (AppException e) {
        }

    }

    public static double sumAppliedFringes(DetailLine row) {
        double applied = 0.0;
        // Only TYPE_PLAIN and TYPE_SUBTOTAL_ADJUSTMENT rows contribute; any other type, or null
        // bits, returns 0.0.
        if (row.getType() == BudgetLine.TYPE_PLAIN || row.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
            BitSet flags = row.getFringeBits();
            if (flags != null) {
                // BitSet.length() is one past the highest set bit. Bits {0, 2} give length 3, and
                // the sum is getAmount(0) + getAmount(2).
                for(int i = 0; i < flags.length(); ++i) {
                    if (flags.get(i)) {
                        applied += row.getAmount(i);
                    }
                }
            }
        }

        return applied;
    }

    private final void clearRowEditors() {
        // Each editor is released and its slot nulled, but the array itself is kept; callers set
        // rowEditors to null themselves when needed.
        if (this.rowEditors != null) {
            for(int i = 0; i < this.rowEditors.length; ++i) {
                if (this.rowEditors[i] != null) {
                    this.rowEditors[i].release();
                    this.rowEditors[i] = null;
                }
            }
        }

    }

    @Override
    public void onFontChanged(Object source) {
        if (source instanceof FontEvent) {
            FontEvent evt = (FontEvent)source;
            if (evt.getSource() instanceof FontSettings.FontEntry && ((FontSettings.FontEntry)evt.getSource()).matchesName("FONT_APPLYFRINGE")) {
            }
        }

    }

    static {
        // The logger is fetched once when the class loads; an AppException here is swallowed.
        try {
            logger = LoggerManager.getInstance().getLogger(ApplyFringeDialog.class.getName());
        } catch (AppException e) {
        }

    }

    /**
     * Uses both the key code and the modifiers of TOOLS_VIEW_APPLY_FRINGES_2; pressing it closes
     * the dialog.
     */
    private class ApplyFringesKey2 extends EPCaptureKeyStroke {
        public ApplyFringesKey2(Container comp) {
            super(comp, AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_FRINGES_2").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_FRINGES_2").getModifiers());
        }

        public void captureKeyStroke(KeyEvent evt) {
            try {
                ApplyFringeDialog.this.closeDialog();
            } catch (AppException e) {
            }

        }
    }

    /**
     * Passes only the key code of TOOLS_VIEW_APPLY_FRINGES_1, without its modifiers; pressing it
     * also closes the dialog.
     */
    private class ApplyFringesKey1 extends EPCaptureKeyStroke {
        public ApplyFringesKey1(Container comp) {
            super(comp, AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_FRINGES_1").getKeyCode());
        }

        public void captureKeyStroke(KeyEvent evt) {
            try {
                ApplyFringeDialog.this.closeDialog();
            } catch (AppException e) {
            }

        }
    }

    /**
     * Same behavior as ApplyFringesKey2, bound to TOOLS_VIEW_APPLY_FRINGES_0 with its modifiers.
     */
    private class ApplyFringesKey0 extends EPCaptureKeyStroke {
        public ApplyFringesKey0(Container comp) {
            super(comp, AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_FRINGES_0").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("TOOLS_VIEW_APPLY_FRINGES_0").getModifiers());
        }

        public void captureKeyStroke(KeyEvent evt) {
            try {
                ApplyFringeDialog.this.closeDialog();
            } catch (AppException e) {
            }

        }
    }

    /**
     * Bound to GOTO_LAST_ACTIVE_WORKSHEET; it asks the status bar to focus its frame and leaves
     * the dialog open.
     */
    private class LastWorksheetKey extends EPCaptureKeyStroke {
        public LastWorksheetKey(Container comp) {
            super(comp, AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST_ACTIVE_WORKSHEET").getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST_ACTIVE_WORKSHEET").getModifiers());
        }

        public void captureKeyStroke(KeyEvent evt) {
            try {
                BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
            } catch (AppException e) {
            }

        }
    }

    private class MenuShortcutKey extends EPCaptureKeyStroke {
        private JMenuItem menuItem;

        public MenuShortcutKey(Container comp, String shortcutKeyName, JMenuItem menuItem) {
            super(comp, AcceleratorManager.getInstance().lookupKeyStroke(shortcutKeyName).getKeyCode(), AcceleratorManager.getInstance().lookupKeyStroke(shortcutKeyName).getModifiers());
            this.menuItem = menuItem;
        }

        public void captureKeyStroke(KeyEvent evt) {
            try {
                // doClick runs the menu item's actions as if the user had chosen it from the menu.
                this.menuItem.doClick();
            } catch (AppException e) {
            }

        }
    }

    private class EnterKey extends EPCaptureKeyStroke {
        public EnterKey(Container comp) {
            // Key code 10 is Enter, and no modifiers are passed.
            super(comp, 10);
        }

        public void captureKeyStroke(KeyEvent evt) {
            // Ctrl or Meta with Enter only updates the navigation menu. A properties name starting
            // with "mmb." moves focus to the form pane. Any other Enter closes the dialog.
            if (evt.isControlDown() || evt.isMetaDown()) {
                BudgetAppState.getInstance().getStatusBar().getNavigationMenu().updateMenuState();
            } else if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.")) {
                BudgetAppState.getInstance().getFormPane().requestFocus();
            } else {
                ApplyFringeDialog.this.closeDialog();
            }

        }
    }

    private class SelectionPanel extends JPanel implements FontListener {
        public SelectionPanel() {
            logger.debug("SelectionPanel is initialized.");
            Font smallFont = new Font("Century Gothic", 0, 10);
            // Assigns the outer dialog's totalByCombo and viewByCombo fields, which the
            // constructor and the update methods use after this panel exists.
            ApplyFringeDialog.this.totalByCombo = new SelectableComboBox(DISPLAY_TOTAL_OPTIONS);
            ApplyFringeDialog.this.totalByCombo.setFont(smallFont);
            ApplyFringeDialog.this.totalByCombo.setToolTipText("Display total by...");
            ApplyFringeDialog.this.totalByCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    logger.info("Display total by... action is perfromed -> View/Apply Fringes.");
                    // Clearing the flag makes the refresh below keep the current view instead of
                    // reverting it to Selection.
                    ApplyFringeDialog.this.suppressViewChange = false;
                    // The topsheet sends Selection to the selection totals, Budget to the budget
                    // source, and anything else to no source. The account sheet also honors
                    // Category. The detail sheet routes Range to the fringe-range walk and passes
                    // the other indexes straight to updateGridFromSource.
                    if (BudgetUtil.isTopsheetActive()) {
                        if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_SELECTION) {
                            ApplyFringeDialog.this.applyTotalsBySelection();
                        } else if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_BUDGET) {
                            ApplyFringeDialog.this.updateGridFromSource(VIEW_BUDGET);
                        } else {
                            ApplyFringeDialog.this.updateGridFromSource(NO_VIEW_MODE);
                        }
                    } else if (BudgetUtil.isAccountSheetActive()) {
                        if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_SELECTION) {
                            ApplyFringeDialog.this.applyTotalsBySelection();
                        } else if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_BUDGET) {
                            ApplyFringeDialog.this.updateGridFromSource(VIEW_BUDGET);
                        } else if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_CATEGORY) {
                            ApplyFringeDialog.this.updateGridFromSource(VIEW_CATEGORY);
                        } else {
                            ApplyFringeDialog.this.updateGridFromSource(NO_VIEW_MODE);
                        }
                    } else if (BudgetUtil.isDetailSheetActive()) {
                        if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_SELECTION) {
                            ApplyFringeDialog.this.applyTotalsBySelection();
                        } else if (ApplyFringeDialog.this.viewByCombo.getSelectedIndex() == VIEW_RANGE) {
                            ApplyFringeDialog.this.applyTotalsByRange();
                        } else {
                            ApplyFringeDialog.this.updateGridFromSource(ApplyFringeDialog.this.viewByCombo.getSelectedIndex());
                        }
                    }
                }
            });
            ApplyFringeDialog.this.viewByCombo = new SelectableComboBox(VIEW_BY_OPTIONS);
            ApplyFringeDialog.this.viewByCombo.setFont(smallFont);
            ApplyFringeDialog.this.viewByCombo.setToolTipText("View fringes by...");
            ApplyFringeDialog.this.viewByCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    logger.info("View fringes by... action is perfromed -> View/Apply Fringes..");
                    // Dispatches exactly as the totals combo does, but suppressViewChange stays
                    // set, so a selection refresh can still revert the combo to Selection.
                    int selectedIndex = ((JComboBox)evt.getSource()).getSelectedIndex();
                    if (BudgetUtil.isTopsheetActive()) {
                        if (selectedIndex == VIEW_SELECTION) {
                            ApplyFringeDialog.this.applyTotalsBySelection();
                        } else if (selectedIndex == VIEW_BUDGET) {
                            ApplyFringeDialog.this.updateGridFromSource(VIEW_BUDGET);
                        } else {
                            ApplyFringeDialog.this.updateGridFromSource(NO_VIEW_MODE);
                        }
                    } else if (BudgetUtil.isAccountSheetActive()) {
                        if (selectedIndex == VIEW_SELECTION) {
                            ApplyFringeDialog.this.applyTotalsBySelection();
                        } else if (selectedIndex == VIEW_BUDGET) {
                            ApplyFringeDialog.this.updateGridFromSource(VIEW_BUDGET);
                        } else if (selectedIndex == VIEW_CATEGORY) {
                            ApplyFringeDialog.this.updateGridFromSource(VIEW_CATEGORY);
                        } else {
                            ApplyFringeDialog.this.updateGridFromSource(NO_VIEW_MODE);
                        }
                    } else if (BudgetUtil.isDetailSheetActive()) {
                        if (selectedIndex == VIEW_SELECTION) {
                            ApplyFringeDialog.this.applyTotalsBySelection();
                        } else if (selectedIndex == VIEW_RANGE) {
                            ApplyFringeDialog.this.applyTotalsByRange();
                        } else {
                            ApplyFringeDialog.this.updateGridFromSource(selectedIndex);
                        }
                    }
                }
            });
            // Starts on Selection without firing the listener; the constructor then disables the
            // views the active sheet cannot use.
            ApplyFringeDialog.this.viewByCombo.selectSilently(VIEW_SELECTION, false);
            // viewByCombo is created before totalByCombo receives its saved index, because
            // totalByCombo's listener reads viewByCombo if it runs.
            ApplyFringeDialog.this.totalByCombo.setSelectedIndex(LayoutSettings.getInstance().getViewMode());
            int PREF_WIDTH = 100;
            int PREF_HEIGHT = 20;
            ApplyFringeDialog.this.totalByCombo.setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
            ApplyFringeDialog.this.viewByCombo.setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
            MarginButton makeRangeBtn = new MarginButton("", 2, 2, 2, 2);
            makeRangeBtn.setIcon(new ImageIcon(EPUI.getImage("common/createfringe16.png")));
            makeRangeBtn.setToolTipText("Make fringe range");
            makeRangeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        logger.info("Make fringe range... action is perfromed -> View/Apply Fringes..");
                        // True makes a fringe range and false removes one; a RefreshException from
                        // either call is swallowed.
                        BudgetDataManager.setFringeRange(true);
                    } catch (RefreshException e) {
                    }

                }
            });
            MarginButton removeRangeBtn = new MarginButton("", 2, 2, 2, 2);
            removeRangeBtn.setIcon(new ImageIcon(EPUI.getImage("common/removefringe16.png")));
            removeRangeBtn.setToolTipText("Remove fringe range");
            removeRangeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        logger.info("Remove fringe range... action is perfromed -> View/Apply Fringes..");
                        BudgetDataManager.setFringeRange(false);
                    } catch (RefreshException e) {
                    }

                }
            });
            MarginButton clearRangeBtn = new MarginButton("", 2, 2, 2, 2);
            clearRangeBtn.setIcon(new ImageIcon(EPUI.getImage("common/clear16.png")));
            clearRangeBtn.setToolTipText("Clear");
            clearRangeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        logger.info("Clear fringe range... action is perfromed -> View/Apply Fringes..");
                        BudgetDataManager.clearFringeRange();
                    } catch (RefreshException e) {
                    }

                }
            });
            // The three range buttons stay disabled in view-only mode.
            BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{makeRangeBtn, removeRangeBtn, clearRangeBtn});
            ApplyFringeDialog.this.sortCheckBox = new JCheckBox();
            ApplyFringeDialog.this.sortCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logger.info("Checkbox... action is perfromed -> View/Apply Fringes..");
                    // Old editors are released before the rebuild, since sorted and unsorted modes
                    // store editors in different slots.
                    ApplyFringeDialog.this.clearRowEditors();
                    ApplyFringeDialog.this.rowEditors = (SheetActionItem[])null;
                    if (ApplyFringeDialog.this.document != null && ApplyFringeDialog.this.document.getFringeCount() > 0) {
                        // Only with fringes to show: the grid is rebuilt in the new order and
                        // refilled from the current selection.
                        ApplyFringeDialog.this.refreshRowEditors();
                        ApplyFringeDialog.this.applyTotalsBySelection();
                    }

                    ApplyFringeDialog.this.grid.requestFocus();
                }
            });
            LayoutSettings cfg = LayoutSettings.getInstance();
            // The saved sort choice is applied with setSelected before any document is shown, so
            // the first refreshRowEditors that has fringes uses it.
            if (cfg != null) {
                ApplyFringeDialog.this.sortCheckBox.setSelected(cfg.isApplyFringe());
            }

            JPanel emptyRangeButtonPanel = new JPanel();
            emptyRangeButtonPanel.setLayout(new FlowLayout(0, 1, 0));
            emptyRangeButtonPanel.add(makeRangeBtn);
            emptyRangeButtonPanel.add(removeRangeBtn);
            TextLabel sortLabel = new TextLabel("Sort :");
            sortLabel.setFont(smallFont);
            JPanel sortPanel = new JPanel();
            sortPanel.setLayout(new FlowLayout(0, 8, 0));
            sortPanel.add(sortLabel);
            sortPanel.add(ApplyFringeDialog.this.sortCheckBox);
            sortPanel.add(clearRangeBtn);
            // Stacks the two combos, the make and remove range buttons, and the sort row in one
            // column anchored bottom-left.
            Column layout = new Column(ApplyFringeDialog.this.totalByCombo, ApplyFringeDialog.this.viewByCombo, emptyRangeButtonPanel, sortPanel);
            layout.setAnchor(Part.BOTTOM_LEFT).makePanel(this);
        }

        @Override
        public void onFontChanged(Object source) {
            if (source instanceof FontEvent) {
                FontEvent evt = (FontEvent)source;
                if (evt.getSource() instanceof FontSettings.FontEntry && ((FontSettings.FontEntry)evt.getSource()).matchesName("FONT_SELECTIONPANEL")) {
                }
            }

        }
    }

    class TotalPanel extends JPanel {
        public TotalPanel() {
            logger.debug("TotalPanel is initialized.");
            // A read-only field 50 columns wide that lists the applied fringe names built by
            // updateGrid.
            ApplyFringeDialog.this.appliedFringesField = new JTextField(50);
            ApplyFringeDialog.this.appliedFringesField.setEditable(false);
            TextLabel totalText = new TextLabel("Total : ");
            // The initial text stays until refreshRowEditors or updateGrid first rewrites
            // totalField.
            ApplyFringeDialog.this.totalField = new TextLabel("<99,999,999,999>");
            ApplyFringeDialog.this.totalField.setHorizontalAlignment(4);
            Box totalPanel = Box.createHorizontalBox();
            totalPanel.add(totalText);
            totalPanel.add(Box.createHorizontalStrut(1));
            totalPanel.add(ApplyFringeDialog.this.totalField);
            this.setLayout(new BorderLayout());
            this.add(totalPanel, "West");
            this.add(ApplyFringeDialog.this.appliedFringesField, "East");
        }
    }
}
