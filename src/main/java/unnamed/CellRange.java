/*
 * Represents a rectangular block of cells given by a start and an end reference, tied to an owner
 * cell. The constructor normalizes the references so that start is the top-left corner and end the
 * bottom-right corner. When the referenced sheet is found, the range also holds the corner
 * SpreadsheetCell objects; most methods then use those cells' current row and column, and fall
 * back to the stored references when the cells are null. The move and resize methods update
 * references, corner cells and the cached text together. The loop methods walk every cell between
 * the corner cells to add or remove the owner as a dependent, run cycle checks, or compute max,
 * min, sum and count over numeric cells.
 */
package unnamed;

import java.util.Vector;

/**
 * Reference to a range of cells.
 */
public class CellRange extends DateValue {

    /**
     * Corner references; after the constructor, start holds the smaller row and column and end the
     * larger ones.
     */
    public CellReference2 start;
    public CellReference2 end;

    /**
     * Corner cells looked up in the referenced sheet; both stay null when that sheet is not found,
     * and the range then works from start and end alone.
     */
    public SpreadsheetCell startCell;
    public SpreadsheetCell endCell;

    /**
     * Sheet the range was created in; a sheet name on the start reference can point the cell
     * lookup at another sheet of the same workbook.
     */
    public SpreadsheetModel sheet;

    /**
     * Cell whose dependency links setOwner, reapplyValue and applyValue add and remove across the
     * range.
     */
    public SpreadsheetCell owner;
    /**
     * Cached "start:end" text, rebuilt after moves and resizes and returned by describe when a
     * corner cell is missing.
     */
    public String text;

    /**
     * Constructor
     * @param in_v the current cell to the range belongs to
     * @param in_sheet the sheet that contains the range
     * @param in_start the start reference
     * @param in_end the end reference
     */
    public CellRange(SpreadsheetCell in_v, SpreadsheetModel in_sheet, CellReference2 in_start, CellReference2 in_end) throws InvalidException {
        owner = in_v;
        sheet = in_sheet;
        SpreadsheetCell in_startCell = null;
        SpreadsheetCell in_endCell = null;
        // Only the start reference's sheet name is consulted, so the end corner is always looked
        // up in the same sheet as the start.
        WorkBook book = sheet.getWorkBook();
        SpreadsheetModel other = sheet;
        if( in_start.getSheetName() != null ) {
            other = book.getSheetModel( in_start.getSheetName() );
        }
        // A sheet name not found in the workbook leaves other null, which skips both the
        // permission check and the corner lookups; a found sheet with no panel, or whose panel
        // forbids references, raises ReferenceException.
        if( other != null ) {
            SpreadsheetPanel bp = book.getSheet( other.getTitle() );
            if( bp != null ) {
                if( ! bp.isReferenceAllowed() ) throw new ReferenceException();
            } else {
                throw new ReferenceException();
            }
            in_startCell = other.getRowFormat( in_start.getRow(), in_start.getColumn() );
            in_endCell = other.getRowFormat( in_end.getRow(), in_end.getColumn() );
        }
        if( in_start.getRow() <= in_end.getRow() && in_start.getColumn() <= in_end.getColumn() ) {
            // start is above and left of end - keep the references as given
            startCell = in_startCell;
            endCell = in_endCell;
            start = in_start;
            end = in_end;
        } else {
            // at least one of the coordinates is reversed - normalize start and end
            start = new CellReference2( in_start.getSheetName(), in_start.getRow(), in_start.getColumn(), ( in_start.getRow() > in_end.getRow() ? in_end : in_start ).isRowAbsolute(), ( in_start.getColumn() > in_end.getColumn() ? in_end : in_start ).isColAbsolute() );
            end = new CellReference2( in_end.getSheetName(), in_end.getRow(), in_end.getColumn(), ( in_start.getRow() > in_end.getRow() ? in_start : in_end ).isRowAbsolute(), ( in_start.getColumn() > in_end.getColumn() ? in_start : in_end ).isColAbsolute() );
            // Only the reversed axis is swapped; in the example above, start gets row 2 and end
            // gets row 5, and the columns are unchanged.
            if( in_start.getRow() > in_end.getRow() ) {
                end.setRow( in_start.getRow() );
                start.setRow( in_end.getRow() );
            }
            if( in_start.getColumn() > in_end.getColumn() ) {
                end.setColumn( in_start.getColumn() );
                start.setColumn( in_end.getColumn() );
            }
            // Corner cells are fetched again at the normalized coordinates from the start cell's
            // sheet; without a start cell both stay null.
            if( in_startCell != null ) {
                SpreadsheetModel model = in_startCell.getSheet();
                startCell = model.getRowFormat( start.getRow(), start.getColumn() );
                endCell = model.getRowFormat(end.getRow(), end.getColumn());
            }
        }
        // The text is built from the normalized references, so it always reads
        // top-left:bottom-right.
        text = start.toString() + ":" + end.toString();
    }

