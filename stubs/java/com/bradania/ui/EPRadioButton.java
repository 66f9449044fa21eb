// Stand-in for the maker's com.bradania.ui.EPRadioButton: a JRadioButton.
package com.bradania.ui;

import javax.swing.JRadioButton;

public class EPRadioButton extends JRadioButton {
	public EPRadioButton() {
		super();
	}
}
