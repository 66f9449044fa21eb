/*
 * For each budget item in the report's selection that is flagged for reporting, this code appends
 * one section to a single style sheet: a bold title, a summary block of name, budget total,
 * discount, credit cap, account and net credit, then an 11-column table of included amounts.
 * getSheet reads the selection from the shared context, sets up the header and footer, and marks
 * data as loaded before calling addCreditSections. addCreditSections calls buildIncludedTable once
 * per printed item, and that method uses typeLabel, itemName, includedAmount and
 * alignAmountColumns to fill and style each row. A null sheet is returned when the selection is
 * null or empty, when matchesStyle holds after building, or when an AppliedCreditException is
 * caught.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.TableLens;
import inetsoft.report.lens.DefaultTableLens;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

/** Builds the applied-credit report for every budget item flagged for reporting. */
public class AppliedCreditSheet implements SheetSource
{
	/**
	 * Whole numbers with grouping, and negatives in parentheses, e.g. 1234.6 prints as "1,235" and
	 * -1234 as "(1,234)".
	 */
	public NumberFormat amountFormat = new DecimalFormat("#,###;(#,###)");
	/**
	 * Up to two decimals with the same negative style, e.g. 12.5 prints as "12.5" and -3 as "(3)".
	 */
	public NumberFormat percentFormat = new DecimalFormat("#,###.##;(#,###.##)");

	public AppliedCreditSheet() 
	{
		
	}

	@Override
	public StyleSheet getSheet()
	{
		try {
			StyleSheet creditSheet = null;
			// The selection may hold null slots, so later code walks it up to capacity() and skips
			// empty entries.
			SparseObjectArray selected = 
				context.getReport().filterItems( true );
	    
			if (selected != null && selected.capacity() > 0)
			{
				creditSheet = new StyleSheet();   
				ReportHeaderFooter.setupHeaderFooterFont( creditSheet, context.getPageSettings(), 0 );
				// The data-loaded flag is set before any section is added, so it is set even if
				// building later ends in the exception path.
				context.setDataLoaded( true );
				addCreditSections(selected, context.getState().getPrintSetup(), context.getState(), 
					 context.getProcessState(), context.isPreview(), creditSheet, context.getPageSettings());
				// Even a fully built sheet is discarded here when matchesStyle holds for the
				// current process state.
				if (ReportHeaderFooter.matchesStyle( context.getProcessState() )) {
					creditSheet = null;
				}
			}

	        return( creditSheet );
		}
		catch (AppliedCreditException e) {
			// Callers cannot tell this case apart from an empty selection, because both return
			// null.
			return null;
		}
	}


