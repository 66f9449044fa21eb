/*
 * Turns a budget into the row grid of a printed detail report. It produces a caption row, then for
 * each category in a computed range a category header, its accounts with their detail lines,
 * subtotal, fringe-breakdown and total rows, and a closing "Range Total" row. The constructor sets
 * default column widths, builds the cutoff number formats, picks the visible columns and then
 * builds the rows. Every row appended to the local rows list is paired with a row type through
 * addRowType, insertRowType or setRowType, and later steps read rows by the row-type count, so the
 * two must stay in step. runningTotal gathers line and fringe totals for the range total. Later,
 * setAlignments and computeColumnWidths fit the columns to the printable width and shorten long
 * descriptions in the attached row source.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Report model for the detail report. All row content is built in the constructor, and the cells
 * array is the finished grid that the base class exposes.
 */
public class DetailReportModel
   extends ReportBase {

   /**
    * Format for values above settings.getRate() in formatRate; it stays null when getAboveCutoff
    * is -1, and formatRate then falls back to a two-decimal parenthesised format.
    */
   private DecimalFormat amountFormat;
   /**
    * Format for values at or below settings.getRate() in formatRate; it stays null when
    * getBelowCutoff is -1, with the same fallback.
    */
   private DecimalFormat rateFormat;

   /**
    * firstRow and lastRow are inclusive category indexes bounding the range that buildRows walks;
    * the two offsets are account indexes inside the first and last category. computeRowRange sets
    * all four.
    */
   private int firstRow;
   private int firstRowOffset;
   private int lastRow;
   private int lastRowOffset;

   /**
    * Names of displayed line items, each mapped to the marker "OK"; only the presence of a key
    * carries meaning.
    */
   private HashMap flaggedKeys;

   /**
    * Indexed by a decimal-place count from 0 to 8 and appended to "#,##0" to build a cutoff
    * pattern; a cutoff above 8 falls outside this array.
    */
   private static final String[] zeroPatterns = new String[] {
      "", ".0", ".00", ".000", ".0000", ".00000", ".000000", ".0000000", ".00000000"
   };

   /**
    * Static, so every instance shares it; formatAmount applies a pattern just before each format
    * call, which means its pattern is whatever the most recent call set.
    */
   private static DecimalFormat sharedFormat = new DecimalFormat();
   /**
    * Slot indexes 0 to 3 passed to formatCellValue and formatAmount as the column argument, one
    * per multiplier cell of a detail line.
    */
   private static int amountIndex = 0;
   private static int xIndex = 1;
   private static int rateIndex = 2;
   private static int fourthIndex = 3;

   /**
    * Column sets used in buildRows to choose truncation modes: account rows get only the
    * account-number column.
    */
   private static final ColumnKind[] accountColumns   = { ColumnKind.ACCOUNT_NUMBER };
   /**
    * Same order as initColumns adds its columns, so computeColumnWidths, which walks this list and
    * then totalColumns, stores each width at that column's index.
    */
   private static final ColumnKind[] widthColumns     = {
      ColumnKind.ACCOUNT_NUMBER, ColumnKind.LINE_NUMBER, ColumnKind.AGGR_FRINGE,
      ColumnKind.FRINGES, ColumnKind.GROUPS, ColumnKind.LOCATION, ColumnKind.SET,
      ColumnKind.DESCRIPTION, ColumnKind.AMOUNT, ColumnKind.UNITS, ColumnKind.X,
      ColumnKind.UNIT2, ColumnKind.CURRENCY, ColumnKind.RATE, ColumnKind.UNIT3,
      ColumnKind.FOURTH_MULTIPLIER, ColumnKind.UNIT4
   };
   /**
    * The four right-hand total columns; every row gets truncation modes for them, and they follow
    * widthColumns in the width pass.
    */
   private static final ColumnKind[] totalColumns     = {
      ColumnKind.SUBTOTAL, ColumnKind.ORIGINAL, ColumnKind.TOTAL, ColumnKind.VARIANCE
   };
   /**
    * Alignment groups for setAlignments: this one is set to alignment 1, leftColumns to 2 and
    * numericColumns to 4.
    */
   private static final ColumnKind[] aggrFringeColumns = { ColumnKind.AGGR_FRINGE };
   private static final ColumnKind[] leftColumns       = {
      ColumnKind.LINE_NUMBER, ColumnKind.FRINGES, ColumnKind.GROUPS,
      ColumnKind.LOCATION, ColumnKind.SET, ColumnKind.CURRENCY,
      ColumnKind.UNITS, ColumnKind.X
   };
   private static final ColumnKind[] numericColumns    = {
      ColumnKind.AMOUNT, ColumnKind.UNIT2, ColumnKind.RATE, ColumnKind.UNIT3,
      ColumnKind.FOURTH_MULTIPLIER, ColumnKind.UNIT4, ColumnKind.SUBTOTAL,
      ColumnKind.ORIGINAL, ColumnKind.TOTAL, ColumnKind.VARIANCE
   };

   /**
    * Static counters shared by addLineRows and addValueRow: subtotalCount counts plain and
    * subtotal-adjustment lines since the last Subtotal row, and excludedCount counts the marked
    * lines skipped in that span. Both are reset before each account's detail loop and after each
    * emitted Subtotal row.
    */
   private static int subtotalCount = 0;
   private static int excludedCount = 0;

   /**
    * Widths in points, filled in column order by computeColumnWidths; setAlignments computes them
    * on first use.
    */
   private double[] columnWidths;

   /**
    * Starts at 0 and is only ever added to: unmarked plain and subtotal-adjustment line totals,
    * fringe-total lines under the Account budget id, and totals parsed by fillRowValues. buildRows
    * prints it in the "Range Total" row.
    */
   private double runningTotal = 0;

   /**
    * Tables whose description cells computeColumnWidths shortens to fit; it is null until
    * setRowSource is called.
    */
   private DetailReportSection rowSource;

   /**
    * The order of steps matters: widths and formats must exist before rows are formatted, and
    * initColumns must fill the column list and indexes before buildRows sizes rows by
    * columns.size() and looks up column positions.
    */
   public DetailReportModel(PrintOptions settings) {
      super(settings, 0);
      // Default widths are multiples of the base scale; for example, the description column gets
      // 20 × scale, four times the account-number column.
      this.setColumnWidth(ColumnKind.ACCOUNT_NUMBER, 5.0D * super.scale);
      this.setColumnWidth(ColumnKind.LINE_NUMBER, 3.0D * super.scale);
      this.setColumnWidth(ColumnKind.AGGR_FRINGE, 6.0D * super.scale);
      this.setColumnWidth(ColumnKind.FRINGES, 4.0D * super.scale);
      this.setColumnWidth(ColumnKind.GROUPS, 4.0D * super.scale);
      this.setColumnWidth(ColumnKind.LOCATION, 3.0D * super.scale);
      this.setColumnWidth(ColumnKind.SET, 3.0D * super.scale);
      this.setColumnWidth(ColumnKind.DESCRIPTION, 20.0D * super.scale);
      this.setColumnWidth(ColumnKind.AMOUNT, 3.0D * super.scale);
      this.setColumnWidth(ColumnKind.UNITS, 5.0D * super.scale);
      this.setColumnWidth(ColumnKind.X, 3.0D * super.scale);
      this.setColumnWidth(ColumnKind.UNIT2, 4.0D * super.scale);
      this.setColumnWidth(ColumnKind.CURRENCY, 3.0D * super.scale);
      this.setColumnWidth(ColumnKind.RATE, 5.0D * super.scale);
      this.setColumnWidth(ColumnKind.UNIT3, 4.0D * super.scale);
      this.setColumnWidth(ColumnKind.FOURTH_MULTIPLIER, 4.0D * super.scale);
      this.setColumnWidth(ColumnKind.UNIT4, 4.0D * super.scale);
      this.setColumnWidth(ColumnKind.SUBTOTAL, 6.0D * super.scale);
      this.setColumnWidth(ColumnKind.ORIGINAL, 6.0D * super.scale);
      this.setColumnWidth(ColumnKind.TOTAL, 6.0D * super.scale);
      this.setColumnWidth(ColumnKind.VARIANCE, 6.0D * super.scale);
      String pattern;
      // -1 means no cutoff format. Otherwise the value picks the decimal places, so a cutoff of 2
      // gives "#,##0.00;(#,##0.00)", which prints -1234.5 as "(1,234.50)".
      if (super.settings.getAboveCutoff() != -1) {
         pattern = "#,##0" + zeroPatterns[super.settings.getAboveCutoff()]
               + ";(#,##0" + zeroPatterns[super.settings.getAboveCutoff()] + ")";
         this.amountFormat = new DecimalFormat(pattern);
      }

      // Same construction for the format used at or below the rate threshold.
      if (super.settings.getBelowCutoff() != -1) {
         pattern = "#,##0" + zeroPatterns[super.settings.getBelowCutoff()]
               + ";(#,##0" + zeroPatterns[super.settings.getBelowCutoff()] + ")";
         this.rateFormat = new DecimalFormat(pattern);
      }

      // Reads the budget's defined names, so the budget from the base class must already be set by
      // the super constructor.
      this.flaggedKeys = this.buildFlaggedMap();
      this.initColumns();
      // Rows are built eagerly here, so a model is complete as soon as it is constructed; the
      // range getters are valid only after this call.
      this.buildRows();
   }
   /*
    * Maps the names of the displayed line items to a marker value.
    */
   private final HashMap buildFlaggedMap() {
      // Every value in getDefinedNames is cast to LineItem2, so the map must hold only that type.
      // When names repeat, the later put simply overwrites the same "OK" marker.
      Iterator iterator = super.budget.getDefinedNames().values().iterator();
      HashMap map = new HashMap();

      while (iterator.hasNext()) {
         LineItem2 item = (LineItem2) iterator.next();
         if (item.isDisplay()) {
            map.put(item.getName(), "OK");
         }
      }

      return map;
   }

   /**
    * Category index where the printed range starts, as set by computeRowRange during construction.
    */
   @Override
   public int getFirstRow() {
      return this.firstRow;
   }

   @Override
   public int getFirstRowOffset() {
      return this.firstRowOffset;
   }

   @Override
   public int getLastRowOffset() {
      return this.lastRowOffset;
   }

   @Override
   public int getLastRow() {
      return this.lastRow;
   }

   /*
    * Adds the column header row.
    */
   private final void addColumnHeaders(ArrayList rows) {
      // The caption row is the column list turned into an array. If DataException2 is raised, no
      // row type is recorded either, so rows and row types stay paired.
      try {
         rows.add(super.columns.toArray()); // Already returns Object[]
         this.addRowType(ReportConstants.markerHeader);
      } catch (DataException2 ignored) {}
   }

   /*
    * Here we get cell contents and return it in line with the
    * appropriate formatting.
    */
   private final String formatCellValue(int column, DetailLine line, boolean rate) {

      Object unused = null;
      // Maps slot 0..3 to entry-list index 7, 9, 12 or 14 to fetch the defined names used in that
      // multiplier cell; any other slot raises ArrayIndexOutOfBoundsException.
      int[] nameColumns = new int[] { 7, 9, 12, 14 };
      ArrayList names = line.getEntryList().getByIndex(nameColumns[column]);
      java.lang.String text;
      BudgetAppState.getInstance().getStatusBar().statusSettings.current();
      // The formula is shown when the global display setting asks for it. Failing that, it is
      // shown when the slot's formula counts as simple for BudgetUtil, or when any defined name in
      // the slot has row 1; otherwise the numeric value is printed.
      boolean showFormula = BudgetAppState.getInstance().getStatusBar().statusSettings.current().getSettings().isGlobalDisplay();
      if (!showFormula) {
         if (line.getRateFormula(column) != null && BudgetUtil.isSimpleFormula(line.getRateFormula(column))) {
            showFormula = true;
         } else if (names != null) {
            for (int i = 0; i < names.size(); ++i) {
               if (((DefinedName) names.get(i)).getRow() == 1) {
                  showFormula = true;
                  break;
               }
            }
         }
      }

      // A formula starting with '=' loses that sign, so "=A*2" prints as "A*2"; a null formula
      // yields null text and leaves the cell empty.
      if (showFormula) {
         if (line.getRateFormula(column) != null) {
            if (line.getRateFormula(column).charAt(0) == '=') {
               text = line.getRateFormula(column).substring(1);
            } else {
               text = line.getRateFormula(column);
            }
         } else {
            text = line.getRateFormula(column);
         }
      } else {
         // Formula not shown: the numeric value goes through the name pattern or the number-format
         // fallback.
         text = this.formatAmount(line, column, rate);
      }

      return text;
   }

   /*
    * Formats the value with the pattern of the first defined name of the
    * column; without one the default number format is used.
    */
   private final String formatAmount(DetailLine line, int column, boolean rate) {
      // Uses DetailSheetFrame.RATE_COLUMNS to map the slot, a different table from the nameColumns
      // used in formatCellValue. Only the first defined name's pattern is consulted.
      ArrayList names = line.getEntryList().getByIndex(DetailSheetFrame.RATE_COLUMNS[column]);
      java.lang.String text;
      if (names != null && names.size() > 0) {

         java.lang.String pattern = BudgetDataManager.getPattern(((DefinedName) names.get(0)).getName());
         if (pattern != null) {
            // Reconfigures the shared static format before formatting this value.
            sharedFormat.applyPattern(pattern);
            text = sharedFormat.format(line.getRate(column));
         } else {
            // A name without a pattern falls back the same way as a slot with no names.
            text = this.formatNumber(rate, line, column);
         }
      } else {
         text = this.formatNumber(rate, line, column);
      }

      return text;
   }

   /**
    * The rate flag chooses the cutoff-based formatRate; otherwise the base class's numberFormat
    * formats the slot value.
    */
   private final String formatNumber(boolean rate, DetailLine line, int column) {
      String text;
      if (rate) {
         text = this.formatRate(line.getRate(column));
      } else {
         text = super.numberFormat.format(line.getRate(column));
      }
      return text;
   }
   /**
    * Categories come first, then account offsets. A findLastRow result of -3 extends the range to
    * the last category; findLastRow is evaluated once for the test and again for the value.
    */
   private final void computeRowRange() {
      this.firstRow = this.computeFirstRow();

      this.lastRow = this.findLastRow() == -3 ? super.budget.getCategories().size() - 1 : this.findLastRow();

      this.firstRowOffset = this.computeFirstRowOffset();
      this.lastRowOffset = this.computeLastRowOffset();
   }

   /**
    * Fills every cell so no stale value remains: the account name goes in the account-number
    * column, with "*" in front when the account has a printable note (for example "1100" becomes
    * "*1100"), describe() goes in the description column, and all other cells are null.
    */
   private final void fillKeyColumns(Object[] row, Account account) {
      for (int column = 0; column < super.columns.size(); ++column) {
         if (column == this.columnIndex(ColumnKind.ACCOUNT_NUMBER)) {
            if (account.hasPrintableNote()) {
               row[column] = "*" + account.getName();
            } else {
               row[column] = account.getName();
            }
         } else if (column == this.columnIndex(ColumnKind.DESCRIPTION)) {
            row[column] = account.describe();
         } else {
            row[column] = null;
         }
      }
   }
   /*
    * Returns the number of detail lines of type 1.
    */
   private final int countDetailRows(ArrayList<DetailLine> lines) {
      // A DataException2 from any getType call yields 0, which addLineRows treats the same as an
      // account with no plain lines.
      try {
         int count = 0;

         for (int i = 0; i < lines.size(); ++i) {
            if (lines.get(i).getType() == BudgetLine.TYPE_PLAIN) {
               ++count;
            }
         }

         return count;
      } catch (DataException2 ignored) {
         return 0;
      }
   }
   @Override
   public void buildRows() {
      // The returned font is not used here.
      BudgetAppState.getInstance().getHeaderFont();
      ArrayList rows = new ArrayList();
      this.addColumnHeaders(rows);
      // The range must be known before the category loop reads firstRow, lastRow and the offsets.
      this.computeRowRange();

      // accountMatches holds the result for the account examined; the spacer test after the
      // account loop reads whether any account of the category matched.
      boolean accountMatches = false;
      boolean categoryMatches = false;

      // Inclusive range; categories that are not plain go to addAccountRow in the else branch.
      for (int categoryIndex = this.firstRow; categoryIndex <= this.lastRow; ++categoryIndex) {
         BudgetCategory category = super.budget.getCategories().get(categoryIndex);
         if (category.getType() == BudgetLine.TYPE_PLAIN) {
            // Excluded categories add nothing, not even a spacer row.
            if (this.isExcluded(category)) {
               continue;
            }

            categoryMatches = this.matchesFilter(category.getName());

            // When getTopMargin is 3, only categories and accounts accepted by matchesFilter are
            // printed; any other value prints everything. The header is printed when the category
            // itself matches or filtering is off.
            if (categoryMatches || super.printOptions.getTopMargin() != 3) {
               Object[] header = new Object[super.columns.size()];
               // The header always uses columns 0 and 1 whatever the column indexes are, so the
               // table needs at least two columns.
               header[0] = category.getName();
               header[1] = category.describe();
               if (category.hasPrintableNote()) {
                  header[0] = "*" + category.getName();
               }

               rows.add(header);
               this.addRowType(ReportConstants.markerCategory);
            }

            ArrayList accounts = category.getLineItems();

            int first;
            // The starting offset applies only to the first category; later categories start at
            // their first account.
            if (categoryIndex == this.firstRow) {
               first = this.firstRowOffset;
            } else {
               first = 0;
            }

            int last;
            // For the last category, -3 means all accounts, and an offset pointing at the
            // second-to-last account is widened to include the last one. For example, with 5
            // accounts an offset of 3 becomes 4.
            if (categoryIndex == this.lastRow) {
               last = this.lastRowOffset;
               if (last == -3) {
                  last = accounts.size() - 1;
               }

               if (last == accounts.size() - 2) {
                  ++last;
               }
            } else {
               last = accounts.size() - 1;
            }

            // Records whether any account of this category matched; the spacer test after the loop
            // reads it.
            boolean anyAccountMatches = false;
            for (int accountIndex = first; accountIndex <= last; ++accountIndex) {
               Account account = (Account) accounts.get(accountIndex);
               accountMatches = this.matchesFilter(account.getName());
               anyAccountMatches |= accountMatches;
               // With filtering on, an account is skipped unless it or its category matched.
               if (super.printOptions.getTopMargin() == 3 && !accountMatches && !categoryMatches) {
                  continue;
               }

               Object[] row = new Object[super.columns.size()];
               // Plain accounts need a non-blank name. ZERO_FILTER drops accounts whose total is
               // 0, and GROUP_FILTER drops those that isSkippedAccount rejects.
               if (account.getType() == BudgetLine.TYPE_PLAIN && account.getName() != null && account.getName().trim().length() != 0) {
                  if (this.getPageMode() == PageMode.ZERO_FILTER && account.getTotal() == 0.0D) {
                     continue;
                  }

                  if (this.getPageMode() == PageMode.GROUP_FILTER && this.isSkippedAccount(account)) {
                     continue;
                  }

                  // Adds the account row, its detail rows and, under the Account budget id, its
                  // fringe rows.
                  this.addLineRows(account, row, rows, categoryIndex, accountIndex);
                  // At the last printed account of the final category, when last still equals the
                  // raw offset, the CODE_TOTAL lines that follow are still printed as account
                  // totals. For example, with offset 2 of 6 accounts, totals found at indexes 3 to
                  // 5 are added after account 2. A widened last no longer equals the offset, so
                  // this scan is skipped.
                  if (categoryIndex == this.lastRow && last == this.lastRowOffset && accountIndex + 1 > last) {
                     for (int trailingIndex = accountIndex + 1; trailingIndex < accounts.size(); ++trailingIndex) {
                        Account trailing = (Account) accounts.get(trailingIndex);
                        if (trailing.getType() == BudgetLine.CODE_TOTAL) {
                           this.addAccountTotal(new Object[super.columns.size()], category, trailing, rows);
                        }
                     }
                  }
               } else if (account.getType() == BudgetLine.CODE_TOTAL) {
                  // The total line reuses the row allocated above.
                  this.addAccountTotal(row, category, account, rows);
               } else if (account.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
                  if (this.isExcluded(account)) {
                     continue;
                  }

                  row[0] = account.getName();
                  if (this.hasColumn(ColumnKind.DESCRIPTION)) {
                     row[this.columnIndex(ColumnKind.DESCRIPTION)] = account.describe();
                  }

                  if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
                     // Math.rint rounds half to even before formatting, so 2.5 becomes 2.0 and 3.5
                     // becomes 4.0.
                     row[super.columns.size() - 3] = this.formatRounded(Math.rint(account.getOriginal()));
                     row[super.columns.size() - 2] = this.formatRounded(Math.rint(account.getTotal()));
                     row[super.columns.size() - 1] = this.formatRounded(Math.rint(account.getVariance()));
                  } else {
                     row[super.columns.size() - 1] = this.formatRounded(Math.rint(account.getTotal()));
                  }

                  rows.add(row);
                  this.addRowType(ReportConstants.markerAccount);
                  // Under the Category budget id, the category's fringe breakdown follows the
                  // fringe-total row.
                  if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
                     this.addGroupTotalRows(rows, category, "     ");
                  }
               }
            }

            // One spacer closes each plain category that printed anything, or every plain category
            // when filtering is off. The range-total insertion below depends on this trailing
            // spacer.
            if (categoryMatches || anyAccountMatches || super.printOptions.getTopMargin() != 3) {
               rows.add(new Object[super.columns.size()]);
               this.addRowType(ReportConstants.markerSpacer);
            }
         } else {
            // Filtering hides all categories that are not plain.
            if (super.printOptions.getTopMargin() == 3) {
               continue;
            }

            this.addAccountRow(rows, category);
         }
      }

      // For a bounded range, the "Range Total" row goes just before the last row, and its type is
      // inserted at the same index. For example, with 10 rows it lands at index 9; after insertion
      // the size is 11, and 11 - 2 = 9.
      if (this.findLastRow() != -3) {
         Object[] totalRow = new Object[super.columns.size()];
         totalRow[1] = "Range Total";
         // The range total goes only in the TOTAL column, formatted like the other plain amounts.
         if (this.hasColumn(ColumnKind.TOTAL)) {
            totalRow[this.columnIndex(ColumnKind.TOTAL)] = this.formatPlainAmount(this.runningTotal);
         }

         rows.add(rows.size() - 1, totalRow);
         this.insertRowType(rows.size() - 2, ReportConstants.markerTotal);
      }

      // Sets truncation modes column by column for each row: account rows get accountColumns,
      // detail rows and rows of type -8 get widthColumns except DESCRIPTION, and every row gets
      // totalColumns. rowType(rowIndex) depends on the row types matching the rows one for one.
      RowBuilder builder = new RowBuilder();

      for (int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
         builder.add(rows.get(rowIndex));
         ColumnKind[] kinds;
         if (this.rowType(rowIndex) == ReportConstants.markerAccount) {
            kinds = accountColumns;
            int count = kinds.length;

            for (int k = 0; k < count; ++k) {
               ColumnKind kind = kinds[k];
               builder.setMode(kind, this.truncationFor(kind));
            }
         }

         if (this.rowType(rowIndex) == ReportConstants.markerDetail || this.rowType(rowIndex) == -8) {
            kinds = widthColumns;
            int count = kinds.length;

            for (int k = 0; k < count; ++k) {
               ColumnKind kind = kinds[k];
               if (kind == ColumnKind.DESCRIPTION) {
                  continue;
               }

               builder.setMode(kind, this.truncationFor(kind));
            }
         }

         kinds = totalColumns;
         int count = kinds.length;

         for (int k = 0; k < count; ++k) {
            ColumnKind kind = kinds[k];
            builder.setMode(kind, this.truncationFor(kind));
         }
      }

      // cells is exactly rows.size() long, so toArray fills it in place.
      this.cells = new Object[rows.size()][super.columns.size()];
      // Each slot of cells is replaced by the row array itself, since toArray copies row
      // references into the array it is given.
      rows.toArray(this.cells);
   }

   private final ReportBase.Action truncationFor(ColumnKind kind) {
      // Maps a column's max-length flag to the builder action: SET_MAX_LENGTH when set, TRUNCATE
      // otherwise.
      return this.isSetMaxLength(kind) ? Action.SET_MAX_LENGTH : Action.TRUNCATE;
   }

   private final void addLineRows(Account account, Object[] row, ArrayList rows, int categoryIndex, int accountIndex) {
      // The account row starts with its name and description; other cells are filled below or stay
      // null.
      this.fillKeyColumns(row, account);
      ArrayList details = account.getDetails();
      int handled = 0;
      DetailLine firstLine = null;
      int detailCount = this.countDetailRows(details);

      // An empty detail list raises IndexOutOfBoundsException here, which shows an error dialog
      // and leaves firstLine null. In that case detailCount is 0, so the later firstLine reads
      // guarded by detailCount == 1 are never reached.
      try {
         firstLine = (DetailLine) details.get(0);
      } catch (IndexOutOfBoundsException e) {
         MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "EPDetailReportModel", "199", "Array Index Out of Bounds.");
      }

      // With no plain lines, passing equal indexes (1, 1) makes fillTotalColumns write the account
      // totals into the account row. handled = 1 skips the detail loop.
      if (detailCount == 0) {
         this.fillTotalColumns(row, 1, 1, account, false);
         handled = 1;
      } else if (detailCount == 1 && firstLine.getTotal() == 0.0D && (firstLine.describe() == null || firstLine.describe().equalsIgnoreCase(""))) {
         this.addValueRow(row, firstLine, details, account, 0, rows, false);
         handled = 1;
      }

      // The account row is added after any folded line values have been written into it.
      rows.add(row);
      this.addRowType(ReportConstants.markerAccount);
      // When rows are indented and the single line has no description, the account row takes that
      // line's indent and group span.
      if (super.printOptions.isIndented() && detailCount == 1 && (firstLine.describe() == null || firstLine.describe().trim().length() == 0)) {
         this.setIndent(this.rowCount() - 1, firstLine.getIndentCode());
         this.setGroupSpan(this.rowCount() - 1, categoryIndex, accountIndex);
      }

      // Each account starts fresh subtotal and exclusion counts so a Subtotal row reflects only
      // its own lines.
      if (handled == 0) {
         subtotalCount = 0;
         excludedCount = 0;

         for (int lineIndex = 0; lineIndex < details.size(); ++lineIndex) {
            DetailLine line = (DetailLine) details.get(lineIndex);
            // Under the Account budget id, fringe-total lines are counted in runningTotal but not
            // printed; the fringe breakdown added below stands in for them.
            if (line.getType() == BudgetLine.CODE_TOTAL_FRINGES && super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account")) {
               this.runningTotal += line.getTotal();
            } else {
               this.addValueRow(new Object[super.columns.size()], line, details, account, lineIndex, rows, true);
               // The span goes to whatever row was recorded last; an excluded line adds no row of
               // its own.
               this.setGroupSpan(this.rowCount() - 1, categoryIndex, accountIndex);
            }
         }
      }

      if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account")) {
         // Fringe rows follow the account's details; they take over the totals of the last row
         // added.
         this.addGroupTotalRows(rows, account, "     ");
      }
   }
   private final void addAccountTotal(Object[] row, BudgetCategory category, Account account, ArrayList rows) {
      // Columns 0 and 1 carry the label "Account Total for <category name>".
      row[0] = null;
      row[1] = "Account Total for " + category.getName();
      int column;
      // Cells from column 2 onward are cleared. At the ORIGINAL column, original, total and
      // variance are written into consecutive cells, with hidden ones skipped, and each write
      // advances column. For example, with ORIGINAL at 10 all three land in 10, 11 and 12.
      if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
         for (column = 2; column < super.columns.size(); ++column) {
            row[column] = null;
            if (column == this.columnIndex(ColumnKind.ORIGINAL)) {
               if (!this.isColumnHidden(ColumnKind.ORIGINAL)) {
                  row[column++] = this.formatPlainAmount(account.getOriginal());
               }

               if (!this.isColumnHidden(ColumnKind.TOTAL)) {
                  row[column++] = this.formatPlainAmount(account.getTotal());
               }

               if (!this.isColumnHidden(ColumnKind.VARIANCE)) {
                  row[column++] = this.formatPlainAmount(account.getVariance());
               }
            }
         }
      } else {
         // Without the original/variance columns, only the last column gets the total.
         for (column = 2; column < super.columns.size(); ++column) {
            row[column] = null;
            if (column == super.columns.size() - 1) {
               row[column++] = this.formatPlainAmount(account.getTotal());
            }
         }
      }

      rows.add(row);
      this.addRowType(ReportConstants.markerTotal);
   }

   private final void addValueRow(Object[] row, DetailLine line, ArrayList lines, Account account, int lineIndex, ArrayList rows, boolean detailed) {
      // The builder writes by column kind straight into row, so row is filled in place.
      RowBuilder builder = new RowBuilder(row);

      // Unmarked plain and subtotal-adjustment lines add to the range total even when printing is
      // suppressed below.
      if (line.getType() == BudgetLine.TYPE_PLAIN || line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
         if (!line.isMarked()) {
            this.runningTotal += line.getTotal();
         }
      }

      // Marked lines are still counted here, so the subtotal test compares all counted lines with
      // excluded ones.
      if (line.getType() == BudgetLine.TYPE_PLAIN || line.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) {
         ++subtotalCount;
      }

      // With the exclude-group option, marked lines print nothing. If every counted line before a
      // subtotal was excluded, for example 3 counted and 3 excluded, that Subtotal row is also
      // left out.
      if (super.printOptions.getExcludeGroup() && line.isMarked()) {
         ++excludedCount;
         return;
      }

      // In detail rows the account-number cell shows only "*" for a line with a printable note, or
      // null. Folded rows keep the account name.
      if (this.isColumnShown(ColumnKind.ACCOUNT_NUMBER) && detailed && this.hasColumn(ColumnKind.ACCOUNT_NUMBER)) {
         if (line.hasPrintableNote()) {
            builder.put(ColumnKind.ACCOUNT_NUMBER, "*");
         } else {
            builder.put(ColumnKind.ACCOUNT_NUMBER, null);
         }
      }

      if (this.isColumnShown(ColumnKind.LINE_NUMBER) && this.hasColumn(ColumnKind.LINE_NUMBER)) {
         // Line numbers are 1-based: the first detail line, index 0, prints as 1.
         builder.put(ColumnKind.LINE_NUMBER, new Integer(lineIndex + 1));
      }

      if (this.isColumnShown(ColumnKind.AGGR_FRINGE) && this.hasColumn(ColumnKind.AGGR_FRINGE)) {
         builder.put(ColumnKind.AGGR_FRINGE, line.getAggregate());
      }

      if (this.isColumnShown(ColumnKind.FRINGES) && this.hasColumn(ColumnKind.FRINGES)) {
         builder.put(ColumnKind.FRINGES, line.getFringeList());
      }

      if (this.isColumnShown(ColumnKind.GROUPS) && this.hasColumn(ColumnKind.GROUPS)) {
         builder.put(ColumnKind.GROUPS, line.getGroupList());
      }

      if (this.isColumnShown(ColumnKind.LOCATION) && this.hasColumn(ColumnKind.LOCATION)) {
         // A missing location, set or currency leaves an explicit null cell.
         if (line.getLocation() == null) {
            builder.put(ColumnKind.LOCATION, null);
         } else {
            builder.put(ColumnKind.LOCATION, line.getLocation().getName());
         }
      }

      if (this.isColumnShown(ColumnKind.SET) && this.hasColumn(ColumnKind.SET)) {
         SetLineItemData set = line.getSet();
         if (set == null) {
            builder.put(ColumnKind.SET, null);
         } else {
            builder.put(ColumnKind.SET, set.getName());
         }
      }

      if (this.isColumnShown(ColumnKind.CURRENCY) && this.hasColumn(ColumnKind.CURRENCY)) {
         if (line.getCurrency() == null) {
            builder.put(ColumnKind.CURRENCY, null);
         } else if (super.printOptions.getDisplayCurrencyByValue()) {
            // With getDisplayCurrencyByValue, the currency's total is printed as text instead of its
            // name.
            builder.put(ColumnKind.CURRENCY, line.getCurrency().getTotal() + "");
         } else {
            builder.put(ColumnKind.CURRENCY, line.getCurrency().getName());
         }
      }
      // Descriptions appear only in detail rows. A leading apostrophe is removed, so "'123" prints
      // as "123".
      if (this.isColumnShown(ColumnKind.DESCRIPTION) && (detailed && this.hasColumn(ColumnKind.DESCRIPTION))) {
         Object description = line.describe();
         if (description instanceof java.lang.String) {
            java.lang.String text = (java.lang.String) description;

            if (text.length() > 0 && text.charAt(0) == '\'') {
               description = text.substring(1);
            }
         }

         builder.put(ColumnKind.DESCRIPTION, description);
      }

      // Value and unit cells are filled only if some factor is other than 0 or 1, the total is not
      // zero, or zero lines are shown. Example: factors 1, 0, 1 with total 0 leave these cells
      // empty unless getPrint0And1Total.
      if ((line.getRate0() != 0.0D && line.getRate0() != 1.0D) || (line.getRate1() != 0.0D && line.getRate1() != 1.0D) || (line.getRate3() != 0.0D && line.getRate3() != 1.0D) || (line.getTotal() != 0.0D || super.printOptions.getPrint0And1Total())) {
         if (this.isColumnShown(ColumnKind.AMOUNT) && this.hasColumn(ColumnKind.AMOUNT)) {
            // Only the RATE slot passes true, so only it uses the cutoff-based formatRate when not
            // showing a formula.
            builder.put(ColumnKind.AMOUNT, this.formatCellValue(amountIndex, line, false));
         }

         if (this.isColumnShown(ColumnKind.X) && this.hasColumn(ColumnKind.X)) {
            builder.put(ColumnKind.X, this.formatCellValue(xIndex, line, false));
         }

         if (this.isColumnShown(ColumnKind.RATE) && this.hasColumn(ColumnKind.RATE)) {
            builder.put(ColumnKind.RATE, this.formatCellValue(rateIndex, line, true));
         }

         if (this.isColumnShown(ColumnKind.FOURTH_MULTIPLIER) && this.hasColumn(ColumnKind.FOURTH_MULTIPLIER)) {
            builder.put(ColumnKind.FOURTH_MULTIPLIER, this.formatCellValue(fourthIndex, line, false));
         }

         // The subtotal cell is checked only for existence, not isColumnShown. Marked lines read
         // "-- Excluded --". Plain lines are rounded to whole numbers first (1234.6 becomes 1235);
         // other types go through formatValue.
         if (this.hasColumn(ColumnKind.SUBTOTAL)) {
            if (line.isMarked()) {
               builder.put(ColumnKind.SUBTOTAL, "-- Excluded --");
            } else if (line.getType() == BudgetLine.TYPE_PLAIN) {
               builder.put(ColumnKind.SUBTOTAL, super.wholeFormat.format(Math.round(line.getTotal())));
            } else {
               builder.put(ColumnKind.SUBTOTAL, this.formatValue(line.getTotal(), super.wholeFormat));
            }
         }

         // Each units column pairs with one factor: UNITS with rate0, UNIT2 with rate1, UNIT3 with
         // rate2 and UNIT4 with rate3. A null or blank result leaves the cell untouched.
         String units;
         if (this.isColumnShown(ColumnKind.UNITS) && this.hasColumn(ColumnKind.UNITS)) {
            units = this.formatObjectValue(line.getUnit0(), line.getRate0());
            if (units != null && units.trim().length() > 0) {
               builder.put(ColumnKind.UNITS, units);
            }
         }

         if (this.isColumnShown(ColumnKind.UNIT2) && this.hasColumn(ColumnKind.UNIT2)) {
            units = this.formatObjectValue(line.getUnit1(), line.getRate1());
            if (units != null && units.trim().length() > 0) {
               builder.put(ColumnKind.UNIT2, units);
            }
         }

         if (this.isColumnShown(ColumnKind.UNIT3) && this.hasColumn(ColumnKind.UNIT3)) {
            units = this.formatObjectValue(line.getUnit2(), line.getRate2());
            if (units != null && units.trim().length() > 0) {
               builder.put(ColumnKind.UNIT3, units);
            }
         }

         if (this.isColumnShown(ColumnKind.UNIT4) && this.hasColumn(ColumnKind.UNIT4)) {
            units = this.formatObjectValue(line.getUnit3(), line.getRate3());
            if (units != null && units.trim().length() > 0) {
               builder.put(ColumnKind.UNIT4, units);
            }
         }
      }

      // Account totals go only on the last line of the account or on a folded row; earlier detail
      // lines get null total cells.
      this.fillTotalColumns(row, lines.size() - 1, lineIndex, account, detailed);
      if (detailed) {
         // A subtotal line does not print as itself. It yields a "Subtotal" row only when some
         // line since the previous subtotal was not excluded, and that row needs both a
         // description and a subtotal column to carry text.
         if (line.getType() == BudgetLine.TYPE_SUBTOTAL) {
            if (excludedCount != subtotalCount) {
               Object[] subtotalRow = new Object[super.columns.size()];
               if (this.columnIndex(ColumnKind.DESCRIPTION) != -1 && this.hasColumn(ColumnKind.SUBTOTAL)) {
                  subtotalRow[this.columnIndex(ColumnKind.DESCRIPTION)] = "Subtotal";
                  // The value is first written into the line's own row through the builder, then
                  // copied across to the new subtotal row.
                  builder.put(ColumnKind.SUBTOTAL, this.formatValue(line.getTotal(), super.wholeFormat));
                  subtotalRow[this.columnIndex(ColumnKind.SUBTOTAL)] = builder.get(ColumnKind.SUBTOTAL);
                  if (line.isAmountSubtotalShown()) {
                     builder.put(ColumnKind.AMOUNT, this.formatAmount(line, amountIndex, false));
                     subtotalRow[this.columnIndex(ColumnKind.AMOUNT)] = builder.get(ColumnKind.AMOUNT);
                  }
               }

               rows.add(subtotalRow);
               // The subtotal row is typed 5 and both counters restart for the next span.
               this.addRowType(5);
               subtotalCount = 0;
               excludedCount = 0;
            }
         } else {
            // The account's last line has its multiplier and subtotal cells blanked, and the row
            // is typed -8. It keeps its description and the account totals written by
            // fillTotalColumns.
            if (lineIndex == lines.size() - 1) {
               if (this.isColumnShown(ColumnKind.AMOUNT) && this.hasColumn(ColumnKind.AMOUNT)) {
                  builder.put(ColumnKind.AMOUNT, "");
               }

               if (this.isColumnShown(ColumnKind.X) && this.hasColumn(ColumnKind.X)) {
                  builder.put(ColumnKind.X, "");
               }

               if (this.isColumnShown(ColumnKind.RATE) && this.hasColumn(ColumnKind.RATE)) {
                  builder.put(ColumnKind.RATE, "");
               }

               if (this.isColumnShown(ColumnKind.FOURTH_MULTIPLIER) && this.hasColumn(ColumnKind.FOURTH_MULTIPLIER)) {
                  builder.put(ColumnKind.FOURTH_MULTIPLIER, "");
               }

               if (this.hasColumn(ColumnKind.SUBTOTAL)) {
                  builder.put(ColumnKind.SUBTOTAL, "");
               }

               // The row type is recorded before the row itself is added; both append, so they
               // stay paired.
               this.addRowType(-8);
            } else {
               this.addRowType(ReportConstants.markerDetail);
               if (super.printOptions.isIndented()) {
                  this.setIndent(this.rowCount() - 1, line.getIndentCode());
               }
            }

            rows.add(row);
         }
      }
   }

   private final void fillTotalColumns(Object[] row, int lastIndex, int lineIndex, Account account, boolean detailed) {
      RowBuilder builder = new RowBuilder(row);
      if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
         if (lineIndex != lastIndex && detailed) {
            if (!this.isColumnHidden(ColumnKind.ORIGINAL)) {
               builder.put(ColumnKind.ORIGINAL, null);
            }

            if (!this.isColumnHidden(ColumnKind.TOTAL)) {
               builder.put(ColumnKind.TOTAL, null);
            }

            if (!this.isColumnHidden(ColumnKind.VARIANCE)) {
               builder.put(ColumnKind.VARIANCE, null);
            }
         } else {
            if (!this.isColumnHidden(ColumnKind.ORIGINAL)) {
               builder.put(ColumnKind.ORIGINAL, this.formatPlainAmount(account.getOriginal()));
            }

            if (!this.isColumnHidden(ColumnKind.TOTAL)) {
               builder.put(ColumnKind.TOTAL, this.formatPlainAmount(account.getTotal()));
            }

            if (!this.isColumnHidden(ColumnKind.VARIANCE)) {
               builder.put(ColumnKind.VARIANCE, this.formatPlainAmount(account.getVariance()));
            }
         }
      } else if (this.hasColumn(ColumnKind.TOTAL)) {
         // Without original/variance, only the TOTAL cell is handled, and it uses formatRounded
         // rather than formatPlainAmount.
         if (lineIndex != lastIndex && detailed) {
            builder.put(ColumnKind.TOTAL, null);
         } else {
            builder.put(ColumnKind.TOTAL, this.formatRounded(account.getTotal()));
         }
      }
   }
   private final String formatRate(double value) {
      String text;
      // A positive rate threshold splits values between the two cutoff formats. With threshold 100
      // and cutoffs 0 and 2, 250 prints "250" and 12.5 prints "12.50". A zero or negative
      // threshold always uses the two-decimal parenthesised format.
      if (super.settings.getRate() > 0.0D) {
         if (value > super.settings.getRate()) {
            if (this.amountFormat == null) {
               text = BudgetUtil.buildParenFormat(true, 2).format(value);
            } else {
               text = this.amountFormat.format(value);
            }
         } else if (this.rateFormat == null) {
            text = BudgetUtil.buildParenFormat(true, 2).format(value);
         } else {
            text = this.rateFormat.format(value);
         }
      } else {
         text = BudgetUtil.buildParenFormat(true, 2).format(value);
      }

      return text;
   }

   private final String formatObjectValue(Object unit, double factor) {
      // String units print as they are. Unit items use the singular only when the factor is
      // exactly 1.0, so 1.0 gives the singular and 2.5 or 0 the plural; a null unit gives null.
      if (unit != null) {
         if (unit instanceof java.lang.String) {
            return (java.lang.String) unit;
         } else {
            return factor == 1.0D ? ((UnitItem) unit).getSingular() : ((UnitItem) unit).getPlural();
         }
      } else {
         return null;
      }
   }
   private final void addGroupTotalRows(ArrayList rows, BudgetLine line, String indent) {
      // First rebuilds per-fringe totals on the line. For each set bit of every detail line's
      // fringe bits, the fringe at that index adds detail.getAmount(bit) under its name; bits {0,
      // 2} add two amounts, one to each fringe's name. clearTotals or clearValues runs first so
      // repeated calls do not pile up.
      try {
         if (line instanceof Account) {
            Account account = (Account) line;
            ArrayList details = account.getDetails();
            if (details != null) {
               SparseObjectArray fringes = super.budget.getFringes();
               if (fringes != null) {
                  account.clearTotals();

                  for (int i = 0; i < details.size(); ++i) {
                     DetailLine detail = (DetailLine) details.get(i);
                     if (detail != null) {
                        BitSet bits = detail.getFringeBits();
                        if (bits != null) {
                           for (int bit = 0; bit < bits.length(); ++bit) {
                              if (bits.get(bit)) {
                                 Fringe fringe = (Fringe) fringes.get(bit);
                                 if (fringe != null) {
                                    account.addAmount(fringe.getName(), detail.getAmount(bit));
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         } else if (line instanceof BudgetCategory) {
            BudgetCategory category = (BudgetCategory) line;
            ArrayList accounts = category.getLineItems();
            if (accounts != null) {
               SparseObjectArray fringes = super.budget.getFringes();
               if (fringes != null) {
                  category.clearValues();

                  for (int i = 0; i < accounts.size(); ++i) {
                     Account account = (Account) accounts.get(i);
                     if (account != null) {
                        ArrayList details = account.getDetails();
                        if (details != null) {
                           for (int j = 0; j < details.size(); ++j) {
                              DetailLine detail = (DetailLine) details.get(j);
                              if (detail != null) {
                                 BitSet bits = detail.getFringeBits();
                                 if (bits != null) {
                                    for (int bit = 0; bit < bits.length(); ++bit) {
                                       if (bits.get(bit)) {
                                          Fringe fringe = (Fringe) fringes.get(bit);
                                          if (fringe != null) {
                                             category.addValue(fringe.getName(), detail.getAmount(bit));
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

         // Per-fringe amounts indexed by fringe number; without any, the previous row keeps its
         // totals and nothing is added.
         DoubleVector amounts = line.getAmounts();
         if (amounts == null || amounts.size() <= 0) {
            return;
         }

         // Uses the row-type count as the index of the last row, which is correct only while rows
         // and row types are paired.
         int rowIndex = this.rowCount() - 1;
         RowBuilder previous = new RowBuilder((Object[]) rows.get(rowIndex));
         ArrayList totals = new ArrayList();
         // Moves the total cells off the last row into totals in the order variance, total,
         // original, clearing them. fillRowValues writes from the rightmost column inward, so that
         // order puts each value back in its own column.
         if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
            if (!this.isColumnHidden(ColumnKind.VARIANCE)) {
               totals.add(previous.get(ColumnKind.VARIANCE));
            }

            if (this.hasColumn(ColumnKind.TOTAL)) {
               totals.add(previous.get(ColumnKind.TOTAL));
            }

            if (!this.isColumnHidden(ColumnKind.ORIGINAL)) {
               totals.add(previous.get(ColumnKind.ORIGINAL));
            }

            if (!this.isColumnHidden(ColumnKind.VARIANCE)) {
               previous.put(ColumnKind.VARIANCE, null);
            }

            if (this.hasColumn(ColumnKind.TOTAL)) {
               previous.put(ColumnKind.TOTAL, null);
            }

            if (!this.isColumnHidden(ColumnKind.ORIGINAL)) {
               previous.put(ColumnKind.ORIGINAL, null);
            }
         } else if (this.hasColumn(ColumnKind.TOTAL)) {
            totals.add(previous.get(ColumnKind.TOTAL));
            previous.put(ColumnKind.TOTAL, null);
         }

         // The modified copy from the builder replaces the stored row.
         rows.set(rowIndex, previous.build());
         // The retyping depends on the budget id. Under Account it becomes a detail row unless it
         // is the account row itself; under Category it is always -8; under Production Level it
         // becomes 101 unless it is type 2.
         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") && this.rowType(rowIndex) != ReportConstants.markerAccount) {
            this.setRowType(rowIndex, ReportConstants.markerDetail);
         }

         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
            this.setRowType(rowIndex, -8);
         }

         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level") && this.rowType(rowIndex) != 2) {
            this.setRowType(rowIndex, 101);
         }

         // Only positive amounts produce a fringe row; a NaN amount also passes this test, since
         // every comparison with NaN is false.
         for (int fringeIndex = 0; fringeIndex < amounts.size(); ++fringeIndex) {
            double amount = amounts.get(fringeIndex);
            if (!(amount <= 0.0D)) {
               Fringe fringe = super.budget.getFringe(fringeIndex);
               if (fringe != null) {
                  RowBuilder fringeRow = new RowBuilder(super.columns.size());
                  // Enabled fringes are treated as RateItem, printing the rate, singular or plural
                  // unit and amount. All others are cast to PercentFringeEntry.
                  if (fringe.isEnabled()) {
                     RateItem rateItem = (RateItem) fringe;
                     if (this.isColumnShown(ColumnKind.DESCRIPTION) && this.hasColumn(ColumnKind.DESCRIPTION)) {
                        // The indent argument prefixes the fringe name so these rows nest under
                        // their owner.
                        fringeRow.put(ColumnKind.DESCRIPTION, indent + rateItem.getName());
                     }

                     if (this.isColumnShown(ColumnKind.AMOUNT) && this.hasColumn(ColumnKind.AMOUNT)) {
                        fringeRow.put(ColumnKind.AMOUNT, super.decimalFormat.format(rateItem.getRate()));
                     }

                     if (this.isColumnShown(ColumnKind.UNITS) && this.hasColumn(ColumnKind.UNITS)) {
                        // Singular only when the rate is exactly 1.0F.
                        if (rateItem.getRate() == 1.0F) {
                           fringeRow.put(ColumnKind.UNITS, rateItem.getDetail().getSingular());
                        } else {
                           fringeRow.put(ColumnKind.UNITS, rateItem.getDetail().getPlural());
                        }
                     }

                     if (this.isColumnShown(ColumnKind.RATE) && this.hasColumn(ColumnKind.RATE)) {
                        if (super.settings.getRate() > 0.0D) {
                           fringeRow.put(ColumnKind.RATE, this.formatRate(amount));
                        } else {
                           fringeRow.put(ColumnKind.RATE, super.decimalFormat.format(amount));
                        }
                     }

                     if (this.hasColumn(ColumnKind.SUBTOTAL)) {
                        fringeRow.put(ColumnKind.SUBTOTAL, super.decimalFormat.format(amount));
                     }
                  } else {
                     PercentFringeEntry percentFringe = (PercentFringeEntry) fringe;
                     if (this.isColumnShown(ColumnKind.DESCRIPTION) && this.hasColumn(ColumnKind.DESCRIPTION)) {
                        fringeRow.put(ColumnKind.DESCRIPTION, indent + percentFringe.getName());
                     }

                     BudgetUtil.buildParenFormat(false, 6);
                     if (this.isColumnShown(ColumnKind.AMOUNT) && this.hasColumn(ColumnKind.AMOUNT)) {
                        // Percent fringes show the percent with "%" in the amount column.
                        fringeRow.put(ColumnKind.AMOUNT, FringeSetup.formatPercent(percentFringe.getPercent()) + "%");
                     }

                     Double value;
                     // The rate cell shows the per-name total rebuilt at the start, or "0" when
                     // that name has none.
                     if (line instanceof Account) {
                        value = ((Account) line).getTotal(percentFringe.getName());
                        if (this.hasColumn(ColumnKind.RATE)) {
                           if (value != null) {
                              fringeRow.put(ColumnKind.RATE, this.formatRate(value.doubleValue()));
                           } else {
                              fringeRow.put(ColumnKind.RATE, "0");
                           }
                        }
                     } else if (line instanceof BudgetCategory) {
                        value = ((BudgetCategory) line).getValue(percentFringe.getName());
                        if (this.hasColumn(ColumnKind.RATE)) {
                           if (value != null) {
                              fringeRow.put(ColumnKind.RATE, this.formatRate(value.doubleValue()));
                           } else {
                              fringeRow.put(ColumnKind.RATE, "0");
                           }
                        }
                     }

                     if (this.hasColumn(ColumnKind.SUBTOTAL)) {
                        fringeRow.put(ColumnKind.SUBTOTAL, super.decimalFormat.format(amount));
                     }
                  }

                  // Fringe rows are appended together with a detail row type.
                  this.addRowType(ReportConstants.markerDetail);
                  rows.add(fringeRow.build());
               }
            }
         }

         // Under Account or Category, the saved totals go onto the last row. If no fringe row was
         // added, that is the same row they were taken from, so they return there. Under
         // Production Level they get a new row typed 101.
         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") || super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
            Object[] lastRowValues = (Object[]) rows.get(rows.size() - 1);
            this.fillRowValues(totals, lastRowValues);
            this.setRowType(rows.size() - 1, -8);
            rows.set(rows.size() - 1, lastRowValues);
         } else if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
            Object[] totalRow = new Object[super.columns.size()];
            this.fillRowValues(totals, totalRow);
            this.addRowType(101);
            rows.add(totalRow);
         }

      } catch (DataException2 ignored) {
      }
   }

   private final void fillRowValues(ArrayList values, Object[] row) {
      // Value i goes to column size-(i+1), so index 0 fills the rightmost column.
      for (int i = 0; i < values.size(); ++i) {
         row[super.columns.size() - (i + 1)] = values.get(i);
         // Outside the Account budget id, each value is parsed back into runningTotal. Values
         // containing '$' (char code 36) are parsed with a dollar pattern, others with
         // "#,###;(#,###)", so "(1,200)" adds -1200. Only a single value, or the middle one of
         // three (the total), is added. Values are cast to String.
         if (super.settings.getBudgetId() != BudgetLookup.getTypeIndex("Account")) {
            try {
               DecimalFormat format;
               if (((java.lang.String) values.get(i)).indexOf(36) != -1) {
                  format = new DecimalFormat("$#,###;$(#,###)");
               } else {
                  format = new DecimalFormat("#,###;(#,###)");
               }

               if (values.size() == 1) {
                  this.runningTotal += format.parse((java.lang.String) values.get(i)).doubleValue();
               } else if (values.size() == 3 && i == 1) {
                  this.runningTotal += format.parse((java.lang.String) values.get(i)).doubleValue();
               }
            } catch (ParseException e) {
               // An unparsable value is reported and skipped; its cell is still written.
               e.printStackTrace();
            }
         }
      }
   }

   private final void addAccountRow(ArrayList rows, BudgetCategory category) {
      Object[] row = new Object[super.columns.size()];

      // Handles categories that are not plain. Each kind sets a label and its own row type before
      // the amount cells. Under Production Level, the level's fringe rows are built before this
      // row is added, so they come first.
      if (category.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
            this.addLevelTotalRows(rows, (BudgetLine) category);
         }

         if (category.getName() != null) {
            row[0] = category.getName();
         }

         row[1] = category.describe();
         this.addRowType(2);
      } else if (category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES) {
         // With either page filter, fringe categories whose total is 0 are left out entirely.
         if (this.getPageMode() == PageMode.ZERO_FILTER || this.getPageMode() == PageMode.GROUP_FILTER) {
            if (category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && category.getTotal() == 0.0D) {
               return;
            }
         }

         row[0] = category.getName();
         if (this.hasColumn(ColumnKind.DESCRIPTION)) {
            row[this.columnIndex(ColumnKind.DESCRIPTION)] = category.describe();
         }

         this.addRowType(101);
      } else if (category.getType() == BudgetLine.TYPE_CHARGE) {
         this.fillAccountLabel(row, category);
         this.addRowType(3);
      } else if (category.getType() != BudgetLine.CODE_TOTAL_ABOVE_THE_LINE && category.getType() != BudgetLine.CODE_TOTAL_BELOW_THE_LINE && category.getType() != BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW) {
         if (category.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
            this.fillAccountLabel(row, category);
            this.addRowType(202);
         } else if (category.getType() == BudgetLine.CODE_TOTAL || category.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL || category.getType() == BudgetLine.CODE_NET_TOTAL) {
            this.fillAccountLabel(row, category);
            this.addRowType(201);
         } else {
            // Any other kind is not printed and is only logged when the verbose flag is set;
            // returning here records no row type.
            if (EPBudgeting.verbose) {
               System.out.println(category);
            }

            if (EPBudgeting.verbose) {
               System.out.println("The left out type == " + category.getType());
            }

            return;
         }
      } else {
         this.fillAccountLabel(row, category);
         this.addRowType(203);
      }

      // Amounts go in the rightmost three columns, or in the last column alone, which relies on
      // initColumns placing the total columns last.
      if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
         int column = super.columns.size() - 3;
         row[column++] = this.formatPlainAmount(category.getOriginalTotal());
         row[column++] = this.formatPlainAmount(category.getTotal());
         row[column++] = this.formatPlainAmount(category.getVariance());
      } else {
         row[super.columns.size() - 1] = this.formatPlainAmount(category.getTotal());
      }

      rows.add(row);
   }

   private final void fillAccountLabel(Object[] row, BudgetCategory category) {
      // Clears column 0 and puts the description in column 1; a DataException2 leaves the row as
      // it was.
      try {
         row[0] = null;
         row[1] = category.describe();
      } catch (DataException2 ignored) {}
   }

   private final void initColumns() {
      // index counts only the columns actually added, so column indexes are consecutive. If
      // ACCOUNT_NUMBER is hidden and LINE_NUMBER shown, LINE_NUMBER gets index 0. The add order
      // matches widthColumns followed by totalColumns.
      int index = 0;
      ArrayList detailCaptions = CaptionDialog.getCaptions(CaptionDialog.DETAIL_SECTION_INDEX);
      ArrayList accountCaptions = CaptionDialog.getCaptions(CaptionDialog.ACCOUNT_SECTION_INDEX);
      if (this.isColumnShown(ColumnKind.ACCOUNT_NUMBER) && !this.isColumnHidden(ColumnKind.ACCOUNT_NUMBER)) {
         super.columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.ACCOUNT_ACCT_NO));
         this.setColumnIndex(ColumnKind.ACCOUNT_NUMBER, index++);
      }

      if (this.isColumnShown(ColumnKind.LINE_NUMBER) && !this.isColumnHidden(ColumnKind.LINE_NUMBER)) {
         // The line-number column is the only one with a fixed caption; the others come from the
         // caption lists.
         super.columns.add("Ln#");
         this.setColumnIndex(ColumnKind.LINE_NUMBER, index++);
      }

      if (this.isColumnShown(ColumnKind.AGGR_FRINGE) && !this.isColumnHidden(ColumnKind.AGGR_FRINGE)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_AGG_FRINGE_PERCENT));
         this.setColumnIndex(ColumnKind.AGGR_FRINGE, index++);
      }

      if (this.isColumnShown(ColumnKind.FRINGES) && !this.isColumnHidden(ColumnKind.FRINGES)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_FRINGE));
         this.setColumnIndex(ColumnKind.FRINGES, index++);
      }

      if (this.isColumnShown(ColumnKind.GROUPS) && !this.isColumnHidden(ColumnKind.GROUPS)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_GROUP));
         this.setColumnIndex(ColumnKind.GROUPS, index++);
      }

      if (this.isColumnShown(ColumnKind.LOCATION) && !this.isColumnHidden(ColumnKind.LOCATION)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_LOCATION));
         this.setColumnIndex(ColumnKind.LOCATION, index++);
      }

      if (this.isColumnShown(ColumnKind.SET) && !this.isColumnHidden(ColumnKind.SET)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_SET));
         this.setColumnIndex(ColumnKind.SET, index++);
      }

      if (this.isColumnShown(ColumnKind.DESCRIPTION) && !this.isColumnHidden(ColumnKind.DESCRIPTION)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_DESCRIPTION));
         this.setColumnIndex(ColumnKind.DESCRIPTION, index++);
      }

      if (this.isColumnShown(ColumnKind.AMOUNT) && !this.isColumnHidden(ColumnKind.AMOUNT)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_AMOUNT));
         this.setColumnIndex(ColumnKind.AMOUNT, index++);
      }

      if (this.isColumnShown(ColumnKind.UNITS) && !this.isColumnHidden(ColumnKind.UNITS)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_UNITS));
         this.setColumnIndex(ColumnKind.UNITS, index++);
      }

      if (this.isColumnShown(ColumnKind.X) && !this.isColumnHidden(ColumnKind.X)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_X));
         this.setColumnIndex(ColumnKind.X, index++);
      }

      if (this.isColumnShown(ColumnKind.UNIT2) && !this.isColumnHidden(ColumnKind.UNIT2)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_UNIT2));
         this.setColumnIndex(ColumnKind.UNIT2, index++);
      }

      if (this.isColumnShown(ColumnKind.CURRENCY) && !this.isColumnHidden(ColumnKind.CURRENCY)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_CURRENCY));
         this.setColumnIndex(ColumnKind.CURRENCY, index++);
      }

      if (this.isColumnShown(ColumnKind.RATE) && !this.isColumnHidden(ColumnKind.RATE)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_RATE));
         this.setColumnIndex(ColumnKind.RATE, index++);
      }

      if (this.isColumnShown(ColumnKind.UNIT3) && !this.isColumnHidden(ColumnKind.UNIT3)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_UNIT3));
         this.setColumnIndex(ColumnKind.UNIT3, index++);
      }

      if (this.isColumnShown(ColumnKind.FOURTH_MULTIPLIER) && !this.isColumnHidden(ColumnKind.FOURTH_MULTIPLIER)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_4X));
         this.setColumnIndex(ColumnKind.FOURTH_MULTIPLIER, index++);
      }

      if (this.isColumnShown(ColumnKind.UNIT4) && !this.isColumnHidden(ColumnKind.UNIT4)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_UNIT4));
         this.setColumnIndex(ColumnKind.UNIT4, index++);
      }

      // The subtotal column depends only on the hidden flag, not on isColumnShown.
      if (!this.isColumnHidden(ColumnKind.SUBTOTAL)) {
         super.columns.add(CaptionDialog.getCaptionAt(detailCaptions, CaptionDialog.DETAIL_SUB_TOTAL));
         this.setColumnIndex(ColumnKind.SUBTOTAL, index++);
      }

      // Original, total and variance are added last, which the code that writes at the columns'
      // rightmost positions relies on.
      if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
         if (!this.isColumnHidden(ColumnKind.ORIGINAL)) {
            super.columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.ACCOUNT_ORIG));
            this.setColumnIndex(ColumnKind.ORIGINAL, index++);
         }

         if (!this.isColumnHidden(ColumnKind.TOTAL)) {
            super.columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.ACCOUNT_TOTAL));
            this.setColumnIndex(ColumnKind.TOTAL, index++);
         }

         if (!this.isColumnHidden(ColumnKind.VARIANCE)) {
            super.columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.ACCOUNT_VAR));
            this.setColumnIndex(ColumnKind.VARIANCE, index++);
         }
      } else if (!this.isColumnHidden(ColumnKind.TOTAL)) {
         super.columns.add(CaptionDialog.getCaptionAt(accountCaptions, CaptionDialog.ACCOUNT_TOTAL));
         this.setColumnIndex(ColumnKind.TOTAL, index++);
      }
   }

   private final void setRowAlignment(DefaultTableLens lens, int row, int alignment) {
      // Applies one alignment to every cell of the given row.
      for (int column = 0; column < lens.getColCount(); ++column) {
         lens.setAlignment(row, column, alignment);
      }
   }

   private final void setColumnAlignment(DefaultTableLens lens, ColumnKind kind, int alignment) {
      // Changes only columns that are both shown and not hidden, since only those have an index
      // from initColumns.
      if (this.isColumnShown(kind) && !this.isColumnHidden(kind)) {
         lens.setColAlignment(this.columnIndex(kind), alignment);
      }
   }

   @Override
   public void setAlignments(DefaultTableLens lens) {
      // Applies the column alignment groups first; the header row gets its own alignment
      // afterwards.
      ColumnKind[] kinds = aggrFringeColumns;
      int count = kinds.length;

      int i;
      ColumnKind kind;
      for (i = 0; i < count; ++i) {
         kind = kinds[i];
         this.setColumnAlignment(lens, kind, 1);
      }

      kinds = leftColumns;
      count = kinds.length;

      for (i = 0; i < count; ++i) {
         kind = kinds[i];
         this.setColumnAlignment(lens, kind, 2);
      }

      kinds = numericColumns;
      count = kinds.length;

      for (i = 0; i < count; ++i) {
         kind = kinds[i];
         this.setColumnAlignment(lens, kind, 4);
      }

      // Widths are computed once, on first use, unless computeColumnWidths has already run.
      if (this.columnWidths == null) {
         this.computeColumnWidths();
      }

      for (i = 0; i < this.getColumnList().size(); ++i) {
         // Widths are stored in points and scaled by widthRatioA, then truncated to int for the
         // table lens.
         lens.setColWidth(i, (int) (this.columnWidths[i] * ReportConstants.widthRatioA));
      }

      // Row 0 is the caption row: all its cells get alignment 2, and LINE_NUMBER and AGGR_FRINGE
      // headers get 1.
      this.setRowAlignment(lens, 0, 2);
      if (this.hasColumn(ColumnKind.X)) {
         lens.setAlignment(0, this.columnIndex(ColumnKind.X), 2);
      }

      if (this.hasColumn(ColumnKind.LINE_NUMBER)) {
         lens.setAlignment(0, this.columnIndex(ColumnKind.LINE_NUMBER), 1);
      }

      if (this.hasColumn(ColumnKind.AGGR_FRINGE)) {
         lens.setAlignment(0, this.columnIndex(ColumnKind.AGGR_FRINGE), 1);
      }

   }
   /*
    * Computes the width for all the columns of the report table.
    */
   @Override
   public void computeColumnWidths() {
      // 22 slots cover the 21 kinds in widthColumns and totalColumns.
      this.columnWidths = new double[22];

      // Accumulates column widths and hides the columns that no longer fit on the page
      class WidthAccumulator {
         public int index = 0; // item's index in columnWidths
         public double running = 0; // Potential width of report, in points
         public double available; // available print width, in inches

         public WidthAccumulator() {
             ReportPageSettings pageSettings = DetailReportModel.super.budget.getPageSettings();
             // Orientation 0 uses the printable width; any other orientation uses the printable
             // height.
             available = pageSettings.getOrientationValue(0) == 0 ? pageSettings.getPrintableWidth(0) : pageSettings.getPrintableHeight(0);
         }

         /*
          * Adds the column's width; a column that exceeds the available width is hidden.
          */
         public void accumulate(ColumnKind column) {
            if (DetailReportModel.this.isColumnShown(column) && !DetailReportModel.this.isColumnHidden(column)) {
               running += DetailReportModel.this.columnWidth(column);
               // Compares points with the available inches × 72. With 7.5 in available (540 pt), a
               // column that brings running to 560 pt is hidden. Its width stays in running, so
               // with non-negative widths every later column is hidden too.
               if (running - (available * 72.0D) > 0.0D) {
                  DetailReportModel.this.setColumnVisible(column, false);
               } else {
                  // index advances only for columns that fit, so the stored widths stay
                  // consecutive.
                  DetailReportModel.getColumnWidths(DetailReportModel.this)[index++] = DetailReportModel.this.columnWidth(column);
               }
            }
         }
      }

      WidthAccumulator accumulator = new WidthAccumulator();

      ColumnKind[] kinds;
      int count;
      int i;
      ColumnKind kind;
      kinds = widthColumns;
      count = kinds.length;

      for (i = 0; i < count; ++i) {
         kind = kinds[i];
         accumulator.accumulate(kind);
      }

      kinds = totalColumns;
      count = kinds.length;

      for (i = 0; i < count; ++i) {
         kind = kinds[i];
         accumulator.accumulate(kind);
      }

      // Used width in inches
      double extra = accumulator.running / 72.0D;

      // Too wide: the report is marked expanded. Otherwise the spare width goes to the description
      // column, or is split evenly when there is none. With 8 in available and 7 in used, 72 pt is
      // added.
      if (extra > accumulator.available) {
         this.setExpanded(true);
      } else {
         double descColumnWidth;
         if (this.hasColumn(ColumnKind.DESCRIPTION)) {
            descColumnWidth = this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)];
            descColumnWidth += (accumulator.available - extra) * 72.0D;
            this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)] = descColumnWidth;
         } else {
            this.distributeWidth((accumulator.available - extra) * 72.0D);
         }

         this.setExpanded(false);
      }

      // Shorten descriptions that do not fit into the description column
      if (this.rowSource != null) {
         // Text is measured with the status bar's graphics and the header font; the graphics
         // object is disposed after the loop.
         Graphics2D graphics = (Graphics2D) BudgetAppState.getInstance().getStatusBar().getGraphics();
         FontRenderContext renderContext = graphics.getFontRenderContext();
         Font font = BudgetAppState.getInstance().getHeaderFont();
         ArrayList parts = this.rowSource.getRows();
         if (parts != null) {
            for (DetailTable part : (ArrayList<DetailTable>) parts) {
               Object[][] partRows = part.getData();
               for (int row = 0; row < partRows.length; row++) {
                  // A description is shortened when its measured width plus a 6 pt margin reaches
                  // the description column width; empty cells and a missing description column are
                  // skipped.
                  if (this.columnIndex(ColumnKind.DESCRIPTION) != -1 && partRows[row][this.columnIndex(ColumnKind.DESCRIPTION)] != null
                        && font.getStringBounds((String) partRows[row][this.columnIndex(ColumnKind.DESCRIPTION)], renderContext)
                        .getWidth() + 6.0D >= (int) this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)]) {
                     partRows[row][this.columnIndex(ColumnKind.DESCRIPTION)] = this.truncateText(
                           (String) partRows[row][this.columnIndex(ColumnKind.DESCRIPTION)], graphics, renderContext, font);
                  }
               }
            }
         }
         graphics.dispose();
      }
   }
   public void distributeWidth(double width) {
      try {
         // Spreads the width equally, so 72 pt over 12 columns adds 6 pt to each.
         double share = width / this.getColumnList().size();

         for (int i = 0; i < this.getColumnList().size(); ++i) {
            this.columnWidths[i] += share;
         }
      } catch (DataException2 ignored) {}
   }
   public String truncateText(java.lang.String text, Graphics2D graphics, FontRenderContext context, Font font) {
      try {
         java.lang.String result = text;
         // Removes one character at a time until the text plus "..." fits with a 4 pt margin, then
         // drops five more characters before adding "...".
         if (font.getStringBounds(result, context).getWidth() + 6.0D >= this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)]) {
            for (; font.getStringBounds(result + "...", context).getWidth() + 4.0D >= this.columnWidths[this.columnIndex(ColumnKind.DESCRIPTION)]; result = result.substring(0, result.length() - 1)) {
            }

            result = result.substring(0, result.length() - 5) + "...";
         }

         return result;
      } catch (DataException2 ignored) {
         return null;
      }
   }
   @Override
   public void setExpanded(boolean expanded) {
      try {
         super.expanded = expanded;
         // Both the model and its page mode record the expanded flag.
         super.pageMode.setExpanded(expanded);
      } catch (DataException2 ignored) {}
   }

   @Override
   public boolean isExpanded() {
      // Reads the same flag that setExpanded stores.
      return super.expanded;
   }

   @Override
   public java.lang.String getReportName() {
      return "Detail Report";
   }

   @Override
   public int getReportType() {
      // Fixed report type code for this model.
      return 3;
   }
   private final void addLevelTotalRows(ArrayList rows, BudgetLine line) {
      try {
         // A fresh category is only the starting value; the loop below replaces it with each
         // category it visits.
         BudgetCategory category = new BudgetCategory();
         HashMap values = new HashMap();
         // Walks backward from this line to the previous production total, or to the start. For
         // categories [A, B, PT1, C, D, PT2], PT2 at index 5 visits D and C and stops at PT1.
         int index = super.budget.getCategories().indexOf(line);

         while (--index != -1) {
            category = super.budget.getCategories().get(index);
            if (category.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
               break;
            }

            if (category.getType() == BudgetLine.TYPE_PLAIN) {
               ArrayList accounts = category.getLineItems();
               if (accounts == null) {
                  continue;
               }

               SparseObjectArray fringes = super.budget.getFringes();
               if (fringes == null) {
                  continue;
               }

               for (int i = 0; i < accounts.size(); ++i) {
                  Account account = (Account) accounts.get(i);
                  if (account != null) {
                     ArrayList details = account.getDetails();
                     if (details != null) {
                        for (int j = 0; j < details.size(); ++j) {
                           DetailLine detail = (DetailLine) details.get(j);
                           if (detail != null) {
                              BitSet bits = detail.getFringeBits();
                              if (bits != null) {
                                 for (int bit = 0; bit < bits.length(); ++bit) {
                                    if (bits.get(bit)) {
                                       Fringe fringe = (Fringe) fringes.get(bit);
                                       if (fringe != null) {
                                          // Sums each fringe's amounts by name into values across
                                          // every visited plain category.
                                          category.addValueTo(values, fringe.getName(), detail.getAmount(bit));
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

         // The map is stored on the category last visited, or on the fresh one when none was
         // visited.
         category.setValueMap(values);
         DoubleVector amounts = line.getAmounts();
         if (amounts == null || amounts.size() <= 0) {
            return;
         }

         int rowIndex = this.rowCount() - 1;
         RowBuilder previous = new RowBuilder((Object[]) rows.get(rowIndex));
         ArrayList totals = new ArrayList();
         // Same move of totals as in addGroupTotalRows, but only cells that the row contains are
         // collected, and columns are tested with hasColumn rather than the shown or hidden flags.
         if (this.isColumnShown(ColumnKind.ORIGINAL_AND_VARIANCE)) {
            if (this.hasColumn(ColumnKind.VARIANCE)) {
               if (previous.contains(ColumnKind.VARIANCE)) {
                  totals.add(previous.get(ColumnKind.VARIANCE));
               }
            }

            if (this.hasColumn(ColumnKind.TOTAL)) {
               if (previous.contains(ColumnKind.TOTAL)) {
                  totals.add(previous.get(ColumnKind.TOTAL));
               }
            }

            if (this.hasColumn(ColumnKind.ORIGINAL)) {
               if (previous.contains(ColumnKind.ORIGINAL)) {
                  totals.add(previous.get(ColumnKind.ORIGINAL));
               }
            }

            if (this.hasColumn(ColumnKind.VARIANCE)) {
               previous.put(ColumnKind.VARIANCE, null);
            }

            if (this.hasColumn(ColumnKind.TOTAL)) {
               previous.put(ColumnKind.TOTAL, null);
            }

            if (this.hasColumn(ColumnKind.ORIGINAL)) {
               previous.put(ColumnKind.ORIGINAL, null);
            }
         } else if (this.hasColumn(ColumnKind.TOTAL)) {
            if (previous.contains(ColumnKind.TOTAL)) {
               totals.add(previous.get(ColumnKind.TOTAL));
               previous.put(ColumnKind.TOTAL, null);
            }
         }

         rows.set(rowIndex, previous.build());
         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") && this.rowType(rowIndex) != ReportConstants.markerAccount) {
            this.setRowType(rowIndex, ReportConstants.markerDetail);
         }

         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
            this.setRowType(rowIndex, -8);
         }

         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level") && this.rowType(rowIndex) != 2) {
            this.setRowType(rowIndex, 101);
         }

         for (int fringeIndex = 0; fringeIndex < amounts.size(); ++fringeIndex) {
            double amount = amounts.get(fringeIndex);
            if (!(amount <= 0.0D)) {
               Fringe fringe = super.budget.getFringe(fringeIndex);
               if (fringe != null) {
                  RowBuilder fringeRow = new RowBuilder(super.columns.size());
                  if (fringe.isEnabled()) {
                     RateItem rateItem = (RateItem) fringe;
                     // Fringe names are not indented here, unlike the account and category
                     // breakdown.
                     if (this.hasColumn(ColumnKind.DESCRIPTION)) {
                        fringeRow.put(ColumnKind.DESCRIPTION, rateItem.getName());
                     }

                     if (this.hasColumn(ColumnKind.AMOUNT)) {
                        fringeRow.put(ColumnKind.AMOUNT, super.decimalFormat.format(rateItem.getRate()));
                     }

                     if (this.hasColumn(ColumnKind.UNITS)) {
                        if (rateItem.getRate() == 1.0F) {
                           fringeRow.put(ColumnKind.UNITS, rateItem.getDetail().getSingular());
                        } else {
                           fringeRow.put(ColumnKind.UNITS, rateItem.getDetail().getPlural());
                        }
                     }

                     if (this.hasColumn(ColumnKind.RATE)) {
                        if (super.settings.getRate() > 0.0D) {
                           fringeRow.put(ColumnKind.RATE, this.formatRate(amount));
                        } else {
                           fringeRow.put(ColumnKind.RATE, super.decimalFormat.format(amount));
                        }
                     }

                     if (this.hasColumn(ColumnKind.SUBTOTAL)) {
                        fringeRow.put(ColumnKind.SUBTOTAL, super.decimalFormat.format(amount));
                     }
                  } else {
                     PercentFringeEntry percentFringe = (PercentFringeEntry) fringe;
                     if (this.hasColumn(ColumnKind.DESCRIPTION)) {
                        fringeRow.put(ColumnKind.DESCRIPTION, percentFringe.getName());
                     }

                     BudgetUtil.buildParenFormat(false, 6);
                     if (this.hasColumn(ColumnKind.AMOUNT)) {
                        fringeRow.put(ColumnKind.AMOUNT, FringeSetup.formatPercent(percentFringe.getPercent()) + "%");
                     }

                     Double value;
                     if (line instanceof Account) {
                        value = ((Account) line).getTotal(percentFringe.getName());
                        if (this.hasColumn(ColumnKind.RATE)) {
                           if (value != null) {
                              fringeRow.put(ColumnKind.RATE, this.formatRate(value.doubleValue()));
                           } else {
                              fringeRow.put(ColumnKind.RATE, "0");
                           }
                        }
                     } else if (line instanceof BudgetCategory) {
                        // For a category line, the rate cell reads the summed value for the name
                        // from values.
                        value = ((BudgetCategory) line).getValueFrom(values, percentFringe.getName());
                        if (this.hasColumn(ColumnKind.RATE)) {
                           if (value != null) {
                              fringeRow.put(ColumnKind.RATE, this.formatRate(value.doubleValue()));
                           } else {
                              fringeRow.put(ColumnKind.RATE, "0");
                           }
                        }
                     }

                     if (this.hasColumn(ColumnKind.SUBTOTAL)) {
                        fringeRow.put(ColumnKind.SUBTOTAL, super.decimalFormat.format(amount));
                     }
                  }

                  this.addRowType(ReportConstants.markerDetail);
                  rows.add(fringeRow.build());
               }
            }
         }

         Object[] totalRow;
         // Totals are placed the same way as in addGroupTotalRows: on the last row under Account
         // or Category, or on a new row typed 101 under Production Level.
         if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Account") || super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Category")) {
            totalRow = (Object[]) rows.get(rows.size() - 1);
            this.fillRowValues(totals, totalRow);
            this.setRowType(rows.size() - 1, -8);
            rows.set(rows.size() - 1, totalRow);
         } else if (super.settings.getBudgetId() == BudgetLookup.getTypeIndex("Production Level")) {
            totalRow = new Object[super.columns.size()];
            this.fillRowValues(totals, totalRow);
            this.addRowType(101);
            rows.add(totalRow);
         }

      } catch (DataException2 ignored) {
      }
   }

   @Override
   public int getSubtotalColumn() {
      try {
         // Returns the DESCRIPTION column's index; a DataException2 gives 0.
         return this.columnIndex(ColumnKind.DESCRIPTION);
      } catch (DataException2 ignored) {
         return 0;
      }
   }

   @Override
   public int getDescriptionColumn() {
      try {
         // Returns the SUBTOTAL column's index; a DataException2 gives 0.
         return this.columnIndex(ColumnKind.SUBTOTAL);
      } catch (DataException2 ignored) {
         return 0;
      }
   }

   @Override
   public int getTotalColumn() {
      try {
         // Returns the TOTAL column's index, or 0 after a DataException2.
         return this.columnIndex(ColumnKind.TOTAL);
      } catch (DataException2 ignored) {
         return 0;
      }
   }

   public DetailReportSection getRowSource() {
      return this.rowSource;
   }

   /**
    * Set after construction; only computeColumnWidths reads it, to shorten descriptions.
    */
   public void setRowSource(DetailReportSection rowSource) {
      try {
         this.rowSource = rowSource;
      } catch (DataException2 ignored) {}
   }

   /*
    * Gives the width accumulator access to the column widths.
    */
   public static double[] getColumnWidths(DetailReportModel model) {
      // Returns the array itself, so the accumulator's writes land in the model's widths.
      return model.columnWidths;
   }
}
