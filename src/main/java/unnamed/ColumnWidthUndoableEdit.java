/*
 * Records a change to a table column's preferred width so it can be undone and redone. The
 * constructor keeps the column reference and both widths. undo sets the old width and redo the new
 * one through setPreferredWidth, then calls the inherited apply only when a target is present. The
 * presentation names show the column and both widths.
 */
package unnamed;

import javax.swing.table.TableColumn;
import javax.swing.undo.CannotUndoException;

public class ColumnWidthUndoableEdit
    extends TargetUndoEdit
{
    /**
     * A reference to the column whose width is
     * being changed
     */
    public TableColumn column;

    /**
     * The old column width
     */
    public int oldWidth;

    /**
     * The new column width
     */
    public int newWidth;



    public ColumnWidthUndoableEdit(TableColumn aColumn,
                                   int oldWidth,
                                   int newWidth)
    {
        // target is not assigned here, so whether apply runs depends on its inherited value.
        column = aColumn;
        this.oldWidth = oldWidth;
        this.newWidth = newWidth;
    }



    /**
     * Reverts the column to the specified width
     *
     * @exception javax.swing.undo.CannotUndoException
     */
    @Override
    public void undo()
        throws CannotUndoException
    {
        super.undo();
        if (column != null)
        {
            // TableColumn clamps the preferred width to its minimum and maximum. For example, an
            // old width of 10 with a minimum of 15 becomes 15.
            column.setPreferredWidth(oldWidth);
            if (target != null)
            {
                super.apply(target, startIndex, endIndex);
            }
        }
    }



    /**
     * Assumes the new size of the column width
     *
     * @exception javax.swing.undo.CannotUndoException
     */
    @Override
    public void redo()
        throws CannotUndoException
    {
        // Only redo swallows this exception; undo lets it propagate.
        try
        {
            super.redo();
            if (column != null)
            {
                column.setPreferredWidth(newWidth);
                if (target != null)
                {
                    super.apply(target, startIndex, endIndex);
                }
            }
        }
        catch (ColumnWidthEditException x)
        {
        }
    }



    @Override
    public String getPresentationName()
    {
        try
        {
            // The column prints through TableColumn's own string form, e.g. "Column Width:
            // <column> from 75 to 120".
            return "Column Width: " + column + " from " + oldWidth + " to " + newWidth;
        }
        catch (ColumnWidthEditException x)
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
        catch (ColumnWidthEditException x)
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
        catch (ColumnWidthEditException x)
        {
            return null;
        }
    }
}
