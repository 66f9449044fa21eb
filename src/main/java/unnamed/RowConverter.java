/*
 * Maps one included-amount row object to its column values and to a CreditSummary. The object is
 * an Account2 group, a BudgetLine or a UserCredit. getValue returns the value for one column index
 * of that row, reading budget amounts and rate entries from the shared model. When a group or
 * budget line has no rate entry yet, getValue creates one and stores it in the model, so reading a
 * value can change the model. toRow reads columns 0 to 5 and 7 to 11 through getValue to build the
 * summary, passing null for the cap type.
 */
package unnamed;

public class RowConverter {

	/**
	 * Budget item whose group and budget-line rate entries getValue reads and fills in.
	 */
	public BudgetItem2 model = null;

	
	public RowConverter(BudgetItem2 model) {
		this.model = model;
	}
	
	
	/**
	 * Returns null if getValue raises ConversionException. Column 11 must be an Integer, and
	 * columns 3, 5 and 7 to 10 must be Doubles.
	 */
	public CreditSummary toRow(Object obj)
	{
        try {
        	
		Object name = null;
		Object description = null;
		Object accountNumber =null;
		double requestedAmount = 0.0;
		double budgetAmount=0.0;
		double variance=0.0;
		UserCredit.CapType capType = null;		
		double capAmount =0.0;
		double percent = 0.0;
		double cappedAmount=0.0;
		double absoluteCappedAmount=0.0;
		
		
		int id = ((Integer) getValue(obj, 11)).intValue();
		String type = ((String) getValue(obj, 0));
        String accountTitle = ((String) getValue(obj, 1));
        String descr = ((String) getValue(obj, 2));
        double actualTotal = ((Double) getValue(obj, 3)).doubleValue();
        Object creditableCell = getValue(obj, 4);
        // A UserCredit's column 4 is the empty string, so its creditable total becomes 0.0.
        double creditableTotal = (creditableCell instanceof Double) ? ((Double) creditableCell).doubleValue() : 0.0;
        double vtotal = ((Double) getValue(obj, 5)).doubleValue();
        double acap = ((Double) getValue(obj, 7)).doubleValue();
        double rate = ((Double) getValue(obj, 8)).doubleValue();
        double amount = ((Double) getValue(obj, 9)).doubleValue();
        double absAmt = ((Double) getValue(obj, 10)).doubleValue();
        return new CreditSummary(id,type,accountTitle,descr,actualTotal,creditableTotal,vtotal,null,acap,rate,amount,absAmt);


        } catch (ConversionException e) {

        }

        return null;
    }


   
	// Column 0 holds the row type and column 11 the row's id.
	public Object getValue(Object obj, int row) {
		
        try {
            Object ret = null;
            if (obj instanceof Account2)
            {
                Account2 acc = (Account2)obj;
                Integer index = new Integer(acc.getIndex());
                // Looked up by account index; a missing entry is created and stored so that later
                // reads get the same object.
                RateTripleCopy item = model.getIncludedGroupLine(index.intValue());
                if (item == null) {
                	item = new RateTripleCopy();
                	model.putIncludedGroupLine(index.intValue(), item);
                }
                double budgetAmt = model.getGroupLineBalance(index.intValue());
                // Variance is the actual amount (balance plus amounts total) minus the budgeted
                // group balance: 800 + 200 - 900 gives 100.
                double vtotal = acc.getBalance() + acc.getAmountsTotal() - budgetAmt;
                switch (row) {
                case 1:
                	ret = acc.getName();
                	break;
                case 2:
                	ret = acc.describe();
                	break;
                case 3:
                	ret = acc.getBalance() + acc.getAmountsTotal();
                	break;
                case 4:
                	ret = budgetAmt;
                	break;
                case 5:
                	ret = vtotal;
                	break;
                case 0:                	
                	ret = "Group";	
                	break;
                case 11:                	
                	ret = index;	
                	break;
                case 6:
                	ret = item.getLabel().toString();
                	break;
                case 7:
                	ret = item.getLimit();
                	break;
                case 8:
                	// The rate is stored as a fraction and returned as a percentage: 0.05 becomes
                	// 5.0.
                	ret = item.getRate()*100;
                	break;
                case 9:
                	// Column 9 is the variance after the entry's cap; column 10 is the absolute
                	// cap variance.
                	ret = item.applyCap(vtotal);
                	break;
                case 10:
                	ret = Math.abs(item.getCapVariance(vtotal));
                	break;

                }
            }
            else if (obj instanceof BudgetLine) {
            	BudgetLine line = (BudgetLine)obj;
                // The actual amount comes from the table's row helper and the budget amount from
                // the model by line id; the rate entry is created when missing, as for groups.
                double amt = IncludedAmountTable.getRowAmount(line);
                double budgetAmt = model.getBudgetLineAmount(line.getId());
                double vtotal = amt -  budgetAmt;
                RateTriple item = model.getIncludedBudgetLine(line.getId());
                if (item ==null) {
                    item = new RateTriple();
                    model.putIncludedBudgetLine(line.getId(), item);
                }
                switch (row) {                	
                case 1:
                	ret = IncludedAmountTable.getRowName(line);
                	break;
                case 2:
                	ret = line.describe();
                	break;
                case 3:
                	ret = amt;
                	break;
                case 4:
                	ret = budgetAmt;
                	break;
                case 5:
                	ret = vtotal;
                	break;
                case 0:                	
                	ret = IncludedAmountTable.getRowType(line);	
                	break;
                case 11:                	
                	ret = new Integer(line.getId());	
                	break;
                case 6:
                	ret = item.getLabel().toString();
                	break;
                case 7:
                	ret = item.getLimit();
                	break;
                case 8:
                	ret = item.getRate()*100;
                	break;
                case 9:
                	ret = item.applyCap(vtotal);
                	break;
                case 10:
                	ret = Math.abs(item.getCapVariance(vtotal));
                	break;
                }            	
            }
            else
            {
                // Any other object is cast to UserCredit. Its own amount serves as the variance,
                // column 1 stays null, column 4 is empty text and the id is 0.
                UserCredit msg = (UserCredit)obj;
    			double vtotal = msg.getAmount();
    			double aratepct = msg.getCapVariance(vtotal);
                switch (row) {
                case 1:
                	break;
                case 2:
                	ret = msg.getLabel();
                	break;
                case 3:
                	ret = msg.getAmount();
                	break;
                case 4:
                	ret = "";
                	break;
                case 5:
                	ret = vtotal;
                	break;
                case 0:                	
                	ret = "User";	
                	break;
                case 11:                	
                	ret = new Integer(0);	
                	break;
                case 6:
                	ret = msg.getLabel().toString();
                	break;
                case 7:
                	ret = msg.getLimit();
                	break;
                case 8:
                	ret = msg.getRate()*100;
                	break;
                case 9:
                	ret = msg.applyCap(vtotal);
                	break;
                case 10:
                	ret = Math.abs(aratepct);
                	break;
                }
            }
            // A column index outside 0 to 11 returns null.
            return ret;
        }
        catch (ConversionException e)
        {
        }
		
		return null;
	}



}
