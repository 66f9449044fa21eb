/*
 * Runs on its own thread to reload one budget sheet's categories into a spreadsheet panel. First
 * it refreshes the given row range. Then it loads each category in order and marks the last row
 * before the first category that is over 200. The loop stops early when the status bar reports a
 * cancel, unless this thread is the active worker. A finally block always restores the workbook
 * update depth, the app's printing flag and the clipboard selection, then drops its references.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;

public class SheetUpdateThread extends Thread {
    public SpreadsheetPanel source;
    public ArrayList sheets;
    public BudgetAppState app;
    public BudgetSheetFrame parent;
    /**
     * Row range handed to BudgetDataManager.refreshRange; the loop below still walks every sheet.
     */
    public int startIndex;
    public int endIndex;

    public SheetUpdateThread(BudgetSheetFrame parent, BudgetAppState app, SpreadsheetPanel source, ArrayList sheets, int startIndex, int endIndex) {
        this.source = source;
        this.sheets = sheets;
        this.parent = parent;
        this.app = app;
        this.parent = parent;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public void run() {
        final WorkBook book = this.source.getWorkBook();
        try {
            // Paired with adjustUpdateDepth(true) in the finally block, so the workbook is
            // restored even if loading throws.
            book.adjustUpdateDepth(false);
            this.app.setPrinting(true);
            BudgetDataManager.refreshRange(this.parent, this.startIndex, this.endIndex);

            boolean alreadyTosNull = false;
            BudgetCategory category = null;
            for (int i = 0; i < this.sheets.size(); i++) {
                // stop unless this thread is the active worker
                if (this.app.getStatusBar().getThreadState().isCancelled() && !(this == BudgetInternalFrame.activeWorker)) {
                    if (EPBudgeting.verbose) {
                        System.out.println("-----------------breaking thread TOPSHEET");
                    }
                    break;
                }
                // The list is raw, so each element must be a BudgetCategory or this cast throws.
                category = (BudgetCategory) this.sheets.get(i);
                BudgetDataManager.loadCategory(category, this.source, i);
                // The last row is set only for the first category over 200: the row before it, or row
                // 0 when i is 0. For example, i = 3 sets row 2.
                if (BudgetLine.isOver200(category.getType()) && !alreadyTosNull) {
                    alreadyTosNull = true;
                    this.source.setLastRow(i > 0 ? (i - 1) : i);
                }
            }
            // Runs after a normal finish or a cancel break, but is skipped if loading threw.
            this.parent.applyTemplate();
        } finally {
            // The finally block runs after a break, a normal finish or an exception, so the
            // clipboard selection is always set again.
            CellClipboard.setCutCopySelection(this.source.getWorkBook(), this.source, this.parent.getSheetKey(), this.app.getStatusBar().reportHolder.getReport(), this.sheets);
            this.app.setPrinting(false);
            book.adjustUpdateDepth(true);
            // Clearing the references lets the panel and sheets be freed; run cannot be used a
            // second time because source is then null.
            this.source = null;
            this.sheets = null;
            this.parent = null;
            this.app = null;
        }
    }
}
