/*
 * Backs the applied-credit editor: a contractual-charge dialog whose fields panel edits a credit
 * cap and a discount percentage on the charge, a BudgetItem2. onOpen stacks the fields, the
 * included-amount table and the buttons vertically, below a report panel placed at the NORTH edge.
 * The cap and discount fields write into the charge through focus handlers, mark the dialog
 * modified and call computeTotal. computeTotal recomputes the charge and passes the result to the
 * fields panel, which also refreshes the read-only discount amount. The report panel builds a
 * printable StyleSheet from the same field texts, charge values and table.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AppliedCreditDialog extends ContractualChargeDialog {

	/**
	 * Shared by all dialogs and reached from inner classes through getLogger; it is set once, in
	 * the static block.
	 */
	private static LoggerManager.LoggerWrapper logger;

	static {
		// A LookupException here is swallowed and logger stays null.
		try {
			logger = LoggerManager.getInstance().getLogger(
					AppliedCreditDialog.class.getName());
		} catch (LookupException e) {}
	}

	/**
	 * budgetName only feeds the window title; the lowercase item name "applied credit" is passed
	 * to the base dialog.
	 */
	public AppliedCreditDialog(final JFrame f, final String budgetName,
			final BudgetItem2 charge, final boolean isViewOnly) {		
		super(f, charge, isViewOnly);
		
		setTitle("Applied Credit for " + budgetName);
		setItemTypeName("applied credit");

		logger.debug("AppliedCreditDialog is initialized");
	}

	/**
	 * If a LookupException is thrown partway, the remaining steps are skipped silently, so the
	 * content pane can be left partly filled.
	 */
	@Override
	public final void onOpen() {
		try {
			final JPanel appliedCredit = new JPanel();

			final BoxLayout boxLayout = new BoxLayout(appliedCredit,
					BoxLayout.Y_AXIS);
			appliedCredit.setLayout(boxLayout);

			appliedCredit.add(getFields());
			appliedCredit.add(getCharges());
			appliedCredit.add(getButtons());

			getContentPane().add(getSheetProvider(), BorderLayout.NORTH);
			getContentPane().add(appliedCredit);
		} catch (LookupException e) {}
	}

	/**
	 * Each factory returns a new panel, or null when its constructor throws LookupException.
	 */
	@Override
	public final ReportSheetProvider createSheetProvider() {
		try {
			return new SheetPanel();
		} catch (LookupException e) {			
		}

		return null;
	}

	@Override
	public final FieldsPanel createFieldsPanel() {
		try {
			return new CreditFieldsPanel();
		} catch (final LookupException e) {
			return null;
		}
	}

	@Override
	public final ExcludedAmountPanel createChargeList() {
		try {
			return new IncludedAmountTable(this);
		} catch (final LookupException e) {
			return null;
		}
	}

	@Override
	public final String getDialogTitle() {
		return "Applied Credit";
	}

	/**
	 * Calls computeCharge with 0.0 and gives the result to the fields panel, whose setTotal
	 * override also rewrites the discount amount; if a LookupException occurs along the way, 0 is
	 * returned.
	 */
	@Override
	public final double computeTotal() {
		try {
			final double total = getCharge().computeCharge(0.0);
			getFields().setTotal(new Double(total));
			return total;
		} catch (LookupException e) {
			return 0;
		}
	}

	/**
	 * May return null if the static logger lookup failed.
	 */
	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}

	/**
	 * Shows a help line and a bold link label, and registers itself as its own style-sheet source,
	 * so getStyleSheet rebuilds the report each time it is asked.
	 */
	class SheetPanel extends ReportSheetProvider {

		public SheetPanel() {
		
			super();
			
			this.add(new JLabel(
					"For the most current production incentive information available, visit our website at "));

			final JLabel jl = new JLabel();
			// JLabel renders this HTML but does not follow the href; the click is handled by the
			// mouse listener below.
			jl.setText("<html><a href=\"shttps://www.budget-help.example/" + "\">"
							+ "www.budget-help.example" + "</a></html>");
			jl.setFont(new Font(jl.getFont().getName(), Font.BOLD, 11));

			jl.setOpaque(false);
			jl.setBackground(Color.WHITE);
			jl.setToolTipText("www.budget-help.example");

			jl.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent e) {
					// Clicks do nothing when Desktop is unsupported; if building the URI fails, u
					// stays null and the failing browse call is caught and logged.
					if (Desktop.isDesktopSupported()) {
						URI u = null;
						try {
							u = new URI("https://www.budget-help.example/");
						} catch (final URISyntaxException e1) {
							e1.printStackTrace();
						}
						try {
							Desktop.getDesktop().browse(u);
						} catch (final Exception e1) {
							getLogger()
									.logError(
											"www.budget-help.example URL is incorrect, "
													+ e1.getMessage(), e1);
						}
					}
				}
			});

			this.add(jl);

			setStyleSheetSource(this);
		}

		@Override
		public StyleSheet getStyleSheet() {
			return this.buildAppliedCreditReport();
		}

		/**
		 * Builds the report top to bottom: header and footer with the status text, a centered
		 * 14-point bold title, the credit information lines, then the included-amounts table;
		 * alignment and font are saved and restored around each styled piece.
		 */
		public final StyleSheet buildAppliedCreditReport() {
			
			// Passed to ColumnMapFilter so that table columns 1 to 11 are printed and column 0 is
			// left out.
			final int[] cols = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
			final StyleSheet sheet = new StyleSheet();

			BudgetUtil.applyHeaderFooter(sheet, "Applied Credit for "
					+ BudgetAppState.getInstance().getStatusText(), null);

			final int halign = sheet.getCurrentAlignment();
			final Font oldFont = sheet.getCurrentFont();
			final Font fnt = oldFont.deriveFont(Font.BOLD, 14f);
			// centered title
			sheet.setCurrentAlignment(ReportConstants.alignCenter);
			sheet.setCurrentFont(fnt);

			sheet.addText("Applied Credit Report");
			sheet.setCurrentAlignment(halign);
			sheet.setCurrentFont(oldFont);

			sheet.addNewline(3);

			final Font font = oldFont.deriveFont(Font.BOLD);

			// Five-space filler printed in place of a missing or non-positive value, keeping the
			// labels spaced on the line.
			final String blank = "     ";

			sheet.setCurrentFont(font);
			sheet.addText("Applied Credit Information");
			sheet.setCurrentFont(oldFont);

			sheet.addNewline(1);

			sheet.addText(getFields().nameLabel.getText());
			if (getFields().nameField.getText() != null) {

				final String contractualName = getFields().nameField.getText()
						.trim();

				sheet.addText(contractualName);
				if (EPBudgeting.verbose)
					System.out.println("\nContractualName=" + contractualName
							+ "\n");
			}

			sheet.addNewline(1);
			sheet.addText("Budget's Total : ");
			sheet.addText(currencyFormat.format(getBudgetTotal()));
			sheet.addNewline(1);
			sheet.addText("Discount %: ");
			// Discount is stored as a fraction and printed times 100: a stored 0.15 prints as 15,
			// followed by the literal "%" added below.
			if (((BudgetItem2) getCharge()).getDiscount() > 0) {
				sheet.addText(percentFormat.format(((BudgetItem2) getCharge()).getDiscount() * 100));

			} else {
				sheet.addText(blank);

			}
			sheet.addText("%");
			sheet.addSpace(5);
			sheet.addText("Discount Amt: ");
			// totalCost is printed as the discount amount, the same value populate shows in the
			// read-only field.
			if (((BudgetItem2) getCharge()).totalCost() > 0) {
				sheet.addText(currencyFormat.format(((BudgetItem2) getCharge()).totalCost()));
			} else {
				sheet.addText(blank);
			}

			sheet.addSpace(5);
			sheet.addText("Applied Credit Cap: ");
			if (((BudgetItem2) getCharge()).getCreditCap() > 0) {
				sheet.addText(currencyFormat.format(((BudgetItem2) getCharge()).getCreditCap()));
			} else {
				sheet.addText(blank);
			}

			sheet.addSpace(5);

			sheet.addNewline(2);

			sheet.addText(getFields().accountLabel.getText());
			if (getFields().accountField.getText() != null) {

				sheet.addText(getFields().accountField.getText());

			} else {
				sheet.addText(blank);
			}

			sheet.addSpace(15);

			sheet.addText(getFields().totalLabel.getText());
			// A null or empty total text both print the filler.
			if (getFields().totalField.getText() != null) {

				if (getFields().totalField.getText().length() > 0) {
					sheet.addText(getFields().totalField.getText());
				} else {
					sheet.addText(blank);
				}

			} else {
				sheet.addText(blank);
			}

			sheet.addNewline(3);

			sheet.setCurrentFont(font);
			sheet.addText("List of Included Amounts :");
			sheet.setCurrentFont(oldFont);

			final SheetTableLens sheetTable = new SheetTableLens(getCharges()
					.getTable());

			sheetTable.setRowAutoSize(true);

			// Starts at row 1, so row 0 keeps its wrapping; every other row has line wrap turned
			// off while automatic row sizing stays on.
			for (int i = 1; i < getCharges().getTable().getNbrRows(); i++) {

				sheetTable.setRowLineWrap(i, false);

			}

			sheet.setCurrentTableLayout(1);
			sheet.addTable(new ColumnMapFilter(sheetTable, cols));

			return sheet;

		}
	}

	/**
	 * On focus loss, empty text resets a non-zero cap to 0. Other text is parsed, or treated as
	 * "0" when validateNumber rejects it. The charge is updated only when the value changed.
	 * Example: with cap 250, typing "abc" stores 0, recomputes the total and shows 0 in currency
	 * format.
	 */
	class CreditCapFocusHandler extends FocusAdapter {
		public CreditCapFocusHandler() {}

		@Override
		public void focusLost(final FocusEvent e) {
			final JTextField f = (JTextField) e.getSource();
			if (f.getText() == null || f.getText().length() == 0) {
				if (((BudgetItem2) getCharge()).getCreditCap() != 0) {
					((BudgetItem2) getCharge()).setCreditCap(0);
					computeTotal();
					setModified(true);
				}
			} else {
				String capstr = f.getText();
				if (!validateNumber(capstr, f.getName())) {
					// invalid input, assume 0
					capstr = "0";
				}
				final double cap = BudgetUtil.parseAmount(capstr);
				if (cap - ((BudgetItem2) getCharge()).getCreditCap() != 0) {
					setModified(true);
					((BudgetItem2) getCharge()).setCreditCap(cap);
					computeTotal();
				}
				// The text is rewritten in currency format even when the value is unchanged, so
				// the display is normalized.
				f.setText(currencyFormat.format(cap));
			}
		}

		@Override
		public void focusGained(final FocusEvent event) {
			// Selecting all on focus lets typing replace the whole value.
			try {
				final JTextField f = (JTextField) event.getSource();
				f.selectAll();
			} catch (LookupException e) {}
		}
	}

	/**
	 * The field holds a percentage and the charge holds a fraction. Null text counts as "0".
	 * Example: typing 12.5 while the stored discount is 0.10 gives 12.5 - 10 ≠ 0, so the handler
	 * stores 0.125, recomputes and shows 12.5 in percent format.
	 */
	class DiscountFocusHandler extends FocusAdapter {
		public DiscountFocusHandler() {}

		@Override
		public void focusLost(final FocusEvent e) {
			final JTextField f = (JTextField) e.getSource();
			String pctStr = f.getText() == null ? "0" : f.getText();
			if (!validateNumber(pctStr, f.getName())) {
				// invalid input, assume 0
				pctStr = "0";
			}
			final double pct = BudgetUtil.parseAmount(pctStr);
			if (pct - ((BudgetItem2) getCharge()).getDiscount() * 100 != 0) {
				setModified(true);
				((BudgetItem2) getCharge()).setDiscount(pct / 100);
				computeTotal();
			}
			f.setText(percentFormat.format(pct));
		}

		@Override
		public void focusGained(final FocusEvent event) {
			try {
				final JTextField f = (JTextField) event.getSource();
				f.selectAll();
			} catch (LookupException e) {}
		}
	}

	/**
	 * Adds the cap, discount and discount-amount controls to the base fields, and relabels the
	 * base total as "Net Credit :".
	 */
	class CreditFieldsPanel extends FieldsPanel {
		public TextLabel discountPctLabel; // "Discount % :"
		public TextLabel capLabel; // "Applied Credit Cap :"
		public TextLabel discountAmtLabel; // "Discount Amount :"
		public JTextField discountPctField;
		public JTextField capField;
		public JTextField discountAmtField;

		public CreditFieldsPanel() {
			super();
			capLabel = new TextLabel("Applied Credit Cap :");
			discountPctLabel = new TextLabel("Discount % :");
			totalLabel = new TextLabel("Net Credit :");
			discountAmtLabel = new TextLabel("Discount Amount :");

			capField = new JTextField(15);
			capField.setHorizontalAlignment(SwingConstants.RIGHT);
			capField.setName("Credit Cap");
			capField.addFocusListener(new CreditCapFocusHandler());

			discountPctField = new JTextField(15);
			discountPctField.setHorizontalAlignment(SwingConstants.RIGHT);
			discountPctField.setName("Discount");
			discountPctField.addFocusListener(new DiscountFocusHandler());
			// Only the two editable inputs go through the view-only check; the discount amount is
			// computed and is never editable.
			BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[] { capField, discountPctField });

			discountAmtField = new JTextField(15);
			discountAmtField.setHorizontalAlignment(SwingConstants.RIGHT);
			discountAmtField.setEditable(false);
			discountAmtField.setName("Discount Amt");

			this.setBorder(EPUI.createTitledBorder("Applied Credit Information"));

			final Insets gap = new Insets(3, 3, 3, 3);

			// Four rows of label-and-field pairs: name (with Part.SAME in the other two slots),
			// cap with discount %, the discount amount in the right half only, then account with
			// total.
			final Column column = new Column(new Row(nameLabel, nameField,
					Part.SAME, Part.SAME), new Row(capLabel, capField,
					discountPctLabel, discountPctField), new Row(null, null,
					discountAmtLabel, discountAmtField), new Row(accountLabel,
					accountField, totalLabel, getTotalField())).setInsets(gap);

			column.makePanel(this);
		}

		/**
		 * A zero cap leaves capField's text untouched; the discount and discount amount are always
		 * rewritten.
		 */
		@Override
		public final void populate() {
			super.populate();
			if (((BudgetItem2) getCharge()).getCreditCap() != 0) {
				capField.setText(currencyFormat.format(((BudgetItem2) getCharge())
						.getCreditCap()));
			}
			discountPctField.setText(percentFormat.format(((BudgetItem2) getCharge()).getDiscount() * 100));
			discountAmtField
					.setText(currencyFormat.format(((BudgetItem2) getCharge()).totalCost()));
		}

		/**
		 * Called from computeTotal, so each recompute refreshes the discount amount too.
		 */
		@Override
		public final void setTotal(final Double total) {
			try {
				super.setTotal(total);
				discountAmtField.setText(currencyFormat.format(((BudgetItem2) getCharge()).totalCost()));
			} catch (LookupException e) {}
		}

		/**
		 * An empty field leaves the charge's discount or cap unchanged rather than clearing it;
		 * the percentage is divided by 100 before it is stored.
		 */
		@Override
		public final void save() {
			super.save();
			double cap = 0;
			double pct = 0;
			getCharge();
			if (discountPctField != null
					&& !discountPctField.getText().equals("")) {
				pct = BudgetUtil.parseAmount(discountPctField.getText());
				((BudgetItem2) getCharge()).setDiscount(pct / 100);
			}
			if (capField != null && !capField.getText().equals("")) {
				cap = BudgetUtil.parseAmount(capField.getText());
				((BudgetItem2) getCharge()).setCreditCap(cap);
			}
		}
	}
}
