/*
 * Builds the Tools menu of the budgeting window and keeps one cached instance of each view/tool
 * window it opens. The calculator and calendar items build a new dialog on every click. The
 * formula, fringes, groups, contractual and credit items reuse one field each; on first use they
 * create the window and register it through its setter, and the show methods reload it from the
 * active document before it becomes visible. Formula, fringes and groups are opened on a new
 * thread that locks on its menu item and waits until the status bar is editable.
 * updateEnabledState recomputes which items are enabled from the active application state and the
 * sheet offset, and the setXEnabled methods keep the matching tool bar buttons in step for
 * fringes, groups and formula.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ToolsMenu extends JMenu
{
//	Items in Tools menu
	public JMenuItem calculatorItem;
	public JMenuItem calendarItem;
	public JMenuItem spareItemC;
	public JMenuItem spareItemD;
	public JMenuItem formulaMakerItem;
	/**
	 * Enabled only while the sheet offset is positive and the fringes dialog does not hold focus;
	 * the tool bar's fringes button follows the same value.
	 */
	public JMenuItem applyFringesItem;
	public JMenuItem applyGroupsItem;
	public JMenuItem excludeContractualItem;
	public JMenuItem includeCreditItem;
//	Applied Fringes dialog
	private ApplyFringeDialog fringesDialog = null;
//	Applied Groups dialog
	private ApplyGroupDialog groupsDialog = null;
	/**
	 * Built on the first click of the contractual item and reused after that; it is the same class
	 * as creditDialog, built with the opposite boolean flag.
	 */
	private DocumentFrame contractualDialog = null;
	/**
	 * Built with the flag true on the first click of the credit item, then reused by later clicks.
	 */
	private DocumentFrame creditDialog = null;
//	Formula Maker dialog
	private FormulaDialog formulaDialog = null;
//	Logger
    private static LoggerManager.LoggerWrapper logger = null;
	/**
	 * Runs once at class load; if the lookup throws ToolsMenuException, logger keeps its null
	 * value.
	 */
	static
	{
		try
		{
			logger = LoggerManager.getInstance().getLogger(ToolsMenu.class.getName());
		}
		catch (ToolsMenuException e)
		{
		}
	}

