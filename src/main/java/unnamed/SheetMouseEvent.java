package unnamed;

import java.awt.event.MouseEvent;

/**
 * A mouse event on a sheet's grid or on its row or column header, carrying the row and column
 * that were hit (-1 where the event did not hit one).
 */
public class SheetMouseEvent extends MouseEvent {

    private final int row;
    private final int column;

    public SheetMouseEvent(MouseEvent e, int row, int col) {
        super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
                e.getClickCount(), e.isPopupTrigger(), e.getButton());
        this.row = row;
        this.column = col;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * The header index that was hit: the row for a row-header event, the column for a
     * column-header event, -1 for a click inside the grid.
     */
    public int getHitIndex() {
        if (row != -1 && column != -1) {
            return -1;
        }
        return row != -1 ? row : column;
    }
}
