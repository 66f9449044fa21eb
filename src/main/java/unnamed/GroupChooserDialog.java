/*
 * Shows a modal dialog that asks for one target group from a combo box, worded for either merging
 * or moving according to mode. The constructor only lays the dialog out and packs it, so the
 * caller must make it visible. Once it closes, the caller reads isConfirmed and getSelectedTarget.
 * Any button press records the outcome and disposes the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GroupChooserDialog extends JDialog implements ActionListener
{
	public static final int MODE_MERGE = 0;

	public static final int MODE_MOVE = 1;

	private ButtonBarPanel buttonPanel = new ButtonBarPanel();

	private boolean confirmed = false;

	/**
	 * This initial combo is replaced in the constructor by one filled from groups, and the
	 * replacement is the one added to the panel.
	 */
	private JComboBox targetCombo = new JComboBox();

	private String selectedTarget = "";

	// mode is MODE_MERGE or MODE_MOVE
	public GroupChooserDialog(JDialog parent, int mode, ArrayList groups)
	{
		super(parent);

		int horizontalGap = 5;

		int verticalGap = 5;

		// context sensitive GUI elements
		JLabel label = new JLabel();

		JPanel panel = new JPanel(new BorderLayout(horizontalGap, verticalGap));

		// this is all context sensitive
		String labelText = "Selected items will be merged to:";

		String title = "Merge Global Groups";

		// Any mode other than MODE_MOVE, including values outside both constants, keeps the merge
		// wording.
		switch (mode)
		{
			case MODE_MOVE:
			{
				labelText = "Selected items will be moved to:";
				title = "Move Globals";
				break;
			}
		}

		selectedTarget = "";

		// The combo holds the elements of groups as given; OK later casts the selection to String,
		// so groups must hold Strings or OK throws ClassCastException.
		targetCombo = new JComboBox(groups.toArray());

		// context sensitive GUI elements
		label.setText(labelText);

		label.setVerticalAlignment(SwingConstants.CENTER);

		buttonPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		buttonPanel.getOkButton().addActionListener(this);
		buttonPanel.getCancelButton().addActionListener(this);

		// build the outline
		panel.add(label, BorderLayout.NORTH);
		panel.add(targetCombo, BorderLayout.CENTER);

		setTitle(title);
		getContentPane().setLayout(new BorderLayout(horizontalGap, verticalGap));
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setModal(true);

		pack();
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public String getSelectedTarget()
	{
		return selectedTarget;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// OK is recognised by comparing the button text with the action command, which for a
		// JButton defaults to its text unless a command has been set.
		if (buttonPanel.getOkButton().getText().equals(command))
		{
			// With an empty groups list the combo has no selection, so selectedTarget becomes
			// null.
			selectedTarget = (String) targetCombo.getSelectedItem();

			confirmed = true;
		}
		else
		{
			// anything else counts as cancel
			confirmed = false;
		}

		// in any of these cases, self disposal is in order...
		this.setVisible(false);

		this.dispose();
	}
}
