/*
 * A dialog for editing a contractual charge that is either a percentage or a flat fee, built on
 * ContractualChargeDialog. onOpen stacks four parts: the fields panel, a panel of two topsheet
 * display checkboxes, the charge list and the buttons, with the sheet provider placed above them.
 * Focus listeners on the percent and flat fee fields parse each edit and store it in the charge.
 * They then set the shared modified flag and call computeTotal, which asks the charge for its
 * amount against the budget total and shows it. populateFields records the initial checkbox states
 * so that hasChanges can compare against them later.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ContractualChargeDialog2
extends ContractualChargeDialog {
	/**
	 * Built in onOpen. populateFields and hasChanges both read its checkboxes, so onOpen must run
	 * before either of them.
	 */
	private OptionsPanel optionsPanel;
	/**
	 * Checkbox states copied from the charge by populateFields. hasChanges treats any difference
	 * from them as a change.
	 */
	private boolean percentageInitial;
	private boolean excludedInitial;
	/**
	 * Set once by the static block when the class loads.
	 */
	private static LoggerManager.LoggerWrapper log;

	public ContractualChargeDialog2(JFrame frame, String name, ContractualCharge charge, boolean modal) {
		super(frame, charge, modal);
		this.setTitle("Contractual Charge for " + name);
		this.setPreferredSize(new Dimension(600, 590));
		log.debug("ContractualChargeDialog is initialized");
	}

	@Override
	public final void onOpen() {
		try {
			this.optionsPanel = new OptionsPanel();
			JPanel panel = new JPanel();
			// Axis 1 is BoxLayout.Y_AXIS, so the four parts stack from top to bottom in the order
			// they are added.
			panel.setLayout(new BoxLayout(panel, 1));
			panel.add(this.getFields());
			panel.add(this.optionsPanel);
			panel.add(this.getCharges());
			panel.add(this.getButtons());
			this.getContentPane().add(this.getSheetProvider(), "North");
			this.getContentPane().add(panel);
		} catch (InternalException ex) {
		}
	}

	/**
	 * Each factory below returns null when construction throws InternalException, so callers
	 * receive null instead of the exception.
	 */
	@Override
	public final ReportSheetProvider createSheetProvider() {
		try {
			return new ReportSheetProvider();
		} catch (InternalException ex) {
			return null;
		}
	}

	@Override
	public final FieldsPanel createFieldsPanel() {
		try {
			return new ChargePanel();
		} catch (InternalException ex) {
			return null;
		}
	}

	@Override
	public final ExcludedAmountPanel createChargeList() {
		try {
			return new ExcludedAmountView(this);
		} catch (InternalException ex) {
			return null;
		}
	}

	@Override
	public final String getDialogTitle() {
		return "Contractual Charge";
	}

	@Override
	public final double computeTotal() {
		try {
			// ChargePanel.setTotal also rewrites the field of the inactive charge type, so this
			// one call refreshes both displays. When InternalException is thrown the result is
			// 0.0.
			double total = this.getCharge().computeCharge(this.getBudgetTotal());
			this.getFields().setTotal(Double.valueOf(total));
			return total;
		} catch (InternalException ex) {
			return 0.0;
		}
	}

	@Override
	public final void populateFields() {
		try {
			// super.populateFields runs first. Setting each checkbox afterwards fires its item
			// listener, which writes the same value back to the charge.
			super.populateFields();
			this.percentageInitial = ((ContractualCharge)this.getCharge()).isDisplayPercentage();
			this.optionsPanel.percentageBox.setSelected(this.percentageInitial);
			this.excludedInitial = ((ContractualCharge)this.getCharge()).isDisplayExcluded();
			this.optionsPanel.excludedBox.setSelected(this.excludedInitial);
		} catch (InternalException ex) {
		}
	}

	@Override
	public boolean hasChanges() {
		// The checkboxes are compared only when the base dialog sees no change, and either one
		// differing from its initial state sets modified. The result is the modified flag itself,
		// so a flag already set by a focus listener or the charge-type listener also counts.
		boolean changed = super.hasChanges();
		if (!changed) {
			if (this.optionsPanel.excludedBox.isSelected() != this.excludedInitial) {
				this.modified = true;
			} else if (this.optionsPanel.percentageBox.isSelected() != this.percentageInitial) {
				this.modified = true;
			}
		}
		return this.modified;
	}

	private final void updateFieldStates() {
		ChargePanel panel = (ChargePanel)this.getFields();
		// The combo index is passed straight to setChargeType, so the item order "Percentage",
		// "Flat Fee" must match the charge type constants. Only the field for the chosen type
		// stays enabled.
		int selectedIndex = panel.chargeTypeBox.getSelectedIndex();
		((ContractualCharge)this.getCharge()).setChargeType(selectedIndex);
		panel.percentField.setEnabled(selectedIndex == ContractualCharge.PERCENTAGE_TYPE);
		panel.flatFeeField.setEnabled(selectedIndex == ContractualCharge.FLAT_FEE_TYPE);
	}

	/**
	 * Static entry point that ChargeTypeListener and ChargePanel.populate use to run
	 * updateFieldStates on this dialog.
	 */
	public static void refreshFieldStates(ContractualChargeDialog2 dialog) {
		dialog.updateFieldStates();
	}

	static {
		try {
			log = LoggerManager.getInstance().getLogger(ContractualChargeDialog2.class.getName());
		} catch (InternalException ex) {
		}
	}

	class FlatFeeFocusListener
	extends FocusAdapter {
		public FlatFeeFocusListener() {
		}

		@Override
		public void focusLost(FocusEvent event) {
			try {
				double amount;
				JTextField textField = (JTextField)event.getSource();
				String text = textField.getText();
				if (text == null) {
					text = "0";
				}
				if (!ContractualChargeDialog2.this.validateNumber(text, textField.getName())) {
					text = "0";
				}
				if ((amount = BudgetUtil.parseAmount(text)) - ((ContractualCharge)ContractualChargeDialog2.this.getCharge()).getFlatFee() != 0.0) {
					ContractualChargeDialog2.this.modified = true;
					((ContractualCharge)ContractualChargeDialog2.this.getCharge()).setFlatFee(amount);
					ContractualChargeDialog2.this.computeTotal();
				}
				textField.setText(ContractualChargeDialog.currencyFormat.format(amount));
			} catch (InternalException ex) {
			}
		}

		@Override
		public void focusGained(FocusEvent event) {
			try {
				JTextField textField = (JTextField)event.getSource();
				// Selecting all the text on focus lets the first keystroke replace the value
				// shown.
				textField.selectAll();
			} catch (InternalException ex) {
			}
		}
	}

	class PercentFocusListener
	extends FocusAdapter {
		public PercentFocusListener() {
		}

		@Override
		public void focusLost(FocusEvent event) {
			double percent;
			JTextField textField = (JTextField)event.getSource();
			String text = textField.getText();
			if (text == null) {
				text = "0";
			}
			if (!ContractualChargeDialog2.this.validateNumber(text, textField.getName())) {
				text = "0";
			}
			// The field shows the stored fraction times 100, so the comparison scales it the same
			// way. With 0.25 stored and "30" typed, 30 - 25 = 5, so 0.3 is stored and the total is
			// recomputed. Typing "25" leaves the charge untouched.
			if ((percent = BudgetUtil.parseAmount(text)) - ((ContractualCharge)ContractualChargeDialog2.this.getCharge()).getPercentage() * 100.0 != 0.0) {
				ContractualChargeDialog2.this.modified = true;
				((ContractualCharge)ContractualChargeDialog2.this.getCharge()).setPercentage(percent / 100.0);
				ContractualChargeDialog2.this.computeTotal();
			}
			// Reformatting happens on every focus loss, even when nothing was stored.
			textField.setText(ContractualChargeDialog.percentFormat.format(percent));
		}

		@Override
		public void focusGained(FocusEvent event) {
			try {
				JTextField textField = (JTextField)event.getSource();
				textField.selectAll();
			} catch (InternalException ex) {
			}
		}
	}

	private class ChargeTypeListener implements ItemListener {
		private ChargeTypeListener() {
		}

		@Override
		public void itemStateChanged(ItemEvent event) {
			try {
				ContractualChargeDialog2.this.setModified(true);
				ContractualChargeDialog2.refreshFieldStates(ContractualChargeDialog2.this);
				ContractualChargeDialog2.this.computeTotal();
			} catch (InternalException ex) {
			}
		}
	}

	class OptionsPanel
	extends JPanel {
		/**
		 * These initial selections are overwritten by populateFields from the charge's settings.
		 */
		public JCheckBox percentageBox = new JCheckBox("Display Percentage in Topsheet Description", true);
		public JCheckBox excludedBox = new JCheckBox("Display Excluded Amount in Topsheet Description", false);
		public boolean percentageShown = true;
		public boolean excludedShown = false;

		public OptionsPanel() {
			Insets insets = new Insets(3, 3, 3, 3);
			this.setBorder(EPUI.createTitledBorder("Topsheet Display and Misc Options"));
			new Column(this.percentageBox, this.excludedBox).setInsets(insets).makePanel(this);
			this.percentageBox.addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent event) {
					try {
						((ContractualCharge)ContractualChargeDialog2.this.getCharge()).setDisplayPercentage(event.getStateChange() == 1);
					} catch (EventException4 ex) {
					}
				}
			});
			this.excludedBox.addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent event) {
					((ContractualCharge)ContractualChargeDialog2.this.getCharge()).setDisplayExcluded(event.getStateChange() == 1);
				}
			});
		}
	}

	class ChargePanel
	extends FieldsPanel {
		private JLabel chargeTypeLabel = new TextLabel("Charge Type : ");
		private JLabel percentLabel = new TextLabel("Percentage : ");
		private JLabel flatFeeLabel = new TextLabel("Flat Fee : ");
		public JComboBox chargeTypeBox;
		public JTextField percentField;
		public JTextField flatFeeField;

		public ChargePanel() {
			this.totalLabel = new TextLabel("Total Charge : ");
			String[] chargeTypes = new String[]{"Percentage", "Flat Fee"};
			this.chargeTypeBox = new JComboBox(chargeTypes);
			this.percentField = new JTextField(15);
			// Alignment 4 is SwingConstants.RIGHT, so amounts are right aligned. Both fields start
			// disabled until refreshFieldStates enables the one for the charge type.
			this.percentField.setHorizontalAlignment(4);
			this.percentField.setEnabled(false);
			// The component names are the labels that the focus listeners and isValidInput pass to
			// validateNumber.
			this.percentField.setName("Percentage");
			this.flatFeeField = new JTextField(15);
			this.flatFeeField.setHorizontalAlignment(4);
			this.flatFeeField.setEnabled(false);
			this.flatFeeField.addKeyListener(new MaxLengthKeyListener(15));
			this.flatFeeField.setName("Flat Fee");
			this.chargeTypeBox.addItemListener(new ChargeTypeListener());
			this.percentField.addFocusListener(new PercentFocusListener());
			this.flatFeeField.addFocusListener(new FlatFeeFocusListener());
			this.setBorder(EPUI.createTitledBorder("Contractual Charge Information"));
			Insets insets = new Insets(3, 3, 3, 3);
			// Lays out four rows: name; charge type with percentage; flat fee; account with total.
			new Column(new Row(this.nameLabel, this.nameField, Part.SAME, Part.SAME), new Row(this.chargeTypeLabel, this.chargeTypeBox, this.percentLabel, this.percentField), new Row(this.flatFeeLabel, this.flatFeeField, null, null), new Row(this.accountLabel, this.accountField, this.totalLabel, this.getTotalField())).setInsets(insets).makePanel(this);
		}

		@Override
		public final void setTotal(Double total) {
			try {
				// After the base class shows the total, the field of the inactive type is
				// rewritten from the charge. A percentage charge refreshes the flat fee text, and
				// a flat fee charge refreshes the percentage text, shown as the fraction times
				// 100.
				super.setTotal(total);
				ContractualCharge charge = (ContractualCharge)ContractualChargeDialog2.this.getCharge();
				if (charge.getChargeType() == ContractualCharge.PERCENTAGE_TYPE) {
					this.flatFeeField.setText(ContractualChargeDialog.currencyFormat.format(charge.getFlatFee()));
				} else {
					this.percentField.setText(percentFormat.format(charge.getPercentage() * 100.0));
				}
			} catch (InternalException ex) {
			}
		}

		@Override
		public final void populate() {
			try {
				super.populate();
				ContractualCharge charge = (ContractualCharge)ContractualChargeDialog2.this.getCharge();
				// If the index changes, ChargeTypeListener fires, stores the type back and
				// recomputes the total. The explicit refreshFieldStates call below applies the
				// enabled states even when the index stays the same.
				this.chargeTypeBox.setSelectedIndex(charge.getChargeType());
				this.percentField.setText(percentFormat.format(charge.getPercentage() * 100.0));
				this.flatFeeField.setText(currencyFormat.format(charge.getFlatFee()));
				ContractualChargeDialog2.refreshFieldStates(ContractualChargeDialog2.this);
			} catch (InternalException ex) {
			}
		}

		/**
		 * The field of the chosen charge type must be empty or a number. validateNumber tells the
		 * user which field is not.
		 */
		@Override
		public final boolean isValidInput() {
			// Only the enabled field is checked. When the percentage field is disabled, the flat
			// fee field is used.
			JTextField field = this.percentField.isEnabled() ? this.percentField : this.flatFeeField;
			return field.getText() == null || field.getText().length() == 0 || ContractualChargeDialog2.this.validateNumber(field.getText(), field.getName());
		}

		@Override
		public final void save() {
			super.save();
			double amount = 0.0;
			ContractualCharge charge = (ContractualCharge)ContractualChargeDialog2.this.getCharge();
			// The type comes from the combo, and each non-empty field is stored whatever the type,
			// so the inactive value is kept as well. For example, "12.5" in the percentage field
			// is stored as 0.125.
			charge.setChargeType(this.chargeTypeBox.getSelectedIndex());
			if (!(this.percentField.getText() == null || this.percentField.getText().equals(""))) {
				amount = BudgetUtil.parseAmount(this.percentField.getText());
				charge.setPercentage(amount / 100.0);
			}
			if (!(this.flatFeeField.getText() == null || this.flatFeeField.getText().equals(""))) {
				amount = BudgetUtil.parseAmount(this.flatFeeField.getText());
				charge.setFlatFee(amount);
			}
		}
	}

}
