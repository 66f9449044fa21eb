/*
 * Undoable removal of an account from its category's line items, built with 1 as the last
 * constructor argument where the insert edit passes -1. Undo puts the account back at startOffset,
 * relinks its details and shifts markers by length. Redo removes it again, unlinks the details and
 * shifts markers back by the same amount.
 */
package unnamed;

import javax.swing.undo.CannotUndoException;

public class DeleteAccountEdit extends AccountEdit
{
   
   public DeleteAccountEdit(Report theReport, SpreadsheetPanel sheet, BudgetCategory category, Account account, int index)
   {
      super(theReport, sheet, category, account, index, 1);
   }
   
   @Override
   public void undo() throws CannotUndoException
   {
      super.undo();
      // Inserting at startOffset restores the old position only if the list is as it was right
      // after the delete.
      category.getLineItems().add(this.startOffset, account);
      for (int i = 0; i < account.getDetails().size(); i ++)
      {
         account.getDetails().get(i).setLinked(true);
      }
      shiftMarkers(this.length);
   }

   @Override
   public void redo() throws CannotUndoException
   {
      super.redo();
      category.getLineItems().remove(this.startOffset);
      for (int i = 0; i < account.getDetails().size(); i ++)
      {
         account.getDetails().get(i).unlink();
      }      
      shiftMarkers(-this.length);
   }

   @Override
   public String getPresentationName()
   {
      // The name includes the offset, so undo reads, for example, "Undo Delete Account: 3".
      return "Delete Account: " + startOffset;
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
