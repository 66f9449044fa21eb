// Stand-in for the maker's com.bradania.ui.EPSplashScreen: an undecorated window, shown centred at
// construction, with the image and a status line.
package com.bradania.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class EPSplashScreen extends JWindow {

	private final JLabel status = new JLabel(" ");

	public EPSplashScreen(ImageIcon image) {
		getContentPane().add(new JLabel(image), BorderLayout.CENTER);
		status.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		getContentPane().add(status, BorderLayout.SOUTH);
		pack();
		EPUI.center(this);
		setVisible(true);
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
