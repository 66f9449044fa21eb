/*
 * Builds the WorkSheet menu of commands on the frames of the second desktop pane: a new fourth
 * level through a dialog, unhiding, deleting, and hiding the selected frame, all but the selected
 * one, or all of them. Most handlers first refresh the sheets of the current view frame from the
 * status bar's navigation state. applyKeyBindings clears the items' bindings and binds them again,
 * hanging the numeric keypad window commands on the New item. createSheet builds or reuses a
 * detail frame inside a SwingWorker, then shows and selects it, while updateMenuState enables
 * items by active app id.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This is the Worksheet menu.
 */

public class WorksheetMenu extends JMenu {

	/**
	 * Set once in the static block; createSheet's error paths write to it.
	 */
	private static LoggerManager.LoggerWrapper logger;

	static {
		try {
			logger = LoggerManager.getInstance().getLogger(WorksheetMenu.class.getName());
		} catch (SheetMenuException ex) {
			;
		}
	}

	public JMenuItem newSheetItem, renameItem, unhideItem, deleteItem, closeItem, hideActiveItem, hideAllButCurrentItem, hideAllItem, tileItem,
			cascadeItem, arrangeItem, nextItem, previousItem, windowItem, moreItem;

	public WorksheetMenu() {

		super("WorkSheet");

		setMnemonic('K');

		// Only menuCanceled acts; the other two events are ignored.
		this.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// Gives the focus back to the sheet when the menu is dismissed without a choice. A
			// SheetMenuException here is ignored.
			public void menuCanceled(MenuEvent e) {
				try {
					BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
				} catch (SheetMenuException ex) {
					;
				}
			}
		});

		newSheetItem = add("New 4thLevel...");
		newSheetItem.setIcon(IconCache.getInstance().loadIcon("common/new16.png"));
		newSheetItem.setMnemonic('N');
		newSheetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is packed, centered with EPUI and shown; a SheetMenuException while
				// building it is ignored.
				try {
					AddFourthLevelDialog newSheetDialog =
						new AddFourthLevelDialog(BudgetAppState.getInstance().getMainFrame());
					newSheetDialog.pack();
					EPUI.center(newSheetDialog);
					newSheetDialog.setVisible(true);
				} catch (SheetMenuException ex) {
					;
				}
			}
		});

		unhideItem = add("Unhide 4thLevel...");
		unhideItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		unhideItem.setMnemonic('U');
		unhideItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The view frame may be null, so refreshSheets is skipped then, but the dialog
				// still opens with the navigation state's sheet display name.
				BudgetInternalFrame currentMenuViewStateFrame =
					BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();
				if (currentMenuViewStateFrame != null) {
					currentMenuViewStateFrame.refreshSheets();
				}

				UnhideFourthLevelDialog unhideDialog =
					new UnhideFourthLevelDialog(BudgetAppState.getInstance().getStatusBar().getMainFrame(), BudgetAppState.getInstance()
						.getStatusBar().getNavigationState().getSheetSettings().getDisplayName());
				unhideDialog.pack();
				EPUI.center(unhideDialog);
				unhideDialog.setVisible(true);
			}
		});

		addSeparator();
		deleteItem = add("Delete 4thLevel");
		deleteItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		deleteItem.setMnemonic('D');
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BudgetInternalFrame invokedByMenu =
                BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();
			    if ( invokedByMenu != null ){
	                invokedByMenu.refreshSheets();
	            }
			    
				// The selected frame is cast to BudgetSheetFrame without a check, so this handler
				// expects a sheet frame, or none, to be selected.
				BudgetSheetFrame deleteableSheet = (BudgetSheetFrame) BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
				JInternalFrame sheet2Del = null;
				// only original worksheet frames (type 7) can be deleted
				if (deleteableSheet != null && deleteableSheet.getFrameType() == 7) {
					// Only an OK answer deletes; Cancel or closing the dialog leaves the sheet in
					// place.
					int result =
						JOptionPane.showConfirmDialog(
							BudgetAppState.getInstance().getMainFrame(),
							"Are you sure you want to delete " + deleteableSheet.getTitle() + "?",
							"Warning",
							JOptionPane.OK_CANCEL_OPTION);
					if (result == JOptionPane.OK_OPTION) {
						// The title is removed from the sheet registry and from the sheet list
						// model before the frame closes, and the sheet settings are then marked
						// modified.
						BudgetAppState.getInstance().getStatusBar().getSheetRegistry().unregister(deleteableSheet.getTitle());
						BudgetAppState.getInstance().getStatusBar().getNavigationState().getSheetSettings().getListModel().removeElement(deleteableSheet.getTitle());
						deleteableSheet.doDefaultCloseAction();
						BudgetAppState.getInstance().getStatusBar().getNavigationState().getSheetSettings().setModified(true);

					}
				}
			}
		});
		addSeparator();

		hideActiveItem = add("Hide Active Sheet");
		hideActiveItem.setMnemonic('S');
		hideActiveItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		hideActiveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BudgetInternalFrame invokedByMenu =
					BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();
				if (invokedByMenu != null) {
					invokedByMenu.refreshSheets();
				}

				// Only closable BudgetSheetFrames are closed. Any other selected internal frame
				// stays open, and with none selected nothing is closed.
				JInternalFrame closeable = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
				if (closeable != null && closeable.isClosable() && closeable instanceof BudgetSheetFrame) {
					closeable.doDefaultCloseAction();
				}

				//Find active frame, request focus.
				closeable = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();

				// After the close the desktop may have selected another frame, and focus goes to
				// its sheet only if it is a BudgetSheetFrame.
				if (closeable instanceof BudgetSheetFrame) {
					((BudgetSheetFrame) closeable).getSheet().requestFocus();
				}
			}
		});

		hideAllButCurrentItem = add("Hide All But Current");
		hideAllButCurrentItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		hideAllButCurrentItem.setMnemonic('B');

		hideAllButCurrentItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BudgetInternalFrame invokedByMenu =
					BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();
				if (invokedByMenu != null) {
					invokedByMenu.refreshSheets();
				}

				// Every closable BudgetSheetFrame except the selected one, compared by reference,
				// is closed; with nothing selected all of them close.
				JInternalFrame[] frames = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();
				JInternalFrame closeable = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
				if (frames != null && Array.getLength(frames) >= 0) {
					for (int x = 0; x < Array.getLength(frames); x++) {
						if (frames[x] != closeable && frames[x].isClosable()) {
							if (frames[x] instanceof BudgetSheetFrame) {
								frames[x].doDefaultCloseAction();
							}
						}
					}
				}
			}

		});

		hideAllItem = add("Hide All");
		hideAllItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
		hideAllItem.setMnemonic('E');

		hideAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BudgetInternalFrame invokedByMenu =
					BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();
				if (invokedByMenu != null) {
					invokedByMenu.refreshSheets();
				}

				// Same loop as above without an exception, so every closable BudgetSheetFrame on
				// the second desktop pane is closed.
				JInternalFrame[] frames = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();
				if (frames != null && Array.getLength(frames) >= 0) {
					for (int x = 0; x < Array.getLength(frames); x++) {
						if (frames[x].isClosable()) {
							if (frames[x] instanceof BudgetSheetFrame) {
								frames[x].doDefaultCloseAction();
							}
						}
					}
				}
			}
		});

		// Runs last because the bindings dereference hideActiveItem, newSheetItem and unhideItem,
		// which must already exist.
		applyKeyBindings();
	}

	/**
	 * Clears the input and action maps of the three items, then binds hide-active and unhide
	 * accelerators and six numeric keypad keys on newSheetItem. NUMPAD5 minimizes, NUMPAD9
	 * maximizes, and NUMPAD6, 4, 2 and 8 move the window right, left, down and up.
	 */
	public void applyKeyBindings() {
		try {
			// Firstly remove all bindings.
			hideActiveItem.getInputMap(JMenuItem.WHEN_IN_FOCUSED_WINDOW).clear();
			hideActiveItem.getActionMap().clear();

			newSheetItem.getInputMap(JMenuItem.WHEN_IN_FOCUSED_WINDOW).clear();
			newSheetItem.getActionMap().clear();

			unhideItem.getInputMap(JMenuItem.WHEN_IN_FOCUSED_WINDOW).clear();
			unhideItem.getActionMap().clear();
			
			// Now bind the new ones.
			// 1. Bind accelerator to hideActiveItem.
			AcceleratorManager.getInstance().bindAccelerator(
					hideActiveItem,
					CommandId.forName("WORKSHEET_HIDE_ACTIVE_SHEET"));
			
			AcceleratorManager.getInstance().bindAccelerator(
					unhideItem,
					CommandId.forName("WORKSHEET_UNHIDE_4TH_LEVEL"));
			
			// 2. Bind window events to newSheetItem.
			JMenuItem windowCommand;

			// newSheetItem carries all the window commands; its maps were cleared above, so
			// rerunning this method doesn't stack duplicates.
			windowCommand = newSheetItem;
			AcceleratorManager.getInstance().bindMenuItemRegistered(
					windowCommand,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"VK_NUMPAD5",
					CommandId.forName("WINDOW_MINIMIZE"));

			AcceleratorManager.getInstance().bindMenuItemToggle(
					windowCommand,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"VK_NUMPAD9",
					CommandId.forName("WINDOW_MAXIMIZE"));

			AcceleratorManager.getInstance().bindMenuItemSelect(
					windowCommand,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"VK_NUMPAD6",
					CommandId.forName("MOVE_WINDOW_RIGHT"));

			AcceleratorManager.getInstance().bindMenuItemRun(
					windowCommand,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"VK_NUMPAD4",
					CommandId.forName("MOVE_WINDOW_LEFT"));

			AcceleratorManager.getInstance().bindMenuItemCheck(
					windowCommand,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"VK_NUMPAD2",
					CommandId.forName("MOVE_WINDOW_DOWN"));

			AcceleratorManager.getInstance().bindMenuItemAction(
					windowCommand,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"VK_NUMPAD8",
					CommandId.forName("MOVE_WINDOW_UP"));
		} catch (SheetMenuException ex) {
			;
		}
	}

	/**
	 * focusSelectedSheet()
	 * Restores and selects the current view frame and its active sheet, sets the active app
	 * for the kind of sheet and gives the sheet the focus.
	 */
	public void focusSelectedSheet() {
		// A view frame or sheet is restored from an icon before it is selected. A
		// PropertyVetoException from any setIcon or setSelected ends the method silently, skipping
		// the later steps.
		try {
			//Get current view frame.
			BudgetInternalFrame bif = BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();
			BudgetSheetFrame invocationSheet = bif.getActiveSheet();

			if (bif.isIcon()) {
				bif.setIcon(false);
			}

			bif.setSelected(true);

			if (invocationSheet.isIcon()) {
				invocationSheet.setIcon(false);
			}

			invocationSheet.setSelected(true);

			// The app id follows the frame class: TopsheetFrame 4, AccountSheetFrame 5,
			// DetailSheetFrame 6. Any other class keeps the current id and gets no focus request.
			if (invocationSheet instanceof TopsheetFrame) {
				BudgetAppState.getInstance().setActiveApp(4);
				invocationSheet.getSheet().requestFocus();
			} else if (invocationSheet instanceof AccountSheetFrame) {
				BudgetAppState.getInstance().setActiveApp(5);
				invocationSheet.getSheet().requestFocus();
			} else if (invocationSheet instanceof DetailSheetFrame) {
				BudgetAppState.getInstance().setActiveApp(6);
				invocationSheet.getSheet().requestFocus();
			}

		} catch (PropertyVetoException p) {
		}

	}

	/**
	 * createSheet()
	 * The params are utilized to create the actual sheet frame, when
	 * Sheet frame is created, it is added to the desktop pane and marked dirty.
	 * @param sheetName
	 */
	public void createSheet(final String sheetName) {
		try {
			SwingWorker worker = new SwingWorker() {
				// Stays null when the name is rejected, and then finished does nothing.
				public JInternalFrame createdFrame = null;

				// invokeAndWait blocks until run has finished, so createdFrame is set, or still
				// null, before construct returns null.
				public Object construct() throws InterruptedException, InvocationTargetException {
					// The frame and the sheet list are Swing parts, so they are made on the event
					// thread.
					SwingUtilities.invokeAndWait(new Runnable() { public void run() {
						try {
							// The trimmed name is used both to find or create the frame and for
							// the list, e.g. "  Q1 " becomes "Q1"; it is added only if absent, so
							// the list holds no duplicates.
							String temp = sheetName;
							temp = temp.trim();

							createdFrame = BudgetAppState.getInstance().getStatusBar().getSecondaryDesktopManager().getOrCreateDetailFrame(temp);

							DefaultListModel dfltlstmdl = BudgetAppState.getInstance().getStatusBar().getNavigationState().getSheetSettings().getListModel();
							if (!dfltlstmdl.contains(temp)) {
								dfltlstmdl.addElement(temp);
							}
							return;
						} catch (InvalidSheetNameException ex) {
							String dialogTitle = "Worksheet Name error";
							String invalid = "The worksheet name you entered is invalid and will not be created.";

							logger.error(dialogTitle + " - " + invalid);

							javax.swing.JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), invalid, dialogTitle, javax.swing.JOptionPane.ERROR_MESSAGE);

							return;
						}
					}});
					return null;
				}

				// Runs the display steps only when a frame exists. Failures from get, whether
				// interrupted or invocation target, and a vetoed selection are logged and shown in
				// a warning dialog with codes 111, 112 and 101.
				public void finished() {
					if (createdFrame != null) {
						try {
							get();
							try {
								// Read before the add, so it is the frame that was selected before
								// this one, or null.
								JInternalFrame lastFrame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();

								// A frame that isn't visible is added to the desktop pane; a
								// visible but iconified one is restored instead.
								if (!createdFrame.isVisible()) {
									BudgetAppState.getInstance().getSecondDesktopPane().add(createdFrame);
								} else if (createdFrame.isIcon()) {
									createdFrame.setIcon(false);
								}

								if (!createdFrame.isVisible()) {
									createdFrame.setVisible(true);
								}

								// The new frame is synced with the previous selection before being
								// selected and before the sheet settings are marked modified.
								BudgetInternalFrame.syncFrameState(lastFrame, createdFrame);

								if (!createdFrame.isSelected()) {
									createdFrame.setSelected(true);
								}

								//MARK SHEET DIRTY
								BudgetAppState.getInstance().getStatusBar().getNavigationState().getSheetSettings().setModified(true);
							} catch (PropertyVetoException p) {
								String databaseError = "Sheet Menu - Error selecting a frame - [Error-101].";
								String errorTitle = "101";
								
								logger.error(databaseError);
								
								MessageUtil.showWarningDialog(
									BudgetAppState.getInstance().getMainFrame(),
									"Sheet Menu",
									errorTitle,
									"Error selecting a frame.");
							}
						} catch (InterruptedException e) {
							String databaseError = "Sheet Menu - Process Interrupted - [Error-111].";
							String errorTitle = "111";
							
							logger.error(databaseError);
							
							MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "Sheet Menu", errorTitle, "Process Interrupted");

						} catch (InvocationTargetException u) {
							String databaseError = "Sheet Menu - Unable to continue processing - [Error-112].";
							String errorTitle = "112";
							
							logger.error(databaseError);
							
							MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "Sheet Menu", errorTitle, "Unable to continue processing");
						}
					}
				}
			};
			
			worker.start();
		} catch (SheetMenuException ex) {
			;
		}
	}

	/**
	 * Registers this menu with the status bar and enables items by app id. Groups fall through,
	 * e.g. id 1 sets Delete by the selection and enables the hide, New and Unhide items, id 5
	 * enables the hide, New and Unhide items, and id 8 only New and Unhide. Other ids change
	 * nothing.
	 */
	public void updateMenuState() {
		int app = BudgetAppState.getInstance().getActiveApp();
		BudgetAppState.getInstance().getStatusBar().registerMenu(this);

		// Groups fall through: each group also enables the items of the groups below it.
		switch (app) {
			case 1 :
			case 7 :
				{
					// Delete is enabled only for app ids 1 and 7, and only when a SheetFrame
					// is selected.
					if (BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame() instanceof SheetFrame) {
						deleteItem.setEnabled(true);
					} else {
						deleteItem.setEnabled(false);
					}
				}
			case 4 :
			case 5 :
			case 6 :
				{
					hideActiveItem.setEnabled(true);
					hideAllButCurrentItem.setEnabled(true);
					hideAllItem.setEnabled(true);
				}
			case 8 :
			case 9 :
				{
					newSheetItem.setEnabled(true);
					unhideItem.setEnabled(true);
					break;
				}
			default :
				break;
		}
	}

	/**
	 * Returns the shared static logger, which is null if setup failed.
	 */
	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}
}
