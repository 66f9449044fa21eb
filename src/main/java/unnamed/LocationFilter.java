package unnamed;

/**
 * LocationFilter extends FindReplaceOperation to provide a concrete filter that
 * searches and replaces locations.
 */

public class LocationFilter extends FindReplaceOperation {

	/**
	 * The list of LocationLineItemXml objects to search for.
	 */
	private LocationLineItemXml[] locations;

	/**
	 * The LocationLineItemXml object to replace matching items with.
	 */
	private LocationLineItemXml replacement;

	/**
	 * The list of LocationLineItemXml ids to search for.
	 */
	private int[] locationIds;

	/**
	 * The Location Line Item id to replace matching items with.
	 */
	private int[] replacementIds;

	/**
	 * Constructs a location filter.
	 */
	public LocationFilter(int selected_budget_lines, int budgets,
			int find_all_replace_all, int direction) {
		super(selected_budget_lines, budgets, find_all_replace_all, direction);
	}

	/**
	 * Executes a location search and replace on the current item.
	 */
	@Override
	public void execute() {
		// With no current item nothing happens: no change, no count and no move to the next match.
		if (getCurrentItem() != null) {
			try {
				// The printing flag stays true while the location changes and the item is
				// recalculated. The finally block clears it even if either call throws.
				BudgetAppState.getInstance().setPrinting(true);
				if (getCurrentItem() instanceof DetailLine) {
					DetailLine detail = (DetailLine) getCurrentItem();
					if (detail.getLocation() != null || (isFindAll() && replacement != null)) {
						// Only a detail line that already has a location is changed, or with
						// find-all and a replacement, one without a location as well. In
						// replace-none mode the location is cleared to null instead of set to the
						// replacement.
						detail.setLocation(isReplaceNone() ? null : replacement);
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
			// The report is marked modified and the replace count goes up even when the current
			// item was not a detail line or had no location.
			BudgetAppState.getInstance().getStatusBar().budgetPanel
					.getReport().setModified(true);
			incrementReplaceCount();
			// Each replace ends by moving to the next match.
			findNext();
		}
	}

	/**
	 * @return The value of the locations property.
	 */
	public LocationLineItemXml[] getLocations() {
		return locations;
	}

	/**
	 * Set the locations property.
	 * 
	 * @param lliFind
	 *            New value of property lliFind.
	 */
	public void setLocations(LocationLineItemXml[] lliFind) {
                try{
		this.locations = lliFind;}catch(PlaceholderException e){}
	}

	/**
	 * @return The value of the replacement property.
	 */
	public LocationLineItemXml getReplacement() {
		return replacement;
	}

	/**
	 * Set the replacement property.
	 * 
	 * @param lliReplace
	 *            New value of property lliReplace.
	 */
	public void setReplacement(LocationLineItemXml lliReplace) {
                try{
		this.replacement = lliReplace;}catch(PlaceholderException e){}
	}

	/**
	 * @return The value of the locationIds property.
	 */
	public int[] getLocationIds() {
		return locationIds;
	}

	/**
	 * Set the locationIds property.
	 * 
	 * @param lliIdFind
	 *            New value of property lliIdFind.
	 */
	public void setLocationIds(int[] lliIdFind) {
                try{
		this.locationIds = lliIdFind;}catch(PlaceholderException e){}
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
	 * @param lliIdReplace
	 *            New value of property lliIdReplace.
	 */
	public void setReplacementIds(int[] lliIdReplace) {
                try{
		this.replacementIds = lliIdReplace;}catch(PlaceholderException e){}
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
		sb.append("Location: ");
		if (isFindAll()) {
			sb.append("<All Locations>");
		} else {
			// Only the first three names are listed. For example, five locations A to E give
			// "Location: A,B,C...". Outside find-all mode, locations must be non-null.
			int limit = Math.min(locations.length, 3);
			for (int i = 0; i < limit; i++) {
				sb.append((i > 0 ? "," : "") + locations[i].getName());
			}
			if (limit < locations.length) {
				sb.append("...");
			}
		}
		return sb.toString();}catch(PlaceholderException e){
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
		// The superclass criteria are checked first, so this filter only narrows what the base
		// class accepts.
		if (!super.isValidItem(item)) {
			return false;
		}
		if (item instanceof DetailLine) {
			DetailLine detail = (DetailLine) item;
			if (detail.getLocation() != null) {
				if (isFindAll()) {
					return true;
				}
				for (int i = 0; i < locations.length; i++) {
					// Matching is by reference identity. A distinct LocationLineItemXml with the
					// same id and name does not match.
					if (detail.getLocation() == locations[i]) {
						return true;
					}
				}
			} else if (isFindAll() && replacement != null) {
				// a detail line without a location also matches; execute gives it the replacement
				return true;
			}
		}
		// Non-detail lines are rejected, and so are lines whose location is not in the array. An
		// empty array rejects every located line outside find-all mode.
		return false;
	}

	/**
	 * @return The string representation of the filter.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		// A null array is printed as "lliFind=null".
		if (locations != null) {
			sb.append(", lliFind=(");
			for (int i = 0; i < locations.length; i++) {
				sb.append(i > 0 ? ", " : "");
				sb.append("[" + i + "]=" + locations[i].getName());
			}
			sb.append(")");
		} else {
			sb.append(", lliFind=" + locations);
		}
		sb.append(
				", lliReplace="
						+ (replacement == null ? "null" : replacement.getName()));
		return sb.toString();
	}
}
