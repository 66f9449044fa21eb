/*
 * Records a change to one cell's style, held as two CellStyle values, so it can be undone and
 * redone. The constructor captures the cell's sheet, row and column. undo and redo find the cell
 * again through getRowFormat, install fromStuff or toStuff with setContents, then hand the same
 * sheet and coordinates to the inherited apply.
 */
package unnamed;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CellStuffUndoableEdit
    extends TargetUndoEdit
{
    /**
     * The old style information
     */
    public CellStyle fromStuff;

    /**
     * The cell style information this edit will apply
     */
    public CellStyle toStuff;



    public CellStuffUndoableEdit(SpreadsheetCell cellToModify,
                                 CellStyle aFromModel,
                                 CellStyle aToModel)
    {
        // startIndex holds the row and endIndex the column. A cell at row 2, column 7 stores 2 and
        // 7.
        target = cellToModify.getSheet();
        startIndex = cellToModify.getRow();
        endIndex = cellToModify.getCol();
        fromStuff = aFromModel;
        toStuff = aToModel;
    }



    /**
     * Reverts the cell style to the old one
     *
     * @exception javax.swing.undo.CannotUndoException
     */
    @Override
    public void undo()
        throws CannotUndoException
    {
        super.undo();
        if (target != null)
        {
            // The cell is looked up by position each time, not held, so undo reaches whatever cell
            // occupies that row and column.
            target.getRowFormat(startIndex, endIndex).setContents(fromStuff);
            super.apply(target, startIndex, endIndex);
        }
    }



    /**
     * Always true, so an undo manager treats every style change as a separate undo step.
     */
    @Override
    public boolean isSignificant()
    {
        return true;
    }



    /**
     * Assumes the cell style specified from the constructor reference
     *
     * @exception javax.swing.undo.CannotRedoException
     */
    @Override
    public void redo()
        throws CannotRedoException
    {
        super.redo();
        if (target != null)
        {
            target.getRowFormat(startIndex, endIndex).setContents(toStuff);
            super.apply(target, startIndex, endIndex);
        }
    }



    @Override
    public String getPresentationName()
    {
        try
        {
            // A cell at row 2, column 7 is named "CellStuff: 2:7".
            return "CellStuff: " + startIndex + ":" + endIndex;
        }
        catch (CellStuffEditException x)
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
        catch (CellStuffEditException x)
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
        catch (CellStuffEditException x)
        {
            return null;
        }
    }
}
