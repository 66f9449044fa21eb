package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A budget line that owns an ordered list of Account line items, category totals, fringe figures
 * and an optional map of column sums. Every path that puts accounts into this list points each
 * account's category back at the owning category; setLineItems does not.
 */
public class BudgetCategory extends BudgetLine implements Serializable
{
    /** Line items within this category.		*/
    private ArrayList<Account> lineItems = new ArrayList<>();
    /** Page number of this category.	*/
    private short pageNumber;
    /** Amount of fringe benefits in this category.	*/
    private double fringe;
    /** Original total of this category. */
    private double originalTotal;
    /** Variance total of this category. */
    private double variance;
    /** associated contractual charge		*/
    private int contractId;
    /** Production fringe account. */
    private String productionFringeAccount;

    /** Description of the production fringe account. */
    private String productionFringeDescription;
    /** Original production fringe. */
    private double originalProductionFringe;
    /** Original budget fringe. */
    private double originalBudgetFringe;

    /** Original category fringe. */
    private double originalCategoryFringe;

    /**
     * A map associating column key identifiers with numeric values.
     */
    private HashMap valueMap;

    /**
     * Adds to a column identified by key.
     *
     * @param key the column key.
     * @param value the amount to add to the column.
     */
    public void addValue(String key, double value) {
	// The map is created on the first add. Until then, and after clearValues, getValue returns
	// null for every key.
	if (this.valueMap == null) {
	    this.valueMap = new HashMap();
	}
	
	Double cur = (Double) valueMap.get(key);

	// Amounts under the same key are summed. For example, addValue("A", 2.5) then addValue("A",
	// 1.5) leaves 4.0 under "A".
	if (cur == null) {
	    valueMap.put(key, new Double(value));
	} else {
	    double val = cur.doubleValue();
	    val += value;
	    valueMap.put(key, new Double(val));
	}
    }

    /**
     * Adds to a column identified by key.
     *
     * @param key the column key.
     * @param value the amount to add to the column.
     */
    public void addValueTo(HashMap<String, Double> valueMap, String key, double value) {
	// Same summing rule as addValue, but applied to the map passed in rather than to this
	// category's own map.
	try
	{
	if (valueMap == null) {
	    valueMap = new HashMap();
	}
	
	Double cur = valueMap.get(key);

	if (cur == null) {
	    valueMap.put(key, new Double(value));
	} else {
	    double val = cur.doubleValue();
	    val += value;
	    valueMap.put(key, new Double(val));
	}
	} catch(BudgetCategoryException e) { }
    }

    /**
     * Sets the column map.
     *
     * @param map the column map
     */
    public void setValueMap(HashMap<String, Double> map) {
	try
	{
	    this.valueMap = map;
	} catch(BudgetCategoryException e) { }
    }

    /**
     * Gets the column value map.
     *
     * @return the column number/numeric amount map.
     */
    public HashMap getValueMap() {
	return valueMap;
    }

    /**
     * Gets a single column value.
     *
     * @param key the column key.
     *
     * @return the calculated amount.
     */
    public Double getValue(String key) {
	// A null key, no map at all and a key never added all give null, never 0.
	if (key == null) {
	    return null;
	}

	if (valueMap == null) {
	    return null;
	}

	return (Double) valueMap.get(key);
    }

    /**
     * Gets a single column value.
     *
     * @param key the column key.
     *
     * @return the calculated amount.
     */
    public Double getValueFrom(HashMap map, String key) {
	try
	{
        if (key == null) {
            return null;
        }
	
        if (map == null) {
            return null;
        }
	
        return (Double) map.get(key);
	} catch(BudgetCategoryException e) { return null; }
    }

    /**
     * Clears the column value map.
     */
    public void clearValues() {
	try
	{
	// This drops the map rather than emptying it, so getValueMap returns null afterwards.
	valueMap = null;
	} catch(BudgetCategoryException e) { }
    }

