// Stand-in for the maker's com.bradania.ui.EPComboBox: a JComboBox.
package com.bradania.ui;

import javax.swing.JComboBox;

public class EPComboBox extends JComboBox<Object> {
	public EPComboBox() {
		super();
	}
}