    /**
     * Moves the start corner by dr rows and dc columns: the reference is moved when no corner cell
     * is held; otherwise the corner cell is replaced by the one getValueAt returns at the shifted
     * position, and start is left as it was. The cached text is left as is.
     */
    public final void shiftStart( int dr, int dc ) {
        if( startCell == null ) {
            start.setPosition( start.getRow() + dr, start.getColumn() + dc );
        } else {
            startCell =(SpreadsheetCell) startCell.getSheet().getValueAt( startCell.getRow() + dr, startCell.getCol() + dc );
        }
    }

    /**
     * Same as shiftStart, applied to the end corner.
     */
    public final void shiftEnd( int dr, int dc ) {
        if( endCell == null ) {
            end.setPosition( end.getRow() + dr, end.getColumn() + dc );
        } else {
            endCell =(SpreadsheetCell) endCell.getSheet().getValueAt( endCell.getRow() + dr, endCell.getCol() + dc );
        }
    }

    /**
     * When a corner cell is held, returns a new reference at that cell's current position with
     * start's sheet name and absolute flags, so the result follows the cell if the sheet moves it.
     * Otherwise it returns the stored start object itself rather than a copy. SheetException2
     * yields null.
     */
    public final CellReference2 getStart() {
        try {
            if( startCell == null ) return start;
            return new CellReference2( start.getSheetName(), startCell.getRow(), startCell.getCol(), start.isRowAbsolute(), start.isColAbsolute() );
        } catch( SheetException2 e ) {
            return( null );
        }
    }

    /**
     * Mirror of getStart for the end corner.
     */
    public final CellReference2 getEnd() {
        try {
            if( endCell == null ) return end;
            return new CellReference2( end.getSheetName(), endCell.getRow(), endCell.getCol(), end.isRowAbsolute(), end.isColAbsolute() );
        } catch( SheetException2 e ) {
            return( null );
        }
    }

    /**
     * Moves the whole range by the drag offset, but only when both corners lie inside the dragged
     * area and the range either names no sheet or names the drag's sheet. getDx is added to rows
     * and getDy to columns, and the new corner cells come from the given model. Example: rows 0..1
     * dragged with getDx 3 become rows 3..4.
     */
    public final void moveBy( SpreadsheetModel model, RangeDrag drag ) {
        if( drag == null ) return;
        boolean inValid = false;
        if( getStart().getSheetName() == null || getStart().getSheetName().equals( ((SpreadsheetModel) drag.getSheet().getTable().getModel()).getTitle() ) ) {
            if( drag.contains( getStart().getRow(), getStart().getColumn() ) && drag.contains( getEnd().getRow(), getEnd().getColumn() ) ) {
                inValid = true;
            }
        }
        if( inValid ) {
            // The corner cell is looked up before start changes, because the lookup adds the
            // offset to the old position; reversing the order would apply the offset twice.
            SpreadsheetCell c = model.getRowFormat( start.getRow() + drag.getDx(), start.getColumn() + drag.getDy() );
            start.setRow( start.getRow() + drag.getDx() );
            start.setColumn( start.getColumn() + drag.getDy() );
            startCell = c;
            c = model.getRowFormat( end.getRow() + drag.getDx(), end.getColumn() + drag.getDy() );
            end.setRow( end.getRow() + drag.getDx() );
            end.setColumn( end.getColumn() + drag.getDy() );
            endCell = c;
            // The text is rebuilt through getStart and getEnd, so it reflects the new corner
            // cells.
            text = getStart().toString() + ":" + getEnd().toString();
        }
    }

