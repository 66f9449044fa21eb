/*
 * Shows a modeless warning dialog that lists the fringe-range detail lines a
 * BrokenFringeRangeFinder reports, using a temporary sheet added to the application's first
 * workbook panel. The constructor picks a sheet name the workbook does not yet hold. createDialog
 * picks one of two dialog variants by the finder's auto mode; constructing either variant builds
 * the temporary sheet through initTable and wraps it in a report toolbar. populateTable then
 * writes one row per included line, and disposing the dialog removes the temporary sheet by the
 * stored name. Calls must run in the order construct, createDialog, populateTable, then packDialog
 * and showDialog, because each step reads fields the one before sets.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fringe range warning.
 */
public class FringeRangeWarning implements DialogProvider {

    /**
     * Fringe range warning.
     * @param budgetSheet
     * @param entryName
     */
    public FringeRangeWarning(BrokenFringeRangeFinder budgetSheet, String entryName) {
        log.debug("BrokenFringeRangeWarning dialog is initiated.");
        this.budgetSheet = budgetSheet;
        this.entryName = entryName;
        // budgetModel is already set here, because field initializers run before the constructor
        // body and appContext is declared before budgetModel. If "Payroll" is taken, the loop
        // tries "Payroll-0", then "Payroll-1", and keeps the first free name.
        sheetName = entryName;
        int count = 0;
        while (budgetModel.getSheet(sheetName) != null) {
            sheetName = entryName + "-" + count++;
        }
    }

    @Override
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Create dialog
     */
    public void createDialog() {
        // Auto mode gives the incomplete-ranges variant, which has no Close button and ignores the
        // window's close control; any other mode gives the broken-ranges variant with a Close
        // button.
        if (budgetSheet.isAutoMode()) {
            dialog = new IncompleteFringeDialog(entryName);
        } else {
            dialog = new BrokenFringeDialog(entryName);
        }
    }

    /**
     * FringeDialog is visible
     * 
     * @return true if visible, false otherwhise
     */
    public boolean isDialogVisible() {
        // Reports the dialog's visibility; a FringeWarningException during the check is reported
        // as not visible.
        try {
            return dialog.isVisible();
        } catch (FringeWarningException fwe) {
            return false;
        }
    }

    /**
     * Update title of dialog
     * @param title
     */
    public void updateTitle(String title) {
        // Does nothing before createDialog has run.
        if (dialog != null) {
            FringeDialog.updateTitleOf(dialog, title);
        }
    }

    /**
     * Create table
     * 
     * @param newSheetName
     */
    private final void createTable(String newSheetName) {
        // Reads the first panel again and builds the sheet under the unique sheetName chosen in the
        // constructor. Updates are paused while the sheet is built, and this call must stay paired with
        // adjustUpdateDepth(true) at the end.
        budgetModel = appContext.getFirstPanel();
        budgetModel.adjustUpdateDepth(false);
        // The other warning of the same finder may have taken the name since the constructor.
        int count = 0;
        while (budgetModel.getSheet(sheetName) != null) {
            sheetName = entryName + "-" + count++;
        }
        // The sheet starts with COLUMN_COUNT columns; populateTable resizes it to the real row
        // count later, and the panel is fetched back by name.
        budgetModel.insertSheetWithSize(9, sheetName, 1, COLUMN_COUNT);
        fringeTable = budgetModel.getSheet(sheetName);
        fringeTable.getTable().setAutoResizeMode(4);
        fringeTable.setCellAttribute(-1, COLUMN_ACCOUNT, 1);
        fringeTable.setCellAttribute(-1, COLUMN_START_ROW, 1);
        fringeTable.setCellAttribute(-1, COLUMN_DESCRIPTION, 1);
        // NO_INDEX is passed for both row and column rather than one cell index, so the table is
        // read-only for the user.
        fringeTable.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
        // Mac columns sum to 70 + 100 + 215 = 385 pixels in a 470-pixel panel; elsewhere 60 + 80 +
        // 195 = 335 pixels in a 400-pixel panel.
        if (EPBudgeting.isMac()) {
            fringeTable.setColumnWidth(COLUMN_ACCOUNT, 70);
            fringeTable.setColumnWidth(COLUMN_START_ROW, 100);
            fringeTable.setColumnWidth(COLUMN_DESCRIPTION, 215);
        } else {
            fringeTable.setColumnWidth(COLUMN_ACCOUNT, 60);
            fringeTable.setColumnWidth(COLUMN_START_ROW, 80);
            fringeTable.setColumnWidth(COLUMN_DESCRIPTION, 195);
        }
        fringeTable.setResizable(false);
        if (EPBudgeting.isMac()) {
            fringeTable.setPreferredSize(new Dimension(470, 224));
        } else {
            fringeTable.setPreferredSize(new Dimension(400, 224));
        }
        budgetModel.adjustUpdateDepth(true);
    }

