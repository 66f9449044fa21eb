/*
 * Sets up and runs the topsheet window, a seven-column sheet of categories with account number,
 * description, page, fringe, original, total and variance columns. Each constructor ends in setup,
 * which configures column widths and flags, attaches listeners and key bindings, sizes the frame
 * from LayoutSettings, builds popup menus, adds the tab and saves the widths back. Column widths
 * persist through LayoutSettings topsheet slots 0 to 6, written by saveColumnSettings and read by
 * applyColumnWidths. Paste and applyItems insert categories at the first selected row and record
 * undoable edits, while the inner listeners copy cell edits into the BudgetCategory rows and
 * refresh open dialogs. Most sheet changes sit inside adjustUpdateDepth(false)/(true) pairs.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class TopsheetFrame extends BudgetSheetFrame implements CutNPasteInterface {

    /**
     * Column indexes in the sheet; some calls below use the literal numbers 3, 4 and 6 for the
     * fringe, original and variance columns, so moving a column means updating those too.
     */
    public static final int COLUMN_COUNT = 7;
    public static final int COLUMN_ACCOUNT_NO = 0;
    public static final int COLUMN_DESCRIPTION = 1;
    public static final int COLUMN_PAGE = 2;
    public static final int COLUMN_FRINGE = 3;
    public static final int COLUMN_ORIGINAL = 4;
    public static final int COLUMN_TOTAL = 5;
    public static final int COLUMN_VARIANCE = 6;

    /**
     * Creates a new sheet named aref with COLUMN_COUNT columns in the worksheet manager, then
     * wraps it; the same name becomes the tab title.
     */
    public TopsheetFrame(String aref, int i) {
        super(aref, i);
        worksheetManager.insertSheetWithSize(4, aref, 1, COLUMN_COUNT);
        this.setup(worksheetManager.getSheet(aref), aref, i);
    }

    /**
     * Wraps an existing panel instead of creating a new sheet.
     */
    public TopsheetFrame(SpreadsheetPanel sheetPanel, String aref, int i) {
        super(aref, i);
        this.setup(sheetPanel, aref, i);
    }

    /**
     * The sheet is created and looked up under key, which also becomes sheetKey and sheetCode;
     * aref only supplies the tab title, and sref goes to the superclass.
     */
    public TopsheetFrame(String sref, String aref, String key, int i) {
        super(sref, i);
        this.sheetKey = key;
        this.sheetCode = key;
        worksheetManager.insertSheetWithSize(i, key, 1, COLUMN_COUNT);
        this.setup(worksheetManager.getSheet(key), aref, i);
    }

    /**
     * Order matters: sheet and tabTitle are assigned before any column call uses them, and
     * insertTab restores stored widths before saveColumnSettings writes them back, so a saved
     * layout survives setup unchanged.
     */
    private void setup(SpreadsheetPanel sheetPanel, String arefx, int iny) {

        worksheetManager.adjustUpdateDepth(false);
        this.frameType = iny;
        this.sheet = sheetPanel;
        this.tabTitle = arefx;
        sheet.getTable().getColumnModel().addColumnModelListener(new BudgetSheetFrame.ColumnModelListener());
        sheet.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        sheet.setEditMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sheet.setModified(true);
        sheet.setResizable(false);
        sheet.getTable().setShowGrid(false);
        sheet.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Minimum widths are 60 for the account column, 125 for the description column and 45 for
        // each of the other five.
        sheet.getTable().getColumnModel().getColumn(COLUMN_ACCOUNT_NO).setMinWidth(60);
        sheet.getTable().getColumnModel().getColumn(COLUMN_DESCRIPTION).setMinWidth(125);
        sheet.getTable().getColumnModel().getColumn(COLUMN_PAGE).setMinWidth(45);
        sheet.getTable().getColumnModel().getColumn(COLUMN_FRINGE).setMinWidth(45);
        sheet.getTable().getColumnModel().getColumn(COLUMN_ORIGINAL).setMinWidth(45);
        sheet.getTable().getColumnModel().getColumn(COLUMN_TOTAL).setMinWidth(45);
        sheet.getTable().getColumnModel().getColumn(COLUMN_VARIANCE).setMinWidth(45);

        this.configureTable(sheet);

        // cellTemplate holds a CellEditListener, cellListener a RowChangeListener, keyNavigator a
        // RowSelectionListener and mouseNavigator a RefreshListener.
        cellTemplate = new CellEditListener();
        cellListener = new RowChangeListener();
        keyNavigator = new RowSelectionListener();
        mouseNavigator = new RefreshListener();
        sheetPanel.addItemListener(cellListener);
        sheetPanel.addModelListener(keyNavigator);
        sheetPanel.addChangeListener(mouseNavigator);

        SheetKeyActions.bindNavigationAndEditActions(sheetPanel);
        SheetKeyActions.bindTopsheetNavigationActions(sheetPanel);
        SheetKeyActions.bindInsertTotalActions(sheetPanel);
        SheetKeyActions.bindClearAndNoteActions(sheetPanel);

        Dimension dim;

        // The controller settings flag picks the stored size: the topsheet size when it is off,
        // the Wsd size when it is on.
        if (!controller.getSettings().isEnabled()) {
            dim = LayoutSettings.getInstance().getTopsheetSize();
        } else {
            dim = LayoutSettings.getInstance().getWsdSize();
        }
        // With no stored size, a 625x150 default is saved as both sizes and the group-total, bid
        // and Wsd options are switched on, so this branch runs only until a size has been stored.
        if (dim == null) {
            dim = new Dimension(625, 150);
            LayoutSettings.getInstance().setShowGroupTot(true);
            LayoutSettings.getInstance().setBidOn(true);
            LayoutSettings.getInstance().setWsdOn(true);
            LayoutSettings.getInstance().setWsdSize(dim);
            LayoutSettings.getInstance().setTopsheetSize(dim);
        }

        this.setSize(dim);

        this.loadContent();

        // savedBounds captures the frame after setSize and before the sheet is added to the
        // content pane.
        savedBounds = getBounds();
        this.getContentPane().add(sheet);
        this.addInternalFrameListener(new BudgetSheetFrame.FrameListener());

        this.insertTab();
        this.saveColumnSettings();
        worksheetManager.adjustUpdateDepth(true);
    }

    /**
     * Slot 4 holds the Total width and slot 5 the Original width, the same mapping
     * applyColumnWidths reads, so the pair round-trips. A SheetAccessException skips the remaining
     * writes, including saveColumnLayout.
     */
    public void saveColumnSettings() {
        try {
            LayoutSettings.setTopsheetValue(0, sheet.getColumnWidth(COLUMN_ACCOUNT_NO));
            LayoutSettings.setTopsheetValue(1, sheet.getColumnWidth(COLUMN_DESCRIPTION));
            LayoutSettings.setTopsheetValue(2, sheet.getColumnWidth(COLUMN_PAGE));
            LayoutSettings.setTopsheetValue(3, sheet.getColumnWidth(COLUMN_FRINGE));
            LayoutSettings.setTopsheetValue(5, sheet.getColumnWidth(COLUMN_ORIGINAL));
            LayoutSettings.setTopsheetValue(4, sheet.getColumnWidth(COLUMN_TOTAL));
            LayoutSettings.setTopsheetValue(6, sheet.getColumnWidth(COLUMN_VARIANCE));
            this.saveColumnLayout();
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Restores widths and shows the fringe column (3) per isShowFringeTot; the frame is added as
     * the first tab only when it is not yet visible, so calling this on a shown frame refreshes
     * the layout without adding a second tab.
     */
    public void insertTab() {

        worksheetManager.adjustUpdateDepth(false);

        this.restoreColumnSettings();
        sheet.setColumnShown(LayoutSettings.getInstance().isShowFringeTot(), 3);

        if (!isVisible()) {
            tabbedPane.insertTab(tabTitle, null, new FrameHolderException(tabTitle, this), null, 0);
        }
        worksheetManager.adjustUpdateDepth(true);
    }

    /**
     * Applies captions and column flags, then sets range kind 2 across the account and description
     * columns, fills default rows over columns 3 to 6, and sets cell attribute 1 on those same two
     * columns. applyColumnFlags makes its own depth adjustment, nested inside this one.
     */
    public static void configureTable(SpreadsheetPanel sheetPanel) {

        try {
            // The update depth is raised while the layout is applied and is lowered again as the
            // last step.
            sheetPanel.getWorkBook().adjustUpdateDepth(false);
            TopsheetFrame.applyColumnFlags(sheetPanel);
            sheetPanel.setRangeKind(SpreadsheetPanel.NO_INDEX, COLUMN_ACCOUNT_NO, SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, 2);
            BudgetSheetFrame.fillDefaultRowRange(sheetPanel, 3, 6);
            sheetPanel.setCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_ACCOUNT_NO, 1);
            sheetPanel.setCellAttribute(SpreadsheetPanel.NO_INDEX, COLUMN_DESCRIPTION, 1);
            sheetPanel.getWorkBook().adjustUpdateDepth(true);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    @Override
    public void loadContent() {

        try {

            worksheetManager.adjustUpdateDepth(false);
            sheet.setTablePopupMenu(new BudgetSheetFrame.EditPopupMenu());
            // The column menu is a RowPopupMenu with setHeightItem and setDefaultHeightItem
            // hidden.
            BudgetSheetFrame.RowPopupMenu columnPopupMenu = new BudgetSheetFrame.RowPopupMenu(this);
            columnPopupMenu.setHeightItem.setVisible(false);
            columnPopupMenu.setDefaultHeightItem.setVisible(false);
            sheet.setColumnPopupMenu(columnPopupMenu);
            BudgetSheetFrame.SheetPopupMenu rowPopupMenu = new BudgetSheetFrame.SheetPopupMenu(this);
            sheet.setRowPopupMenu(rowPopupMenu);

            sheet.getRowModel().addListener(this);
            worksheetManager.adjustUpdateDepth(true);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Captions are set first, then the Original (4) and Variance (6) columns are shown or hidden
     * together from the single isShowOrigVar setting.
     */
    public static void applyColumnFlags(SpreadsheetPanel sheetPanel) {
        try {
            sheetPanel.getWorkBook().adjustUpdateDepth(false);
            TopsheetFrame.applyColumnValues(sheetPanel);

            sheetPanel.setColumnShown(LayoutSettings.getInstance().isShowOrigVar(), 4);
            sheetPanel.setColumnShown(LayoutSettings.getInstance().isShowOrigVar(), 6);
            sheetPanel.getWorkBook().adjustUpdateDepth(true);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    public void restoreColumnSettings() {
        try {
            this.applyColumnWidths(sheet);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Reads the slots written by saveColumnSettings; slot 4 sets Total and slot 5 sets Original.
     */
    public static void applyColumnWidths(SpreadsheetPanel sheetPanel) {
        try {
            sheetPanel.setColumnWidth(COLUMN_ACCOUNT_NO, LayoutSettings.getTopsheetValue(0));
            sheetPanel.setColumnWidth(COLUMN_DESCRIPTION, LayoutSettings.getTopsheetValue(1));
            sheetPanel.setColumnWidth(COLUMN_PAGE, LayoutSettings.getTopsheetValue(2));
            sheetPanel.setColumnWidth(COLUMN_FRINGE, LayoutSettings.getTopsheetValue(3));
            sheetPanel.setColumnWidth(COLUMN_TOTAL, LayoutSettings.getTopsheetValue(4));
            sheetPanel.setColumnWidth(COLUMN_ORIGINAL, LayoutSettings.getTopsheetValue(5));
            sheetPanel.setColumnWidth(COLUMN_VARIANCE, LayoutSettings.getTopsheetValue(6));
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Re-applies captions and column visibility, then rewrites the labels of the total rows at the
     * bottom of the sheet.
     */
    public void refreshColumns() {
        try {
            TopsheetFrame.applyColumnFlags(sheet);
            this.updateRowLabels(sheet);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    public static void applyColumnValues(SpreadsheetPanel sheetPanel) {
        try {
            // The caption list for the topsheet section is fetched once, and each column takes its
            // entry from it by index.
            ArrayList aFile = CaptionDialog.getCaptions(CaptionDialog.TOPSHEET_SECTION_INDEX);

            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_SECTION_START), TopsheetFrame.COLUMN_ACCOUNT_NO);
            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_CATEGORY_DESCRIPTION), TopsheetFrame.COLUMN_DESCRIPTION);
            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_PAGE), TopsheetFrame.COLUMN_PAGE);
            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_FRINGE), TopsheetFrame.COLUMN_FRINGE);
            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_TOTAL), TopsheetFrame.COLUMN_TOTAL);
            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_ORIG), TopsheetFrame.COLUMN_ORIGINAL);
            sheetPanel.setColumnName(CaptionDialog.getCaptionAt(aFile, CaptionDialog.TOPSHEET_VAR), TopsheetFrame.COLUMN_VARIANCE);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Walks rows from the bottom up and stops at the first TYPE_PLAIN row, so only the trailing
     * run of non-plain rows is relabelled; null entries are skipped without stopping. E.g. rows
     * [plain, plain, total above the line, grand total]: index 3 gets the grand-total caption,
     * index 2 the above-the-line caption, and index 1 ends the loop.
     */
    private final void updateRowLabels(SpreadsheetPanel sheetPanel) {
        ArrayList flagv = this.getRows();

        BudgetCategory row2;
        for (int bar = flagv.size() - 1; bar >= 0; bar--) {
            row2 = (BudgetCategory) flagv.get(bar);
            if (row2 != null) {
                if (row2.getType() == BudgetLine.TYPE_PLAIN) {
                    break;
                }
                if (row2.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE) {
                    row2.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_ABOVE_THE_LINE));
                } else if (row2.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE) {
                    row2.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_BELOW_THE_LINE));
                } else if (row2.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) {
                    row2.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_ABOVE_AND_BELOW));
                } else if (row2.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
                    row2.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_FRINGES));
                } else if (row2.getType() == BudgetLine.CODE_TOTAL) {
                    row2.setDescription(CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_GRAND_TOTAL));
                }
                // Only the five total codes are written to the description column, and only when
                // the description is non-null; other non-plain rows keep their cell text.
                if (row2.describe() != null && (row2.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE || row2.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE || row2.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW || row2.getType() == BudgetLine.CODE_TOTAL_FRINGES || row2.getType() == BudgetLine.CODE_TOTAL)) {
                    sheetPanel.setCellValue(bar, COLUMN_DESCRIPTION, row2.describe());
                }
            }
        }
    }

    public void refreshSums() {
        try {
            this.adjustSums(sheet);
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Shows or hides Original and Variance from isShowOrigVar and then saves all widths, so the
     * stored layout matches the sheet after a toggle.
     */
    public void adjustSums(SpreadsheetPanel sheetPanel) {

        try {

            boolean fix = LayoutSettings.getInstance().isShowOrigVar();
            int tal = 0;
            int prevw = sheetPanel.getColumnWidth(COLUMN_DESCRIPTION);

            tal = tal + sheetPanel.getColumnWidth(COLUMN_ORIGINAL);
            tal = tal + sheetPanel.getColumnWidth(COLUMN_VARIANCE);

            // Both branches pass the same arguments to setColumnShown.
            if (fix) {
                prevw = prevw - tal;

                sheetPanel.setColumnShown(fix, COLUMN_ORIGINAL);
                sheetPanel.setColumnShown(fix, COLUMN_VARIANCE);
            } else {
                prevw = prevw + tal;
                sheetPanel.setColumnShown(fix, COLUMN_ORIGINAL);
                sheetPanel.setColumnShown(fix, COLUMN_VARIANCE);
            }
            this.saveColumnSettings();
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Pastes clipboard categories at the first selected row. The batch is framed by
     * TopsheetRecalcUndoEdit 0 before any change and 1 after the recalculation, and each pasted
     * row adds its own InsertTopsheetEdit between them.
     */
    @Override
    public void paste() {
        try {

            worksheetManager.adjustUpdateDepth(false);

            Report copyRefFileRef = CellClipboard.getCache();
            Report curFileRef = controller.getNavigationState().getCurrentReport();
            ArrayList paste = (ArrayList) CellClipboard.getCopiedRows();

            // Only a non-empty clipboard whose first element is a BudgetCategory is pasted; each
            // early exit restores the update depth before returning.
            if (paste == null || paste.size() == 0 || !(paste.get(0) instanceof BudgetCategory)) {
                worksheetManager.adjustUpdateDepth(true);
                return;
            }

            if (CellClipboard.isPasteRefused(worksheetManager, sheet, curFileRef, curFileRef.getCategories())) {
                worksheetManager.adjustUpdateDepth(true);
                return;
            }
            // quoteCells[0] is read for every pasted row, so at least one row range must be
            // selected.
            CellRange2[] quoteCells = sheet.getSelectedRows();

            worksheetManager.adjustUpdateDepth(true);

            // Undo edits are added with the depth restored and then readjusted, the same pattern
            // used for each edit below.
            worksheetManager.addUndoableEdit(new TopsheetRecalcUndoEdit(curFileRef, 0));
            worksheetManager.adjustUpdateDepth(false);

            // The category count before pasting; it is passed to reloadRow after each ordinary row
            // and is not updated inside the loop.
            int beforeIdx = curFileRef.getCategories().size();

            for (int bar = 0; bar < paste.size(); bar++) {
                // Charge rows also copy their budget item: the source item comes from the
                // clipboard report, and a match is searched in the current report by equality or
                // name.
                if (((BudgetCategory) paste.get(bar)).getType() == BudgetLine.TYPE_CHARGE) {

                    int baseId = ((BudgetCategory) paste.get(bar)).getContractId();
                    BudgetItem fndItem = copyRefFileRef.getItem(baseId);
                    BudgetItem curItem = this.findMatchingItem(curFileRef, fndItem);

                    // A match that is a different object from the source item, e.g. a same-named
                    // charge already in this report, causes the row to be skipped; no match, or
                    // the very same item, lets it through.
                    if (curItem != null && curItem != fndItem) {
                        continue;
                    }
                    BudgetCategory cat2 = (BudgetCategory) ((BudgetCategory) paste.get(bar)).clone();
                    cat2.setId(curFileRef.getNextId());
                    // The target index is the selection start plus the clipboard position, e.g.
                    // start row 5 puts the third row (bar 2) at row 7.
                    int newIdx = quoteCells[0].getStart().getRow() + bar;

                    // A BudgetItem2 charge goes through insertCategory, whose returned index
                    // replaces newIdx; other charges are added to rows and the sheet directly.
                    if (cat2.getType() == BudgetLine.TYPE_CHARGE && copyRefFileRef.getItem(cat2.getContractId()) instanceof BudgetItem2) {
                        newIdx = curFileRef.insertCategory(newIdx, cat2);

                    } else {
                        this.rows.add(newIdx, cat2);
                        sheet.insertRows(newIdx, 1);
                    }

                    // The item clone is keyed by a separate getNextId call from the category id,
                    // and cat2 is repointed to that key below.
                    int newId = curFileRef.getNextId();
                    BudgetItem preBac = (BudgetItem) fndItem.clone();
                    preBac.setBitNo(newId);

                    // When pasting across reports, a BudgetItem2 clone loses its included lines
                    // and gets an empty excluded-fringe set.
                    if (preBac instanceof BudgetItem2 && CellClipboard.getCache() != curFileRef) {
                        ((BudgetItem2) preBac).clearIncludedLines();
                        ((BudgetItem2) preBac).setExcludedFringes(new BitSet());
                    }

                    // Excluded groups are carried over as an adjustment only when a matching item
                    // exists and the source has some; otherwise the clone's excluded groups are
                    // cleared.
                    if (curItem != null && fndItem.getExcludedGroups() != null) {
                        Account2 adt = BudgetDataManager.refreshLineItem(curFileRef, copyRefFileRef, fndItem.getExcludedGroups());
                        preBac.addAdjustment(adt);
                    } else {
                        preBac.clearExcludedGroups();
                    }

                    // Within one report, the charge record of the source contract is reassigned to
                    // the new id.
                    if (CellClipboard.getCache() == curFileRef) {
                        BudgetGroup member = ContractualChargeDialog2.buildChargeRecord(baseId, curFileRef, "INSERT");
                        ContractualChargeDialog2.assignToRow(newId, member.getChildren(), curFileRef);
                    }

                    curFileRef.putItem(newId, preBac);

                    cat2.setContractId(newId);
                    worksheetManager.adjustUpdateDepth(true);

                    // The edit's context is a fresh charge record for the new id, which
                    // InsertTopsheetEdit.redo passes to insertCharge.
                    worksheetManager.addUndoableEdit(new InsertTopsheetEdit(curFileRef, sheet, cat2, ContractualChargeDialog2.buildChargeRecord(newId, curFileRef, "INSERT"), newIdx));
                    worksheetManager.adjustUpdateDepth(false);
                } else {

                    BudgetCategory cat1 = (BudgetCategory) ((BudgetCategory) paste.get(bar)).clone();

                    // The source id is kept only when pasting within the same report with no
                    // clipboard columns; otherwise a new id is taken.
                    if (WorkBook.clipboardHasColumns() || CellClipboard.getCache() != curFileRef) {
                        cat1.setId(curFileRef.getNextId());
                    }
                    // The rows list and the sheet rows are inserted at the same index so they stay
                    // aligned.
                    this.rows.add(bar + quoteCells[0].getStart().getRow(), cat1);
                    sheet.insertRows(bar + quoteCells[0].getStart().getRow(), 1);

                    // Recomputes the category against the target report and applies the settings
                    // for its page number.
                    BudgetDataManager.refreshCategory(curFileRef, cat1);
                    BudgetDataManager.applySettings(cat1, curFileRef.getPageNumber());

                    // Assumes the copied rows hold a Category at each clipboard offset.
                    if (BudgetAppState.getInstance().getProcessing() && curFileRef == copyRefFileRef) {
                        // While processing a same-report paste, every DetailLine under the
                        // accounts of the copied row in the clipboard list is marked linked; null
                        // line items are skipped.
                        ArrayList datItems = ((BudgetCategory) ((ArrayList) CellClipboard.getCopiedRows()).get(bar)).getLineItems();

                        for (int d = 0; d < datItems.size(); d++) {

                            if (datItems.get(d) == null) {
                                continue;
                            }

                            if (datItems.get(d) instanceof Account) {
                                ArrayList dets = ((Account) datItems.get(d)).getDetails();
                                for (int x = 0; x < dets.size(); x++) {
                                    if (dets.get(x) instanceof DetailLine) {
                                        DetailLine linx = (DetailLine) dets.get(x);
                                        if (linx != null) {
                                            linx.setLinked(true);
                                        }
                                    }
                                }
                            }

                        }
                    }

                    this.reloadRow(beforeIdx);

                    worksheetManager.adjustUpdateDepth(true);
                    worksheetManager.addUndoableEdit(new InsertTopsheetEdit(curFileRef, sheet, cat1, null, quoteCells[0].getStart().getRow() + bar));
                    worksheetManager.adjustUpdateDepth(false);
                }
            }

            // Only a same-report paste refreshes the whole sheet, and it does so with the depth
            // restored for that call.
            if (copyRefFileRef == curFileRef) {
                worksheetManager.adjustUpdateDepth(true);
                BudgetDataManager.refreshSheet(worksheetManager, sheet);
                worksheetManager.adjustUpdateDepth(false);
            }
            // The budget, book map and all totals are recalculated once after the loop, before the
            // closing recalc edit is recorded.
            BudgetDataManager.refreshBudget(curFileRef);
            BudgetDataManager.refreshBookMap();
            BudgetCalculator.recalculateAll();

            worksheetManager.adjustUpdateDepth(true);
            worksheetManager.addUndoableEdit(new TopsheetRecalcUndoEdit(curFileRef, 1));

            // Open contractual and credit dialogs are reloaded with the current selection.
            if (BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null) {
                BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleContractualDialog().setDocumentAndRefresh(BudgetAppState.getInstance().getStatusBar().registry.getSelection(), true);
            }
            if (BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null) {
                BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleCreditDialog().setDocumentAndRefresh(BudgetAppState.getInstance().getStatusBar().registry.getSelection(), true);
            }
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Returns the first charge equal to fndItem at once; otherwise returns the last charge with
     * the same name, or null. E.g. charges A, B named "X" and C named "X", with fndItem named "X"
     * but equal to none, returns C.
     */
    public final BudgetItem findMatchingItem(Report fileRef, BudgetItem fndItem) {
        BudgetItem curItem = null;
        Enumeration itemSet = fileRef.getCharges().elements();

        while (itemSet.hasMoreElements()) {
            BudgetItem item = (BudgetItem) itemSet.nextElement();

            if (item.equals(fndItem)) {
                return item;
            }
            if (item.getName().equals(fndItem.getName())) {
                curItem = item;
            }
        }

        return curItem;
    }

    /**
     * Skips null and TYPE_PLAIN rows; for other rows it sets currency text on columns Original
     * through Variance of row r2, using the current report's default currency.
     */
    public static void applyCategoryFlags(BudgetCategory row, SpreadsheetPanel sheetPanel, int r2) {
        try {
            if (row == null) {
                return;
            }

            int row1 = r2;
            if (row.getType() == BudgetLine.TYPE_PLAIN) {
                return;
            }

            CurrencyFormat mask = BudgetAppState.getInstance().getStatusBar().getNavigationState().getCurrentReport().getDefaultCurrency();

            // Not applied when there is no currency or in display mode 6. A null symbol becomes
            // "".
            if (mask != null && sheetPanel.getDisplayMode() != 6) {
                sheetPanel.setRangeCurrencyText(row1, COLUMN_ORIGINAL, row1, COLUMN_VARIANCE, BudgetUtil.currencyPattern(mask.getActive()), mask.getSeparator(), mask.getDecimal(), mask.getSymbol() != null ? mask.getSymbol() : "");
            }
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Runs only when validateItems accepts the list. Each expression is converted from source into
     * target by combine, the results are inserted at the first selected row, each inserted
     * category is fully recalculated and given target as its context, and rows are reloaded from
     * the pre-insert count.
     */
    @Override
    public void applyItems(List<Expression> list, ProjectData source) throws DuplicateElementException {
        try {
            if (validateItems(list, source)) {
                CellRange2[] selection = getSelectedRanges();
                ProjectData target = getData();
                new ArrayList<>();
                int size = ((Report) target).getCategories().size();
                List converted = new ArrayList<>();
                for (Expression item : list) {
                    converted.add(item.combine(source, target));
                }
                int startRow = selection[0].getStart().getRow();
                List inserted = BudgetDataManager.insertItems((Report) target, converted, startRow, new SourceContext(target), new BudgetContext((Report) target));
                if (inserted != null) {
                    for (int i = 0; i < inserted.size(); i++) {
                        BudgetCalculator.recalculateLineItemFull((BudgetCategory) inserted.get(i), false, true);
                    }
                }
                assignSource(inserted, target);
                reloadRow(size);
            }
        } catch (SheetAccessException ex) {
            return;
        }
    }

    /**
     * Unchecked cast: every element of the list must be a BudgetCategory.
     */
    private final void assignSource(List list, ProjectData source) {
        for (BudgetCategory category : (List<BudgetCategory>) list) {
            category.applyContext(source);
        }
    }

    /**
     * Before a range change, each row from first to last inclusive is replaced in the sheet by a
     * freshly built plain row.
     */
    class RowChangeListener implements CellEventListener {

        @Override
        public void onBeforeChange(CellChangeEvent e) {
            if (e.isRange()) {

                for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
                    BudgetDataManager.refreshRow(BudgetDataManager.buildRow(controller.registry.getSelection(), BudgetLine.TYPE_PLAIN, null, row), sheet, row);
                }
            }
        }

        @Override
        public void onAfterChange(CellChangeEvent e) {
        }
    }

    /**
     * Saves column widths on each change event from the panel.
     */
    class RefreshListener implements EditListener {

        @Override
        public void itemChanged(EditEvent event) {
            try {
                saveColumnSettings();
            } catch (SheetAccessException ex) {
                return;
            }
        }
    }

    class CellEditListener implements CellChangeListener {

        /**
         * Forwards the changing cell's row and column to the fringes and groups dialogs when they
         * are open.
         */
        @Override
        public void onCellChanging(CellChangeEvent2 event) {
            try {
                BudgetAppState appContext = BudgetAppState.getInstance();

                if (appContext.getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null) {
                    appContext.getStatusBar().getBudgetMenu().getVisibleFringesDialog().applyRowRange(event.getCell().getRow(), event.getCell().getColumn());
                }

                if (appContext.getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null) {
                    appContext.getStatusBar().getBudgetMenu().getVisibleGroupsDialog().updateForSelection(event.getCell().getRow(), event.getCell().getColumn());
                }
            } catch (SheetAccessException ex) {
                return;
            }
        }

        @Override
        public void onCellChanged(CellChangeEvent2 event) {

            // Ignores edits while printing, before rows exist, or on rows past the category list,
            // e.g. row 10 when rows holds 10 entries.
            if (rows == null || app.getPrinting() || event.getCell().getRow() >= rows.size()) {
                return;
            }
            // The depth adjustments pair up only on this path, after the early return.
            worksheetManager.adjustUpdateDepth(false);
            BudgetCategory row = (BudgetCategory) rows.get(event.getCell().getRow());
            BudgetDataManager ah = controller.registry;
            ah.getSelection().setModified(true);

            if (event.getCell().getColumn() == COLUMN_ACCOUNT_NO) {

                // The account name is stripped and trimmed before it is stored, then written back
                // so the cell shows the cleaned value.
                row.setName(BudgetDataManager.stripValue(event.getValue()).trim());

                BudgetDataManager.refreshCell(sheet, event.getCell().getRow(), event.getCell().getColumn(), row.getName());
                BudgetDataManager.updateCategory(row);

                // A production-fringes row passes the raw entered value to the production-total
                // row directly below it, when that row exists.
                if (row.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && event.getCell().getRow() + 1 < rows.size()) {
                    BudgetCategory nhtml = (BudgetCategory) rows.get(event.getCell().getRow() + 1);
                    if (nhtml != null && nhtml.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
                        nhtml.setProductionFringeAccount(event.getValue());
                    }
                }
            } else if (event.getCell().getColumn() == COLUMN_DESCRIPTION) {

                // The row's description is set in every case; a following production-total row
                // also receives the text.
                if (row.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && event.getCell().getRow() + 1 < rows.size()) {
                    BudgetCategory nhtml = (BudgetCategory) rows.get(event.getCell().getRow() + 1);
                    if (nhtml != null && nhtml.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
                        row.setDescription(event.getValue());
                        nhtml.setProductionFringeDescription(event.getValue());
                    }

                }
                ah.getSelection().setModified(true);
                row.setDescription(event.getValue());
            }
            // Renames the open sheet windows for this row when its account or description changed.
            if (event.getCell().getColumn() == COLUMN_ACCOUNT_NO || event.getCell().getColumn() == COLUMN_DESCRIPTION) {
                if ((BudgetSheetFrame) ah.getFrameMap().getFrameByKey(row.formatId()) != null) {
                    BudgetInternalFrame.refreshSheetTitles(row);
                    if (EPBudgeting.verbose) {
                        System.out.println("***Renaming Sheets***");
                    }
                }
            }
            worksheetManager.adjustUpdateDepth(true);
        }
    }

    class RowSelectionListener implements ItemsChangedListener {

        @Override
        public void itemsChanged(CellRange2[] range) {

            // Dialogs refresh only for whole-row or whole-sheet selections, but listeners are
            // notified for every selection change.
            if (range[0].getType() == CellRange2.TYPE_ROWS || range[0].getType() == CellRange2.TYPE_ALL) {

                if (controller.getBudgetMenu().getVisibleFringesDialog() != null) {
                    controller.getBudgetMenu().getVisibleFringesDialog().applySelectedRanges(range);
                }

                if (controller.getBudgetMenu().getVisibleGroupsDialog() != null) {
                    controller.getBudgetMenu().getVisibleGroupsDialog().updateForCellRanges(range);
                }

                if (controller.getBudgetMenu().getVisibleContractualDialog() != null) {
                    controller.getBudgetMenu().getVisibleContractualDialog().refreshView();
                }

                if (controller.getBudgetMenu().getVisibleCreditDialog() != null) {
                    controller.getBudgetMenu().getVisibleCreditDialog().refreshView();
                }

                if (EPBudgeting.verbose) {
                    System.out.println("Row Selection");
                }
            }
            notifyListeners();
        }
    }

    /**
     * Returns the description column's caption, or null on SheetAccessException.
     */
    @Override
    public Object getColumnIdentifier() {
        try {
            return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.TOPSHEET_SECTION_INDEX), CaptionDialog.TOPSHEET_CATEGORY_DESCRIPTION);
        } catch (SheetAccessException ex) {
            return null;
        }
    }
}
