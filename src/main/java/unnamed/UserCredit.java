package unnamed;

/**
 * An amount entered by the user in the included-amounts table of a contractual charge, with the
 * credit rate applied to it and an optional cap. The cap limits either the qualifying spend
 * (QualSpend) or the credit itself (Credit).
 */
public class UserCredit extends ExcludedAmountData {

	public enum CapType {
		None, QualSpend, Credit;

		/** Unknown or empty text gives None. */
		public static CapType fromString(String text) {
			for (CapType type : values()) {
				if (type.name().equalsIgnoreCase(text == null ? "" : text.trim())) {
					return type;
				}
			}
			return None;
		}
	}

	/** The credit rate as a fraction, so 0.15 is 15%. */
	private double rate;
	private double limit;
	private CapType capType = CapType.None;

	public UserCredit() {
	}

	public double getRate() {
		return this.rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getLimit() {
		return this.limit;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	public CapType getCapType() {
		return this.capType;
	}

	public void setCapType(CapType capType) {
		this.capType = capType == null ? CapType.None : capType;
	}

	/**
	 * The credit for a qualifying amount: QualSpend limits the amount to the cap before the rate is
	 * applied, Credit limits the credit to the cap. A cap of 0 means no cap.
	 */
	public double applyCap(double amount) {
		double base = amount;
		if (this.capType == CapType.QualSpend && this.limit > 0 && base > this.limit) {
			base = this.limit;
		}
		double credit = base * this.rate;
		if (this.capType == CapType.Credit && this.limit > 0 && credit > this.limit) {
			credit = this.limit;
		}
		return credit;
	}

	/** The part of the uncapped credit that the cap removes. */
	public double getCapVariance(double amount) {
		return amount * this.rate - applyCap(amount);
	}

	/** Written as amount|label|rate|cap|cap type, the form BudgetItem2 reads back (field l). */
	@Override
	public String toKey() {
		return getAmount() + "|" + WorkBook.escapeXml(getLabel() == null ? "" : getLabel()) + "|" + this.rate
			+ "|" + this.limit + "|" + this.capType;
	}
}
