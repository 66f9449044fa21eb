/*
 * Undoable insertion of an account into a category's line items, the mirror of the delete edit and
 * built with -1 as the last constructor argument. Undo removes the account at startOffset, unlinks
 * its details and shifts markers by length. Redo re-adds it at the same offset, relinks the
 * details and shifts markers by the negated length.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class InsertAccountEdit extends AccountEdit
{
   
   public InsertAccountEdit(Report theReport, SpreadsheetPanel sheet, BudgetCategory category, Account account, int index)
   {
      super(theReport, sheet, category, account, index, -1);
   }
   
   @Override
   public void undo() throws CannotUndoException
   {
      super.undo();
      // Removing by startOffset needs the account to be at that index, so edits after this one
      // must already be undone.
      category.getLineItems().remove(this.startOffset);
      for (int i = 0; i < account.getDetails().size(); i ++)
      {
         account.getDetails().get(i).unlink();
      }
      shiftMarkers(this.length);
   }

   @Override
   public void redo() throws CannotUndoException
   {
      super.redo();
      category.getLineItems().add(this.startOffset, account);
      for (int i = 0; i < account.getDetails().size(); i ++)
      {
         account.getDetails().get(i).setLinked(true);
      }      
      shiftMarkers(-this.length);
   }

   @Override
   public String getPresentationName()
   {
      // The name includes the offset, so redo reads, for example, "Redo Insert Account: 3".
      return "Insert Account: " + startOffset;
   }

   @Override
   public String getUndoPresentationName()
   {
      return "Undo " + getPresentationName();
   }

   @Override
   public String getRedoPresentationName()
   {
      return "Redo " + getPresentationName();
   }
}
