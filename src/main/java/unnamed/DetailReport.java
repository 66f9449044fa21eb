/*
 * Builds the row grid of a budget detail report and lays it out for printing. The constructor sets
 * column widths and number formats, registers ten captioned columns, then buildRows walks the
 * categories in the selected range. For each one it appends a category row, rows for each account
 * with its detail lines, account totals, fringe breakdowns and section rows, recording a row type
 * alongside every appended row. The collected rows are trimmed per column and copied into cells.
 * applyLensFormat later aligns the columns and sizes them through computeColumnWidths, which hides
 * columns that overflow the page, widens the description column with spare space and shortens
 * descriptions in an attached source list.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

/**
 * This class generates the original rows given the BudgetData and the PageMode.
 */
public class DetailReport extends ReportBase {
	/**
	 * Used by formatRate for values above the settings rate threshold; built from getAboveCutoff
	 * in the constructor and left null when that setting is -1.
	 */
	private DecimalFormat amountFormat;
	/**
	 * Counterpart of amountFormat for values at or below the threshold, built from getBelowCutoff.
	 */
	private DecimalFormat rateFormat;
	/**
	 * firstRow through lastColumn bound the slice of categories and accounts that buildRows emits;
	 * initRange sets them and the report interface getters return them.
	 */
	private int firstRow;
	private int firstColumn;
	private int lastRow;
	private int lastColumn;
	/**
	 * Indexed by a count of decimal places: index 2 gives ".00", so the patterns built in the
	 * constructor accept counts 0 through 8.
	 */
	private static final String DECIMAL_SUFFIXES[] = {"", ".0", ".00", ".000",
			".0000", ".00000", ".000000", ".0000000", ".00000000"};
	/**
	 * Shared by every instance; formatValue applies a pattern to it immediately before each use,
	 * so a pattern from an earlier call never carries over.
	 */
	private static DecimalFormat sharedFormat = new DecimalFormat();
	/**
	 * Positions passed as lineIndex to formatCellValue; they select entries 7, 9 and 12 of that
	 * method's index table and the matching rate of a DetailLine.
	 */
	private static int AMOUNT_INDEX = 0, UNITS_INDEX = 1, RATE_INDEX = 2;
	/**
	 * Columns shortened by trimCell on rows typed markerAccount.
	 */
	private static final ColumnKind ACCOUNT_COLUMNS[] = {
			ColumnKind.ACCOUNT_NUMBER
	};
	/**
	 * Shortened on markerDetail rows; this order is also the order in which computeColumnWidths
	 * adds widths, ahead of TOTAL_COLUMNS.
	 */
	private static final ColumnKind DETAIL_COLUMNS[] = {
			ColumnKind.ACCOUNT_NUMBER, ColumnKind.DESCRIPTION,
			ColumnKind.AMOUNT, ColumnKind.UNITS, ColumnKind.X, ColumnKind.RATE
	};
	/**
	 * Shortened on every row regardless of type, and added last when widths are accumulated, so
	 * these columns are the first to be hidden on a narrow page.
	 */
	private static final ColumnKind TOTAL_COLUMNS[] = {
			ColumnKind.SUBTOTAL, ColumnKind.ORIGINAL, ColumnKind.TOTAL,
			ColumnKind.VARIANCE
	};
	/**
	 * Given alignment value 2 in applyLensFormat.
	 */
	private static final ColumnKind CENTERED_COLUMNS[] = {
			ColumnKind.UNITS, ColumnKind.X
	};
	/**
	 * Given alignment value 4 in applyLensFormat.
	 */
	private static final ColumnKind RIGHT_COLUMNS[] = {
			ColumnKind.AMOUNT, ColumnKind.RATE, ColumnKind.SUBTOTAL,
			ColumnKind.ORIGINAL, ColumnKind.TOTAL, ColumnKind.VARIANCE
	};
	/**
	 * Count of the report items
	 */
	private static int detailCount = 0;
	/**
	 * Static, so both counters are shared by all instances. addItemRows resets them per account,
	 * and addTransactionRow resets them after each subtotal line that emits a row. excludedCount
	 * counts marked lines, while detailCount counts plain and subtotal-adjustment lines.
	 */
	private static int excludedCount = 0;

  /**
   * Array to keep track of the columnwidths based on scale
   */
  private double columnWidths[];
  /**
   * Optional set of detail tables whose description cells computeColumnWidths shortens to fit;
   * null skips that step.
   */
  private DetailReportSection sourceList;

	public DetailReport(PrintOptions printOptions) {
		super(printOptions, 1);
		// Widths are stored per ColumnKind in multiples of scale and later summed by
		// computeColumnWidths; with scale 5 the ten widths total 455.
		setColumnWidth(ColumnKind.ACCOUNT_NUMBER, 7 * scale);
		setColumnWidth(ColumnKind.DESCRIPTION, 16 * scale);
		setColumnWidth(ColumnKind.AMOUNT, 6 * scale);
		setColumnWidth(ColumnKind.UNITS, 5 * scale);
		setColumnWidth(ColumnKind.X, 4 * scale);
		setColumnWidth(ColumnKind.RATE, 9 * scale);
		setColumnWidth(ColumnKind.SUBTOTAL, 11 * scale);
		setColumnWidth(ColumnKind.ORIGINAL, 11 * scale);
		setColumnWidth(ColumnKind.TOTAL, 11 * scale);
		setColumnWidth(ColumnKind.VARIANCE, 11 * scale);

		// A setting of -1 leaves amountFormat null, and formatRate then falls back to
		// BudgetUtil.buildParenFormat(true, 2).
		if (this.settings.getAboveCutoff() != -1) {
			// With a cutoff of 2 the pattern is "#,##0.00;(#,##0.00)", so -1234.5 formats as
			// "(1,234.50)"; a cutoff outside 0 to 8, other than -1, would index past
			// DECIMAL_SUFFIXES and throw.
			String pattern = "#,##0" + DECIMAL_SUFFIXES[this.settings.getAboveCutoff()]
					+ ";(#,##0" + DECIMAL_SUFFIXES[this.settings.getAboveCutoff()] + ")";
			amountFormat = new DecimalFormat(pattern);
		}
		if (this.settings.getBelowCutoff() != -1) {
			String pattern = "#,##0" + DECIMAL_SUFFIXES[this.settings.getBelowCutoff()]
					+ ";(#,##0" + DECIMAL_SUFFIXES[this.settings.getBelowCutoff()] + ")";
			rateFormat = new DecimalFormat(pattern);
		}
		// initColumns must run before buildRows, which sizes every row by columns.size() and
		// relies on the column indexes registered there.
		initColumns();
		buildRows();
	}

	/**
	 * The header row is the column captions themselves and is always the first row, typed
	 * markerHeader; applyLensFormat relies on this when it aligns row 0.
	 */
	private final void addColumnHeaders(ArrayList rows) {
		try {
			rows.add(columns.toArray());
			this.addRowType(ReportConstants.markerHeader);
		} catch (ReportException x) {
		}
	}

