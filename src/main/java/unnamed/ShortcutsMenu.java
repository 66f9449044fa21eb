/*
 * Builds a Shortcuts menu with a Create item and an Apply submenu, and keeps their enabled and
 * visible states in step with the active app id held by BudgetAppState. The constructor builds the
 * items. That step registers the menu with the status bar through setSearchMenu and binds its
 * keys, and the constructor then adds the menu as a listener of its own menu events. Create takes
 * the ShortcutManager stored on the current view frame, or builds one and stores it back, so each
 * view frame keeps one dialog. applyKeyBindings reaches applyMenu through the status bar's
 * registered search menu, so setSearchMenu must run before it.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This is the Shortcuts menu.
 */
public class ShortcutsMenu extends JMenu implements MenuListener {

	/**
	 * Set once in the static block; it stays null if LoggerManager throws ShortcutsMenuException
	 * there.
	 */
	private static LoggerManager.LoggerWrapper logger;

	static {
		try {
			logger = LoggerManager.getInstance().getLogger(ShortcutsMenu.class.getName());
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	/**
	 * Create item assigned by createMenuItems; refreshEnabledState enables it for app ids 1 and 4
	 * to 9.
	 */
	public JMenuItem createItem;

	/**
	 * Submenu passed to ShortcutManager.initShortcut; menuSelected shows it only while it holds at
	 * least one component.
	 */
	public JMenu applyMenu;

	/**
	 * Handle to the shortcuts dialog tied with the current view.
	 */
	public ShortcutManager shortcutsDialog;

	/**
	 * Constructor
	 */
	public ShortcutsMenu() {
		super("Shortcuts");
		logger.debug("ShortcutsMenu is initialized.");
		setMnemonic('O');
		createMenuItems();
		// The menu listens to itself, so menuSelected and menuCanceled run on its own open and
		// dismiss events.
		addMenuListener(this);
	}

	public ShortcutManager getShortcutsDialog() {
		return shortcutsDialog;
	}

	/**
	 * The Create handler overwrites this field on every click with the dialog stored on the
	 * current view frame.
	 */
	public void setShortcutsDialog(ShortcutManager shortcutsDialog) {
		try {
			this.shortcutsDialog = shortcutsDialog;
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	/**
	 * Dismissing the menu without a choice hands the focus back to the frame through the status
	 * bar.
	 */
	public void menuCanceled(MenuEvent e) {
		try {
			BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuSelected(MenuEvent e) {

		// Visibility is recomputed on each opening, e.g. 0 components hides Apply and 3 show it.
		if (applyMenu.getMenuComponentCount() > 0) {
			applyMenu.setVisible(true);
		} else {
			applyMenu.setVisible(false);
		}

		// Only app id 6 enables Apply here; for any other id the enabled state stays as
		// createMenuItems or refreshEnabledState left it.
		int activeAppID = BudgetAppState.getInstance().getActiveApp();
		if (activeAppID == 6) {
			applyMenu.setEnabled(true);
		}
	}

	/**
	 * Re-registers this menu as the status bar's search menu and shows it, then sets states by app
	 * id: 6 enables both items, 1, 4, 5, 7, 8 and 9 enable Create and disable Apply, and 2 and 3
	 * hide the whole menu. Other ids keep the current states.
	 */
	public void refreshEnabledState() {
		try {
			int app = BudgetAppState.getInstance().getActiveApp();
			BudgetAppState.getInstance().getStatusBar().setSearchMenu(this);
			// Shown first so that only ids 2 and 3 leave it hidden.
			setVisible(true);

			switch (app) {
				case 6 :
					{
						if (app == 6) {
							applyMenu.setEnabled(true);
						} else {
							applyMenu.setEnabled(false);
						}
						createItem.setEnabled(true);
						break;
					}
				case 1 :
				case 4 :
				case 5 :
				case 7 :
				case 8 :
				case 9 :
					{
						applyMenu.setEnabled(false);
						createItem.setEnabled(true);
						break;
					}

				case 2 :
				case 3 :
					{
						setVisible(false);
						break;
					}
				default :
					break;
			}
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	/**
	 * Creates the menu items associated with this menu.
	 */
	public void createMenuItems() {
		try {
			logger.info("createShortcutsMenu is called.");

			// add(String) creates the JMenuItem, appends it and returns it, so the field holds the
			// live item.
			createItem = add("Create...");
			createItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
			createItem.setMnemonic('C');

			createItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					logger.info("Create... action is performed in ShortcutsMenu.");

					BudgetInternalFrame frm = BudgetAppState.getInstance().getStatusBar().getNavigationState().getViewState();

					// The dialog is cached on the view frame through getAccountMenu and
					// setAccountMenu, not in this menu.
					shortcutsDialog = frm.getAccountMenu();

					// The first click for a frame builds the dialog with the sheet display name,
					// applyMenu and true, packs it and stores it on the frame, so later clicks
					// reuse it.
					if (shortcutsDialog == null) {
						shortcutsDialog = new ShortcutManager();
						shortcutsDialog.initShortcut(BudgetAppState.getInstance().getStatusBar().getNavigationState().getSheetSettings().getDisplayName(), applyMenu, true);
						shortcutsDialog.getShortcut().pack();
						frm.setAccountMenu(shortcutsDialog);
					}

					// Both new and reused dialogs are refreshed before being shown.
					shortcutsDialog.getShortcut().refresh();
					shortcutsDialog.getShortcut().setVisible(true);
				}
			});

			// The title names the platform keystroke: "Apply  Ctrl+M" when
			// EPBudgeting.menuShortcutMask equals InputEvent.CTRL_MASK, otherwise "Apply
			// Command+M".
			applyMenu = new JMenu("Apply  " + (EPBudgeting.menuShortcutMask == InputEvent.CTRL_MASK ? "Ctrl+M" : "Command+M"));
			applyMenu.setForeground(BudgetingTheme.getAccentColor());
			applyMenu.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
			applyMenu.setMnemonic('A');
			// Starts disabled; menuSelected and refreshEnabledState enable it for app id 6.
			applyMenu.setEnabled(false);

			add(applyMenu);
			// Must precede applyKeyBindings, which reads applyMenu through getSearchMenu.
			BudgetAppState.getInstance().getStatusBar().setSearchMenu(this);
			applyKeyBindings();
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	/**
	 * Clears the WHEN_IN_FOCUSED_WINDOW input map and the action map of both items before binding,
	 * so repeated calls replace the bindings rather than add to them.
	 */
	public void applyKeyBindings() {
		try {
			// First clear all previous bindings.
			createItem.getInputMap(JMenuItem.WHEN_IN_FOCUSED_WINDOW).clear();
			createItem.getActionMap().clear();

			applyMenu.getInputMap(JMenuItem.WHEN_IN_FOCUSED_WINDOW).clear();
			applyMenu.getActionMap().clear();
			
			// Now bind the new ones.
			// 1. Bind accelerator to createItem.
			AcceleratorManager.getInstance().bindAccelerator(
					createItem,
					CommandId.forName("SHORTCUTS_CREATE"));

			// 2. Bind applyMenu click to the applyShortcut action.
			AcceleratorManager.getInstance().bindMenuItemClick(
					BudgetAppState.getInstance().getStatusBar().getSearchMenu().applyMenu,
					JMenuItem.WHEN_IN_FOCUSED_WINDOW,
					"applyShortcut",
					CommandId.forName("SHORTCUTS_APPLY"));

		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	public JMenu getApplyMenu() {
		return applyMenu;
	}

	/**
	 * Only swaps the field; the new submenu is not added to this menu and the key bindings are not
	 * rerun.
	 */
	public void setApplyMenu(JMenu applyMenu) {
		try {
			this.applyMenu = applyMenu;
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	public JMenuItem getCreateItem() {
		return createItem;
	}

	public void setCreateItem(JMenuItem createItem) {
		try {
			this.createItem = createItem;
		} catch (ShortcutsMenuException ex) {
			;
		}
	}

	/**
	 * Returns the shared static logger, which is null if setup failed.
	 */
	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}

}
