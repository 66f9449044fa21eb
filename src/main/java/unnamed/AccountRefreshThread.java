/*
 * Refreshes each Account in a list into a spreadsheet panel on its own thread, with the app state
 * marked as printing and the workbook update depth lowered while it works. It first either selects
 * row 0 or refreshes the owner's frame range, then refreshes items in order until a cancel request
 * stops it, and applies the owner's template. The finally block sets the cut/copy selection from
 * the items, undoes both state changes and drops the references, even when the loop breaks or
 * throws.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;

public
class AccountRefreshThread extends Thread {

   public SpreadsheetPanel budget;
   public ArrayList items;
   public BudgetAppState frame;
   public BudgetSheetFrame owner;
   public int fromIndex, toIndex;

   /**
    * fromIndex and toIndex are used only by refreshFrameRange.
    */
   public AccountRefreshThread(BudgetSheetFrame frame,
         BudgetAppState appFrame,
         SpreadsheetPanel sheet, ArrayList data,
         int fromIndex, int toIndex) {
      this.budget = sheet;
      this.items = data;
      this.owner = frame;
      this.frame = appFrame;
      this.fromIndex = fromIndex;
      this.toIndex = toIndex;
   }

   @Override
   public void run() {
      boolean started = false;
      WorkBook workBook = budget.getWorkBook();
      try {
         frame.setPrinting(true);
         workBook.adjustUpdateDepth(false);
         // Properties names starting with "mmb." select row 0 instead of refreshing the frame
         // range.
         if (AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb.")) {
            budget.getRowModel().selectRange(true, 0, 0);
         } else {
            BudgetDataManager.refreshFrameRange(owner,
               fromIndex, toIndex);
         }
         for (int i = 0; i < items.size(); i++) {
            // stop on a cancel request unless this thread is the active worker
            if (frame.getStatusBar().getCancelState().isCancelled()
                     && BudgetInternalFrame.activeWorker != this) {
               if (EPBudgeting.verbose) {
                  System.out.println("-----------------breaking thread ACCOUNT");
               }
               break;
            }
            Account account = (Account)items.get(i);
            BudgetDataManager.refreshAccount(account, budget, i);
            if (BudgetLine.isOver200(account.getType())) {
               int row;
               // Only the first item whose type passes isOver200 sets the last row, one row above
               // it: a match at i=5 gives 4, a match at i=0 gives 0.
               if (!started) {
                  started = true;
                  row = (i > 0) ? (i - 1) : i;
                  budget.setLastRow(row);
               }
            }
         }
         owner.applyTemplate();

      } finally {
         CellClipboard.setCutCopySelection(workBook,
            budget, owner.getSheetKey(),
            frame.getStatusBar().reportHolder.getReport(), items);
         frame.setPrinting(false);
         workBook.adjustUpdateDepth(true);
         // Clearing the fields releases the panel, list and frames once the thread ends.
         budget = null;
         items = null;
         frame = null;
         owner = null;
      }
   }
}