    /**
     * Populate table
     */
    public void populateTable() {
        // Row count is read from the finder at this point, so lines it included after the sheet
        // was built are still shown.
        fringeTable.resetModel(budgetSheet.getIncluded().size(), COLUMN_COUNT);
        // Headers and the disabled state are applied again after the reset, on the resized model.
        addColumns(fringeTable);
        fringeTable.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
        DetailLine row = null;
        // Table row i always mirrors included line i, so the list order becomes the display order.
        for (int i = 0; i < budgetSheet.getIncluded().size(); i++) {
            row = budgetSheet.getIncluded().get(i);
            // A line with no account leaves its account cell empty instead of failing.
            if (row.getAccount() != null) {
                fringeTable.setCellValue(i, COLUMN_ACCOUNT, row.getAccount().getName());
            }
            // The line's row index is stored as text, e.g. 12 becomes "12".
            fringeTable.setCellValue(i, COLUMN_START_ROW, Integer.toString(row.getRowIndex()));
            fringeTable.setCellValue(i, COLUMN_DESCRIPTION, row.describe());
        }
    }

    /**
     * Set names of columns
     */
    private final void addColumns(SpreadsheetPanel sheet) {
        // Headers are set in order, so a FringeWarningException on one leaves the headers after it
        // unset; the exception is swallowed.
        try {
            sheet.setColumnName("Acct No", COLUMN_ACCOUNT);
            sheet.setColumnName("Beginning Row", COLUMN_START_ROW);
            sheet.setColumnName("Description", COLUMN_DESCRIPTION);
        } catch (FringeWarningException fre) {
        }
    }

    /**
     * Pack fringe dialog.
     */
    public void packDialog() {
        // Safe to call before createDialog; it then does nothing.
        if (dialog != null) {
            dialog.pack();
        }
    }

    /**
     * Display fringe dialog.
     * 
     * @param visible
     */
    public void showDialog(boolean visible) {
        // Centering happens only when the dialog is hidden, so a visible dialog the user moved
        // keeps its place. The dialog must already exist.
        if (!dialog.isVisible()) {
            EPUI.center(dialog);
        }
        dialog.setVisible(visible);
    }

