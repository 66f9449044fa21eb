package unnamed;

/**
 * CurrencyFilter extends FindReplaceOperation to provide a concrete filter that
 * searches and replaces currencies.
 */

public class CurrencyFilter extends FindReplaceOperation {

	/**
	 * The list of CurrencyFormat objects to search for.
	 */
	private CurrencyFormat[] currencies;

	/**
	 * The CurrencyFormat object to replace matching items with.
	 */
	private CurrencyFormat replacement;

	/**
	 * The list of Currency ids to search for.
	 */
	private int[] currencyIds;

	/**
	 * The Currency id to replace matching items with.
	 */
	private int[] replacementIds;

	/**
	 * Constructs a currency filter.
	 */
	public CurrencyFilter(int selected_budget_lines, int budgets,
			int find_all_replace_all, int direction) {
		super(selected_budget_lines, budgets, find_all_replace_all, direction);
	}

	/**
	 * Executes a currency search and replace on the current item.
	 */
	@Override
	public void execute() {
		// With no current item nothing happens: no change, no count and no move to the next match.
		if (getCurrentItem() != null) {
			try {
				// The printing flag stays true while the currency changes and the item is
				// recalculated. The finally block clears it even if either call throws.
				BudgetAppState.getInstance().setPrinting(true);
				if (getCurrentItem() instanceof DetailLine) {
					DetailLine detail = (DetailLine) getCurrentItem();
					if (detail.getCurrency() != null || (isFindAll() && replacement != null)) {
						// Only a detail line that already has a currency is changed, or with
						// find-all and a replacement, one without a currency as well. In
						// replace-none mode the currency is cleared to null.
						detail.setCurrency(isReplaceNone() ? null : replacement);
						// The item is recalculated here only when isRunning() is false.
						if (!isRunning()) {
							BudgetCalculator.recalculateLineItem(detail.getAccount().getCategory(),
									false);
						}
					}
				}
			} finally {
				BudgetAppState.getInstance().setPrinting(false);
			}
			// The report is marked modified and the count goes up even if the current item was not
			// changed.
			BudgetAppState.getInstance().getStatusBar().budgetPanel
					.getReport().setModified(true);
			incrementReplaceCount();
			findNext();
		}
	}

	/**
	 * @return The value of the currencies property.
	 */
	public CurrencyFormat[] getCurrencies() {
		return currencies;
	}

	/**
	 * Set the currencies property.
	 * 
	 * @param currency
	 *            New value of property currency.
	 */
	public void setCurrencies(CurrencyFormat[] currency) {
                try{
		this.currencies = currency;}catch(UnusedException e){}
	}

	/**
	 * @return The value of the replacement property.
	 */
	public CurrencyFormat getReplacement() {
		return replacement;
	}

	/**
	 * Set the replacement property.
	 * 
	 * @param currReplace
	 *            New value of property currReplace.
	 */
	public void setReplacement(CurrencyFormat currReplace) {
                try{
		this.replacement = currReplace;}catch(UnusedException e){}
	}

	/**
	 * @return The value of the currencyIds property.
	 */
	public int[] getCurrencyIds() {
		return currencyIds;
	}

	/**
	 * Set the currencyIds property.
	 * 
	 * @param currIdFind
	 *            New value of property currIdFind.
	 */
	public void setCurrencyIds(int[] currIdFind) {
                try{
		this.currencyIds = currIdFind;}catch(UnusedException e){}
	}

	/**
	 * @return The value of the replacementIds property.
	 */
	public int[] getReplacementIds() {
		return replacementIds;
	}

	/**
	 * Set the replacementIds property.
	 * 
	 * @param currIdReplace
	 *            New value of property currIdReplace.
	 */
	public void setReplacementIds(int[] currIdReplace) {
                try{
		this.replacementIds = currIdReplace;}catch(UnusedException e){}
	}

	/**
	 * Returns a description of this filter.
	 * 
	 * @return The text description of this filter.
	 */
	@Override
	public String describe() {
           try{
		StringBuffer sb = new StringBuffer();
		sb.append("Currency: ");
		if (isFindAll()) {
			sb.append("<All Currencies>");
		} else {
			// At most three names are listed, followed by "..." when more exist. Outside find-all
			// mode, currencies must be non-null.
			int limit = Math.min(currencies.length, 3);
			for (int i = 0; i < limit; i++) {
				sb.append((i > 0 ? "," : "") + currencies[i].getName());
			}
			if (limit < currencies.length) {
				sb.append("...");
			}
		}
		return sb.toString();}catch(UnusedException e){
                return null;}
	}

	/**
	 * Determines if the specified item is valid for the criteria of this
	 * filter.
	 * 
	 * @param item
	 *            The budget line item to validate.
	 * @return true if the item is valid, false if not.
	 */
	@Override
	public final boolean isValidItem(BudgetLine item) {
		// The superclass criteria are checked first.
		if (!super.isValidItem(item)) {
			return false;
		}
		if (item instanceof DetailLine) {
			DetailLine detail = (DetailLine) item;
			if (detail.getCurrency() != null) {
				if (isFindAll()) {
					return true;
				}
				for (int i = 0; i < currencies.length; i++) {
					// Matching is by reference identity, not by id or name.
					if (detail.getCurrency() == currencies[i]) {
						return true;
					}
				}
			} else if (isFindAll() && replacement != null) {
				// a detail line without a currency also matches; execute gives it the replacement
				return true;
			}
		}
		// Non-detail lines and lines whose currency is not listed are rejected.
		return false;
	}
}
