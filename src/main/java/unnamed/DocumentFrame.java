/*
 * Lists one Report's budget charges in a two-column table: either the applied credits or the other
 * contractual charges, fixed by the constructor flag. setDocumentAndRefresh swaps the document,
 * and refreshView rebuilds the shared items list that ItemTableModel reads row by row. A
 * double-click or Edit opens the selected item through ContractualChargeDialog.createDialog, and
 * the list is rebuilt afterwards.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Modeless list of the budget's contractual charges, or of its applied credits. Each record opens
 * in its own ContractualChargeDialog2 or AppliedCreditDialog.
 */
public class DocumentFrame extends JDialog {
	/**
	 * Fixed for the life of the window: true keeps only BudgetItem2 entries, and false keeps every
	 * other BudgetItem.
	 */
	private final boolean appliedCredits;
	private Report document;
	/**
	 * Backing list of the table model; table row i is items.get(i), since no sorter reorders the
	 * view.
	 */
	private final ArrayList<BudgetItem> items = new ArrayList<BudgetItem>();
	private final ItemTableModel model = new ItemTableModel();
	private final JTable table = new JTable(model);
	private final JButton editButton = new JButton("Edit...");
	private final JButton closeButton = new JButton("Close");

	public DocumentFrame(JFrame parent, boolean appliedCredits) {
		super(parent, false);
		this.appliedCredits = appliedCredits;
		setTitle(getKindName() + " - No Document");
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					editSelected();
			}
		});
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSelected();
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the window, so the same instance can be shown again and pointed at
				// another document.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(editButton);
		buttons.add(closeButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(500, 300));
		pack();
		EPUI.center(this);
	}

	private String getKindName() {
		return appliedCredits ? "Applied Credits" : "Contractual Charges";
	}

	/**
	 * With force false, passing the same document does nothing.
	 */
	public void setDocumentAndRefresh(Report doc, boolean force) {
		// Compared by reference, so an equal but distinct Report still triggers a refresh.
		if (this.document != doc || force) {
			this.document = doc;
			setTitle(getKindName() + " - " + (doc == null ? "No Document" : doc.getDisplayName()));
			refreshView();
		}
	}

	/**
	 * Rebuilds the list from the budget's charges: the credits (BudgetItem2) or the other charges.
	 */
	public void refreshView() {
		items.clear();
		if (document != null && document.getCharges() != null) {
			Object[] all = document.getCharges().toArray();
			for (int i = 0; i < all.length; i++) {
				// Entries that are not BudgetItem are skipped whatever the flag. For example, with
				// appliedCredits true, a BudgetItem2 passes (true == true) and a plain BudgetItem
				// fails (false == true).
				if (all[i] instanceof BudgetItem && (all[i] instanceof BudgetItem2) == appliedCredits)
					items.add((BudgetItem) all[i]);
			}
		}
		// Must follow the rebuild so the table rereads its row count and cells from the new list.
		model.fireTableDataChanged();
		refreshState();
	}

	public void refreshState() {
		// Depends only on the list, not on a selection; editSelected itself returns when no row is
		// selected.
		editButton.setEnabled(!items.isEmpty());
	}

	private void editSelected() {
		int row = table.getSelectedRow();
		// getSelectedRow gives -1 with no selection; the upper bound guards a selection left over
		// from before a rebuild.
		if (row < 0 || row >= items.size() || document == null)
			return;
		ContractualChargeDialog dialog = ContractualChargeDialog.createDialog(
				BudgetAppState.getInstance().getMainFrame(), document.getDisplayName(), items.get(row), false);
		if (dialog == null)
			return;
		dialog.pack();
		EPUI.center(dialog);
		dialog.setVisible(true);
		// Runs once setVisible returns and rebuilds the list from the document's current charges.
		refreshView();
	}

	class ItemTableModel extends AbstractTableModel {
		private final String[] columns = { "Name", "Account Number" };

		public int getRowCount() {
			return items.size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int column) {
			return columns[column];
		}

		public Object getValueAt(int row, int column) {
			BudgetItem item = items.get(row);
			return column == 0 ? item.getName() : item.getAccountNumber();
		}
	}
}
