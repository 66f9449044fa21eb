/*
 * Keeps one detail line's rate formula consistent when cell references move, and recalculates the
 * line's account group when a name changes. visitBinary rewrites the formula, registers itself on
 * the new references and stores itself as the line's option value, replacing the previous visitor.
 * Any InvalidException turns the formula into "#REF!".
 */
package unnamed;

public class RateFormulaVisitor implements CellVisitor {

	/**
	 * Holds the row passed to the constructor; it indexes both the rate formula and the option
	 * value.
	 */
	public int cellIndex = -1;
	public DetailLine sheet;
	public WorkBook evaluator;

	public RateFormulaVisitor(WorkBook evaluator, int row, DetailLine sheet) 
	{
		this.cellIndex = row;
		this.sheet = sheet;
		this.evaluator = evaluator;
	}
	
	@Override
	public void visitBinary(CellReference2 startReference, CellReference2 endReference, RangeDrag area) {
        try {
			// Unregister the previous visitor from the old formula's references before the formula
			// is rewritten.
			if (sheet.getOptionValue(cellIndex) != null) {
			    evaluator.removeFromReferences(sheet.getRateFormula(cellIndex), (CellVisitor) sheet.getOptionValue(cellIndex));
			}
			sheet.setRateFormula(cellIndex, evaluator.replaceReferences(sheet.getRateFormula(cellIndex), startReference, endReference, area));
			evaluator.applyToReferences(sheet.getRateFormula(cellIndex), this);
			sheet.setOptionValue(cellIndex, this);
        } catch (InvalidException x) {
        	sheet.setRateFormula(cellIndex, "#REF!");
        }
    }

	@Override
	public void visitName(String attribute) {
		try {
        	// A failure of the recalculation is dropped.
        	BudgetCalculator.recalculateGroupSilently(sheet.getAccount(), false, false, true);
        } catch (RuntimeException e) {
        	// ignored
        } 
	}
}
