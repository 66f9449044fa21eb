/*
 * Builds the toolbar of the globals report: seven icon buttons whose tooltips read New Global
 * Group, Merge Global Groups, New Global, Delete, Move Global, Move Up and Move Down, a
 * recalculate button, and two radio buttons that choose whether globals are shown by value or by
 * name. The constructor wires each of the seven icon buttons and both radios to the one listener
 * passed in, for clicks and for the keystroke looked up under DATA_RECALCULATE, and then disables
 * the buttons that need a selection. Callers then switch buttons on and off through the
 * set…Enabled methods and read them back through the is…Enabled methods. populateSheet colours
 * negative values red when the print setup asks for it, and getReportTitle supplies the report
 * caption.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

public class GlobalToolBar extends ReportToolBar
{
	/**
	 * The label constants serve as both tooltip text and component name, so the shared listener
	 * can tell the sources apart by getName().
	 */
	public static final java.lang.String newGroupLabel = "New Global Group";

	public static final java.lang.String mergeGroupsLabel = "Merge Global Groups";

	public static final java.lang.String newGlobalLabel = "New Global";

	public static final java.lang.String deleteLabel = "Delete";

	public static final java.lang.String moveGlobalLabel = "Move Global";

	public static final java.lang.String moveUpLabel = "Move Up";

	public static final java.lang.String moveDownLabel = "Move Down";

	public static final java.lang.String displayByLabel = "Display Globals in budget by: ";

	public static final java.lang.String valueLabel = "Value";

	public static final java.lang.String nameLabel = "Name";

	/**
	 * The constructor binds its actions under the literal "f9", which is the same text as this
	 * constant.
	 */
	public static final java.lang.String f9Key = "f9";

	/**
	 * Five icons are built by wrapping EPUI.getImage in a new ImageIcon, while the up and down
	 * icons come from IconCache.
	 */
	private ImageIcon groupAddIcon = new ImageIcon(EPUI.getImage("common/globalgroupadd16.png"));

	private ImageIcon groupMergeIcon = new ImageIcon(EPUI.getImage("common/globalgroupmerge16.png"));

	private ImageIcon globalAddIcon = new ImageIcon(EPUI.getImage("common/globaladd16.png"));

	private ImageIcon deleteIcon = new ImageIcon(EPUI.getImage("common/delete16.gif"));

	private ImageIcon moveIcon = new ImageIcon(EPUI.getImage("common/globalmove16.png"));

	private ImageIcon upIcon = IconCache.getInstance().loadIcon("common/up16.png");

	private ImageIcon downIcon = IconCache.getInstance().loadIcon("common/down16.png");

	private JButton groupAddButton = new JButton(groupAddIcon);

	private JButton mergeButton = new JButton(groupMergeIcon);

	private JButton globalAddButton = new JButton(globalAddIcon);

	private JButton deleteButton = new JButton(deleteIcon);

	private JButton moveButton = new JButton(moveIcon);

	private JButton upButton = new JButton(upIcon);

	private JButton downButton = new JButton(downIcon);

	/**
	 * Unlike the other buttons, this one gets no listener, tooltip or keystroke here;
	 * getRecalculateButton exposes it so other code can wire it.
	 */
	private JButton recalculateButton = new RecalculateButton();

	/**
	 * The radio text equals valueLabel and nameLabel, and the constructor also sets the component
	 * names to those constants.
	 */
	private JRadioButton valueRadio = new JRadioButton("Value");

	private JRadioButton nameRadio = new JRadioButton("Name");

	/**
	 * The listener must also be an ActionHandler2, because each keystroke binding casts it to that
	 * type; any other listener fails with a ClassCastException.
	 */
	public GlobalToolBar(java.awt.event.ActionListener listener, SpreadsheetPanel sheet, int[] rowIndexes)
	{
		super(sheet, rowIndexes, MODE_SUMMARY);

		// A zero inset keeps the 16-pixel icon buttons tight, and with setBorderPainted(false)
		// they show only their icon until hovered.
		Insets insets = new Insets(0, 0, 0, 0);

		// The group makes the two radios mutually exclusive. The local label declared just below
		// shadows the static field of the same name, which is why the text is read as
		// GlobalToolBar.displayByLabel.
		ButtonGroup group = new ButtonGroup();

		// radio buttons
		JLabel displayByLabel = new JLabel(GlobalToolBar.displayByLabel);

		// the current display order decides which radio button is selected
		boolean nameOrder = BudgetAppState.getInstance().getStatusBar().documentManager.getReport()
				.getSettings().isGlobalDisplay();

		// Each button gets the same six-step setup: margin, border, tooltip, name, click listener
		// and hover listener, followed by a keystroke binding.
		groupAddButton.setMargin(insets);
		groupAddButton.setBorderPainted(false);
		groupAddButton.setToolTipText(newGroupLabel);
		groupAddButton.setName(newGroupLabel);
		groupAddButton.addActionListener(listener);
		groupAddButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KeyStroke KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		// The no-argument getInputMap is the WHEN_FOCUSED map, so a binding fires only while that
		// component has focus. Repeating the binding on every button and radio lets the key work
		// whichever of them is focused.
		InputMap IM = groupAddButton.getInputMap();
		IM.put(KS, "f9");
		// The action map key must match the input map value exactly; both are "f9", so the
		// looked-up keystroke reaches the listener through ActionHandlerAction.
		groupAddButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		mergeButton.setMargin(insets);
		mergeButton.setBorderPainted(false);
		mergeButton.setToolTipText(mergeGroupsLabel);
		mergeButton.setName(mergeGroupsLabel);
		mergeButton.addActionListener(listener);
		mergeButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = mergeButton.getInputMap();
		IM.put(KS, "f9");
		mergeButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		globalAddButton.setMargin(insets);
		globalAddButton.setBorderPainted(false);
		globalAddButton.setToolTipText(newGlobalLabel);
		globalAddButton.setName(newGlobalLabel);
		globalAddButton.addActionListener(listener);
		globalAddButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = globalAddButton.getInputMap();
		IM.put(KS, "f9");
		globalAddButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		deleteButton.setMargin(insets);
		deleteButton.setBorderPainted(false);
		deleteButton.setToolTipText(deleteLabel);
		deleteButton.setName(deleteLabel);
		deleteButton.addActionListener(listener);
		deleteButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = deleteButton.getInputMap();
		IM.put(KS, "f9");
		deleteButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		moveButton.setMargin(insets);
		moveButton.setBorderPainted(false);
		moveButton.setToolTipText(moveGlobalLabel);
		moveButton.setName(moveGlobalLabel);
		moveButton.addActionListener(listener);
		moveButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = moveButton.getInputMap();
		IM.put(KS, "f9");
		moveButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		upButton.setMargin(insets);
		upButton.setBorderPainted(false);
		upButton.setToolTipText(moveUpLabel);
		upButton.setName(moveUpLabel);
		upButton.addActionListener(listener);
		upButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = upButton.getInputMap();
		IM.put(KS, "f9");
		upButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		downButton.setMargin(insets);
		downButton.setBorderPainted(false);
		downButton.setToolTipText(moveDownLabel);
		downButton.setName(moveDownLabel);
		downButton.addActionListener(listener);
		downButton.addMouseListener(new ButtonHoverListener());
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = downButton.getInputMap();
		IM.put(KS, "f9");
		downButton.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		// radio buttons
		nameRadio.setSelected(nameOrder);
		// nameOrder comes from the report settings' isGlobalDisplay: true selects Name and false
		// selects Value, so exactly one radio starts selected.
		nameRadio.setName(GlobalToolBar.nameLabel);
		nameRadio.addActionListener(listener);
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = nameRadio.getInputMap();
		IM.put(KS, "f9");
		nameRadio.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		// Both radios are given opposite states before they join the group, so adding them to the
		// ButtonGroup does not have to resolve two selected buttons.
		valueRadio.setSelected(!nameOrder);
		valueRadio.setName(GlobalToolBar.valueLabel);
		valueRadio.addActionListener(listener);
		// set up accelerator
		KS = AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE");
		IM = valueRadio.getInputMap();
		IM.put(KS, "f9");
		valueRadio.getActionMap().put("f9", new ActionHandlerAction((ActionHandler2) listener));

		// Once grouped, selecting one radio clears the other, and setValueSelected or
		// setNameSelected alone is enough to switch the display mode.
		group.add(valueRadio);
		group.add(nameRadio);

		// A non-floatable toolbar cannot be dragged out of its container.
		setFloatable(false);

		// The PDF button comes from ReportToolBar; only its tooltip is changed here.
		getPdfButton().setToolTipText("Save as PDF");

		// fill the display
		add(globalAddButton);
		// Components appear left to right in the order they are added: New Global, New Group,
		// Delete, Move, Merge, Up, Down, Recalculate, then the label and the radios.
		add(groupAddButton);
		add(deleteButton);
		add(moveButton);
		add(mergeButton);
		add(upButton);
		add(downButton);
		add(recalculateButton);

		// radio buttons and labels
		add(displayByLabel);
		add(valueRadio);
		add(nameRadio);

		// and now fix some visual properties
		setDownEnabled(false);
		// Delete, Move, Merge, Up and Down start disabled, while the two add buttons and
		// Recalculate keep Swing's default enabled state until a caller changes them.
		setUpEnabled(false);
		setMoveEnabled(false);
		setDeleteEnabled(false);
		setMergeEnabled(false);

	}

	// negative values are shown in red
	@Override
	public void populateSheet(SpreadsheetPanel sheet, final SheetTableLens table)
	{
		// Colouring only happens when printing in color with negatives in red. The value is read at
		// sheet row i, column 8, and the table cell one row and one column further on is coloured.
		// For example, -5 in sheet row 0 turns table cell (1, 9) red.
		if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor()
				&& BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed())
		{
			// If getNumericValue throws InvalidException, the loop stops at that row: rows already
			// coloured stay red and later rows are not checked.
			try
			{
				for (int i = 0; i < sheet.getTable().getRowCount(); i++)
				{
					// The test is strictly less than zero, so a value of 0 is never coloured.
					if (sheet.getNumericValue(i, 8) < 0)
					{
						table.setForeground((i + 1), 9, Color.RED);
					}
				}
			}
			catch (InvalidException ex)
			{
				// the colouring is left unchanged
			}
		}
	}

	/**
	 * Returns the RecalculateButton created with the field, not a copy.
	 */
	public javax.swing.JButton getRecalculateButton()
	{
		return recalculateButton;
	}

	/**
	 * Each setter passes the flag straight to the button; if a ToolBarActionException is thrown,
	 * the call returns without any other effect.
	 */
	public void setMergeEnabled(boolean value)
	{
		try
		{
			mergeButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public void setGlobalAddEnabled(boolean value)
	{
		try
		{
			globalAddButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public void setGroupAddEnabled(boolean value)
	{
		try
		{
			groupAddButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public void setDeleteEnabled(boolean value)
	{
		try
		{
			deleteButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	/**
	 * The getters return false when ToolBarActionException is thrown, so a caller cannot tell that
	 * case from a disabled button.
	 */
	public boolean isDeleteEnabled()
	{
		try
		{
			return deleteButton.isEnabled();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	public void setMoveEnabled(boolean value)
	{
		try
		{
			moveButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public boolean isMoveEnabled()
	{
		try
		{
			return moveButton.isEnabled();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	/**
	 * Reads the same button as isDeleteEnabled and gives the same result.
	 */
	public boolean isDeleteButtonEnabled()
	{
		try
		{
			return deleteButton.isEnabled();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	public void setUpEnabled(boolean value)
	{
		try
		{
			upButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public boolean isUpEnabled()
	{
		try
		{
			return upButton.isEnabled();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	public void setDownEnabled(boolean value)
	{
		try
		{
			downButton.setEnabled(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public boolean isDownEnabled()
	{
		try
		{
			return downButton.isEnabled();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	/**
	 * Because the radios share a ButtonGroup, passing true here deselects Name. Passing false does
	 * not select Name.
	 */
	public void setValueSelected(boolean value)
	{
		try
		{
			valueRadio.setSelected(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	public void setNameSelected(boolean value)
	{
		try
		{
			nameRadio.setSelected(value);
		}
		catch (ToolBarActionException ex)
		{
		}
	}

	/**
	 * At most one of isValueSelected and isNameSelected can be true at a time, since both radios
	 * belong to one ButtonGroup.
	 */
	public boolean isValueSelected()
	{
		try
		{
			return valueRadio.isSelected();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	public boolean isNameSelected()
	{
		try
		{
			return nameRadio.isSelected();
		}
		catch (ToolBarActionException ex)
		{
			return false;
		}
	}

	@Override
	public String getReportTitle()
	{
		try
		{
			// The title is the GLOBAL_REPORT_TITLE entry within the captions of the global
			// section; null is returned if ToolBarActionException is thrown.
			return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.GLOBAL_SECTION_INDEX), CaptionDialog.GLOBAL_REPORT_TITLE);
		}
		catch (ToolBarActionException ex)
		{
			return null;

		}
	}

	public JButton getGlobalAddButton()
	{
		return globalAddButton;
	}

}
