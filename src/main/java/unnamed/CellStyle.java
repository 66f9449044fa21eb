/*
 * Bundles a cell's font, fill, validation and comment settings. clone gives a copy that shares the
 * validation object but copies the rest; clear resets the settings in place.
 */
package unnamed;

public class CellStyle implements Cloneable {
    public TokenList fontInfo;
    public TokenList fillInfo;
    public InvalidException validation;
    public CellFormat comment;

    @Override
    public Object clone() {
        CellStyle ref = null;

        // A style with no list entries, no validation and no comment clones to null, so callers
        // must accept a null copy.
        if ((fontInfo != null && fontInfo.size() != 0) || (fillInfo != null && fillInfo.size() != 0)
                || validation != null || comment != null) {
            ref = new CellStyle();
            
            if (fontInfo != null)
                ref.fontInfo = (TokenList)fontInfo.clone();            
            if (fillInfo != null)
                ref.fillInfo = (TokenList)fillInfo.clone();
            ref.validation = validation;
            
            if (comment != null) {
                ref.comment = (CellFormat)comment.clone();
            }
        }

        return ref;
    }

    public final void clear(SpreadsheetCell cell) {
        if (fontInfo != null)
            fontInfo.clear();
     
        if (fillInfo != null)
            fillInfo.clear();
     
        validation = null;
        
        // The comment is not dropped; its format is reset against the given cell.
        if (comment != null) {
            comment.resetFormat(cell, false);            
        }
    }
}
