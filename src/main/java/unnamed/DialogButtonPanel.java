/*
 * Builds a right-aligned OK/Cancel button row for the license dialogs. The buttons are exposed
 * both as public fields and through accessors, so callers attach their own listeners.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Button panel containing OK and Cancel buttons
 * 
 */
public class DialogButtonPanel extends JPanel {
	public javax.swing.JButton okButton = new JButton("OK");
	public javax.swing.JButton cancelButton = new JButton("Cancel");

	public DialogButtonPanel() {

		// The constructor replaces the buttons created by the field initializers, so the visible
		// OK button is labelled "Ok". Listeners must be attached after construction to reach these
		// instances.
		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");
		okButton.setMnemonic('o');
		cancelButton.setMnemonic('c');

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(cancelButton);

		setBorder(EPUI.createTitledBorder(""));
		setLayout(new BorderLayout());
		// "East" places the button box at the right edge of the BorderLayout.
		add(buttonBox, "East");
	}

	public javax.swing.JButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(javax.swing.JButton newCancelButton) {
		try {
			cancelButton = newCancelButton;
		} catch (ButtonException2 e) {
		}
	}

	public javax.swing.JButton getOkButton() {
		return okButton;
	}

	public void setOkButton(javax.swing.JButton newOkButton) {
		try {
			okButton = newOkButton;
		} catch (ButtonException2 e) {
		}
	}
}
