/*
 * Shows and edits the amounts included in a budget adjustment as a twelve-column spreadsheet,
 * where each row is a user-entered credit, a group, or a budget category, account or detail line.
 * Rows are filled by the set*Value methods. Each raises the settings update depth, styles the row
 * through onRowSelected for user rows or onRowEdited for budget and group rows, writes the values,
 * and reads back the cap-type combo box that styling installed. It then derives the credit amount
 * and cap variance. Edits come back through TableEventListener and the combo box's item listener:
 * they store caps, rates and cap types in the rate objects held by the report's charge, or for
 * user rows refresh the user rows and recompute from the cells. A printing flag in BudgetAppState
 * is set around several programmatic writes, and both listeners skip work while it is on.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * IncludedAmountTable is an editable spreadsheet type table for displaying the
 * amounts included in a budget adjustment.
 */

public class IncludedAmountTable extends ExcludedAmountPanel
{

    
    /**
     * Key under which the sheet is stored in the settings, also returned as the title; buildTable
     * creates the sheet with the literal name "IncAmt" and then looks it up by this key, so the
     * two spellings must match.
     */
    private final String incAmtKey = "IncAmt";
    
    // Add new columns after Gross Total column
    public static final int exclFringesColumn = 4;
    /**
     * Columns 4 to 11 follow the inherited type, name, description and gross total columns.
     * Headers, widths, styling, values and the listener's switch cases all use these constants, so
     * renumbering one moves every use together; the switch needs them to stay compile-time
     * constants.
     */
    public static final int netTotalColumn = 5;
    public static final int capTypeColumn = 6;
    public static final int capColumn = 7;
    public static final int percentColumn = 8;
    public static final int creditAmtColumn = 9;
    public static final int capVarColumn = 10;
    /**
     * Holds the id of the budget line or the index of the group behind the row, or 0 for user
     * rows; the cap and percent handlers parse it with Integer.valueOf to find the row's rate
     * object.
     */
    public static final int indexColumn = 11;
    /**
     * Matches the column count passed when the sheet is first created.
     */
    private final int columnCount = 12;

    /**
     * Constructor for the IncludedAmountTable.
     */
    public IncludedAmountTable(ContractualChargeDialog report)
    {
        super(report);
        // Registers the listener that turns edits of description, gross total, cap and percent
        // cells into stored values, recalculation and a modified report.
        this.getTable().addCellChangeListener(new TableEventListener());
    }

    /**
     * Builds the action panel for the Included Amount Table.
     */
    @Override
    public final ExcludedAmountPanel.ButtonPanel createButtonPanel()
    {
        try
        {
            // Returns the panel with the renamed include buttons and the extra Exclude Fringe
            // button; if construction throws an AppException the caller gets null instead of a
            // panel.
            return new IncludedAmountActions();
        }
        catch (AppException ignored)
        {
            return null;
        }
    }

