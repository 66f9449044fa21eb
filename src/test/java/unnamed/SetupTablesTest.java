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
			for (int i = 0; i < 300 && shown == null && errors.isEmpty(); i++) {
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

	/** J44, J45, J59: the view dialogs of the Tools menu and Shortcuts > Create open. */
	@Test(timeout = 120000)
	public void toolsDialogsOpen() throws Exception {
		SetupTest.blankBudget();
		ToolsMenu tools = AppFixture.menuBar().getBudgetMenu();
		assertTrue(open(tools.excludeContractualItem).startsWith("Contractual Charges"));
		assertTrue(open(tools.includeCreditItem).startsWith("Applied Credits"));
		assertTrue(open(AppFixture.menuBar().getSearchMenu().createItem).startsWith("Shortcuts"));
	}

	/** J49: Setup > Captions, a caption changed and OK: Caption.xml holds it. */
	@Test(timeout = 60000)
	public void captionsAreWritten() throws Exception {
		SetupTest.blankBudget();
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getHelpMenu().captionsItem.doClick());
		CaptionDialog dialog = null;
		for (int i = 0; i < 300 && dialog == null; i++) {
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
			type(table, 14, 1, "Final Total");
			button(d, ButtonBarPanel.OK_LABEL).doClick();
		});
		assertFalse(d.isVisible());
		assertEquals("Final Total", CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_GRAND_TOTAL));
		String xml = new String(java.nio.file.Files.readAllBytes(AppDataSetup.settingsFile("Caption.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.contains("Final Total"));
	}

	/** J43: Data > Note on a selected topsheet row stores the note on that row. */
	@Test(timeout = 60000)
	public void noteOnRow() throws Exception {
		Report budget = SetupTest.blankBudget();
		BudgetCategory row = (BudgetCategory) budget.getCategories().get(0);
		AppFixture.onEdt(() -> BudgetAppState.getInstance().getFormPane().selectCell(0, 0));
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getTransactionMenu().noteItem.doClick());
		NoteDialog dialog = null;
		for (int i = 0; i < 300 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof NoteDialog && w.isVisible()) {
					dialog = (NoteDialog) w;
				}
			}
		}
		assertNotNull(dialog);
		final NoteDialog d = dialog;
		AppFixture.onEdt(() -> {
			find(d, javax.swing.JTextArea.class).setText("bring umbrellas");
			button(d, ButtonBarPanel.OK_LABEL).doClick();
		});
		assertEquals("bring umbrellas", row.getNote());
	}

	/** J63: Ctrl+NumPad7 (the memory status key of the Tools menu) shows the memory usage on the tool bar; again, hides it. */
	@Test(timeout = 60000)
	public void memoryKeyShowsUsage() throws Exception {
		SetupTest.blankBudget();
		final BudgetMenuBar menus = AppFixture.menuBar();
		final Runnable press = () -> SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(BudgetAppState.getInstance().getMainFrame().getRootPane(),
				java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), com.bradania.apps.epbudgeting.EPBudgeting.menuShortcutMask,
				java.awt.event.KeyEvent.VK_NUMPAD7, java.awt.event.KeyEvent.CHAR_UNDEFINED));
		AppFixture.onEdt(press);
		Thread.sleep(300); // the tool bar is laid out again
		final LabeledPanel monitor = menus.memoryMonitor;
		assertTrue(monitor.isVisible());
		assertTrue(monitor.label.getText(), monitor.label.getText().matches("\\d+m of \\d+m"));
		// no other part of the tool bar lies over it
		assertSame(monitor, monitor.getParent().getComponentAt(monitor.getX() + monitor.getWidth() / 2, monitor.getY() + monitor.getHeight() / 2));
		AppFixture.onEdt(press);
		assertFalse(menus.memoryMonitor.isVisible());
	}

	static <T> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof java.awt.Container) {
				T t = find((java.awt.Container) k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static <T> List<T> findAll(java.awt.Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof java.awt.Container) {
				found.addAll(findAll((java.awt.Container) k, type));
			}
		}
		return found;
	}

	/** Types text into a cell as a person does: select, edit, enter. */
	static void type(SpreadsheetPanel sheet, int row, int column, String text) {
		sheet.selectCell(row, column);
		assertTrue(sheet.getTable().editCellAt(row, column));
		FormulaCellEditor editor = (FormulaCellEditor) sheet.getTable().getCellEditor();
		editor.getTextField().setText(text);
		assertTrue(editor.stopCellEditing());
	}

	static javax.swing.JButton button(java.awt.Container c, String text) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText())) {
				return (javax.swing.JButton) k;
			}
			if (k instanceof java.awt.Container) {
				javax.swing.JButton b = button((java.awt.Container) k, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
