/*
 * Base class for the spreadsheet undo edits. It holds a sheet model and two indices, and its apply
 * method records a change in the workbook and then moves the view to the affected place. The
 * constructor caches the application-state singleton and its status bar, which apply later uses to
 * find the active frame. Where apply navigates depends on the form pane's display mode: 4 goes to
 * the top sheet, 5 to an account, 6 to the active frame's detail sheet, and 7 focuses the active
 * sheet. Any other mode changes nothing in the view.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public class TargetUndoEdit  extends AbstractUndoableEdit{
    public int startIndex;
    public int endIndex;
    public SpreadsheetModel target;
    
    public BudgetAppState application;
    public BudgetMenuBar session;
    
    public TargetUndoEdit() {
        super();
        // These are fetched during construction, so a subclass constructor, which runs after
        // super(), already finds session set.
        application = BudgetAppState.getInstance();
        session = application.getStatusBar();
    }
            
    public int getStartIndex() {
        return startIndex;
    } 
    
    public int getEndIndex() {
        return endIndex;
    } 
    
    public String getTargetName() {
        try {
            if (target != null) {
                return target.getGridTable().getPanel().getName();
            }
            else {
                return null;
            }
        }
        catch (TargetGuardException e) {
            return null;
        }
    }
    
    /**
     * apply overwrites the stored indices and target with its arguments, so later undo and redo
     * act on whatever was applied last. targetModel must not be null, since getTitle is called on
     * it.
     */
    public void apply(SpreadsheetModel targetModel, int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        target = targetModel;        
        String targetId = targetModel.getTitle();
       
        target.getWorkBook().recordChange(targetId);
        // The active frame is looked up in every mode but is only used by mode 6.
        BudgetInternalFrame budgetFrame = session.getDocumentManager().getActiveFrame();

        // navigate according to the current form mode
        switch (BudgetAppState.getInstance().getFormPane().getDisplayMode()) {
            case 4:
            BudgetAppState.getInstance().getStatusBar().getDataMenu();
            GotoMenu.gotoTopsheetAt(this.startIndex, this.endIndex);
            break;
            
            case 5: 
            BudgetAppState.getInstance().getStatusBar().getDataMenu().gotoAccountAt(this.startIndex, this.endIndex);
            break;
            
            case 6:
            budgetFrame.gotoDetailSheet(budgetFrame.bottomSheet.getTitle(), this.startIndex, this.endIndex);

            break;
            case 7:
            target.getWorkBook().getActiveSheet().grabFocus();
            break;
            
        }
        
    }
    
    
}