    /**
     * Builds the border for the Included Amount Table.
     */
    @Override
    public final Border buildBorder()
    {
        try
        {
            // An opaque HTML label with a small empty border serves as the heading, handed to
            // ContentBorder together with this panel and an etched border.
            JLabel label = new JLabel(
                    "<html><font name=sans-serif size=-1><B>Included</B> "
                            + "in this Budget Adjustment:</font></html>");
            label.setOpaque(true);
            label.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 0));
            return new ContentBorder(label, this, BorderFactory.createEtchedBorder(0));
        }
        catch (AppException ignored)
        {
            return null;
        }
    }

    /**
     * Build the Included Amount Table.
     */
    @Override
    public final void buildTable()
    {
        // Every method here that writes cells raises the update depth first and lowers it
        // last. Keep those calls paired when adding steps.
        getSettings().adjustUpdateDepth(false);

        // The sheet is created only the first time. Later builds reuse whatever is stored
        // under the key.
        if (getSettings().getSheet(incAmtKey) == null)
        {
            // Creates the sheet with 12 columns, the same count as columnCount.
            getSettings().insertSheetWithSize(9, "IncAmt", 1, 12);
        }

        // now make columns
        setTable(getSettings().getSheet(incAmtKey));
        // now build accessory headers
        getTable().setColumnName("Type", COL_TYPE);
        getTable().setColumnName("Name", COL_KEY);
        getTable().setColumnName("Desc", COL_LABEL);
        getTable().setColumnName("Gross Total", COL_AMOUNT);
         getTable().setColumnName("Excl Fringes", exclFringesColumn);
         getTable().setColumnName("Net Total", netTotalColumn);
         getTable().setColumnName("Cap Type", capTypeColumn);
         getTable().setColumnName("Cap", capColumn);
         getTable().setColumnName("%", percentColumn);
         getTable().setColumnName("Credit" + " Amt", creditAmtColumn);
         getTable().setColumnName("Cap Var", capVarColumn);
       getTable().setColumnName("Index", indexColumn);
        // resize Columns
        getTable().setColumnWidth(COL_TYPE, 41);
        getTable().setColumnWidth(COL_KEY, 68);
        getTable().setColumnWidth(COL_LABEL, 79);
        getTable().setColumnWidth(COL_AMOUNT, 69);
        getTable().setColumnWidth(exclFringesColumn, 69);
        getTable().setColumnWidth(netTotalColumn, 69);
        // The cap type column, which holds the combo box, is set to 85 on a Mac and 70 elsewhere;
        // the index column gets no explicit width here.
        if (EPBudgeting.isMac())
        {
            getTable().setColumnWidth(capTypeColumn, 85);
        }
        else
        {
            getTable().setColumnWidth(capTypeColumn, 70);
        }
        getTable().setColumnWidth(capColumn, 69);
        getTable().setColumnWidth(percentColumn, 39);
        getTable().setColumnWidth(creditAmtColumn, 69);
        getTable().setColumnWidth(capVarColumn, 69);

        // AUTO_RESIZE_NEXT_COLUMN makes a column drag take or give width only from the column to
        // its right, so the other widths set above stay put.
        getTable().setPreferredSize(new Dimension(585, 150));
        getTable().getTable().setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        getTable().setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));

        // Rows are loaded while the update depth is still raised, and it is lowered only after
        // loading finishes.
        loadRows();
        getSettings().adjustUpdateDepth(true);
        
        // add a mouselistener on the JTable to detect when the user clicks on
        // the column headers

        this.getTable().getTable().getTableHeader().addMouseListener(new MouseAdapter() {
            // A click anywhere on the header reloads the rows sorted by that column; columnAtPoint
            // returns -1 for a point outside every column, and that value is passed on unchanged.
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // The sort column is the header column under the clicked point.
                    int colIndex = getTable().getTable().getTableHeader().columnAtPoint(e.getPoint());
                    onColumnHeaderClick(colIndex);
                } catch (AppException ignored) {
                }
            }
        });
        
        // Remove undo & redo for this table.
        getTable().getTable().getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_Z, getTable().getWorkBook().getShortcutMask(), false));
        // Both the keystroke binding and the named action are removed for undo and for redo; the
        // keystrokes use the workbook's shortcut mask, so they are the same key combinations the
        // workbook registers.
        getTable().getTable().getActionMap().remove("undo");
        getTable().getTable().getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_Y, getTable().getWorkBook().getShortcutMask(), false));
        getTable().getTable().getActionMap().remove("redo");
    }   

    /**
     * Forwards the header column to the inherited sorted reload; an AppException from the reload
     * is swallowed, so a failed sort leaves no error for the caller.
     */
    public void onColumnHeaderClick(int colIndex)
    {
        try
        {
            super.reloadSorted(colIndex);
        }
        catch (AppException ignored)
        {
        }
    }
    
    @Override
    public String getTitle()
    {
        // The title is the same "IncAmt" key used to store the sheet.
        return incAmtKey;
    }

    /**
     * Configures a user row; its description and gross total stay editable.
     */
    @Override
    public void onRowSelected(int rIndex)
    {
        // Read-only columns (type, name, excluded fringes, net total, credit amount, cap variance)
        // get a grey background and are disabled, while description, gross total, cap type, cap
        // and percent stay white and enabled. The whole method runs between one raise and one
        // lower of the update depth.
        try
        {
         getSettings().adjustUpdateDepth(false);
            getTable().setRangeBackground(rIndex, COL_TYPE, rIndex, COL_KEY, new Color(214, 210, 210));
            getTable().setRangeBackground(rIndex, COL_LABEL, rIndex, COL_AMOUNT, Color.white);
            getTable().setRangeBackground(rIndex, exclFringesColumn, rIndex, netTotalColumn, new Color(214,
                    210, 210));
            getTable().setRangeBackground(rIndex, capTypeColumn, rIndex, percentColumn, Color.white);
            getTable().setRangeBackground(rIndex, creditAmtColumn, rIndex, capVarColumn, new Color(214, 210, 210));
            getTable().setRangeAttributeEx(rIndex, -1, 0, 0, 0, 0);
            getTable().setCellsEnabled(false, rIndex, COL_TYPE);
            getTable().setCellsEnabled(false, rIndex, COL_KEY);
            getTable().setCellsEnabled(true, rIndex, COL_LABEL);
            getTable().setCellsEnabled(true, rIndex, COL_AMOUNT);
            getTable().setCellsEnabled(false, rIndex, exclFringesColumn);
            getTable().setCellsEnabled(false, rIndex, netTotalColumn);
            getTable().setCellsEnabled(true, rIndex, capTypeColumn);
            // A fresh CapTypeComboBox replaces whatever component the cell had, so callers must
            // read the combo only after this method has run.
            getTable().setCellComponent(new CapTypeComboBox(), rIndex, capTypeColumn);
            getTable().setCellsEnabled(true, rIndex, capColumn);
            getTable().setCellsEnabled(true, rIndex, percentColumn);
            getTable().setCellsEnabled(false, rIndex, creditAmtColumn);
            getTable().setCellsEnabled(false, rIndex, capVarColumn);
            // Alignment is applied before the number formats; it raises and lowers the depth
            // itself, nested inside this method's pair.
            setRowAlignment(rIndex); 
            // Each numeric column gets cell attribute 2 and a whole-number pattern that shows
            // negatives in parentheses, e.g. -1234 displays as (1,234).
            getTable().setCellAttribute(rIndex, COL_AMOUNT, 2);
            getTable().setRangeCurrency(rIndex, COL_AMOUNT, rIndex, COL_AMOUNT, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, exclFringesColumn, 2);
            getTable().setRangeCurrency(rIndex, exclFringesColumn, rIndex, exclFringesColumn, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, netTotalColumn, 2);
            getTable().setRangeCurrency(rIndex, netTotalColumn, rIndex, netTotalColumn, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, capColumn, 2);
            getTable().setRangeCurrency(rIndex, capColumn, rIndex, capColumn, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, percentColumn, 2);
            // The percent column allows up to two decimals, so 12.5 is shown as 12.5 rather than
            // rounded to 13.
            getTable().setRangeCurrency(rIndex, percentColumn, rIndex, percentColumn, "#,##0.##);(#,##0.##)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, creditAmtColumn ,2);
            getTable().setRangeCurrency(rIndex, creditAmtColumn, rIndex, creditAmtColumn,"#,##0_);(#,##0)",',','.','$');
            getTable().setCellAttribute(rIndex, capVarColumn, 2);
            getTable().setRangeCurrency(rIndex, capVarColumn, rIndex, capVarColumn,"#,##0_);(#,##0)", ',','.','$');

            getSettings().adjustUpdateDepth(true);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Configures a budget or group row; only the cap columns stay editable.
     */
    @Override
    public final void onRowEdited(int rIndex)
    {
        try
        {
            // Budget and group rows keep every column from type through net total grey and
            // disabled, since those values come from the budget; only cap type, cap and percent
            // are white and editable. Unlike the user row styling, the row's font is also reset
            // here.
            getSettings().adjustUpdateDepth(false);
            getTable().setRangeBackground(rIndex, COL_TYPE, rIndex, netTotalColumn, new Color(214, 210, 210));
            getTable().setRangeBackground(rIndex, capTypeColumn, rIndex, percentColumn, Color.white);
            getTable().setRangeBackground(rIndex, creditAmtColumn, rIndex, capVarColumn, new Color(214, 210, 210));
            getTable().setRangeAttributeEx(rIndex, -1, 0, 0, 0, 0);

                // Applies the first panel's default font to this row, with
                // SpreadsheetPanel.NO_INDEX given as both column bounds.
                getTable()
                        .setFontRange(BudgetAppState.getInstance().getFirstPanel().getDefaultFont(), rIndex, SpreadsheetPanel.NO_INDEX, rIndex, SpreadsheetPanel.NO_INDEX);

            getTable().setCellsEnabled(false, rIndex, COL_TYPE);
            getTable().setCellsEnabled(false, rIndex, COL_KEY);
            getTable().setCellsEnabled(false, rIndex, COL_LABEL);
            getTable().setCellsEnabled(false, rIndex, COL_AMOUNT);
            getTable().setCellsEnabled(false, rIndex, exclFringesColumn);
            getTable().setCellsEnabled(false, rIndex, netTotalColumn);
            getTable().setCellsEnabled(true, rIndex, capTypeColumn);
            // Budget and group rows get the same combo as user rows, so their cap type can be
            // changed; the item listener then writes the new type into the row's rate object.
            getTable().setCellComponent(new CapTypeComboBox(), rIndex, capTypeColumn);
            getTable().setCellsEnabled(true, rIndex, capColumn);
            getTable().setCellsEnabled(true, rIndex, percentColumn);
            getTable().setCellsEnabled(false, rIndex, creditAmtColumn);
            getTable().setCellsEnabled(false, rIndex, capVarColumn);

            setRowAlignment(rIndex);
            getTable().setCellAttribute(rIndex, COL_AMOUNT, 2);
            getTable().setRangeCurrency(rIndex, COL_AMOUNT, rIndex, COL_AMOUNT, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, exclFringesColumn, 2);
            getTable().setRangeCurrency(rIndex, exclFringesColumn, rIndex, exclFringesColumn, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, netTotalColumn, 2);
            getTable().setRangeCurrency(rIndex, netTotalColumn, rIndex, netTotalColumn, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, capColumn, 2);
            getTable().setRangeCurrency(rIndex, capColumn, rIndex, capColumn, "#,##0_);(#,##0)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, percentColumn, 2);
            getTable().setRangeCurrency(rIndex, percentColumn, rIndex, percentColumn, "#,##0.##);(#,##0.##)", ',', '.', '$');
            getTable().setCellAttribute(rIndex, creditAmtColumn, 2);
            getTable().setRangeCurrency(rIndex, creditAmtColumn, rIndex, creditAmtColumn,"#,##0_);(#,##0)",',','.','$');
            getTable().setCellAttribute(rIndex, capVarColumn, 2);
            getTable().setRangeCurrency(rIndex, capVarColumn, rIndex, capVarColumn,"#,##0_);(#,##0)", ',','.','$');
            
            getSettings().adjustUpdateDepth(true);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Sets the cell alignment for particular columns of a row.
     */
    private final void setRowAlignment(int rIndex)
    {
        try
        {
            // Text columns align left and amount columns right: type through label is first set
            // left as one range, then key and label individually, amounts through net total right,
            // the cap type column left, and cap through cap variance right. It raises its own
            // update depth so it can also be called on its own.
            getSettings().adjustUpdateDepth(false);
            getTable().setRangeKind(rIndex, COL_TYPE, rIndex, COL_LABEL, JLabel.LEFT);
            getTable().setRangeKind(rIndex, COL_KEY, rIndex, COL_KEY, JLabel.LEFT);
            getTable().setRangeKind(rIndex, COL_LABEL, rIndex, COL_LABEL, JLabel.LEFT);
            getTable().setRangeKind(rIndex, COL_AMOUNT, rIndex, netTotalColumn, JLabel.RIGHT);
            getTable().setRangeKind(rIndex, capTypeColumn, rIndex, capTypeColumn, JLabel.LEFT);
            getTable().setRangeKind(rIndex, capColumn, rIndex, capVarColumn, JLabel.RIGHT);
            getSettings().adjustUpdateDepth(true);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Fills a row with a new, empty user credit.
     * 
     * @param r
     *            The Row to fill.
     * 
     */
    @Override
    public final void onRowsUpdated(int r)
    {
        try
        {
            // A newly added row starts as a user credit: an empty UserCredit is written through
            // setUserValue, which tags the row with USER_TAG and styles it as an editable user
            // row.
            setUserValue(r, (ExcludedAmountData) new UserCredit());
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * WriteTotalRow- This sets the values in the Totals Row.
     */
    @Override
    public final void writeTotalRow(int rCount)
    {
        try
        {
            // The printing flag stays on for the whole total row, so the cell writes below are
            // skipped by TableEventListener and by the combo's item listener.
            BudgetAppState state = BudgetAppState.getInstance();
            state.setPrinting(true);

            // Do necessary steps in super before doing other stuff.
            super.writeTotalRow(rCount);

            // Only excluded fringes, net total and credit amount get totals here, each from
            // columnTotal over its column; cap, percent and cap variance get no total in this
            // method.
            getTable().setCellValue(rCount, exclFringesColumn, ContractualChargeDialog.currencyFormat.format(columnTotal(exclFringesColumn)));
            getTable().setCellValue(rCount, netTotalColumn, ContractualChargeDialog.currencyFormat.format(
                     columnTotal(netTotalColumn)));
            getTable().setCellValue(rCount, creditAmtColumn, ContractualChargeDialog.currencyFormat.format(columnTotal(creditAmtColumn)));
 
            state.setPrinting(false);
            // The update depth is lowered here after the inherited total row and the three extra
            // totals are written.
            getSettings().adjustUpdateDepth(true);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Sets the row values to the Credit or CreditSummary object.
     */
    @Override
    public final void setOtherValue(int rIndex, CreditSummary credit)
    {
        getSettings().adjustUpdateDepth(false);
        // Credits whose type equals USER_TAG are styled as editable user rows and all others as
        // budget rows; styling comes first because it installs the combo box read further down.
        if (credit.getType().equals(USER_TAG))
        {
            onRowSelected(rIndex);
        }
        else
        {
            onRowEdited(rIndex);
        }
        // The index column receives the summary's index so the key column identifies the row.
        getTable().setCellValue(rIndex, indexColumn, String.valueOf(credit.getIndex()));
        getTable().setCellValue(rIndex, COL_TYPE, credit.getType());
        getTable().setCellValue(rIndex, COL_KEY, credit.getName());
        getTable().setCellValue(rIndex, COL_LABEL, credit.getDescription());
        getTable().setCellValue(rIndex, COL_AMOUNT, ContractualChargeDialog.currencyFormat.format(credit.getGrossTotal()));
        // An excluded-fringes value of exactly -1.0 is shown as a blank cell; any other value is
        // written as the raw double text without currency formatting, e.g. 250 shows as 250.0.
        final String excludedFringes = (credit.getExcludedFringes() == -1.0) ? "" : Double.valueOf(credit.getExcludedFringes()).toString();
        getTable().setCellValue(rIndex, exclFringesColumn, excludedFringes);
        getTable().setCellValue(rIndex, netTotalColumn, ContractualChargeDialog.currencyFormat.format(credit.getNetTotal()));

        // The cast holds because onRowSelected or onRowEdited just installed a CapTypeComboBox in
        // this cell; the row index is stored on it before the selection changes.
        final CapTypeComboBox comboBox = (CapTypeComboBox) getTable().getCellComponent(rIndex, capTypeColumn);
        comboBox.setRowIndex(rIndex);
        // Changing the selection can fire the combo's item listener, which does its work unless
        // the printing flag is on; the cell text is then set to the cap type's string so text and
        // combo agree.
        comboBox.setSelectedItem(credit.getCapType());
        
        getTable().setCellValue(rIndex, capTypeColumn, credit.getCapType().toString());
        getTable().setCellValue(rIndex, capColumn, ContractualChargeDialog.currencyFormat.format(credit.getCap()));
        // The summary's percent is formatted directly, while the other setters multiply a
        // fractional rate by 100 before formatting.
        getTable().setCellValue(rIndex, percentColumn, ContractualChargeDialog.percentFormat.format(credit.getPercent()));
        getTable().setCellValue(rIndex, creditAmtColumn, ContractualChargeDialog.currencyFormat.format(credit.getCreditAmount()));
        // Credit amount and cap variance are copied from the summary rather than recomputed from
        // the row's cells.
        getTable().setCellValue(rIndex, capVarColumn, ContractualChargeDialog.currencyFormat.format(credit.getCapVariance()));
        getSettings().adjustUpdateDepth(true);
    }

    /**
     * Sets the row values to the ExcludedAmountData object, in this case a
     * UserCredit object.
     */
    @Override
    public final void setUserValue(int rIndex, ExcludedAmountData data)
    {
        try
        {
            // The data must be a UserCredit; a failing cast throws ClassCastException, which the
            // AppException handler below does not catch.
            UserCredit credit = (UserCredit) data;
            getSettings().adjustUpdateDepth(false);
            onRowSelected(rIndex);
            // User rows carry index 0, as no budget line or group stands behind them; their net
            // total equals the entered amount and the excluded-fringes cell stays blank.
            getTable().setCellValue(rIndex, indexColumn, String.valueOf(0));
            getTable().setCellValue(rIndex, COL_TYPE, USER_TAG);
            getTable().setCellValue(rIndex, COL_LABEL, data.getLabel());
            getTable().setCellValue(rIndex, COL_AMOUNT, ContractualChargeDialog.currencyFormat.format(data.getAmount()));
            getTable().setCellValue(rIndex, exclFringesColumn, "");
            getTable().setCellValue(rIndex, netTotalColumn, ContractualChargeDialog.currencyFormat.format(data.getAmount()));
            final CapTypeComboBox comboBox = (CapTypeComboBox) getTable().getCellComponent(rIndex, capTypeColumn);
            comboBox.setRowIndex(rIndex);
            comboBox.setSelectedItem(credit.getCapType());
            getTable().setCellValue(rIndex, capTypeColumn, credit.getCapType().toString());
            getTable().setCellValue(rIndex, capColumn, ContractualChargeDialog.currencyFormat.format(credit.getLimit()));
            // The rate is stored as a fraction and shown as a percent, e.g. a rate of 0.15 is
            // formatted from 15; userRowAt divides by 100 when reading it back.
            getTable().setCellValue(rIndex, percentColumn, ContractualChargeDialog.percentFormat.format(credit.getRate() * 100));
            // Credit amount and cap variance are derived from the net total cell written above, so
            // that write must come first.
            updateEntryCap(rIndex, credit);
            getSettings().adjustUpdateDepth(true);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Sets the row values to the Group object.
     */
    @Override
    public final void setDetailValue(int rIndex, Account2 group) {

    // The group's rate object is looked up on the report's charge by group index; when none exists
    // an empty RateTripleCopy is created and stored under that index, so later cap, percent and
    // cap type edits can find it.
    BudgetItem2 item2 = (BudgetItem2) this.getReport().getCharge();
    RateTripleCopy rate = item2.getIncludedGroupLine(group.getIndex());
    if (rate == null) {
      rate = new RateTripleCopy();
      ((BudgetItem2) this.getReport().getCharge()).putIncludedGroupLine(group.getIndex(), rate);
    }

    this.getSettings().adjustUpdateDepth(false);
    getTable().setCellValue(rIndex, indexColumn, Integer.toString(group.getIndex()));
    getTable().setCellValue(rIndex, COL_TYPE, GROUP_TAG);

    getTable().setCellValue(rIndex, COL_KEY, group.getName());

    getTable().setCellValue(rIndex, COL_LABEL, group.describe());
    // Gross is the group balance plus its amounts total, the excluded amount is the charge's
    // balance for this group, and net is their difference: e.g. balance 8,000 plus amounts 2,000
    // gives gross 10,000, and excluding 1,500 leaves net 8,500.
    double gross = group.getBalance() + group.getAmountsTotal();
    getTable().setCellValue(rIndex, COL_AMOUNT, ContractualChargeDialog.currencyFormat.format(gross));
    double excluded = item2.getGroupLineBalance(group.getIndex());
    getTable().setCellValue(rIndex, exclFringesColumn, ContractualChargeDialog.currencyFormat.format(excluded));
    double total = gross - excluded;
    getTable().setCellValue(rIndex, netTotalColumn, ContractualChargeDialog.currencyFormat.format(total));

    // Styling runs after the values are written but before the combo is read, because it installs
    // the combo box in the cap type cell.
    onRowEdited(rIndex);

    final CapTypeComboBox comboBox = (CapTypeComboBox) getTable().getCellComponent(rIndex, capTypeColumn);
    comboBox.setRowIndex(rIndex);
    comboBox.setSelectedItem(rate.getCapType());

    this.getTable().setCellValue(rIndex, capTypeColumn, rate.getCapType().toString());

    this.getTable().setCellValue(rIndex, capColumn, ContractualChargeDialog.currencyFormat.format(rate.getLimit()));

    final double percentage = rate.getRate();
    // The stored rate is a fraction and is shown as a percent, e.g. 0.2 is formatted from 20.
    this.getTable().setCellValue(rIndex, percentColumn, ContractualChargeDialog.percentFormat.format(percentage * 100));

    // The RateTripleCopy is passed where a UserCredit is expected, so the cap math runs on the
    // group's own cap type, limit and rate against the net total written above.
    updateEntryCap(rIndex, rate);
    this.getSettings().adjustUpdateDepth(true);
  }

    /**
     * Sets the row values to the Account object.
     */
    @Override
    public final void setAccountValue(int rIndex, BudgetLine item)
    {
        
        // Same pattern as groups but keyed by the budget line's id: a missing RateTriple is
        // created and stored on the charge so later edits of this row can find it.
        BudgetItem2 item2 = (BudgetItem2) getReport().getCharge();
        RateTriple rate = item2.getIncludedBudgetLine(item.getId());
        if (rate == null)
        {
            rate = new RateTriple();
            ((BudgetItem2) getReport().getCharge()).putIncludedBudgetLine(item.getId(), rate);
        }

        getSettings().adjustUpdateDepth(false);
        getTable().setCellValue(rIndex, indexColumn, Integer.toString(item.getId()));
        // Type and name come from the static helpers, so category, account and detail rows get
        // their tags and names the same way everywhere.
        getTable().setCellValue(rIndex, COL_TYPE, getRowType(item));
        getTable().setCellValue(rIndex, COL_KEY, getRowName(item));
        getTable().setCellValue(rIndex, COL_LABEL, item.describe());
        // Gross comes from getRowAmount, which adds fringes depending on the item kind and the
        // budget name; the excluded amount is the charge's stored amount for this id, and net is
        // gross minus it.
        double gross = getRowAmount(item);
        getTable().setCellValue(rIndex, COL_AMOUNT, ContractualChargeDialog.currencyFormat.format(gross));

        double excluded = item2.getBudgetLineAmount(item.getId());
        getTable().setCellValue(rIndex, exclFringesColumn, ContractualChargeDialog.currencyFormat.format(excluded));

        double total = gross - excluded;
        getTable().setCellValue(rIndex, netTotalColumn, ContractualChargeDialog.currencyFormat.format(total));

        // As with groups, styling installs the combo box before it is cast and given the rate's
        // cap type.
        onRowEdited(rIndex);
        final CapTypeComboBox comboBox = (CapTypeComboBox) getTable().getCellComponent(rIndex, capTypeColumn);
        comboBox.setRowIndex(rIndex);
        comboBox.setSelectedItem(rate.getCapType());
        getTable().setCellValue(rIndex, capTypeColumn, rate.getCapType().toString());
        getTable().setCellValue(rIndex, capColumn, ContractualChargeDialog.currencyFormat.format(rate.getLimit()));
        getTable().setCellValue(rIndex, percentColumn, ContractualChargeDialog.percentFormat.format(rate.getRate() * 100));
        // The credit amount and variance are computed from the RateTriple against the net total
        // already written to the row.
        updateEntryCap(rIndex, rate);
        getSettings().adjustUpdateDepth(true);
    }

    /**
     * Returns the Row Type that will be displayed on the table.
     */
    public static String getRowType(BudgetLine item)
    {
        try
        {
            // BudgetCategory is tested before Account, and any item that is neither is tagged as a
            // detail line.
            if (item instanceof BudgetCategory)
            {
                return CAT_TAG;
            }
            else if (item instanceof Account)
            {
                return ACCT_TAG;
            }
            else
            {
                return DETAIL_TAG;
            }
        }
        catch (AppException ignored)
        {
            return null;
        }
    }

    /**
     * Returns the Row Name that will be displayed on the table.
     */
    public static String getRowName(BudgetLine item)
    {
        try
        {
            // Detail lines are named after their location; every other item shows its own name.
            if (item instanceof DetailLine)
            {
                DetailLine dLine = (DetailLine)item;
                return dLine.getLocation().getName();
                
            }
            else
            {
                return item.getName();
            }
        }
        catch (AppException ignored)
        {
            return null;
        }
    }

    /**
     * Returns the gross Row Amount that will be displayed on the table.
     */
    public static double getRowAmount(BudgetLine item)
    {
        try
        {
            // Dispatches on the same kinds as getRowType; any item that is neither a category nor
            // an account is cast to DetailLine.
            if (item instanceof BudgetCategory)
            {
                return categoryAmount((BudgetCategory) item);
            }
            else if (item instanceof Account)
            {
                return accountAmount((Account) item);
            }
            else
            {
                return detailAmount((DetailLine) item);
            }
        }
        catch (AppException ignored)
        {
            return 0.0;
        }
    }

    /**
     * Returns the category total, adding its fringes unless the budget
     * settings name "Category" or "Account".
     */
    public static double categoryAmount(BudgetCategory category)
    {
        try
        {
            // The active budget's settings name decides whether fringes are added: with "Category"
            // or "Account" the category total is used alone, otherwise applied fringes are added,
            // e.g. total 10,000 and fringes 2,500 give 12,500. Null fringes add nothing.
            BudgetSettings settings = BudgetAppState.getInstance().getStatusBar().budgetView.getActiveBudget().getSettings();
            double grossAmount = category.getTotal();
            if (!settings.getBudgetName().equals("Category") && !settings.getBudgetName().equals("Account"))
            {
                grossAmount += category.getAppliedFringes() != null ? category.getAppliedFringes().sum() : 0.0;
            }
            return grossAmount;
        }
        catch (AppException ignored)
        {
            return 0.0;
        }
    }

    /**
     * Returns the account total, adding its fringes unless the budget
     * settings name "Account".
     */
    public static double accountAmount(Account account)
    {
        
           // Only "Account" suppresses fringes here, so in a "Category" budget account rows still
           // include their fringes while category rows do not.
           BudgetSettings settings = BudgetAppState.getInstance().getStatusBar().budgetView.getActiveBudget().getSettings();
           double grossAmount = account.getTotal();
           if (!settings.getBudgetName().equals("Account"))
           {
               grossAmount += account.getAppliedFringes() != null ? account.getAppliedFringes().sum() : 0.0;
           }
           return grossAmount;
    }

    /**
     * Returns the detail total including its fringes.
     */
    public static double detailAmount(DetailLine detail)
    {
        try
        {
            // Detail rows add their applied fringes whatever the budget name; null fringes count
            // as 0.
            double grossAmount = 0.0;
            grossAmount = detail.getTotal();
            grossAmount += detail.getAppliedFringes() != null ? detail.getAppliedFringes().sum() : 0;
            return grossAmount;
        }
        catch (AppException ignored)
        {
            return 0.0;
        }
    }

    /**
     * Returns the index of the column used as the key for the UserCredit.
     */
    @Override
    public final int getKeyColumn()
    {
        // User credits are keyed by the index column, which holds 0 for every user row.
        return indexColumn;
    }

    /**
     * Returns the UserCredit that is in a Row in the table.
     */
    @Override
    public final ExcludedAmountData userRowAt(int row)
    {
        // Rebuilds a UserCredit from the displayed text of the row: label, cap type from the row's
        // combo, and amount, cap and percent each only when their cell is non-empty and non-null,
        // so blank cells leave the UserCredit's own defaults.
        final String label = TableUtil.getCellData(getTable(), row, COL_LABEL);
        final String amount = TableUtil.getCellData(getTable(), row, COL_AMOUNT);
        final String cap = TableUtil.getCellData(getTable(), row, capColumn);
        final String percent = TableUtil.getCellData(getTable(), row, percentColumn);
        final UserCredit newCredit = new UserCredit();
        newCredit.setLabel(label);
        final CapTypeComboBox comboBox = (CapTypeComboBox) getTable().getCellComponent(row, capTypeColumn);

        // A cell with no combo component leaves the new credit's default cap type.
        if (comboBox != null)
        {
            newCredit.setCapType((UserCredit.CapType) comboBox.getSelectedItem());
        }

        if (amount != null && !(amount.equals("")))
        {
            newCredit.setAmount(BudgetUtil.parseAmount(amount));
        }
        if (cap != null && !(cap.equals("")))
        {
            newCredit.setLimit(BudgetUtil.parseAmount(cap));
        }
        if (percent != null && !(percent.equals("")))
        {
            // The percent cell is divided by 100, e.g. "15" becomes a rate of 0.15, the inverse of
            // the multiply in setUserValue.
            newCredit.setRate((BudgetUtil.parseFormattedDouble(percent, false)) / 100);
        }
        return newCredit;
    }

    /**
     * This methods determines whether the ExcludedAmountData object being
     * passed has an amount, cap or percent other than zero.
     */
    @Override
    public final boolean hasAmount(ExcludedAmountData data)
    {
        // True when the inherited check finds an amount, or when the cap limit or rate is
        // non-zero, so a row holding only a 10% rate still counts; the data must be a UserCredit
        // for the cast.
        boolean retValue = super.hasAmount(data);
        UserCredit credit = (UserCredit) data;
        
        return retValue || credit.getLimit() != 0.0 || credit.getRate() != 0.0;
        
    }

    /**
     * Updates the Credit Amount and Cap Variance based on the Cap.
     * */
    private final void updateCapAmount(int rIndex)
    {
        
            // Computes credit and variance straight from the row's cells and combo rather than
            // from a UserCredit object; both start at 0, so the None case always shows a zero,
            // black variance.
            double capResult = 0.0;
            double capVar = 0.0;

            // The gross is read from column index 3 and the percent cell is parsed and divided by
            // 100, e.g. gross 10,000 and "20" give a percentage of 2,000.
            final double gross = TableUtil.getCellNumber(getTable(), rIndex, 3);
            final double percent = (BudgetUtil.parseAmount(TableUtil.getCellData(getTable(),
                    rIndex, percentColumn))) / 100;

            final double percentage = gross * percent;
            final double enteredCap = TableUtil.getCellNumber(getTable(), rIndex, capColumn);

            // The cap type is the combo's current selection; the cast to CapType and the equals
            // calls below need a non-null selection.
            final JComboBox comboBox = (JComboBox) getTable().getCellComponent(rIndex, capTypeColumn);
            final UserCredit.CapType capType = (UserCredit.CapType) comboBox.getSelectedItem();

            if (capType.equals(UserCredit.CapType.None))
            {
                capResult = percentage;
            }
            else if (capType.equals(UserCredit.CapType.QualSpend))
            {
                // Here enteredCap will be total amount spent.
                capVar = enteredCap - gross;
                // QualSpend multiplies the smaller of spend and gross by the percent: gross
                // 10,000, spend cap 8,000 and 20% give variance -2,000 and credit 1,600; with a
                // spend of 12,000 the variance is +2,000 and the credit 2,000.
                capResult = (capVar < 0 ? enteredCap : gross) * percent;
            }
            else
            // UserCredit.CapType.Credit
            {
                // Credit caps the computed credit itself: a percentage of 2,000 with cap 1,500
                // gives variance -500 and credit 1,500; with cap 2,500 the variance is +500 and
                // the credit stays 2,000.
                capVar = enteredCap - percentage;
                capResult = capVar < 0 ? enteredCap : percentage;
            }
            
            getTable().setCellValue(rIndex, creditAmtColumn, ContractualChargeDialog.currencyFormat.format(capResult));

            // Always display positive values even when red
            getTable().setRangeForeground(rIndex, capVarColumn, rIndex, capVarColumn, varianceColor(capVar));

            // A negative variance is written as its absolute value in parentheses, e.g. -500
            // becomes (500), and the red foreground set above marks it.
            if (capVar < 0)
            {
                getTable().setCellValue(rIndex, capVarColumn, "(" + ContractualChargeDialog.currencyFormat.format(Math.abs(capVar)) + ")");
            }
            else
            {
                getTable().setCellValue(rIndex, capVarColumn, ContractualChargeDialog.currencyFormat.format(Math.abs(capVar)));
            }
        
    }

    /**
     * Updates the Credit Amount and Cap Variance based on the net amount.
     * */
    private final void updateEntryCap(int rIndex, UserCredit item)
    {
        // Delegates the cap math to the UserCredit or rate object passed in, applied to the net
        // total already in the row rather than to the gross; callers write the net total cell
        // before calling.
        final double netAmount = TableUtil.getCellNumber(getTable(), rIndex, netTotalColumn);

        // applyCap gives the credit amount for this net total and the item's own cap type, limit
        // and rate.
        getTable().setCellValue(rIndex, this.creditAmtColumn, ContractualChargeDialog.currencyFormat.format(item.applyCap(netAmount)));

        // The variance comes from the same item and net total, so credit and variance always use
        // matching inputs.
        double capVar = item.getCapVariance(netAmount);

        // Always display positive values even when red
        getTable().setRangeForeground(rIndex, capVarColumn, rIndex, capVarColumn, varianceColor(capVar));

        if (capVar < 0)
        {
            getTable().setCellValue(rIndex, capVarColumn, "(" + ContractualChargeDialog.currencyFormat.format(Math.abs(capVar)) + ")");
        }
        else
        {
            getTable().setCellValue(rIndex, capVarColumn, ContractualChargeDialog.currencyFormat.format(Math.abs(capVar)));
        }
    }

    /**
     * Gets color based on the where the value lies between 0.
     * */
    private final Color varianceColor(double value)
    {
        // Red for negative, green (0,160,0) for positive and black for exactly zero, e.g. -500 is
        // red and 0 stays black.
        Color variance = Color.BLACK;
        if (value < 0)
        {
            variance = Color.RED;
        }
        else if (value > 0)
        {
            variance = new Color(0, 160, 0);
        }
        return variance;
    }

    /**
     * Updates the Credit Amount and Cap Variance based on the Cap.
     * */
    public static void updateCapAmountOf(IncludedAmountTable table, int rIndex)
    {
        // Runs updateCapAmount and swallows any AppException; the listeners call it with
        // IncludedAmountTable.this.
        try
        {
            table.updateCapAmount(rIndex);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Updates the Credit Amount and Cap Variance based on the net amount.
     * */
    public static void updateEntryCapOf(IncludedAmountTable table, int rIndex, UserCredit item)
    {
        // Runs updateEntryCap and swallows any AppException; the listeners pass a rate object as
        // the UserCredit.
        try
        {
            table.updateEntryCap(rIndex, item);
        }
        catch (AppException ignored)
        {
        }
    }

    /**
     * Combo box used as the cell editor for selecting a cap type.
     */
    class CapTypeComboBox extends JComboBox
    {

        // row for which this CapTypeComboBox is for
        private int rowIndex;

        /**
         * CapTypeComboBox Constructor for the Cap Type ComboBox.
         */
        public CapTypeComboBox()
        {
            super();
            // The model lists None, QualSpend and Credit in that order; a DefaultComboBoxModel
            // built from a non-empty array starts with its first item, None, selected.
            setModel(new DefaultComboBoxModel<>(new Object[]{UserCredit.CapType.None, UserCredit.CapType.QualSpend, UserCredit.CapType.Credit}));
                setToolTipText("Sets the cap type for this line");
            // Wraps the combo's existing renderer so painting stays the same and only per-item
            // tooltips are added.
            setRenderer(new CapTypeRenderer(getRenderer()));
            addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent arg0)
                {
                    
                    
                        // Reacts only to a newly selected item, not to the deselection event that
                        // accompanies it, and does nothing while the printing flag is on.
                        if (arg0.getStateChange() == ItemEvent.SELECTED
                                && !(BudgetAppState.getInstance().getPrinting()))
                        {
                            // Uses the table's active row rather than rowIndex.
                            int selectedRowIndex = getTable().getTable().getActiveCell().getRow();
                            // Writes the chosen type's text to the cell so the cell value matches
                            // the combo.
                            getTable().setCellValue(selectedRowIndex, capTypeColumn, arg0.getItem().toString());

                            BudgetItem2 item2 = (BudgetItem2) getReport().getCharge();
                            RateTriple rate = null;

                            // User rows have no rate object: the user rows are re-read from the
                            // table, the credit is recomputed from the cells and the combo, totals
                            // are recalculated and the report is marked modified.
                            if (USER_TAG.equals(TableUtil.getCellData(getTable(), selectedRowIndex,
                                    COL_TYPE)))
                            {
                                refreshUserRows();
                                updateCapAmountOf(IncludedAmountTable.this, selectedRowIndex);
                                recalculate();
                                getReport().setModified(true);
                            }
                            else
                            {
                                // Group rows find their rate by the group index in the index
                                // column; other non-empty, non-user rows are looked up as budget
                                // lines by the same column.
                                if (GROUP_TAG.equals(TableUtil.getCellData(getTable(), selectedRowIndex, COL_TYPE)))
                                {
                                    rate = item2.getIncludedGroupLine(Integer
                                            .valueOf(TableUtil.getCellData(getTable(),selectedRowIndex, indexColumn))
                                                    .intValue());
                                    
                                }
                                else if (TableUtil.getCellData(getTable(), selectedRowIndex,
                                            0) != null
                                            && !USER_TAG.equals(TableUtil.getCellData(getTable(),
                                                    selectedRowIndex, COL_TYPE)))
                                {
                                           rate = item2.getIncludedBudgetLine(Integer
                                                    .valueOf(TableUtil.getCellData(getTable(),selectedRowIndex, indexColumn))
                                                            .intValue());
                                }

                                // When no rate is found the cell text has still changed, but
                                // nothing is recalculated and the report is not marked modified.
                                if (rate != null)
                                {
                                    // Update capType for this line in copied
                                    // rate copy.
                                    rate.setCapType((UserCredit.CapType) arg0.getItem());
                                    updateEntryCapOf(IncludedAmountTable.this, selectedRowIndex, rate);
                                    recalculate();
                                    getReport().setModified(true);
                                }
                            }

                        }
                    
                }
            });
        }

        /**
         * Returns the row index.
         * 
         * @return int
         */
        public int getRowIndex()
        {
            return rowIndex;
        }

        /**
         * Sets the row index.
         * 
         * @param rowIndex
         *            The rowIndex to set
         */
        public void setRowIndex(int rowIndex)
        {
            try
            {
                this.rowIndex = rowIndex;
            }
            catch (AppException ignored)
            {
            }
        }

        /**
         * Renderer giving each cap type its own tooltip.
         */
        class CapTypeRenderer implements ListCellRenderer
        {

            /**
             * The renderer that actually paints each item; this class only adds a tooltip to what
             * it returns.
             */
            private final ListCellRenderer delegate;

            /**
             * CapTypeRenderer Constructor - Used for the Cap Type combobox
             * specific tooltips.
             */
            public CapTypeRenderer(ListCellRenderer delegate)
            {
                this.delegate = delegate;
            }

            /**
             * getListCellRendererComponent - Method to set tooltips for the
             * values in the cap type combobox.
             * 
             * @param list
             *            - the JList we're painting.
             * @param value
             *            - the value returned for the cell.
             * @param index
             *            - the cell's index.
             * @param isSelected
             *            - true if the specified cell was selected.
             * @param cellHasFocus
             *            - if the specified cell has the focus.
             * 
             * @return the component used for drawing the cell.
             */
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
            {
                // The delegate paints the item; the None text is the default and is used for any
                // value other than QualSpend or Credit.
                Component r = delegate.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                String tip = "-- Removes the cap for this line --";
                if (value.equals(UserCredit.CapType.QualSpend))
                {
                    tip = "-- Bases the Cap on the Qualified Spend amount --";
                }
                else if (value.equals(UserCredit.CapType.Credit))
                {
                    tip = "-- Bases the Cap on the Credit amount --";
                }
                // The tooltip is set only when the delegate returns a JComponent; other components
                // are returned unchanged.
                if (r instanceof JComponent)
                {
                    ((JComponent) r).setToolTipText(tip);
                }

                return r;
            }
        }// ------------- End Class CapTypeRenderer -------------//
    }// ------------- End Class CapTypeComboBox --------------// 

    /** Listen for events from the table. */
    class TableEventListener implements CellChangeListener
    {

        public TableEventListener()
        {
            super();
        }

        @Override
        public void onCellChanged(CellChangeEvent2 event)
        {
            try
            {
                // Every change is ignored while the printing flag is on, so writes made under that
                // flag do not come back into this handler.
                if (!(BudgetAppState.getInstance().getPrinting()))
                {
                    // The changed cell's row and column drive the switch; only description, gross
                    // total, cap and percent are handled, and every other column falls to the
                    // default case.
                    final CellReference2 cell = event.getCell();
                    final int row = cell.getRow();
                    final int col = cell.getColumn();
                    BudgetItem2 item2 = (BudgetItem2) getReport().getCharge();
                    RateTriple rate = null;

                    switch (col)
                    {
                    // A description edit matters only on user rows: the report is marked modified
                    // and the user rows are re-read so the new label is kept.
                    case COL_LABEL:
                        // User Credit Data Row
                        if (USER_TAG.equals(TableUtil.getCellData(getTable(), row, COL_TYPE)))
                        {
                            TableUtil.getCellData(getTable(), row, col);

                            getReport().setModified(true);

                            // Reset changed userRows on table
                            refreshUserRows();
                        }
                        break;
                    // On a user row, the parsed gross is copied to the net total under the
                    // printing flag, so that write raises no second event; then the credit is
                    // recomputed and totals recalculated. E.g. entering 5,000 with 20% and cap
                    // type None sets net 5,000 and credit 1,000.
                    case COL_AMOUNT:
                        // User Credit Data Row
                        if (USER_TAG.equals(TableUtil.getCellData(getTable(), row, COL_TYPE)))
                        {
                            // Get Gross Amount
                            double amount = BudgetUtil.parseAmount(TableUtil.getCellData(getTable(),
                                    row, col));
                            getReport().setModified(true);

                            // Reset changed userRows on table
                            refreshUserRows();
                            
                            // set field that is dependent on this field (netTotalColumn)
                            BudgetAppState.getInstance().setPrinting(true);
                            getTable().setCellValue(row, netTotalColumn, ContractualChargeDialog.currencyFormat.format(amount));
                            BudgetAppState.getInstance().setPrinting(false);

                            // Need to update credit amount
                            updateCapAmountOf(IncludedAmountTable.this, row);

                            // After changing credit recalculate totals
                            recalculate();
                        }
                        break;
                   // User rows recompute from their cells. For group and budget rows the cell is
                   // parsed and stored as the rate's limit only when it differs from the current
                   // limit, so re-entering the same cap neither recalculates nor marks the report
                   // modified.
                   case capColumn:
                        // User Credit Data Row
                        if (USER_TAG.equals(TableUtil.getCellData(getTable(), row, COL_TYPE)))
                        {
                            // refresh userRows on table
                            refreshUserRows();

                            // Update credit amount
                            updateCapAmountOf(IncludedAmountTable.this, row);

                            // After changing credit recalculate totals
                            recalculate();

                            // Set Report to modified
                            getReport().setModified(true);
                        }
                        else
                        {
                            if (GROUP_TAG.equals(TableUtil.getCellData(getTable(), row, COL_TYPE)))
                            {
                                rate = item2.getIncludedGroupLine(Integer
                                         .valueOf(TableUtil.getCellData(getTable(),row, indexColumn))
                                                 .intValue());
                            }
                            else if (TableUtil.getCellData(getTable(), row, COL_TYPE) != null
                                    && !USER_TAG.equals(TableUtil
                                            .getCellData(getTable(), row, COL_TYPE)))
                            {
                                rate = item2.getIncludedBudgetLine(Integer
                                         .valueOf(TableUtil.getCellData(getTable(),row, indexColumn))
                                                 .intValue());
                            }

                            // Value in JTable
                            double amount = BudgetUtil.parseAmount(TableUtil.getCellData(getTable(),
                                    row, col));

                            if (rate != null && (amount != rate.getLimit()))
                            {
                                rate.setLimit(amount);
                                updateEntryCapOf(IncludedAmountTable.this, row, rate);
                                recalculate();
                                getReport().setModified(true);
                            }
                        }
                        break;
                    // Percent edits follow the cap pattern: user rows recompute from the cells,
                    // while group and budget rows update their rate object and recompute against
                    // the net total.
                    case percentColumn:
                        // User Credit Data Row
                        if (USER_TAG.equals(TableUtil.getCellData(getTable(), row, COL_TYPE)))
                        {
                            // refresh userRows on table
                            refreshUserRows();

                            // Update credit amount
                            updateCapAmountOf(IncludedAmountTable.this, row);

                            // After changing credits recalculate totals
                            recalculate();

                            // Set Report to modified
                            getReport().setModified(true);
                        }
                        else
                        {
                            if (GROUP_TAG.equals(TableUtil.getCellData(getTable(), row, COL_TYPE)))
                            {
                                rate = item2.getIncludedGroupLine(Integer
                                         .valueOf(TableUtil.getCellData(getTable(),row, indexColumn))
                                                 .intValue());
                            }
                            else if (TableUtil.getCellData(getTable(), row, COL_TYPE) != null
                                    && !USER_TAG.equals(TableUtil
                                            .getCellData(getTable(), row, COL_TYPE)))
                            {
                                rate = item2.getIncludedBudgetLine(Integer
                                         .valueOf(TableUtil.getCellData(getTable(),row, indexColumn))
                                                 .intValue());
                            }

                            // Value in JTable
                            double percent = BudgetUtil.parseAmount(TableUtil.getCellData(getTable(), row,
                                        col));

                            if (rate != null && (percent != rate.getRate()))
                            {
                                // The entered percent is stored as a fraction, e.g. 12.5 becomes a
                                // rate of 0.125, before the credit amount and variance are
                                // recomputed.
                                rate.setRate(percent / 100);
                                updateEntryCapOf(IncludedAmountTable.this, row,
                                     rate);
                                recalculate();
                                getReport().setModified(true);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            catch (AppException ignored)
            {
            }
        }

        @Override
        public void onCellChanging(CellChangeEvent2 event)
        {
            // not used
        }
    }
    
    /**
     * The IncludedAmountActions class is a custom ButtonPanel for the IncludedAmountTable
     * which allows for the adding of additional singular buttons.
     * */
    class IncludedAmountActions extends ExcludedAmountPanel.ButtonPanel
    {
        /**
         * Extra button added to the inherited panel; setEnabled below keeps it in step with the
         * inherited buttons.
         */
        private JButton excludeFringeButton;
        private Action excludeFringeAction;
        
        /**
         * Constructor for the IncludedAmount Button Panel.
         * */
        public IncludedAmountActions()
        {
            super();
            
            // Exclude Fringe button action to generate an ExcludeFringes Dialog.
            this.excludeFringeAction = new AbstractAction("Exclude Fringe")
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    try
                    {
                        // The dialog receives the report, its charge and the current view's
                        // fringes; only when isChanged reports a change is the table refreshed.
                        BudgetAppState state = BudgetAppState.getInstance();
                        
                        // If an actual change made, then refresh table.
                        if (new ExcludeFringesDialog(getReport(), getReport().getCharge(),
                                state.getStatusBar().getCurrentView().getModel().getFringes().toArray()).isChanged())
                        {   
                            // temporarily turn printing on while refreshing table.
                            BudgetAppState.getInstance().setPrinting(true);
                            
                            getRows();
                            
                            getTable().getNbrRows();
                            
                            // Each detail, account or category row is rewritten from its account
                            // row by id and each group row from its group, so Excl Fringes and Net
                            // Total pick up the new exclusions; rows with any other type, such as
                            // user rows, are left as they are.
                            for (int i = 0; i < getTable().getNbrRows(); i++)
                            {
                                String acctType = (String) TableUtil.getCellData(getTable(), i, COL_TYPE);
                                if (acctType != null
                                        && (acctType.equals(DETAIL_TAG) || (acctType.equals(ACCT_TAG) || (acctType.equals(CAT_TAG)))))
                                {
                                    setAccountValue(i, findAccountRow(Integer.parseInt(TableUtil.getCellData(getTable(), i, indexColumn))));
                                    
                                }
                                else if (acctType != null && acctType.equals(GROUP_TAG))
                                {
                                    
                                     setDetailValue(i, findDetailRow(Integer.parseInt(TableUtil.getCellData(getTable(), i, indexColumn))));
                                }
                            }
                            // Totals are recalculated once after all rows are rewritten, and the
                            // report is marked modified.
                            recalculate();
                            getReport().setModified(true);
                            
                            // turn printing off.
                            BudgetAppState.getInstance().setPrinting(false);
                        }
                    }
                    catch (ActionException ignored)
                    {
                    }
                }
            };
            
            // set the text for existing buttons.
            getExcludeAmountButton().setText("Include Amt");
            // The inherited exclude buttons are relabelled and given tooltips for the included
            // list.
            getExcludeGroupButton().setText("Include Group");
            
            getExcludeAmountButton().setToolTipText("Add an Entry row to the Included Amount List.");
            getExcludeGroupButton().setToolTipText("Add a Group row to the Included Amount List.");

            // Add the "exclude fringe" button for an ExcludeFringeDialog.
            this.excludeFringeButton = new JButton(this.excludeFringeAction);
            // The Exclude Fringe button is inserted at component position 2 of the panel, among
            // the inherited buttons.
            this.add(this.excludeFringeButton, 2);
            this.excludeFringeButton.setToolTipText("Exclude a Fringe amount from the Included Amount List.");
            // A narrow margin keeps the button compact beside the inherited ones.
            this.excludeFringeButton.setMargin(new Insets(1, 2, 1, 1));
            
            
        }
        
        /**
         * Enables or disables the buttons in the button panel.
         * */
        @Override
        public void setEnabled(boolean state)
        {
            try
            {
                // Enables or disables the inherited buttons first, then the Exclude Fringe button,
                // so all buttons share the same state.
                super.setEnabled(state);
                this.excludeFringeButton.setEnabled(state);
            }
            catch (AppException ignored)
            {
            }
        }
    }



}// ---------------- End Class IncludedAmountTable -----------------//
