package unnamed;

/**
 * Undo record of one topsheet row: its cache, category and optional charge record.
 */
public class TopsheetEdit extends UndoableEdit {

    public BudgetCache sheet;
    public Category row;
    public BudgetGroup context;

    public TopsheetEdit(BudgetCache sheet, SheetPanel sheetPanel, Category row, BudgetGroup context, int offset, int type) {
        super(sheetPanel, offset, type);
        this.sheet = sheet;
        this.row = row;
        this.context = context;
    }

}
