/*
 * Rebuilds a combo box's item list from each array change event, and treats changed and reset
 * notifications the same way. After the rebuild it reselects the item that was selected before.
 */
package unnamed;

import javax.swing.JComboBox;

/**
 * Keeps a combo box's items in step with the items of a changed array.
 */
public class ComboBoxUpdater implements ArrayChangeListener {
	public JComboBox combo;
	
	public ComboBoxUpdater(JComboBox combo) {
		this.combo = combo;
	}
	
	public void contentsChanged(ArrayChangeEvent event) {
		try {
			updateItems(event);
		} catch (ComboUpdateFailure e) {}
	}
	
	public void contentsReset(ArrayChangeEvent event) {
		try {
			updateItems(event);
		} catch (ComboUpdateFailure e) {}
	}
	
	/**
	 * The selection is read first because removeAllItems clears it. Items are re-added in the
	 * event array's order.
	 */
	public final void updateItems(ArrayChangeEvent event) {
		try {
			Object selItem = combo.getSelectedItem();
			combo.removeAllItems();
			Object[] items = event.getItems();
			for (int i = 0; i < items.length; i++) {
				combo.addItem(items[i]);
			}
			combo.setSelectedItem(selItem);
		} catch (ComboUpdateFailure e) {}
	}
}
