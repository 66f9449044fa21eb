/*
 * Builds a modal dialog with one checkbox per report section and per report column, each preset
 * from the PrintOptions it is given. Each section box is paired with a Runnable that later pushes
 * the box's state through its setter. Each column box is kept beside its ColumnKind in two
 * parallel lists. Nothing reaches PrintOptions until OK: apply clears the section list, runs the
 * section setters in the order they were added, copies the column and indent states, and then
 * saves. Cancel and the window's close button only dispose the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * File > Print Setup: chooses the report sections and the report columns held by PrintOptions.
 * OK applies them and saves them with PrintOptions.saveSettings.
 */
public class PrintSetupDialog extends JDialog {
	private final PrintOptions options;
	/**
	 * Run by apply in insertion order, so the order of the addSection calls below is the order in
	 * which sections are rebuilt.
	 */
	private final ArrayList<Runnable> sectionSetters = new ArrayList<Runnable>();
	/**
	 * Parallel to columnKinds: entry i of one belongs with entry i of the other. Only addColumn
	 * adds to either list, and it adds to both, so their sizes stay equal.
	 */
	private final ArrayList<JCheckBox> columnBoxes = new ArrayList<JCheckBox>();
	private final ArrayList<ColumnKind> columnKinds = new ArrayList<ColumnKind>();
	private final JCheckBox indentBox;

	private PrintSetupDialog(JFrame owner, PrintOptions options) {
		// The true flag makes the dialog modal, so setVisible(true) in showDialog does not return
		// until the dialog is disposed.
		super(owner, "Print Setup", true);
		this.options = options;

		// Listed in the order PrintOptions builds its sections, which is the order they print in.
		JPanel sections = new JPanel(new GridLayout(0, 1));
		sections.setBorder(BorderFactory.createTitledBorder("Sections"));
		addSection(sections, "Topsheet", options::getShowTpsHeader, options::setShowTpsHeader);
		addSection(sections, "Include Credits", options::getIncludeCredits, options::setIncludeCredits);
		addSection(sections, "Accounts", options::getShowAccounts, options::setShowAccounts);
		addSection(sections, "Details", options::getShowDetails, options::setShowDetails);
		addSection(sections, "Fourth Levels", options::getShow4thLevel, options::setShow4thLevel);
		addSection(sections, "Globals", options::getShowGlobalTable, options::setShowGlobalTable);
		addSection(sections, "Currencies", options::getShowCurrencyTable, options::setShowCurrencyTable);
		// The applied-credit section follows its own selection, which this dialog keeps.
		sectionSetters.add(() -> options.setAccountSelection(options.getAccountSelection()));
		addSection(sections, "Chart of Accounts", options::getShowChartOfAccounts, options::setShowChartOfAccounts);
		addSection(sections, "Groups", options::getShowGroupTable, options::setShowGroupTable);
		addSection(sections, "Units", options::getShowUnitTable, options::setShowUnitTable);
		addSection(sections, "Fringe Summary", options::getShowFringeSummary, options::setShowFringeSummary);
		addSection(sections, "Locations", options::getShowLocationTable, options::setShowLocationTable);
		addSection(sections, "Shortcuts", options::getShowShortcutTable, options::setShowShortcutTable);
		addSection(sections, "Notes", options::getShowNotes, options::setShowNotes);
		addSection(sections, "Fringes", options::getShowFringeTable, options::setShowFringeTable);
		addSection(sections, "Sets", options::getShowSetTable, options::setShowSetTable);
		addSection(sections, "Budget Summary", options::getShowBudgetSummary, options::setShowBudgetSummary);

		// The columns saved by PrintOptions.saveSettings.
		JPanel columns = new JPanel(new GridLayout(0, 1));
		columns.setBorder(BorderFactory.createTitledBorder("Columns"));
		addColumn(columns, "Account Number", ColumnKind.ACCOUNT_NUMBER);
		addColumn(columns, "Line Number", ColumnKind.LINE_NUMBER);
		addColumn(columns, "Aggregate Fringe", ColumnKind.AGGR_FRINGE);
		addColumn(columns, "Fringes", ColumnKind.FRINGES);
		addColumn(columns, "Groups", ColumnKind.GROUPS);
		addColumn(columns, "Location", ColumnKind.LOCATION);
		addColumn(columns, "Set", ColumnKind.SET);
		addColumn(columns, "Description", ColumnKind.DESCRIPTION);
		addColumn(columns, "Amount", ColumnKind.AMOUNT);
		addColumn(columns, "Units", ColumnKind.UNITS);
		addColumn(columns, "X", ColumnKind.X);
		addColumn(columns, "Units 2", ColumnKind.UNIT2);
		addColumn(columns, "Currency", ColumnKind.CURRENCY);
		addColumn(columns, "Rate", ColumnKind.RATE);
		addColumn(columns, "Units 3", ColumnKind.UNIT3);
		addColumn(columns, "Fourth Multiplier", ColumnKind.FOURTH_MULTIPLIER);
		addColumn(columns, "Units 4", ColumnKind.UNIT4);
		addColumn(columns, "Original and Variance", ColumnKind.ORIGINAL_AND_VARIANCE);
		// Not a ColumnKind, so it is kept apart from the parallel lists and applied on its own in
		// apply.
		indentBox = new JCheckBox("Indent Detail Lines", options.isIndented());
		columns.add(indentBox);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		JPanel lists = new JPanel(new GridLayout(1, 2));
		lists.add(sections);
		lists.add(columns);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter runs OK, so the choices are applied and saved.
		getRootPane().setDefaultButton(okButton);
		// Closing the window skips apply, so it discards every change, just as Cancel does.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	private void addSection(JPanel panel, String label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
		// The initial state is read once, here; later changes to the options while the dialog is
		// open do not update the box.
		JCheckBox box = new JCheckBox(label, getter.get());
		panel.add(box);
		// The lambda captures the box itself, so the state it reads is the one at apply time, not
		// at creation.
		sectionSetters.add(() -> setter.accept(box.isSelected()));
	}

	private void addColumn(JPanel panel, String label, ColumnKind kind) {
		// Column visibility is read once, when the box is created.
		JCheckBox box = new JCheckBox(label, options.getColumnVisible(kind));
		panel.add(box);
		columnBoxes.add(box);
		columnKinds.add(kind);
	}

	/**
	 * The section setters append a section when switched on, so the list is emptied and rebuilt in
	 * order.
	 */
	private void apply() {
		// Without this reset, the setters would append sections to the old list. With only
		// Topsheet and Details checked, the rebuilt list holds just those two, in that order.
		options.setSections(new ArrayList<SheetSource>());
		for(Runnable setter : sectionSetters) {
			// This also runs the applied-credit entry, which sets the stored account selection
			// again, so that section keeps its place between Currencies and Chart of Accounts.
			setter.run();
		}
		for(int i = 0; i < columnBoxes.size(); i++) {
			options.setColumnVisible(columnKinds.get(i), columnBoxes.get(i).isSelected());
		}
		options.setIndented(indentBox.isSelected());
		// Runs after every setter, so the saved settings match what the dialog shows.
		options.saveSettings();
	}

	public static void showDialog(JFrame owner, PrintOptions options) {
		// A new dialog is built on each call, so no state carries over from one opening to the
		// next.
		new PrintSetupDialog(owner, options).setVisible(true);
	}
}
