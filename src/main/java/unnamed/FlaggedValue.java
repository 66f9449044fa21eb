/*
 * Pairs a WorkBook with a boolean flag in public fields; getDatum returns the workbook typed as
 * Object.
 */
package unnamed;

public class FlaggedValue {
    public boolean flagged;
    public WorkBook datum;

    public FlaggedValue(WorkBook datum, boolean flagged) {
        this.datum = datum;
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public Object getDatum() {
        return this.datum;
    }
}