	/**
	 * Items are processed in slot order, and each printed item adds its title, summary lines and
	 * table in that fixed order, so sections follow the selection order.
	 */
	private final void addCreditSections(SparseObjectArray selected, 
			PrintOptions options, BudgetAppState budgetState, 
			ProcessState state, boolean preview, StyleSheet creditSheet, ReportPageSettings pages)
	{
		// for each budget item in the list
  
		creditSheet.setCurrentTableLayout(1);
		
		// Printed in place of a value that is missing, zero or negative, so the following label
		// keeps roughly its position.
		String space = "     ";
   
		NumberFormat currencyFormat =
			BudgetUtil.createNumberFormat(0, 0);
		NumberFormat creditFormat =
			BudgetUtil.createNumberFormat(1, 2);
		
		for (int i = 0; i < selected.capacity(); i++)
		{
			if ((selected.get(i)) != null){
				BudgetItem2 item = (BudgetItem2) selected.get(i);
	        
				if (item.getGenerateReport()){
	        
					// The font is re-read for each item, and each section ends by restoring it, so
					// every section starts from the same base font.
					Font default_font = creditSheet.getCurrentFont();
	        	
					// write header info
	
					Font special_font = default_font.deriveFont(Font.BOLD,  14.0F);
					creditSheet.setCurrentAlignment(2);
					creditSheet.setCurrentFont(special_font);
					String budgetTitle = "Applied Credit Report";
					creditSheet.addText( budgetTitle );
					
					creditSheet.setCurrentAlignment(1);
					creditSheet.setCurrentFont(default_font);
	            
					creditSheet.addNewline(3);
					
	
					special_font = default_font.deriveFont(Font.BOLD);
					creditSheet.setCurrentFont(special_font);
					creditSheet.addText("Applied Credit Information");

					creditSheet.setCurrentFont(default_font);	 
					creditSheet.addNewline(1);
					
					creditSheet.addText("Name : ");
	
					if(item.getName() != null) creditSheet.addText(item.getName().trim());
					creditSheet.addNewline(1);
	
					creditSheet.setCurrentFont( budgetState.getHeaderFont());
	
					creditSheet.setCurrentAlignment(1);
					creditSheet.addText("Budget's Total : ");
					// The total comes from the report rather than the item, so every section shows
					// the same figure.
					creditSheet.addText(currencyFormat.format(context.getReport().getTotalAmount()));
					creditSheet.addNewline(1);
					creditSheet.addText("Discount %: ");
					// The discount is multiplied by 100 for display, so 0.15 is shown as 15 before
					// the "%" sign.
					if (item.getDiscount() > 0){
						creditSheet.addText(creditFormat.format(item.getDiscount()* 100));
					}
					else {
						// The "%" after this still prints, so a zero discount shows as blanks
						// followed by "%".
						creditSheet.addText(space); 
					}
					creditSheet.addText("%");
					creditSheet.addSpace(5);
	
	
	
					creditSheet.addText("Discount Amt: ");
					// The amount printed under this label is item.totalCost(), and it is shown
					// only when positive.
					if (item.totalCost() > 0){
						creditSheet.addText(currencyFormat.format(item.totalCost()));
					}
					else {
						creditSheet.addText(space); 
					}
					creditSheet.addSpace(5);
	
	
	
					creditSheet.addText("Applied Credit Cap: ");
					if (item.getCreditCap() > 0){
						creditSheet.addText(currencyFormat.format(item.getCreditCap()));
					}
					else {
						creditSheet.addText(space); 
					}
					creditSheet.addSpace(5);
					creditSheet.addNewline(2);
	
	
					creditSheet.addText("Account Number :");
					if (item.getAccountNumber() != null){
						creditSheet.addText(item.getAccountNumber());
					}
					else {
						creditSheet.addText(space); 
					}
					creditSheet.addSpace(15);
	
	
					creditSheet.addText("Net Credit :");
					// Net credit is whatever computeCharge returns for an input of 0.0.
					creditSheet.addText(currencyFormat.format(item.computeCharge(0.0)));
					creditSheet.addNewline(3);
	
					// special_font still holds the bold font derived above for the information
					// heading.
					creditSheet.setCurrentFont(special_font);
					creditSheet.addText("List of Included Amounts :");
					
					
					TableLens creditList = buildIncludedTable(item);
					creditSheet.addTable(creditList);
					creditSheet.setCurrentFont(default_font);
				}
			}
		}

	}

