/*
 * Builds the Edit menu of a budgeting desktop window and keeps each item's enabled state in step
 * with the active application mode, the selected internal frame, view-only status and the system
 * clipboard. The constructor creates every item with its action listener, then binds keyboard
 * shortcuts through the accelerator manager. bindEditActions dereferences every item field, so it
 * must run after buildItems has assigned them. Each time the menu opens, menuSelected recomputes
 * Undo, Redo, Paste and Find Next, while refreshMenuState resets the mode-specific items. Actions
 * reach the current document, sheet and undo history through the BudgetAppState singleton and its
 * status bar.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The menu registers itself as its own MenuListener so it can react to being opened and cancelled.
 * The public boolean flags are shared state that other code sets between openings.
 */
public class EditMenu extends JMenu implements MenuListener
{
    /**
     * Equals the text that buildItems passes as a literal when it creates applyCreditItem.
     */
    public static final String applyCreditLabel = "Apply a Credit";
    /**
     * Item fields are public and are assigned in buildItems or the two item setters, so they stay
     * null until the constructor has run buildItems.
     */
    public JMenuItem undoItem;
    public JMenuItem redoItem;
    public JMenuItem deleteRowItem;
    public JMenuItem cutItem;
    public JMenuItem copyItem;
    public JMenuItem pasteItem;
    public JMenuItem clearItem;
    public JMenuItem selectAllItem;
    public JMenuItem findItem;
    public JMenuItem findNextItem;
    public JMenuItem findReplaceItem;
    public JMenuItem insertRowItem;
    public JMenuItem insertProductionTotalItem;
    public JMenuItem insertContractualChargeItem;
    public JMenuItem applyCreditItem;
    public JMenuItem insertSubtotalAdjustmentItem;
    public JMenuItem insertSubtotalItem;
    /**
     * Set from outside through the setters. refreshEditItems reads cutEnabled to enable Undo and
     * copyEnabled to enable Redo, and it reads pasteEnabled as one of the two conditions for
     * Paste.
     */
    public boolean cutEnabled;
    public boolean copyEnabled;
    public boolean pasteEnabled;
    public boolean reserveEnabled;
    /**
     * Remembered Find state, initially true, which refreshMenuState uses to restore Find to
     * whatever setFindEnabled last chose.
     */
    private boolean findEnabled;
    /**
     * Set once by the static initializer, which runs at class load and so before any constructor
     * logs through it.
     */
    private static LoggerManager.LoggerWrapper log;
    
    /**
     * All flags start false except findEnabled. The items are built before the menu adds itself as
     * listener, so menuSelected runs only once the item fields exist.
     */
    public EditMenu() {
        super("Edit");
        this.cutEnabled = false;
        this.copyEnabled = false;
        this.pasteEnabled = false;
        this.reserveEnabled = false;
        this.findEnabled = true;
        EditMenu.log.debug("EditMenu is initialized.");
        this.buildItems();
        this.setMnemonic(69);
        this.addMenuListener(this);
    }
    
    /**
     * Runs just before the popup shows, so Undo, Redo, Paste and Find Next reflect the state at
     * that moment. An EditSessionException stops the refresh partway and leaves the remaining
     * items as they were.
     */
    public void menuSelected(final MenuEvent e) {
        try {
            this.refreshEditItems();
            this.updateFindNextState();
        }
        catch (EditSessionException ignored) {}
    }
    
    public void menuDeselected(final MenuEvent e) {
    }
    
    /**
     * When the menu closes without a choice, keyboard focus is handed back to the frame through
     * the status bar.
     */
    public void menuCanceled(final MenuEvent e) {
        try {
            BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
        }
        catch (EditSessionException ignored) {}
    }
    
    /**
     * Enables Find Next only when the active report has a find operation that succeeded. With no
     * active report the item keeps its current state, so the enable set by the Find action
     * survives.
     */
    private final void updateFindNextState() {
        final Report r = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport();
        if (r != null) {
            final FindReplaceOperation findOperation = r.getFindOperation();
            this.findNextItem.setEnabled(findOperation != null && findOperation.isSucceeded());
        }
    }
    
