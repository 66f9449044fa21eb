/*
 * Builds a column writer for a fringe table with eight headers: six captions looked up in the
 * given caption list and two fixed names, "HiddenTag" and "BitNo".
 */
package unnamed;

import java.util.ArrayList;

public
class ColumnSetupTable extends ColumnWriter {

   public
   ColumnSetupTable(SpreadsheetPanel parent, ArrayList captions) {
      // Widths pair with headers by position, so name gets 140, description 260, ID 50, and both
      // fixed columns 60; the two arrays must keep the same length and order.
      super(new String[] {CaptionDialog.getCaptionAt(captions, CaptionDialog.FRINGE_TABLE_NAME),
                          CaptionDialog.getCaptionAt(captions, CaptionDialog.FRINGE_TABLE_DESCRIPTION),
                          CaptionDialog.getCaptionAt(captions, CaptionDialog.FRINGE_TABLE_ID),
                          CaptionDialog.getCaptionAt(captions, CaptionDialog.FRINGE_TABLE_PERCENT),
                          CaptionDialog.getCaptionAt(captions, CaptionDialog.FRINGE_TABLE_CUTOFF),
                          CaptionDialog.getCaptionAt(captions, CaptionDialog.FRINGE_TABLE_TOTAL),
                          "HiddenTag",
                          "BitNo"
                         },
            new int[] {140, 260, 50, 60, 60, 105, 60, 60},
            parent);
   }
}