    /**
     * Handles cell old being replaced by c. If old sits at the start corner and there is either no
     * drag or a drag that covers the end corner, the start jumps to c; with a drag, the end also
     * moves by the drag offset and the method returns. Then, only when there is no drag, an old at
     * the end corner moves the end to c, so a one-cell range with no drag moves both corners.
     * Positions are compared through getStart and getEnd.
     */
    public final void resizeFromCell( SpreadsheetCell old, SpreadsheetCell c, RangeDrag drag ) {
        if( old.getRow() == getStart().getRow() && old.getCol() == getStart().getColumn() && ( drag == null || drag.contains( getEnd().getRow(), getEnd().getColumn() ) ) ) {
            start.setRow( c.getRow() );
            start.setColumn( c.getCol() );
            startCell = c;
            if( drag != null ) {
                int newRow = end.getRow() + drag.getDx();
                int newCol = end.getColumn() + drag.getDy();
                end.setRow( newRow );
                end.setColumn( newCol );
                SpreadsheetModel model = (SpreadsheetModel) drag.getSheet().getTable().getModel();
                endCell = model.getRowFormat( newRow, newCol );
                text = getStart().toString() + ":" + getEnd().toString();
                return;
            }
        }
        if( old.getRow() == getEnd().getRow() && old.getCol() == getEnd().getColumn() && drag == null ) {
            end.setRow( c.getRow() );
            end.setColumn( c.getCol() );
            endCell = c;
            text = getStart().toString() + ":" + getEnd().toString();
        }
    }

    /**
     * Same rules as resizeFromCell, except that the old position comes from the snapshot:
     * sheetIndex is compared with the row and flags with the column. A SheetException2 is
     * swallowed, keeping any updates made before it.
     */
    public final void resizeFromEvent( SpreadsheetCell c, CellSnapshot drag, RangeDrag dr ) {
        try {
            if( drag.sheetIndex == getStart().getRow() && drag.flags == getStart().getColumn() && ( dr == null || dr.contains( getEnd().getRow(), getEnd().getColumn() ) ) ) {
                start.setRow( c.getRow() );
                start.setColumn( c.getCol() );
                startCell = c;
                if( dr != null ) {
                    int newRow = end.getRow() + dr.getDx();
                    int newCol = end.getColumn() + dr.getDy();
                    end.setRow( newRow );
                    end.setColumn( newCol );
                    SpreadsheetModel model = (SpreadsheetModel) dr.getSheet().getTable().getModel();
                    endCell = model.getRowFormat( newRow, newCol );
                    text = getStart().toString() + ":" + getEnd().toString();
                    return;
                }
            }
            if( drag.sheetIndex == getEnd().getRow() && drag.flags == getEnd().getColumn() && dr == null ) {
                end.setRow( c.getRow() );
                end.setColumn( c.getCol() );
                endCell = c;
                text = getStart().toString() + ":" + getEnd().toString();
            }
        } catch( SheetException2 e ) {
        }
    }

