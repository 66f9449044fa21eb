/*
 * A modal dialog for merging global groups: a checkbox list picks the source groups and a combo
 * box picks the target. The constructor builds the layout, fills the list and combo in the same
 * order as the given groups, sets the Merge button state, and then blocks in setVisible(true)
 * until the dialog is disposed. Clicks on a list row flip that item's checked flag, and the Merge
 * button is re-evaluated after every toggle and every combo change. After construction returns,
 * getResult gives the target group id as a string (null if cancelled or closed) and
 * getSelectedNames gives the checked ids.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class MergeGroupsDialog extends JDialog
{
	/**
	 * The list and the items field hold the same GroupItem objects, so toggling an item changes
	 * what the renderer draws on the next repaint.
	 */
	private final JList groupList = new JList();

	private JComboBox targetCombo = new JComboBox();

	private ArrayList items = new ArrayList();

	private ButtonBarPanel buttonPanel = new ButtonBarPanel();

	/**
	 * Index i of groups, of items and of the combo all refer to the same group, because
	 * populateItems fills them in one loop; confirmMerge relies on this to map the combo index
	 * back to a group.
	 */
	private ArrayList groups;

	private ArrayList existingIds;

	/**
	 * Stays null unless the merge is confirmed, so closing the window or cancelling both leave it
	 * null.
	 */
	private String result = null;

	public MergeGroupsDialog(JDialog parent, ArrayList groups, ArrayList existingIds)
	{
		super(parent);

		this.groups = groups;
		this.existingIds = existingIds;

		// populateItems must run before refreshMergeButton, because the refresh reads the checked
		// items and the combo selection.
		layoutComponents();
		populateItems();
		refreshMergeButton();

		setSize(new Dimension(250, 340));
		setTitle("Merge Global Groups");
		setModal(true);
		EPUI.center(this);
		// Because the dialog is modal, this call does not return until dispose() runs, so the
		// caller reads getResult only after the user has decided.
		setVisible(true);
	}

	public String getResult()
	{
		return result;
	}

	/**
	 * Despite its name, this returns the checked groups' ids, not their display names, in list
	 * order; the array is empty if nothing is checked.
	 */
	public String[] getSelectedNames()
	{
		try
		{
			GroupItem[] selected = getCheckedItems();
			String[] result = new String[selected.length];

			for (int i = 0; i < selected.length; i++)
			{
				result[i] = selected[i].getId();
			}

			return result;
		}
		catch (ActionFailedException ex)
		{
			return null;
		}
	}

	private final void populateItems()
	{
		boolean itemChecked = false;

		for (int i = 0; i < groups.size(); i++)
		{
			GroupData g = (GroupData) groups.get(i);

			targetCombo.addItem(g.getGroupName());

			// add item as checked if matching id is in existingIds
			itemChecked = false;

			// Ids are turned into strings with + "" and compared with equals, so an entry in
			// existingIds matches only if it is an equal String. For example, id 7 becomes "7" and
			// matches a "7" entry. The break stops at the first match.
			for (int j = 0; j < existingIds.size(); j++)
			{
				if (existingIds.get(j).equals(g.getId() + ""))
				{
					itemChecked = true;

					break;
				}

			}

			items.add(new GroupItem(g.getGroupName(), g.getId() + "", itemChecked));
		}

		// The list model is built from an array of the same GroupItem references, not copies, so
		// later toggles on items show up in the list.
		groupList.setListData(items.toArray(new GroupItem[0]));
	}

	private final GroupItem[] getCheckedItems()
	{
		// collect the checked items
		ArrayList list = new ArrayList();
		GroupItem item = null;

		for (int i = 0; i < items.size(); i++)
		{
			item = (GroupItem) items.get(i);

			if (item.isSelected())
			{
				list.add(item);
			}
		}

		// Preserves list order; returns an empty array when nothing is checked.
		return (GroupItem[]) list.toArray(new GroupItem[0]);
	}

	private final void refreshMergeButton()
	{
		// disable Merge button based on a variety of conditions
		GroupItem[] selected = getCheckedItems();

		// Merge is allowed when two or more groups are checked, even if the target is among them.
		// For example, with "A" and "B" checked and target "A", the button is enabled.
		if (selected.length == 0)
		{
			// error!
			buttonPanel.getOkButton().setEnabled(false);
		}
		else if (selected.length == 1)
		{
			// a group cannot be merged into itself
			if (selected[0].getName().equals(targetCombo.getSelectedItem()))
			{
				// error!
				buttonPanel.getOkButton().setEnabled(false);
			}
			else
			{
				// ok!
				buttonPanel.getOkButton().setEnabled(true);
			}
		}
		else
		{
			// ok!
			buttonPanel.getOkButton().setEnabled(true);
		}
	}

	/**
	 * Callers pass the result of locationToIndex, which gives the nearest row, so a click below
	 * the last row toggles the last item.
	 */
	private final void toggleItem(int index)
	{
		try
		{
			// locationToIndex gives -1 when the list is empty
			if (index < 0)
			{
				return;
			}

			GroupItem item = (GroupItem) items.get(index);

			item.toggleSelected();

			refreshMergeButton();

			// The list model is not notified of the change, so an explicit repaint is needed for
			// the checkbox to redraw.
			groupList.repaint();
		}
		catch (ActionFailedException ex)
		{
		}
	}

	private final void confirmMerge()
	{
		String confirmText = "This will Merge the Globals from the selected Global Group(s) into "
				+ "Global Group \"" + ((GroupData) groups.get(targetCombo.getSelectedIndex())).getGroupName() + "\"."
				+ "\nThis action cannot be undone." + "\nAre you sure you want to continue?";

		// If the user declines the confirmation, the dialog stays open and result keeps its
		// previous value.
		if (EPUI.getConfirmation(this, confirmText))
		{
			result = ((GroupData) groups.get(targetCombo.getSelectedIndex())).getId() + "";

			dispose();
		}
	}

	private final void cancel()
	{
		try
		{
			// null says done
			result = null;

			dispose();
		}
		catch (ActionFailedException ex)
		{
		}
	}

	private final void layoutComponents()
	{
		try
		{
			// outer container
			Box listBox = new Box(BoxLayout.Y_AXIS);
			JScrollPane scroller = new JScrollPane();
			scroller.setViewportView(groupList);

			groupList.setCellRenderer(new GroupCellRenderer());
			groupList.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					try
					{
						// The whole row acts as the toggle, because the checkbox drawn by the
						// renderer is only painted and never receives clicks.
						int i = getGroupList(MergeGroupsDialog.this).locationToIndex(e.getPoint());

						toggleItemAt(MergeGroupsDialog.this, i);
					}
					catch (ActionFailedException ex)
					{
					}
				}
			});

			JPanel groupPanel = new JPanel();

			groupPanel.setLayout(new BorderLayout());

			Box groupBox = new Box(BoxLayout.Y_AXIS);

			Box groupLabelBox = new Box(BoxLayout.X_AXIS);
			groupLabelBox.add(new JLabel("Select Groups to Merge:"));
			groupLabelBox.add(Box.createHorizontalGlue());
			groupBox.add(groupLabelBox);

			groupBox.add(Box.createVerticalStrut(3));
			groupBox.add(scroller);
			groupBox.add(Box.createVerticalGlue());

			groupPanel.add(groupBox, BorderLayout.NORTH);

			listBox.add(groupPanel);

			listBox.add(Box.createVerticalStrut(20));

			JPanel comboPanel = new JPanel();
			comboPanel.setLayout(new BorderLayout());

			Box comboBox = new Box(BoxLayout.Y_AXIS);

			Box comboLabelBox = new Box(BoxLayout.X_AXIS);
			comboLabelBox.add(new JLabel("Select Group to Merge to:"));
			comboLabelBox.add(Box.createHorizontalGlue());
			comboBox.add(comboLabelBox);

			comboBox.add(Box.createVerticalStrut(3));
			comboBox.add(targetCombo);
			targetCombo.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						onTargetChanged(MergeGroupsDialog.this);
					}
					catch (ActionFailedException ex)
					{
					}
				}
			});
			comboBox.add(Box.createVerticalGlue());

			comboPanel.add(comboBox, BorderLayout.NORTH);

			listBox.add(comboPanel);

			JPanel contents = new JPanel();
			contents.setLayout(new BorderLayout());
			contents.setBorder(new EmptyBorder(10, 10, 10, 10));

			contents.add(listBox, BorderLayout.NORTH);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(contents, BorderLayout.NORTH);

			// The anonymous listeners go through the public static helpers at the bottom of the
			// class, which forward to the private methods on the given dialog.
			buttonPanel.getOkButton().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						onConfirm(MergeGroupsDialog.this);
					}
					catch (ActionFailedException ex)
					{
					}
				}
			});
			buttonPanel.getCancelButton().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						onCancel(MergeGroupsDialog.this);
					}
					catch (ActionFailedException ex)
					{
					}
				}
			});

			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			// Closing the window disposes the dialog without touching result, which gives the same
			// outcome as Cancel.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
		catch (ActionFailedException ex)
		{
		}
	}

	/**
	 * Builds fresh components for each call. It ignores isSelected and cellHasFocus and always
	 * paints white, so only the checkbox shows state.
	 */
	private class GroupCellRenderer implements ListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			try
			{
				JPanel rendererPanel = new JPanel();
				rendererPanel.setBackground(Color.WHITE);

				Box labelPanel = new Box(BoxLayout.X_AXIS);
				GroupItem item = (GroupItem) value;
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(item.isSelected());
				checkBox.setBackground(Color.WHITE);
				labelPanel.add(checkBox);
				labelPanel.add(Box.createHorizontalStrut(3));
				labelPanel.add(new JLabel(item.getName()));
				labelPanel.add(Box.createHorizontalGlue());

				rendererPanel.setLayout(new BorderLayout());
				rendererPanel.add(labelPanel, BorderLayout.NORTH);

				return rendererPanel;

			}
			catch (ActionFailedException ex)
			{
				return null;
			}
		}
	}

	/**
	 * Only toggleSelected changes an item after it is built; the name is used for display and for
	 * the same-target check, and the id is what is returned.
	 */
	private class GroupItem
	{
		private String name;

		private String id;

		private boolean selected;

		public GroupItem(String name, String id, boolean selected)
		{
			this.name = name;
			this.id = id;
			this.selected = selected;
		}

		public String getName()
		{
			return name;
		}

		public boolean isSelected()
		{
			return selected;
		}

		public String getId()
		{
			return id;
		}

		public void toggleSelected()
		{
			try
			{
				selected = !selected;
			}
			catch (ActionFailedException ex)
			{
			}
		}
	}

	public static JList getGroupList(MergeGroupsDialog target)
	{
		return target.groupList;
	}

	public static void toggleItemAt(MergeGroupsDialog target, int i)
	{
		try
		{
			target.toggleItem(i);
		}
		catch (ActionFailedException ex)
		{
		}
	}

	public static void onTargetChanged(MergeGroupsDialog target)
	{
		target.refreshMergeButton();
	}

	public static void onConfirm(MergeGroupsDialog target)
	{
		target.confirmMerge();
	}

	public static void onCancel(MergeGroupsDialog target)
	{
		target.cancel();
	}
}
