package unnamed;

/**
 * The class that converts budget category objects to and from a
 * data file: their original total, variance, contractual charge,
 * production fringe settings, original fringes and line items.
 * @see BudgetCategory
 */
public class BudgetEntryConverter
	extends AbstractNamedSettings
{
	/**
	 * The amount added to the version of the superclass converter.
	 */
	private static final int VERSION = 1;
	
	/** The identifier in the data file for the budget entry
	 * original total value */
	private static final String ORIGINAL_KEY = "original";
	/** The identifier in the data file for the budget entry
	 * variance value */
	private static final String VARIANCE_KEY = "variance";
	/** The identifier in the data file for the budget entry
	 * contractual charge item value */
	private static final String CONTR_CHG_KEY = "contrChg";
	/** The identifier in the data file for the budget entry
	 * production fringe account value */
	private static final String PROD_FRINGE_ACCT_KEY = "prodFringeAcct";
	/** The identifier in the data file for the budget entry
	 * production fringe description value */
	private static final String PROD_FRINGE_DESCR_KEY = "prodFringeDescr";
	/** The identifier in the data file for the budget entry
	 * production fringe original value */
	private static final String ORIGINAL_PROD_FRINGE_KEY = "originalProdFringe";
	/** The identifier in the data file for the budget entry
	 * original budget fringe value */
	private static final String ORIGINAL_BUDGET_FRINGE_KEY = "originalBudgetFringe";
	/** The identifier in the data file for the budget entry
	 * original category fringe value */
	private static final String ORIGINAL_CATEGORY_FRINGE_KEY = "originalCategoryFringe";
	
	/**
	 * Returns the version number that this converter identifies.
	 * @return the version of the superclass converter plus one
	 */
	@Override
	public int getVersion()
	{
		try {
		// For example, a superclass version of 3 gives 4. The result is 0 only if a
		// BudgetEntryConverterException is thrown.
		return super.getVersion() + VERSION;
		} catch(BudgetEntryConverterException e) {
			return 0;
		}
	}
	
	/**
	 * Writes the settings for the budget category in the specified
	 * object to the specified data writer.
	 * @param value - the <code>BudgetCategory</code> object to save
	 * @param writer - the location to save the data to
	 * @param context - the <code>ProjectData</code> of the category
	 * @throws CodecFormatException if errors occur writing the object
	 */
	@Override
	public void writeSettings(Object value, DataWriter writer,
		Object context)
		throws CodecFormatException
	{
		try {
		// The superclass settings go first, and readSettings reads them first too. The context
		// must be the ProjectData that owns the category, or the cast below throws.
		super.writeSettings(value, writer, context);
		BudgetCategory budgetEntry = (BudgetCategory)value;
		ProjectData project = (ProjectData)context;
		
		writer.putValue(ORIGINAL_KEY,
			Double.valueOf(budgetEntry.getOriginalTotal()));
		writer.putValue(VARIANCE_KEY,
			Double.valueOf(budgetEntry.getVariance()));
		
		// The contract id is stored as the item itself, not as its index. On reading, the item is
		// put back into the project and the index is taken from it again.
		BudgetItem fringe = project
			.getItem(budgetEntry.getContractId());
		
		writer.putValue(CONTR_CHG_KEY, fringe);
		writer.putValue(PROD_FRINGE_ACCT_KEY,
			budgetEntry.getProductionFringeAccount());
		writer.putValue(PROD_FRINGE_DESCR_KEY,
			budgetEntry.getProductionFringeDescription());
		
		writer.putValue(ORIGINAL_PROD_FRINGE_KEY,
			Double.valueOf(budgetEntry.getOriginalProductionFringe()));
		writer.putValue(ORIGINAL_BUDGET_FRINGE_KEY,
			Double.valueOf(budgetEntry.getOriginalBudgetFringe()));
		writer.putValue(ORIGINAL_CATEGORY_FRINGE_KEY,
			Double.valueOf(budgetEntry.getOriginalCategoryFringe()));
		
		// save line items as an object group
		for(Object account : budgetEntry.getLineItems())
			writer.add(account);
		} catch(BudgetEntryConverterException e) {
			throw e;
		}
	}
	
	/**
	 * Creates a new <code>BudgetCategory</code> object.
	 * @param value - the location to read data from
	 * @param context - the read context
	 * @param copyObject - the resource container of the object
	 * to create
	 * @throws CodecFormatException if errors occur creating the object
	 */
	@Override
	public Object unmarshal(DataWriter value, ReadContext context,
		Object copyObject)
		throws CodecFormatException
	{
		try {
		return new BudgetCategory();
		} catch(BudgetEntryConverterException e) {
			return null;
		}
	}
	
	/**
	 * Initializes the <code>BudgetCategory</code> object
	 * in the specified value from the specified reader.
	 * The settings of the category are initialized and the
	 * line items are read from the object group.
	 * @param value - the <code>BudgetCategory</code> to initialize
	 * @param reader - the location to read data from
	 * @param settings - the <code>ProjectData</code> of the category
	 */
	@Override
	public void readSettings(Object value, DataWriter reader,
		Object settings)
		throws CodecFormatException
	{
		// This method has no try block, so a cast or read failure here leaves the method.
		super.readSettings(value, reader, settings);
		BudgetCategory budgetEntry = (BudgetCategory)value;
		ProjectData project = (ProjectData)settings;
		
		double original = getNumber(reader, ORIGINAL_KEY)
			.doubleValue();
		budgetEntry.setOriginalTotal(original);
		double variance = getNumber(reader, VARIANCE_KEY)
			.doubleValue();
		budgetEntry.setVariance(variance);
		
		BudgetItem fringe = (BudgetItem)reader.getValue(CONTR_CHG_KEY);
		
		// The item is put into the project before its index is used, and this happens even when
		// the stored value is null.
		project.putItem(fringe);
		
		// With no stored item, the category keeps the contract id it already had.
		if(fringe != null) {
			budgetEntry.setContractId(fringe.getIndex());
		}
		
		String acct = (String)reader.getValue(PROD_FRINGE_ACCT_KEY);
		budgetEntry.setProductionFringeAccount(acct);
		
		String descr = (String)reader.getValue(PROD_FRINGE_DESCR_KEY);
		budgetEntry.setProductionFringeDescription(descr);
		
		// The variable original is reused for the three fringe values. The order of the keys
		// matches writeSettings.
		original = getNumber(reader,
			ORIGINAL_PROD_FRINGE_KEY).doubleValue();
		budgetEntry.setOriginalProductionFringe(original);
		
		original = getNumber(reader,
			ORIGINAL_BUDGET_FRINGE_KEY).doubleValue();
		budgetEntry.setOriginalBudgetFringe(original);
		
		original = getNumber(reader,
			ORIGINAL_CATEGORY_FRINGE_KEY).doubleValue();
		budgetEntry.setOriginalCategoryFringe(original);
		
		// load line items as an object group
		for(int i = 0; i < reader.size(); i++) {
			// Every group element must be an Account; any other type throws ClassCastException.
			Account a=(Account) reader.get(i);
			
			budgetEntry.addLineItem(a);
		}
	}
}
