/*
 * Shared state for topsheet insert and delete edits: the report, the category row and an optional
 * charge group, with offset and type passed on to OffsetShiftEdit.
 */
package unnamed;

public class TopsheetEdit extends OffsetShiftEdit {

    public Report sheet;
    public BudgetCategory row;
    public BudgetGroup context;

    public TopsheetEdit(Report sheet, SpreadsheetPanel sheetPanel, BudgetCategory row, BudgetGroup context, int offset, int type) {
        super(sheetPanel, offset, type);
        this.sheet = sheet;
        this.row = row;
        this.context = context;
    }

}
