// Stand-in for the maker's com.bradania.ui.EPPanel: a JPanel that keeps the background it shows
// when selected.
package com.bradania.ui;

import java.awt.Color;

import javax.swing.JPanel;

public class EPPanel extends JPanel {

	private Color selectedBackground;

	public EPPanel() {
		super();
	}

	public void setSelectedBackground(Color color) {
		selectedBackground = color;
	}
}
