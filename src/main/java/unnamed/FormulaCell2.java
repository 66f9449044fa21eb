package unnamed;

public class FormulaCell2 implements CellVisitor {

	public int cellIndex = -1;
	public LineItem sheet;
	public WorkBook evaluator;

	public FormulaCell2(WorkBook evaluator, int row, LineItem sheet) 
	{
		this.cellIndex = row;
		this.sheet = sheet;
		this.evaluator = evaluator;
	}
	
	@Override
	public void visitBinary(CellReference2 startReference, CellReference2 endReference, RangeDrag area) {
        try {
			// If this cell already has a visitor, its formula's references are removed before the
			// rewrite, so the old references don't stay registered.
			if (sheet.getCellVisitor(cellIndex) != null) {
			    evaluator.removeFromReferences(sheet.getFormula(cellIndex), (CellVisitor) sheet.getCellVisitor(cellIndex));
			}
			sheet.setFormula(cellIndex, evaluator.replaceReferences(sheet.getFormula(cellIndex), startReference, endReference, area));
			// The rewritten formula is registered first; only then does this visitor become the
			// cell's visitor.
			evaluator.applyToReferences(sheet.getFormula(cellIndex), this);
			sheet.setCellVisitor(cellIndex, this);
        } catch (InvalidException x) {
        	// The cell shows "#REF!" and this visitor is not registered.
        	sheet.setFormula(cellIndex, "#REF!");
        }
    }

	@Override
	public void visitName(String attribute) {
		try {
        	// An InvalidException from the recalculation is dropped.
        	BudgetCalculator.recalculate(sheet.getContext(), false, false, true);
        } catch (InvalidException e) {
        	// ignored
        } 
	}
}
