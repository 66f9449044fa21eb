/*
 * Shows the newly built deactivation key in a modal dialog, with explanatory text and a button
 * that carries the key for returning it on the licensing website. Because the dialog is modal over
 * its owner, the caller's setVisible(true) blocks until it closes. Its button row reuses
 * DialogButtonPanel with Cancel hidden, so only OK or the window close can end it, and both
 * dispose it.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Dialog to display deactivation confirmation key
 */
public class DeactivationConfirmDialog extends JDialog {

	private KeyDisplayPanel kdp;

	private DialogButtonPanel bp;

	public DeactivationConfirmDialog(JDialog mainDialog, String deactivationKey) {
		// The third argument, true, makes the dialog modal. DeactivationDialog.confirmDeactivation
		// relies on this to wait before disposing itself and firing its callback.
		super(mainDialog, "Deactivation  Confirmation", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.kdp = new KeyDisplayPanel(deactivationKey);
		this.bp = new DialogButtonPanel();
		
		// hide the cancel button
		bp.getCancelButton().setVisible(false);

		// OK only disposes the dialog; the caller has already stored the key before showing it. A
		// DialogCloseException from dispose is discarded.
		bp.getOkButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dispose();
				} catch (DialogCloseException ex) {
				}
			}
		});

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		// The key panel spans grid rows 1 to 7, and the button panel sits in row 8 below it. Both
		// stretch horizontally across two columns.
		cp.add(kdp, new GridBagConstraints(1, 1, 2, 7, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(1, 1, 1, 1), 0, 0));
		cp.add(bp, new GridBagConstraints(1, 8, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(1, 1, 1, 1), 0, 0));

	}

	/**
	 * Panel to display the deactivation key
	 */
	class KeyDisplayPanel extends JPanel {
		/**
		 * Nine labels: index 0 shows the key, and indexes 2 and 3 frame the button on a single
		 * row.
		 */
		private final int lineCount = 9;
		private JLabel lb[] = new JLabel[lineCount];

		private JButton returnKeyButton;

		public KeyDisplayPanel(String deactivationKey) {

			for (int i = 0; i < lineCount; i++)
				lb[i] = new JLabel();

			returnKeyButton = new JButton("Return Activation Key");
			returnKeyButton.setForeground(Color.blue);
			returnKeyButton.setFont((returnKeyButton.getFont()).deriveFont(
					Font.PLAIN));
			returnKeyButton.setBorder(new LineBorder(Color.lightGray.brighter(),
					1));

			lb[0].setText("Deactivation key is " + deactivationKey + ".");
			lb[1].setText("This code will also appear in your 'About Dialog'");
			lb[2].setText("Click on ");
			lb[3].setText(" to complete the license");
			lb[4].setText("deactivation. Once you have returned the license to the");
			lb[5].setText("Acme Web-Server you will be able to activate it again in");
			lb[6].setText("the future from this or another computer.");
			lb[7].setText("If you do not have an internet connection you may contact");
			lb[8].setText("our Customer Support at 800-555-0100 or 818-555-0102.");

			setBorder(EPUI.createTitledBorder(""));
			setLayout(new GridBagLayout());

			// Rows 0–1 and 4–9 hold full-width labels spanning three columns, with 5-pixel
			// vertical struts in rows 2 and 7.
			add(lb[0], new GridBagConstraints(1, 0, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));
			add(lb[1], new GridBagConstraints(1, 1, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));

			add(Box.createVerticalStrut(5), new GridBagConstraints(1, 2, 3, 1,
					0, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

			// Row 3 reads as one sentence across columns 1 to 3: label 2, then the button, then
			// label 3.
			add(lb[2], new GridBagConstraints(1, 3, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));
			add(returnKeyButton, new GridBagConstraints(2, 3, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));
			add(lb[3], new GridBagConstraints(3, 3, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));

			add(lb[4], new GridBagConstraints(1, 4, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));
			add(lb[5], new GridBagConstraints(1, 5, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));
			add(lb[6], new GridBagConstraints(1, 6, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));

			add(Box.createVerticalStrut(5), new GridBagConstraints(1, 7, 3, 1,
					0, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

			add(lb[7], new GridBagConstraints(1, 8, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));
			add(lb[8], new GridBagConstraints(1, 9, 3, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(1, 1, 1, 1), 0, 0));

			// The button's action gets the website URL and LicenseInfo2.cdKey. Through setHostId
			// it also gets the same deactivation key that label 0 displays.
			BrowserLaunchAction bla = new BrowserLaunchAction("Deactivate",
					LicenseStrings.websiteUrl, LicenseInfo2.cdKey);
			bla.setHostId(deactivationKey);
			returnKeyButton.addActionListener(bla);
		}
	}

}
