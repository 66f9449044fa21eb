/*
 * Records a change to one cell's two colors so it can be undone and redone. The constructor
 * captures the cell's sheet, row and column plus an old and a new pair. undo applies the old pair
 * and redo the new pair to the cell found again through getRowFormat, then both call the inherited
 * apply. Values named foreground go to setFillColor and values named background go to
 * setTextColor.
 */
package unnamed;

import java.awt.Color;

import javax.swing.undo.CannotUndoException;

public class ColorsUndoableEdit
    extends TargetUndoEdit
{
    /**
     * The old color applied through setFillColor
     */
    public Color oldForeground;

    /**
     * The new color applied through setFillColor
     */
    public Color newForeground;

    /**
     * The old color applied through setTextColor
     */
    public Color oldBackground;

    /**
     * The new color applied through setTextColor
     */
    public Color newBackground;



    /**
     * The arguments come old pair first, then new pair, each as foreground then background.
     * startIndex and endIndex take the cell's row and column.
     */
    public ColorsUndoableEdit(SpreadsheetCell aTarget,
                              Color oldForeground,
                              Color oldBackground,
                              Color newForeground,
                              Color newBackground)
    {
        target = aTarget.getSheet();
        startIndex = aTarget.getRow();
        endIndex = aTarget.getCol();
        this.oldForeground = oldForeground;
        this.newForeground = newForeground;
        this.oldBackground = oldBackground;
        this.newBackground = newBackground;
    }



    @Override
    public void undo()
        throws CannotUndoException
    {
        super.undo();
        if (target != null)
        {
            // The cell is looked up by row and column each time, not held from the constructor.
            SpreadsheetCell aTarget = target.getRowFormat(startIndex, endIndex);
            // The fill color is set before the text color, both from the old pair.
            aTarget.setFillColor(oldForeground, false);
            aTarget.setTextColor(oldBackground, false);
            super.apply(target, startIndex, endIndex);
        }
    }



    @Override
    public void redo()
        throws CannotUndoException
    {
        super.redo();
        if (target != null)
        {
            SpreadsheetCell aTarget = target.getRowFormat(startIndex, endIndex);
            // The redo path mirrors undo, using the new pair in the same order.
            aTarget.setFillColor(newForeground, false);
            aTarget.setTextColor(newBackground, false);
            super.apply(target, startIndex, endIndex);
        }
    }



    @Override
    public String getPresentationName()
    {
        try
        {
            // Colors appear through Color's own string form, and null colors print as "null".
            return "Colors: " + startIndex + ":" + endIndex + " from " +
                oldForeground + ":" +
                oldBackground + " to " + newForeground + ":" + newBackground;
        }
        catch (ColorsEditException x)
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
        catch (ColorsEditException x)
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
        catch (ColorsEditException x)
        {
            return null;
        }
    }
}
