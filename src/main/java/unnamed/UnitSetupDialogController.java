/*
 * Lets the user edit a report's unit table in a modal spreadsheet dialog, and provides static
 * helpers that look units up by key or by name. Each unit has a one-character key, singular and
 * plural names, and an equivalence factor. show or refresh load the report's unit map into a sheet
 * named "Unit". While the user works, a cell validator and a change listener mark edits in
 * pendingAction. OK and the recalculate button run saveUnitsAction, which rebuilds the map from
 * the sheet rows and rewrites references in detail lines and defined names, while Cancel puts back
 * a map snapshot taken in show. While the app state's printing flag is set, the validator and the
 * change listener skip their work, so the code sets it around its own cell writes so they are not
 * taken as user edits.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class UnitSetupDialogController implements DialogProvider {
    /**
     * The report's own unit map, keyed by one-character unit key. saveRowsToMap clears and refills
     * this same object in place rather than replacing it, so the report sees the rebuilt units.
     */
    private HashMap<String, UnitItem> units;
    /**
     * Snapshot made in show with HashMap.clone, which is shallow: it holds the same UnitItem
     * objects as units. cancelDialog installs this map back into the report.
     */
    private HashMap<String, UnitItem> backupUnits;
    /**
     * The units re-keyed "0", "1", … in the order returned by BudgetUtil.sortedValues. It is
     * rebuilt on every show and read by fillRows(true) when a cancel is confirmed.
     */
    private HashMap<String, UnitItem> indexedUnits;
    /**
     * Evaluated once when the controller is constructed, so cancelDialog restores the backup into
     * this report, while most other methods fetch the current report again on each call.
     */
    private Report report = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
    private UnitCellValidator cellValidator = null;
    private WorkBook workBook;
    private SpreadsheetPanel sheet;
    private JDialog dialog;
    /**
     * Row and column of the last cell the validator rejected, or -1 after a valid entry.
     * saveUnitsAction writes lastEdited back into this cell and reopens its editor.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;
    /**
     * Holds the code returned by the latest UnitCellValidator.findIndex call, where 0 means the
     * value passed. hasChanges reads it before a save.
     */
    private int changeCount = 0;
    private String lastEdited = null;
    private JButton dialogButton;
    private String keyLabel = "Key";
    private String singularLabel = "Singular";
    private String pluralLabel = "Plural";
    private String equivLabel = "Equiv";
    private String oldKeyLabel = "Old Key";
    public static final int STATE_ADD = 1;
    public static final int STATE_CHANGED = 2;
    private final int ACTION_NONE = 0;
    private final int ACTION_CANCEL = 1;
    private final int ACTION_CONFIRM = 2;
    /**
     * Edit state switched on by cancelDialog and saveUnitsAction: 0 means nothing to confirm, 2
     * means edits are pending. rebuildIndex and hideDialog reset it to 0, and the validator, the
     * change listener and the row actions set it to 2.
     */
    private int pendingAction = 0;
    private UnitTable table;
    private final String UNIT_TITLE = "Unit";
    private final int COLUMN_COUNT = 6;
    private final int COL_KEY = 0;
    private final int COL_SINGULAR = 1;
    private final int COL_PLURAL= 2;
    private final int COL_EQUIV = 3;
    /**
     * Column 4 keeps the key a row had when it was loaded, so saveRowsToMap can find the existing
     * UnitItem after the user changes column 0. Column 5 holds the sort numbers that only
     * pasteRows writes.
     */
    private final int COL_OLD_KEY = 4;
    private final int COL_SEQUENCE = 5;
    public static final int COLUMN_WIDTH_LARGE = 20;
    private final int COLUMN_WIDTH_SMALL = 1;
    private final int ROW_HEIGHT = 10;
    /**
     * Passed as the column map to ColumnMapFilter in createColumnFilter and to the UnitTable
     * toolbar.
     */
    private int[] columnIndexes = { 1, 2, 3, 4 };
    /**
     * Keys the user chose to delete even though detail or global lines still reference them.
     * syncRows clears those references on save, a confirmed cancel empties the list, and
     * closeDialog sets it to null.
     */
    private ArrayList deletedUnits = new ArrayList();
    private UnitDialog unitDialog;
    private UnitCaptureKeyStroke captureKey;
    private static LoggerManager.LoggerWrapper logger;

    static {
        try {
            logger = LoggerManager.getInstance().getLogger(UnitSetupDialogController.class.getName());
        } catch (SelectionGuardException ignored) { }
    }

    @Override
    public JDialog getDialog() {
        // Returns null until show has created the dialog for the first time.
        return unitDialog;
    }

    /**
     * The first call builds the dialog, and its constructor creates and fills the sheet. Later
     * calls reuse the dialog and refill the sheet from units. In both cases the method then
     * replaces the keystroke listener, snapshots units for Cancel and rebuilds the sorted index.
     * The dialog is not shown here; setDialogVisible does that.
     */
    public void show(JFrame frame, String title) {
        try {
            logger.debug("Unit is initialized.");
            if (unitDialog == null) {
                unitDialog = new UnitDialog(frame, title);
            } else {
                unitDialog.setTitle("Setup Units for " + title);
                // Setting the printing flag makes findIndex and onCellChanged return early, so the
                // refill below is not validated or counted as a user edit. The flag is cleared
                // again at the end of this branch.
                BudgetAppState.getInstance().setPrinting(true);
                workBook.adjustUpdateDepth(false);
                // The sheet gets one row per unit plus a blank last row for a new entry; for
                // example, 8 units give 9 rows. That last row is then cleared and its key cell
                // selected.
                BudgetUtil.resizeRows(sheet, units.size() + 1);
                SpreadsheetPanel unitSheet = sheet;
                BudgetUtil.clearRow(unitSheet, unitSheet.getNbrRows() - 1);
                // Each unit is written at its own seqNo row, so a leftover row is overwritten only
                // where some unit has that sequence number.
                fillRows(false);
                sheet.requestFocus();
                SpreadsheetPanel focusSheet = sheet;
                focusSheet.selectCell(focusSheet.getNbrRows() - 1, COL_KEY);
                workBook.adjustUpdateDepth(true);
                BudgetAppState.getInstance().setPrinting(false);
            }
            // captureKey is replaced on every show. The previous instance is first detached from
            // the sheet and the dialog, the same detach cancelDialog performs.
            if (captureKey != null) {
                BudgetUtil.removeKeyListenerRecursive(sheet, captureKey);
                BudgetUtil.removeKeyListenerRecursive(unitDialog, captureKey);
            }
            captureKey = new UnitCaptureKeyStroke(unitDialog);
            // The snapshot is taken after the refill, so Cancel returns to the map as it stood
            // when this show began.
            backupUnits = (HashMap) units.clone();
            // rebuildIndex must come last because it resets pendingAction to 0. This undoes any
            // change mark raised during the refill, since findIndex sets the mark before its
            // printing check, so a freshly opened dialog cancels without a prompt.
            rebuildIndex();
        } catch (SelectionGuardException ignored) { }
    }

    /**
     * Resets pendingAction and re-keys units by their position in the order
     * BudgetUtil.sortedValues returns. With three units, indexedUnits maps "0", "1" and "2" to
     * them in that order. The keys are only positions; fillRows still places each unit at its own
     * seqNo.
     */
    private final void rebuildIndex() {
        pendingAction = 0;
        Object[] values = new Object[units.size()];
        Iterator iterator = units.values().iterator();
        for (int i = 0; i < units.size(); i++)
            values[i] = iterator.next();
        Object[] sorted = BudgetUtil.sortedValues(units).toArray();
        indexedUnits = new HashMap(sorted.length);
        for (int i = 0; i < sorted.length; i++)
            indexedUnits.put(String.valueOf(i), (UnitItem) sorted[i]);
    }

    /**
     * Reads the unit report title from the caption settings and returns null if the lookup throws.
     * UnitTable.getReportTitle delegates here.
     */
    public String getTitle() {
        try {
            return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.UNIT_SECTION_INDEX), CaptionDialog.UNIT_REPORT_TITLE);
        } catch (SelectionGuardException ignored) {
            return null;
        }
    }

    public void packDialog() {
        if (unitDialog != null)
            unitDialog.pack();
    }

    public void centerDialog() {
        if (unitDialog != null)
            EPUI.center(unitDialog);
    }

    public void setDialogVisible(boolean visible) {
        try {
            unitDialog.setVisible(visible);
        } catch (SelectionGuardException ignored) { }
    }

    /**
     * Wraps the sheet in a SheetTableLens. The header row height is the cell font size plus 3 (a
     * 10-point font gives 13), or 13 when the font is null. Columns auto-size, and columnIndexes
     * picks sheet columns 1 to 4 for the filter.
     */
    public ColumnMapFilter createColumnFilter() {
        SheetTableLens lens = new SheetTableLens(sheet);
        Font font = sheet.getCellFont(0, 0);
        if (font != null) {
            lens.setRowHeight(0, font.getSize() + 3);
        } else {
            lens.setRowHeight(0, 13);
        }
        lens.setColAutoSize(true);
        return new ColumnMapFilter(lens, columnIndexes);
    }

    /**
     * Writes eight built-in units into the report's existing unit map, keyed by their letter, with
     * seqNo equal to their position in the table (A is 0, W is 7). An existing entry with the same
     * key is replaced. createWorkSheet calls this when the report has no units.
     */
    public static void loadDefaultUnits(Report r) {
        String[][] defaults = {
            { "A", "Allow", "Allow", "No" },
            { "D", "Day", "Days", "12" },
            { "F", "Flat", "Flat", "No" },
            { "H", "Hour", "Hours", "1" },
            { "M", "Month", "Months", "240" },
            { "T", "Foot", "Feet", "No" },
            { "R", "Reel", "Reels", "No" },
            { "W", "Week", "Weeks", "60" }
        };
        int keyColumn = 0;
        int singularColumn = 1;
        int pluralColumn = 2;
        int factorColumn = 3;
        double d1 = 0.0;
        Object o = null;
        HashMap map = r.getUnits();
        for (int i = 0; i < defaults.length; i++) {
            double factor;
            // A factor of "No" becomes 0.0, which fillRows shows as "No" again; any other factor
            // is parsed, so "240" for M gives 240.0. The == test works here because every "No" in
            // the table is the same interned string literal.
            if (defaults[i][factorColumn] == "No")
                factor = 0.0;
            else
                factor = Double.parseDouble(defaults[i][factorColumn]);
            UnitItem unit = new UnitItem();
            unit.setName(defaults[i][keyColumn]);
            unit.setTotal(factor);
            unit.setSeqNo(i);
            unit.setSingular(defaults[i][singularColumn]);
            unit.setPlural(defaults[i][pluralColumn]);
            map.put(defaults[i][keyColumn], unit);
        }
    }

    /**
     * The key is uppercased before the lookup, so map keys must be stored uppercase, as the
     * validator and change listener ensure. A count above 1 selects the plural: with the defaults,
     * ("d", 3) gives "Days", while ("D", 1) or ("D", 0) gives "Day". A null key, a null map or an
     * unknown key gives null.
     */
    public static String findUnitName(HashMap map, String key, int count) {
        String result = null;
        if (key != null && map != null) {
            UnitItem unit = (UnitItem) map.get(key.toUpperCase());
            if (unit != null) {
                if (count > 1)
                    result = unit.getPlural();
                else
                    result = unit.getSingular();
            }
        }
        return result;
    }

    /**
     * Compares the name with each unit's plural and singular, ignoring case, and returns the first
     * key that matches; for example, "feet" gives "T" with the defaults. Keys are visited in
     * HashMap iteration order, so if two units share a name, which key is returned is not fixed. A
     * null name or a null map gives null.
     */
    public static String findUnitKey(HashMap map, String name) {
        try {
            String result = null;
            if (name != null && map != null) {
                Object[] keys = map.keySet().toArray();
                if (keys != null) {
                    for (int i = 0; i < Array.getLength(keys); i++) {
                        UnitItem unit = (UnitItem) map.get(keys[i]);
                        if (unit != null) {
                            if (!name.toLowerCase().equals(unit.getPlural().toLowerCase())
                                    && !name.toLowerCase().equals(unit.getSingular().toLowerCase()))
                                continue;
                            return (String) keys[i];
                        }
                    }
                    return result;
                }
            }
            return result;
        } catch (SelectionGuardException ignored) {
            return null;
        }
    }

    /**
     * Reads the current report's unit map. Only single-character keys are looked up, so "DD"
     * returns null without a lookup, and "d" is uppercased first.
     */
    public static String getSingularUnit(String key) {
        String result = null;
        if (key != null && key.length() == 1) {
            UnitItem unit = (UnitItem) BudgetAppState.getInstance().getStatusBar().documentManager.getReport()
                    .getUnits().get(key.toUpperCase());
            if (unit != null)
                result = unit.getSingular();
        }
        return result;
    }

    /**
     * Same lookup rules as getSingularUnit but returns the plural; with the defaults, "w" gives
     * "Weeks".
     */
    public static String getPluralUnit(String key) {
        String result = null;
        if (key != null && key.length() == 1) {
            UnitItem unit = (UnitItem) BudgetAppState.getInstance().getStatusBar().documentManager.getReport()
                    .getUnits().get(key.toUpperCase());
            if (unit != null)
                result = unit.getPlural();
        }
        return result;
    }

    /**
     * Turns a name into its other form, ignoring case: "day" gives "Days" and "Days" gives "Day".
     * The singular test runs first, so a unit whose two forms are equal, such as "Flat", returns
     * that same text. The println calls run only when EPBudgeting.verbose is set.
     */
    public static String findReverseUnit(HashMap map, String name) {
        String result = null;
        if (name != null && map != null) {
            Object[] keys = map.keySet().toArray();
            if (keys != null) {
                for (int i = 0; i < Array.getLength(keys); i++) {
                    UnitItem unit = (UnitItem) map.get(keys[i]);
                    if (unit != null) {
                        if (EPBudgeting.verbose)
                            System.out.println("unit key " + keys[i].toString());
                        if (EPBudgeting.verbose)
                            System.out.println("unit sing " + unit.getSingular());
                        if (EPBudgeting.verbose)
                            System.out.println("unit plu " + unit.getPlural());
                        if (EPBudgeting.verbose)
                            System.out.println("unit  " + name + "\n");
                        if (name.toLowerCase().equals(unit.getSingular().toLowerCase())) {
                            result = unit.getPlural();
                            if (EPBudgeting.verbose)
                                System.out.println("reverse to plural " + result);
                            return result;
                        }
                        if (name.toLowerCase().equals(unit.getPlural().toLowerCase())) {
                            result = unit.getSingular();
                            if (EPBudgeting.verbose)
                                System.out.println("reverse to Singular " + result);
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks the current report's map, not the units field, so it works before any dialog exists.
     */
    public static boolean isUnitsEmpty() {
        boolean empty;
        if (BudgetAppState.getInstance().getStatusBar().documentManager.getReport().getUnits().isEmpty())
            empty = true;
        else
            empty = false;
        return empty;
    }

    /**
     * First finds the key whose singular or plural matches the name. With count 2 it then tests
     * the name against that unit's singular, and with any other count against its plural, ignoring
     * case. With the defaults, ("Day", 2) and ("Days", 1) are true, ("Days", 2) is false, and a
     * name that matches no unit is false.
     */
    public static boolean isMatchingUnit(HashMap map, String name, int count) {
        boolean matches = false;
        String key = findUnitKey(map, name);
        if (key != null) {
            Object o = null;
            if (count == 2) {
                UnitItem unit = (UnitItem) map.get(key);
                if (name.toUpperCase().equals(unit.getSingular().toUpperCase()))
                    matches = true;
                else
                    matches = false;
            } else {
                UnitItem unit = (UnitItem) map.get(key);
                if (name.toUpperCase().equals(unit.getPlural().toUpperCase()))
                    matches = true;
                else
                    matches = false;
            }
            if (EPBudgeting.verbose)
                System.out.println("reverse return " + matches);
        }
        return matches;
    }

    /**
     * Rebuilds the sheet from the current report's units and reapplies the column formats, without
     * touching the dialog, the backup or the index. fillRows and configureSheet run between
     * adjustUpdateDepth(false) and adjustUpdateDepth(true).
     */
    public void refresh() {
        try {
            createWorkSheet();
            workBook.adjustUpdateDepth(false);
            fillRows(false);
            configureSheet();
            workBook.adjustUpdateDepth(true);
        } catch (SelectionGuardException ignored) { }
    }

    /**
     * An empty unit map first receives the eight defaults. The "Unit" sheet is inserted only when
     * the workbook lacks it, sized to the unit count plus one blank row; an existing sheet is
     * reused as it is. Afterwards, units refers to the report's own map.
     */
    private final void createWorkSheet() {
        logger.info("createUnitWorkSheet() method is called.");
        Report r = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
        if (r.getUnits() == null || r.getUnits().size() == 0)
            loadDefaultUnits(r);
        units = r.getUnits();
        int rowCount = units.size() + 1;
        workBook = BudgetAppState.getInstance().getFirstPanel();
        if (workBook.getSheet("Unit") == null)
            workBook.insertSheetWithSize(9, "Unit", rowCount, COLUMN_COUNT);
        sheet = workBook.getSheet("Unit");
        workBook.adjustUpdateDepth(false);
        Dimension dimension = new Dimension(468, 212);
        sheet.setPreferredSize(dimension);
        sheet.getTable().setAutoResizeMode(1);
        setupColumns();
        sheet.setResizable(false);
        workBook.adjustUpdateDepth(true);
    }

    /**
     * Captions are loaded before the columns are named, so the headers follow the caption
     * settings. The old-key column keeps its built-in label, and any label not yet assigned when a
     * caption lookup throws keeps its built-in value.
     */
    private final void setupColumns() {
        try {
            loadHeaders();
            sheet.setColumnName(keyLabel, COL_KEY);
            sheet.setColumnName(singularLabel, COL_SINGULAR);
            sheet.setColumnName(pluralLabel, COL_PLURAL);
            sheet.setColumnName(equivLabel, COL_EQUIV);
            sheet.setColumnName(oldKeyLabel, COL_OLD_KEY);
        } catch (SelectionGuardException ignored) { }
    }

    /**
     * The four labels read here are reused later in the column headers, the validation messages
     * and the required-fields warning of saveUnitsAction.
     */
    private final void loadHeaders() {
        try {
            ArrayList list = CaptionDialog.getCaptions(CaptionDialog.UNIT_SECTION_INDEX);
            keyLabel = CaptionDialog.getCaptionAt(list, CaptionDialog.UNIT_KEY);
            singularLabel = CaptionDialog.getCaptionAt(list, CaptionDialog.UNIT_SINGULAR);
            pluralLabel = CaptionDialog.getCaptionAt(list, CaptionDialog.UNIT_PLURAL);
            equivLabel = CaptionDialog.getCaptionAt(list, CaptionDialog.UNIT_EQUIVALENT_HOURS);
        } catch (SelectionGuardException ignored) { }
    }

    /**
     * For each unit, writes the key, both names and the factor text, plus the key again into the
     * hidden old-key column, all at row seqNo; the sequence column is not written. A factor of 0.0
     * is shown as "No", and any other value goes through Double.toString, so 12 becomes "12.0".
     * useIndex picks indexedUnits instead of units.
     */
    private final void fillRows(boolean useIndex) {
        int rowCount = sheet.getNbrRows();
        Object o = null;
        Object o1 = null;
        double d1 = 0.0;
        int i1 = 0;
        HashMap source;
        if (useIndex)
            source = indexedUnits;
        else
            source = units;
        Object[] keys = source.keySet().toArray();
        for (int i = 0; i < Array.getLength(keys); i++) {
            UnitItem unit = (UnitItem) source.get(keys[i].toString());
            if (unit != null) {
                double total = unit.getTotal();
                String factorText;
                if (total == 0.0)
                    factorText = "No";
                else
                    factorText = Double.toString(total);
                int seqNo = unit.getSeqNo();
                // Keeps writes inside the sheet: a unit with seqNo 8 is skipped when the sheet has
                // only 8 rows.
                if (seqNo < rowCount) {
                    sheet.setCellValue(seqNo, COL_KEY, unit.getName());
                    sheet.setCellValue(seqNo, COL_SINGULAR, unit.getSingular());
                    sheet.setCellValue(seqNo, COL_PLURAL, unit.getPlural());
                    sheet.setCellValue(seqNo, COL_EQUIV, factorText);
                    sheet.setCellValue(seqNo, COL_OLD_KEY, unit.getName());
                }
            }
        }
    }

    /**
     * Columns 4 and 5 are hidden with setColumnVisible(false). Column 3, the equiv factor, gets the
     * "#.0#####" number format.
     */
    private final void configureSheet() {
        try {
            sheet.getTable().setColumnVisible(false, COL_OLD_KEY);
            sheet.getTable().setColumnVisible(false, COL_SEQUENCE);
            sheet.setRangeKind(SpreadsheetPanel.NO_INDEX, COL_KEY, SpreadsheetPanel.NO_INDEX, COL_KEY, 0);
            sheet.setRangeKind(SpreadsheetPanel.NO_INDEX, COL_EQUIV, SpreadsheetPanel.NO_INDEX, COL_EQUIV, 4);
            sheet.setCellCurrency(SpreadsheetPanel.NO_INDEX, COL_EQUIV, "#.0#####");
            // Fill attributes are set for the key, singular, plural and equiv columns only; the
            // two hidden columns get none.
            sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_KEY, 1);
            sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_SINGULAR, 20);
            sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_PLURAL, 20);
            sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_EQUIV, 10);
        } catch (SelectionGuardException ignored) { }
    }

    /**
     * Closes and disposes the dialog through closeDialog, which also removes the Unit sheet. It
     * does nothing before the first show.
     */
    public void showUnitsEditor() {
        if (unitDialog != null)
            unitDialog.closeDialog();
    }

    /**
     * Returns true only when the key, singular, plural and equiv cells are all blank. The hidden
     * old-key column is not checked.
     */
    private final boolean isRowComplete(int row) {
        boolean blankKey = TableUtil.isCellBlank(sheet, row, COL_KEY);
        boolean blankSingular = TableUtil.isCellBlank(sheet, row, COL_SINGULAR);
        boolean blankPlural = TableUtil.isCellBlank(sheet, row, COL_PLURAL);
        boolean blankEquiv = TableUtil.isCellBlank(sheet, row, COL_EQUIV);
        return blankKey && blankSingular && blankPlural && blankEquiv;
    }

    /**
     * A row that still holds an old key but whose four visible cells are all blank is removed by
     * clicking the toolbar delete button. The row therefore goes through UnitDeleteChecker and can
     * be refused or confirmed like a manual delete. Rows with no old key are left alone.
     */
    private final void validateRow(int row) {
        if (TableUtil.getCellData(sheet, row, COL_OLD_KEY) != null && isRowComplete(row)) {
            sheet.selectRows(true, row, row);
            ((ReportToolBar) table).deleteButton.doClick();
        }
    }

    /**
     * Listens for the keystroke registered as "SETUP_UNITS" in AcceleratorManager and handles it
     * like Cancel, so the same confirmation rules apply.
     */
    private class UnitCaptureKeyStroke extends EPCaptureKeyStroke {
        public UnitCaptureKeyStroke(Container container) {
            super(container, AcceleratorManager.getInstance().lookupKeyStroke("SETUP_UNITS").getKeyCode(),
                    AcceleratorManager.getInstance().lookupKeyStroke("SETUP_UNITS").getModifiers());
        }

        public void captureKeyStroke(KeyEvent event) {
            try {
                unitDialog.cancelDialog();
            } catch (SelectionGuardException ignored) { }
        }
    }

    /**
     * Decides for each row whether a delete may go ahead, using the old-key column, so a unit
     * renamed but not yet saved is checked under the key it was loaded with. A row without an old
     * key is always accepted. Use in detail, fringe or global lines stops the delete; fringe use
     * cannot be overridden, while detail or global use can be after a confirmation.
     */
    class UnitDeleteChecker implements RowDeleteListener {
        public UnitDeleteChecker() {
        }

        @Override
        public boolean accept(int row) {
            boolean deletable = true;
            Report r = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
            String key = TableUtil.getCellData(sheet, row, COL_OLD_KEY);
            String detailMessage = null;
            String fringeMessage = null;
            String globalMessage = null;
            if (key != null) {
                int detailCount = countDetailLines(key, r);
                if (detailCount > 0) {
                    deletable = false;
                    detailMessage = key + " is in use on " + detailCount + " detail line(s).";
                }
                int fringeCount = countFringeLines(key, r);
                if (fringeCount > 0) {
                    deletable = false;
                    fringeMessage = key + " is in use on " + fringeCount + " Fringe line(s).";
                }
                int globalCount = countGlobalLines(key, r);
                if (globalCount > 0) {
                    deletable = false;
                    globalMessage = key + " is in use on " + globalCount + " Global line(s).";
                }
                if (!deletable) {
                    // Joins only the messages that were set, each ending with a newline. For
                    // example, D used on 3 detail lines and 1 global gives "D is in use on 3
                    // detail line(s).\nD is in use on 1 Global line(s).\n".
                    String usage = (detailMessage != null ? detailMessage + "\n" : "")
                            + (fringeMessage != null ? fringeMessage + "\n" : "")
                            + (globalMessage != null ? globalMessage + "\n" : "");
                    // Any fringe reference refuses the delete; the user is told to remove those
                    // references in fringe setup first, even when detail or global use also
                    // exists.
                    if (fringeCount > 0) {
                        logger.error("Information - " + usage
                                + " Unable to delete. Remove first all references of " + key
                                + " unit to Setup Fringes to delete this unit.");
                        JOptionPane.showMessageDialog(dialog, usage + "Unable to delete.\nRemove first all references of "
                                + key + " unit to Setup Fringes to delete this unit.", "Information", 2);
                    } else {
                        if (JOptionPane.showConfirmDialog(dialog, usage + "Do you want to permanently remove this unit?",
                                "Confirmation", 0, 2) == 0) {
                            // The key is queued in deletedUnits only on this path, so syncRows
                            // later clears its detail and global references. An unused unit is
                            // deleted below without being queued, because nothing refers to it.
                            deletable = true;
                            pendingAction = 2;
                            deletedUnits.add(key);
                        }
                    }
                } else {
                    deletable = true;
                    // Marks edits pending so that Cancel asks before the row deletion is
                    // discarded.
                    pendingAction = 2;
                }
            }
            return deletable;
        }

        /**
         * Counts fringe slots from 0 to capacity minus 1 whose RateItem detail equals the unit
         * stored under the key; empty slots and other item types are skipped. A key that is not in
         * the report's map gives 0.
         */
        private final int countFringeLines(String key, Report r) {
            int count = 0;
            if (key != null) {
                UnitItem unit = null;
                HashMap map = null;
                if (r != null)
                    map = r.getUnits();
                if (map != null)
                    unit = (UnitItem) map.get(key);
                if (unit != null) {
                    SparseObjectArray fringes = r.getFringes();
                    if (fringes != null) {
                        Object o = null;
                        Object o1 = null;
                        Object o2 = null;
                        for (int i = 0; i < fringes.capacity(); i++) {
                            Object item = fringes.get(i);
                            if (item != null && item instanceof RateItem) {
                                UnitItem fringeUnit = ((RateItem) item).getDetail();
                                if (fringeUnit != null && unit.equals(fringeUnit))
                                    count++;
                            }
                        }
                    }
                }
            }
            return count;
        }

        /**
         * Matches by text: a defined name counts when its unit string equals the unit's key,
         * singular or plural exactly, including case. A key that is not in the map gives 0.
         */
        private final int countGlobalLines(String key, Report r) {
            int count = 0;
            if (key != null) {
                UnitItem unit = null;
                HashMap map = null;
                if (r != null)
                    map = r.getUnits();
                if (map != null)
                    unit = (UnitItem) map.get(key);
                if (unit != null) {
                    HashMap globals = r.getDefinedNames();
                    Object[] keys = globals.keySet().toArray();
                    Object o = null;
                    if (keys != null) {
                        Object o1 = null;
                        for (int i = 0; i < Array.getLength(keys); i++) {
                            LineItem2 globalItem = (LineItem2) globals.get(keys[i]);
                            if (globalItem != null) {
                                String globalUnit = globalItem.getUnit();
                                if (unit.getName().equals(globalUnit)
                                        || unit.getSingular().equals(globalUnit)
                                        || unit.getPlural().equals(globalUnit))
                                    count++;
                            }
                        }
                    }
                }
            }
            return count;
        }

        /**
         * Counts every unit slot of every detail line that holds a UnitItem equal to the unit, so
         * one line can add more than 1. Slots that hold plain strings are not counted.
         */
        private final int countDetailLines(String key, Report r) {
            int count = 0;
            if (key != null) {
                UnitItem unit = null;
                HashMap map = null;
                if (r != null)
                    map = r.getUnits();
                if (map != null)
                    unit = (UnitItem) map.get(key);
                if (unit != null) {
                    Enumeration enumeration = r.detailLineElements();
                    Object o = null;
                    Object o1 = null;
                    Object o2 = null;
                    while (enumeration.hasMoreElements()) {
                        DetailLine line = (DetailLine) enumeration.nextElement();
                        for (int i = 0; i < line.getUnitCount(); i++) {
                            Object field = line.getUnit(i);
                            if (field != null) {
                                if (field instanceof UnitItem) {
                                    if (unit.equals((UnitItem) field))
                                        count++;
                                }
                            }
                        }
                    }
                }
            }
            return count;
        }
    }

    private class UnitDeleteRowListener implements ActionListener {
        private UnitDeleteRowListener() {
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                // An edit in progress is written to the sheet before rows are checked and removed,
                // so the checker sees current values.
                sheet.commitPendingEdit();
                deleteSelectedRow();
                sheet.requestFocus();
            } catch (SelectionGuardException ignored) { }
        }

        private final void deleteSelectedRow() {
            try {
                // A row is appended before CellClipboard.deleteRows runs. deleteRows is given a
                // new UnitDeleteChecker, which accepts or refuses each selected row.
                TableUtil.appendRow(sheet);
                CellClipboard.deleteRows(sheet, new UnitDeleteChecker());
            } catch (SelectionGuardException ignored) { }
        }
    }

    private class UnitInsertRowListener implements ActionListener {
        private UnitInsertRowListener() {
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                if (BudgetMenuBar.isViewOnly())
                    return;
                sheet.commitPendingEdit();
                CellClipboard.addRows(sheet);
                pendingAction = 2;
                sheet.requestFocus();
            } catch (SelectionGuardException ignored) { }
        }
    }

    /**
     * Toolbar over this controller's sheet and columnIndexes. validateRow and the keystroke
     * bindings click its add and delete buttons. populateSheet is left empty because fillRows
     * fills the sheet.
     */
    private class UnitTable extends ReportToolBar {
        public UnitTable(int[] is) {
            super(UnitSetupDialogController.this.sheet, is, ReportToolBar.LAYOUT_TWO);
            addButton.addActionListener(new UnitInsertRowListener());
            deleteButton.addActionListener(new UnitDeleteRowListener());
        }

        @Override
        public void populateSheet(SpreadsheetPanel targetSheet, SheetTableLens lens) { }

        @Override
        public String getReportTitle() {
            try {
                return UnitSetupDialogController.this.getTitle();
            } catch (SelectionGuardException ignored) {
                return null;
            }
        }
    }

    /**
     * Installed as the cell format on the key, singular and plural columns. Each check records its
     * code, cell and value in controller fields, and saveUnitsAction reads them.
     */
    class UnitCellValidator implements CellValueFormatter {
        private String lastValue;

        public UnitCellValidator() {
        }

        // Returns 0 when valid, -11 for a key longer than one character, -13 for an empty name,
        // or the duplicate check's code
        @Override
        public int findIndex(int row, int column, String value) {
            try {
                // Edits are marked pending before the printing check, so even calls made during a
                // programmatic refill set the mark; show clears it afterwards through
                // rebuildIndex.
                pendingAction = 2;
                int result = 0;
                if (BudgetAppState.getInstance().getPrinting())
                    return result;
                int i4 = 0;
                if (value != null) {
                    // lastValue keeps the trimmed text before a key is uppercased, so formatValue
                    // quotes the text as the user typed it.
                    value = value.trim();
                    lastValue = value;
                    int length = value.length();
                    if (length > 0) {
                        switch (column) {
                            case COL_KEY:
                                // Keys are compared in uppercase. For example, "ab" gives -11,
                                // while "d" becomes "D" and is checked for duplicates in the other
                                // rows of column 0.
                                value = value.toUpperCase();
                                if (length != 1)
                                    result = -11;
                                else
                                    result = TableUtil.checkDuplicateInColumn(sheet, value, row, column);
                                break;
                            // Singular and plural names are checked for duplicates within their
                            // own column only. The equiv column has no case here and keeps result
                            // 0; normalizeFactor handles it in the change listener.
                            case COL_SINGULAR:
                                if (length < 1)
                                    result = -13;
                                else
                                    result = TableUtil.checkDuplicateInColumn(sheet, value, row, column);
                                break;
                            case COL_PLURAL:
                                if (length < 1)
                                    result = -13;
                                else
                                    result = TableUtil.checkDuplicateInColumn(sheet, value, row, column);
                                break;
                            default:
                                break;
                        }
                        // Runs after any non-blank entry, so a loaded row that is otherwise blank
                        // can be deleted through the checker at this point.
                        validateRow(row);
                    }
                }
                // A non-zero code remembers the cell so saveUnitsAction can put the rejected text
                // back and reopen its editor; 0 resets the position to -1. Null or blank input
                // leaves the code at 0.
                changeCount = result;
                if (changeCount != 0) {
                    selectedRow = row;
                    selectedCol = column;
                } else {
                    selectedRow = -1;
                    selectedCol = -1;
                }
                lastEdited = value;
                return result;
            } catch (SelectionGuardException ignored) {
                return 0;
            }
        }

        @Override
        public String formatValue(int row, int column, int code) {
            String message = "ERROR";
            switch (column) {
                case COL_KEY:
                    if (code == -11)
                        message = keyLabel + " must be a single character";
                    if (code == -12)
                        message = lastValue + " unit key already exists. Enter a unique key.";
                    break;
                case COL_SINGULAR:
                    if (code == -13)
                        message = singularLabel + " unit must be at least one character.";
                    if (code == -12)
                        message = lastValue + " already exists in this column. Enter a unique " + singularLabel + " unit.";
                    break;
                case COL_PLURAL:
                    if (code == -13)
                        message = pluralLabel + " unit must be at least one character.";
                    if (code == -12)
                        message = lastValue + " already exists in this column. Enter a unique " + pluralLabel + " unit.";
                    break;
                default:
                    break;
            }
            return message;
        }

        @Override
        public int compareValues(int row, int column, int code) {
            return 2;
        }
    }

    /**
     * The modal dialog holding the toolbar, the sheet panel and the OK/Cancel bar. Its methods do
     * most of the editing work and share the controller's fields, so only one dialog per
     * controller is expected.
     */
    class UnitDialog extends JDialog implements CutNPasteInterface {
        private String title;
        private UnitOkCancelPanel okCancelPanel;
        private UnitTablePanel tablePanel;
        private UnitCellEditListener cellEditListener;
        /**
         * Set to false when CellClipboard.setCutCopy returns false; windowOpened then skips
         * focusing the last row's key cell.
         */
        private boolean saveOnClose = true;

        public UnitDialog(JFrame frame, String dialogTitle) {
            super(frame, "Setup Units for " + dialogTitle, true);
            logger.debug("UnitDialog is initialized.");
            setDefaultCloseOperation(0);
            title = dialogTitle;
            // dialog becomes the parent for the JOptionPane messages raised by the checker and the
            // validation and paste paths.
            dialog = this;
            // The sheet must exist before bindActions, initValidator and UnitTable, which all use
            // it. The change listener is added only further down, after fillRows and
            // configureSheet, so the initial fill is not reported as an edit.
            createWorkSheet();
            workBook.adjustUpdateDepth(false);
            fillRows(false);
            configureSheet();
            bindActions();
            initValidator();
            Container contentPane = getContentPane();
            table = new UnitTable(columnIndexes);
            dialogButton = new RecalculateButton();
            dialogButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    try {
                        // The recalculate button saves without closing, because exitDialog is
                        // false; validation and the pending-edit rules are the same as for OK.
                        saveUnitsAction(false);
                    } catch (MenuItemException ignored) { }
                }
            });
            table.add(dialogButton);
            contentPane.add(table, BorderLayout.NORTH);
            okCancelPanel = new UnitOkCancelPanel();
            tablePanel = new UnitTablePanel();
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, 1));
            panel.add(tablePanel);
            panel.add(okCancelPanel);
            contentPane.add(panel);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent event) {
                    if (saveOnClose)
                        TableUtil.focusLastRowCell(sheet, COL_KEY);
                    sheet.requestFocus();
                }

                @Override
                public void windowClosing(WindowEvent event) {
                    logger.info("Setup Units window is closed.");
                    EPProperties properties = EPProperties.getInstance();
                    properties.saveDialogBounds("UNIT_DIALOG", getDialog());
                    if (sheet != null)
                        properties.saveColumnWidths("UNIT_DIALOG", sheet.getTable().getColumnModel());
                    cancelDialog();
                }

                @Override
                public void windowActivated(WindowEvent event) {
                    try {
                        BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[] {
                            table.addButton, ((ReportToolBar) table).deleteButton
                        });
                    } catch (MenuItemException ignored) { }
                }
            });
            cellEditListener = new UnitCellEditListener();
            sheet.addCellChangeListener(cellEditListener);
            sheet.setEditMode(SpreadsheetPanel.SELECT_COLUMNS);
            bindKeyStrokes();
            // A false result turns off saveOnClose and, through it, the last-row focus in
            // windowOpened.
            if (!CellClipboard.setCutCopy(sheet, BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport()))
                saveOnClose = false;
            workBook.adjustUpdateDepth(true);
            // Registers the controller, not the dialog, with the document's dialog registry, so
            // the registry works through the DialogProvider methods.
            BudgetAppState.getInstance().getStatusBar().documentManager.getDialogRegistry()
                    .register(UnitSetupDialogController.this);
            sheet.requestFocus();
            sheet.selectCell(sheet.getNbrRows() - 1, COL_KEY);
            EPProperties properties = EPProperties.getInstance();
            // Bounds and column widths saved under "UNIT_DIALOG" by OK, Cancel and window close
            // are restored here, with the literal values used when nothing is stored.
            properties.restoreDialogLocationAndSize("UNIT_DIALOG", this, 400, 351, 431, 299);
            if (sheet != null)
                properties.restoreColumnWidths("UNIT_DIALOG", sheet.getTable().getColumnModel(),
                        "84,88,77,123");
        }

        /**
         * Binds menu-shortcut chords on the sheet to select-all (after committing the edit), to
         * delete and insert through the toolbar buttons, and to the copy, cut and paste row
         * actions. An unmodified key runs SheetKeyActions.bindRowSelectionActions.
         */
        private final void bindKeyStrokes() {
            try {
                sheet.bindAction(KeyStroke.getKeyStroke(65, EPBudgeting.menuShortcutMask, false), new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        try {
                            sheet.commitPendingEdit();
                            sheet.selectAll();
                        } catch (MenuItemException ignored) { }
                    }
                });
                sheet.bindAction(KeyStroke.getKeyStroke(68, EPBudgeting.menuShortcutMask, false), new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        try {
                            ((ReportToolBar) table).deleteButton.doClick();
                        } catch (MenuItemException ignored) { }
                    }
                });
                sheet.bindAction(KeyStroke.getKeyStroke(73, EPBudgeting.menuShortcutMask, false), new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        try {
                            table.addButton.doClick();
                        } catch (MenuItemException ignored) { }
                    }
                });
                sheet.bindAction(KeyStroke.getKeyStroke(67, EPBudgeting.menuShortcutMask, false), new UnitCopyRowAction());
                sheet.bindAction(KeyStroke.getKeyStroke(88, EPBudgeting.menuShortcutMask, false), new UnitCutRowAction());
                sheet.bindAction(KeyStroke.getKeyStroke(86, EPBudgeting.menuShortcutMask, false), new UnitPasteRowAction());
                sheet.bindAction(KeyStroke.getKeyStroke(127, 0, false), new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        try {
                            SheetKeyActions.bindRowSelectionActions(sheet);
                        } catch (MenuItemException ignored) { }
                    }
                });
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Copies the sheet selection to CellClipboard with the current navigation report;
         * UnitCopyRowAction and the Copy Text menu item call this.
         */
        public void saveUnits() {
            try {
                CellClipboard.copySelection(sheet, BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport());
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Cuts the sheet selection through CellClipboard with the current navigation report;
         * UnitCutRowAction and the Cut Text menu item call this.
         */
        public void cancelUnits() {
            try {
                CellClipboard.cutSelection(sheet, BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport());
            } catch (SelectionGuardException ignored) { }
        }

        @Override
        public void paste() {
            CellRange2[] clipboardRanges = WorkBook.getClipboardItems();
            if (clipboardRanges != null && clipboardRanges.length != 0) {
                CellRange2[] selectedRanges = sheet.getSelectedRows();
                if (selectedRanges != null && selectedRanges.length != 0) {
                    // Sheets are compared by reference, so rows copied inside this sheet take the
                    // else path here; pasteAction sends such row clipboards to pasteRows instead.
                    if (clipboardRanges[0].getSheet() != selectedRanges[0].getSheet()
                            && clipboardRanges[0].getSheet().toString().startsWith("Unit")
                            && clipboardRanges[0].getType() == CellRange2.TYPE_ROWS && selectedRanges[0].getType() == CellRange2.TYPE_ROWS) {
                        for (int i = 0; i < clipboardRanges.length; i++) {
                            // Every row of every clipboard range is checked in all three columns
                            // before anything is pasted, and the first match stops the whole
                            // paste.
                            for (int row = clipboardRanges[i].getStart().getRow(); row <= clipboardRanges[i].getEnd().getRow(); row++) {
                                String key = clipboardRanges[i].getSheet().getFormula(row, COL_KEY);
                                if (sheet.findCellInRange(0, COL_KEY, sheet.getNbrRows() - 1, COL_KEY, key,
                                        66) != null) {
                                    logger.error("Paste Error - Pasting these rows would create duplicate Unit Keys and is not allowed.");
                                    JOptionPane.showMessageDialog(dialog, "Pasting these rows would create duplicate Unit Keys and is not allowed",
                                            "Paste Error", 0);
                                    return;
                                }
                                String singular = clipboardRanges[i].getSheet().getFormula(row, COL_SINGULAR);
                                if (sheet.findCellInRange(0, COL_SINGULAR, sheet.getNbrRows() - 1, COL_SINGULAR, singular,
                                        66) != null) {
                                    logger.error("Paste Error - Pasting these rows would create duplicate Units (singular) and is not allowed.");
                                    JOptionPane.showMessageDialog(dialog, "Pasting these rows would create duplicate Units (singular) and is not allowed",
                                            "Paste Error", 0);
                                    return;
                                }
                                String plural = clipboardRanges[i].getSheet().getFormula(row, COL_PLURAL);
                                if (sheet.findCellInRange(0, COL_PLURAL, sheet.getNbrRows() - 1, COL_PLURAL, plural,
                                        66) != null) {
                                    logger.error("Paste Error - Pasting these rows would create duplicate Units (plural) and is not allowed.");
                                    JOptionPane.showMessageDialog(dialog, "Pasting these rows would create duplicate Units (plural) and is not allowed",
                                            "Paste Error", 0);
                                    return;
                                }
                            }
                        }
                        sheet.pasteRows(WorkBook.clipboardHasRows());
                    } else {
                        if (clipboardRanges[0].getStart().getColumn() == COL_KEY) {
                            logger.error("Paste Error - Pasting these rows would create duplicate names and is not allowed. Try pasting the cells individually or manually inputting the cell data.");
                            JOptionPane.showMessageDialog(this, "Pasting these cells would create duplicate names and is not allowed. \nTry pasting the cells individually or manually inputting the cell data.",
                                    "Paste Error", 0);
                            return;
                        }
                        // Any other shape, such as several cells or a mix of rows and cells, is
                        // ignored without a message.
                        if (clipboardRanges.length == 1 && clipboardRanges[0].getType() == CellRange2.TYPE_CELL && selectedRanges[0].getType() == CellRange2.TYPE_CELL)
                            sheet.pasteSelection();
                    }
                }
            }
        }

        /**
         * Enables every cell of the sheet, then installs the text popup for the table and the row
         * popup for row headers.
         */
        private final void initValidator() {
            try {
                sheet.setCellsEnabled(true, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
                sheet.setTablePopupMenu(new UnitTextPopupMenu());
                sheet.setRowPopupMenu(new UnitRowPopupMenu(sheet));
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Only the key, singular and plural columns get the validator; the equiv column is
         * corrected by normalizeFactor in UnitCellEditListener.
         */
        private final void bindActions() {
            try {
                cellValidator = new UnitCellValidator();
                sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_KEY, cellValidator);
                sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_SINGULAR, cellValidator);
                sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_PLURAL, cellValidator);
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Counts the same way as UnitDeleteChecker.countDetailLines: only UnitItem slots equal to
         * the unit stored under the key are counted.
         */
        private final int countDetailLinesOf(String key, Report r) {
            int count = 0;
            if (key != null) {
                UnitItem unit = null;
                HashMap map = null;
                if (r != null)
                    map = r.getUnits();
                if (map != null)
                    unit = (UnitItem) map.get(key);
                if (unit != null) {
                    Enumeration enumeration = r.detailLineElements();
                    Object o = null;
                    Object o1 = null;
                    Object o2 = null;
                    while (enumeration.hasMoreElements()) {
                        DetailLine line = (DetailLine) enumeration.nextElement();
                        for (int i = 0; i < line.getUnitCount(); i++) {
                            Object field = line.getUnit(i);
                            if (field != null && field instanceof UnitItem && unit.equals((UnitItem) field))
                                count++;
                        }
                    }
                }
            }
            return count;
        }

        /**
         * Sets the unit of each defined name to null when it equals the key, singular or plural of
         * the unit stored under the key. The unit is found through the report's map, so this must
         * run before saveRowsToMap rebuilds the map without the deleted key.
         */
        private final void clearGlobalUnit(String key, Report r) {
            if (key != null) {
                UnitItem unit = null;
                HashMap map = null;
                if (r != null)
                    map = r.getUnits();
                if (map != null)
                    unit = (UnitItem) map.get(key);
                if (unit != null) {
                    HashMap globals = r.getDefinedNames();
                    Object[] keys = globals.keySet().toArray();
                    Object o = null;
                    if (keys != null) {
                        Object o1 = null;
                        for (int i = 0; i < Array.getLength(keys); i++) {
                            LineItem2 globalItem = (LineItem2) globals.get(keys[i]);
                            if (globalItem != null) {
                                String globalUnit = globalItem.getUnit();
                                if (unit.getName().equals(globalUnit)
                                        || unit.getSingular().equals(globalUnit)
                                        || unit.getPlural().equals(globalUnit))
                                    globalItem.setUnit(null);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Nulls every detail-line unit slot holding a UnitItem equal to the unit under the key.
         * Like clearGlobalUnit, it needs the key still present in the report's map.
         */
        private final void clearDetailUnit(String key, Report r) {
            try {
                if (key != null) {
                    UnitItem unit = null;
                    HashMap map = null;
                    if (r != null)
                        map = r.getUnits();
                    if (map != null)
                        unit = (UnitItem) map.get(key);
                    if (unit != null) {
                        Enumeration enumeration = r.detailLineElements();
                        Object o = null;
                        Object o1 = null;
                        Object o2 = null;
                        while (enumeration.hasMoreElements()) {
                            DetailLine line = (DetailLine) enumeration.nextElement();
                            for (int i = 0; i < line.getUnitCount(); i++) {
                                Object field = line.getUnit(i);
                                if (field != null && field instanceof UnitItem && unit.equals((UnitItem) field))
                                    line.setUnit(i, (Object) null);
                            }
                        }
                    }
                }
            } catch (SelectionGuardException ignored) { }
        }

        private final void cancelDialog() {
            int answer = 0;
            switch (pendingAction) {
                // With nothing pending, the backup map becomes the report's map again and the
                // dialog hides without asking.
                case 0:
                    report.setUnits(backupUnits);
                    units = backupUnits;
                    hideDialog();
                    break;
                case 1:
                    // On a result of 0, the map units refers to is emptied in place, which also
                    // empties the report's map when the two are the same object.
                    answer = JOptionPane.showConfirmDialog(dialog,
                            "Default data for units were added to " + title + ".\n Do you realy want to cancel?",
                            "Confirmation", 0, 3);
                    if (answer == 0) {
                        units.clear();
                        hideDialog();
                        BudgetUtil.removeKeyListenerRecursive(sheet, captureKey);
                        BudgetUtil.removeKeyListenerRecursive(unitDialog, captureKey);
                    }
                    break;
                case 2:
                    answer = JOptionPane.showConfirmDialog(dialog, MessageUtil.cancelChangesMessage("Unit"),
                            "Confirmation", 0, 3);
                    // Only a result of 0 discards the edits; any other answer keeps the dialog
                    // open with the edits intact.
                    if (answer == 0) {
                        report.setUnits(backupUnits);
                        units = backupUnits;
                        // Rewrites the rows from indexedUnits, the sorted snapshot built in show.
                        // It then drops the pending deletions without saving, and finally empties
                        // the sheet before hiding.
                        fillRows(true);
                        sheet.commitPendingEdit();
                        deletedUnits.clear();
                        BudgetUtil.resizeRows(sheet, 0);
                        hideDialog();
                        BudgetUtil.removeKeyListenerRecursive(sheet, captureKey);
                        BudgetUtil.removeKeyListenerRecursive(unitDialog, captureKey);
                    } else {
                        // Declining keeps every edit and the pending state and returns focus to
                        // the sheet.
                        sheet.requestFocus();
                    }
                    break;
                default: break;
            }
        }

        /**
         * validateRows returns true when some row is partly filled; then only a warning naming the
         * three required labels is shown. With edits pending and a last validation code of 0,
         * references to deleted units are cleared, the map is rebuilt and the report is marked
         * modified. With a non-zero code, the rejected value is written back and its editor
         * reopened. exitDialog true hides after saving.
         */
        private final void saveUnitsAction(boolean exitDialog) {
            logger.debug("updateBudget(boolean bExitDialog) method is called.");
            sheet.commitPendingEdit();
            if (!validateRows()) {
                if (pendingAction == 2) {
                    if (hasChanges()) {
                        Report currentReport = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
                        // syncRows must run before saveRowsToMap: it finds each deleted unit
                        // through the map as it was before the rebuild.
                        syncRows();
                        saveRowsToMap();
                        currentReport.setModified(true);
                        if (exitDialog)
                            hideDialog();
                    } else {
                        BudgetAppState appState = BudgetAppState.getInstance();
                        // The printing flag is set around the write-back so that the validator and
                        // the change listener do not run again on the restored text.
                        appState.setPrinting(true);
                        sheet.setCellValue(selectedRow, selectedCol, lastEdited);
                        sheet.selectCells(true, selectedRow, selectedCol, selectedRow, selectedCol);
                        appState.setPrinting(false);
                        sheet.getTable().editCellAt(selectedRow, selectedCol);
                    }
                } else if (exitDialog) {
                    hideDialog();
                }
            } else {
                String labels = keyLabel + ", " + singularLabel + ", and " + pluralLabel;
                JOptionPane.showMessageDialog(dialog, MessageUtil.unitRequiredMessage(labels), "Warning", 2);
            }
        }

        /**
         * Clears the global and detail references of each queued key, then empties the queue so a
         * second save does not clear them again.
         */
        private final void syncRows() {
            Report r = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
            for (int i = 0; i < deletedUnits.size(); i++) {
                String deletedKey = (String) deletedUnits.get(i);
                clearGlobalUnit(deletedKey, r);
                clearDetailUnit(deletedKey, r);
            }
            deletedUnits.clear();
        }

        /**
         * Returns true when changeCount is 0, that is, when the last validated cell passed.
         */
        private final boolean hasChanges() {
            boolean valid = true;
            if (changeCount != 0)
                valid = false;
            return valid;
        }

        /**
         * A row counts as incomplete when any of its four cells is filled but the key, singular or
         * plural is blank. A fully blank row or a row missing only equiv is accepted. For example,
         * "H", "Hour", blank, "1" is incomplete, while "H", "Hour", "Hours", blank is not. The
         * first incomplete row is selected with true and each later one with false.
         */
        private final boolean validateRows() {
            boolean incomplete = false;
            int rowCount = sheet.getNbrRows();
            int incompleteRows = 0;
            for (int row = 0; row < rowCount; row++) {
                boolean blankKey = TableUtil.isCellBlank(sheet, row, COL_KEY);
                boolean blankSingular = TableUtil.isCellBlank(sheet, row, COL_SINGULAR);
                boolean blankPlural = TableUtil.isCellBlank(sheet, row, COL_PLURAL);
                boolean blankEquiv = TableUtil.isCellBlank(sheet, row, COL_EQUIV);
                if ((!blankKey || !blankSingular || !blankPlural || !blankEquiv)
                        && (blankKey || blankSingular || blankPlural)) {
                    if (++incompleteRows == 1) {
                        incomplete = true;
                        sheet.selectRows(true, row, row);
                    } else {
                        sheet.selectRows(false, row, row);
                    }
                }
            }
            return incomplete;
        }

        /**
         * Rebuilds units from the sheet in row order. A row whose old key is found in units reuses
         * that UnitItem, so detail lines already pointing at it follow the edit, and a changed key
         * is renamed in the defined names. Every other row gets a new UnitItem, and plain-text
         * detail units that match its names are replaced by it. Finally the map is cleared and
         * refilled in place, and a recalculation runs.
         */
        private final void saveRowsToMap() {
            Report r = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
            HashMap map = new HashMap();
            Object o = null;
            UnitItem unit = null;
            String[] cells = new String[6];
            int isNew = 0;
            // sequence counts only rows that have a key, so seqNo runs 0, 1, 2 without gaps and
            // matches the row fillRows will use. For example, if rows 0 and 2 have keys and row 1
            // does not, they get seqNo 0 and 1.
            for (int row = 0, sequence = 0; row < sheet.getNbrRows(); row++) {
                for (int column = 0; column < 6; column++) {
                    cells[column] = TableUtil.getCellData(sheet, row, column);
                    if (cells[column] != null)
                        cells[column] = cells[column].trim();
                }
                // Rows whose key cell is null are dropped from the map.
                if (cells[0] != null) {
                    if (cells[4] != null) {
                        if (!cells[4].equals("")) {
                            unit = units.get(cells[4]);
                            if (unit == null) {
                                isNew = 1;
                                unit = new UnitItem();
                            } else {
                                if (!cells[0].trim().equals(cells[4].trim()))
                                    renameReferences(cells[4].trim(), cells[0].trim());
                            }
                        } else {
                            isNew = 1;
                            unit = new UnitItem();
                        }
                    } else {
                        isNew = 1;
                        unit = new UnitItem();
                    }
                    // updateAliases must run before fillUnitFields, while the unit still has its
                    // old singular and plural, so that defined names using the old names switch to
                    // the new cells[1] and cells[2].
                    updateAliases(cells, unit);
                    fillUnitFields(sequence++, cells, unit);
                    if (isNew != 0) {
                        replaceStringReferences(r, unit);
                        isNew = 0;
                    }
                    // Entries are keyed by cells[0]; if two rows share a key, only the later unit
                    // stays in the map.
                    map.put(cells[0], unit);
                }
            }
            units.clear();
            units.putAll(map);
            // After the map is refilled, recalculation runs and the current document's view, if
            // any, is refreshed so the new names and factors show.
            BudgetCalculator.recalculateFromIndex(true, 6);
            if (BudgetAppState.getInstance().getCurrentDocument() != null)
                BudgetAppState.getInstance().getCurrentDocument().refreshView();
            r.setModified(true);
            Object o1 = null;
        }

        /**
         * Compares each defined name's trimmed unit with the unit's current singular first, then
         * its plural, and replaces a match with the new singular or plural text from the row.
         */
        private final void updateAliases(String[] cells, UnitItem unit) {
            try {
                LineItem2 globalItem = null;
                for (Iterator iterator = BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport()
                        .getDefinedNames().values().iterator(); iterator.hasNext(); ) {
                    globalItem = (LineItem2) iterator.next();
                    if (globalItem.getUnit() != null) {
                        if (globalItem.getUnit().trim().equals(unit.getSingular()))
                            globalItem.setUnit(cells[1]);
                        else if (globalItem.getUnit().trim().equals(unit.getPlural()))
                            globalItem.setUnit(cells[2]);
                    }
                }
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Defined names whose trimmed unit equals the old key get the new key. Detail lines are
         * not touched, because they hold the UnitItem itself, which is reused.
         */
        private final void renameReferences(String oldKey, String newKey) {
            LineItem2 globalItem = null;
            for (Iterator iterator = BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport().getDefinedNames()
                    .values().iterator(); iterator.hasNext(); ) {
                globalItem = (LineItem2) iterator.next();
                if (globalItem.getUnit() != null && globalItem.getUnit().trim().equals(oldKey))
                    globalItem.setUnit(newKey);
            }
        }

        /**
         * A null or "No" factor is stored as 0.0, and anything else is parsed, so "12.0" gives
         * 12.0. The method then sets seqNo, key, names and factor on the unit.
         */
        private final void fillUnitFields(int sequence, String[] cells, UnitItem unit) {
            try {
                double factor = 0.0;
                if (cells[3] == null || cells[3].equals("No"))
                    factor = 0.0;
                else
                    factor = Double.parseDouble(cells[3]);
                unit.setSeqNo(sequence);
                unit.setName(cells[0]);
                unit.setSingular(cells[1]);
                unit.setPlural(cells[2]);
                unit.setTotal(factor);
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Only String slots are changed, and the match is exact, case included. For example, a
         * slot holding "Weeks" is replaced by a new unit whose plural is "Weeks".
         */
        private final void replaceStringReferences(Report r, UnitItem unit) {
            Enumeration enumeration = r.detailLineElements();
            Object o = null;
            Object o1 = null;
            Object o2 = null;
            while (enumeration.hasMoreElements()) {
                DetailLine line = (DetailLine) enumeration.nextElement();
                if (line != null) {
                    for (int i = 0; i < line.getUnitCount(); i++) {
                        Object field = line.getUnit(i);
                        if (field instanceof String) {
                            String text = (String) field;
                            if (text.equals(unit.getSingular()) || text.equals(unit.getPlural()))
                                line.setUnit(i, unit);
                        }
                    }
                }
            }
        }

        /**
         * Full teardown: afterwards the listeners are gone, the Unit sheet has been removed from
         * the workbook, deletedUnits is null and the dialog is disposed.
         */
        private final void closeDialog() {
            try {
                okCancelPanel.removeListeners();
                sheet.removeCellChangeListener(cellEditListener);
                deletedUnits = null;
                workBook.removeSheetByName("Unit");
                dispose();
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Resets pendingAction so that a later cancel with no new edits does not prompt; on Mac,
         * BudgetUtil.pauseDefault runs before the dialog hides.
         */
        private final void hideDialog() {
            pendingAction = 0;
            if (EPBudgeting.isMac())
                BudgetUtil.pauseDefault();
            setVisible(false);
        }

        /**
         * Removes only the first entry equal to the key, which is enough because accept adds a key
         * once per confirmed delete.
         */
        private final void removeDeletedUnit(String key) {
            try {
                for (int i = 0; i < deletedUnits.size(); i++) {
                    if (deletedUnits.get(i).equals(key)) {
                        deletedUnits.remove(i);
                        break;
                    }
                }
            } catch (SelectionGuardException ignored) { }
        }

        /**
         * Replaces any equiv entry that is not a positive number with "No": "0", "-3" and "abc"
         * all become "No", while "12" stays. The written "No" raises another change event, but
         * that value equals "No", so nothing more is written. The result is 0 on every path.
         */
        private final int normalizeFactor(int row, int column, String value) {
            double factor = 0.0;
            int i3 = 0;
            try {
                factor = Double.parseDouble(value);
            } catch (NumberFormatException e1) {
                int i4 = -1;
            }
            int result = 0;
            if (!(factor > 0.0) && !value.equals("No")) {
                sheet.setCellValue(row, column, "No");
                result = 0;
            }
            return result;
        }

        /**
         * Moves copied rows within this sheet by renumbering and sorting. For example, copy row 0
         * and select row 3: numberRowsDefault gives rows 1 to 3 the values 2000, 3000 and 4000,
         * base becomes 3000, and row 0 gets 3001. After the sort on column 5 the order is rows 1,
         * 2, 0, 3, so row 0 lands just above the target.
         */
        private final void pasteRows() {
            CellRange2[] clipboardRanges = WorkBook.getClipboardItems();
            if (clipboardRanges != null && clipboardRanges.length > 0) {
                if (clipboardRanges[0].getType() == CellRange2.TYPE_ROWS &&
                        clipboardRanges[0].getSheet().toString().startsWith("Unit")
                        && CellClipboard.getWorksheet() == sheet) {
                    CellRange2[] selectedRanges = sheet.getSelectedRows();
                    if (selectedRanges != null && selectedRanges.length > 0 && selectedRanges[0].getType() == CellRange2.TYPE_ROWS) {
                        int firstRow = clipboardRanges[0].getStart().getRow();
                        int lastRow = clipboardRanges[0].getEnd().getRow();
                        int targetRow = selectedRanges[0].getStart().getRow();
                        numberRowsDefault();
                        int base = Integer.parseInt(TableUtil.getCellData(sheet, targetRow, COL_SEQUENCE)) - 1000;
                        for (int row = firstRow; row <= lastRow; row++)
                            sheet.setCellValue(row, COL_SEQUENCE, String.valueOf(base + row + 1));
                        sortSheetRows();
                        pendingAction = 2;
                    }
                }
            }
        }

        /**
         * Numbers rows 1000, 2000, 3000, … so that pasteRows can fit moved rows into the gaps
         * between them.
         */
        public final void numberRowsDefault() {
            for (int row = 0; row < sheet.getNbrRows(); row++)
                sheet.setCellValue(row, COL_SEQUENCE, String.valueOf((row + 1) * 1000));
        }

        /**
         * Copies every cell into a string grid, sorts it by the sequence column with
         * StringTableSorter, writes it back between beginUpdate and recalculate, and then
         * refreshes the table.
         */
        public final void sortSheetRows() {
            try {
                String[][] values = new String[sheet.getNbrRows()][];
                int columnCount = sheet.getModelColumnCount();
                for (int row = 0; row < sheet.getNbrRows(); row++) {
                    values[row] = new String[columnCount];
                    for (int column = 0; column < columnCount; column++)
                        values[row][column] = sheet.getCellValue(row, column);
                }
                StringTableSorter.sortByColumn(values, 5);
                workBook.beginUpdate();
                for (int row = 0; row < values.length; row++) {
                    for (int column = 0; column < values[row].length; column++)
                        sheet.setCellValue(row, column, values[row][column]);
                }
                workBook.recalculate();
                workBook.adjustUpdateDepth(false);
                sheet.getTable().refreshAll();
                workBook.adjustUpdateDepth(true);
            } catch (SelectionGuardException | InvalidException ignored) { }
        }

        /**
         * Saves the dialog bounds and column widths before saveUnitsAction(true), so they are
         * stored even when the save then stops on a validation warning.
         */
        class UnitOkAction implements ActionListener {
            public UnitOkAction() {
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                logger.debug("OK Action is preformed.");
                EPProperties properties = EPProperties.getInstance();
                properties.saveDialogBounds("UNIT_DIALOG", getDialog());
                if (sheet != null)
                    properties.saveColumnWidths("UNIT_DIALOG", sheet.getTable().getColumnModel());
                saveUnitsAction(true);
            }
        }

        /**
         * Saves the dialog bounds and column widths, then runs the same cancelDialog logic as
         * closing the window.
         */
        class UnitCancelAction implements ActionListener {
            public UnitCancelAction() {
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                logger.debug("CancelAction is preformed.");
                EPProperties properties = EPProperties.getInstance();
                properties.saveDialogBounds("UNIT_DIALOG", getDialog());
                if (sheet != null)
                    properties.saveColumnWidths("UNIT_DIALOG", sheet.getTable().getColumnModel());
                cancelDialog();
            }
        }

        /**
         * The listeners added here are removed again by closeDialog through removeListeners.
         */
        class UnitOkCancelPanel extends ButtonBarPanel {
            private UnitCancelAction cancelAction;
            private UnitOkAction okAction;

            public UnitOkCancelPanel() {
                logger.debug("UnitOkCancel is initialized.");
                cancelAction = new UnitCancelAction();
                okAction = new UnitOkAction();
                cancelButton.addActionListener(cancelAction);
                okButton.addActionListener(okAction);
            }

            public void removeListeners() {
                try {
                    okButton.removeActionListener(okAction);
                    cancelButton.removeActionListener(cancelAction);
                } catch (MenuItemException ignored) { }
            }
        }

        /**
         * Places the controller's sheet in the center of a panel with an empty titled border.
         */
        class UnitTablePanel extends JPanel {
            public UnitTablePanel() {
                setLayout(new BorderLayout());
                setBorder(EPUI.createTitledBorder(""));
                add(sheet, "Center");
            }
        }

        class UnitCellEditListener implements CellChangeListener {
            public UnitCellEditListener() {
            }

            @Override
            public void onCellChanging(CellChangeEvent2 event) {
            }

            @Override
            public void onCellChanged(CellChangeEvent2 event) {
                // Writes made while the printing flag is set are ignored; every other change marks
                // edits pending, including changes in the hidden columns.
                if (!BudgetAppState.getInstance().getPrinting()) {
                    pendingAction = 2;
                    workBook.adjustUpdateDepth(false);
                    String value = event.getValue();
                    CellReference2 cell = event.getCell();
                    int row = cell.getRow();
                    int column = cell.getColumn();
                    switch (column) {
                        case COL_KEY:
                            // A lowercase key is rewritten in uppercase. That rewrite raises
                            // another event whose text is already uppercase, so the rewriting
                            // stops there.
                            if (!event.getFormula().equals(event.getFormula().toUpperCase()))
                                sheet.setCellValue(row, column, event.getFormula().toUpperCase());
                            break;
                        case COL_EQUIV:
                            normalizeFactor(row, column, value);
                            break;
                        case COL_OLD_KEY:
                            // When a non-blank old key arrives in the hidden column, it is taken
                            // off deletedUnits, so saving no longer clears that unit's references.
                            if (value != null && value.trim().length() > 0)
                                removeDeletedUnit(value);
                            break;
                        default:
                            break;
                    }
                    workBook.adjustUpdateDepth(true);
                }
            }
        }

        /**
         * Holds the menu items by constructor position, not by label. As UnitRowPopupMenu builds
         * it, insertRowItem is Cut Row, deleteRowItem is Copy Row, copyRowItem is Paste Row,
         * cutRowItem is Insert Row and pasteRowItem is Delete Row. The three-item constructor
         * leaves the last two fields null.
         */
        class UnitRowPopupListener implements PopupMenuListener {
            private JMenuItem insertRowItem;
            private JMenuItem deleteRowItem;
            private JMenuItem copyRowItem;
            private JMenuItem cutRowItem;
            private JMenuItem pasteRowItem;
            private SpreadsheetPanel sheet;

            public UnitRowPopupListener(JMenuItem firstItem, JMenuItem secondItem, JMenuItem thirdItem,
                    SpreadsheetPanel targetSheet) {
                insertRowItem = firstItem;
                deleteRowItem = secondItem;
                copyRowItem = thirdItem;
                sheet = targetSheet;
            }

            public UnitRowPopupListener(JMenuItem firstItem, JMenuItem secondItem, JMenuItem thirdItem,
                    JMenuItem fourthItem, JMenuItem fifthItem, SpreadsheetPanel targetSheet) {
                insertRowItem = firstItem;
                deleteRowItem = secondItem;
                copyRowItem = thirdItem;
                cutRowItem = fourthItem;
                pasteRowItem = fifthItem;
                sheet = targetSheet;
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent event) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                CellRange2[] selectedRanges = sheet.getSelectedRows();
                if (selectedRanges != null && selectedRanges.length > 0 && selectedRanges[0].getType() == CellRange2.TYPE_ROWS) {
                    insertRowItem.setEnabled(true);
                    deleteRowItem.setEnabled(true);
                } else {
                    insertRowItem.setEnabled(false);
                    deleteRowItem.setEnabled(false);
                }
                CellRange2[] clipboardRanges = WorkBook.getClipboardItems();
                if (clipboardRanges != null && clipboardRanges.length > 0 && clipboardRanges[0].getType() == CellRange2.TYPE_ROWS
                        && clipboardRanges[0].getSheet().toString().startsWith("Unit")) {
                    if (WorkBook.clipboardHasRows() || WorkBook.clipboardHasColumns()) {
                        if (CellClipboard.getWorksheet() == UnitSetupDialogController.this.sheet)
                            copyRowItem.setEnabled(true);
                        else
                            copyRowItem.setEnabled(false);
                    } else {
                        if (CellClipboard.getWorksheet() != UnitSetupDialogController.this.sheet)
                            copyRowItem.setEnabled(true);
                        else
                            copyRowItem.setEnabled(false);
                    }
                } else {
                    copyRowItem.setEnabled(false);
                }
                if (BudgetMenuBar.isViewOnly()) {
                    cutRowItem.setEnabled(false);
                    deleteRowItem.setEnabled(false);
                    insertRowItem.setEnabled(false);
                    pasteRowItem.setEnabled(false);
                    copyRowItem.setEnabled(false);
                }
            }
        }

        /**
         * Row-header popup offering copy, cut and paste of rows plus insert and delete; the insert
         * and delete items reuse the toolbar's row listeners. setLightWeightPopupEnabled(false)
         * gives it a heavyweight popup.
         */
        class UnitRowPopupMenu extends JPopupMenu {
            public JMenuItem insertRowItem;
            public JMenuItem deleteRowItem;
            public JMenuItem copyRowItem;
            public JMenuItem cutRowItem;
            public JMenuItem pasteRowItem;

            public UnitRowPopupMenu(SpreadsheetPanel targetSheet) {
                setLightWeightPopupEnabled(false);
                copyRowItem = new JMenuItem("Copy Row");
                copyRowItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
                copyRowItem.addActionListener(new UnitCopyRowAction());
                add(copyRowItem);
                cutRowItem = new JMenuItem("Cut Row");
                cutRowItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
                cutRowItem.addActionListener(new UnitCutRowAction());
                add(cutRowItem);
                pasteRowItem = new JMenuItem("Paste Row");
                pasteRowItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
                pasteRowItem.addActionListener(new UnitPasteRowAction());
                add(pasteRowItem);
                addSeparator();
                insertRowItem = new JMenuItem("Insert Row");
                insertRowItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
                insertRowItem.addActionListener(new UnitInsertRowListener());
                add(insertRowItem);
                addSeparator();
                deleteRowItem = new JMenuItem("Delete Row");
                deleteRowItem.setIcon(new ImageIcon(EPUI.getImage("common/rowdelete16.png")));
                deleteRowItem.addActionListener(new UnitDeleteRowListener());
                add(deleteRowItem);
                addPopupMenuListener(new UnitRowPopupListener(cutRowItem, copyRowItem, pasteRowItem,
                        insertRowItem, deleteRowItem, targetSheet));
            }
        }

        class UnitTextPopupMenu extends JPopupMenu {
            public JMenuItem cutItem;
            public JMenuItem copyItem;
            public JMenuItem pasteItem;

            /**
             * Text popup for cell selections. Copy and cut are enabled only for a selection that
             * is not made of whole rows, and paste only for a clipboard that is not rows. A
             * MenuException2 while checking leaves the items as they were.
             */
            public UnitTextPopupMenu() {
                setLightWeightPopupEnabled(false);
                copyItem = new JMenuItem("Copy Text");
                copyItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
                copyItem.addActionListener(new UnitCopyRowAction());
                add(copyItem);
                cutItem = new JMenuItem("Cut Text");
                cutItem.setIcon(new ImageIcon(EPUI.getImage("common/cut16.png")));
                cutItem.addActionListener(new UnitCutRowAction());
                add(cutItem);
                pasteItem = new JMenuItem("Paste Text");
                pasteItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
                pasteItem.addActionListener(new UnitPasteRowAction());
                add(pasteItem);
                addPopupMenuListener(new PopupMenuListener() {
                    @Override
                    public void popupMenuCanceled(PopupMenuEvent event) {
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
                    }

                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                        try {
                            CellRange2[] selectedRanges = sheet.getSelectedRows();
                            if (selectedRanges != null && selectedRanges.length > 0 && selectedRanges[0].getType() != CellRange2.TYPE_ROWS) {
                                copyItem.setEnabled(true);
                                cutItem.setEnabled(true);
                            } else {
                                copyItem.setEnabled(false);
                                cutItem.setEnabled(false);
                            }
                            CellRange2[] clipboardRanges = WorkBook.getClipboardItems();
                            if (clipboardRanges != null && clipboardRanges.length > 0 && clipboardRanges[0].getType() != CellRange2.TYPE_ROWS)
                                pasteItem.setEnabled(true);
                            else
                                pasteItem.setEnabled(false);
                        } catch (MenuException2 ignored) { }
                    }
                });
            }
        }

        class UnitCopyRowAction extends AbstractAction implements ActionListener {
            public UnitCopyRowAction() {
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                // Ignored in view-only mode; otherwise it copies through saveUnits.
                try {
                    if (BudgetMenuBar.isViewOnly())
                        return;
                    saveUnits();
                } catch (MenuItemException ignored) { }
            }
        }

        class UnitCutRowAction extends AbstractAction implements ActionListener {
            public UnitCutRowAction() {
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                // Ignored in view-only mode; otherwise it cuts through cancelUnits.
                try {
                    if (BudgetMenuBar.isViewOnly())
                        return;
                    cancelUnits();
                } catch (MenuItemException ignored) { }
            }
        }

        class UnitPasteRowAction extends AbstractAction implements ActionListener {
            public UnitPasteRowAction() {
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    if (BudgetMenuBar.isViewOnly())
                        return;
                    pasteAction();
                } catch (MenuItemException ignored) { }
            }

            /**
             * Only a clipboard taken from this sheet whose first range is rows goes to pasteRows,
             * which moves rows within the sheet. Every other case, including rows copied from
             * another Unit sheet, goes to paste and its duplicate checks.
             */
            private final void pasteAction() {
                try {
                    if (CellClipboard.getWorksheet() == sheet) {
                        if (WorkBook.clipboardHasRows()) {
                            if (WorkBook.getClipboardItems()[0].getType() == CellRange2.TYPE_ROWS)
                                pasteRows();
                            else
                                paste();
                        } else {
                            paste();
                        }
                    } else {
                        paste();
                    }
                } catch (MenuItemException ignored) { }
            }
        }
    }
}
