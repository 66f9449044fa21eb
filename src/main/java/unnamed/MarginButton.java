package unnamed;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Button with a label and its own margin (top, left, bottom, right), used for the small keypad and
 * icon buttons of the formula, fringe and group dialogs.
 */
public class MarginButton extends JButton {

	public MarginButton(String text, int top, int left, int bottom, int right) {
		super(text);
		setMargin(new Insets(top, left, bottom, right));
	}
}
