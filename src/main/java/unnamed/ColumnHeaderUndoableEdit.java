/*
 * Records a rename of one table column's header so it can be undone and redone. The constructor
 * keeps the table, the column index in endIndex, and both header strings. undo and redo look the
 * column up through findTableColumn, set the old or new header value, and repaint the table
 * header. Then they call the inherited apply only when a target is present.
 */
package unnamed;

import javax.swing.table.TableColumn;
import javax.swing.undo.CannotUndoException;

public class ColumnHeaderUndoableEdit
    extends TargetUndoEdit
{
    /**
     * The table whose column headers
     * are being toggled
     */
    public SpreadsheetPanel.GridTable table;

    /**
     * The old header value (of the endIndex)
     */
    public String oldHeader;

    /**
     * The new header value (of the endIndex)
     */
    public String newHeader;



    public ColumnHeaderUndoableEdit(SpreadsheetPanel.GridTable aTable,
                                    int aColumnIndex,
                                    String oldHeader,
                                    String newHeader)
    {
        // target and startIndex are not set here, so the apply step depends on their inherited
        // values.
        table = aTable;
        endIndex = aColumnIndex;
        this.oldHeader = oldHeader;
        this.newHeader = newHeader;
    }



    /**
     * Reverts the column's header to the old name
     *
     * @exception javax.swing.undo.CannotUndoException
     */
    @Override
    public void undo()
        throws CannotUndoException
    {
        // Only undo guards its work this way; here, redo lets the exception propagate.
        try
        {
            super.undo();
            if (table != null)
            {
                // The header is repainted explicitly after the value changes, so the new text is
                // drawn.
                table.findTableColumn(endIndex).setHeaderValue(oldHeader);
                table.getTableHeader().repaint();
                if (target != null)
                {
                    super.apply(target, startIndex, endIndex);
                }
            }
        }
        catch (ColumnHeaderEditException x)
        {
        }
    }



    /**
     * Assumes the column's new header value
     *
     * @exception javax.swing.undo.CannotUndoException
     */
    @Override
    public void redo()
        throws CannotUndoException
    {
        super.redo();
        if (table != null)
        {
            TableColumn aColumn = table.findTableColumn(endIndex);
            aColumn.setHeaderValue(newHeader);
            table.getTableHeader().repaint();
            if (target != null)
            {
                super.apply(target, startIndex, endIndex);
            }
        }
    }



    @Override
    public String getPresentationName()
    {
        try
        {
            // Only the column index appears, e.g. "ColumnHeaders: 2 from A to Total".
            return "ColumnHeaders: " + endIndex + " from " + oldHeader + " to " + newHeader;
        }
        catch (ColumnHeaderEditException x)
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
        catch (ColumnHeaderEditException x)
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
        catch (ColumnHeaderEditException x)
        {
            return null;
        }
    }
}