    /**
     * Works on the selected frame of the second desktop pane, and changes nothing when there is no
     * pane. A frame that is neither a BoundsHolder nor a BudgetSheetFrame turns Undo, Redo and
     * Paste off. Otherwise view-only mode turns all three off, and outside it Undo follows
     * cutEnabled and Redo follows copyEnabled.
     */
    public void refreshEditItems() {
        final JDesktopPane pane = BudgetAppState.getInstance().getSecondDesktopPane();
        if (pane != null) {
            if (!(pane.getSelectedFrame() instanceof BoundsHolder) && !(pane.getSelectedFrame() instanceof BudgetSheetFrame)) {
                this.undoItem.setEnabled(false);
                this.redoItem.setEnabled(false);
                this.pasteItem.setEnabled(false);
            }
            else {
                this.undoItem.setEnabled(!BudgetMenuBar.isViewOnly() && this.cutEnabled);
                this.redoItem.setEnabled(!BudgetMenuBar.isViewOnly() && this.copyEnabled);
                // Paste is on when pasteEnabled is set or when canPasteInto finds clipboard text
                // for the frame. Because the clipboard is read at every refresh, text copied in
                // other programs since the last opening counts.
                this.pasteItem.setEnabled(!BudgetMenuBar.isViewOnly() && (this.pasteEnabled || canPasteInto(pane.getSelectedFrame())));
            }
        }
    }
    
    /**
     * Resets every item for the current app mode. Each switch case has no break and falls into the
     * next, so a lower case enables a superset of the cases below it. For example, mode 4 enables
     * the production-total, charge and credit items, skips the subtotal pair, then enables row
     * editing, cut, clear and copy, and ends with Select All and the find group. Modes 8 and 9
     * reach only that last group.
     */
    public void refreshMenuState() {
        try {
            final int activeApp = BudgetAppState.getInstance().getActiveApp();
            final Report r = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport();
            // Leave the menu untouched for ordinary reports in modes 10 and 0
            if (r != null && r.getProtectionLevel() != -6 && r.getProtectionLevel() != -3 && (activeApp == 10 || activeApp == 0)) {
                return;
            }
            // Visible items are disabled through the status bar and the five special items are
            // disabled explicitly. A mode with no case, such as 3, therefore re-enables none of
            // them.
            BudgetAppState.getInstance().getStatusBar().disableVisibleItems(this);
            this.insertProductionTotalItem.setEnabled(false);
            this.insertContractualChargeItem.setEnabled(false);
            this.applyCreditItem.setEnabled(false);
            this.insertSubtotalAdjustmentItem.setEnabled(false);
            this.insertSubtotalItem.setEnabled(false);
            switch (activeApp) {
                case 1:
                case 4: {
                    this.insertProductionTotalItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    this.insertContractualChargeItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    this.applyCreditItem.setEnabled(!BudgetMenuBar.isViewOnly());
                }
                case 5:
                case 6: {
                    // Mode 5 passes through here without the subtotal items; only mode 6 gets
                    // them, together with everything below.
                    if (activeApp == 6) {
                        this.insertSubtotalAdjustmentItem.setEnabled(!BudgetMenuBar.isViewOnly());
                        this.insertSubtotalItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    }
                }
                case 2:
                case 7: {
                    this.insertRowItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    this.deleteRowItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    this.cutItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    this.clearItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    // Undo, Redo and Paste are recomputed here from the frame and the clipboard,
                    // not from the mode.
                    this.refreshEditItems();
                    this.copyItem.setEnabled(!BudgetMenuBar.isViewOnly());
                }
                case 8:
                case 9: {
                    this.selectAllItem.setEnabled(!BudgetMenuBar.isViewOnly());
                    // The find items are enabled only when the app state's X offset is positive.
                    // At zero or below, Select All is the only item this group turns on.
                    if (BudgetAppState.getInstance() != null && BudgetAppState.getInstance().getOffsetX() > 0) {
                        // Find follows the remembered findEnabled rather than view-only status, so
                        // it can stay available in view-only mode.
                        this.findItem.setEnabled(this.findEnabled);
                        this.findReplaceItem.setEnabled(!BudgetMenuBar.isViewOnly());
                        this.updateFindNextState();
                        // A form pane titled GlobalSetupTable, matched without regard to case,
                        // gets Cut and Copy even in modes 8 and 9, which otherwise leave them off.
                        if (BudgetAppState.getInstance().getFormPane() != null && BudgetAppState.getInstance().getFormPane().getTitle().equalsIgnoreCase("GlobalSetupTable")) {
                            this.cutItem.setEnabled(!BudgetMenuBar.isViewOnly());
                            this.copyItem.setEnabled(!BudgetMenuBar.isViewOnly());
                        }
                        break;
                    }
                    break;
                }
            }
        }
        catch (EditSessionException ignored) {}
    }
    