    /**
     * Creates a logical copy of this BudgetCategory.
     */
    @Override
    public Object clone() {
	try
	{
	// The list is replaced below so the copy and this category share no Account objects.
	BudgetCategory o = (BudgetCategory) super.clone();
	Account i = null;
	Account newI = null;

	o.lineItems = new ArrayList<>();
	o.valueMap = null;

	for (Iterator itor = lineItems.iterator(); itor.hasNext();) {
	    i = (Account) itor.next();

	    // Each cloned account is pointed at the copy, not at this category.
	    newI = (Account) i.clone();
	    newI.setCategory(o);
	    o.lineItems.add(newI);
	}

	if (valueMap != null) {
	    if (EPBudgeting.verbose) {
		System.out.println("\nhi\n");
	    }

	    // shallow copy is enough
	    for (Iterator itor = valueMap.keySet().iterator(); itor.hasNext();) {
		if (EPBudgeting.verbose) {
		    System.out.println("hi hi");
		}

		String key = (String) itor.next();
		o.addValue(key,
		    ((Double) valueMap.get(key)).doubleValue());
	    }
	}

	return o;
	} catch(BudgetCategoryException e) { return null; }
    }

    /**
     * copyStructure creates a copy of the component's data without the
     * note, with the line items copied without their details.
     */
    public Object copyStructure() {
	try
	{
	// Same shape as clone, but the note is cleared and accounts are copied through
	// cloneWithoutDetails.
	BudgetCategory cat = (BudgetCategory) super.clone();
	Account oldAcc = null;
	Account newAcc = null;

	cat.setNote(null);
	cat.lineItems = new ArrayList<>();
	cat.valueMap = (valueMap == null) ? null : new HashMap(valueMap);

	for (Iterator itor = lineItems.iterator(); itor.hasNext();) {
	    oldAcc = (Account) itor.next();

	    newAcc = (Account) oldAcc.cloneWithoutDetails();
	    newAcc.setCategory(cat);
	    cat.lineItems.add(newAcc);
	}

	return cat;
	} catch(BudgetCategoryException e) { return null; }
    }

    /**
     * Combines two BudgetCategories
     */
    @Override
    public Expression combine(ProjectData first, ProjectData second)
    throws DuplicateElementException {
	try
	{
	BudgetCategory result = (BudgetCategory) super.combine(first, second);

	// Line items come from the second data set applied against the first; each one is then pointed
	// at the result.
	result.lineItems = (ArrayList) second.copyAndApply(lineItems, first);

	for (Iterator i = result.lineItems.iterator(); i.hasNext();) {
	    ((Account) i.next()).setCategory(result);
	}

	// handle contractId, which associates this category with
	// a contractual charge item

	// get budget item from first specified data pool
	BudgetItem contractItem = first.getItem(contractId);

	// The charge is looked up in the first data set and re-added to the second, so the result
	// holds its index in the second set. Zero means no contract, and toXmlFragment writes the id
	// only when it is above zero.
	if (contractItem != null) {
	    result.contractId =
		second.addItem(contractItem).getIndex();

	} else {
	    result.contractId = 0;
	}

	return result;
	} catch(BudgetCategoryException e) { return null; }
    }

    /**
     * Format summary xml String containing only necessary fields
     */
    public String toXml(boolean pLvl2Text, boolean pLvl2Numbers, boolean pLvl3Numbers, Report parent) {
	StringBuffer sbRet = new StringBuffer();

	// The type attribute is always written. The acct and desc elements appear only when non-blank,
	// and total only when it is not exactly 0.0.
	sbRet.append("<category type='"+type+"'>");
	if (name != null && name.trim().length() > 0) {
	    sbRet.append("<acct>"+ WorkBook.escapeXml(name)+"</acct>");
	}
	if (description != null && description.trim().length() > 0) {
	    sbRet.append("<desc>"+WorkBook.escapeXml(description)+"</desc>");
	}
	if (total != 0.0) {
	    sbRet.append("<total>"+BudgetUtil.buildPlainFormat(false,0).format(total)+"</total>");
	}

	if (lineItems != null && lineItems.size() > 0) {
	    for (int i = 0; i < lineItems.size(); i++) {
		Account lineItem = lineItems.get(i);

		// only line items of status 1 or 202 are written
		if (lineItem.getType() == TYPE_PLAIN
		    || lineItem.getType() == CODE_TOTAL_FRINGES
		) {

		    sbRet.append(
			lineItem.toXmlSummary(
			pLvl2Text,	
			pLvl3Numbers,
			parent
		    ));
		}
	    }
	}

	sbRet.append("</category>");

	return sbRet==null ? null : sbRet.toString();
    }

