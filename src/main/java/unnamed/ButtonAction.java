package unnamed;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * An action that builds its own button or menu item. NAME holds the full label, SHORT_NAME the
 * short one shown on buttons.
 */
public abstract class ButtonAction extends AbstractAction {
	public static final String SHORT_NAME = "ShortName";

	public AbstractButton toButton(ButtonStyle style) {
		JButton button = new JButton(this);
		if (style == ButtonStyle.SHORT_NAME_ONLY) {
			Object shortName = getValue(SHORT_NAME);
			button.setText(shortName != null ? shortName.toString() : (String) getValue(NAME));
			button.setIcon(null);
		}
		return button;
	}

	public JMenuItem createMenuItem(LabelStyle style) {
		JMenuItem item = new JMenuItem(this);
		if (style == LabelStyle.NAME_ONLY) {
			item.setIcon(null);
		}
		return item;
	}
}
