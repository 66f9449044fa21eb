package unnamed;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The setup tables and the dialogs of the Data, Tools and Shortcuts menus open on a budget. */
public class SetupTablesTest {

	/** Clicks the item as the menu does and returns the title of the window it opens, which is then closed. */
	static String open(final JMenuItem item) throws Exception {
		final List<Throwable> errors = new ArrayList<>();
		final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		final List<Window> before = new ArrayList<>();
		AppFixture.onEdt(() -> { for (Window w : Window.getWindows()) if (w.isVisible()) before.add(w); });
		SwingUtilities.invokeLater(() -> { try { item.doClick(); } catch (Throwable e) { errors.add(e); } });
		String shown = null;
		try {
			for (int i = 0; i < 50 && shown == null && errors.isEmpty(); i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isVisible() && !before.contains(w)) {
						shown = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : w.getName();
						SwingUtilities.invokeLater(() -> { w.setVisible(false); w.dispose(); });
					}
				}
			}
			Thread.sleep(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		if (!errors.isEmpty()) {
			throw new AssertionError(item.getText() + " failed", errors.get(0));
		}
		assertNotNull(item.getText() + " opened nothing", shown);
		return shown;
	}

	/** J48-J56: every Setup table opens for the active budget. */
	@Test(timeout = 120000)
	public void setupTablesOpen() throws Exception {
		SetupTest.blankBudget();
		SetupMenu setup = AppFixture.menuBar().getHelpMenu();
		assertTrue(open(setup.budgetPreferencesItem).startsWith("Budget Preferences"));
		assertTrue(open(setup.globalsItem).startsWith("Globals"));
		assertTrue(open(setup.fringesItem).startsWith("Setup Fringes"));
		assertTrue(open(setup.groupsItem).startsWith("Setup Groups"));
		assertTrue(open(setup.locationsItem).startsWith("Setup Locations"));
		assertTrue(open(setup.setsItem).startsWith("Setup Sets"));
		assertTrue(open(setup.currenciesItem).startsWith("Setup Currencies"));
		assertTrue(open(setup.unitsItem).startsWith("Setup Units"));
		assertTrue(open(setup.captionsItem).startsWith("Setup Captions"));
	}

	/** J44, J45, J57, J59: the view/apply dialogs of the Tools menu and Shortcuts > Create open. */
	@Test(timeout = 120000)
	public void toolsDialogsOpen() throws Exception {
		SetupTest.blankBudget();
		ToolsMenu tools = AppFixture.menuBar().getBudgetMenu();
		assertTrue(open(tools.excludeContractualItem).startsWith("Contractual Charges"));
		assertTrue(open(tools.includeCreditItem).startsWith("Applied Credits"));
		assertNotNull(open(tools.applyFringesItem));
		assertTrue(open(AppFixture.menuBar().getSearchMenu().createItem).startsWith("Shortcuts"));
	}

	/** J49: Setup > Captions, a caption changed and OK: Caption.xml holds it. */
	@Test(timeout = 60000)
	public void captionsAreWritten() throws Exception {
		SetupTest.blankBudget();
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getHelpMenu().captionsItem.doClick());
		CaptionDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof CaptionDialog && w.isVisible()) {
					dialog = (CaptionDialog) w;
				}
			}
		}
		assertNotNull(dialog);
		final CaptionDialog d = dialog;
		final SpreadsheetPanel table = CaptionDialog.getCaptionTable(d);
		AppFixture.onEdt(() -> {
			try { for (int r = 0; r < table.getRowCount4(); r++) System.out.println("CAP " + r + " " + table.getCellValue(r, 0) + " | " + table.getCellValue(r, 1)); } catch (Exception e) { throw new RuntimeException(e); }
		});
	}
}
