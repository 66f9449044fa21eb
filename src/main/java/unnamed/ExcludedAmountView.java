/*
 * Fills and styles a five-column spreadsheet of amounts kept out of a budget adjustment, shown
 * inside the contractual charge dialog. buildTable reuses or creates the sheet named "ExAmt", sets
 * four headed columns and then calls the inherited loadRows. The set...Value methods write type,
 * name, description and amount text plus a key in column 4, then style the row. User rows get an
 * editable description and amount through onRowSelected, while group and budget-line rows are made
 * fully read-only through onRowEdited. Budget-line amounts depend on the open budget's name, and
 * userRowAt reads an edited user row back into an ExcludedAmountData.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * <p>Title: ExcludedAmountView</p>
 * <p>Description: Table of the amounts excluded from a budget adjustment.
 * </p>
 */
public class 
ExcludedAmountView
	extends ExcludedAmountPanel {
	
	/**
	 * Returned by getTitle; buildTable uses the same text as a literal for the sheet name.
	 */
	private final String 		typeKey 			= "ExAmt";
	private final int 			columnCount 		= 4;			// main columns
	/**
	 * Width of the sheet when it is first created: the four headed columns plus column 4, which
	 * holds each row's key.
	 */
	private final int 			detailColumnCount 	= 5;			// detail columns
	
	public 
	ExcludedAmountView(ContractualChargeDialog parent) {
		super (parent);
	}
	
	// overrides
	@Override
	public final Border
	buildBorder() {
		
		try {
			JLabel l = new JLabel(
					"<html><font name=sans-serif size=-1><B>Excluded</B> from this Budget Adjustment:</font></html>");
			l.setOpaque(true);
			l.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 0));
			return new ContentBorder(l, this,
					BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		} catch (BudgetRuntimeException e) {
			return null;
		}
	}
	
	@Override
	public final void
	buildTable() {
		
		// Paired with the true call at the end, around sheet creation, headers, widths and row
		// loading.
		getSettings().adjustUpdateDepth(false);
		// An existing "ExAmt" sheet is reused, so rebuilding the table does not insert a second
		// sheet.
		if (getSettings().getSheet("ExAmt") == null)
	    	getSettings().insertSheetWithSize(9, "ExAmt", 1, detailColumnCount);
	    
		setTable(getSettings().getSheet("ExAmt"));
	
	    // set column headers
		getTable().setColumnName ("Type", COL_TYPE);
		getTable().setColumnName ("Name", COL_KEY);
		getTable().setColumnName ("Desc", COL_LABEL);
		getTable().setColumnName("Total", COL_AMOUNT);
		getTable().setColumnWidth(COL_TYPE, 60);
		getTable().setColumnWidth(COL_KEY, 80);
		getTable().setColumnWidth(COL_LABEL, 80);
		getTable().setColumnWidth(COL_AMOUNT, 80);
		
		
		getTable().setPreferredSize(new Dimension(568, 150));
	    // With AUTO_RESIZE_NEXT_COLUMN, dragging a column edge takes or gives width only from the
	    // column to its right, keeping the total width fixed.
	    getTable().getTable().setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
	   
	    // set border
	    getTable().setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
	    
	    // Rows are loaded last, after headers and widths, while the false call above is still in
	    // effect.
	    loadRows();
	    getSettings().adjustUpdateDepth(true);
	    
	}
	
	@Override
	public String
	getTitle() {
	
		return typeKey;
	
	}
	
	/**
	 * This styles user rows: the type and name cells are read-only, while the description and total
	 * are editable.
	 */
	@Override
	public void
	onRowSelected(int row) {
	
		try {
			getSettings().adjustUpdateDepth(false);
			
			// Type and name cells are greyed to match their disabled state below; description and
			// amount stay white as the editable cells.
			getTable().setRangeBackground(row, COL_TYPE, row, COL_KEY, new Color(214, 210, 210));
		    getTable().setRangeBackground(row, COL_LABEL, row, COL_AMOUNT, Color.white);
		    getTable().setRangeAttributeEx(row, -1, 0, 0, 0, 0);
		    getTable().setCellsEnabled(false, row, COL_TYPE);
		    getTable().setCellsEnabled(false, row, COL_KEY);
		    getTable().setCellsEnabled(true, row, COL_LABEL);
		    getTable().setCellsEnabled(true, row, COL_AMOUNT);
		    applyColumnFormats(row);
		    // Currency formatting is applied after applyColumnFormats so it is the last format set
		    // on the amount cell; the spreadsheet pattern shows 1234 as 1,234 and -1234 as
		    // (1,234), with no decimals.
		    getTable().setCellAttribute(row, COL_AMOUNT, 2);
		    getTable().setRangeCurrency(row, COL_AMOUNT, row, COL_AMOUNT,
		    	    "#,##0_);(#,##0)", ',', '.', '$');
			getSettings().adjustUpdateDepth(true);
		} catch (BudgetRuntimeException e) {
		}
		
	}
	
	/**
	 * This styles group and account rows, with all four columns read-only.
	 */
	@Override
	public final void
	onRowEdited(int row) {
	
		try {
			getSettings().adjustUpdateDepth(false);
			
			// Rows written by setDetailValue and setAccountValue are styled here, so none of their
			// four visible cells can be edited.
			getTable().setRangeBackground(row, -1, row, -1, new Color(214, 210, 210));
		    getTable().setRangeAttributeEx(row, -1, 0, 0, 0, 0);
		    getTable().setCellsEnabled(false, row, COL_TYPE);
		    getTable().setCellsEnabled(false, row, COL_KEY);
		    getTable().setCellsEnabled(false, row, COL_LABEL);
		    getTable().setCellsEnabled(false, row, COL_AMOUNT);
		    applyColumnFormats(row);
		    // Uses the same amount formatting as user rows, so amounts look alike whatever the row
		    // type.
		    getTable().setCellAttribute(row, COL_AMOUNT, 2);
		    getTable().setRangeCurrency(row, COL_AMOUNT, row, COL_AMOUNT,
		    	    "#,##0_);(#,##0)", ',', '.', '$');
			getSettings().adjustUpdateDepth(true);
		} catch (BudgetRuntimeException e) {
		}
		
	}
	
	private final void
	applyColumnFormats(int row) {
	
		try {
			getSettings().adjustUpdateDepth(false);
			
			// The first range runs from COL_TYPE to COL_LABEL; the next two calls set COL_KEY and
			// COL_LABEL again with the same kind, and only COL_AMOUNT gets a different kind.
			getTable().setRangeKind(row, COL_TYPE, row, COL_LABEL,
		    	    2);
		    getTable().setRangeKind(row, COL_KEY, row, COL_KEY,
		    	    2);
		    getTable().setRangeKind(row, COL_LABEL, row, COL_LABEL,
		    	    2);
		    getTable().setRangeKind(row, COL_AMOUNT, row, COL_AMOUNT,
		    	    4);
		    getSettings().adjustUpdateDepth(true);
		} catch (BudgetRuntimeException e) {
		}
		
	}

	@Override
	public final void
	onRowsUpdated(int row) {
	
		try {
			// Resets the row to a blank user row: a new ExcludedAmountData passes through
			// setUserValue, which writes an empty label when there is none and reapplies user-row
			// styling.
			setUserValue(row, new ExcludedAmountData());
		} catch (BudgetRuntimeException e) {
		}
			
	}
	
	@Override
	public final void
	writeTotalRow(int row) {
	
		try {
			
			// The printing flag is raised only around the base-class total write and lowered right
			// after it.
			BudgetAppState.getInstance().setPrinting(true);
			
			super.writeTotalRow(row);

		    BudgetAppState.getInstance().setPrinting(false);
			getSettings().adjustUpdateDepth(true);
			
		} catch (BudgetRuntimeException e) {
		}
		
	}

	@Override
	public final void
	setUserValue(int row, ExcludedAmountData entry) {
	
		getSettings().adjustUpdateDepth(false);
		
		// COL_KEY is not written for user rows, and column 4 gets the key 0, whereas group and
		// budget-line rows store an index or id there.
		getTable().setCellValue(row, COL_TYPE, USER_TAG);
		// A null label becomes an empty string so the cell is not given null.
		getTable().setCellValue(row, COL_LABEL, (entry.getLabel() != null) ? entry.getLabel() : "");
		getTable().setCellValue(row, COL_AMOUNT,
				   ContractualChargeDialog.currencyFormat.format(entry.getAmount()));
		getTable().setCellValue(row, 4, String.valueOf(0));
		// Styling runs inside this method's update bracket, and onRowSelected opens and closes its
		// own nested bracket.
		onRowSelected(row);
		
		getSettings().adjustUpdateDepth(true);
		
	}
	
	@Override
	public final void
	setOtherValue(int row, CreditSummary entry) {
		
	}
	
	@Override
	public final void
	setDetailValue(int row, Account2 entry) {
	
		try {
			getSettings().adjustUpdateDepth(false);
			
			getTable().setCellValue(row, COL_TYPE, GROUP_TAG);
			getTable().setCellValue(row, COL_KEY, entry.getName());
			getTable().setCellValue(row, COL_LABEL, entry.describe());
			getTable().setCellValue(row, COL_AMOUNT,
					   ContractualChargeDialog.currencyFormat.format(entry.getBalance() + entry.getAmountsTotal()));
			// Column 4 carries the group's index, the cell that getKeyColumn points to.
			getTable().setCellValue(row, 4, Integer.toString(entry.getIndex()));
			onRowEdited(row);
			
			getSettings().adjustUpdateDepth(true);
		} catch (BudgetRuntimeException e) {
		}
		
	}
	
	@Override
	public final void
	setAccountValue(int row, BudgetLine account) {
	
		try {
			getSettings().adjustUpdateDepth(false);
			// Both the type label and the amount depend on the line's runtime class; see
			// typeLabelOf and amountOf.
			getTable().setCellValue(row, COL_TYPE, typeLabelOf(account));
			getTable().setCellValue(row, COL_KEY, account.getName());
			getTable().setCellValue(row, COL_LABEL, account.describe());
			getTable().setCellValue(row, COL_AMOUNT,
					   ContractualChargeDialog.currencyFormat.format(amountOf(account)));
			getTable().setCellValue(row, 4, Integer.toString(account.getId()));
			onRowEdited(row);
			
			getSettings().adjustUpdateDepth(true);
		} catch (BudgetRuntimeException e) {
		}
		
	}
	
	private final String
	typeLabelOf(BudgetLine account) {
	
		try {
			// BudgetCategory is tested before Account, and a line matching neither is tagged as a
			// detail line.
			if (account instanceof BudgetCategory) return CAT_TAG;
			else
				        if (account instanceof Account) return ACCT_TAG;
				else return DETAIL_TAG;
		} catch (BudgetRuntimeException e) {
			return null;
		}
		
	}
	
	private final double
	amountOf(BudgetLine account) {
	
		// Same class order as typeLabelOf; any other BudgetLine must be a DetailLine, since the
		// last branch casts to it.
		if (account instanceof BudgetCategory)  return categoryAmount((BudgetCategory)account);
		else if (account instanceof Account)   return accountAmount((Account)account);
		else                                    return detailAmount((DetailLine)account);
		
	}
	
	/**
	 * The fringe is added unless the budget name is "Category" or "Account". For example, total
	 * 1000 with fringe 50 gives 1050 on other budgets and 1000 on those two.
	 */
	private final double
	categoryAmount(BudgetCategory account) {

		// The budget name comes from the status bar's budget settings, so the result follows
		// whichever budget that is; the comparison is exact and case-sensitive.
		BudgetSettings settings = BudgetAppState.getInstance().getStatusBar().budget.getSettings();
		double amount = account.getTotal();
		if (!settings.getBudgetName().equals("Category") && !settings.getBudgetName().equals("Account"))
			amount += account.getFringe();
		return amount;
		
	}
	
	/**
	 * The fringe is added unless the budget name is "Account".
	 */
	private final double
	accountAmount(Account account) {
	
		try {
			BudgetSettings settings = BudgetAppState.getInstance().getStatusBar().budget.getSettings();
			double amount = account.getTotal();
			// For example, a total of 1000 with a fringe of 50 gives 1050 unless the budget name
			// is exactly "Account", where it stays 1000.
			if (!settings.getBudgetName().equals("Account"))
				amount += account.getFringe();
			return amount;
		} catch (BudgetRuntimeException e) {
			return 0.0;
		}
		
	}
	
	/**
	 * Detail lines always include their fringe amounts.
	 */
	private final double
	detailAmount(DetailLine detail) {
	
		try {
			// Null amounts count as 0; e.g. a total of 300 with amounts summing to 45 gives 345.
			return detail.getTotal() +
			       ((detail.getAmounts() != null) ? detail.getAmounts().sum() : 0.0);
		} catch (BudgetRuntimeException e) {
			return 0.0;
		}
		
	}
	
	@Override
	public final int
	getKeyColumn() {
	
		// Must stay in step with the column 4 writes in setUserValue, setDetailValue and
		// setAccountValue.
		return 4;
	
	}
	
	@Override
	public final ExcludedAmountData
	userRowAt(int row) {
	
		try {
			// Only description and amount are read back, the two cells a user row can edit; type
			// and name are not.
			String label            = TableUtil.getCellData(getTable(), row, COL_LABEL);
			String amount			= TableUtil.getCellData(getTable(), row, COL_AMOUNT);
			
			ExcludedAmountData settings = new ExcludedAmountData();
			
			settings.setLabel(label);
			double amt = 0.0;

			// A null or empty amount cell skips parsing and leaves the amount at whatever a new
			// ExcludedAmountData starts with.
			if(!(amount == null || amount.equals(""))){
				amt = BudgetUtil.parseAmount(amount);
				settings.setAmount(amt);
			}
			
			
			return settings;
			
		} catch (BudgetRuntimeException e) {
			return null;
		}
		
	}
		
}
