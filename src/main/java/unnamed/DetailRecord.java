package unnamed;

/**
 * A detail line read from a classic file, which also keeps the texts of its references (label,
 * fringes, groups, rate, unit, factor and value) until they are resolved against the budget.
 */
public class DetailRecord extends DetailLine {
	public String label = null;
	public String fringeKey = null;
	public String groupKey = null;
	public String rateKey = null;
	public String unitName = null;
	public String factorKey = null;
	public String valueKey = null;

	/**
	 * Sets each rate that has a formula to the value of that formula evaluated on its own; a formula
	 * naming globals gives 0 until the budget is recalculated.
	 */
	public void recalculate() {
		for (int i = 0; i < this.rateFormulas.length; i++) {
			if (this.rateFormulas[i] != null) {
				setRate(i, evaluateRateValue(i));
			}
		}
	}

	/**
	 * false marks each rate that has a formula for evaluation at the next recalculation of the
	 * budget (evaluateChangedRates), which evaluates it against the budget's globals.
	 */
	public void setEvaluated(boolean evaluated) {
		for (int i = 0; i < this.rateFormulas.length; i++) {
			if (this.rateFormulas[i] != null) {
				setGlobalFlag(i, !evaluated);
			}
		}
	}

	/** Drops the reference texts once they are resolved against the budget. */
	public void finish() {
		this.label = null;
		this.fringeKey = null;
		this.groupKey = null;
		this.rateKey = null;
		this.unitName = null;
		this.factorKey = null;
		this.valueKey = null;
	}
}
