/*
 * Builds a popup menu over a globals spreadsheet whose six items forward to the CommandDispatcher
 * cast from the listener passed in. New, Edit and Delete call group methods on the dispatcher
 * directly. Cut, Copy and Paste are each wired through a different wrapper built around this menu,
 * which as a MultiActionListener supplies three handlers. In those handlers the dispatcher's
 * cut-mode flag is shared state: the first two handlers set or clear it, and the third reads it to
 * choose between move and paste. Each time the menu is about to show, the enabled state of every
 * item is recomputed.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class GlobalPopupMenu extends JPopupMenu implements MultiActionListener
{

	public JMenuItem newItem;

	public JMenuItem copyItem;

	public JMenuItem cutItem;

	public JMenuItem pasteItem;

	public JMenuItem editItem;

	public JMenuItem deleteItem;

	public SpreadsheetPanel model;

	public CommandDispatcher controller = null;

	public GlobalPopupMenu(SpreadsheetPanel model, ActionListener controller)
	{
		// The listener must be a CommandDispatcher; any other ActionListener makes this cast throw
		// ClassCastException while the menu is being built.
		this.controller = (CommandDispatcher) controller;
		this.model = model;

		newItem = add("New...");
		newItem.setIcon(new ImageIcon(EPUI.getImage("common/globalgroupadd16.png")));
		newItem.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					GlobalPopupMenu.this.controller.addGroup();
				}
				catch (PopupActionException ex)
				{
				}

			}

		});

		editItem = add("Edit...");
		editItem.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					GlobalPopupMenu.this.controller.editGroup();
				}
				catch (PopupActionException ex)
				{
				}

			}

		});

		deleteItem = add("Delete");
		deleteItem.setIcon(new ImageIcon(EPUI.getImage("common/delete16.gif")));
		deleteItem.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					GlobalPopupMenu.this.controller.deleteGroup(GlobalPopupMenu.this.model);
				}
				catch (PopupActionException ex) 
				{
				}
			}
		});

		addSeparator();

		cutItem = add("Cut");
		cutItem.setIcon(IconCache.getInstance().loadIcon("common/cut16.png"));
		cutItem.addActionListener(new ActionRelay(this));

		copyItem = add("Copy");
		copyItem.setIcon(IconCache.getInstance().loadIcon("common/copy16.png"));
		copyItem.addActionListener(new ActionDispatcher(this));

		pasteItem = add("Paste");
		pasteItem.setIcon(IconCache.getInstance().loadIcon("common/paste16.png"));
		pasteItem.addActionListener(new ForwardingActionListener(this));

		// Without this listener the items would keep their default enabled state and ignore the
		// dispatcher's checks and view-only mode.
		addPopupMenuListener(new PopupVisibilityListener());
	}

	@Override
	public void handlePrimary(ActionEvent ae)
	{
		try
		{
			// Marks the pending operation as a move, so a later handleTertiary moves the selection
			// instead of pasting a copy; the dispatcher then refreshes its record of the selection
			// in model.
			controller.setCutMode(true);
			controller.refreshSelection(model);
		}
		catch (PopupActionException ex)
		{
		}
	}

	@Override
	public void handleSecondary(ActionEvent ae)
	{
		try
		{
			// Clearing cut mode means a later handleTertiary pastes rather than moves what is
			// recorded here.
			controller.setCutMode(false);
			controller.refreshSelection(model);
		}
		catch (PopupActionException ex)
		{
		}
	}

	@Override
	public void handleTertiary(ActionEvent ae)
	{
		try
		{
			// Reads the flag left by the most recent handlePrimary or handleSecondary call on the
			// dispatcher.
			if (controller.isCutMode())
			{
				controller.moveSelection(model);
			}
			else
			{
				controller.pasteSelection(model);
			}
		}
		catch (PopupActionException ex)
		{
		}
	}

	/**
	 * Enablement is computed at open time from the dispatcher's answers, so it follows the current
	 * state rather than the state at construction.
	 */
	private class PopupVisibilityListener implements PopupMenuListener
	{
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent event)
		{
			// editing actions are disabled in view-only mode
			deleteItem.setEnabled(controller.canDelete() && !BudgetMenuBar.isViewOnly());
			// Edit is the one item left enabled in view-only mode and whatever the dispatcher
			// reports.
			editItem.setEnabled(true);
			newItem.setEnabled(controller.canAdd() && !BudgetMenuBar.isViewOnly());
			copyItem.setEnabled(controller.canCopy() && !BudgetMenuBar.isViewOnly());
			// Only the cut check is asked about this menu's sheet model; the other checks take no
			// argument.
			cutItem.setEnabled(controller.canCut(model) && !BudgetMenuBar.isViewOnly());
			pasteItem.setEnabled(controller.canPaste() && !BudgetMenuBar.isViewOnly());
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
		{
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent event)
		{
		}
	}

}
