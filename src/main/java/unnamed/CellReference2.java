/*
 * Holds one cell position: a row and a column, an absolute flag for each, and an optional sheet
 * name with its quoting decision. Sheet names are stored without one enclosing pair of single
 * quotes, and needsQuotes is recomputed whenever the name is set, so getQuotedSheetName and
 * toString can add the quotes back. Equality compares row and column, plus the sheet name only
 * when both sides have one; hashing uses row and column alone.
 */
package unnamed;

import java.io.Serializable;

/**
 * Cell Reference Object.
 */
public class CellReference2 implements Serializable, Cloneable {
    
    public int row;
    public int column;
    public boolean rowAbsolute;
    public boolean colAbsolute;
    /**
     * Comes from DateValue.needsQuoting for the stored name; the constructor and setSheetName
     * refresh it, but writing sheetName directly leaves it unchanged.
     */
    public boolean needsQuotes;
    public String sheetName;
    
    /**
     * No sheet name, and both coordinates absolute through the three-argument constructor.
     */
    public CellReference2( int in_row, int in_column ) {
        this( null, in_row, in_column );
    }
    
    public CellReference2( String sheetName, int in_row, int in_column ) {
        this( sheetName, in_row, in_column, true, true );
    }
    
    public CellReference2( String in_sheetName, int in_row, int in_column, boolean in_rowAbsolute, boolean in_colAbsolute) {
        sheetName = in_sheetName;
        // Strips one enclosing pair of quotes only when the name is longer than two characters and
        // both ends are quotes, so 'My Sheet' becomes My Sheet and a name of just two quotes is
        // kept.
        if( sheetName != null ) {
            if( sheetName.length() > 2 ) {
                if( sheetName.charAt( 0 ) == '\'' ) {
                    if( sheetName.charAt( sheetName.length() - 1 ) == '\'' ) {
                        sheetName = sheetName.substring( 1, sheetName.length() - 1 );
                    }
                }
            }
        }
        needsQuotes = DateValue.needsQuoting( sheetName );
        row = in_row;
        column = in_column;
        rowAbsolute = in_rowAbsolute;
        colAbsolute = in_colAbsolute;
    }
    
    /**
     * Moves the reference and clears both absolute flags, since it passes false for each.
     */
    public final void setPosition( int in_row, int in_column ) {
    try {
        setPositionAndAbs( in_row, in_column, false, false );
        }
        catch( CellReferenceException e ) {
        }
    }

    public final void setPositionAndAbs( int in_row, int in_column, boolean in_rowAbs, boolean in_colAbs ) {
    try {
        row = in_row;
        column = in_column;
        rowAbsolute = in_rowAbs;
        colAbsolute = in_colAbs;
        }
        catch( CellReferenceException e ) {
        }
    }
    
    public int getRow() {
        return row;
    }
    
    public int getColumn() {
        return column;
    }
    
    public boolean isRowAbsolute() {
        return rowAbsolute;
    }
    
    public boolean isColAbsolute() {
        return colAbsolute;
    }
    
    public final void setRow(int in_row) {
    try {
        row = in_row;
        }
        catch( CellReferenceException e ) {
        }
    }
    
    public final void setColumn(int in_col) {
    try {
        column = in_col;
        }
        catch( CellReferenceException e ) {
        }
    }
    
    public final void setRowAbsolute(boolean in_rowAbsolute) {
    try {
        rowAbsolute = in_rowAbsolute;
        }
        catch( CellReferenceException e ) {
        }
    }
    
    public final void setColAbsolute(boolean in_colAbsolute) {
    try {
        colAbsolute = in_colAbsolute;
        }
        catch( CellReferenceException e ) {
        }
    }

    /**
     * Same quote stripping and needsQuotes refresh as the constructor.
     */
    public final void setSheetName( String in_name ) {
        sheetName = in_name;
        if( sheetName != null ) {
            if( sheetName.length() > 2 ) {
                if( sheetName.charAt( 0 ) == '\'' ) {
                    if( sheetName.charAt( sheetName.length() - 1 ) == '\'' ) {
                        sheetName = sheetName.substring( 1, sheetName.length() - 1 );
                    }
                }
            }
        }
        needsQuotes = DateValue.needsQuoting( sheetName );
    }
    
    public String getSheetName() {
        return sheetName;
    }
    
    /**
     * Null when there is no sheet name; otherwise the name, wrapped in single quotes only when
     * needsQuotes is set.
     */
    public String getQuotedSheetName() {
        if( getSheetName() == null ) return null;
        String quote = "";
        if( needsQuotes ) quote = "'";
        return quote + getSheetName() + quote;
    }

    /**
     * Column shifted left 16 bits plus the row; the sheet name and flags are not used, so
     * references that are equal always share a hash.
     */
    @Override
    public int hashCode() {
    try {
        return ( ( column << 16 ) + row );
        }
        catch( CellReferenceException e ) {
        }
        return 0;
    }
    
    /**
     * The absolute flags are ignored, and a reference without a sheet name equals one with any
     * sheet name at the same row and column.
     */
    @Override
    public boolean equals( Object obj ) {
    try {
        if( ! ( obj instanceof CellReference2 ) ) return false;
        if( getSheetName() != null && ( (CellReference2) obj ).getSheetName() != null ) {
            if( ! getSheetName().equals( ( (CellReference2) obj ).getSheetName() ) ) return false;
        }
        if( getRow() != ((CellReference2) obj).getRow() ) return false;
        if( getColumn() != ((CellReference2) obj).getColumn() ) return false;
        return true;
        }
        catch( CellReferenceException e ) {
        }
        return false;
    }

    /**
     * Shallow copy through Object.clone; every field is a primitive or a String.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            // Make a shallow copy
            clone = super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Optional quoted sheet name and '!' before the position text that DateValue.formatCellRef
     * builds from both absolute flags.
     */
    @Override
    public String toString() {
    try {
        if( getSheetName() != null  ) {
            return getQuotedSheetName() + '!' + DateValue.formatCellRef( getRow(), getColumn(), isRowAbsolute(), isColAbsolute() );
        }
        return DateValue.formatCellRef( getRow(), getColumn(), isRowAbsolute(), isColAbsolute() );
        }
        catch( CellReferenceException e ) {
        }
        return null;
    }
    
    /**
     * Plain row and column numbers, with no sheet or absolute markers; row 3, column 4 gives 3:4.
     */
    public String toRowColString() {
    try {
        return ( "" + getRow() + ':' + getColumn() );
        }
        catch( CellReferenceException e ) {
        }
        return null;
    }
}