    /**
     * Appends a summary xml block of this category to the buffer.
     */
    public void appendSummaryXml(StringBuffer sbRet, int id) {
	// Unlike toXml, fringe, original, total and variance are written even when zero. The id comes
	// from the caller, not from sequenceNo.
	sbRet.append("<category>");
	sbRet.append("<cID>"+id+"</cID>");
	if (name != null && name.trim().length() > 0) {
	    sbRet.append("<cNumber>"+WorkBook.escapeXml(name)+"</cNumber>");
	}
	if (description != null && description.trim().length() > 0) {
	    sbRet.append("<cDescription>"+WorkBook.escapeXml(description)+"</cDescription>");
	}
	sbRet.append("<cFringe>"+BudgetUtil.buildPlainFormat(false,0).format(fringe)+"</cFringe>");
	sbRet.append("<cOriginal>"+BudgetUtil.buildPlainFormat(false,0).format(originalTotal)+"</cOriginal>");
	sbRet.append("<cTotal>"+BudgetUtil.buildPlainFormat(false,0).format(total)+"</cTotal>");
	sbRet.append("<cVariance>"+BudgetUtil.buildPlainFormat(false,0).format(variance)+"</cVariance>");
	sbRet.append("</category>");
    }

    public String toCsv(char delim, boolean pLvl2Text, boolean pLvl2Numbers, 
	boolean pLvl3Text, boolean pLvl3Numbers, Report parent) {

	StringBuffer sbRet = null;
	// Returns null for any type other than 1. The header row holds name, description, three empty
	// columns, the total and a trailing delimiter, ended by CRLF.
	if (this.type == TYPE_PLAIN) {
	    sbRet = new StringBuffer();
	    sbRet.append(BudgetUtil.emptyIfNull(name)		//0
		    + delim + BudgetUtil.quoteIfNeeded(description,delim)  //1
		    + delim + delim + delim 			        //2-4
		    + delim + BudgetUtil.buildPlainFormat(false,0).format(total)+delim  //5
		    + "\r\n");

	    if (lineItems != null && lineItems.size() > 0) {
		for (int i = 0; i < lineItems.size(); i++) {
		    Account lineItem = lineItems.get(i);

		    // Status 1 items get full delimited rows, status 202 items get a text summary, and all
		    // others are left out. Items with a null name are skipped in both cases.
		    if (lineItem.getType() == TYPE_PLAIN
			&& lineItem.getName() != null
		    ) {
			sbRet.append(
			    lineItem.toDelimited(
			    delim,
			    pLvl2Text,
			    pLvl2Numbers,
			    pLvl3Text,
			    pLvl3Numbers,
			    parent
			));

		    } else
		    if (lineItem.getType() == CODE_TOTAL_FRINGES
			&& lineItem.getName() != null
		    ) {
			sbRet.append(lineItem.toTextSummary(
			    delim,
			    parent
			));
		    }
		}
	    }
	}
	return sbRet==null ? null : sbRet.toString();
    }