//	Contructor
	public ToolsMenu()
	{
		super("Tools");
		logger.debug("ToolsMenu is initialized.");
		setMnemonic(KeyEvent.VK_T);
		
		// Every item field is assigned here, and updateEnabledState and the listener below
		// dereference them.
		createToolsMenu();
		
		// Gives the focus back to the sheet when the menu closes without a choice.
		addMenuListener(new MenuListener()
			{
				public void menuSelected(MenuEvent e)
				{
				}
				
				public void menuDeselected(MenuEvent e)
				{
				}
				
				public void menuCanceled(MenuEvent e)
				{
					try
					{
						// A ToolsMenuException here is swallowed, and focus stays where it was.
						BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
					}
					catch (ToolsMenuException e2)
					{
					}
				}
			}
		);
	}
	
	/**
	 * Formula Maker is disabled first and enabled again only for states 1, 2 and 4 to 9. Those
	 * cases have no break, so they fall through into default, which also handles every unlisted
	 * state. There, a positive getOffsetX enables each of the four view items unless its dialog
	 * exists and holds focus; an offset of zero or less disables all four. Example: state 5 with
	 * offset 0 gives calculator, calendar and formula enabled, and fringes, groups, contractual
	 * and credit disabled.
	 */
	public void updateEnabledState()
	{
		int appState = BudgetAppState.getInstance().getActiveApp();
		
		formulaMakerItem.setEnabled(false);
		
		switch (appState)
		{
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			{
				calculatorItem.setEnabled(true);
				calendarItem.setEnabled(true);
				formulaMakerItem.setEnabled(true);

			}
			
			default:
			{
				if (BudgetAppState.getInstance().getOffsetX() > 0)
				{
					// A null dialog counts as having no focus, so the item is enabled before the
					// dialog is first opened.
					setFringesEnabled
					(fringesDialog == null ? true : !fringesDialog.hasFocus());
					
					setGroupsEnabled
					(groupsDialog == null ? true : !groupsDialog.hasFocus());

					setContractualEnabled
					(contractualDialog == null ? true : !contractualDialog.hasFocus());

					setCreditEnabled
					(creditDialog == null ? true : !creditDialog.hasFocus());

				}
				else
				{
					includeCreditItem.setEnabled(false);
					applyFringesItem.setEnabled(false);
					applyGroupsItem.setEnabled(false);				
					excludeContractualItem.setEnabled(false);				
				}
				
				break;
			}
			
			// Case 3 is matched by value even though it comes after default, and default ends in
			// break, so nothing falls into it. It leaves calculator and calendar in whatever state
			// they already had.
			case 3:
			{
				formulaMakerItem.setEnabled(false);
				includeCreditItem.setEnabled(false);
				applyFringesItem.setEnabled(false);
				applyGroupsItem.setEnabled(false);				
				excludeContractualItem.setEnabled(false);				
				break;
			}
		}
	}
	
	/**
	 * Blocks the calling thread and polls every 250 ms until the status bar reports that it is
	 * editable. It prints the message on each pass only in verbose mode. An interruption is
	 * printed and polling goes on.
	 */
	private final void waitWhenNecessary(final Thread thread, final String message)
	{
		while (!BudgetAppState.getInstance().getStatusBar().isEditable())
		{
			try
			{
				Thread.sleep(250);
				
				if (EPBudgeting.verbose)
					System.out.println(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Spins with Thread.yield instead of sleeping. It returns at once when dialog is non-null, so
	 * a window that already exists is handled without waiting. Callers pass the cached field's
	 * value as it is when the call is made.
	 */
	private final void waitWhenNecessary(final Thread thread, final String message, final JDialog dialog)
	{
		while (!BudgetAppState.getInstance().getStatusBar().isEditable() && dialog == null)
		{
			try
			{
				Thread.yield();
				
				if (EPBudgeting.verbose)
					System.out.println(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the formula slot.
	 */
	public void clearFormulaDialog()
	{
		try
		{
			// Passing null only clears the field; setFormulaDialog adds a window to the
			// open-window list only when it is non-null.
			setFormulaDialog((FormulaDialog) null);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	/**
	 * Adds the items in this order: calculator, calendar, formula, a separator, fringes, groups,
	 * contractual and credit. It then binds their keys through localizeItems. A ToolsMenuException
	 * stops the rest silently, so item fields that were not reached stay null.
	 */
	public void createToolsMenu()
	{
		try
		{

		logger.info("createToolsMenu() method is called.");
		
//		Tools menu items
		calculatorItem = this.add("Calculator...");
		calculatorItem.setIcon(IconCache.getInstance().loadIcon("common/calculator16.png"));
		calculatorItem.setMnemonic(KeyEvent.VK_C);

		calculatorItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						logger.info("Calculator... action is performed.");
						// No reference is kept; each click builds a fresh calculator dialog.
						CalculatorDialog calcDialog = new CalculatorDialog(BudgetAppState.getInstance().getMainFrame(), calculatorItem);
						calcDialog.setVisible(true);
					}
					catch (ToolsMenuException e2)
					{
					}
				}
			}
		);


		//	Added Calendar item
		calendarItem = this.add("Calendar...");
		calendarItem.setIcon(IconCache.getInstance().loadIcon("common/calendar16.png"));
		calendarItem.setMnemonic(KeyEvent.VK_L);
		
		//	Adding the action listener for the Calendar_item
		calendarItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						logger.info("Calendar... action is performed.");
						CalendarDialog calDialog = new CalendarDialog(BudgetAppState.getInstance().getMainFrame(), calculatorItem);
						
						// Applies the bounds stored under the CALENDAR_DIALOG key to the dialog
						// before it is shown.
						EPProperties.getInstance().restoreDialogLocationAndSize("CALENDAR_DIALOG", calDialog, 435, 353, 407, 334);
						calDialog.setVisible(true);
					}
					catch (ToolsMenuException e2)
					{
					}
				}
			}
		);



		
		
		
		formulaMakerItem = this.add("Formula Maker...");
		formulaMakerItem.setMnemonic(KeyEvent.VK_M);
		formulaMakerItem.setIcon(IconCache.getInstance().loadIcon("common/formulamaker16.png"));
		formulaMakerItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					try
					{
					logger.info("Formula Maker... action is performed.");
					// The wait below runs on this new thread instead of inside the listener.
					Thread thread = new Thread()
					{
						public void run()
						{
							// Locking on the item makes repeated clicks run one after another. A
							// second click's thread waits until the first has created and
							// registered the dialog, and then finds the field non-null.
							synchronized (formulaMakerItem)
							{
								// Because the current field value is passed, no wait happens once
								// a formula dialog exists.
								waitWhenNecessary
								(this, "com.bradania.apps.epbudgeting.ui.GeneralMenuBar.ToolsMenu.waitWhenNecessary(): Pending to display applyFormula Dialog", formulaDialog);
								// The loading flag stays set until the dialog has been given focus
								// below.
								BudgetAppState.getInstance().getStatusBar().setLoading(true);							

								// Reads the cached field back through its getter, which returns
								// the same value.
								formulaDialog = getFormulaDialog();

								if (formulaDialog == null)
								{
									FormulaDialog newDialog = new FormulaDialog
									(BudgetAppState.getInstance().getMainFrame(),
										BudgetAppState
											.getInstance()
											.getStatusBar()
											.getDocumentManager()
											.getActiveDocument()
											.getBudgetName()
									);

									//	registering the dialog also stores it in formulaDialog
									setFormulaDialog(newDialog);									
									formulaDialog.setVisible(true);
								}

								// Reached for both new and cached dialogs. A cached one is only
								// focused here; it is not shown again or reloaded.
								formulaDialog.requestFocus();
								BudgetAppState.getInstance().getStatusBar().setLoading(false);
															
							}
						}
					};
					
					thread.start();
					}
					catch (ToolsMenuException e2)
					{
					}
				}
			}
		);
		
		this.addSeparator();
		
		applyFringesItem = this.add("View/Apply Fringes...");
		applyFringesItem.setIcon(IconCache.getInstance().loadIcon("common/fringes16.png"));
		applyFringesItem.setMnemonic(KeyEvent.VK_F);
		applyFringesItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					try
					{
					logger.info("View/Apply Fringes... action is performed.");
					Thread thread = new Thread()
					{
						public void run()
						{
							synchronized (applyFringesItem)
							{
								waitWhenNecessary
								(this, "com.bradania.apps.ep\tbudgeting.ui.GeneralMenuBar.ToolsMenu.waitWhenNecessary(): Pending to display applyFringe Dialog", fringesDialog);
								// The suspended flag brackets all the work. Both the early return
								// and the normal path clear it.
								BudgetAppState.getInstance().getStatusBar().setSuspended(true);
								
								// Refresh the active budget frame
								BudgetInternalFrame internalFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveFrame();
								// The sheets are refreshed before the dialog reads the active
								// document.
								if (internalFrame != null)
									internalFrame.refreshSheets();
								
								// A visible dialog is only focused. Its document is not reloaded
								// on this path.
								if (fringesDialog != null)
									if (fringesDialog.isVisible())
									{
										fringesDialog.requestFocus();
										BudgetAppState.getInstance().getStatusBar().setSuspended(false);
										return;
									}

								// A cached dialog that is hidden is reused, not rebuilt.
								if (fringesDialog == null)
								{
									ApplyFringeDialog newDialog = new ApplyFringeDialog();

									setFringesDialog(newDialog);									
								}
								
								// Reloads the document and the totals before setVisible, so the
								// dialog opens with current data.
								showFringesDialog();
								
								fringesDialog.setVisible(true);
								BudgetAppState.getInstance().getStatusBar().setSuspended(false);
							}
						}
					};
					
					thread.start();
					}
					catch (ToolsMenuException e2)
					{
					}
				}
			}
		);
		
		applyGroupsItem = this.add("View/Apply Groups...");
		applyGroupsItem.setIcon(IconCache.getInstance().loadIcon("common/groups16.png"));
		applyGroupsItem.setMnemonic(KeyEvent.VK_G);
		applyGroupsItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					try
					{
					logger.info("View/Apply Groups... action is performed.");
					Thread thread = new Thread()
					{
						public void run()
						{
							synchronized (applyGroupsItem)
							{
								waitWhenNecessary
								(this, "com.bradania.apps.epbudgeting.ui.GeneralMenuBar.ToolsMenu.waitWhenNecessary(): Pending to display applyGroup Dialog", groupsDialog);
								// Groups uses the saving flag where fringes uses the suspended
								// flag. Both exit paths clear it.
								BudgetAppState.getInstance().getStatusBar().setSaving(true);
								
								// Refresh the active budget frame
								BudgetInternalFrame internalFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveFrame();
								if (internalFrame != null)
									internalFrame.refreshSheets();

								if (groupsDialog != null)
									if (groupsDialog.isVisible())
									{
										groupsDialog.requestFocus();
										BudgetAppState.getInstance().getStatusBar().setSaving(false);
										return;
									}

								if (groupsDialog == null)
								{
									ApplyGroupDialog newDialog = new ApplyGroupDialog();

									setGroupsDialog(newDialog);									
								}
								
								// Loads the active document and recomputes the totals before the
								// dialog is shown.
								showGroupsDialog();
								
								groupsDialog.setVisible(true);
								BudgetAppState.getInstance().getStatusBar().setSaving(false);
							}
						}
					};
					
					thread.start();
					}
					catch (ToolsMenuException e2)
					{
					}
				}
			}
		);
		
		excludeContractualItem = this.add("View/Exclude Contractual Charges...");
		excludeContractualItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		excludeContractualItem.setMnemonic(KeyEvent.VK_X);
		excludeContractualItem.addActionListener
		(
			new ActionListener()
			{
				// Runs directly in the listener, without the wait, the lock or the status flag
				// used for fringes and groups.
				public void actionPerformed(ActionEvent e)
				{
					logger.info("View/Exclude Contractual Charges... action is performed.");
					BudgetInternalFrame internalFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveFrame();
					if (internalFrame != null)
						internalFrame.refreshSheets();

					if (contractualDialog != null)
						if (contractualDialog.isVisible())
						{
							contractualDialog.requestFocus();
							return;
						}

					if (contractualDialog == null)
					{
						// Built with false, where the credit item passes true.
						contractualDialog = new DocumentFrame(BudgetAppState.getInstance().getMainFrame(), false);

						// The setter assigns the field again and adds the frame to the open-window
						// list.
						setContractualDialog(contractualDialog);
					}
						
					showContractualDialog();
					
					contractualDialog.setVisible(true);
				}
			}
		);

		includeCreditItem = this.add("View/Include Applied Credit...");
		includeCreditItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		includeCreditItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logger.info("View/Include Applied Credit... action is performed.");
					BudgetInternalFrame internalFrame = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveFrame();
					if (internalFrame != null)
						internalFrame.refreshSheets();

					if (creditDialog != null)
						if (creditDialog.isVisible())
						{
							creditDialog.requestFocus();
							return;
						}

					if (creditDialog == null)
					{
						// Same class as the contractual frame, but built with true.
						creditDialog = new DocumentFrame(BudgetAppState.getInstance().getMainFrame(), true);

						setCreditDialog(creditDialog);
					}
						
					showCreditDialog();
					
					creditDialog.setVisible(true);
				}
			}
		);

		// Called last because it configures all four view items created above.
		localizeItems();
	
		}
		catch (ToolsMenuException e)
		{
		}
	}
	
	/**
	 * Clears each view item's WHEN_IN_FOCUSED_WINDOW input map and its action map before adding
	 * bindings. Entries that an earlier call placed in those maps are therefore dropped before the
	 * new ones are added.
	 */
	public void localizeItems()
	{
		try
		{

		applyFringesItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		applyFringesItem.getActionMap().clear();

		applyGroupsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		applyGroupsItem.getActionMap().clear();

		excludeContractualItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		excludeContractualItem.getActionMap().clear();

		includeCreditItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		includeCreditItem.getActionMap().clear();
		
//		Declare shortcut for hidden memory status
		excludeContractualItem
			.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put
			(
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, EPBudgeting.menuShortcutMask),
				"memoryStatus"
			);

		// Toggles the status bar's memory monitor when the keystroke bound above is pressed.
		AbstractAction memoryStatusAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					BudgetAppState.getInstance().getStatusBar().toggleMemoryMonitor();
				}
				catch (ToolsMenuException e2)
				{
				}
			}
		};
		
		// This key must match the input-map entry above, or the keystroke will not reach the
		// action.
		excludeContractualItem.getActionMap().put("memoryStatus", memoryStatusAction);

		//	Assign accelerator
		AcceleratorManager.getInstance().bindAccelerator(applyFringesItem, CommandId.forName("TOOLS_VIEW_APPLY_FRINGES_0"));
		
		//	Assign accelerator
		AcceleratorManager.getInstance().bindAccelerator(applyGroupsItem, CommandId.forName("TOOLS_VIEW_APPLY_GROUPS_0"));
		
		//	Assign accelerator
		AcceleratorManager.getInstance().bindAccelerator(excludeContractualItem, CommandId.forName("TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0"));

		//	Assign accelerator
		AcceleratorManager.getInstance().bindAccelerator(includeCreditItem, CommandId.forName("TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_0"));

		//	Assign menu item click
		AcceleratorManager.getInstance().bindMenuItemClick(applyFringesItem, JComponent.WHEN_IN_FOCUSED_WINDOW, "applyFringeItem_1", CommandId.forName("TOOLS_VIEW_APPLY_FRINGES_1"));
		// The fringes item gets two click bindings under separate keys, and the groups item gets
		// the same pair. The contractual item gets one, and the credit item none.
		AcceleratorManager.getInstance().bindMenuItemClick(applyFringesItem, JComponent.WHEN_IN_FOCUSED_WINDOW, "applyFringeItem_2", CommandId.forName("TOOLS_VIEW_APPLY_FRINGES_2"));
		
		//	Assign menu item click
		AcceleratorManager.getInstance().bindMenuItemClick(applyGroupsItem, JComponent.WHEN_IN_FOCUSED_WINDOW, "applyGroupItem_1", CommandId.forName("TOOLS_VIEW_APPLY_GROUPS_1"));
		AcceleratorManager.getInstance().bindMenuItemClick(applyGroupsItem, JComponent.WHEN_IN_FOCUSED_WINDOW, "applyGroupItem_2", CommandId.forName("TOOLS_VIEW_APPLY_GROUPS_2"));
		
		//	Assign menu item click
		AcceleratorManager.getInstance().bindMenuItemClick(excludeContractualItem, JComponent.WHEN_IN_FOCUSED_WINDOW, "applyCntrChgItem_1", CommandId.forName("TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1"));
		}
		catch (ToolsMenuException e)
		{
		}
	}
	
	/**
	 * Does nothing if the dialog has never been created. Focus is restored, then the active
	 * document is loaded. The view-by combo is reset to index 0 before the totals are computed, so
	 * the totals match that selection.
	 */
	public void showFringesDialog()
	{
		if (fringesDialog != null)
		{
			BudgetAppState.getInstance().getStatusBar().restoreFocus();
			
			fringesDialog.setDocumentAndRefresh
			(
				BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveDocument(), true
			);

			//	force the 'All' option as default option
			fringesDialog.getViewByCombo().setSelectedIndex(0);

			//	Calculate Totals
			fringesDialog.applyTotalsBySelection();
		}
	}

	/**
	 * Loads the active document first, so refreshTotals works on the current budget.
	 */
	public void showGroupsDialog()
	{
		if (groupsDialog != null)
		{
			BudgetAppState.getInstance().getStatusBar().restoreFocus();
			
			groupsDialog.updateDocument
			(
				BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveDocument(), true
			);
			groupsDialog.refreshTotals();
		}
	}

	/**
	 * Loads the active document, then refreshes the view from it; does nothing when the frame has
	 * never been built.
	 */
	public void showContractualDialog()
	{
		if (contractualDialog != null)
		{
			BudgetAppState.getInstance().getStatusBar().restoreFocus();
			
			contractualDialog.setDocumentAndRefresh
			(
				BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveDocument(), true
			);
			contractualDialog.refreshView();
		}
	}

	/**
	 * Follows the same steps as showContractualDialog, applied to the credit frame.
	 */
	public void showCreditDialog()
	{
		if (creditDialog != null)
		{
			BudgetAppState.getInstance().getStatusBar().restoreFocus();
			
			creditDialog.setDocumentAndRefresh
			(
				BudgetAppState.getInstance().getStatusBar().getDocumentManager().getActiveDocument(), true
			);
			creditDialog.refreshView();
		}
	}

	/**
	 * Keeps the Tools item and the tool bar's fringes button in step.
	 */
	public void setFringesEnabled(boolean value)
	{
		try
		{
			applyFringesItem.setEnabled(value);
			
			// The tool bar button is set to the same value as the menu item, so both are enabled
			// or disabled together.
			BudgetAppState.getInstance().getStatusBar().getToolBar().fringesButton.setEnabled(value);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	public void setGroupsEnabled(boolean value)
	{
		try
		{
			applyGroupsItem.setEnabled(value);
			
			BudgetAppState.getInstance().getStatusBar().getToolBar().groupsButton.setEnabled(value);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	public void setFormulaEnabled(boolean value)
	{
		try
		{
			formulaMakerItem.setEnabled(value);
			
			BudgetAppState.getInstance().getStatusBar().getToolBar().formulaButton.setEnabled(value);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	/**
	 * Unlike fringes, groups and formula, this touches no tool bar button.
	 */
	public void setContractualEnabled(boolean value)
	{
		try
		{
			excludeContractualItem.setEnabled(value);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	public void setCreditEnabled(boolean value)
	{
		try
		{
			includeCreditItem.setEnabled(value);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	public JMenuItem getExcludeContractualItem() {
		return excludeContractualItem;
	}

	public JMenuItem getIncludeCreditItem() {
		return includeCreditItem;
	}

	public void setExcludeContractualItem(JMenuItem jMenuItem) {
		try
		{
			excludeContractualItem = jMenuItem;
		}
		catch (ToolsMenuException e)
		{
		}
	}

	/**
	 * Returns null both when the dialog exists but is hidden and when it was never created.
	 * Otherwise it returns the visible dialog.
	 */
	public ApplyFringeDialog getVisibleFringesDialog()
	{
		if (fringesDialog != null)
			if (!fringesDialog.isVisible())
				return null;
		
		return fringesDialog;
	}

	public ApplyFringeDialog getFringesDialog()
	{
		return fringesDialog;
	}

	/**
	 * A non-null dialog is added to the app's open-window list on every call, with no check for an
	 * earlier entry. Passing null only clears the field and leaves the list unchanged.
	 */
	public void setFringesDialog(ApplyFringeDialog fringesDialog) {
		this.fringesDialog = fringesDialog;
		
		if (fringesDialog != null)
			BudgetAppState.getInstance().getOpenWindows().add(fringesDialog);
	}

	public ApplyGroupDialog getVisibleGroupsDialog()
	{
		if (groupsDialog != null)
			if (!groupsDialog.isVisible())
				return null;
		
		return groupsDialog;
	}

	public ApplyGroupDialog getGroupsDialog()
	{
		return groupsDialog;
	}

	public void setGroupsDialog(ApplyGroupDialog groupsDialog) {
		this.groupsDialog = groupsDialog;
		
		if (groupsDialog != null)
			BudgetAppState.getInstance().getOpenWindows().add(groupsDialog);
	}

	public DocumentFrame getVisibleContractualDialog()
	{
		try
		{
			if (contractualDialog != null)
				if (!contractualDialog.isVisible())
					return null;
			
			return contractualDialog;
		}
		catch (ToolsMenuException e)
		{
		}
		
		return null;
	}

	public DocumentFrame getContractualDialog()
	{
		return contractualDialog;
	}

	public void setContractualDialog(DocumentFrame contractualDialog) {
		this.contractualDialog = contractualDialog;
		
		if (contractualDialog != null)
			BudgetAppState.getInstance().getOpenWindows().add(contractualDialog);
	}

	public DocumentFrame getVisibleCreditDialog()
	{
		try
		{
			if (creditDialog != null)
				if (!creditDialog.isVisible())
					return null;
			
			return creditDialog;
		}
		catch (ToolsMenuException e)
		{
		}
		
		return null;
	}

	public DocumentFrame getCreditDialog()
	{
		return creditDialog;
	}

	public void setCreditDialog(DocumentFrame creditDialog) {
		this.creditDialog = creditDialog;
		
		if (creditDialog != null)
			BudgetAppState.getInstance().getOpenWindows().add(creditDialog);
	}

	/**
	 * A non-null dialog is added to the open-window list on every call; passing null only clears
	 * the field.
	 */
	public void setFormulaDialog(FormulaDialog formulaDialog) {
		this.formulaDialog = formulaDialog;
		
		if (this.formulaDialog != null)
			BudgetAppState.getInstance().getOpenWindows().add(this.formulaDialog);
	}

	public FormulaDialog getFormulaDialog()
	{
		return formulaDialog;
	}

	public JMenuItem getApplyFringesItem() {
		return applyFringesItem;
	}

	public JMenuItem getApplyGroupsItem() {
		return applyGroupsItem;
	}

	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}

	/**
	 * The static accessors take the menu as _this and read or write its private dialog fields for
	 * callers outside this class.
	 */
	public static FormulaDialog getFormulaDialog(ToolsMenu _this) {
		return _this.formulaDialog;
	}

	public static void waitWhenNecessary(ToolsMenu _this,
			Thread thread, String message, JDialog dialog) {
		try
		{
			_this.waitWhenNecessary(thread, message, dialog);
		}
		catch (ToolsMenuException e)
		{
		}
	}

	/**
	 * Assigns the field directly and returns the new value. Unlike the instance setter, it does
	 * not add the dialog to the open-window list.
	 */
	public static FormulaDialog setFormulaDialog(ToolsMenu _this,
			FormulaDialog formulaDialog) {
		try
		{
		return _this.formulaDialog = formulaDialog;
		}
		catch (ToolsMenuException e)
		{
		}
		
		return null;
	}

	public static ApplyFringeDialog getFringesDialog(ToolsMenu _this) {
		return _this.fringesDialog;
	}

	public static ApplyGroupDialog getGroupsDialog(ToolsMenu _this) {
		return _this.groupsDialog;
	}

	public static DocumentFrame getContractualDialog(ToolsMenu _this) {
		return _this.contractualDialog;
	}

	public static DocumentFrame getCreditDialog(ToolsMenu _this) {
		return _this.creditDialog;
	}
	

}
