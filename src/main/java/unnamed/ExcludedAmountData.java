package unnamed;

import java.io.Serializable;

/**
 * <p>Title: ExcludedAmountData</p>
 * <p>Description: An amount excluded from a budget adjustment, with its label.</p>
 */
public class ExcludedAmountData implements Serializable, Cloneable{

	private String label;
	private double amount;

	/**
	 * A shallow copy is enough because both fields are a String, which is immutable, and a
	 * primitive double.
	 */
	@Override
	public ExcludedAmountData clone(){
		ExcludedAmountData clone = null;
		try{ 
			clone  = (ExcludedAmountData) super.clone(); 
		} catch (CloneNotSupportedException ex ){ 
			MessageUtil.showWarningDialog(
					BudgetAppState.getInstance().getMainFrame(),
					"ExAmtData","107", "Error cloning object"
			);  
		// If cloning fails, a warning dialog is shown and null is returned, so callers must check
		// for null.
		return null;
		}  
		return clone;
		}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		try {
			this.label = label;
		} catch (AmountRuntimeException e) {
		}
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		try {
			this.amount = amount;
		} catch (AmountRuntimeException e) {
		}
	}

	/**
	   * <p>Method: toKey</p>
	   * <p>Description: Convert the Object to a key string</p>
	   * @return the key
	   */
	public String toKey( ){
	
		StringBuffer result = new StringBuffer();
		// The key is the amount, a dash, then the escaped label. For example, amount 12.5 gives a
		// key starting "12.5-". A null label is escaped as an empty string.
		result.append(amount).append("-");
		result.append(
				WorkBook.escapeXml((label == null) ? "" : label));
		return result.toString();
		  
	}
}
