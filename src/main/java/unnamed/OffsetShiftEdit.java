package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable edit recording a shift of cells from a start offset.
 */
public class OffsetShiftEdit extends AbstractUndoableEdit {
    /**
     * Offset from which this edit affects cells.
     */
    public int startOffset;

    /**
     * Length of shift in offsets affected by this edit.
     */
    public int length;

    /**
     * Spreadsheet which this edit operates on.
     */
    public SpreadsheetPanel document;

    /**
     * Creates a new <code>OffsetShiftEdit</code>.
     *
     * @param document    document owning cells for which shift operation will be
     *                    performed.
     * @param startOffset offset from which this operation will affect cells.
     * @param length      length of shift.
     */
    public OffsetShiftEdit(SpreadsheetPanel document, int startOffset, int length) {
        super();

        this.document = document;
        this.startOffset = startOffset;
        this.length = length;
    }


    /**
     * Moves the clipboard ranges of this document that start at or after the
     * start offset.
     *
     * @param amount amount by which data markers will be shifted.
     */
    public final void shiftMarkers(int amount) {
        CellRange2[] ranges = WorkBook.getClipboardItems();

        // Only the first clipboard range is checked against this document. The rest are taken to
        // be on the same sheet.
        if ((ranges == null) || (ranges[0].getSheet() != this.document)) {
            return;
        } else {
            for (int i = 0; i < ranges.length; i++) {
                // Ranges starting exactly at the start offset move too, and earlier ones stay put.
                // The amount goes to the first move argument while the second stays 0.
                if (ranges[i].getStart().getRow() >=
                        this.startOffset) {
                    ranges[i].move(amount, 0);
                }
            }
        }
    }
}
