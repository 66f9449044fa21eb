/*
 * Records a change to one cell's drawing information, held as two CellView values, so it can be
 * undone and redone. The constructor captures the cell's sheet, row and column. undo and redo look
 * the cell up again by row and column through getRowFormat, call setBinding with fromCells or
 * toCells, then call the inherited apply with the same sheet and coordinates.
 */
package unnamed;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CellDrawingUndoableEdit
    extends TargetUndoEdit
{
    /**
     * The old drawing information
     */
    public CellView fromCells;

    /**
     * The cell drawing information this edit will apply
     */
    public CellView toCells;



    public CellDrawingUndoableEdit(SpreadsheetCell cellToModify,
                                   CellView aFromModel,
                                   CellView aToModel)
    {
        // startIndex stores the row and endIndex the column, so here the inherited fields name one
        // cell, not a range. For example, a cell at row 3, column 5 gives 3 and 5.
        target = cellToModify.getSheet();
        startIndex = cellToModify.getRow();
        endIndex = cellToModify.getCol();
        fromCells = aFromModel;
        toCells = aToModel;
    }



    /**
     * Reverts the cell drawing to the selected ones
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
            // The cell is fetched again rather than kept, so undo acts on whichever cell sits at
            // that row and column now.
            target.getRowFormat(startIndex, endIndex).setBinding(fromCells);
            super.apply(target, startIndex, endIndex);
        }
    }



    /**
     * Always significant, so an undo manager counts each such edit as its own undo step.
     */
    @Override
    public boolean isSignificant()
    {
        return true;
    }



    /**
     * Assumes the cell drawing specified from the constructor reference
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
            target.getRowFormat(startIndex, endIndex).setBinding(toCells);
            super.apply(target, startIndex, endIndex);
        }
    }



    @Override
    public String getPresentationName()
    {
        try
        {
            // For a cell at row 3, column 5 this gives "CellDrawing: 3:5".
            return "CellDrawing: " + startIndex + ":" + endIndex;
        }
        catch (CellDrawingEditException x)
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
        catch (CellDrawingEditException x)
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
        catch (CellDrawingEditException x)
        {
            return null;
        }
    }
}
