// Stand-in for the maker's com.bradania.ui.EPPasswordField: a JPasswordField.
package com.bradania.ui;

import javax.swing.JPasswordField;

public class EPPasswordField extends JPasswordField {
	public EPPasswordField(int columns) {
		super(columns);
	}
}