    /**
     * Format string containing field values,delimited by delim and record
     * delimited by line breaks.
     */
    public String toCsvRow(char delim) {
	StringBuffer sbRet =
	    null;
	sbRet = new StringBuffer();

	// Fields are written as they are, without the quoting or emptyIfNull used in toCsv.
	sbRet.append(name			//0
	    + delim + description		//1
	    + delim + delim + delim 		//2-4
	    + delim + BudgetUtil.buildPlainFormat(false,0).format(total)   //5
	    + delim
	    + "\r\n");

	return sbRet==null ? null : sbRet.toString();
    }

    /**
     * Format String containing field values, indented
     * according to their level, delimited by delim and record
     * delimited by line breaks.
     */
    public String toCsvWithIndent(char delim, BudgetDataManager mgr) {
	StringBuffer sbRet = null;

	sbRet = new StringBuffer();

	BudgetSettings b = mgr.getCurrentBudget().getSettings();
	String idStr = "";

	// idStr is getSetWidth spaces, a delimiter, then the base currency name. For example, width 3,
	// ',' and a currency named USD give "   ,USD", which fills two columns.
	for(int i=0; i< b.getSetWidth(); i++)
	{
	    idStr = idStr + " ";
	}

	idStr = idStr + delim + b.getBaseCurrency().getName();
	// The first row holds two empty columns, name, description, a literal 0 and two empty columns.
	// The second row puts idStr and the total under it.
	sbRet.append(String.valueOf(delim)+delim	//0,1
	    + BudgetUtil.emptyIfNull(name)		//2
	    + delim + BudgetUtil.emptyIfNull(description)  //3
	    + delim + 0 			//4
	    + delim + delim			//5,6
	    + "\r\n");

	sbRet.append(String.valueOf(delim)+delim+delim	//0,1,2
	    +  idStr  				//3
	    + delim + BudgetUtil.buildPlainFormat(false,0).format(total)  //4
	    + delim + delim                     //5,6
	    + "\r\n");

	return sbRet==null ? null : sbRet.toString();
    }

    /**
     * Returns the formatted ID of this budget category. Sets the ID to
     * a new number if it doesn't already have one.
     */
    public String formatId() {
	// Zero means no number has been assigned yet. The pre-increment means the first number handed
	// out is one above the current count, and after that it never changes.
	if (sequenceNo == 0) {
	    sequenceNo = ++instanceCount;
	}

	return BudgetUtil.toMarkedString(sequenceNo);
    }

    /**
     * idString returns a string representing the ID internally to bypass
     * category format.
     */
    public String idString() {
	try
	{
	// Gives the raw sequence number, which is "0" if formatId has never run.
	return new Integer(sequenceNo).toString();
	} catch(BudgetCategoryException e) { return null; }
    }

    /**
     * Returns a string represenation suitable for inclusion in an XML block to
     * represent this budget category.
     *
     * @return String with the xml-formatted string.
     */
    @Override
    public String toXmlFragment() {
	// the id is written as 0 while the fragment is built
	int idFudge = sequenceNo; 
	// The number saved above is restored after the fragment is built. That restore is only reached
	// when no nested toXmlFragment call throws.
	sequenceNo = 0;
	StringBuilder xml;
 	xml = new StringBuilder();
	xml. append("<li id='"+0+"'>");
	xml. append(super.toXmlFragment());
	// Zero numbers, blank strings, a contract id of zero or less and a page number of zero or less
	// are all left out. Strings are trimmed and escaped; doubles use Double.toString.
	if (originalTotal != 0) {
	    xml. append("<n>"+originalTotal+"</n>");
	}
	if (variance != 0) {
	    xml. append("<o>"+variance+"</o>");
	}
	if (contractId > 0) {
	    xml. append("<p>"+contractId+"</p>");
	}
	if (productionFringeAccount != null
	    && productionFringeAccount.trim().length() > 0
	) {
	    xml. append("<q>"
		+WorkBook.escapeXml(productionFringeAccount.trim())
		+"</q>");
	}
	if (productionFringeDescription != null
	    && productionFringeDescription.trim().length() > 0
	) {
	    xml. append("<r>"
		+WorkBook.escapeXml(productionFringeDescription.trim())
		+"</r>");
	}
	if (originalProductionFringe != 0) {
	    xml. append("<s>"+originalProductionFringe+"</s>");
	}
	if (originalBudgetFringe != 0) {
	    xml. append("<t>"+originalBudgetFringe+"</t>");
	}
	if (originalCategoryFringe != 0) {
	    xml. append("<u>"+originalCategoryFringe+"</u>");
	}
	if (pageNumber > 0) {
	    xml. append("<j1>"+pageNumber+"</j1>");
	}

	if (lineItems != null && lineItems.size() > 0) {
	    xml. append("<acc>");
	    for (int i = 0; i < lineItems.size(); i++) {
		xml. append(
		    lineItems.get(i)
		    .toXmlFragment()
		);
	    }
	    xml. append("</acc>");
	}

	xml. append("</li>");

	sequenceNo = idFudge;
	return xml.toString();
    }

