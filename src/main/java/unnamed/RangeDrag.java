package unnamed;

/**
 * Holds the range and the row and column offsets of a drag,
 * used to update cell ranges that are dragged along.
 */
public class RangeDrag {

    private SpreadsheetPanel sheet;
    private CellReference2 start;
    private CellReference2 end;
    /**
     * Row offset. CellRange adds it to rows, and dy to columns.
     */
    private int dx;
    private int dy;
    /**
     * Receives the calls made by dispatchMove.
     */
    private CellRange2 handler;

    /**
     * Sets the sheet.
     */
    public void setSheet( SpreadsheetPanel in_sheet ) {
    try {
        sheet = in_sheet;
        }
        catch( DragException e ) {
        }
    }

    /**
     * Gets the sheet.
     */
    public SpreadsheetPanel getSheet() {
        return sheet;
    }

    /**
     * Sets the start of range.
     */
    public void setStart( CellReference2 in_start ) {
    try {
        start = in_start;
        }
        catch( DragException e ) {
        }
    }

    /**
     * Gets the start of range.
     */
    public CellReference2 getStart() {
        return start;
    }

    /**
     * Sets the end of range.
     */
    public void setEnd( CellReference2 in_end ) {
    try {
        end = in_end;
        }
        catch( DragException e ) {
        }
    }

    /**
     * Gets the end of range.
     */
    public CellReference2 getEnd() {
        return end;
    }

    /**
     * Sets the row offset.
     */
    public void setDx( int in_dx ) {
    try {
        dx = in_dx;
        }
        catch( DragException e ) {
        }
    }

    /**
     * Gets the row offset.
     */
    public int getDx() {
        return dx;
    }

    /**
     * Sets the column offset.
     */
    public void setDy( int in_dy ) {
        try {
        dy = in_dy;
        }
        catch( DragException e ) {
        }
    }

    /**
     * Gets the column offset.
     */
    public int getDy() {
        return dy;
    }

    /**
     * Inclusive rectangle test that accepts the corners in either order, and returns false while
     * either corner is unset. Example: (5,3) and (2,1) span rows 2 to 5 and columns 1 to 3.
     */
    public boolean contains( int row, int column ) {
        if( start == null || end == null ) return false;
        if( row < Math.min( start.getRow(), end.getRow() ) ) return false;
        if( row > Math.max( start.getRow(), end.getRow() ) ) return false;
        if( column < Math.min( start.getColumn(), end.getColumn() ) ) return false;
        if( column > Math.max( start.getColumn(), end.getColumn() ) ) return false;
        return true;
    }

    /**
     * Sets the handler that receives cell movements.
     */
    public final void setHandler( CellRange2 in_handler ) {
    try {
        handler = in_handler;
        }
        catch( DragException e ) {
        }
    }

    /**
     * Gets the handler that receives cell movements.
     */
    public final CellRange2 getHandler() {
        return handler;
    }

    /**
     * Dispatch a cell movement record to the handler.
     */
    public final void dispatchMove( SpreadsheetCell old, int dx, int dy ) {
        try {
            handler.setCellSnapshot(old, dx, dy);
        }
        catch(DragException e) {
        }
    }
}
