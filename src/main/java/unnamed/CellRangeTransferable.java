/*
 * Wraps a set of selected cell ranges for Swing clipboard and drag transfer, and classifies and
 * measures the selection. The constructor builds the flavor list. It then decides whether all
 * ranges share the same rows (TYPE_ROW), the same columns (TYPE_COLUMN) or neither (TYPE_MULTI).
 * For the first two kinds it sums spans and orders a copy of the ranges. getTransferData hands
 * back the stored ranges only for the range flavor. The flavors array is static, so each new
 * instance replaces the list that every instance reports.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class CellRangeTransferable
        implements Transferable {

    /**
     * Created once when the class loads and shared by all instances.
     */
    public static DataFlavor plainLatin1Flavor;
    public static DataFlavor plainAsciiFlavor;
    public DataFlavor rangeFlavor;
    public static DataFlavor[] flavors;
    public int type;
    public int width;
    public int height;

    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int TYPE_ROW = 2;
    public static final int TYPE_MULTI = 4;

    public CellRange2[] cells;

    static {
        try {
            plainLatin1Flavor = new DataFlavor("text/plain; charset=iso8859-1", "String");
            plainAsciiFlavor = new DataFlavor("text/plain; charset=ascii", "String");
        } catch(FlavorException e){}
    }

    public CellRangeTransferable(CellRange2[] ranges) {

        // The range flavor uses this class as its representation class; if the lookup fails the
        // error is printed and rangeFlavor, and so flavors[0], stay null.
        try {
            rangeFlavor =
                new DataFlavor(Class.forName("unnamed.CellRangeTransferable"), "EPWorkBook");
        } catch (ClassNotFoundException e) { e.printStackTrace(); }

        // Filled with the range flavor first, then the two text flavors, so the range flavor is
        // listed as preferred.
        flavors = new DataFlavor[3];
        flavors[0] = rangeFlavor;
        flavors[1] = plainLatin1Flavor;
        flavors[2] = plainAsciiFlavor;


        // Null or empty input is stored as given and leaves type, width and height at 0, which is
        // TYPE_SINGLE.
        if (ranges == null || ranges.length == 0) {
            this.cells = ranges;
            return;
        }

        int tmpHeight0, tmpHeight1;
        width = ranges[0].getEnd().getRow() - ranges[0].getStart().getRow() + 1;
        height = ranges[0].getEnd().getColumn() - ranges[0].getStart().getColumn() + 1;
        type = TYPE_ROW;
        // assume row type initially
        tmpHeight0 = ranges[0].getEnd().getColumn() - ranges[0].getStart().getColumn() + 1;
        tmpHeight1 = ranges[0].getEnd().getRow() - ranges[0].getStart().getRow() + 1;
        // One neighbour pair with a different start or end row rules out TYPE_ROW; the loop still
        // runs to the end so tmpHeight0 covers every range.
        for(int idx = 1; idx < ranges.length; idx ++) {
            // starts or ends on a different row
            if(ranges[idx].getStart().getRow() != ranges[idx - 1].getStart().getRow() ||
                ranges[idx].getEnd().getRow() != ranges[idx - 1].getEnd().getRow()) {
                type = TYPE_SINGLE;
            }
            tmpHeight0 += ranges[idx].getEnd().getColumn() - ranges[idx].getStart().getColumn() + 1;
        }
        // Columns are only compared when the rows differ; this loop also sums tmpHeight1 across
        // all ranges.
        if(type == TYPE_SINGLE) { // test col
            type = TYPE_COLUMN;
            for(int idx = 1; idx < ranges.length; idx ++) {
                // starts or ends on a different column
                if(ranges[idx].getStart().getColumn() != ranges[idx - 1].getStart().getColumn() ||
                    ranges[idx].getEnd().getColumn() != ranges[idx - 1].getEnd().getColumn()) {
                    type = TYPE_SINGLE;
                }
                tmpHeight1 += ranges[idx].getEnd().getRow() - ranges[idx].getStart().getRow() + 1;
            }
        }
        // Neither shape fits, so the caller's array is kept in its given order and both sizes
        // become sums: rows 0-1/cols 0-0 plus rows 3-3/cols 2-4 give height 1+3=4 and width 2+1=3.
        if(type == TYPE_SINGLE) { // test multi
            type = TYPE_MULTI;
            this.cells = ranges;
            height = tmpHeight0;
            width = tmpHeight1;
            return;
        }

        // order ranges
        this.cells = new CellRange2[ranges.length];
        for(int idx = 0; idx < ranges.length; idx ++) {
            this.cells[idx] = ranges[idx];
        }
        // Same rows: height sums the column spans, width keeps the first range's row span, and a
        // bubble sort orders by start column; rows 0-2 with columns 5-6 and 1-1 give width 3,
        // height 3, order [1-1, 5-6].
        if(type == TYPE_ROW) {
            height = tmpHeight0;
            for(int idx = 0; idx < this.cells.length; idx ++) {
                for(int idx0 = this.cells.length - 1; idx0 > idx; idx0 --) {
                    if(this.cells[idx0 - 1].getStart().getColumn() >
                        this.cells[idx0].getStart().getColumn())
                    {
                        CellRange2 tmp0 = this.cells[idx0 - 1];
                        this.cells[idx0 - 1] = this.cells[idx0];
                        this.cells[idx0] = tmp0;
                    }
                }
            }
        } else if(type == TYPE_COLUMN) {
            // Same columns: width sums the row spans, height keeps the first range's column span,
            // and the ranges are ordered by start row.
            width = tmpHeight1;
            for(int idx = 0; idx < this.cells.length; idx ++) {
                for(int idx0 = this.cells.length - 1; idx0 > idx; idx0 --) {
                    if(this.cells[idx0 - 1].getStart().getRow() >
                        this.cells[idx0].getStart().getRow())
                    {
                        CellRange2 tmp0 = this.cells[idx0 - 1];
                        this.cells[idx0 - 1] = this.cells[idx0];
                        this.cells[idx0] = tmp0;
                    }
                }
            }
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return this.flavors;
    }
    
    /**
     * True only when every given range starts in the same column as every stored range; an empty
     * argument gives true, null on either side gives false.
     */
    public boolean sharesRows(CellRange2[] ranges) {
        if (ranges == null || (this.cells==null)) {
            return false;
        }
        for(int idx0 = 0; idx0 < ranges.length; idx0 ++) {
            for(int idx1 = 0; idx1 < this.cells.length; idx1++) {
                if(ranges[idx0].getStart().getColumn() != this.cells[idx1].getStart().getColumn()) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        try {
            for(int idx = 0; idx < flavors.length; idx++) {
                if(flavors[idx].equals(flavor)) {
                    return true;
                }
            }
            return false;
        } catch(FlavorException e) {
            return false;
        }
    }

    /**
     * The range flavor returns the stored array itself; the two text flavors pass the support
     * check but return null.
     */
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
    {
        if(!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        if (flavor.equals(rangeFlavor)) {
            return cells;
        }
        return null;
    }

}
