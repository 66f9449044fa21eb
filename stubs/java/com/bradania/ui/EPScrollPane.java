// Stand-in for the maker's com.bradania.ui.EPScrollPane: a JScrollPane.
package com.bradania.ui;

import java.awt.Component;

import javax.swing.JScrollPane;

public class EPScrollPane extends JScrollPane {
	public EPScrollPane(Component view) {
		super(view);
	}
}
