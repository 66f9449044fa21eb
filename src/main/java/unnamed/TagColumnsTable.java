/*
 * Builds the tag table header as nine columns passed to ColumnWriter: seven captions looked up in
 * the caption list by fixed keys, then the literal names "HiddenTag" and "BitNo".
 */
package unnamed;

import java.util.ArrayList;

/**
 * Tag table columns writer.
 */
public class TagColumnsTable extends ColumnWriter {
    /**
     * Construct the column writer to print the headers of the tag table.
     */
    public TagColumnsTable(SpreadsheetPanel target, ArrayList captionValues) {
        // Names and widths pair by index, nine of each. For example, the first caption gets width
        // 140, the seventh gets 105, and both literal columns get 60.
        super(
            new String[] {
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_NAME),
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_DESCRIPTION),
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_ID),
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_RATE),
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_UNITS),
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_CUTOFF),
                CaptionDialog.getCaptionAt(captionValues, CaptionDialog.FRINGE_TABLE_TOTAL),
                "HiddenTag",
                "BitNo"
            },
            new int[] {
                140, 200, 50, 60, 90, 60, 105, 60, 60
            },
            target
        );
    }
}