    /**
     * Removes the owner as a dependent from every existing cell in the rectangle between the
     * corner cells, row by row; it does nothing without a start cell or its sheet. This undoes
     * what reapplyValue adds through setOwner.
     */
    public final void applyValue() {
        try {
            if( startCell == null ) return;
            SpreadsheetModel model = startCell.getSheet();
            if( model == null ) return;
            for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
                for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                    SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                    if( c2 != null ) c2.removeDependent( owner );
                }
            }
        } catch( SheetException2 e ) {
        }
    }

    /**
     * Adds the owner back as a dependent across the range through setOwner, ignoring
     * SheetException2.
     */
    public final void reapplyValue() {
        try {
            setOwner( owner );
        } catch( SheetException2 e ) {
        }
    }

    /**
     * Adds v as a dependent of every cell in the rectangle, fetching each cell with getRowFormat
     * rather than getValueAt; does nothing when no start cell is held.
     */
    @Override
    public void setOwner( SpreadsheetCell v ) {
        if( startCell == null ) return;
        SpreadsheetModel model = startCell.getSheet();
        for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
            for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                SpreadsheetCell c2 = model.getRowFormat( r, c );
                c2.addDependent( v );
            }
        }
    }

    /**
     * Runs checkCircular with false and s on every existing cell in the range. A
     * CircularReferenceException2 from any cell propagates and ends the walk, while
     * SheetException2 is swallowed; a null s or a missing start cell skips the check entirely.
     */
    public final void applyStyle( SpreadsheetCell s ) throws CircularReferenceException2 {
        try {
            if( s == null ) return;
            if( startCell == null ) return;
            SpreadsheetModel model = startCell.getSheet();
            for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
                for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                    SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                    if( c2 != null ) {
                        c2.checkCircular( false, s );
                    }
                }
            }
        } catch( SheetException2 e ) {
        }
    }

    /**
     * Same walk as applyStyle, but calls checkCycleInVector with the given vector on each cell.
     */
    public final void applyStyles( Vector inVector, SpreadsheetCell s ) throws CircularReferenceException2 {
        try {
            if( s == null ) return;
            if( startCell == null ) return;
            SpreadsheetModel model = startCell.getSheet();
            for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
                for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                    SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                    if( c2 != null ) {
                        c2.checkCycleInVector( inVector, s );
                    }
                }
            }
        } catch( SheetException2 e ) {
        }
    }

    /**
     * Largest value among cells that are formatted and not boolean, parsed from the text of
     * getValueObject. The result starts at NaN, so the first qualifying cell sets it; values 3, 7,
     * 5 give NaN, 3, 7, 7. NaN is returned when no cell qualifies or no start cell is held, and
     * null on SheetException2. Text that is not a number makes the Double constructor throw
     * NumberFormatException.
     */
    public final Double maxValue() throws InvalidException {
        Double ret;
        try {
            ret = new Double( Double.NaN );
            if( startCell == null ) return ret;
            SpreadsheetModel model = startCell.getSheet();
            for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
                for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                    SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                    if( c2 != null ) {
                        if( c2.isFormatted() && ! c2.isBoolean() ) {
                            Double v2 = new Double( Double.NaN );
                            v2 = new Double( c2.getValueObject().toString() );
                            if( ret.isNaN() ) {
                                ret = v2;
                            } else if( v2.doubleValue() > ret.doubleValue() ) {
                                ret = v2;
                            }
                        }
                    }
                }
            }
        } catch( SheetException2 e ) {
            ret = null;
        }
        return ret;
    }

    /**
     * Mirror of maxValue that keeps the smallest qualifying value instead.
     */
    public final Double minValue() throws InvalidException {
        Double ret;
        try {
            ret = new Double( Double.NaN );
            if( startCell == null ) return ret;
            SpreadsheetModel model = startCell.getSheet();
            for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
                for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                    SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                    if( c2 != null ) {
                        if( c2.isFormatted() && ! c2.isBoolean() ) {
                            Double v2 = new Double( Double.NaN );
                            v2 = new Double( c2.getValueObject().toString() );
                            if( ret.isNaN() ) {
                                ret = v2;
                            } else if( v2.doubleValue() < ret.doubleValue() ) {
                                ret = v2;
                            }
                        }
                    }
                }
            }
        } catch( SheetException2 e ) {
            ret = null;
        }
        return ret;
    }

    /**
     * Sum of the same qualifying cells; a range with none of them, or no start cell, gives 0, and
     * SheetException2 also gives 0 rather than a partial sum.
     */
    public final double sumValues() throws InvalidException {
        double ret = 0;
        try {
            if( startCell == null ) return ret;
            SpreadsheetModel model = startCell.getSheet();
            for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
                for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                    SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                    if( c2 != null ) {
                        if( c2.isFormatted() && ! c2.isBoolean() ) {
                            double v2 = Double.parseDouble( c2.getValueObject().toString() );
                            ret += v2;
                        }
                    }
                }
            }
        } catch( SheetException2 e ) {
            return 0;
        }
        return ret;
    }

    /**
     * Counts cells that are formatted and not boolean, the same test sumValues, maxValue and
     * minValue use, so the count matches the cells they read.
     */
    public final int countNumeric() {
        int ret = 0;
        if( startCell == null ) return ret;
        SpreadsheetModel model = startCell.getSheet();
        for( int r = startCell.getRow(); r <= endCell.getRow(); ++r ) {
            for( int c = startCell.getCol(); c <= endCell.getCol(); ++c ) {
                SpreadsheetCell c2 = (SpreadsheetCell) model.getValueAt( r, c );
                if( c2 != null ) {
                    if( c2.isFormatted() && ! c2.isBoolean() ) {
                        ret++;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds a new range owned by newV in newV's sheet, for a formula moved from oldV to newV. dx
     * and dy are the row and column distances; each corner coordinate whose absolute flag is set
     * gets the offset added, while the others keep the corner cell's current value. Example:
     * moving from row 2 to row 5 gives dx 3, so a rowAbsolute start row 4 becomes 7. The method
     * expects corner cells to be held.
     */
    public final CellRange offsetRange( SpreadsheetCell newV, SpreadsheetCell oldV, CellRange cr ) throws InvalidException {
        CellRange cc = null;
        int dx = newV.getRow() - oldV.getRow();
        int dy = newV.getCol() - oldV.getCol();
        int nr1 = startCell.getRow();
        int nr2 = endCell.getRow();
        if( start.isRowAbsolute() ) nr1 += dx;
        if( end.isRowAbsolute() ) nr2 += dx;
        int nc1 = startCell.getCol();
        int nc2 = endCell.getCol();
        if( start.isColAbsolute() ) nc1 += dy;
        if( end.isColAbsolute() ) nc2 += dy;
        String newRange = DateValue.formatCellRef( nr1, nc1, start.isRowAbsolute(), start.isColAbsolute() ) + ":" + DateValue.formatCellRef( nr2, nc2, end.isRowAbsolute(), end.isColAbsolute() );
        cc = new CellRange( newV, newV.getSheet(), new CellReference2( start.getSheetName(), nr1, nc1, start.isRowAbsolute(), start.isColAbsolute() ), new CellReference2( end.getSheetName(), nr2, nc2, end.isRowAbsolute(), end.isColAbsolute() ) );
        return cc;
    }

    /**
     * Same as offsetRange, except that the old position comes from the snapshot, with sheetIndex
     * used as the row and flags as the column.
     */
    public final CellRange offsetRangeFromEvent( SpreadsheetCell newV, CellSnapshot oldV, CellRange cr ) throws InvalidException {
        CellRange cc = null;
        int dx = newV.getRow() - oldV.sheetIndex;
        int dy = newV.getCol() - oldV.flags;
        int nr1 = startCell.getRow();
        int nr2 = endCell.getRow();
        if( start.isRowAbsolute() ) nr1 += dx;
        if( end.isRowAbsolute() ) nr2 += dx;
        int nc1 = startCell.getCol();
        int nc2 = endCell.getCol();
        if( start.isColAbsolute() ) nc1 += dy;
        if( end.isColAbsolute() ) nc2 += dy;
        String newRange = DateValue.formatCellRef( nr1, nc1, start.isRowAbsolute(), start.isColAbsolute() ) + ":" + DateValue.formatCellRef( nr2, nc2, end.isRowAbsolute(), end.isColAbsolute() );
        cc = new CellRange( newV, newV.getSheet(), new CellReference2( start.getSheetName(), nr1, nc1, start.isRowAbsolute(), start.isColAbsolute() ), new CellReference2( end.getSheetName(), nr2, nc2, end.isRowAbsolute(), end.isColAbsolute() ) );
        return cc;
    }

    /**
     * Formats the range from the corner cells' current positions with start's absolute flags,
     * prefixed by start's quoted sheet name and '!' when it has one. The end part never carries a
     * sheet name. Falls back to the cached text when either corner cell is missing, and gives null
     * on SheetException2.
     */
    @Override
    public String describe() {
        try {
            if( startCell == null || endCell == null ) return text;
            StringBuffer ret = new StringBuffer();
            if( start.getQuotedSheetName() != null ) ret.append( start.getQuotedSheetName() + '!' );
            ret.append( formatCellRef( startCell.getRow(), startCell.getCol(), start.isRowAbsolute(), start.isColAbsolute() ) );
            ret.append( ':' );
            ret.append( formatCellRef( endCell.getRow(), endCell.getCol(), end.isRowAbsolute(), end.isColAbsolute() ) );
            return ret.toString();
        } catch( SheetException2 e ) {
            return null;
        }
    }

    public final SpreadsheetModel getSheet() {
        return sheet;
    }

    /**
     * Delegates to describe, so it can return null.
     */
    @Override
    public String toString() {
        return describe();
    }
}
