/*
 * Sets up a ColumnWriter with eight headings and widths for a sheet: six captions taken from the
 * caption list at positions 5, 6, 7, 8, 11 and 12, then the fixed "HiddenTag" and "BitNo" columns.
 */
package unnamed;

import java.util.ArrayList;

public
class ColumnSetupTable extends ColumnWriter {

   public
   ColumnSetupTable(SpreadsheetPanel parent, ArrayList captions) {
      // Widths pair with headings by position; e.g. the caption at position 6 gets 260 and "BitNo"
      // gets 60. Both arrays hold eight entries.
      super(new String[] {CaptionDialog.getCaptionAt(captions, 5),
                          CaptionDialog.getCaptionAt(captions, 6),
                          CaptionDialog.getCaptionAt(captions, 7),
                          CaptionDialog.getCaptionAt(captions, 8),
                          CaptionDialog.getCaptionAt(captions, 11),
                          CaptionDialog.getCaptionAt(captions, 12),
                          "HiddenTag",
                          "BitNo"
                         },
            new int[] {140, 260, 50, 60, 60, 105, 60, 60},
            parent);
   }
}
