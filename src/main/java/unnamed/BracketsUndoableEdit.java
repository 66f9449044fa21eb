package unnamed;

import javax.swing.undo.CannotUndoException;

/**
 * Swaps the sheet's whole range list between two lists held by reference, with no copies made.
 */
public class BracketsUndoableEdit extends TargetUndoEdit
{
   /**
    * A reference to the range list that was
    * being replaced by this edit
    */
   public ColoredRangeList fromBrackets;

   /**
    * The brackets in this list where
    * in effect after this edit was performed
    */
   public ColoredRangeList toBrackets;

   /**
    * Leaves startIndex and endIndex as TargetUndoEdit initialises them.
    */
   public BracketsUndoableEdit(SpreadsheetModel target,
                               ColoredRangeList fromList,
                               ColoredRangeList toList)
   {
      this.target = target;
      fromBrackets = fromList;
      toBrackets = toList;
   }

   /**
    * Reverts the brackets to the selected ones
    *
    * @exception javax.swing.undo.CannotUndoException
    */
   @Override
   public void undo() throws CannotUndoException
   {
      // super.undo runs first, so if it throws the sheet keeps its current brackets.
      super.undo();
      if (target != null)
      {
         target.setBrackets(fromBrackets);
         // Runs after setBrackets so apply sees the restored list.
         super.apply(target, startIndex, endIndex);
      }
   }

   @Override
   public void redo() throws CannotUndoException
   {
      super.redo();
      if (target != null)
      {
         target.setBrackets(toBrackets);
         super.apply(target, startIndex, endIndex);
      }
   }

   @Override
   public String getPresentationName()
   {
      try
      {
         return "Brackets: " + startIndex
            + ":" + endIndex+" from " +
            fromBrackets + " to " + toBrackets;
      }
      catch (BracketsEditException x)
      {
         return null;
      }
   }

   @Override
   public String getUndoPresentationName()
   {
      try
      {
         return "Undo " + getPresentationName();
      }
      catch (BracketsEditException x)
      {
         return null;
      }
   }

   @Override
   public String getRedoPresentationName()
   {
      try
      {
         return "Redo " + getPresentationName();
      }
      catch (BracketsEditException x)
      {
         return null;
      }
   }
}
