/*
 * Handles a menu action in one of two ways. In search mode it commits any pending edit and puts
 * focus on the toolbar search field. In shortcut mode it takes a program name from the menu item's
 * text and runs the current report's matching shortcut. executeShortcut is static, so it can also
 * be called with a name directly.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MenuShortcutAction extends AbstractAction {
	
	private boolean isShortcut;
	private JMenuItem menuItem;
	private static LoggerManager.LoggerWrapper logger;

	 static {
	        try {
	            logger = LoggerManager.getInstance().getLogger(MenuShortcutAction.class.getName());
	        } catch (ConfigException e) {
	        }
	    }  
	
	/**
	 * isShortcut picks the branch. In shortcut mode menuItem must be non-null, because its text is
	 * parsed.
	 */
	public MenuShortcutAction(boolean isShortcut, JMenuItem menuItem)
	{
		this.isShortcut = isShortcut;
		this.menuItem = menuItem;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		logger.info((menuItem != null ? menuItem.getText() : "Apply shortcut") + " action is performed.");
		BudgetMenuBar statusBar = BudgetAppState.getInstance().getStatusBar();
		BudgetDataManager dataManager = statusBar.getDocumentManager();
		if(!isShortcut)
		{
			dataManager.getCurrentView().commitPendingEdit();
			statusBar.getToolBarContainer().getSearchField().requestFocus();
			statusBar.getToolBarContainer().getSearchField().setBackground(GotoAccountDialog.KHAKI);
			statusBar.getToolBarContainer().setSearchMode(2);
			
		} else {
			String programName = null;
			// The name is the text before the first " - ", or else the whole trimmed text. For
			// example, "PAYROLL - Weekly" gives "PAYROLL".
			int index = menuItem.getText().indexOf(" - ");
			if(index==-1)
				programName = ((menuItem.getText()).trim());
			else
				programName = (menuItem.getText()).substring(0, index);

			if(programName != null)
			{
				executeShortcut(programName, dataManager);
			}
		}
	}
	
	public static boolean executeShortcut(String programName, BudgetDataManager dataManager)
	{
		boolean executed = false;
		Report thisReport = dataManager.getReport();
		HashMap shortcutMap = thisReport.getShortcuts();
		// The lookup uses the upper-cased name. An empty shortcut map returns false with no
		// message, while an unknown name shows a warning.
		if(!shortcutMap.isEmpty())
		{
			ShortcutLineItemData item = (ShortcutLineItemData)shortcutMap.get(programName.toUpperCase());
			if(item != null)
			{
				BudgetDataManager.runShortcut(item, thisReport);
				executed = true;	
					
			}
			else
			{
				JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), programName + " shortcut name does not exist.", "Warning",
						JOptionPane.WARNING_MESSAGE);
				executed = false;
			}
		}
		return executed;
	}
	
	
	
}