    /**
     * Creates the items in display order with separators, each with its icon, mnemonic and
     * listener, and then calls bindEditActions. An EditSessionException while building skips the
     * rest, including the shortcut bindings, and leaves the later item fields null.
     */
    public void buildItems() {
        try {
            EditMenu.log.info("createEditMenu() method is called. ");
            this.undoItem = this.add("Undo");
            this.undoItem.setIcon(IconCache.getInstance().loadIcon("common/undo16.png"));
            this.undoItem.setMnemonic(85);
            this.undoItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Undo action is performed.");
                    // An entry its editor refused is the last step: Undo drops it and undoes nothing else.
                    if (FormulaCellEditor.getActiveEditor() != null && FormulaCellEditor.getActiveEditor().getInvalid()) {
                        FormulaCellEditor.getActiveEditor().cancelCellEditing();
                        return;
                    }
                    // The form pane becomes the focused frame and its pending cell edit is
                    // committed first. This makes a value still being typed part of the history
                    // before undo runs.
                    BudgetAppState.getInstance().getStatusBar().setFocusedFrame(BudgetAppState.getInstance().getFormPane());
                    if (BudgetAppState.getInstance().getStatusBar().getFocusedFrame() != null) {
                        BudgetAppState.getInstance().getStatusBar().getFocusedFrame().commitPendingEdit();
                    }
                    // The chain assumes an active budget frame with an active sheet; only the
                    // final sheet is checked for null.
                    final SpreadsheetPanel sheet = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame().getActiveSheet().getSheet();
                    if (sheet != null) {
                        sheet.requestFocus();
                    }
                    // Predefined cursor 3 is the wait cursor and 0 is the default cursor. The wait
                    // cursor is shown across the whole main frame while the selection state's undo
                    // runs.
                    EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), Cursor.getPredefinedCursor(3));
                    BudgetAppState.getInstance().getStatusBar().getSelectionState().undo();
                    EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), Cursor.getPredefinedCursor(0));
                    if (BudgetAppState.getInstance().getStatusBar().getFocusedFrame() != null) {
                        BudgetAppState.getInstance().getStatusBar().getFocusedFrame().repaint();
                    }
                }
            });
            this.redoItem = this.add("Redo");
            this.redoItem.setIcon(IconCache.getInstance().loadIcon("common/redo16.png"));
            this.redoItem.setMnemonic(82);
            this.redoItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Redo action is performed.");
                    // Redo uses the same commit-then-act order as Undo, but it has no
                    // invalid-editor shortcut and shows no wait cursor.
                    BudgetAppState.getInstance().getStatusBar().setFocusedFrame(BudgetAppState.getInstance().getFormPane());
                    if (BudgetAppState.getInstance().getStatusBar().getFocusedFrame() != null) {
                        BudgetAppState.getInstance().getStatusBar().getFocusedFrame().commitPendingEdit();
                    }
                    BudgetAppState.getInstance().getStatusBar().getSelectionState().redo();
                    if (BudgetAppState.getInstance().getStatusBar().getFocusedFrame() != null) {
                        BudgetAppState.getInstance().getStatusBar().getFocusedFrame().repaint();
                    }
                }
            });
            this.addSeparator();
            (this.cutItem = this.add("Cut")).setIcon(IconCache.getInstance().loadIcon("common/cut16.png"));
            this.cutItem.setMnemonic(84);
            this.cutItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Cut action is performed.");
                        // Cut sets the app-wide saving flag to true, whereas Copy and every Paste
                        // path set it to false.
                        BudgetAppState.getInstance().setSaving(true);
                        // The cells are taken from the form pane, with the active report and the
                        // active config's sheet key passed along.
                        CellClipboard.cutCells(BudgetAppState.getInstance().getFormPane(), BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport(), BudgetAppState.getInstance().getActiveConfig().getSheetKey());
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.copyItem = this.add("Copy")).setIcon(IconCache.getInstance().loadIcon("common/copy16.png"));
            this.copyItem.setMnemonic(67);
            this.copyItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Copy action is performed.");
                        BudgetAppState.getInstance().setSaving(false);
                        CellClipboard.copyCells(BudgetAppState.getInstance().getFormPane(), BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport(), BudgetAppState.getInstance().getActiveConfig().getSheetKey());
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.pasteItem = this.add("Paste")).setIcon(IconCache.getInstance().loadIcon("common/paste16.png"));
            this.pasteItem.setMnemonic(80);
            this.pasteItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Paste action is performed.");
                    final JDesktopPane pane = BudgetAppState.getInstance().getSecondDesktopPane();
                    // The order of checks matters: a frame implementing CutNPasteInterface takes
                    // this branch even if it is also a SheetFrame. That paste runs under the wait
                    // cursor.
                    if (pane.getSelectedFrame() instanceof CutNPasteInterface) {
                        final CutNPasteInterface selectedFrame = (CutNPasteInterface)pane.getSelectedFrame();
                        EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), Cursor.getPredefinedCursor(3));
                        CellClipboard.pasteCells(BudgetAppState.getInstance().getFormPane(), selectedFrame);
                        EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), Cursor.getPredefinedCursor(0));
                    }
                    else if (pane.getSelectedFrame() instanceof SheetFrame) {
                        BudgetAppState.getInstance().getFormPane().pasteSelection();
                    }
                    else {
                        // Any other selected frame, including none, falls back to a paste into the
                        // form pane alone.
                        CellClipboard.pasteCells(BudgetAppState.getInstance().getFormPane());
                    }
                    // Saving is reset after each of the three paste branches.
                    BudgetAppState.getInstance().setSaving(false);
                }
            });
            this.addSeparator();
            (this.insertRowItem = this.add("Insert Row")).setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
            this.insertRowItem.setMnemonic(73);
            this.insertRowItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Insert Row action is performed.");
                    // The selected frame of the active budget frame's desktop is cast to
                    // BudgetSheetFrame. If nothing is selected, the action returns.
                    final BudgetSheetFrame selectedFrame = (BudgetSheetFrame)BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame().getDesktop().getSelectedFrame();
                    if (selectedFrame == null) {
                        return;
                    }
                    if (selectedFrame instanceof SheetFrame) {
                        // Worksheets insert their rows through the clipboard helper, and this path
                        // records no recalculation edits.
                        CellClipboard.insertRows(selectedFrame.getSheet());
                    }
                    else {
                        // The workbook's beginUpdate and endUpdate bracket the change. An insert
                        // edit is recorded with mode 0 before the rows are added and with mode 1
                        // after, so the undo history holds both sides.
                        selectedFrame.getSheet().getWorkBook().beginUpdate();
                        EditMenu.this.addInsertCommand(selectedFrame, 0);
                        final CellRange2[] ranges = selectedFrame.getSheet().getSelectedRows();
                        int rowCount = 0;
                        if (ranges != null && ranges.length > 0) {
                            // Ranges are walked from last to first. Each whole-row or whole-sheet
                            // range adds one row per selected row, one insertRows call at a time;
                            // for rows 3 to 5 the count is 5 - 3 + 1 = 3, so three single-row
                            // inserts run. rowCount ends as the count of the last range handled,
                            // which is the lowest-indexed qualifying one.
                            for (int idx = ranges.length - 1; idx > -1; --idx) {
                                if (ranges[idx].getType() == CellRange2.TYPE_ROWS || ranges[idx].getType() == CellRange2.TYPE_ALL) {
                                    rowCount = ranges[idx].getEnd().getRow() - ranges[idx].getStart().getRow() + 1;
                                    for (int n = 0; n < rowCount; ++n) {
                                        BudgetDataManager.insertRows(1, (String)null);
                                    }
                                }
                            }
                        }
                        // When there is no selection, or only cell ranges, rowCount stays 0 and
                        // exactly one row is inserted.
                        if (rowCount == 0) {
                            BudgetDataManager.insertRows(1, (String)null);
                        }
                        EditMenu.this.addInsertCommand(selectedFrame, 1);
                        selectedFrame.getSheet().getWorkBook().endUpdate();
                    }
                }
            });
            (this.insertProductionTotalItem = this.add("Insert Production Total")).setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
            this.insertProductionTotalItem.setMnemonic(79);
            this.insertProductionTotalItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Insert Production Total action is performed.");
                        // The first panel's updates are held while the line goes in. A topsheet
                        // edit is added with mode 0 before the insertion and with mode 1 after it,
                        // which brackets the insertion in the selection state's undo history.
                        BudgetAppState.getInstance().getFirstPanel().beginUpdate();
                        final Report r = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport();
                        BudgetAppState.getInstance().getStatusBar().getSelectionState().addUndoableEdit(new TopsheetRecalcUndoEdit(r, 0));
                        // The new production-total line takes its caption from the topsheet
                        // section's caption settings.
                        BudgetDataManager.insertRowsOfType(BudgetAppState.getInstance().getStatusBar().getSelectionState(), BudgetLine.TYPE_PRODUCTION_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_PRODUCTION_TOTAL));
                        BudgetAppState.getInstance().getStatusBar().getSelectionState().addUndoableEdit(new TopsheetRecalcUndoEdit(r, 1));
                        BudgetAppState.getInstance().getFirstPanel().endUpdate();
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.insertContractualChargeItem = this.add("Insert Contractual Charge")).setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
            this.insertContractualChargeItem.setMnemonic(72);
            this.insertContractualChargeItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Insert Contractual Charge action is performed.");
                        // Nothing happens when the data manager does not allow a new charge.
                        if (!BudgetDataManager.canInsertCharge()) {
                            return;
                        }
                        final BudgetItem t = new ContractualCharge();
                        // The new charge gets the report's next id as a decimal string before the
                        // dialog opens. The dialog is packed before it is centred, so it is
                        // centred at its final size.
                        t.setId(String.valueOf(BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport().getNextId()));
                        final ContractualChargeDialog dialog = ContractualChargeDialog.createDialog(BudgetAppState.getInstance().getMainFrame(), BudgetAppState.getInstance().getStatusText(), t, true);
                        dialog.pack();
                        EPUI.center(dialog);
                        dialog.setVisible(true);
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.applyCreditItem = this.add("Apply a Credit")).setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
            this.applyCreditItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Apply a Credit action is performed.");
                        // Follows the same dialog flow as the contractual charge, but with a
                        // BudgetItem2 and without the canInsertCharge check. This item is given no
                        // mnemonic.
                        final BudgetItem t = new BudgetItem2();
                        t.setId(String.valueOf(BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport().getNextId()));
                        final ContractualChargeDialog dialog = ContractualChargeDialog.createDialog(BudgetAppState.getInstance().getMainFrame(), BudgetAppState.getInstance().getStatusText(), t, true);
                        dialog.pack();
                        EPUI.center(dialog);
                        dialog.setVisible(true);
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.insertSubtotalAdjustmentItem = this.add("Insert SubTotal Adjustment")).setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
            this.insertSubtotalAdjustmentItem.setMnemonic(74);
            this.insertSubtotalAdjustmentItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Insert SubTotal Adjustment action is performed.");
                        BudgetAppState.getInstance().getFirstPanel().beginUpdate();
                        // Subtotal adjustments pass a null caption, unlike the production total,
                        // and add no topsheet undo edits here.
                        BudgetDataManager.insertRowsOfType(BudgetAppState.getInstance().getStatusBar().getSelectionState(), BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT, null);
                        BudgetAppState.getInstance().getFirstPanel().endUpdate();
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.insertSubtotalItem = this.add("Insert SubTotal")).setIcon(IconCache.getInstance().loadIcon("common/rowinsert16.png"));
            this.insertSubtotalItem.setMnemonic(83);
            this.insertSubtotalItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Insert SubTotal action is performed.");
                        BudgetAppState.getInstance().getFirstPanel().beginUpdate();
                        // Same flow as the adjustment insert, using the plain subtotal line type.
                        BudgetDataManager.insertRowsOfType(BudgetAppState.getInstance().getStatusBar().getSelectionState(), BudgetLine.TYPE_SUBTOTAL, null);
                        BudgetAppState.getInstance().getFirstPanel().endUpdate();
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.deleteRowItem = this.add("Delete Row")).setIcon(IconCache.getInstance().loadIcon("common/rowdelete16.png"));
            this.deleteRowItem.setMnemonic(68);
            this.deleteRowItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Delete action is performed.");
                    // Uses the same cast and null-selection return as Insert Row.
                    final BudgetSheetFrame selectedFrame = (BudgetSheetFrame)BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame().getDesktop().getSelectedFrame();
                    if (selectedFrame == null) {
                        return;
                    }
                    if (selectedFrame instanceof SheetFrame) {
                        final SpreadsheetPanel sheet = selectedFrame.getSheet();
                        final CellRange2[] ranges = sheet.getSelectedRows();
                        // A single whole-row or whole-sheet range is deleted directly. Zero ranges
                        // or several ranges are also deleted directly through the outer else
                        // branch.
                        if (ranges.length == 1) {
                            if (ranges[0].getType() == CellRange2.TYPE_ROWS || ranges[0].getType() == CellRange2.TYPE_ALL) {
                                CellClipboard.deleteRows(sheet, null);
                            }
                            else {
                                final CellReference2 start = ranges[0].getStart();
                                final CellReference2 end = ranges[0].getEnd();
                                // A single-row cell selection is widened to the whole row before deleting
                                if (start.getRow() == end.getRow()) {
                                    // The row comes from the sheet's current selection cell rather
                                    // than from the range. A negative row deletes nothing.
                                    final int rowIndex = sheet.getSelection().getRow();
                                    sheet.getSelection().getColumn();
                                    if (rowIndex >= 0) {
                                        sheet.selectRows(true, rowIndex, rowIndex);
                                        CellClipboard.deleteRows(sheet, null);
                                    }
                                }
                            }
                        }
                        else {
                            CellClipboard.deleteRows(sheet, null);
                        }
                    }
                    else {
                        // Budget frames select the default column and then renumber rows through
                        // the data manager.
                        TableUtil.selectDefaultColumn(selectedFrame.getSheet());
                        BudgetDataManager.renumberRows(BudgetAppState.getInstance().getStatusBar().getSelectionState());
                    }
                }
            });
            this.addSeparator();
            (this.clearItem = this.add("Clear")).setIcon(IconCache.getInstance().loadIcon("common/clear16.png"));
            this.clearItem.setMnemonic(69);
            this.clearItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Clear action is performed.");
                        // Clear acts on whatever frame the status bar holds as focused, which
                        // Undo, Redo and Select All set.
                        CellClipboard.clearCells(BudgetAppState.getInstance().getStatusBar().getFocusedFrame());
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            (this.selectAllItem = this.add("Select All")).setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
            // Select All and Find and Replace take their icon from the status bar's getAppState
            // rather than from the icon cache.
            this.selectAllItem.setMnemonic(65);
            this.selectAllItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        EditMenu.log.info("Select All action is performed.");
                        final JInternalFrame selectedFrame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                        // Only a BudgetSheetFrame selection acts; any other frame makes the
                        // command do nothing. The frame's sheet becomes the focused frame, and its
                        // pending edit is committed before selecting all so a typed value is kept.
                        if (selectedFrame instanceof BudgetSheetFrame) {
                            BudgetAppState.getInstance().getStatusBar().setFocusedFrame(((BudgetSheetFrame)selectedFrame).getSheet());
                            if (BudgetAppState.getInstance().getStatusBar().getFocusedFrame() != null) {
                                BudgetAppState.getInstance().getStatusBar().getFocusedFrame().commitPendingEdit();
                                BudgetAppState.getInstance().getStatusBar().getFocusedFrame().selectAll();
                            }
                            else {
                                // Reached when the focused frame is still null right after being
                                // set from the sheet.
                                JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "Please select a sheet.");
                                EditMenu.log.warn("Please select a sheet. -> Select All");
                            }
                        }
                    }
                    catch (EditSessionException ignored) {}
                }
            });
            this.addSeparator();
            (this.findItem = this.add("Find")).setIcon(IconCache.getInstance().loadIcon("common/find16.png"));
            this.findItem.setMnemonic(70);
            this.findItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Find action is performed.");
                    final BudgetInternalFrame activeFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame();
                    if (activeFrame != null) {
                        // Sheets are refreshed before the dialog opens, so the search covers the
                        // current set of sheets.
                        activeFrame.refreshSheets();
                    }
                    FindReplaceDialog.openFind();
                    // Find Next is enabled at once. The next time the menu opens,
                    // updateFindNextState may turn it off again if the active report holds no
                    // successful find.
                    EditMenu.this.findNextItem.setEnabled(true);
                }
            });
            (this.findNextItem = this.add("Find Next")).setIcon(IconCache.getInstance().loadIcon("common/findnext16.png"));
            this.findNextItem.setMnemonic(88);
            this.findNextItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Find Next action is performed.");
                    final BudgetInternalFrame activeFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame();
                    if (activeFrame != null) {
                        activeFrame.refreshSheets();
                    }
                    // Repeats the last search through the FindNextDialog singleton rather than
                    // opening a new dialog.
                    FindNextDialog.getInstance().findNext();
                }
            });
            this.addSeparator();
            (this.findReplaceItem = this.add("Find and Replace")).setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
            this.findReplaceItem.setMnemonic(76);
            this.findReplaceItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    EditMenu.log.info("Find and Replace action is performed.");
                    final BudgetInternalFrame activeFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveBudgetFrame();
                    if (activeFrame != null) {
                        activeFrame.refreshSheets();
                    }
                    FindReplaceDialog.openReplace();
                }
            });
            this.bindEditActions();
        }
        catch (EditSessionException ignored) {}
    }
    
    public void bindEditActions() {
        // Input map 2 is the WHEN_IN_FOCUSED_WINDOW map. Clearing it and the action map of each
        // item first means a repeat call leaves no stale shortcuts. The credit item is neither
        // cleared nor bound here.
        this.undoItem.getInputMap(2).clear();
        this.undoItem.getActionMap().clear();
        this.redoItem.getInputMap(2).clear();
        this.redoItem.getActionMap().clear();
        this.cutItem.getInputMap(2).clear();
        this.cutItem.getActionMap().clear();
        this.copyItem.getInputMap(2).clear();
        this.copyItem.getActionMap().clear();
        this.pasteItem.getInputMap(2).clear();
        this.pasteItem.getActionMap().clear();
        this.insertRowItem.getInputMap(2).clear();
        this.insertRowItem.getActionMap().clear();
        this.insertProductionTotalItem.getInputMap(2).clear();
        this.insertProductionTotalItem.getActionMap().clear();
        this.insertContractualChargeItem.getInputMap(2).clear();
        this.insertContractualChargeItem.getActionMap().clear();
        this.insertSubtotalAdjustmentItem.getInputMap(2).clear();
        this.insertSubtotalAdjustmentItem.getActionMap().clear();
        this.insertSubtotalItem.getInputMap(2).clear();
        this.insertSubtotalItem.getActionMap().clear();
        this.deleteRowItem.getInputMap(2).clear();
        this.deleteRowItem.getActionMap().clear();
        this.clearItem.getInputMap(2).clear();
        this.clearItem.getActionMap().clear();
        this.selectAllItem.getInputMap(2).clear();
        this.selectAllItem.getActionMap().clear();
        this.findItem.getInputMap(2).clear();
        this.findItem.getActionMap().clear();
        this.findNextItem.getInputMap(2).clear();
        this.findNextItem.getActionMap().clear();
        this.findReplaceItem.getInputMap(2).clear();
        this.findReplaceItem.getActionMap().clear();
        // Each item gets the accelerator that the accelerator manager has configured for its
        // command id.
        AcceleratorManager.getInstance().bindAccelerator(this.undoItem, CommandId.forName("EDIT_UNDO"));
        AcceleratorManager.getInstance().bindAccelerator(this.redoItem, CommandId.forName("EDIT_REDO"));
        AcceleratorManager.getInstance().bindAccelerator(this.cutItem, CommandId.forName("EDIT_CUT"));
        AcceleratorManager.getInstance().bindAccelerator(this.copyItem, CommandId.forName("EDIT_COPY"));
        AcceleratorManager.getInstance().bindAccelerator(this.pasteItem, CommandId.forName("EDIT_PASTE"));
        AcceleratorManager.getInstance().bindAccelerator(this.insertRowItem, CommandId.forName("EDIT_INSERT_ROW"));
        AcceleratorManager.getInstance().bindAccelerator(this.insertProductionTotalItem, CommandId.forName("EDIT_INSERT_PRODUCTION_TOTAL"));
        AcceleratorManager.getInstance().bindAccelerator(this.insertContractualChargeItem, CommandId.forName("EDIT_INSERT_CONTRACTUAL_CHARGE"));
        AcceleratorManager.getInstance().bindAccelerator(this.insertSubtotalAdjustmentItem, CommandId.forName("EDIT_INSERT_SUBTOTAL_ADJUSTMENT"));
        AcceleratorManager.getInstance().bindAccelerator(this.insertSubtotalItem, CommandId.forName("EDIT_INSERT_SUBTOTAL"));
        AcceleratorManager.getInstance().bindAccelerator(this.clearItem, CommandId.forName("EDIT_CLEAR"));
        AcceleratorManager.getInstance().bindAccelerator(this.selectAllItem, CommandId.forName("EDIT_SELECT_ALL_0"));
        AcceleratorManager.getInstance().bindAccelerator(this.findItem, CommandId.forName("EDIT_FIND_0"));
        AcceleratorManager.getInstance().bindAccelerator(this.findNextItem, CommandId.forName("EDIT_FIND_NEXT"));
        AcceleratorManager.getInstance().bindAccelerator(this.findReplaceItem, CommandId.forName("EDIT_REPLACE"));
        // Delete Row is left without an accelerator when the accelerator properties name starts
        // with mmb.
        if (!AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb")) {
            AcceleratorManager.getInstance().bindAccelerator(this.deleteRowItem, CommandId.forName("EDIT_DELETE_ROW"));
        }
        // Select All and Find get a second window-wide binding under the _1 command ids, which
        // triggers the item as a click.
        AcceleratorManager.getInstance().bindMenuItemClick(this.selectAllItem, 2, "selectAllItem_1", CommandId.forName("EDIT_SELECT_ALL_1"));
        AcceleratorManager.getInstance().bindMenuItemClick(this.findItem, 2, "findItem_1", CommandId.forName("EDIT_FIND_1"));
    }
    
    // True when the frame is a worksheet and the system clipboard holds non-empty text
    public static boolean canPasteInto(final JInternalFrame frame) {
        // With a security manager installed, lacking clipboard permission returns false before the
        // clipboard is touched.
        if (System.getSecurityManager() != null) {
            try {
                System.getSecurityManager().checkPermission(new java.awt.AWTPermission("accessClipboard"));
            }
            catch (SecurityException secE) {
                if (EPBudgeting.verbose) {
                    System.out.println("security exception");
                }
                return false;
            }
        }
        final Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        String data = "";
        try {
            // getContents is called again for each check, and only string content is read, so an
            // image on the clipboard leaves data empty.
            if (clip.getContents(null) != null && clip.getContents(null).isDataFlavorSupported(DataFlavor.stringFlavor)) {
                data = (String)clip.getContents(null).getTransferData(DataFlavor.stringFlavor);
            }
        }
        catch (UnsupportedFlavorException e) {
            // A failed read counts as empty text and makes the method return false.
            data = "";
            e.printStackTrace();
        }
        catch (IOException e2) {
            data = "";
            e2.printStackTrace();
        }
        // For a SheetFrame with the clipboard text 42 the result is true. Any other frame gives
        // false even when text is present.
        return frame instanceof SheetFrame && (clip.getContents(null) != null && !data.equals(""));
    }
    
    /**
     * Records a recalculation undo edit in the frame's workbook, passing mode through unchanged;
     * Insert Row calls it with 0 before and 1 after adding rows. The frame must have at least one
     * row, and a first row of any other type adds no edit.
     */
    public void addInsertCommand(final BudgetSheetFrame frame, final int mode) {
        // The kind of edit is chosen from the frame's first row only: a detail line's account, an
        // account's category, or the topsheet's whole budget, as a topsheet paste recalculates it.
        final BudgetLine line = (BudgetLine)frame.getRows().get(0);
        if (line instanceof DetailLine) {
            frame.getSheet().getWorkBook().addUndoableEdit(new RecalculateAccountEdit(BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport(), ((DetailLine)line).getAccount(), mode));
        }
        else if (line instanceof Account) {
            frame.getSheet().getWorkBook().addUndoableEdit(new AccountRecalcUndoEdit(BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport(), ((Account)line).getCategory(), mode));
        }
        else if (line instanceof BudgetCategory) {
            frame.getSheet().getWorkBook().addUndoableEdit(new TopsheetRecalcUndoEdit(BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveReport(), mode));
        }
    }
    
    public JMenuItem getRedoItem() {
        return this.redoItem;
    }
    
    /**
     * Only the field changes: the old item stays in the menu, and the new one is not added to it.
     */
    public void setRedoItem(final JMenuItem redoItem) {
        try {
            this.redoItem = redoItem;
        }
        catch (EditSessionException ignored) {}
    }
    
    public JMenuItem getPasteItem() {
        return this.pasteItem;
    }
    
    /**
     * Only the field changes: the old item stays in the menu, and the new one is not added to it.
     */
    public void setPasteItem(final JMenuItem pasteItem) {
        try {
            this.pasteItem = pasteItem;
        }
        catch (EditSessionException ignored) {}
    }
    
    public boolean isPasteEnabled() {
        return this.pasteEnabled;
    }
    
    /**
     * The new value takes effect the next time refreshEditItems runs, not immediately.
     */
    public void setPasteEnabled(final boolean pasteEnabled) {
        try {
            this.pasteEnabled = pasteEnabled;
        }
        catch (EditSessionException ignored) {}
    }
    
    public boolean isCopyEnabled() {
        return this.copyEnabled;
    }
    
    public void setCopyEnabled(final boolean copyEnabled) {
        try {
            this.copyEnabled = copyEnabled;
        }
        catch (EditSessionException ignored) {}
    }
    
    public boolean isCutEnabled() {
        return this.cutEnabled;
    }
    
    public void setCutEnabled(final boolean cutEnabled) {
        try {
            this.cutEnabled = cutEnabled;
        }
        catch (EditSessionException ignored) {}
    }
    
    /**
     * Unlike the other flag setters, this one also updates the Find item at once, and the stored
     * value is what refreshMenuState restores.
     */
    public void setFindEnabled(final boolean findEnabled) {
        try {
            this.findEnabled = findEnabled;
            this.findItem.setEnabled(findEnabled);
        }
        catch (EditSessionException ignored) {}
    }
    
    public static LoggerManager.LoggerWrapper getLogger() {
        return EditMenu.log;
    }
    
    static {
        try {
            // The logger is fetched once at class load; if an EditSessionException is thrown, the
            // field stays null.
            EditMenu.log = LoggerManager.getInstance().getLogger(EditMenu.class.getName());
        }
        catch (EditSessionException ignored) {}
    }
}