	/**
	 * The table has row 0 for headers, then one row per excluded user credit, one per budget line,
	 * and one per group adjustment, followed by a Total row. Gross, excluded, net and credit sums
	 * are accumulated along the way.
	 */
	private final TableLens buildIncludedTable(BudgetItem2 item)
	{
		try {
		DefaultTableLens table = new DefaultTableLens();
		double grossTotal = 0;
		double exclTotal = 0;
		double netTotal = 0;
		double creditTotal = 0;
		RateTriple rateHolder = null;
		Map mapBudget = item.getIncludedBudgetLines();
		Map mapGroup = item.getIncludedGroupLines();
		
		int counter = 0;

		// The two extra rows are the header and the Total row; e.g. 1 credit, 2 lines and 1
		// adjustment give 6 rows, with the total in row 5.
		int tableHeight = item.getExcludedAmounts().size() + item.getLines().size() + item.getAdjustments().size() + 2;
        Object[][] tableBody = new Object[tableHeight][11];
        
        String[]  headerList = new String[]{"Type", "Name", "Desc", "Gross Total", "Excl Fringes", "Net Total",
				"Cap Type", "Cap", "%", "Credit Amt", "Cap Var"};
		for (int i = 0 ; i < headerList.length; i++) {
  	    	tableBody[0][i] = headerList[i];
  	    	table.setColBorder( 0, i, ReportConstants.borderAll );
			table.setColBorderColor( 0, i, Color.BLACK);	    

  	    }
  	    counter++;
		
		
		// A user credit has no exclusion, so gross and net both equal its amount. These amounts
		// are added to the totals unrounded, while line and group rows are rounded first.
		for (int i = 0; i < item.getExcludedAmounts().size(); i++){
			UserCredit creditItem = (UserCredit) item.getExcludedAmounts().get(i);
			
			tableBody[counter][0] = "User";
			tableBody[counter][1] ="";
			tableBody[counter][2] = (creditItem.getLabel()!=null)? creditItem.getLabel() : "";
		
			grossTotal += creditItem.getAmount();
	        tableBody[counter][3] = amountFormat.format(creditItem.getAmount());
			tableBody[counter][4] ="";
			netTotal += creditItem.getAmount();
	        tableBody[counter][5] = amountFormat.format(creditItem.getAmount());
	        tableBody[counter][6] = creditItem.getCapType().toString();
	        tableBody[counter][7] = amountFormat.format(creditItem.getLimit());
	        tableBody[counter][8] = percentFormat.format(creditItem.getRate()*100);
	        creditTotal += creditItem.applyCap(creditItem.getAmount());
	        tableBody[counter][9] = amountFormat.format(creditItem.applyCap(creditItem.getAmount()));
	        tableBody[counter][10] = amountFormat.format(creditItem.getCapVariance(creditItem.getAmount()));
	        counter++;
	        
		}
		
		
		
		

		for (BudgetLine budget : item.getLines()){
			// The rate is looked up by line id; a line with no rate shows "None", and zeros for
			// limit, percent, credit and variance.
			rateHolder = (RateTriple) mapBudget.get(budget.getId()); 
		    if (budget != null){
		    	
		        tableBody[counter][0] = typeLabel(budget);
		        
		        tableBody[counter][1] = itemName(budget);
		       
	            tableBody[counter][2] = (budget.describe()!=null)? budget.describe() : "";
	            
	           
	            double baselineAmount = includedAmount(item, budget);
	            
	            // Each row is rounded before it is added, e.g. rows of 100.4 and 200.4 add 300
	            // rather than 300.8, which would print as 301.
	            grossTotal += Math.round(baselineAmount);
	            tableBody[counter][3] = amountFormat.format(baselineAmount);

	        
	            double excluded = item.getBudgetLineAmount(budget.getId());
	            exclTotal += Math.round(excluded);
	            tableBody[counter][4] = amountFormat.format(excluded);
	            
	            // Net is gross minus the item's excluded amount for that line, and the capped
	            // credit is computed from this net.
	            double net1 = baselineAmount - excluded;
	            netTotal += Math.round(net1);
	            tableBody[counter][5] = amountFormat.format(net1);


         
		        tableBody[counter][6] =  (rateHolder!=null)?
		        		rateHolder.getCapType().toString():"None";
		        
		        tableBody[counter][7] = 
		        	amountFormat.format(
		        		(rateHolder!=null)? rateHolder.getLimit():0.0);
		        
		        tableBody[counter][8] = 
		        	percentFormat.format(
		        		(rateHolder!=null)? rateHolder.getRate()*100:0.0);

		        double credNum = (rateHolder!=null)? rateHolder.applyCap(net1):0.0;
		        creditTotal += credNum;
		        tableBody[counter][9] = amountFormat.format(credNum); 
		        
		        tableBody[counter][10] = 
		        	amountFormat.format(
		        		(rateHolder!=null)? rateHolder.getCapVariance(net1):0.0);
		        
		        counter++; 
		    }
		}
		
		
		
		// A group row's gross is balance plus amounts total. Its net subtracts the rounded
		// exclusion, e.g. 500 − round(20.6) = 479.
		for (Account2 groupLine : item.getAdjustments()){
		    rateHolder = (RateTriple) mapGroup.get(groupLine.getId()); 
		    if (groupLine != null){
		    
		        tableBody[counter][0] = "Group";
		        
		        tableBody[counter][1] = (groupLine.getName()!=null)? groupLine.getName(): "";
		        
		       
		        tableBody[counter][2] = (groupLine.describe()!=null)? groupLine.describe():"";
	            
	           
	            double baselineAmount2 = groupLine.getBalance() + groupLine.getAmountsTotal();
	            grossTotal  += Math.round(baselineAmount2);
	            tableBody[counter][3] = amountFormat.format(baselineAmount2);

	            double excluded2 = 0;
	            excluded2 = item.getGroupLineBalance(groupLine.getId());
	            exclTotal += Math.round(excluded2);
	            tableBody[counter][4] =amountFormat.format(excluded2);
	            double netTr = baselineAmount2 - Math.round(excluded2);
	            netTotal += Math.round(netTr);
	            tableBody[counter][5] = amountFormat.format(netTr);

	           
	            tableBody[counter][6] =  (rateHolder!=null)?
		        		rateHolder.getCapType().toString():"None";
		        
		        tableBody[counter][7] = 
		        	amountFormat.format(
		        		(rateHolder!=null)? rateHolder.getLimit():0.0);
		        
		        tableBody[counter][8] = 
		        	percentFormat.format(
		        		(rateHolder!=null)? rateHolder.getRate()*100:0.0);

		        double credNum3 = (rateHolder!=null)? rateHolder.applyCap(netTr):0.0;
		        creditTotal += credNum3;
		        tableBody[counter][9] = amountFormat.format(credNum3); 
		        
		        tableBody[counter][10] = 
		        	amountFormat.format(
		        		(rateHolder!=null)? rateHolder.getCapVariance(netTr):0.0);
		        
		        counter++;

		    }
		}
		
		// Only the gross, excluded, net and credit columns carry sums; the other cells are blank.
		tableBody[counter][0] = "Total";
        	table.setColBorder( counter, 0, 0 );
        
        tableBody[counter][1] = "";
        	table.setColBorder( counter, 1, 0 );
        
        tableBody[counter][2] = "";
        	table.setColBorder( counter, 2, 0 );
        	
        tableBody[counter][3] = amountFormat.format(grossTotal);
        	table.setColBorder( counter, 3, 0 );
        
        tableBody[counter][4] = amountFormat.format(exclTotal);
        	table.setColBorder( counter, 4, 0 );

        tableBody[counter][5] = amountFormat.format(netTotal);
        	table.setColBorder( counter, 5, 0 ); 

        tableBody[counter][6] = "";
        	table.setColBorder( counter, 6, 0 );
        	
        tableBody[counter][7] = "";
        	table.setColBorder( counter, 7, 0 );
        	
        tableBody[counter][8] = "";
        	table.setColBorder( counter, 8, 0 );	
        	
        tableBody[counter][9] = amountFormat.format(creditTotal);
        	table.setColBorder( counter, 9, 0 );
        	
        tableBody[counter][10] = "";
        	table.setColBorder( counter, 10, ReportConstants.borderAll );
		
        
        
		
        // Full black borders above and below the Total row; with no data rows, counter-1 is the
        // header row.
        table.setRowBorder(counter-1, ReportConstants.borderAll);
		table.setRowBorderColor(counter-1, Color.BLACK);	    
		table.setRowBorder(counter, ReportConstants.borderAll);
		table.setRowBorderColor(counter, Color.BLACK);	    
        
        // One width per column, in the same order as headerList.
        int[] widthList = {30, 40, 50, 55, 40, 55, 40, 50, 30, 55, 45};
		for (int i = 0; i < widthList.length; i++) {
			table.setColWidth(i, widthList[i]);
		}
	    
		
		
  	    table.setData(tableBody);
	    // Row 0 is styled as a header by hand instead of being declared as one.
	    table.setHeaderRowCount(0);
	    table.setLineWrap(false);
		// Only the header row wraps, so long header labels can span lines while data stays on one
		// line.
		table.setRowLineWrap(0, true);
		
		table.setColBorder( 0, ReportConstants.borderAll );
		table.setColBorderColor( 0, Color.BLACK);
		table.setRowAlignment(0, 2);
		alignAmountColumns(table);
		table.setRowBorder(0, ReportConstants.borderAll );
		table.setRowBorderColor(0, Color.BLACK);
		table.setRowBackground(0, new Color(185,185,185));
		table.setColBorderColor(ReportConstants.borderColor);
		table.setRowBorderColor(ReportConstants.borderColor);	    
		table.setRowBorder(ReportConstants.borderAll);
		table.setColBorder(ReportConstants.borderAll);
		
		return table;
		}
		catch (AppliedCreditException e) {
			// On this exception the table is null, and that value is passed on to addTable.
			return null;
		}
	}

