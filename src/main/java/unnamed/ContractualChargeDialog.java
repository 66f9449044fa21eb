/*
 * Runs the modal editor for one budget charge or credit. The constructor loads the budget, asks
 * the subclass for its fields panel, amount list and report provider, fills them from the item,
 * and wires keyboard, window and button handlers. OK validates the input, saves the fields and
 * list rows into the item, and updates the topsheet record and table. Cancel or closing the window
 * asks before dropping changes. Static helpers link a charge to the categories, accounts and
 * detail lines flagged with its id, for use outside the dialog.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.StyleSheet;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ContractualChargeDialog extends JDialog {

    /**
     * Shared by every dialog and by subclasses. They are set once in the static block; if
     * BudgetUtil.createNumberFormat throws ChargeException, they stay null.
     */
    public static NumberFormat percentFormat;
    public static NumberFormat currencyFormat;

    static {
        try {
            percentFormat = BudgetUtil.createNumberFormat(1, 2);
            currencyFormat = BudgetUtil.createNumberFormat(0, 0);
        } catch (ChargeException e) {
        }
    }

    /**
     * Subclasses supply the concrete panel through createFieldsPanel; populate and save move the
     * name and account between these fields and the dialog's charge.
     */
    abstract class FieldsPanel extends JPanel {

        public TextLabel nameLabel = new TextLabel("Name : ");
        public TextLabel accountLabel = new TextLabel("Account Number : ");
        /**
         * Left unset here, but buildReport reads its text, so a subclass panel must assign it
         * before a report is built.
         */
        public TextLabel totalLabel;

        public JTextField nameField = new JTextField(15);
        public JTextField accountField = new JTextField(15);
        public JTextField totalField = new JTextField(15);

        public FieldsPanel() {
            // The total is computed, not typed: it is right-aligned and read-only, and it is
            // filled by setTotal, loadCharges and the OK handler.
            totalField.setHorizontalAlignment(JTextField.RIGHT);
            totalField.setEditable(false);
            BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[] {
                    nameField, accountField });
        }

        public final JTextField getTotalField() {
            return totalField;
        }

        public final void setTotalField(JTextField totalField) {
            try {
                this.totalField = totalField;
            } catch (ChargeException e) {
            }
        }

        public void setTotal(Double total) {
            try {
                totalField.setText(ContractualChargeDialog.currencyFormat.format(total));
            } catch (ChargeException e) {
            }
        }

        public void populate() {
            if (chargeOf(ContractualChargeDialog.this).getName() != null) {
                nameField.setText(chargeOf(ContractualChargeDialog.this).getName());
            } else {
                // With no stored name, the default comes from the topsheet captions: the
                // applied-credit caption for a BudgetItem2, the contractual-charge caption for
                // anything else.
                nameField.setText((chargeOf(ContractualChargeDialog.this) instanceof BudgetItem2) ? CaptionDialog.getCaptionAt(CaptionDialog
                        .getCaptions(CaptionDialog.TOPSHEET_SECTION_INDEX), CaptionDialog.TOPSHEET_APPLIED_CREDIT) : CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.TOPSHEET_SECTION_INDEX), CaptionDialog.TOPSHEET_CONTRACTUAL_CHARGE));
            }
            if (chargeOf(ContractualChargeDialog.this).getAccountNumber() != null) {
                // Shown through formatAccountNumber with warnings off, so opening the dialog never
                // shows the truncation message even when the stored number is too long for the
                // format.
                String acctNum = formatAccountFor(ContractualChargeDialog.this, chargeOf(ContractualChargeDialog.this).getAccountNumber(), false);
                accountField.setText(acctNum);
            }
        }

        public void save() {
            // Both fields are copied back as typed, with no formatting or trimming, so whitespace
            // entered by the user is stored as well.
            if (nameField.getText() != null) {
                chargeOf(ContractualChargeDialog.this).setName(nameField.getText());
            }
            if (accountField.getText() != null) {
                chargeOf(ContractualChargeDialog.this).setAccountNumber(accountField.getText());
            }
        }

        public final boolean isAccountEmpty() {
            // Only a zero-length text counts as empty; a field holding only spaces is not empty
            // here.
            return (accountField.getText().length() == 0);
        }

        /**
         * Whether the amounts typed in the fields can be saved; OK keeps the dialog open while
         * they cannot.
         */
        public boolean isValidInput() {
            return true;
        }

    }

    /**
     * Attached to the dialog itself, so it reacts only to keys released while the dialog has
     * focus, not while a child field has it.
     */
    class KeyHandler implements KeyListener {

        @Override
        public void keyPressed(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Enter and Escape act by clicking the buttons, so they go through the same OK and
            // Cancel listeners, including view-only and validation checks.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                peekButtons(ContractualChargeDialog.this).okButton.doClick();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                peekButtons(ContractualChargeDialog.this).cancelButton.doClick();
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

    }

    class ButtonPanel extends ButtonBarPanel {

        public ButtonPanel() {
            cancelButton.addActionListener(new CancelListener());
            okButton.addActionListener(new OkListener());
        }

        /**
         * The order matters: validate, refresh the total, commit the table edit, warn about a
         * missing account, save, store the sort, then close.
         */
        class OkListener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {
                // In view-only mode the dialog is disposed at once. Nothing is saved, and
                // closeDialog's sheet removal and listener cleanup do not run.
                if (BudgetMenuBar.isViewOnly()) {
                    ContractualChargeDialog.this.dispose();
                    return;
                }
                // A false result leaves the dialog open with nothing saved; the panel is expected
                // to have told the user why.
                if (!fieldsOf(ContractualChargeDialog.this).isValidInput()) {
                    return;
                }
                fieldsOf(ContractualChargeDialog.this).getTotalField().setText(
                        ContractualChargeDialog.currencyFormat.format(ContractualChargeDialog.this.computeTotal()));
                // Commits any cell still being edited in the amount list so that saveCharge
                // collects its value.
                peekCharges(ContractualChargeDialog.this).getTable().commitPendingEdit();
                // The warning only appears after setItemTypeName has supplied a type name; it is
                // informational, and saving goes ahead anyway.
                if (itemTypeOf(ContractualChargeDialog.this) != null) {
                    if (fieldsOf(ContractualChargeDialog.this).isAccountEmpty()) {
                        JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(),
                                "WARNING:\nIf you plan to use this " + itemTypeOf(ContractualChargeDialog.this)
                                        + " in budget comparison\nyou must assign an account number to this "
                                        + itemTypeOf(ContractualChargeDialog.this)
                                        + ".\nOtherwise it will not create a true and accurate comparison.",
                                "Missing Account Number", 2);
                    }
                }
                // Only name and account changes, or an explicit setModified(true), trigger a save;
                // see hasChanges.
                if (ContractualChargeDialog.this.hasChanges()) {
                    ContractualChargeDialog.this.saveCharge();
                }
                // Only the applied-credit list remembers its sort column and direction;
                // loadCharges reads these two properties back when an existing credit is opened.
                if (peekCharges(ContractualChargeDialog.this) instanceof IncludedAmountTable) {
                    EPProperties properties = EPProperties.getInstance();
                    properties.setProperty("APPLIED_CREDIT_SORT_COLUMN", Integer.valueOf(peekCharges(
                            ContractualChargeDialog.this).getSortColumn()).toString());
                    properties.setProperty("APPLIED_CREDIT_SORT_ASCENDING", Boolean.valueOf(
                            peekCharges(ContractualChargeDialog.this).isSortAscending()).toString());
                }
                closeOf(ContractualChargeDialog.this);
            }

        }

        class CancelListener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any DialogException6 from the confirmation is swallowed, so the dialog
                    // simply stays as it was.
                    confirmAndCloseOf(ContractualChargeDialog.this);
                } catch (DialogException6 ex) {
                }
            }

        }

    }

    class WindowHandler extends WindowAdapter {

        @Override
        public void windowOpened(WindowEvent e) {
            // If the first cell of the amount list reads "User", the cell in the third column of
            // that row is selected when the dialog opens.
            String dimension = TableUtil.getCellData(peekCharges(ContractualChargeDialog.this).getTable(), 0, 0);
            if (dimension != null) {
                if (dimension.equals("User")) {
                    peekCharges(ContractualChargeDialog.this).getTable().selectCell(0, 2);
                }
            }
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // The default close operation is DO_NOTHING_ON_CLOSE, so the window only closes
            // through this path, and only while the Cancel button is enabled.
            if (peekButtons(ContractualChargeDialog.this).cancelButton.isEnabled()) {
                confirmAndCloseOf(ContractualChargeDialog.this);
            }
        }

    }

    /**
     * Selecting all text on focus lets a tab or click into the name or account field overwrite its
     * contents with the next keystrokes.
     */
    class SelectAllOnFocus extends FocusAdapter {

        @Override
        public void focusGained(FocusEvent e) {
            try {
                JTextField textField = (JTextField) e.getSource();
                textField.selectAll();
            } catch (ChargeException ce) {
            }
        }

    }

    /**
     * These factories and getDialogTitle are called from the base constructor, so an override runs
     * before the subclass's own field initializers and constructor body.
     */
    public abstract ReportSheetProvider createSheetProvider();

    public abstract ExcludedAmountPanel createChargeList();

    public abstract FieldsPanel createFieldsPanel();

    public abstract String getDialogTitle();

    /**
     * Hook called after the panels and report provider are created but before any listeners are
     * attached or any data is loaded.
     */
    public void onOpen() {
    }

    /**
     * Sticky: once hasChanges finds a difference it stays true until setModified(false) is called,
     * even if the user restores the original text.
     */
    public boolean modified = false;

    private FieldsPanel fieldsPanel;
    private ButtonPanel buttonPanel;
    private ExcludedAmountPanel charges;
    private ReportSheetProvider sheetProvider;

    private WindowHandler windowHandler;
    private KeyHandler keyHandler;

    private Report budget;
    /**
     * The item being edited. It is written into the budget at its own index by saveCharge; a new
     * record gets its slot number in the constructor.
     */
    private BudgetItem charge;

    /**
     * The topsheet's spreadsheet, found when the dialog opens. commitCharge writes the description
     * and account number into it.
     */
    private SpreadsheetPanel chargeTable;

    private boolean newRecord;
    /**
     * Starts as the first selected topsheet row, or -1 when none is selected; commitCharge
     * replaces it for existing records.
     */
    private int selectedIndex;

    /**
     * Snapshot of the budget total taken when the dialog opens; the report prints this value, not
     * a live total.
     */
    private double budgetTotal;

    /**
     * Null unless setItemTypeName is called; OK uses it to decide whether to warn about a missing
     * account and to word the warning.
     */
    private String itemTypeName = null;

    /**
     * Constructor - initialize layout, dialog and its components
     *
     * @param f
     *            the owner frame
     * @param c
     *            the charge to edit
     * @param newRecord
     *            whether the charge is a new record
     */
    public ContractualChargeDialog(JFrame f, BudgetItem c, boolean newRecord) {
        super(f, true);

        setResizable(true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        budget = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getBudget();
        this.newRecord = newRecord;

        // Captured before the charge changes anything, so it reflects the budget as it stood when
        // the dialog opened.
        budgetTotal = budget.getTotalAmount();

        TopsheetFrame tsFrame = BudgetAppState.getInstance().getStatusBar().getFrameManager().findTopsheetFrame((JDesktopPane) null);
        if (tsFrame != null) {
            chargeTable = tsFrame.getSheet();
        }
        loadSelectedIndex();

        charge = c;
        // A new charge or credit takes the budget's next item slot.
        if (newRecord) {
            charge.setBitNo(budget.nextChargeIndex());
        }

        fieldsPanel = createFieldsPanel();
        charges = createChargeList();
        buttonPanel = new ButtonPanel();

        sheetProvider = createSheetProvider();

        onOpen();

        // format the account number so it matches the mask
        fieldsPanel.accountField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JTextField acctNumField = (JTextField) e.getSource();
                String val = acctNumField.getText();
                if (val != null) {
                    acctNumField.setText(BudgetDataManager.formatAccount(val.trim()));
                }
            }

        });

        windowHandler = new WindowHandler();
        addWindowListener(windowHandler);

        keyHandler = new KeyHandler();

        addKeyListener(keyHandler);
        // The printing flag is on only while the fields and amount rows are being loaded, and is
        // cleared right after.
        BudgetAppState.getInstance().setPrinting(true);
        populateFields();

        loadCharges();
        BudgetAppState.getInstance().setPrinting(false);

        fieldsPanel.nameField.addFocusListener(new SelectAllOnFocus());
        fieldsPanel.accountField.addFocusListener(new SelectAllOnFocus());

        fieldsPanel.accountField.addActionListener(new AccountFieldListener());
    }

    class ReportSheetProvider extends ReportToolBar implements StyleSheetProvider {

        public ReportSheetProvider() {
            // A grid-mode report toolbar that serves as its own style sheet source, so each report
            // request calls getStyleSheet below.
            super(new StyleSheet(), ReportToolBar.MODE_GRID);
            setStyleSheetSource(this);
        }

        @Override
        public void populateSheet(SpreadsheetPanel sheet, SheetTableLens lens) {
        }

        @Override
        public StyleSheet getStyleSheet() {
            try {
                // Builds a new report from the dialog's current field values on every call, so the
                // preview matches what is on screen.
                return ContractualChargeDialog.this.buildReport();
            } catch (ChargeException ce) {
                return null;
            }
        }

        @Override
        public String getReportTitle() {
            try {
                return ContractualChargeDialog.this.getDialogTitle();
            } catch (ChargeException ce) {
                return null;
            }
        }

    }

    private final void loadSelectedIndex() {
        try {
            CellRange2[] selectedRows = chargeTable.getSelectedRows();
            if (selectedRows != null) {
                // Takes only the start row of the first selected range; other rows and ranges are
                // ignored.
                selectedIndex = selectedRows[0].getStart().getRow();
            } else {
                selectedIndex = -1;
            }
        } catch (ChargeException ce) {
        }
    }

    /**
     * Picks the concrete dialog by item type: a BudgetItem2 opens an AppliedCreditDialog, and
     * anything else is cast to ContractualCharge for ContractualChargeDialog2; null is returned on
     * ChargeException.
     */
    public static ContractualChargeDialog createDialog(JFrame f, String type, BudgetItem c, boolean newRecord) {
        try {
            if (c instanceof BudgetItem2) {
                return new AppliedCreditDialog(f, type, (BudgetItem2) c, newRecord);
            }
            return new ContractualChargeDialog2(f, type, (ContractualCharge) c, newRecord);
        } catch (ChargeException ce) {
            return null;
        }
    }

    /**
     * Rebuilds the number from the budget's category, account and sub-account widths, dropping any
     * separators already typed and inserting the configured one before the account and sub-account
     * parts. Example: widths 2, 3, 2 with a hyphen separator turn "12-34567" into "12-345-67", and
     * "12345678" stops at its eighth digit, so "8" is reported as truncated.
     */
    private final String formatAccountNumber(String accountNumber, boolean showWarning) {
        try {
            BudgetSettings budgetSettings = budget.getSettings();
            int categoryWidth = budgetSettings.getCategoryWidth();
            int accountWidth = budgetSettings.getAccountWidth();
            int subAccountWidth = budgetSettings.getSubAccountWidth();

            int separator = budgetSettings.getSeparator();
            int separatorChar = 0;
            // Setting 0 means no separator: the value 0 never matches a typed character and is
            // never inserted. Setting 1 gives a space and setting 2 a hyphen; any other setting
            // behaves like 0.
            switch (separator) {
            case 0:
                separatorChar = 0;
                break;
            case 1:
                separatorChar = 0x20;
                break;
            case 2:
                separatorChar = 0x2D;
                break;
            }

            char[] chars = accountNumber.toCharArray();
            StringBuffer buffer = new StringBuffer();

            int categoryCount = 0, accountCount = 0, subAccountCount = 0, pos = 0;
            for (pos = 0; pos < chars.length; pos++) {
                // Separator characters in the input are skipped without counting toward any part,
                // which lets already formatted numbers be formatted again unchanged.
                if (chars[pos] != separatorChar) {
                    if (categoryCount < categoryWidth) {
                        buffer.append(chars[pos]);
                        categoryCount++;
                    } else if (accountCount < accountWidth) {
                        if (accountCount == 0 && separatorChar != 0) {
                            buffer.append((char) separatorChar);
                        }
                        buffer.append(chars[pos]);
                        accountCount++;
                    } else if (subAccountCount < subAccountWidth) {
                        if (subAccountCount == 0 && separatorChar != 0) {
                            buffer.append((char) separatorChar);
                        }
                        buffer.append(chars[pos]);
                        subAccountCount++;
                    } else {
                        // All three parts are full, so the loop stops with pos on the first extra
                        // character; this is what the truncation check below detects.
                        break;
                    }
                }
            }

            // The loop ends normally with pos equal to the length, so an input that exactly fills
            // the widths gives no warning.
            if (pos < chars.length) {
                if (showWarning) {
                    String msg = "The account number should follow the 'Account Format' Budget Preferences. "
                            + accountNumber.substring(pos) + " will be truncated.";
                    JOptionPane.showMessageDialog(this, msg, "WARNING", 2);
                }
            }

            return buffer.toString();
        } catch (ChargeException ce) {
            return null;
        }
    }

    /**
     * Commas are removed before matching, and the whole string must match an optional minus sign
     * followed by digits with an optional decimal part, or by a decimal point and digits. Example:
     * "1,234.5" and "-.5" pass; "1e5" and "12a" fail and show an error naming the field. Null or
     * blank input returns false without any message.
     */
    public final boolean validateNumber(String val, String field) {

        // if no val, return false
        try {
            if (val == null || val.trim().length() == 0) {
                return false;
            }

            String regex = "^-??(?>\\d+\\.\\d*|\\.\\d+|\\d+)";
            if (Pattern.matches(regex, val.replaceAll(",", ""))) {
                return true;
            } else {
                String msg = "Invalid number (" + val + ")! Please enter a valid number in the " + field + " field.";
                JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), msg,
                        "Invalid Number Format", 2);
            }
        } catch (ChargeException ce) {
            return false;
        }
        return false;
    }

    /**
     * @return the charge
     */
    public final BudgetItem getCharge() {
        return charge;
    }

    /**
     * @param charge
     *            the charge to set
     */
    public void setCharge(BudgetItem charge) {
        try {
            this.charge = charge;
        } catch (ChargeException e) {
        }
    }

    /**
     * @return the charges
     */
    public final ExcludedAmountPanel getCharges() {
        return charges;
    }

    /**
     * Returns the charge's slot index in the budget, which is also the flag number set on the rows
     * it applies to.
     */
    public int getChargeId() {
        try {
            return charge.getIndex();
        } catch (ChargeException e) {
        }
        return 0;
    }

    /**
     * Compares the name first and the account only when the names match, stopping at the first
     * difference; the amount list is not compared here.
     */
    public boolean hasChanges() {
        String value1 = null, value2 = null;
        if (!modified) {
            value1 = fieldsPanel.nameField.getText();
            if (!isSameValue(value1, charge.getName())) {
                modified = true;
            } else {
                value2 = fieldsPanel.accountField.getText();
                if (!isSameValue(value2, charge.getAccountNumber())) {
                    modified = true;
                }
            }

        }

        return modified;
    }

    /**
     * Null and the empty string count as equal on either side. Example: a blank field against a
     * null stored name is the same, but " " against null is not.
     */
    private final boolean isSameValue(String value1, String value2) {
        boolean bRet = false;

        if (value1 != null) {
            if (value1.equals(value2)) {
                bRet = true;
            } else {
                if (value1.equals("") && value2 == null) {
                    bRet = true;
                }
            }
        } else {
            if (value2 == null || value2.equals("")) {
                bRet = true;
            }
        }
        return bRet;
    }

    public void setModified(boolean b) {
        try {
            modified = b;
        } catch (ChargeException e) {
        }
    }

    /**
     * The amount list's table sheet is removed from its workbook and this dialog's listeners are
     * detached before disposal, so a new dialog starts with a fresh sheet.
     */
    private final void closeDialog() {
        // The charge list's sheet is dropped from the workbook only when a table exists.
        if (charges.getTable() != null) {
            charges.getSettings().removeSheetByName(charges.getSettings().getSheetNameOf(charges.getTable()));
        }

        removeWindowListener(windowHandler);
        removeKeyListener(keyHandler);

        dispose();
    }

    /**
     * With no changes, the dialog closes at once. Otherwise, No keeps it open, and Yes re-applies
     * the charge flags to the group rows and closes without saving the fields.
     */
    private final void confirmAndClose() {
        try {
            int answer = JOptionPane.NO_OPTION;

            if (hasChanges()) {
                answer = JOptionPane.showConfirmDialog(this, MessageUtil.cancelChangesMessage(getDialogTitle()),
                        "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.NO_OPTION) {
                    return;
                }
                applyChargeToItems();
            }

            closeDialog();
        } catch (ChargeException e) {
        }
    }

    /**
     * Does nothing unless the budget already holds an item at the charge's index, so a new charge
     * that was never saved flags no rows.
     */
    private final void applyChargeToItems() {
        try {
            if (budget.getItem(charge.getIndex()) == null) {
                return;
            }

            java.util.List<BudgetLine> rows = getCharges().getGroupRows();

            for (BudgetLine row : rows) {
                row.setFlag(charge.getIndex(), true);
            }
        } catch (ChargeException ce) {
        }
    }

    /**
     * The casts below require the fields panel to be a ContractualChargeDialog2.ChargePanel and
     * the charge a ContractualCharge. Values that are zero or negative print as five spaces,
     * leaving a blank in the line.
     */
    public final StyleSheet buildReport() {
        StyleSheet styleSheet = new StyleSheet();
        BudgetUtil.applyHeaderFooter(styleSheet, "Contractual Charge for " + BudgetAppState.getInstance().getCurrentDocument(), null);
        // The current alignment and font are saved so the centred-title settings can be undone
        // once the heading is written.
        int align = styleSheet.getCurrentAlignment();
        Font font = styleSheet.getCurrentFont();
        Font bigfont = font.deriveFont(Font.BOLD, 14f);

        styleSheet.setCurrentAlignment(2);
        styleSheet.setCurrentFont(bigfont);
        styleSheet.addText("Contractual Charge Report");

        styleSheet.setCurrentAlignment(align);
        styleSheet.setCurrentFont(font);
        styleSheet.addNewline(3);

        Font boldFont = font.deriveFont(Font.BOLD);
        String wsp5 = "     ";

        styleSheet.setCurrentFont(boldFont);

        styleSheet.addText("Contractual Charge Information");
        styleSheet.setCurrentFont(font);
        styleSheet.addNewline(1);

        styleSheet.addText(fieldsPanel.nameLabel.getText());
        if (fieldsPanel.nameField.getText() != null) {
            String name = fieldsPanel.nameField.getText().trim();
            styleSheet.addText(name);
            if (EPBudgeting.verbose) {
                System.out.println("\nContractualName=" + name + "\n");
            }
        }

        styleSheet.addNewline(1);
        styleSheet.addText("Budget's Total : ");
        styleSheet.addText(currencyFormat.format(budgetTotal));

        // ContractualType
        styleSheet.addNewline(1);
        styleSheet.addText("Chargetype: ");
        styleSheet.addText((String) ((ContractualChargeDialog2.ChargePanel) fieldsPanel).chargeTypeBox.getSelectedItem());

        // Percentage
        styleSheet.addNewline(1);
        styleSheet.addText("Percentage: ");
        if (((ContractualCharge) charge).getPercentage() > 0) {
            // The stored percentage is a fraction and is multiplied by 100 for display. Example:
            // 0.075 prints from 7.5, followed by the "%" added below.
            styleSheet.addText(percentFormat.format(((ContractualCharge) charge).getPercentage() * 100));
        } else {
            styleSheet.addText(wsp5);
        }
        styleSheet.addText("%");

        styleSheet.addSpace(5);
        // Flat Fees
        styleSheet.addText("Flat Fee: ");
        if (((ContractualCharge) charge).getFlatFee() > 0) {
            styleSheet.addText(currencyFormat.format(((ContractualCharge) charge).getFlatFee()));
        } else {
            styleSheet.addText(wsp5);
        }
        styleSheet.addSpace(5);
        // Computed Result
        styleSheet.addText("Total Excluded Amount: ");
        // The report total is the sum of the user and worksheet excluded amounts stored on the
        // charge, not the figure in the total field.
        double total = charge.getUserExcluded()
                + charge.getWorksheetExcluded();
        if (total > 0) {
            styleSheet.addText(currencyFormat.format(total));
        } else {
            styleSheet.addText(wsp5);
        }
        styleSheet.addNewline(2);

        styleSheet.addText(fieldsPanel.accountLabel.getText());
        if (fieldsPanel.accountField.getText() != null) {
            styleSheet.addText(fieldsPanel.accountField.getText());
        } else {
            styleSheet.addText(wsp5);
        }

        styleSheet.addSpace(15);

        styleSheet.addText(fieldsPanel.totalLabel.getText());
        if ((fieldsPanel.totalField.getText() != null)
                && (fieldsPanel.totalField.getText().length() > 0)) {
            styleSheet.addText(fieldsPanel.totalField.getText());
        } else {
            styleSheet.addText(wsp5);
        }

        // add table
        styleSheet.addNewline(3);
        styleSheet.setCurrentFont(boldFont);
        styleSheet.addText("List of Excluded Amounts :");
        styleSheet.setCurrentFont(font);
        // The amount list's table is embedded as a table lens, with the first row and first column
        // painted white.
        SheetTableLens t = new SheetTableLens(charges.getTable());
        t.setRowBackground(0, Color.white);
        t.setColBackground(0, Color.white);
        styleSheet.addTable(t);

        return styleSheet;
    }

    private final void loadCharges() {
        // Workbook updates are held back while rows load; the matching call at the end releases
        // them, and the two must stay paired.
        BudgetAppState.getInstance().getFirstPanel().adjustUpdateDepth(false);

        // A new record starts with zeroed totals and no rows. An existing one first restores the
        // saved sort (defaults: column -1, ascending) and then loads the rows that
        // BudgetCalculator collects for the charge.
        if (newRecord) {
            charges.resetTotals();
        } else {
            if (charges instanceof IncludedAmountTable) {
                EPProperties properties = EPProperties.getInstance();
                int column = Integer.valueOf(properties.getProperty("APPLIED_CREDIT_SORT_COLUMN", "-1"));
                charges.setCurrentSort(column);
                boolean ascending = Boolean.parseBoolean(properties.getProperty("APPLIED_CREDIT_SORT_ASCENDING",
                        "true"));
                charges.setSortAscending(ascending);
            }

            ArrayList list = BudgetCalculator.collectItems(charge);
            charges.loadRows(charge, list);
        }

        // The total is filled only after the rows are in place, because computeTotal reads the
        // loaded list.
        fieldsPanel.totalField.setText(currencyFormat.format(computeTotal()));

        BudgetAppState.getInstance().getFirstPanel().adjustUpdateDepth(true);
    }

    public void populateFields() {
        try {
            fieldsPanel.populate();
        } catch (ChargeException e) {
        }
    }

    public abstract double computeTotal();

    /**
     * Name and account are saved first. Then the user rows are stored on the charge and summed
     * into its user-excluded amount, for example rows of 100 and 250.5 give 350.5. The charge is
     * written back into the budget, the topsheet record is updated, and any open charge or credit
     * list dialog is refreshed.
     */
    public final void saveCharge() {
        fieldsPanel.save();

        ArrayList excludedAmounts = charges.collectUserRows();
        charge.setExcludedAmounts(excludedAmounts);

        double sum = 0.0;
        if ((excludedAmounts != null) && !excludedAmounts.isEmpty()) {
            for (int i = 0; i < excludedAmounts.size(); i++) {
                ExcludedAmountData eaData = (ExcludedAmountData) excludedAmounts.get(i);
                sum += eaData.getAmount();
            }
        }

        charge.setUserExcluded(sum);
        // Group ids from the list are stored alongside the individual rows.
        charge.setExcludedGroups(charges.collectGroupIds());

        budget.putItem(charge.getIndex(), charge);
        budget.setModified(true);

        commitCharge();

        if (BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getContractualDialog() != null) {
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getContractualDialog().setDocumentAndRefresh(BudgetAppState.getInstance().getStatusBar()
                    .activeDocument.getBudget(), true);
        }
        if (BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getCreditDialog() != null) {
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getCreditDialog().setDocumentAndRefresh(BudgetAppState.getInstance().getStatusBar()
                    .activeDocument.getBudget(), true);
        }
    }

    /**
     * Update depth is lowered while the topsheet table changes and raised again after the
     * recalculation. For a new record it is raised during creation so the workbook's begin and end
     * update, with its undo edits, run on their own.
     */
    public final void commitCharge() {
        try {
            chargeTable.getWorkBook().adjustUpdateDepth(false);
            String val = charge.getDescription();

            BudgetCategory contractualRecord = null;

            if (newRecord) {
                WorkBook workBook = BudgetAppState.getInstance().getFirstPanel();
                chargeTable.getWorkBook().adjustUpdateDepth(true);

                workBook.beginUpdate();
                // The two recalc edits with 0 and 1 bracket the record creation inside one
                // workbook update.
                workBook.addUndoableEdit(new TopsheetRecalcUndoEdit(budget,

                0));
                contractualRecord = BudgetDataManager.createRecord(BudgetLine.TYPE_CHARGE, val, charge);

                workBook.addUndoableEdit(new TopsheetRecalcUndoEdit(budget, 1));
                workBook.endUpdate();
                chargeTable.getWorkBook().adjustUpdateDepth(false);
            } else {
                // For an existing record, the row of the category that targets the charge is used
                // as the index into budget.getCategories(), whichever topsheet row is selected
                // (the charge lists open it too). It is also the spreadsheet row updated below.
                selectedIndex = budget.getCategories().indexOf(findChargeByTarget(charge.getIndex(), budget));
                contractualRecord = budget.getCategories().get(selectedIndex);

                if (val != null) {
                    // The description goes to the second column and the account number to the
                    // first, only when they are not null; the category record gets them even when
                    // they are null.
                    chargeTable.setCellValue(selectedIndex, 1, val);
                }
                contractualRecord.setDescription(val);
                contractualRecord.setContractId(charge.getIndex());
                contractualRecord.setName(charge.getAccountNumber());

                if (charge.getAccountNumber() != null) {
                    chargeTable.setCellValue(selectedIndex, 0, charge.getAccountNumber());
                }
            }

            // Recalculates the budget with this category and charge as the target, for new and
            // existing records alike.
            BudgetCalculator.recalculateWithTarget(true, contractualRecord, charge);
            chargeTable.getWorkBook().adjustUpdateDepth(true);

        } catch (ChargeException ce) {
        }
    }

    /**
     * Static method to create a BudgetGroup containing a charge
     *
     * @param idx
     *            the charge/credit id
     * @param budget
     *            the budget
     * @param title
     *            the group title
     *
     */
    public static BudgetGroup buildChargeRecord(int idx, Report budget, String title) {
        try {
            BudgetGroup group = null;

            // A null budget gives null. Otherwise the group holds the charge's topsheet category,
            // its item when present, every row flagged with the id, and the title.
            if (budget != null) {
                group = new BudgetGroup();
                BudgetCategory contractualRecord = findChargeByTarget(idx, budget);
                group.setCategory(contractualRecord);
                if (budget.getItem(idx) != null) {
                    group.setItem(budget.getItem(idx));
                }

                ArrayList children = collectCharges(idx, budget);
                group.setChildren(children);
                group.setTitle(title);
            }

            return group;
        } catch (ChargeException ce) {
        }
        return null;
    }

    /**
     * Static method to return the contractual category that targets a target id
     *
     * @param targetId
     *            the target id
     * @param budget
     *            the budget
     * @return the matching category
     *
     */
    public static BudgetCategory findChargeByTarget(int targetId, Report budget) {
        try {
            ArrayList list = budget.getCategories();
            BudgetCategory contractualRecord = null;

            // Returns the first category of charge type whose contract id equals the target id.
            for (int i = 0; i < list.size(); i++) {
                contractualRecord = (BudgetCategory) list.get(i);
                if ((contractualRecord != null)
                        && (contractualRecord.getType() == BudgetLine.TYPE_CHARGE && contractualRecord
                                .getContractId() == targetId)) {
                    break;
                }
            }

            return contractualRecord;
        } catch (ChargeException ce) {
        }
        return null;
    }

    /**
     * Static method to return the items targeting another item
     *
     * @param targetId
     *            the target id
     * @param budget
     *            the budget
     * @return list of budget objects targeting another object
     *
     */
    public static ArrayList collectCharges(int targetId, Report budget) {
        // Scans categories, then accounts, then detail lines, so the result lists matches in that
        // order, each group in the budget's own enumeration order.
        ArrayList list = new ArrayList();
        Enumeration enum1 = budget.categoryElements();
        BudgetCategory contractualRecord = null;
        while (enum1.hasMoreElements()) {
            contractualRecord = (BudgetCategory) enum1.nextElement();
            if (contractualRecord.isFlagSet(targetId)) {
                list.add(contractualRecord);
            }
        }

        Enumeration enum2 = budget.getAccounts();
        Account acct = null;
        while (enum2.hasMoreElements()) {
            acct = (Account) enum2.nextElement();
            if (acct.isFlagSet(targetId)) {
                list.add(acct);
            }
        }

        Enumeration enum3 = budget.detailLineElements();
        DetailLine detailLine = null;
        while (enum3.hasMoreElements()) {
            detailLine = (DetailLine) enum3.nextElement();
            if (detailLine.isFlagSet(targetId)) {
                list.add(detailLine);
            }
        }

        return list;
    }

    /**
     * Static method to insert a charge group into the budget
     *
     * @param group
     *            a group representing the charge
     * @param budget
     *            the budget
     * @param index
     *            the index at which the group of charges should be inserted
     *
     */
    public static void insertCharge(BudgetGroup group, Report budget, int index)
            {

        // A group without an item is ignored, so nothing in the budget changes.
        BudgetItem contractualItem = group.getItem();
        if (contractualItem == null) {
            return;
        }

        int idx = contractualItem.getIndex();
        budget.putItem(idx, contractualItem);
        budget.setModified(true);
        int contractualRecordGroupIndex = index;
        Object contractualRecord = null;
        boolean hasOpenedTopsheetFrame = false;
        // Only the second desktop is searched for an open topsheet; its table gets a new row only
        // if one is found there.
        JInternalFrame[] frames = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof TopsheetFrame) {
                hasOpenedTopsheetFrame = true;
                break;
            }
        }

        contractualRecord = group.getCategory();
        BudgetCategory contractualCat = (BudgetCategory) contractualRecord;

        // When the category's contract id names a BudgetItem2, net totals are switched on if they
        // are hidden, and the category goes in through insertCategory. Otherwise it is added
        // straight into the category list at the same index.
        if (budget.getItem(contractualCat.getContractId()) instanceof BudgetItem2) {
            if (!LayoutSettings.getInstance().isShowNetTot()) {
                BudgetDataManager.showNetTotals(true);
            }
            budget.insertCategory(contractualRecordGroupIndex, contractualCat);
        }
        else {
            ArrayList list = budget.getCategories();
            list.add(contractualRecordGroupIndex, contractualCat);
        }

        // The item index is marked in the budget's changed-item set.
        budget.getChangedItems().set(idx);

        if (hasOpenedTopsheetFrame) {
            TopsheetFrame tsFrame = BudgetAppState.getInstance().getStatusBar().getFrameManager().findTopsheetFrame((JDesktopPane) null);
            if (tsFrame != null) {
                // One row is inserted at the same index as the category so the topsheet table
                // stays in step with the category list.
                tsFrame.getSheet()
                        .insertRows(contractualRecordGroupIndex, 1);
            }
        }

        // apply charge to selected rows in BudgetGroup.
        assignToRow(contractualItem.getIndex(), group.getChildren(), budget);
        BudgetCalculator.recalculateWithTarget(true, contractualCat, contractualItem);

        if (BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getContractualDialog() != null) {
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getContractualDialog().setDocumentAndRefresh(BudgetAppState.getInstance()
                    .getStatusBar().activeDocument.getBudget(), true);
        }

        if (BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getCreditDialog() != null) {
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getCreditDialog().setDocumentAndRefresh(BudgetAppState.getInstance()
                    .getStatusBar().activeDocument.getBudget(), true);
        }
    }

    /**
     * Static method to assign a charge to a group like budget items
     *
     * @param chargeId
     *            the charge's id
     * @param target
     *            target group like BudgetItems
     * @param budget
     *            the budget data model
     *
     */
    public static void assignToRow(int chargeId, ArrayList target, Report budget) {
        // Null lists and null entries are skipped. An object gets the flag only if that same
        // instance, compared by reference, is still in the budget's matching collection, so copies
        // or removed rows are never flagged. Types other than category, account and detail line
        // are ignored.
        try {

            if (target == null) {
                return;
            }

            Object obj = null;
            Object record = null;
            for (int i = 0; i < target.size(); i++) {
                obj = target.get(i);
                if (obj == null) {
                    continue;
                }

                if (obj instanceof BudgetCategory) {
                    BudgetCategory category = (BudgetCategory) obj;
                    Enumeration enum1 = budget.categoryElements();
                    while (enum1.hasMoreElements()) {
                        record = enum1.nextElement();
                        if (category == (BudgetCategory) record) {
                            category.setFlag(chargeId, true);
                        }
                    }
                } else if (obj instanceof Account) {
                    Account acct = (Account) obj;
                    Enumeration enum2 = budget.getAccounts();
                    while (enum2.hasMoreElements()) {
                        record = enum2.nextElement();
                        if (acct == (Account) record) {
                            acct.setFlag(chargeId, true);
                        }
                    }

                } else if (obj instanceof DetailLine) {
                    DetailLine detailLine = (DetailLine) obj;
                    Enumeration enum3 = budget.detailLineElements();
                    while (enum3.hasMoreElements()) {
                        record = enum3.nextElement();
                        if (detailLine == (DetailLine) record) {
                            detailLine.setFlag(chargeId, true);
                        }
                    }
                }
            }
        } catch (ChargeException e) {
        }
    }

    public void setItemTypeName(String typeName) {
        try {
            itemTypeName = typeName;
        } catch (ChargeException e) {
        }
    }

    public FieldsPanel getFields() {
        return fieldsPanel;
    }

    public final ButtonPanel getButtons() {
        return buttonPanel;
    }

    public final ReportSheetProvider getSheetProvider() {
        return sheetProvider;
    }

    public final double getBudgetTotal() {
        return budgetTotal;
    }

    /**
     * Static entry point so inner panels can call the private formatter on a given dialog; it
     * returns null on ChargeException.
     */
    public static String formatAccountFor(ContractualChargeDialog instance, String accountNumber, boolean showWarning) {

        try {
            return instance.formatAccountNumber(accountNumber, showWarning);
        } catch (ChargeException ce) {
            return null;
        }
    }

    /**
     * Unlike populate, this path shows the truncation warning, because the user has just typed the
     * number. Blank input is left as it is.
     */
    private class AccountFieldListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!(e.getSource() instanceof JTextField)) {
                return;
            }

            JTextField acctNumField = (JTextField) e.getSource();
            String val = acctNumField.getText();
            if (val == null) {
                return;
            }

            val = val.trim();
            if (val.length() > 0) {
                val = formatAccountNumber(val, true);
                acctNumField.setText(val);
            }
        }

    }

    /**
     * The static accessors below give the inner panels and listeners direct access to the dialog's
     * private panels, state and close methods.
     */
    public static ExcludedAmountPanel peekCharges(ContractualChargeDialog dialog) {
        return dialog.charges;
    }

    public static ButtonPanel peekButtons(ContractualChargeDialog dialog) {
        return dialog.buttonPanel;
    }

    public static String itemTypeOf(ContractualChargeDialog dialog) {
        return dialog.itemTypeName;
    }

    public static void closeOf(ContractualChargeDialog dialog) {
        dialog.closeDialog();
    }

    public static void confirmAndCloseOf(ContractualChargeDialog dialog) {
        dialog.confirmAndClose();
    }

    public static BudgetItem chargeOf(ContractualChargeDialog dialog) {
        return dialog.charge;
    }

    public static FieldsPanel fieldsOf(ContractualChargeDialog dialog) {
        return dialog.fieldsPanel;
    }

}
