/*
 * Holds the values of one included-amounts row, all set once by the constructor and read back
 * through getters; with no setters, a changed row means building a new one.
 */
package unnamed;

/**
 * One read-only row of the included-amounts table of a contractual charge, built by RowConverter
 * from a group, a budget line or a user credit, in column order.
 */
public class CreditSummary {
	private int index;
	private String type;
	private String name;
	private String description;
	private double grossTotal;
	/** -1.0 means no excluded fringes. */
	private double excludedFringes;
	private double netTotal;
	private UserCredit.CapType capType;
	private double cap;
	private double percent;
	private double creditAmount;
	private double capVariance;

	/**
	 * Nine of the parameters are doubles or strings in a row, so arguments passed in the wrong
	 * order still compile; callers must follow the field order shown here.
	 */
	public CreditSummary(int index, String type, String name, String description, double grossTotal,
			double excludedFringes, double netTotal, UserCredit.CapType capType, double cap,
			double percent, double creditAmount, double capVariance) {
		this.index = index;
		this.type = type;
		this.name = name;
		this.description = description;
		this.grossTotal = grossTotal;
		this.excludedFringes = excludedFringes;
		this.netTotal = netTotal;
		// A null cap type is stored as None, so getCapType never returns null.
		this.capType = capType == null ? UserCredit.CapType.None : capType;
		this.cap = cap;
		this.percent = percent;
		this.creditAmount = creditAmount;
		this.capVariance = capVariance;
	}

	public int getIndex() {
		return this.index;
	}

	public String getType() {
		return this.type;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public double getGrossTotal() {
		return this.grossTotal;
	}

	/**
	 * May return the -1.0 marker instead of an amount, so the value is not always safe to add into
	 * a total.
	 */
	public double getExcludedFringes() {
		return this.excludedFringes;
	}

	public double getNetTotal() {
		return this.netTotal;
	}

	public UserCredit.CapType getCapType() {
		return this.capType;
	}

	public double getCap() {
		return this.cap;
	}

	public double getPercent() {
		return this.percent;
	}

	public double getCreditAmount() {
		return this.creditAmount;
	}

	public double getCapVariance() {
		return this.capVariance;
	}
}
