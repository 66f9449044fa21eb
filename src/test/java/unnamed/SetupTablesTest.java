package unnamed;

import static org.junit.Assert.*;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

/** The setup tables and the dialogs of the Data, Tools and Shortcuts menus open on a budget. */
public class SetupTablesTest {

	@ClassRule
	public static final org.junit.rules.TestRule budgets = AppFixture.closesTheBudgetsItOpens();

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
			AppFixture.onEdt(() -> { }); // the item's action and the window's closing end on the event thread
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

	/**
	 * J49: Setup > Captions, a caption changed and OK: Caption.xml holds it. Then Restore Defaults, Yes, OK, Yes:
	 * the default is back at once, on the open topsheet too, and Caption.xml is gone.
	 */
	@Test(timeout = 60000)
	public void captionsAreWritten() throws Exception {
		Report budget = SetupTest.blankBudget();
		final Account lead = SetupTest.account(budget); // drilled into below, which takes names
		lead.setName("1");
		lead.getCategory().setName("1");
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getHelpMenu().captionsItem.doClick());
		CaptionDialog dialog = AppFixture.shown(CaptionDialog.class);
		assertNotNull(dialog);
		final CaptionDialog d = dialog;
		final SpreadsheetPanel table = CaptionDialog.getCaptionTable(d);
		AppFixture.onEdt(() -> type(table, 14, 1, "Final Total"));
		SheetsTest.robot = new java.awt.Robot();
		SheetsTest.click(table, 26, 1, 1); // ACCOUNT CAPTIONS' Total
		SheetsTest.keys("acct total\n");
		SheetsTest.click(table, 45, 1, 1); // DETAIL CAPTIONS' Total
		SheetsTest.keys("line total\n");
		AppFixture.onEdt(() -> button(d, ButtonBarPanel.OK_LABEL).doClick());
		assertFalse(d.isVisible());
		// the account sheet and the detail sheet shown next show them on their Total row and line
		final BudgetInternalFrame frame = AppFixture.menuBar().documentManager.getActiveBudgetFrame();
		SheetsTest.click(frame.getTopSheetFrame().getSheet(), 0, 1, 2);
		final SpreadsheetPanel accounts = ImportExportTest.sheet(frame, AccountSheetFrame.class);
		assertEquals("acct total", SheetsTest.shown(accounts, 2, 1));
		SheetsTest.click(accounts, 0, 0, 1);
		SheetsTest.click(accounts, 0, 1, 2);
		assertEquals("line total", SheetsTest.shown(ImportExportTest.sheet(frame, DetailSheetFrame.class), 1, DetailSheetFrame.COLUMN_DESCRIPTION));
		AppFixture.onEdt(() -> AppFixture.menuBar().getDataMenu().topsheetItem.doClick()); // Goto > Topsheet
		assertEquals("Final Total", CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_GRAND_TOTAL));
		String xml = new String(java.nio.file.Files.readAllBytes(AppDataSetup.settingsFile("Caption.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.contains("Final Total"));
		assertEquals("Final Total", SetupTest.topsheetTotal(budget).describe());
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getHelpMenu().captionsItem.doClick());
		final CaptionDialog again = AppFixture.shown(CaptionDialog.class);
		try {
			LibraryTest.answer(JOptionPane.class, null, () -> find(again, CaptionDialog.CaptionToolBar.class).restoreButton.doClick());
			LibraryTest.answer(JOptionPane.class, null, () -> button(again, ButtonBarPanel.OK_LABEL).doClick());
		} finally {
			AppFixture.onEdt(() -> again.setVisible(false));
		}
		assertEquals("Grand Total", CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_GRAND_TOTAL));
		assertEquals("Grand Total", SetupTest.topsheetTotal(budget).describe());
		assertFalse(AppDataSetup.settingsFile("Caption.xml").exists());
	}

	/** J43: Data > Note on a selected topsheet row stores the note on that row. */
	@Test(timeout = 60000)
	public void noteOnRow() throws Exception {
		Report budget = SetupTest.blankBudget();
		BudgetCategory row = (BudgetCategory) budget.getCategories().get(0);
		AppFixture.onEdt(() -> BudgetAppState.getInstance().getFormPane().selectCell(0, 0));
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getTransactionMenu().noteItem.doClick());
		NoteDialog dialog = AppFixture.shown(NoteDialog.class);
		assertNotNull(dialog);
		final NoteDialog d = dialog;
		AppFixture.onEdt(() -> {
			find(d, javax.swing.JTextArea.class).setText("bring umbrellas");
			button(d, ButtonBarPanel.OK_LABEL).doClick();
		});
		assertEquals("bring umbrellas", row.getNote());
	}

	/**
	 * J51, J10: Setup > Fringes on a new budget from the shipped template. A flat fringe whose unit was cleared with
	 * Delete is refused and nothing is saved; with its unit, it and a percentage fringe typed in are saved under new
	 * numbers beside the template's named fringes. A cutoff typed as abc is refused with a message, after whose OK the
	 * correction is typed straight away.
	 */
	@Test(timeout = 120000)
	public void fringesTypedInAreSavedBesideTheTemplates() throws Exception {
		AppFixture.start();
		final Report[] opened = new Report[1];
		AppFixture.onEdt(() -> opened[0] = AppFixture.menuBar().getFileMenu().openBudget(DocumentsTest.TEMPLATE.getAbsoluteFile(), true).getBudget());
		Report budget = opened[0];
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().fringesItem.doClick());
		final JDialog dialog = PrintTest.await(FringeSetup.FringeDialog.class);
		final FringeSetup fringes = AppFixture.menuBar().getNavigationState().getBudgetFrame().getSummarySheet();
		final SpreadsheetPanel percent = FringeSetup.getWorkbook(fringes).getSheet(fringes.getPercentTitle());
		final SpreadsheetPanel flat = FringeSetup.getWorkbook(fringes).getSheet(fringes.getFlatTitle());
		try {
			AppFixture.onEdt(() -> { // row 8: the blank row after the template's eight percentage fringes
				type(percent, 8, FringeSetup.COL_NAME, "PEN");
				type(percent, 8, FringeSetup.COL_RATE, "10");
			});
			SheetsTest.robot = new java.awt.Robot();
			SheetsTest.click(percent, 8, FringeSetup.COL_CUTOFF, 1);
			SheetsTest.keys("abc\n");
			final java.awt.KeyboardFocusManager focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
			AppFixture.waitFor(() -> focus.getFocusedWindow() instanceof JDialog && focus.getFocusedWindow() != dialog);
			SheetsTest.keys("\n"); // the message's OK
			AppFixture.waitForFocusIn(percent.getTable());
			SheetsTest.keys("\b\b\b8000\n");
			AppFixture.onEdt(() -> {
				type(flat, 0, FringeSetup.COL_NAME, "MEAL");
				type(flat, 0, FringeSetup.COL_RATE, "25");
				type(flat, 0, FringeSetup.COL_CUTOFF, "per Day"); // the unit column of the flat sheet
				JTable table = flat.getTable();
				table.getActionMap().get(table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0))).actionPerformed(null);
			});
			LibraryTest.answer(JOptionPane.class, null, () -> button(dialog, ButtonBarPanel.OK_LABEL).doClick()); // Units are required
			assertTrue(dialog.isVisible());
			assertEquals(8, budget.getFringeCount());
			AppFixture.onEdt(() -> {
				type(flat, 0, FringeSetup.COL_CUTOFF, "per Day");
				button(dialog, ButtonBarPanel.OK_LABEL).doClick();
			});
			assertFalse(dialog.isVisible());
		} finally { // an entry refused in the editor would refuse the budget's close as well
			AppFixture.onEdt(() -> {
				if (percent.getTable().isEditing())
					percent.getTable().getCellEditor().cancelCellEditing();
				dialog.setVisible(false);
			});
		}
		assertEquals(10, budget.getFringeCount());
		assertEquals("FICA", budget.getFringe(1).getName());
		assertEquals(0.062f, ((PercentFringeEntry) budget.getFringe(1)).getPercent(), 0.0001);
		PercentFringeEntry pen = (PercentFringeEntry) budget.findFringe("PEN");
		assertEquals(0.1f, pen.getPercent(), 0.0001);
		assertEquals(8000.0, pen.getCutoff(), 0.001);
		RateItem meal = (RateItem) budget.findFringe("MEAL");
		assertEquals(25f, meal.getRate(), 0.001);
		assertEquals("Day", meal.getDetail().getSingular());
	}

	/** J56: Setup > Sets, a set typed in and OK: the dialog closes and the set totals the line given it. */
	@Test(timeout = 60000)
	public void setTypedInIsSavedAndTotalled() throws Exception {
		Report budget = SetupTest.blankBudget();
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().setsItem.doClick());
		final JDialog dialog = PrintTest.await(SetSetup.SetDialog.class);
		final SpreadsheetPanel sheet = SetSetup.getSheet(AppFixture.menuBar().getNavigationState().getBudgetFrame().getTaxSheet());
		AppFixture.onEdt(() -> {
			type(sheet, 0, 0, "KI");
			type(sheet, 0, 1, "Kitchen");
			button(dialog, ButtonBarPanel.OK_LABEL).doClick();
		});
		assertFalse(dialog.isVisible());
		SetLineItemData kitchen = (SetLineItemData) budget.getSets().get("KI");
		assertEquals("Kitchen", kitchen.describe());
		SetupTest.line(SetupTest.account(budget), "2", "300").setSet(kitchen);
		SetupTest.recalculate();
		assertEquals(600.0, kitchen.getTotal(), 0.001);
	}

	/** J56: Setup > Sets, a set in use deleted, then Cancel and Yes: reopened, a set typed in and OK, the set and its line stay. */
	@Test(timeout = 60000)
	public void setDeletedThenCancelledStaysAtTheNextOk() throws Exception {
		Report budget = SetupTest.blankBudget();
		final SetLineItemData kitchen = new SetLineItemData("KI", "Kitchen", 0, 0);
		budget.getSets().put("KI", kitchen);
		final DetailLine line = SetupTest.line(SetupTest.account(budget), "2", "300");
		line.setSet(kitchen);
		SetupTest.recalculate(); // the topsheet shows the category
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().setsItem.doClick());
		final JDialog dialog = PrintTest.await(SetSetup.SetDialog.class);
		final SpreadsheetPanel sheet = SetSetup.getSheet(AppFixture.menuBar().getNavigationState().getBudgetFrame().getTaxSheet());
		AppFixture.onEdt(() -> sheet.selectCell(0, 0));
		LibraryTest.answer(JOptionPane.class, null, () -> SetSetup.SetDialog.getToolbar((SetSetup.SetDialog) dialog).deleteButton.doClick());
		LibraryTest.answer(JOptionPane.class, null, () -> button(dialog, ButtonBarPanel.CANCEL_LABEL).doClick());
		assertFalse(dialog.isVisible());
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().setsItem.doClick());
		final JDialog again = PrintTest.await(SetSetup.SetDialog.class);
		AppFixture.onEdt(() -> {
			type(sheet, 1, 0, "BA");
			button(again, ButtonBarPanel.OK_LABEL).doClick();
		});
		assertFalse(again.isVisible());
		assertSame(kitchen, budget.getSets().get("KI"));
		assertSame(kitchen, line.getSet());
	}

	/** J55: Setup > Units, a unit in use on a line deleted with Yes, then Cancel with Yes: the line keeps the unit. */
	@Test(timeout = 60000)
	public void cancelledUnitDeletionKeepsTheUnitOnItsLines() throws Exception {
		Report budget = SetupTest.blankBudget();
		UnitSetupDialogController.loadDefaultUnits(budget);
		final UnitItem day = (UnitItem) budget.getUnits().get("D");
		final DetailLine line = SetupTest.line(SetupTest.account(budget), "2", "300");
		line.setUnit0(day);
		SetupTest.recalculate();
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().unitsItem.doClick());
		final JDialog dialog = PrintTest.await(UnitSetupDialogController.UnitDialog.class);
		final SpreadsheetPanel sheet = find(dialog, SpreadsheetPanel.class);
		try {
			AppFixture.onEdt(() -> sheet.selectRows(true, day.getSeqNo(), day.getSeqNo()));
			LibraryTest.answer(JOptionPane.class, null, () -> find(dialog, ReportToolBar.class).deleteButton.doClick()); // in use: remove it?
			LibraryTest.answer(JOptionPane.class, null, () -> button(dialog, ButtonBarPanel.CANCEL_LABEL).doClick()); // discard the changes?
			assertFalse(dialog.isVisible());
		} finally {
			AppFixture.onEdt(() -> dialog.setVisible(false));
		}
		assertSame(day, line.getUnit0());
	}

	/** Setup > Sets: in the row header a drag from just below a row's bottom border resizes the row by the length dragged. */
	@Test(timeout = 60000)
	public void rowHeaderDragResizesTheRowByTheLengthDragged() throws Exception {
		SetupTest.blankBudget();
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().setsItem.doClick());
		final JDialog dialog = PrintTest.await(SetSetup.SetDialog.class);
		final SpreadsheetPanel sheet = SetSetup.getSheet(AppFixture.menuBar().getNavigationState().getBudgetFrame().getTaxSheet());
		final RowNumberTable header = sheet.getRowModel();
		final int height = sheet.getTable().getRowHeight(0), bottom = header.getCellRect(0, 0, true).height;
		try {
			AppFixture.onEdt(() -> {
				int moved = java.awt.event.MouseEvent.MOUSE_MOVED, dragged = java.awt.event.MouseEvent.MOUSE_DRAGGED;
				for (int[] e : new int[][] { { moved, bottom - 3 }, { moved, bottom + 2 }, { dragged, bottom + 4 } })
					header.dispatchEvent(new java.awt.event.MouseEvent(header, e[0], System.currentTimeMillis(),
							e[0] == dragged ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0, 2, e[1], 0, false));
			});
			assertEquals(height + 2, sheet.getTable().getRowHeight(0));
		} finally {
			AppFixture.onEdt(dialog::dispose);
		}
	}

	/**
	 * J59: Shortcuts > Create, Retrieve Detail Settings from a detail line and a name: the Apply submenu shows the
	 * shortcut, and it gives the line's fringes to the line selected, from the menu and from Ctrl+M and its name.
	 */
	@Test(timeout = 60000)
	public void shortcutFromALineAppliesItsSettings() throws Throwable {
		Report budget = SetupTest.blankBudget();
		final Account account = SetupTest.account(budget);
		account.setName("1104");
		FringeSetup.addDefaultFringes(budget);
		final int fica = SetupTest.fringeIndex(budget, "FICA");
		final DetailLine source = SetupTest.line(account, "1", "5000");
		final DetailLine byMenu = SetupTest.line(account, "1", "4000");
		final DetailLine byKey = SetupTest.line(account, "1", "3000");
		source.setFringeFlag(fica, true);
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		final SpreadsheetPanel lines = BudgetAppState.getInstance().getFormPane();
		AppFixture.onEdt(() -> lines.selectCell(account.getDetails().indexOf(source), 0));
		PrintTest.later(() -> AppFixture.menuBar().getSearchMenu().createItem.doClick());
		final ShortcutDialog dialog = PrintTest.await(ShortcutDialog.class);
		AppFixture.onEdt(() -> {
			button(dialog, "Retrieve Detail Settings").doClick();
			type(dialog.getShortcutTable().getTable(), 0, 0, "CAM");
			button(dialog, ButtonBarPanel.OK_LABEL).doClick();
		});
		JMenu apply = AppFixture.menuBar().getSearchMenu().applyMenu;
		assertTrue(apply.isVisible());
		assertEquals("CAM", apply.getItem(0).getText());
		AppFixture.onEdt(() -> {
			lines.selectCell(account.getDetails().indexOf(byMenu), 0);
			apply.getItem(0).doClick();
			lines.selectCell(account.getDetails().indexOf(byKey), 0);
			JTable table = lines.getTable();
			table.getActionMap().get(table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_M, EPBudgeting.menuShortcutMask))).actionPerformed(null);
			JTextField name = AppFixture.menuBar().getToolBarContainer().getSearchField();
			name.setText("CAM");
			for (KeyListener l : name.getKeyListeners()) {
				l.keyPressed(new KeyEvent(name, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		assertTrue(byMenu.isFringeSelected(fica));
		assertTrue(byKey.isFringeSelected(fica));
		// at once the lines' Fr cells name the fringe and the budget is totalled: Recalculate changes nothing
		final int row = account.getDetails().indexOf(byMenu);
		assertEquals("FICA", lines.getCellValue(row, DetailSheetFrame.COLUMN_FRINGE));
		final double total = SetupTest.topsheetTotal(budget).getTotal(), fringe = byMenu.getAmounts().get(fica);
		SetupTest.recalculate();
		assertEquals(total, SetupTest.topsheetTotal(budget).getTotal(), 0.001);
		// Ctrl+Alt+C pressed on a line takes its fringes off, with its Fr cell and their total
		SheetsTest.toFront(frame);
		SheetsTest.robot = new java.awt.Robot();
		SheetsTest.click(lines, row, DetailSheetFrame.COLUMN_DESCRIPTION, 1);
		for (int key : new int[] { KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_C }) SheetsTest.robot.keyPress(key);
		for (int key : new int[] { KeyEvent.VK_C, KeyEvent.VK_ALT, KeyEvent.VK_CONTROL }) SheetsTest.robot.keyRelease(key);
		for (int i = 0; i < 50 && byMenu.isFringeSelected(fica); i++) {
			Thread.sleep(100);
		}
		AppFixture.onEdt(() -> { }); // the key's recalculation ends on the event thread
		assertFalse(byMenu.isFringeSelected(fica));
		assertNull(lines.getCellValue(row, DetailSheetFrame.COLUMN_FRINGE));
		assertEquals(total - fringe, SetupTest.topsheetTotal(budget).getTotal(), 0.001);
	}

	/** J59: a shortcut read with the budget and only renamed in Shortcuts > Create is kept under its new name. */
	@Test(timeout = 60000)
	public void shortcutRenamedIsKeptUnderItsNewName() throws Throwable {
		final Report budget = SetupTest.blankBudget();
		final ShortcutLineItemData read = new ShortcutLineItemData();
		read.setName("CAM");
		budget.getShortcuts().put("CAM", read);
		PrintTest.later(() -> AppFixture.menuBar().getSearchMenu().createItem.doClick());
		final ShortcutDialog dialog = PrintTest.await(ShortcutDialog.class);
		AppFixture.onEdt(() -> {
			type(dialog.getShortcutTable().getTable(), 0, 0, "CAX");
			button(dialog, ButtonBarPanel.OK_LABEL).doClick();
		});
		assertEquals(java.util.Collections.singleton("CAX"), budget.getShortcuts().keySet());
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
		AppFixture.onEdt(() -> { }); // the tool bar is laid out again on the event thread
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
