package unnamed;

/**
 * Checks the trial code of a product with the licence server. No licence server is part of this
 * program, so no trial code can be confirmed: check always answers with the refusal message and
 * leaves the licence state as it is.
 */
public class TrialCodeChecker {
	private String productName;
	private int productCode;

	public TrialCodeChecker(String productName, int productCode) {
		this.productName = productName;
		this.productCode = productCode;
	}

	/**
	 * Returns the message to show the user, or null when there is nothing to say.
	 */
	public String check(String mode) {
		return mode + " code for " + productName + " (" + productCode
				+ ") cannot be checked: no licence server is available.";
	}
}
