package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * An application action with a label and an icon path (loaded through IconCache); clicking runs
 * run(). The setters for the mnemonic and tool tip return the action so they can be chained.
 */
public abstract class BudgetAction extends AbstractAction {

	public BudgetAction(String name, String iconPath) {
		super(name);
		if (iconPath != null) {
			putValue(SMALL_ICON, IconCache.getInstance().loadIcon(iconPath));
		}
	}

	public abstract void run();

	public void actionPerformed(ActionEvent e) {
		run();
	}

	public String getText() {
		return (String) getValue(NAME);
	}

	public void setText(String text) {
		putValue(NAME, text);
	}

	public int getMnemonic() {
		Object key = getValue(MNEMONIC_KEY);
		return key instanceof Integer ? ((Integer) key).intValue() : 0;
	}

	public BudgetAction setMnemonic(int keyCode) {
		putValue(MNEMONIC_KEY, Integer.valueOf(keyCode));
		return this;
	}

	public BudgetAction setMnemonic(int keyCode, int index) {
		setMnemonic(keyCode);
		putValue(DISPLAYED_MNEMONIC_INDEX_KEY, Integer.valueOf(index));
		return this;
	}

	public BudgetAction setToolTip(String toolTip) {
		putValue(SHORT_DESCRIPTION, toolTip);
		return this;
	}

	public JButton createButton() {
		return new JButton(this);
	}
}