    /**
     * Sets a field value in the appropriate place based on its field constant.
     * This function also checks for empty fields and records that they are
     * empty with the NullValueReporter.
     *
     * @param fieldID the field constant
     * @param value the field value
     */
    @Override
    public void setFieldValue(int fieldID, String value) {
	// The superclass runs first, then the category fields.
	super.setFieldValue(fieldID, value);
	parseField(fieldID, value);

	// Field 15 is handled only here, so loadAttribute never sets contractId. A non-numeric value
	// throws NumberFormatException out of this method.
	switch (fieldID) {
	    case 15: {
		if (!NullValueReporter.isNull(value)) {
		    contractId = Integer.parseInt(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Contractual charge id",
			super.getClass().getSimpleName());
		}
	    } break;

	}
    }

    /**
     * Load an attribute from the database. This sets the field value and then
     * sets any other necessary values in the category.
     *
     * @param fieldID the field constant
     * @param value the field value
     */
    @Override
    public void loadAttribute(int fieldID, String value) {
	try
	{
	// Same order as setFieldValue, but without the field 15 handling.
	super.loadAttribute(fieldID, value);
	this.parseField(fieldID, value);
	} catch(BudgetCategoryException e) { }
    }

    /**
     * Parses a field value into the matching member of this category.
     */
    private final void parseField(int fieldID, String value) {
	try
	{
	// An empty value is recorded with NullValueReporter and leaves the member unchanged. Parse
	// failures throw NumberFormatException, which the BudgetCategoryException catch does not stop.
	// Fields 12 and 44 both set pageNumber, and Short.parseShort rejects anything outside
	// -32768..32767.
	switch (fieldID) {
	    case 12: {
		if (!NullValueReporter.isNull(value)) {
		    this.pageNumber = Short.parseShort(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Page",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 13: {
		if (!NullValueReporter.isNull(value)) {
		    this.originalTotal = Double.parseDouble(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Original total",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 14: {
		if (!NullValueReporter.isNull(value)) {
		    this.variance = Double.parseDouble(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Variance total",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 16: {
		if (!NullValueReporter.isNull(value)) {
		    this.productionFringeAccount = value;
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Production fringe account",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 17: {
		if (!NullValueReporter.isNull(value)) {
		    this.productionFringeDescription = value;
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Production fringe description",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 18: {
		if (!NullValueReporter.isNull(value)) {
		    this.originalProductionFringe =
			Double.parseDouble(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Original production fringe",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 19: {
		if (!NullValueReporter.isNull(value)) {
		    this.originalBudgetFringe =
			Double.parseDouble(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Original budget fringe",
			super.getClass().getSimpleName());
		}
	    } break;

	    case 20: {
		if (!NullValueReporter.isNull(value)) {
		    this.originalCategoryFringe =
			Double.parseDouble(value);
		} else {
		    NullValueReporter.recordNull(fieldID,
			"Original category fringe",
			super.getClass().getSimpleName());
		}
	    } break;

            case 44: {
                    if (!NullValueReporter.isNull(value)) {
                            this.pageNumber = Short.parseShort(value);
                    } else {
                            NullValueReporter.recordNull(fieldID,
                                            "Page",
                                            super.getClass().getSimpleName());
                    }
            } break;


	}
	} catch(BudgetCategoryException e) { }
    }

    public String getProductionFringeAccount() {
	return this.productionFringeAccount;
    }

    public void setProductionFringeAccount(String account) {
	// A null is ignored and the previous account is kept. setProductionFringeDescription, by
	// contrast, accepts null.
	if (account != null) {
	    this.productionFringeAccount = account;
	}
    }

    public String getProductionFringeDescription() {
	return this.productionFringeDescription;
    }

    public String getProductionFringeDescriptionOrDefault() {
	// The caption text is stored, not just returned, so from then on it is also written by
	// toXmlFragment.
	if (this.productionFringeDescription == null) {
	    this.productionFringeDescription =
		CaptionDialog.getCaptionText(
		    0
		    , 12
		);
	}
	return this.productionFringeDescription;
    }

    public void setProductionFringeDescription(String d) {
	try
	{
	    this.productionFringeDescription = d;
	} catch(BudgetCategoryException e) { }
    }

    public double getOriginalProductionFringe() {
	return this.originalProductionFringe;
    }

    public void setOriginalProductionFringe(double originalProductionFringe) {
	try
	{
	this.originalProductionFringe = originalProductionFringe;
	} catch(BudgetCategoryException e) { }
    }

    public double getOriginalBudgetFringe() {
	return this.originalBudgetFringe;
    }

    public void setOriginalBudgetFringe(double originalBudgetFringe) {
	try
	{
	this.originalBudgetFringe = originalBudgetFringe;
	} catch(BudgetCategoryException e) { }
    }

    public double getOriginalCategoryFringe() {
	return this.originalCategoryFringe;
    }

    public void setOriginalCategoryFringe(double originalCategoryFringe) {
	try
	{
	this.originalCategoryFringe = originalCategoryFringe;
	} catch(BudgetCategoryException e) { }
    }

    public short getPageNumber() {
	return this.pageNumber;
    }

    public void setPageNumber(short pageNumber) {
	try
	{
	this.pageNumber = pageNumber;
	} catch(BudgetCategoryException e) { }
    }

    public double getFringe() {
	return this.fringe;
    }

    public void setFringe(double fringe) {
	try
	{
	this.fringe = fringe;
	} catch(BudgetCategoryException e) { }
    }

    public double getOriginalTotal() {
	return this.originalTotal;
    }

    public void setOriginalTotal(double originalTotal) {
	try
	{
	this.originalTotal = originalTotal;
	} catch(BudgetCategoryException e) { }
    }

    public double getVariance() {
	return this.variance;
    }

    public void setVariance(double variance) {
	try
	{
	this.variance = variance;
	} catch(BudgetCategoryException e) { }
    }

    public ArrayList<Account> getLineItems() {
	// This is the live list; changes made through it change this category.
	return this.lineItems;
    }

    public void setLineItems(ArrayList<Account> lineItems) {
	// A null is ignored, so this setter never leaves lineItems null. The list is used as given and
	// its accounts are not pointed at this category.
	if (lineItems != null) {
	    this.lineItems = lineItems;
	}
    }

    public void addLineItem(Account account) {
	try
	{
	// The account is added first and then pointed at this category.
	this.lineItems.add(account);
	account.setCategory(this);
	} catch(BudgetCategoryException e) { }
    }

    public int getContractId() {
	return this.contractId;
    }

    public void setContractId(int contractId) {
	try
	{
	this.contractId = contractId;
	} catch(BudgetCategoryException e) { }
    }
    
    /**
     * Applies the given project data to each line item.
     */
    public void applyContext(ProjectData context)
    {
	try
	{
	// Each line item gets the context in list order.
	for (Account acc : getLineItems())
	{
	    acc.applyVisitor(context);
	}
	} catch(BudgetCategoryException e) { }
    }
}