    /**
     * Close fringe dialog.
     */
    public void closeDialog() {
        // FringeDialog.dispose also removes the temporary sheet, so this call ends the sheet's
        // life too.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Initialize table
     * @param cChecker
     * @param entryName
     */
    public static void initTable(FringeRangeWarning cChecker, String entryName) {
        // A FringeWarningException from createTable is swallowed, so the dialog is still built
        // with whatever state createTable reached.
        try {
            cChecker.createTable(entryName);
        } catch (FringeWarningException fwe) {
        }
    }

    /**
     * Gets fringe table
     *
     * @param cChecker
     * @return Table to display fringes
     */
    public static SpreadsheetPanel getTable(FringeRangeWarning cChecker) {
        // This and the static getters below let the inner dialog classes read the outer warning's
        // fields.
        return cChecker.fringeTable;
    }

    /**
     * Get fringe modes
     * @return
     */
    public static int[] getFringeModes() {
        // Returns the shared static array itself, so changes made through it reach every later
        // toolbar.
        return fringeModes;
    }

    /**
     * Get fringe warning dialog
     * 
     * @return fringe dialog
     */
    public static FringeDialog getWarningDialog(FringeRangeWarning cChecker) {
        return cChecker.dialog;
    }

    /**
     * Gets sheet name
     * @param cChecker
     * @return sheet name
     */
    public static String getSheetName(FringeRangeWarning cChecker) {
        return cChecker.sheetName;
    }

    /**
     * Gets worksheet model
     * @param cChecker
     * @return workbook
     */
    public static WorkBook getBudgetModel(FringeRangeWarning cChecker) {
        return cChecker.budgetModel;
    }

    /**
     * Table of incomplete fringe ranges.
     */
    protected class IncompleteFringeTable extends ReportToolBar {

        private static final long serialVersionUID = 1L;

        /**
         * Hands the fringe sheet, the mode list and the starting mode to ReportToolBar unchanged.
         */
        public IncompleteFringeTable(SpreadsheetPanel addingSheet, int[] modes, int curMode) {
            super(addingSheet, modes, curMode);
        }

        @Override
        public void populateSheet(SpreadsheetPanel sheet, SheetTableLens reportTable) {
        }

        @Override
        public String getReportTitle() {
            return "Incomplete fringe ranges";
        }
    }

    /**
     * Inherits FringeDialog => Class BrokenFringeDialog.
     * Fringe dialog.
     */
    public class BrokenFringeDialog extends FringeDialog {

        public BrokenFringeDialog(String entryName) {
            // The superclass constructor runs first and builds the fringe sheet, so the sheet
            // exists when the body reads it.
            super("Broken fringe ranges for library entry " + entryName + " fixed");
            if (EPBudgeting.isMac()) {
                setSize(new Dimension(510, 425));
            } else {
                setSize(new Dimension(460, 425));
            }
            // HTML markup lets the label center the heading and break lines with br tags.
            JLabel label = new JLabel("<html><center><font size=+2>"  + "WARNING!!" + "</font></center>"
                    + "This update closes any open fringe ranges in your libraries.  Please check these <br>"
                    + "ranges for proper fringe cutoffs.  If you have had to correct any ranges in a <br>"
                    + "library entry you should resave the corrected library entry for future use.<br>");
            JPanel main = new JPanel();
            // The fringe sheet sits in its own panel, placed below the text label inside the outer
            // panel.
            main.add(FringeRangeWarning.getTable(FringeRangeWarning.this));
            JPanel panel = new JPanel();
            panel.add(label);
            panel.add(main);
            Container pane = getContentPane();
            // The toolbar goes in the north region of the content pane.
            pane.add(getTable(), BorderLayout.NORTH);
            Box buttonBox = Box.createHorizontalBox();
            // Glue before the button and an 8-pixel strut after it push the Close button to the
            // right edge.
            buttonBox.add(Box.createHorizontalGlue());
            JButton btnClose = new JButton("Close");
            btnClose.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent _actionEvent) {
                    try {
                        // Closing disposes the dialog, which also removes the temporary sheet; a
                        // FringeCloseException is swallowed.
                        FringeRangeWarning.this.closeDialog();
                    } catch (FringeCloseException fce) {
                    }
                }
            });
            buttonBox.add(btnClose);
            buttonBox.add(Box.createHorizontalStrut(8));
            buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
            // Added without a constraint, the panel takes the center region of the content pane's
            // default BorderLayout.
            pane.add(panel);
            pane.add(buttonBox, BorderLayout.SOUTH);
        }
    }

    /**
     * Inherits FringeDialog => Class IncompleteFringeDialog.
     * Incomplete fringe dialog.
     */
    public class IncompleteFringeDialog extends FringeDialog {

        public IncompleteFringeDialog(String entryName) {
            super("Incomplete fringe ranges found in " + entryName);
            // The window's close control is ignored, so this variant stays open until closeDialog
            // is called from code.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            if (EPBudgeting.isMac()) {
                // Taller than the broken-ranges variant (600 vs 425 pixels) to fit the longer text
                // and the second label.
                setSize(new Dimension(510, 600));
            } else {
                setSize(new Dimension(460, 600));
            }
            JLabel label = new JLabel("<html><center><font size=+2>"  + "WARNING!!"
                    + "</font></center>"
                    + "The budget you are opening contains incomplete fringe ranges.<br>"
                    + "<br>"
                    + "Without correcting these discrepancies, your fringe cut-offs will be inaccurate!<br>"
                    + "<br>"
                    + "Please print the list of accounts below and repair each fringe range to ensure<br>"
                    + "the integrity of your budget. To repair the fringe range(s) do the following:<br>"
                    + "<br>"
                    + "   1. Highlight all the rows that should be in the fringe range.<br>"
                    + "   2. Clear the range.<br>"
                    + "   3. Once the range is clear, reapply the fringe range to correct the error.<br>"
                    + "<br>"
                    + "Please contact Example Budget Software Customer Support at 555-555-0100<br>"
                    + "to report this error. Thank You.");
            JLabel label2 = new JLabel("<html>You may continue to work while this window is open, however, we recommend<br>"
                    + "that you correct the fringes associated with the accounts listed above<br>"
                    + "immediately, as your budget totals may be inaccurate. This window will<br>"
                    + "reappear until you have corrected all instances of incomplete fringe ranges.");
            JPanel main = new JPanel();
            main.add(FringeRangeWarning.getTable(FringeRangeWarning.this));
            JPanel panel = new JPanel();
            panel.add(label);
            panel.add(main);
            // The second label goes after the table, so it reads as a note below the list.
            panel.add(label2);            
            Container pane = getContentPane();
            pane.add(getTable(), BorderLayout.NORTH);
            pane.add(panel);
        }
    }

    /**
     * Class FringeDialog.
     * Fringe dialog.
     */
    public class FringeDialog extends JDialog {
        private static final long serialVersionUID = 1L;
        private IncompleteFringeTable table = null;
        private static final String TITLE_PREFIX = "Incomplete fringe ranges found in ";

        public FringeDialog(String entryName) {
            // Owned by the main frame and modeless (false), so the user can keep working while it
            // is open.
            super(BudgetAppState.getInstance().getMainFrame(), entryName, false);
            // The table must exist before the toolbar, because the toolbar wraps it. The
            // temporary sheet takes the warning's unique sheetName, not this title.
            FringeRangeWarning.initTable(FringeRangeWarning.this, entryName);
            // The toolbar opens in ReportToolBar.MODE_DETAIL.
            table = new IncompleteFringeTable(FringeRangeWarning.getTable(FringeRangeWarning.this), FringeRangeWarning.getFringeModes(),
                    ReportToolBar.MODE_DETAIL);
            setResizable(false);
        }

        /**
         * Closes the dialog and removes the temporary fringe range sheet.
         */
        @Override
        public void dispose() {
            try {
                // The window is disposed before the sheet is removed; if removal throws
                // FringeWarningException it is swallowed and the window stays disposed.
                super.dispose();
                FringeRangeWarning.getBudgetModel(FringeRangeWarning.this).removeSheetByName(FringeRangeWarning.getSheetName(FringeRangeWarning.this));
            } catch (FringeWarningException _frangexc) {
            }
        }

        private final void updateDialogTitle(String title) {
            try {
                // Sets the title of the outer warning's current dialog, always with this prefix:
                // "Payroll" becomes "Incomplete fringe ranges found in Payroll", for both
                // variants.
                FringeRangeWarning.getWarningDialog(FringeRangeWarning.this).setTitle(TITLE_PREFIX + title);
            } catch (FringeWarningException fwe) {
            }
        }

        public final ReportToolBar getTable() {
            return table;
        }

        /**
         * Static entry point used by the outer updateTitle; exceptions from the update are
         * swallowed.
         */
        public static void updateTitleOf(FringeDialog dialog, String title) {
            try {
                dialog.updateDialogTitle(title);
            } catch (FringeWarningException fwe) {
            }
        }
    }

    //----------------------------------------------------------Fields
    private BrokenFringeRangeFinder budgetSheet; // budget sheet checker
    /**
     * Declared before budgetModel because that field's initializer reads it.
     */
    private BudgetAppState appContext = BudgetAppState.getInstance(); // app context
    private FringeDialog dialog = null; // dialog to display fringes
    /**
     * Replaced by a fresh getFirstPanel call each time createTable runs.
     */
    private WorkBook budgetModel = appContext.getFirstPanel(); // current budget model
    /**
     * Set by the constructor, possibly changed by createTable, and read by dispose to remove the
     * sheet.
     */
    private String sheetName = null; // sheet name for temporary table creation
    private String entryName = null; // name of entry being checked
    private SpreadsheetPanel fringeTable = null; // temporary table to display fringes
    private static int[] fringeModes = {1, 2, 3}; // fringe modes
    private static LoggerManager.LoggerWrapper log = null; // logger
    
    /**
     * Each COLUMN_ index below must stay under this count, since the sheet is sized with it.
     */
    public static final int COLUMN_COUNT = 3; // column count
    public static final int COLUMN_ACCOUNT = 0; // column with account identifiers
    public static final int COLUMN_START_ROW = 1; // column with fringe range beginning points
    public static final int COLUMN_DESCRIPTION = 2; // column with fringe range descriptions
    
    static {
        try { // logger
            // If getting the logger throws FringeWarningException, log stays null.
            log = LoggerManager.getInstance().getLogger(FringeRangeWarning.class.getName());    
        } catch (FringeWarningException _exc) {} 
    }
}
