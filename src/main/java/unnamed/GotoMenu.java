/*
 * Builds the Goto menu of the budgeting window. Each item's listener logs the choice and hands it
 * to a navigation method. That method gets the current sheet and its navigator from the shared
 * BudgetAppState. Most moves branch on the sheet's frame type (4, 5 or 6): each goto method
 * restores and selects the current sheet for one type and calls a navigator drill method for the
 * others. When the active app is 7, the form pane's pending edit is committed first.
 * refreshItemStates enables items for the active app, and registerShortcuts rebinds keyboard
 * shortcuts through AcceleratorManager.
 */
package unnamed;

import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class GotoMenu extends JMenu {

	/**
	 * Stays null unless setItems is called; the constructor stores its items only in the named
	 * fields below.
	 */
	public JMenuItem[] items = null;
	public JMenuItem topsheetItem;
	public JMenuItem accountsItem;
	public JMenuItem detailsItem;
	public JMenuItem upItem;
	public JMenuItem downItem;
	public JMenuItem firstItem;
	public JMenuItem previousItem;
	public JMenuItem nextItem;
	public JMenuItem lastItem;
	public JMenuItem accountItem;
	public JMenuItem fourthLevelItem;
	
	/**
	 * Only getFlag and setFlag touch this field in this class.
	 */
	public boolean flag = false;

	/**
	 * Set once in the static block; if the lookup throws GotoException the exception is swallowed
	 * and the field stays null.
	 */
	private static LoggerManager.LoggerWrapper logger;
	static {
		try {
			logger = LoggerManager.getInstance().getLogger(GotoMenu.class
					.getName());
		} catch (GotoException ex) {
		}
	}

	/**
	 * Items are added in display order, with separators splitting the sheet-level, drill,
	 * row-stepping and account groups. registerShortcuts runs last because it reads every item
	 * field assigned above.
	 */
	public GotoMenu() {
		super("Goto");
		logger.debug("Goto Menu is initialized.");
		
		setMnemonic('G');
		// Only menuCanceled does anything; selecting and deselecting need no handling.
		addMenuListener(new MenuListener() {

			public void menuSelected(MenuEvent evt) {
			}

			public void menuDeselected(MenuEvent evt) {
			}

			// Closing the menu without choosing an item gives the focus back to the sheet.
			public void menuCanceled(MenuEvent evt) {
				try {
					BudgetAppState.getInstance().getStatusBar()
							.requestFocusOnFrame();
				} catch (GotoException ex) {
				}
			}

		});
		
		
		topsheetItem = add("Topsheet");
		topsheetItem.setIcon(IconCache.getInstance().loadIcon("common/topsheetlevel16.png"));
		topsheetItem.setMnemonic('T');
		topsheetItem
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {
							logger.info("Topsheet action is performed.");
							// Passes -1, -1 through gotoTopsheet, so the navigator's variant
							// without a cell position is used.
							gotoTopsheet();
						} catch (GotoException ex) {
						}

					}
				});

		accountsItem = add("Accounts");
		accountsItem.setIcon(IconCache.getInstance().loadIcon(
				"common/accountlevel16.png"));
		accountsItem.setMnemonic('A');
		accountsItem
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {
							logger.info("Accounts action is performed.");
							gotoAccount();

						} catch (GotoException ex) {
						}
					}
				});

		detailsItem = add("Details");
		detailsItem.setIcon(IconCache.getInstance().loadIcon(
				"common/detaillevel16.png"));
		detailsItem.setMnemonic('D');
		detailsItem
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {

							logger.info("Details action is performed.");
							gotoDetail();
						} catch (GotoException ex) {
						}
					}
				});

		fourthLevelItem = add("4th Level");
		fourthLevelItem.setIcon(IconCache.getInstance().loadIcon(
				"common/4thlevel16.png"));
		fourthLevelItem.setMnemonic('R');
		fourthLevelItem
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {
							logger.info("4th Level action is performed.");

							// Clicks the toolbar's fourthLevelButton, so the button's own
							// listeners do the work and the menu item shares their behaviour.
							BudgetAppState.getInstance().getStatusBar()
									.getToolBar().fourthLevelButton
									.doClick();
						} catch (GotoException ex) {
						}
					}
				});

		addSeparator();

		upItem = add("Up from selection");
		upItem.setIcon(IconCache.getInstance().loadIcon("common/up16.png"));
		upItem.setMnemonic('U');
		upItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					logger.info("Up from selection action is performed.");

					// drillUp is private; the listener reaches it through the static wrapper at
					// the end of the class, passing this menu.
					GotoMenu.drillUp(GotoMenu.this);
				} catch (GotoException ex) {
				}
			}
		});

		downItem = add("Down into selection");
		downItem.setIcon(IconCache.getInstance().loadIcon("common/down16.png"));
		downItem.setMnemonic('W');
		downItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					logger.info("Down into selection action is performed.");

					GotoMenu.drillDown(GotoMenu.this);
				} catch (GotoException ex) {
				}
			}
		});

		addSeparator();

		firstItem = add("First");
		firstItem.setIcon(IconCache.getInstance().loadIcon(
				"common/stepback16.png"));
		firstItem.setMnemonic('F');
		firstItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					logger.info("First action is performed.");

					GotoMenu.firstItemAction(GotoMenu.this);

				} catch (GotoException ex) {
				}
			}
		});

		previousItem = add("Previous");
		previousItem.setIcon(IconCache.getInstance().loadIcon("common/back16.png"));
		previousItem.setMnemonic('P');
		previousItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					logger.info("Previous action is performed.");

					GotoMenu.previousItemAction(GotoMenu.this);

				} catch (GotoException ex) {
				}
			}});

		nextItem = add("Next");
		nextItem.setIcon(IconCache.getInstance().loadIcon("common/forward16.png"));
		nextItem.setMnemonic('N');
		nextItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					logger.info("Next action is performed.");

					GotoMenu.nextItemAction(GotoMenu.this);

				} catch (GotoException ex) {
				}
			}});

		lastItem = add("Last");
		lastItem.setIcon(IconCache.getInstance().loadIcon("common/stepforward16.png"));
		lastItem.setMnemonic('L');
		lastItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					logger.info("Last action is performed.");
					GotoMenu.lastItemAction(GotoMenu.this);
				} catch (GotoException ex) {
				}
			}});

		addSeparator();

		accountItem = add("Account...");
		accountItem.setIcon(IconCache.getInstance().loadIcon("common/go16.png"));
		accountItem.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {

					logger.info("Account... action is performed.");

					// The dialog is built with the main frame as owner and the active document's
					// budget name.
					JDialog gotoAccountDialog = new GotoAccountDialog(
							BudgetAppState.getInstance().getMainFrame(),
							BudgetAppState.getInstance().getStatusBar()
									.getDocumentManager().getActiveDocument()
									.getBudgetName());
					gotoAccountDialog.setVisible(true);
					// dispose runs once setVisible returns, releasing the dialog's window
					// resources.
					gotoAccountDialog.dispose();
				} catch (GotoException ex) {
				}
			}
		});
		registerShortcuts();
	}

	/**
	 * Clears each item's WHEN_IN_FOCUSED_WINDOW input map and its action map before binding.
	 * Calling this again therefore replaces the earlier bindings instead of adding to them. The
	 * 4th Level and Account... items are neither cleared nor bound here.
	 */
	public void registerShortcuts() {
		try {
			MainToolBar tBar = BudgetAppState.getInstance().getStatusBar()
					.getToolBar();
			topsheetItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.clear();
			topsheetItem.getActionMap().clear();
			accountsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			accountsItem.getActionMap().clear();
			detailsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			detailsItem.getActionMap().clear();
			upItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			upItem.getActionMap().clear();
			downItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			downItem.getActionMap().clear();
			previousItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			previousItem.getActionMap().clear();
			nextItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			nextItem.getActionMap().clear();
			firstItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			firstItem.getActionMap().clear();
			lastItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			lastItem.getActionMap().clear();
			// The toolbar search field is cleared here as well, because it gets its own two
			// bindings at the end.
			tBar.searchField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			tBar.searchField.getActionMap().clear();
			// Each of the nine items gets one bindAccelerator call. Seven use their _0 command,
			// while First and Last use GOTO_FIRST and GOTO_LAST.
			AcceleratorManager.getInstance().bindAccelerator(topsheetItem
					,	CommandId.forName("GOTO_TOPSHEET_0"));
			AcceleratorManager.getInstance().bindAccelerator(accountsItem
					,	CommandId.forName("GOTO_ACCOUNTS_0"));
			AcceleratorManager.getInstance().bindAccelerator(detailsItem
					,	CommandId.forName("GOTO_DETAILS_0"));
			AcceleratorManager.getInstance().bindAccelerator(upItem
					,	CommandId.forName("GOTO_UP_FROM_SELECTION_0"));
			AcceleratorManager.getInstance().bindAccelerator(downItem
					,	CommandId.forName("GOTO_DOWN_INTO_SELECTION_0"));
			AcceleratorManager.getInstance().bindAccelerator(previousItem
					,	CommandId.forName("GOTO_PREVIOUS_0"));
			AcceleratorManager.getInstance().bindAccelerator(nextItem
					,	CommandId.forName("GOTO_NEXT_0"));
			AcceleratorManager.getInstance().bindAccelerator(firstItem
					,	CommandId.forName("GOTO_FIRST"));
			AcceleratorManager.getInstance().bindAccelerator(lastItem
					,	CommandId.forName("GOTO_LAST"));
			// Extra key bindings follow under separate action names. Up, down, previous and next
			// get two each (_1 and _2); topsheet, accounts, details, first and last get one. First
			// and Last reuse the same command id as their accelerator.
			AcceleratorManager.getInstance().bindMenuItemClick(topsheetItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"topsheetItem_1"
					,	CommandId.forName("GOTO_TOPSHEET_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(accountsItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"accountItem_1"
					,	CommandId.forName("GOTO_ACCOUNTS_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(detailsItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"detailItem_1"
					,	CommandId.forName("GOTO_DETAILS_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(upItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"drillup_1"
					,	CommandId.forName("GOTO_UP_FROM_SELECTION_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(upItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"drillup_2"
					,	CommandId.forName("GOTO_UP_FROM_SELECTION_2"));
			AcceleratorManager.getInstance().bindMenuItemClick(downItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"drilldown_1"
					,	CommandId.forName("GOTO_DOWN_INTO_SELECTION_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(downItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"drilldown_2"
					,	CommandId.forName("GOTO_DOWN_INTO_SELECTION_2"));
			AcceleratorManager.getInstance().bindMenuItemClick(previousItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"prevItem_1"
					,	CommandId.forName("GOTO_PREVIOUS_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(previousItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"prevItem_2"
					,	CommandId.forName("GOTO_PREVIOUS_2"));
			AcceleratorManager.getInstance().bindMenuItemClick(nextItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"nextItem_1"
					,	CommandId.forName("GOTO_NEXT_1"));
			AcceleratorManager.getInstance().bindMenuItemClick(nextItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"nextItem_2"
					,	CommandId.forName("GOTO_NEXT_2"));
			AcceleratorManager.getInstance().bindMenuItemClick(firstItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"firstItem_1"
					,	CommandId.forName("GOTO_FIRST"));
			AcceleratorManager.getInstance().bindMenuItemClick(lastItem
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"lastitem_1"
					,	CommandId.forName("GOTO_LAST"));


			// Two window-wide bindings on the search field: bindFieldFocusFirst for the
			// fourth-level find command and bindFieldFocusSecond for the account find command.
			AcceleratorManager.getInstance().bindFieldFocusFirst(tBar.searchField
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"VK_0"
					,	CommandId.forName("FIND_GOTO_FOURTH_LEVEL"));
			AcceleratorManager.getInstance().bindFieldFocusSecond(tBar.searchField
					,	JComponent.WHEN_IN_FOCUSED_WINDOW
					,	"VK_J"
					,	CommandId.forName("FIND_GOTO_ACCOUNT"));


		} catch (GotoException ex) {
		}
	}

	/**
	 * Shows the menu and enables its items depending on the active
	 * application module.
	 */
	public void refreshItemStates() {

		int activeApp = BudgetAppState.getInstance().getActiveApp();
		// The status bar is told about this menu before it is shown.
		BudgetAppState.getInstance().getStatusBar().setDataMenu(this);
		setVisible(true);
		// the cases fall through: each group also enables the items of the groups below it
		switch (activeApp) {
		case 1:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
			topsheetItem.setEnabled(true);
			accountsItem.setEnabled(true);
			detailsItem.setEnabled(true);
			upItem.setEnabled(true);
			downItem.setEnabled(true);
		case 2:
			firstItem.setEnabled(true);
			previousItem.setEnabled(true);
			nextItem.setEnabled(true);
			lastItem.setEnabled(true);
		case 8:
			accountItem.setEnabled(true);
			fourthLevelItem.setEnabled(true);
			break;
		case 3:
			setVisible(false);
			break;
		}
	}

	/**
	 * Uses -1, -1 so gotoTopsheetAt picks the navigator variant without a position. A
	 * GotoException gives false.
	 */
	public boolean gotoTopsheet() {
		try {
			return gotoTopsheetAt(-1,-1);
		} catch (GotoException ex) {
		}
		return false;
	}

	/**
	 * Frame types 5 and 6 return the navigator's ledger drill result. A row or column below zero,
	 * e.g. (-1, 3), selects drillDownLedger(), while (2, 3) selects drillDownLedgerAt(2, 3). Type
	 * 4 only restores and selects the current sheet and returns false, as does any other type.
	 */
	public static boolean gotoTopsheetAt(int iRow,int iCol) {
		logger.info("gotoTopsheet(int iRow, int iCol) method is called.");
		BudgetSheetFrame sheet = null;
		// In app 7 the form pane's pending edit is committed before the sheet can change.
		if (BudgetAppState.getInstance().getActiveApp() == 7)
			BudgetAppState.getInstance().getFormPane()
			.commitPendingEdit();
		sheet = BudgetAppState.getInstance().getStatusBar()
				.getFrameAccess().getNavigator().getCurrentSheet();
		switch (sheet.getFrameType()) {
		case 5:
		case 6:
			if(iRow<0 || iCol<0)
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
					.drillDownLedger());
			else
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.drillDownLedgerAt(iRow,iCol));
		case 4:
			try {
				// The sheet is de-iconified before selection so it is visible when it becomes
				// selected. A vetoed change only prints the stack trace.
				if (sheet.isIcon()) {
					sheet.setIcon(false);
				}
				if (!sheet.isSelected()) {
					sheet.setSelected(true);
				}
			} catch (PropertyVetoException pve) {
				pve.printStackTrace();
			}
			break;
		}
		return false;

	}

	public boolean gotoAccount() {
		try {
			return gotoAccountAt(-1,-1);
		} catch (GotoException ex) {
		}
		return false;
	}

	/**
	 * Type 4 returns the navigator's drillDown result and type 6 its drillDownDetail result, each
	 * with the At variant only when both row and column are non-negative. Type 5 restores and
	 * selects the current sheet and returns false, as does any other type.
	 */
	public boolean gotoAccountAt(int iRow, int iCol) {
		logger.info("gotoAccount(int iRow, int iCol) method is called.");
		BudgetSheetFrame sheet = null;
		if (BudgetAppState.getInstance().getActiveApp() == 7)
			BudgetAppState.getInstance().getFormPane()
			.commitPendingEdit();
		sheet = BudgetAppState.getInstance().getStatusBar()
				.getFrameAccess().getNavigator().getCurrentSheet();
		switch (sheet.getFrameType()) {
		case 4:
			if(iRow<0 || iCol<0)
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
					.drillDown()); 
			else
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.drillDownAt(iRow, iCol)); 
		case 5:
			try 
			{
				if(sheet.isIcon()){ sheet.setIcon(false); }
				if(!sheet.isSelected()){ sheet.setSelected(true); }
			}
			catch(PropertyVetoException pve){ pve.printStackTrace();}
			break;
		case 6:
			if(iRow<0 || iCol<0)
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
					.drillDownDetail());
			else
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.drillDownDetailAt(iRow, iCol));
		}

		return false;
	}

	public boolean gotoDetail() {
		try {
			return gotoDetailAt(-1,-1);
		} catch (GotoException ex) {
		}
		return false;
	}

	/**
	 * Types 4 and 5 return the navigator's account drill result, using the positioned variant only
	 * when both indices are at least zero. Type 6 restores and selects the sheet; here a veto is
	 * ignored without any output. The result is false for type 6 and unknown types.
	 */
	public boolean gotoDetailAt(int iRow,int iCol) {
		logger.info("gotoDetail(int iRow, int iCol) method is called.");
		BudgetSheetFrame sheet = null;
		if (BudgetAppState.getInstance().getActiveApp() == 7)
			BudgetAppState.getInstance().getFormPane()
			.commitPendingEdit();

		sheet = BudgetAppState.getInstance().getStatusBar()
				.getFrameAccess().getNavigator().getCurrentSheet();
		switch (sheet.getFrameType()) {
		case 4:
		case 5:
				if(iRow<0 || iCol<0)
					return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.drillDownAccount());
				else
					return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.drillDownAccountAt(iRow, iCol));
		case 6:
			try 
			{
				if(sheet.isIcon()){ sheet.setIcon(false); }
				if(!sheet.isSelected()){ sheet.setSelected(true); }
			}
			catch(PropertyVetoException pve){}
			break;
		}
		return false;
	}

	/**
	 * Acts only when the main desktop's selected frame is a BudgetInternalFrame; otherwise it
	 * returns false. In app 7 the current sheet is assigned to that frame and selected, giving
	 * true, or false on a veto. Otherwise, type 5 and type 6 sheets return the navigator results,
	 * and type 4 returns false.
	 */
	private final boolean drillUp() {
		logger.info("drillUp() method is called.");

		BudgetSheetFrame sheet;
		if (BudgetAppState.getInstance().getDesktopPane().getSelectedFrame() instanceof BudgetInternalFrame) {
			sheet = BudgetAppState.getInstance().getStatusBar()
					.getFrameAccess().getNavigator().getCurrentSheet();
			if (BudgetAppState.getInstance().getActiveApp() == 7) {
				try
				{
					// Committed before assignActiveSheet so the edit is saved before the sheet is
					// reassigned.
					BudgetAppState.getInstance().getFormPane().commitPendingEdit();
					BudgetInternalFrame
					.assignActiveSheet((BudgetInternalFrame) BudgetAppState
							.getInstance().getDesktopPane()
							.getSelectedFrame(),
							sheet);
					if (!sheet.isSelected()) 
						sheet.setSelected(true);
					return true;
				}
				catch(PropertyVetoException pve){ return false; }
			}//ending if
			else 
				if (sheet.getFrameType() == 5)
					return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.drillDownLedger());
				else if (sheet.getFrameType() == 6)
					return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.drillDownDetail());
		}//ending if
		return false;
	}

	/**
	 * Type 4 goes to the account and type 5 to the detail. Type 6 moves the sheet into the first
	 * tab holding a SheetFrame.
	 */
	private final boolean drillDown() {
		// Like drillUp, nothing happens and false is returned unless the main desktop's selected
		// frame is a BudgetInternalFrame.
		logger.info("drillDown() method is called.");

		BudgetSheetFrame sheet;
		if (BudgetAppState.getInstance().getDesktopPane().getSelectedFrame() instanceof BudgetInternalFrame) {
			sheet = BudgetAppState.getInstance().getStatusBar()
					.getFrameAccess().getNavigator().getCurrentSheet();
			if (sheet.getFrameType() == 4)
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.drillDown());
			else 
				if (sheet.getFrameType() == 5)
					return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.drillDownAccount());
				else if (sheet.getFrameType() == 6) {
					JTabbedPane tp = BudgetAppState.getInstance()
							.getTabbedPane();

					// Every tab component must be a FrameHolderException, or the cast throws. If selection
					// is vetoed on one SheetFrame, the loop tries the next one. With none
					// found, the method returns false.
					for (int i = 0; i < tp.getTabCount(); i++) {
						JInternalFrame frame = ((FrameHolderException) tp
								.getComponentAt(i)).getFrame();
						if (frame instanceof SheetFrame) {

							try 
							{
								// The navigator is handed the tab's SheetFrame and the current
								// sheet, and the frame is then selected. Returning true ends the
								// search at the first tab that works.
								BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
										.transferFrame((SheetFrame) frame, sheet);
								if (!frame.isSelected())
									frame.setSelected(true);
								return true;
							}
							catch(PropertyVetoException pve){}
						}//ending if
					}//ending for
				}//ending else if
		}//ending if
		return false;
	}

	/**
	 * First, Last, Next and Previous all act only when the main desktop shows a
	 * BudgetInternalFrame and the navigator's desktop is not on a SheetFrame. Otherwise they
	 * return false.
	 */
	private final boolean firstItemAction() {

		// GotoException raised anywhere in the lookup chain is swallowed, and the method falls
		// through to false.
		try {
			logger.info("firstItem() method is called.");

			if (BudgetAppState.getInstance().getDesktopPane().getSelectedFrame() instanceof BudgetInternalFrame
					&& !(BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.getDesktop().getSelectedFrame() instanceof SheetFrame))
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.selectNextItem());
		} catch (GotoException ex) {
		}
		return false;
	}

	private final boolean lastItemAction() {

		// Returns the result of the navigator's selectPreviousItem under the same guard as
		// firstItemAction.
		try {
			logger.info("lastItem() method is called.");

			if (BudgetAppState.getInstance().getDesktopPane().getSelectedFrame() instanceof BudgetInternalFrame
					&& !(BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.getDesktop().getSelectedFrame() instanceof SheetFrame))
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.selectPreviousItem());
		} catch (GotoException ex) {
		}
		return false;
	}

	private final boolean nextItemAction() {

		// Returns the result of the navigator's moveDownRow under the same guard.
		try {
			logger.info("nextItem() method is called.");

			if (BudgetAppState.getInstance().getDesktopPane().getSelectedFrame() instanceof BudgetInternalFrame
					&& !(BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.getDesktop().getSelectedFrame() instanceof SheetFrame))
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.moveDownRow());
		} catch (GotoException ex) {
		}
		return false;
	}

	private final boolean previousItemAction() {

		// Returns the result of the navigator's moveUpRow under the same guard.
		try {
			logger.info("previousItem() method is called.");

			if (BudgetAppState.getInstance().getDesktopPane().getSelectedFrame() instanceof BudgetInternalFrame
					&& !(BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
							.getDesktop().getSelectedFrame() instanceof SheetFrame))
				return (BudgetAppState.getInstance().getStatusBar().getFrameAccess().getNavigator()
						.moveUpRow());
		} catch (GotoException ex) {
		}
		return false;
	}

	public JMenuItem getAccountsItem() {
		return accountsItem;
	}

	public void setAccountsItem(JMenuItem accountsItem) {
		try {
			this.accountsItem = accountsItem;
		} catch (GotoException ex) {
		}
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		try {
			this.flag = flag;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getDetailsItem() {
		return detailsItem;
	}

	public void setDetailsItem(JMenuItem detailsItem) {
		try {
			this.detailsItem = detailsItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getDownItem() {
		return downItem;
	}

	public void setDownItem(JMenuItem downItem) {
		try {
			this.downItem = downItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getUpItem() {
		return upItem;
	}

	public void setUpItem(JMenuItem upItem) {
		try {
			this.upItem = upItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getFirstItem() {
		return firstItem;
	}

	public void setFirstItem(JMenuItem firstItem) {
		try {
			this.firstItem = firstItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getFourthLevelItem() {
		return fourthLevelItem;
	}

	public void setFourthLevelItem(JMenuItem fourthLevelItem) {
		try {
			this.fourthLevelItem = fourthLevelItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getAccountItem() {
		return accountItem;
	}

	public void setAccountItem(JMenuItem accountItem) {
		try {
			this.accountItem = accountItem;
		} catch (GotoException ex) {
		}
	}

	/**
	 * Returns the stored array reference itself; changes to it are seen by this menu.
	 */
	public JMenuItem[] getItems() {
		return items;
	}

	public void setItems(JMenuItem[] items) {
		try {
			this.items = items;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getLastItem() {
		return lastItem;
	}

	public void setLastItem(JMenuItem lastItem) {
		try {
			this.lastItem = lastItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getNextItem() {
		return nextItem;
	}

	public void setNextItem(JMenuItem nextItem) {
		try {
			this.nextItem = nextItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getPreviousItem() {
		return previousItem;
	}

	public void setPreviousItem(JMenuItem previousItem) {
		try {
			this.previousItem = previousItem;
		} catch (GotoException ex) {
		}
	}

	public JMenuItem getTopsheetItem() {
		return topsheetItem;
	}

	public void setTopsheetItem(JMenuItem topsheetItem) {
		try {
			this.topsheetItem = topsheetItem;
		} catch (GotoException ex) {
		}
	}

	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}


	
	
	/**
	 * The private navigation methods are reached through these static wrappers, which call them on
	 * the given menu; a null menu raises NullPointerException.
	 */
	public static boolean drillUp(GotoMenu r){
		return r.drillUp();
	}
	public static boolean drillDown(GotoMenu r){
		return r.drillDown();
	}
	public static boolean firstItemAction(GotoMenu r){
		return r.firstItemAction();
	}
	public static boolean previousItemAction(GotoMenu r){
		return r.previousItemAction();
	}
	public static boolean nextItemAction(GotoMenu r){
		return r.nextItemAction();
	}
	public static boolean lastItemAction(GotoMenu r){
		return r.lastItemAction();
	}

}