	/**
	 * The checks run in order, so an object matching more than one type gets the first label;
	 * other types get an empty label.
	 */
	private final String typeLabel(BudgetLine budget){
		try {
			if (budget instanceof BudgetCategory) return "Cat";
		    else if (budget instanceof Account) return "Acct";
		    else if (budget instanceof DetailLine) return "Detail";
		    else return "";
		}
		catch (AppliedCreditException e) {
			return null;
		}
	}

	/**
	 * A detail line shows its account's name, and any other line shows its own name; a null name
	 * becomes "".
	 */
	private final String itemName( BudgetLine budget){
		try {
			String line = "";
			if (budget instanceof DetailLine ){
			    String sourceName = ((DetailLine)budget).getAccount().getName();
			    line =  (sourceName != null)? sourceName:"";
			} else {
			    line =  (budget.getName() != null)? budget.getName() : "" ;
			}
			return line;
		}
		catch (AppliedCreditException e) {
			return null;
		}
	}

	
	/**
	 * When the item treats the line as taxable, the sum of its amounts is added, e.g. 1000 + 150
	 * gives 1150. If getAmounts() is null, nothing is added, and the exception path gives 0.0.
	 */
	private final double includedAmount(BudgetItem2 item, 
			BudgetLine budget){
		try {
			double baselineAmount = budget.getTotal();
			double baseAdd = 0;
	        if (item.isTaxable(budget)){
	        	baseAdd = (budget.getAmounts() !=null)?budget.getAmounts().sum(): 0;
	        	baselineAmount = baselineAmount + baseAdd; 
	        }
	        return baselineAmount;
		}
		catch (AppliedCreditException e) {
			return 0.0;
		}
	}
	
    private final void alignAmountColumns(DefaultTableLens table){
    	try {
	    	// These are the numeric columns (amounts, cap, percent, credit, variance); the text
	    	// columns 0, 1, 2 and 6 keep their default alignment.
	    	int[] dollarsRight = {3,4,5,7,8,9,10};
		    for (int m = 0; m < dollarsRight.length; m++){
			    table.setColAlignment(dollarsRight[m], 4);
		    }
    	}
    	catch (AppliedCreditException e) {
    		return;
    	}
    }

}
