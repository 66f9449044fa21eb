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
}