	/**
	 * Returns either the formula text or a formatted number for one cell of a detail line. The
	 * formula is shown when the global display setting is on, when the line's formula passes
	 * BudgetUtil.isSimpleFormula, or when any DefinedName in the entry list at the mapped index
	 * has depth 1. Otherwise formatValue produces the number.
	 */
	private final String formatCellValue(int lineIndex, DetailLine dl, boolean isRate) {
		Object area = null;
		// Maps lineIndex to an entry-list index: 0 to 7, 1 to 9, 2 to 12, and 3 to 14.
		int[] columns = {7, 9, 12, 14};

		ArrayList list = dl.getEntryList().getByIndex(columns[lineIndex]);
		BudgetAppState.getInstance().getStatusBar().statusPanel.refresh();
		boolean isSigned = BudgetAppState.getInstance().getStatusBar().statusPanel.refresh().getSettings().isGlobalDisplay();
		if (!isSigned) {
			if ((dl.getRateFormula(lineIndex) != null) && BudgetUtil.isSimpleFormula(dl.getRateFormula(lineIndex))) {
				isSigned = true;
			} else if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (((DefinedName) list.get(i)).getDepth() == 1) {
						isSigned = true;
						break;
					}
				}
			}
		}
		String cellValue;
		if (isSigned) {
			if (dl.getRateFormula(lineIndex) != null) {
				// A leading '=' is dropped, so "=A*2" displays as "A*2"; charAt(0) requires a
				// non-empty formula here.
				cellValue = (dl.getRateFormula(lineIndex).charAt(0) == '=')
						? dl.getRateFormula(lineIndex).substring(1)
						: dl.getRateFormula(lineIndex);
			} else {
				// Reached only when the formula is null, so the cell value is null.
				cellValue = dl.getRateFormula(lineIndex);
			}
		} else {
			cellValue = formatValue(dl, lineIndex, isRate);
		}
		return cellValue;
	}

	/**
	 * A display pattern registered for the first DefinedName in the entry list takes precedence.
	 * When there is no list, the list is empty or no pattern is registered, formatting passes to
	 * formatAmount.
	 */
	private final String formatValue(DetailLine dl, int index, boolean isRate) {
		String area;
		// Unlike in formatCellValue, the entry-list index comes from
		// DetailSheetFrame.RATE_COLUMNS.
		ArrayList list = dl.getEntryList().getByIndex(DetailSheetFrame.RATE_COLUMNS[index]);
		if (list != null && list.size() > 0) {
			String pattern = BudgetDataManager.lookupPattern(((DefinedName) list.get(0)).getName());
			if (pattern != null) {
				sharedFormat.applyPattern(pattern);
				area = sharedFormat.format(dl.getRate(index));
			} else {
				area = formatAmount(isRate, dl, index);
			}
		} else {
			area = formatAmount(isRate, dl, index);
		}
		return area;
	}

	/**
	 * Rates go through the threshold logic of formatRate and other values through the inherited
	 * valueFormat; null is returned only when a ReportException is caught.
	 */
	private final String formatAmount(boolean isRate, DetailLine dl, int index) {
		try {
			String area;
			if (isRate) {
				area = formatRate(dl.getRate(index));
			} else {
				area = valueFormat.format(dl.getRate(index));
			}
			return area;
		} catch (ReportException e) {
		}
		return null;
	}

	/**
	 * Resolves the report range from the inherited index getters; a last-row index of -3 stands
	 * for through the last category, so 40 categories give lastRow 39.
	 */
	private final void initRange() {
		try {
			firstRow = getFirstRowIndex();
			if (getLastRowIndex() == -3) {
				lastRow = data.getCategories().size() - 1;
			} else {
				lastRow = getLastRowIndex();
			}
			firstColumn = getFirstColumnIndex();
			lastColumn = getLastColumnIndex();
		} catch (ReportException x) {
		}
	}

	/**
	 * The name goes in ACCOUNT_NUMBER, prefixed with "*" when the account has a printable note,
	 * the description goes in DESCRIPTION, and every other cell is cleared to null.
	 */
	private final void fillKeyColumns(Object rowData[], Account account) {
		for (int col = 0; col < columns.size(); col++) {
			if (col == this.getColumnIndex(ColumnKind.ACCOUNT_NUMBER)) {
				if (account.hasPrintableNote()) {
					rowData[col] = "*" + account.getName();
				} else {
					rowData[col] = account.getName();
				}
			} else if (col == this.getColumnIndex(ColumnKind.DESCRIPTION)) {
				rowData[col] = account.describe();
			} else {
				rowData[col] = null;
			}
		}
	}

	/**
	 * countMainItems returns the number of main transactions in the
	 * given list.
	 */
	private final int countMainItems(ArrayList list) {
		// Lines of other types are skipped, so an account whose lines are all non-plain counts as
		// having none, and addItemRows shows it as a single summary row.
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			DetailLine detailLine = (DetailLine) list.get(i);

			if (detailLine.getType() == BudgetLine.TYPE_PLAIN) {
				count++;
			}
		}
		return count;
	}

	/**
	 * This method takes the account lines and put them
	 * into the rows
	 */
	@Override
	public void buildRows() {
		Object rowData[];
		ArrayList list = new ArrayList();
		// The header row goes in before any data row, which keeps list positions and recorded row
		// types aligned from index 0.
		addColumnHeaders(list);
		initRange();
		boolean added = false;
		// Each category in range is handled by its type: a plain category produces a category row,
		// its account rows and a spacer, while any other type becomes a section row unless page
		// mode 3 is active.
		for (int i = firstRow; i <= lastRow; i++) {
			BudgetCategory budgetCategory = data.getCategories().get(i);
			if (budgetCategory.getType() == BudgetLine.TYPE_PLAIN) {
				if (!isExcluded(budgetCategory)) {
					boolean categoryIncluded = isIncluded(budgetCategory.getName());
					added = false;
					// In page mode 3 only included categories and accounts are printed; in other
					// modes everything is printed.
					if (categoryIncluded || pageMode.getMode() != 3) {
						rowData = new Object[columns.size()];
						// Indexes 0 and 1 are ACCOUNT_NUMBER and DESCRIPTION by the order set in
						// initColumns.
						rowData[0] = budgetCategory.getName();
						rowData[1] = budgetCategory.describe();
						if (budgetCategory.hasPrintableNote()) {
							rowData[0] = "*" + budgetCategory.getName();
						}
						list.add(rowData);
						addRowType(ReportConstants.markerCategory);
					}
					ArrayList accounts = budgetCategory.getLineItems();

					// col0 to col1 is the account span for this category: only the first category
					// starts at firstColumn and only the last stops at lastColumn, while all
					// others cover every account.
					int col0 = 0, col1;
					if (i == firstRow) {
						col0 = firstColumn;
					}
					if (i == lastRow) {
						col1 = lastColumn;
						// -3 means through the last account. A stop one short of the end is
						// widened by one: with 5 accounts and lastColumn 3, col1 becomes 4.
						if (col1 == -3) {
							col1 = accounts.size() - 1;
						}
						if (col1 == (accounts.size() - 2)) {
							col1++;
						}
					} else {
						col1 = accounts.size() - 1;
					}
					for (int j = col0; j <= col1; j++) {
						Account account = (Account) accounts.get(j);
						boolean accountIncluded = isIncluded(account.getName());
						// added records whether any account of this category was included, which
						// decides the spacer row in mode 3.
						added |= accountIncluded;
						if (pageMode.getMode() != 3 || (accountIncluded || categoryIncluded)) {
							rowData = new Object[columns.size()];
							// Plain accounts need a non-blank name, and only those with a non-zero
							// total produce rows.
							if (account.getType() == BudgetLine.TYPE_PLAIN && account
											.getName() != null && account.getName().trim().length() != 0) {
								if (account.getTotal() != 0.0) {
									addItemRows(account, rowData, list, i, j);
									// When this is the last account of the range in the last
									// category and col1 was not adjusted away from lastColumn,
									// each CODE_TOTAL account after it still gets a total row.
									if (i == lastRow && col1 == lastColumn) {
										if ((j + 1) > col1) {
											for (int k = j + 1; k < accounts.size(); k++) {
												Account na = (Account) accounts.get(k);
												if (na.getType() == BudgetLine.CODE_TOTAL) {
													rowData = new Object[columns.size()];
													addAccountTotal(rowData, budgetCategory, na, list);
												}
											}
										}
									}
								}
							} else if (account.getType() == BudgetLine.CODE_TOTAL) {
								addAccountTotal(rowData, budgetCategory, account, list);
							} else if (account.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
								if (!isExcluded(account)) {
									rowData[0] = account.getName();
									if (hasColumn(ColumnKind.DESCRIPTION)) {
										rowData[getColumnIndex(ColumnKind.DESCRIPTION)]
												= account.describe();
									}
									// With the ten columns from initColumns, the last three cells
									// are ORIGINAL, TOTAL and VARIANCE; values are rounded by
									// Math.rint first, so 1234.6 becomes 1235 before formatWhole.
									rowData[columns.size() - 3]
											= formatWhole(Math.rint(account.getOriginal()));
									rowData[columns.size() - 2]
											= formatWhole(Math.rint(account.getTotal()));
									rowData[columns.size() - 1]
											= formatWhole(Math.rint(account.getVariance()));
									list.add(rowData);
									addRowType(ReportConstants.markerAccount);
									// Under Category grouping the fringe breakdown follows the
									// fringe total row, with each name prefixed by five spaces.
									if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
										addGroupRows(list, account, "     ");
									}
								}  // SERVICE_ITEM
							}
						}
					}
					// A blank spacer row closes each category that printed anything, and every
					// category when the mode is not 3.
					if (categoryIncluded || added || pageMode
							.getMode() != 3) {
						list.add(new Object[columns.size()]);
						addRowType(ReportConstants.markerSpacer);
					}
				} // if
			} else if (pageMode.getMode() != 3) {
				addSectionRow(list, budgetCategory);
			}
		}
		// In this second pass each row is handed to a RowBuilder and trimmed according to the type
		// recorded for its list position, which works only because every list.add is paired with
		// one addRowType.
		RowBuilder rB = new RowBuilder();
		//trim columns
		for (int i = 0; i < list.size(); i++) {
			rB.addRow(list.get(i));
			if (getRowType(i) == ReportConstants.markerAccount) {
				for (ColumnKind col : ACCOUNT_COLUMNS) {
					trimCell(rB, col);
				}
			}
			if (getRowType(i) == ReportConstants.markerDetail) {
				for (ColumnKind col : DETAIL_COLUMNS) {
					trimCell(rB, col);
				}
			}
			for (ColumnKind col : TOTAL_COLUMNS) {
				trimCell(rB, col);
			}
		}
		// cells ends up with one row per list entry, in list order.
		cells = new Object[list.size()][columns.size()];
		list.toArray(cells);
	}

	/**
	 * Trims the values of given cells to one character followed by "..." if needed
	 */
	public void trimCell(RowBuilder rb, ColumnKind col) {
		// A cell over its column's length limit keeps only its first character plus "...": the
		// 10-character account number "1234567890" becomes "1...", while 9 characters are kept.
		// DESCRIPTION and unlisted columns are never shortened here.
		if (rb.hasValue(col)) {
			String value = rb.getText(col);
			switch (col) {
				case ACCOUNT_NUMBER:
					if (value.length() > 9) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case AMOUNT:
					if (value.length() > 6) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case UNITS:
					if (value.length() > 5) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case X:
					if (value.length() > 5) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case RATE:
					if (value.length() > 10) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case SUBTOTAL:
					if (value.length() > 15) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case ORIGINAL:
					if (value.length() > 15) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case TOTAL:
					if (value.length() > 15) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				case VARIANCE:
					if (value.length() > 15) {
						rb.setText(col, value.charAt(0) + "...");
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds the account row and its detail rows. With no plain lines, the account row carries the
	 * totals itself. With exactly one plain line, when the first line has a zero total and an
	 * empty or null description, that line's cells are merged into the account row. Otherwise the
	 * account row is followed by a row for each line.
	 */
	private final void addItemRows(Account account, Object rowData[], ArrayList list, int col0, int col1) {
		DetailLine detailLine = null;
		fillKeyColumns(rowData, account);
		ArrayList transactions = account.getDetails();
		boolean summaryOne = false;
		int mainCount = countMainItems(transactions);

		try {
			// The first line is the one examined for merging in the single-line case.
			detailLine = (DetailLine) transactions.get(0);
		}
		catch (IndexOutOfBoundsException e) {
			MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e,
					"MMBClassicDetailOriginalVarianceReportModel",
					"199", "Array Index Out of Bounds.");
		}

		if (mainCount == 0) {
			// No transactions
			fillVarianceCells(rowData, 1, 1, account, false);
			summaryOne = true;
		} else if (mainCount == 1 && (detailLine.getTotal() == 0.0 && (detailLine.describe() == null
				|| detailLine.describe().equalsIgnoreCase("")))) {
			// Single transaction
			addTransactionRow(rowData, detailLine, transactions, account, 0, list, false);
			summaryOne = true;
		}
		list.add(rowData);
		addRowType(ReportConstants.markerAccount);
		if (!summaryOne) {
			// The counters restart per account, so the subtotal check in addTransactionRow only
			// sees lines of this account.
			detailCount = 0;
			excludedCount = 0;
			for (int i = 0; i < transactions.size(); i++) {
				detailLine = (DetailLine) transactions.get(i);
				rowData = new Object[columns.size()];
				addTransactionRow(rowData, detailLine, transactions, account, i, list, true);
				setRowSpan(getRowCount() - 1, col0, col1);
			}
		}
		// Under Account grouping the fringe breakdown is appended after the account's rows, with
		// each name prefixed by five spaces.
		if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Account")) {
			addGroupRows(list, account, "     ");
		}
	}

	/**
	 * Writes the account total row: a label in column 1, nulls elsewhere, and the account's
	 * original, total and variance in three consecutive cells starting at ORIGINAL. With ten
	 * columns ORIGINAL is 7, so cells 7, 8 and 9 are filled and col moves past the end; this
	 * requires TOTAL and VARIANCE to follow ORIGINAL directly.
	 */
	private final void addAccountTotal(Object rowData[], BudgetCategory budgetCategory, Account account, ArrayList list) {
		try {
			rowData[0] = null;
			rowData[1] = "Account Total for " + budgetCategory.getName();
			for (int col = 2; col < columns.size(); col++) {
				rowData[col] = null;
				if (col == this.getColumnIndex(ColumnKind.ORIGINAL)) {
					rowData[col++] = this.formatCents(account.getOriginal());
					rowData[col++] = this.formatCents(account.getTotal());
					rowData[col++] = this.formatCents(account.getVariance());
				}
			}
			list.add(rowData);
			addRowType(ReportConstants.markerTotal);
		} catch (ReportException x) {
		}
	}

	/**
	 * Fills one detail line's cells and, when addOriginal is true, appends the row. With
	 * addOriginal false the cells go into the caller's account row and nothing is appended. Marked
	 * lines only raise excludedCount and produce no row.
	 */
	private final void addTransactionRow(Object rowData[], DetailLine detailLine,
																			 ArrayList transactions, Account account, int i,
																			 ArrayList list, boolean addOriginal) {
		RowBuilder rb = new RowBuilder(rowData);
		if (detailLine.getType() == BudgetLine.TYPE_PLAIN || detailLine.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
			detailCount++;
		}
		if (!detailLine.isMarked()) {
			if (addOriginal) {
				if (detailLine.hasPrintableNote()) {
					rb.setText(ColumnKind.ACCOUNT_NUMBER, "*");
				} else {
					rb.setText(ColumnKind.ACCOUNT_NUMBER, null);
				}
			}
			String desc;
			if (addOriginal) {
				desc = detailLine.describe();
				if (desc instanceof String) {
					String s = desc;
					// A leading apostrophe is dropped, so "'Rent" shows as "Rent".
					if (s.length() > 0 && s.charAt(0) == '\'') {
						desc = s.substring(1);
					}
				}
				rb.setText(ColumnKind.DESCRIPTION, desc);
			}
			// The number cells are filled only when a rate differs from both 0 and 1 or the total
			// is non-zero; a line whose rates are all 1 and whose total is zero leaves them blank.
			if ((detailLine.getRate0() != 0.0 && detailLine.getRate0() != 1.0
					|| (detailLine.getRate1() != 0.0 && detailLine.getRate1() != 1.0) || (detailLine
					.getRate3() != 0.0 && detailLine.getRate3() != 1.0) || detailLine.getTotal() != 0.0)) {
				// The X column receives the UNITS_INDEX value, while UNITS instead gets the unit
				// text from toDisplayText below.
				rb.setText(ColumnKind.AMOUNT, formatCellValue(AMOUNT_INDEX, detailLine, false));
				rb.setText(ColumnKind.X, formatCellValue(UNITS_INDEX, detailLine, false));
				rb.setText(ColumnKind.RATE, formatCellValue(RATE_INDEX, detailLine, true));
				if (detailLine.isMarked()) {
					rb.setText(ColumnKind.SUBTOTAL, "-- Excluded --");
				} else if (detailLine.getType() == BudgetLine.TYPE_PLAIN) {
					// Plain lines show their total rounded with Math.round, so 99.5 shows as 100;
					// other types go through formatNumber.
					rb.setText(ColumnKind.SUBTOTAL, wholeFormat.format(Math.round(detailLine.getTotal())));
				} else {
					rb.setText(ColumnKind.SUBTOTAL, formatNumber(detailLine.getTotal(), wholeFormat));
				}
				String textValue = toDisplayText(detailLine.getUnit0(), detailLine.getRate0());
				if (textValue != null && textValue.trim().length() > 0) {
					rb.setText(ColumnKind.UNITS, textValue);
				}
			}
			// The account's totals land only on the last line's row, since lastIndex is
			// transactions.size() - 1.
			fillVarianceCells(rowData, transactions.size() - 1, i, account, addOriginal);
			if (addOriginal) {
				if (detailLine.getType() == BudgetLine.TYPE_SUBTOTAL) {
					// A subtotal line adds a separate row holding only its subtotal, unless every
					// counted line since the last reset was excluded. For example, 3 counted lines
					// with 3 excluded emit nothing, while 3 counted with 1 excluded emit the row.
					// The subtotal line's own row is never appended.
					if (excludedCount != detailCount) {
						Object rowData2[] = new Object[columns.size()];
						rb.setText(ColumnKind.SUBTOTAL, formatNumber(detailLine.getTotal(), wholeFormat));
						rowData2[getColumnIndex(ColumnKind.SUBTOTAL)] = rb.getCell(ColumnKind.SUBTOTAL);
						list.add(rowData2);
						addRowType(5);
						detailCount = 0;
						excludedCount = 0;
					}
				} else {
					// The last line's number cells are cleared to empty strings, and its row keeps
					// the account totals filled in by fillVarianceCells.
					if (i == transactions.size() - 1) {
						rb.setText(ColumnKind.AMOUNT, "");
						rb.setText(ColumnKind.X, "");
						rb.setText(ColumnKind.RATE, "");
						rb.setText(ColumnKind.SUBTOTAL, "");
						addRowType(-8);
					} else {
						addRowType(ReportConstants.markerDetail);
					}
					list.add(rowData);
				}
			}
		} else {
			excludedCount++;
		}
	}

	/**
	 * Totals are written when the current line is the last one or when filling the account summary
	 * row (addOriginal false); every other row gets nulls. With 3 lines, only the row for index 2
	 * shows them.
	 */
	private final void fillVarianceCells(Object rowData[], int lastIndex, int currentIndex, Account account, boolean addOriginal) {
		RowBuilder rb = new RowBuilder(rowData);
		if (currentIndex == lastIndex || !addOriginal) {
			rb.setText(ColumnKind.ORIGINAL, formatCents(account.getOriginal()));
			rb.setText(ColumnKind.TOTAL, formatCents(account.getTotal()));
			rb.setText(ColumnKind.VARIANCE, formatCents(account.getVariance()));
		} else {
			rb.setText(ColumnKind.ORIGINAL, null);
			rb.setText(ColumnKind.TOTAL, null);
			rb.setText(ColumnKind.VARIANCE, null);
		}
	}

	/**
	 * Formats a rate with the amount or the rate pattern, depending on the rate threshold.
	 */
	private final String formatRate(double rate) {
		String area;
		// A threshold of 0 or less ignores both cutoff formats. With threshold 100, a value of 250
		// uses amountFormat, so a cutoff of 0 shows "250", while 12.5 uses rateFormat, so a cutoff
		// of 3 shows "12.500". A null format falls back to BudgetUtil.buildParenFormat(true, 2).
		if (settings.getRate() > 0.0) {
			if (rate > settings.getRate()) {
				if (amountFormat == null) {
					area = BudgetUtil.buildParenFormat(true, 2).format(rate);
				} else {
					area = amountFormat.format(rate);
				}
			} else {
				if (rateFormat == null) {
					area = BudgetUtil.buildParenFormat(true, 2).format(rate);
				} else {
					area = rateFormat.format(rate);
				}
			}
		} else {
			area = BudgetUtil.buildParenFormat(true, 2).format(rate);
		}
		return area;
	}

	/**
	 * A String unit is returned as is. Any other non-null unit is cast to UnitItem, and its
	 * singular form is chosen only for a quantity of exactly 1.0, so 2.0 and 0.5 both take the
	 * plural.
	 */
	private final String toDisplayText(Object base, double qty) {
		if (base != null) {
			if (base instanceof String) {
				return (String) base;
			} else {
				if (qty == 1.0) {
					return ((UnitItem) base).getSingular();
				} else {
					return ((UnitItem) base).getPlural();
				}
			}
		}
		return null;
	}

	/**
	 * Adds fringe breakdown rows for an account or category. It first rebuilds the line's fringe
	 * totals from the set fringe bits of its detail lines. Then, if the line has amounts, it lifts
	 * the three total cells off the last row, appends a row for each positive amount, and puts the
	 * totals back according to the grouping setting. type is a prefix written before each fringe
	 * name.
	 */
	private final void addGroupRows(ArrayList list, BudgetLine budgetLine, String type) {
		try {
			// get the account info
			if (budgetLine instanceof Account) {
				Account acc = (Account) budgetLine;
				ArrayList transactions = acc.getDetails();
				if (transactions != null) {
					// get the fringeEntries
					SparseObjectArray fringeEntries = data.getFringes();
					if (fringeEntries != null) {
						acc.clearTotals();
						for (int i = 0; i < transactions.size(); i++) {
							DetailLine detailLine = (DetailLine) transactions.get(i);
							if (detailLine != null) {
								BitSet fring = detailLine.getFringeBits();
								if (fring != null) {
									// go through each of the fringes
									for (int k = 0; k < fring.length(); k++) {
										if (fring.get(k)) {
											Fringe fe = (Fringe) fringeEntries.get(k);
											if (fe != null) {
												// calculate the total value for this category
												acc.addAmount(fe.getName(), detailLine.getAmount(k));
											}
										}
									}
								}
							}
						}
					}
				}
			} else if (budgetLine instanceof BudgetCategory) {
				BudgetCategory bc = (BudgetCategory) budgetLine;
				ArrayList accounts = bc.getLineItems();
				if (accounts != null) {
					// get the fringeEntries
					SparseObjectArray fringeEntries = data.getFringes();
					if (fringeEntries != null) {
						bc.clearValues();
						for (int j = 0; j < accounts.size(); j++) {
							Account acc = (Account) accounts.get(j);
							if (acc != null) {
								ArrayList transactions = acc.getDetails();
								if (transactions != null) {
									for (int i = 0; i < transactions.size(); i++) {
										DetailLine detailLine = (DetailLine) transactions.get(i);
										if (detailLine != null) {
											BitSet fring = detailLine.getFringeBits();
											if (fring != null) {
												// go through each of the fringes
												for (int k = 0; k < fring.length(); k++) {
													if (fring.get(k)) {
														Fringe fe = (Fringe) fringeEntries.get(k);
														if (fe != null) {
															// calculate the total value for this category
															bc.addValue(fe.getName(), detailLine.getAmount(k));
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			DoubleVector amounts = budgetLine.getAmounts();
			if (amounts != null && amounts.size() > 0) {
				// getRowCount() - 1 is used as a list index, which holds because each appended row
				// has exactly one recorded type.
				int index = getRowCount() - 1;
				RowBuilder rb = new RowBuilder(list.get(index));
				// vari holds VARIANCE, TOTAL and ORIGINAL in that order; fillTrailingColumns
				// writes them back from the right, so each returns to its own column.
				ArrayList vari = new ArrayList();
				vari.add(rb.getCell(ColumnKind.VARIANCE));
				vari.add(rb.getCell(ColumnKind.TOTAL));
				vari.add(rb.getCell(ColumnKind.ORIGINAL));
				rb.setText(ColumnKind.VARIANCE, null);
				rb.setText(ColumnKind.TOTAL, null);
				rb.setText(ColumnKind.ORIGINAL, null);
				list.set(index, rb.toArray());
				// Row retyping depends on grouping: Account grouping turns a non-account row into
				// a detail row, Category grouping sets -8, and Production Level sets 101 unless
				// the row type is 2.
				if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Account")) {
					if (this.getRowType(index) != ReportConstants.markerAccount) {
						this.setRowType(index, ReportConstants.markerDetail);
					}
				}
				if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
					setRowType(index, -8);
				}
				if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
					if (this.getRowType(index) != 2) {
						this.setRowType(index, 101);
					}
				}

				// Go though all amounts and print them out if they are not zero
				for (int i = 0; i < amounts.size(); i++) {
					double value = amounts.get(i);
					// Written as !(value <= 0.0), so zero and negative amounts are skipped while
					// positive amounts and NaN pass.
					if (!(value <= 0.0)) {
						Fringe entry = data.getFringe(i);
						if (entry != null) {
							RowBuilder rbf = new RowBuilder(columns.size());
							// Enabled fringes are cast to RateItem and show their rate, unit and
							// value. Others are cast to PercentFringeEntry and show the
							// percentage, with the rebuilt total for that fringe name in RATE, or
							// "0" when nothing was summed.
							if (entry.isEnabled()) {
								RateItem re = (RateItem) entry;
								rbf.setText(ColumnKind.DESCRIPTION, type + re.getName());
								rbf.setText(ColumnKind.AMOUNT, numberFormat.format(re.getRate()));
								if (re.getRate() == 1) {
									rbf.setText(ColumnKind.UNITS, re.getDetail().getSingular());
								} else {
									rbf.setText(ColumnKind.UNITS, re.getDetail().getPlural());
								}
								if (settings.getRate() > 0.0) {
									rbf.setText(ColumnKind.RATE, formatRate(value));
								} else {
									rbf.setText(ColumnKind.RATE, numberFormat.format(value));
								}
								rbf.setText(ColumnKind.SUBTOTAL, numberFormat.format(value));
							} else {
								PercentFringeEntry pe = (PercentFringeEntry) entry;
								rbf.setText(ColumnKind.DESCRIPTION, type + pe.getName());
								DecimalFormat format = BudgetUtil.buildParenFormat(false, 6);
								rbf.setText(ColumnKind.AMOUNT, FringeSetup.formatPercent(pe.getPercent()) + "%");
								if (budgetLine instanceof Account) {
									Account entadd = (Account) budgetLine;
									Double dVal = entadd.getTotal(pe.getName());
									if (dVal != null) {
										rbf.setText(ColumnKind.RATE, formatRate(dVal.doubleValue()));
									} else {
										rbf.setText(ColumnKind.RATE, "0");
									}
								} else if (budgetLine instanceof BudgetCategory) {
									BudgetCategory bcat = (BudgetCategory) budgetLine;
									Double dVal = bcat.getValue(pe.getName());
									if (dVal != null) {
										rbf.setText(ColumnKind.RATE, formatRate(dVal.doubleValue()));
									} else {
										rbf.setText(ColumnKind.RATE, "0");
									}
								}
								rbf.setText(ColumnKind.SUBTOTAL, numberFormat.format(value));
							}
							addRowType(ReportConstants.markerDetail);
							list.add(rbf.toArray());
						}
					}
				}
				// If grouped by account or category, move the totals to the last row
				if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") || settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
					Object rowData[] = (Object[]) list.get(list.size() - 1);
					fillTrailingColumns(vari, rowData);
					setRowType(list.size() - 1, -8);
					list.set(list.size() - 1, rowData);
				} else if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
					Object rowData[] = new Object[columns.size()];
					fillTrailingColumns(vari, rowData);
					addRowType(101);
					list.add(rowData);
				}
			}
		} catch (ReportException x) {
		}
	}

	/**
	 * Copies the stored totals into the last columns of the row, the first value into the last column.
	 */
	private final void fillTrailingColumns(ArrayList vari, Object rowData[]) {
		// With ten columns, vari holding VARIANCE, TOTAL and ORIGINAL lands in cells 9, 8 and 7.
		for (int i = 0; i < vari.size(); i++) {
			rowData[columns.size() - (i + 1)] = vari.get(i);
		}
	}

	/**
	 * Creates a row for a section, placing the appropriate captions.
	 */
	private final void addSectionRow(ArrayList list, BudgetCategory budgetCategory) {
		// Each recognised type sets the caption cells and a row type. A production fringes
		// category with a zero total is skipped in TRUNCATION and COLUMN_SELECT modes.
		// Unrecognised types return without a row, printing their details only when
		// EPBudgeting.verbose is set.
		Object rowData[] = new Object[columns.size()];
		if (budgetCategory.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
			// The Production Level breakdown is added before this row, so it retags and fills the
			// row that precedes the production total.
			if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
				addGroupRows(list, budgetCategory);
			}
			if (budgetCategory.getName() != null) {
				rowData[0] = budgetCategory.getName();
			}
			rowData[1] = budgetCategory.describe();
			addRowType(2);
		} else if (budgetCategory.getType() == BudgetLine.CODE_PRODUCTION_FRINGES) {
			if ((getPageMode() == PageMode.TRUNCATION || getPageMode() == PageMode.COLUMN_SELECT)
					&& (budgetCategory.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && budgetCategory.getTotal() == 0.0)) {
				return;
			}
			rowData[0] = budgetCategory.getName();
			rowData[this.getColumnIndex(ColumnKind.DESCRIPTION)] = budgetCategory.describe();
			addRowType(101);
		} else if (budgetCategory.getType() == BudgetLine.TYPE_CHARGE) {
			fillSectionName(rowData, budgetCategory);
			addRowType(3);
		} else if (budgetCategory.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE || budgetCategory.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE || budgetCategory.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) {
			fillSectionName(rowData, budgetCategory);
			addRowType(203);
		} else if (budgetCategory.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
			fillSectionName(rowData, budgetCategory);
			addRowType(202);
		} else if (budgetCategory.getType() == BudgetLine.CODE_TOTAL || budgetCategory.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL || budgetCategory.getType() == BudgetLine.CODE_NET_TOTAL) {
			fillSectionName(rowData, budgetCategory);
			addRowType(201);
		} else {
			if (EPBudgeting.verbose) {
				System.out.println(budgetCategory);
			}
			if (EPBudgeting.verbose) {
				System.out.println("The left out type == " + budgetCategory.getType());
			}
			return;
		}
		// The last three columns receive original, total and variance, which are cells 7 to 9 with
		// ten columns.
		int col = columns.size() - 3;

		rowData[col++] = formatCents(budgetCategory.getOriginalTotal());
		rowData[col++] = formatCents(budgetCategory.getTotal());
		rowData[col++] = formatCents(budgetCategory.getVariance());
		list.add(rowData);
	}

	private final void fillSectionName(Object rowData[], BudgetCategory budgetCategory) {
		try {
			rowData[0] = null;
			rowData[1] = budgetCategory.describe();
		} catch (ReportException x) {
		}
	}

	/**
	 * The column order here fixes every index used elsewhere: 0 is ACCOUNT_NUMBER, 1 is
	 * DESCRIPTION, and so on through 9 for VARIANCE. The account number and the three total
	 * captions come from the account section captions, and the rest come from the detail section
	 * captions.
	 */
	private final void initColumns() {
		try {
			int col = 0;
			ArrayList accountCaptions = CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX);
			ArrayList totalCaptions = CaptionDialog.getCaptions(CaptionDialog.ACCOUNT_SECTION_INDEX);

			columns.add(CaptionDialog.getCaptionAt(totalCaptions, CaptionDialog.ACCOUNT_ACCT_NO));
			setColumnIndex(ColumnKind.ACCOUNT_NUMBER, col++);

			columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.DETAIL_DESCRIPTION));
			setColumnIndex(ColumnKind.DESCRIPTION, col++);

			columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.DETAIL_AMOUNT));
			setColumnIndex(ColumnKind.AMOUNT, col++);

			columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.DETAIL_UNITS));
			setColumnIndex(ColumnKind.UNITS, col++);

			columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.DETAIL_X));
			setColumnIndex(ColumnKind.X, col++);

			columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.DETAIL_RATE));
			setColumnIndex(ColumnKind.RATE, col++);

			columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.DETAIL_SUB_TOTAL));
			setColumnIndex(ColumnKind.SUBTOTAL, col++);

			columns.add(CaptionDialog.getCaptionAt(totalCaptions, CaptionDialog.ACCOUNT_ORIG));
			setColumnIndex(ColumnKind.ORIGINAL, col++);

			columns.add(CaptionDialog.getCaptionAt(totalCaptions, CaptionDialog.ACCOUNT_TOTAL));
			setColumnIndex(ColumnKind.TOTAL, col++);

			columns.add(CaptionDialog.getCaptionAt(totalCaptions, CaptionDialog.ACCOUNT_VAR));
			setColumnIndex(ColumnKind.VARIANCE, col++);
		} catch (ReportException x) {
		}
	}

	/**
	 * Applies one alignment value to every column of the given row.
	 */
	private final void alignRow(DefaultTableLens lens, int row, int alignment) {
		try {
			for (int i = 0; i < lens.getColCount(); i++) {
				lens.setAlignment(row, i, alignment);
			}
		} catch (ReportException x) {
		}
	}

	private final void alignColumn(DefaultTableLens lens, ColumnKind col, int alignment) {
		try {
			lens.setColAlignment(this.getColumnIndex(col), alignment);
		} catch (ReportException x) {
		}
	}

	/**
	 * Formats the columns and the header.
	 */
	@Override
	public void applyLensFormat(DefaultTableLens lens) {
		for (ColumnKind col : CENTERED_COLUMNS) {
			alignColumn(lens, col, 2);
		}
		for (ColumnKind col : RIGHT_COLUMNS) {
			alignColumn(lens, col, 4);
		}
		// Widths are computed once and reused on later calls; stretchColumns also edits the same
		// array.
		if (columnWidths == null) {
			computeColumnWidths();
		}
		for (int i = 0; i < getColumns().size(); i++) {
			// Each stored width is scaled by ReportConstants.lineSpacingFactor and truncated to an
			// int.
			lens.setColWidth(i, (int) (columnWidths[i] * ReportConstants.lineSpacingFactor));
		}
		// center the headers
		alignRow(lens, 0, 2);
		lens.setAlignment(0, this.getColumnIndex(ColumnKind.X), 2);

	}

	@Override
	public void computeColumnWidths() {
		try {
			// Holds up to 22 widths, indexed by visible column position; hidden columns leave no
			// entry.
			columnWidths = new double[22];
			// Adds each column's width to a running total and hides a column once that total
			// exceeds the page width times 72. Because the total keeps growing, every column after
			// the first hidden one is hidden too.
			class WidthAccumulator {
				public int cnum = 0;
				public double totalWidth = 0;
				public double pageWidth;

				public WidthAccumulator() {
					ReportPageSettings pageSettings = data.getPageSettings();
					// check the orientation to pick the usable page width
					pageWidth = pageSettings.getOrientationValue(2) == 0
							? pageSettings.getPrintableHeight(2)
							: pageSettings.getPrintableWidth(2);
				}

				public void addColumn(ColumnKind col) {
					totalWidth += getColumnWidth(col);
					if (totalWidth - pageWidth * 72 > 0) {
						setColumnVisible(col, false);
					} else {
						getColumnWidths(DetailReport.this)[cnum++] = getColumnWidth(col);
					}
				}
			}

			// With scale 10 and a usable width of 8 the limit is 576: running totals reach 470
			// after RATE and 580 with SUBTOTAL, so SUBTOTAL and the three columns after it are
			// hidden.
			WidthAccumulator wa = new WidthAccumulator();

			for (ColumnKind col : DETAIL_COLUMNS) {
				wa.addColumn(col);
			}
			for (ColumnKind col : TOTAL_COLUMNS) {
				wa.addColumn(col);
			}
			// w includes hidden columns, so any hidden column marks the report expanded. Otherwise
			// the spare width goes to DESCRIPTION: with scale 5 on a width of 8, 576 - 455 adds
			// 121.
			double w = wa.totalWidth / 72.0;

			if (w > wa.pageWidth) {
				setExpanded(true);
			} else {
				columnWidths[getColumnIndex(ColumnKind.DESCRIPTION)] += (wa.pageWidth - w) * 72;
				setExpanded(false);
			}

			// if there is a source list, trim its descriptions to the column width
			if (sourceList != null) {
				// get the font
				Graphics2D gr = (Graphics2D) BudgetAppState.getInstance().getStatusBar().getGraphics();
				FontRenderContext frc = gr.getFontRenderContext();
				Font defFont = BudgetAppState.getInstance().getHeaderFont();
				// A new Font of size 8 always reports getSize 8, so measuring always uses the 7.6
				// size derived below.
				Font useFont = new Font(defFont.getName(), defFont.getStyle(), 8);
				if (useFont.getSize() == 8) {
					useFont = useFont.deriveFont(7.6f);
				}

				// go through all rows & trim
				for (DetailTable table : sourceList.getRows()) {
					Object[][] rows = table.getCells();
					for (int i = 0; i < rows.length; i++) {
						if (rows[i][getColumnIndex(ColumnKind.DESCRIPTION)] != null) {
							// 8 is added to the measured text width as padding, matching the test
							// in truncateToWidth.
							double cWidth = useFont.getStringBounds((String) rows[i][getColumnIndex(ColumnKind.DESCRIPTION)], frc).getWidth();
							cWidth += 8;
							if (cWidth > columnWidths[getColumnIndex(ColumnKind.DESCRIPTION)]) {
								rows[i][getColumnIndex(ColumnKind.DESCRIPTION)] = truncateToWidth(
										(String) rows[i][getColumnIndex(ColumnKind.DESCRIPTION)], gr,
										frc, useFont);
							}
						}
					} // for rows
				}
				// The graphics context from getGraphics is disposed once all tables have been
				// measured.
				gr.dispose();
			} // if
		} catch (ReportException e) {
		}
	}

	/**
	 * Spreads resize evenly over all columns, so 50 across 10 columns adds 5 to each; columnWidths
	 * must already have been computed.
	 */
	public void stretchColumns(double resize) {
		try {
			double pad = resize / getColumns().size();
			for (int i = 0; i < getColumns().size(); i++) {
				columnWidths[i] += pad;
			}
		} catch (ReportException x) {
		}
	}

	// takes the the string that dont fit and pads "..." truncates it
	public String truncateToWidth(String textString, Graphics2D gr, FontRenderContext frc, Font fontName) {
		// Drops characters from the end until the text plus "..." and 8 of padding fits the
		// DESCRIPTION width. It then removes three more characters before appending "...", so the
		// result is three characters shorter than the text that fitted.
		try {
			// pad the end to see if it will fit now
			while ((fontName.getStringBounds(textString + "...", frc)
					.getWidth() + 8) > columnWidths[getColumnIndex(ColumnKind.DESCRIPTION)]) {

				// remove the last rightmost character and try again
				textString = textString.substring(0, textString.length() - 1);
			}
			// chop off the right most 3 chars and pad "..."
			return textString.substring(0, textString.length() - 3) + "...";
		} catch (ReportException x) {
		}
		return null;
	}

	/**
	 * Production Level variant of the fringe breakdown. It walks backwards from the line's
	 * position to the previous TYPE_PRODUCTION_TOTAL category, summing the fringe amounts of plain
	 * categories' detail lines into a local map. The map is stored on the last category read, or
	 * on a new BudgetCategory when the line is first. Rows are then built as in the three-argument
	 * version, without a name prefix and with category values read from the map.
	 */
	private final void addGroupRows(ArrayList list, BudgetLine budgetLine) {
		int index;
		BudgetCategory budgetCategory = new BudgetCategory();
		HashMap values;

		values = new HashMap();

		// walk back to the enclosing production level, collecting the fringe values of its categories
		index = data.getCategories().indexOf(budgetLine);

		// The pre-decrement starts at the category before the line; reaching index -1 ends the
		// walk after the first category.
		while (--index != -1) {
			budgetCategory = data.getCategories().get(index);
			if (budgetCategory.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
				break;
			} else if (budgetCategory.getType() == BudgetLine.TYPE_PLAIN) {
				ArrayList ala = budgetCategory.getLineItems();
				if (ala == null) {
					continue;
				}

				// get the fringeEntries
				SparseObjectArray fringeEntries = data.getFringes();
				if (fringeEntries == null) {
					continue;
				}
				// go through all the accounts to find the DetailLine(s)
				for (int i = 0; i < ala.size(); i++) {
					Account account = (Account) ala.get(i);
					if (account != null) {
						ArrayList transactions = account.getDetails();
						if (transactions != null) {
							for (int j = 0; j < transactions.size(); j++) {
								DetailLine detailLine = (DetailLine) transactions.get(j);
								if (detailLine != null) {
									BitSet fring = detailLine.getFringeBits();
									if (fring != null) {
										// go through each of the fringes
										for (int k = 0; k < fring.length(); k++) {
											if (fring.get(k)) {
												Fringe fe = (Fringe) fringeEntries.get(k);
												if (fe != null) {
													// calculate the total value for this category
													budgetCategory
															.addValueTo(values, fe.getName(), detailLine
																	.getAmount(k));
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		budgetCategory.setValueMap(values);

		DoubleVector amounts = budgetLine.getAmounts();
		if (amounts != null && amounts.size() > 0) {
			int i = getRowCount() - 1;
			RowBuilder rb = new RowBuilder(list.get(i));
			ArrayList vari = new ArrayList();
			vari.add(rb.getCell(ColumnKind.VARIANCE));
			vari.add(rb.getCell(ColumnKind.TOTAL));
			vari.add(rb.getCell(ColumnKind.ORIGINAL));
			rb.setText(ColumnKind.VARIANCE, null);
			rb.setText(ColumnKind.TOTAL, null);
			rb.setText(ColumnKind.ORIGINAL, null);
			list.set(i, rb.toArray());
			if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Account")) {
				if (this.getRowType(i) != ReportConstants.markerAccount) {
					this.setRowType(i, ReportConstants.markerDetail);
				}
			}
			if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
				setRowType(i, -8);
			}
			if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
				if (this.getRowType(i) != 2) {
					this.setRowType(i, 101);
				}
			}

			// Go though all amounts and print them out if they are not zero
			for (i = 0; i < amounts.size(); i++) {
				double value = amounts.get(i);
				if (!(value <= 0.0)) {
					Fringe entry = data.getFringe(i);
					if (entry != null) {
						RowBuilder rbf = new RowBuilder(columns.size());
						if (entry.isEnabled()) {
							RateItem re = (RateItem) entry;
							rbf.setText(ColumnKind.DESCRIPTION, re.getName());
							rbf.setText(ColumnKind.AMOUNT, numberFormat.format(re.getRate()));
							if (re.getRate() == 1) {
								rbf.setText(ColumnKind.UNITS, re.getDetail().getSingular());
							} else {
								rbf.setText(ColumnKind.UNITS, re.getDetail().getPlural());
							}
							if (settings.getRate() > 0.0) {
								rbf.setText(ColumnKind.RATE, formatRate(value));
							} else {
								rbf.setText(ColumnKind.RATE, numberFormat.format(value));
							}
							rbf.setText(ColumnKind.SUBTOTAL, numberFormat.format(value));
						} else {
							PercentFringeEntry pe = (PercentFringeEntry) entry;
							rbf.setText(ColumnKind.DESCRIPTION, pe.getName());
							DecimalFormat format = BudgetUtil.buildParenFormat(false, 6);
							rbf.setText(ColumnKind.AMOUNT, FringeSetup.formatPercent(pe.getPercent()) + "%");
							if (budgetLine instanceof Account) {
								Account entadd = (Account) budgetLine;
								Double dVal = entadd.getTotal(pe.getName());
								if (dVal != null) {
									rbf.setText(ColumnKind.RATE, formatRate(dVal.doubleValue()));
								} else {
									rbf.setText(ColumnKind.RATE, "0");
								}
							} else if (budgetLine instanceof BudgetCategory) {
								BudgetCategory bcat = (BudgetCategory) budgetLine;
								// Category values come from the map built above rather than from
								// the category itself.
								Double dVal = bcat.getValueFrom(values, pe.getName());
								if (dVal != null) {
									rbf.setText(ColumnKind.RATE, formatRate(dVal.doubleValue()));
								} else {
									rbf.setText(ColumnKind.RATE, "0");
								}
							}
							rbf.setText(ColumnKind.SUBTOTAL, numberFormat.format(value));
						}
						addRowType(ReportConstants.markerDetail);
						list.add(rbf.toArray());
					}
				}
			}
			// If grouped by account or category, move the totals to the last row
			if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") || settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
				Object rowData[] = (Object[]) list.get(list.size() - 1);
				fillTrailingColumns(vari, rowData);
				setRowType(list.size() - 1, -8);
				list.set(list.size() - 1, rowData);
			} else if (settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
				Object rowData[] = new Object[columns.size()];
				fillTrailingColumns(vari, rowData);
				addRowType(101);
				list.add(rowData);
			}
		}
	}

	// Report Interface methods
	@Override
	public int getFirstRow() {
		// Valid only after buildRows has run initRange.
		return firstRow;
	}

	@Override
	public int getFirstColumn() {
		return firstColumn;
	}

	@Override
	public int getLastColumn() {
		return lastColumn;
	}

	@Override
	public int getLastRow() {
		return lastRow;
	}

	@Override
	public int getDescriptionColumn() {
		try {
			return getColumnIndex(ColumnKind.DESCRIPTION);
		} catch (ReportException x) {
		}
		// 0 is returned when the column index lookup throws ReportException; getSubtotalColumn and
		// getTotalColumn do the same.
		return 0;
	}

	@Override
	public int getSubtotalColumn() {
		try {
			return getColumnIndex(ColumnKind.SUBTOTAL);
		} catch (ReportException x) {
		}
		return 0;
	}

	@Override
	public int getTotalColumn() {
		try {
			return getColumnIndex(ColumnKind.TOTAL);
		} catch (ReportException x) {
		}
		return 0;
	}

	@Override
	public void setExpanded(boolean expanded) {
		try {
			// The flag is kept both in this report and in pageMode.
			this.expanded = expanded;
			pageMode.setExpanded(expanded);
		} catch (ReportException x) {
		}
	}

	@Override
	public boolean hasDrillDown() {
		return false;
	}

	@Override
	public String getReportName() {
		return "Detail Report";
	}

	@Override
	public int getReportType() {
		return 3;
	}

	public DetailReportSection getSourceList() {
		return sourceList;
	}

	public void setSourceList(DetailReportSection sourceList) {
		try {
			this.sourceList = sourceList;
		} catch (ReportException x) {
		}
	}

  /**
   * Getter for the <code>columnWidths</code> field
   *
   * @param report the DetailReport from which the array is fetched
   * @return the value of the <code>columnWidths</code> array field
   */
  public static double[] getColumnWidths(DetailReport report) {
    // Returns the array itself, so writes through it change this report's widths; the accumulator
    // in computeColumnWidths fills the array this way.
    return report.columnWidths;
  }
}// DetailReport
