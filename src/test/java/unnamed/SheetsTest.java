package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JInternalFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sheets: the 4th-level worksheets and their formula engine, formatting and undo, driven the way
 * the menus do it on a blank budget made by File › Create Blank Budget.
 */
public class SheetsTest {
	private static BudgetMenuBar menus;
	private static BudgetInternalFrame budget;

	@BeforeClass
	public static void openBudget() throws Exception {
		AppFixture.start();
		menus = AppFixture.menuBar();
		AppFixture.onEdt(() -> menus.getFileMenu().createBlankBudgetItem.doClick());
		AppFixture.onEdt(() -> budget = menus.getDocumentManager().getActiveBudgetFrame());
		assertNotNull(budget);
	}

	/** WorkSheet › New 4thLevel...: the dialog's OK puts a SheetFrame on the budget's desktop. */
	private static SheetFrame newFourthLevel(String name) throws Exception {
		AppFixture.onEdt(() -> {
			AddFourthLevelDialog dialog = new AddFourthLevelDialog(BudgetAppState.getInstance().getMainFrame());
			dialog.getNameField().setText(name);
			AddFourthLevelDialog.submit(dialog);
		});
		for (int i = 0; i < 100; i++) {
			final SheetFrame[] found = new SheetFrame[1];
			AppFixture.onEdt(() -> {
				for (JInternalFrame f : BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames()) {
					if (f instanceof SheetFrame && f.isVisible() && name.equals(f.getTitle())) {
						found[0] = (SheetFrame) f;
					}
				}
			});
			if (found[0] != null) {
				return found[0];
			}
			Thread.sleep(100);
		}
		fail("no 4th-level sheet " + name);
		return null;
	}

	@Test(timeout = 60000)
	public void fourthLevelFormulas() throws Throwable {
		// the new sheet's name reaches the budget's sheet list on the event thread
		final java.util.List<Boolean> onEdt = new java.util.ArrayList<>();
		AppFixture.onEdt(() -> menus.getSessionManager().getSession().getListModel().addListDataListener(new javax.swing.event.ListDataListener() {
			public void intervalAdded(javax.swing.event.ListDataEvent e) { onEdt.add(javax.swing.SwingUtilities.isEventDispatchThread()); }
			public void intervalRemoved(javax.swing.event.ListDataEvent e) { }
			public void contentsChanged(javax.swing.event.ListDataEvent e) { }
		}));
		SheetFrame frame = newFourthLevel("calc");
		assertEquals("[true]", onEdt.toString());
		final SpreadsheetPanel sheet = frame.getSheet();
		final String[][] cases = {
				{ "=1+2*3", "7" }, { "=(1+2)*3", "9" }, { "=2*3^2", "18" },
				{ "=A1+A2*2", "8" }, { "=SUM(A1:A2)", "5" }, { "=A1>A2", "FALSE" }, { "=IF(A1<A2,10,20)", "10" },
				{ "=+A1*2", "4" }, { "=LEFT(\"abc\")", "a" }, { "=RIGHT(\"abc\")", "c" },
				{ "=AVERAGEA(A1:B2)", "1.5" } };
		AppFixture.onEdt(() -> {
			sheet.setCellValue(0, 0, "2");
			sheet.setCellValue(1, 0, "3");
			// AVERAGEA counts B1's text as 0 and B2's TRUE as 1
			sheet.setCellValue(0, 1, "x");
			sheet.setCellValue(1, 1, "TRUE");
			for (int i = 0; i < cases.length; i++) {
				sheet.setCellValue(i, 2, cases[i][0]);
			}
		});
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][0], cases[i][1], sheet.getCellValue(i, 2));
		}
		// Two digits and a slash are kept as text, not read past their end as a month and day.
		AppFixture.onEdt(() -> sheet.setCellValue(5, 0, "12/"));
		assertEquals("12/", sheet.getCellValue(5, 0));
		// A date a formula computes compares with another one.
		AppFixture.onEdt(() -> {
			sheet.setCellValue(6, 0, "1/2/2024");
			sheet.setCellValue(7, 0, "=A7+1=A7+1");
		});
		assertEquals("TRUE", sheet.getCellValue(7, 0));
		// A two-digit year is one of this century: 1/2/24 is the day of 1/2/2024.
		AppFixture.onEdt(() -> {
			sheet.setCellValue(8, 0, "1/2/24");
			sheet.setCellValue(9, 0, "=A9+1=A7+1");
		});
		assertEquals("TRUE", sheet.getCellValue(9, 0));
		// A changed input recalculates the cells that refer to it.
		AppFixture.onEdt(() -> sheet.setCellValue(0, 0, "4"));
		assertEquals("10", sheet.getCellValue(3, 2));
		assertEquals("7", sheet.getCellValue(4, 2));
		// A click on A3, then Auto Sum: Enter leaves the sum of A1:A2 in it.
		robot = new java.awt.Robot();
		toFront(budget, frame);
		click(sheet, 2, 0, 1);
		for (javax.swing.JButton b : PrintTest.find(frame, javax.swing.JButton.class)) {
			if ("Auto Sum".equals(b.getToolTipText())) {
				clickIn(b, -1);
			}
		}
		keys("\n");
		assertFalse(sheet.getTable().isEditing());
		assertEquals("7", sheet.getCellValue(2, 0));
		// A 9 typed after A1's 4 in the formula bar, then its Cancel button: A1 keeps 4.
		final CellEditorPanel bar = SpreadsheetPanel.getCellEditorHost(sheet);
		click(sheet, 0, 0, 1);
		clickAt(bar.editField, 20, bar.editField.getHeight() / 2, 1);
		keys("9");
		clickIn(bar.cancelButton, -1);
		assertEquals("4", sheet.getCellValue(0, 0));
		try {
			menus.getSelectionState().evaluateFormula("=NOSUCH(1)", sheet, 9, 9);
			fail("unknown function accepted");
		} catch (InvalidException e) {
			assertEquals("#NAME?", e.getMessage());
		}
		// Row 15 deleted under =SUM(E11:E12)+SUM(E14:E15): the range above the row keeps its end.
		AppFixture.onEdt(() -> {
			for (int r = 10; r < 15; r++) {
				sheet.setCellValue(r, 4, String.valueOf(1 << (r - 10)));
			}
			sheet.setCellValue(10, 5, "=SUM(E11:E12)+SUM(E14:E15)");
			clickRowHeader(sheet, 14);
			menus.getViewMenu().deleteRowItem.doClick();
		});
		assertEquals("11", sheet.getCellValue(10, 5));
	}

	@Test(timeout = 60000)
	public void undoRedoCellEdit() throws Throwable {
		final SpreadsheetPanel sheet = newFourthLevel("undo").getSheet();
		AppFixture.onEdt(() -> {
			sheet.setCellValue(0, 0, "5");
			sheet.setCellValue(0, 0, "6");
			menus.getViewMenu().undoItem.doClick();
		});
		assertEquals("5", sheet.getCellValue(0, 0));
		AppFixture.onEdt(() -> menus.getViewMenu().redoItem.doClick());
		assertEquals("6", sheet.getCellValue(0, 0));
	}

	@Test(timeout = 60000)
	public void justifyAndFormatCells() throws Throwable {
		final SpreadsheetPanel sheet = newFourthLevel("format").getSheet();
		AppFixture.onEdt(() -> {
			sheet.setCellValue(1, 1, "12");
			sheet.selectCell(1, 1);
			menus.setFocusedFrame(sheet);
		});
		assertTrue(sheet.getCellKind(1, 1) != 2);
		AppFixture.onEdt(() -> menus.getToolsMenu().leftJustifyItem.doClick());
		assertEquals(2, sheet.getCellKind(1, 1));
	}

	/** Format › Text Color... on two cells without a text color presets black, and its OK leaves their text black. */
	@Test(timeout = 60000)
	public void textColorOfCellsWithoutOnePresetsBlack() throws Throwable {
		final SpreadsheetPanel sheet = newFourthLevel("colors").getSheet();
		AppFixture.onEdt(() -> {
			sheet.setCellValue(1, 1, "12");
			sheet.setCellValue(1, 2, "34");
			sheet.selectCell(1, 1);
			sheet.selectCells(true, 1, 1, 1, 2);
			menus.setFocusedFrame(sheet);
		});
		final FormatMenu format = menus.getToolsMenu();
		final javax.swing.JDialog chooser = awaitWindow(javax.swing.JDialog.class, format.textColorItem::doClick);
		final java.awt.Color[] preset = new java.awt.Color[1];
		AppFixture.onEdt(() -> {
			preset[0] = format.colorChooser.getColor();
			for (javax.swing.JButton b : PrintTest.find(chooser, javax.swing.JButton.class)) {
				if ("OK".equals(b.getText())) {
					b.doClick();
				}
			}
		});
		await(() -> !chooser.isShowing());
		assertEquals(java.awt.Color.black, preset[0]);
		assertEquals(java.awt.Color.black, sheet.getCellForeground(1, 2));
	}

	private static BudgetSheetFrame selected() throws Exception {
		final BudgetSheetFrame[] f = new BudgetSheetFrame[1];
		AppFixture.onEdt(() -> f[0] = (BudgetSheetFrame) budget.getDesktop().getSelectedFrame());
		return f[0];
	}

	/** An entry as the cell editor commits it: the value into the active cell, then its change event. */
	static void type(SpreadsheetPanel sheet, int row, int col, String text) {
		sheet.selectCell(row, col);
		sheet.setCellValue(row, col, text);
		sheet.getTable().fireActiveCellRemoved();
	}

	/** Types a row's cells on the selected sheet, then Goto › Down into selection from that row. */
	private static BudgetSheetFrame typeAndDrillDown(final String... cells) throws Exception {
		final BudgetSheetFrame frame = selected();
		AppFixture.onEdt(() -> {
			for (int c = 0; c < cells.length; c++) {
				type(frame.getSheet(), 0, c, cells[c]);
			}
			frame.getSheet().selectCell(0, 0);
			menus.getDataMenu().downItem.doClick();
		});
		for (int i = 0; i < 300 && selected() == frame; i++) {
			Thread.sleep(100);
		}
		return selected();
	}

	@Test(timeout = 60000)
	public void budgetLevels() throws Throwable {
		AppFixture.onEdt(() -> {
			try {
				budget.getTopSheetFrame().setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		BudgetCategory category = (BudgetCategory) selected().getRows().get(0);
		BudgetSheetFrame accounts = typeAndDrillDown("1100", "Story");
		assertEquals("1100", category.getName());
		assertEquals("Story", category.describe());
		assertTrue(accounts instanceof AccountSheetFrame);
		Account account = (Account) accounts.getRows().get(0);
		BudgetSheetFrame details = typeAndDrillDown("1101", "Writer");
		assertEquals("1101", account.getName());
		assertTrue(details instanceof DetailSheetFrame);
		final DetailLine line = (DetailLine) details.getRows().get(0);
		AppFixture.onEdt(() -> type(details.getSheet(), 0, DetailSheetFrame.COLUMN_DESCRIPTION, "Writer fee"));
		assertEquals("Writer fee", line.describe());

		// Up into the accounts again: Edit › Insert Row adds an account, Delete Row takes it out.
		AppFixture.onEdt(() -> menus.getDataMenu().upItem.doClick());
		for (int i = 0; i < 300 && selected() == details; i++) {
			Thread.sleep(100);
		}
		final BudgetSheetFrame accountsAgain = selected();
		assertTrue(accountsAgain instanceof AccountSheetFrame);
		AppFixture.onEdt(() -> {
			accountsAgain.getSheet().unfreezeColumns();
			accountsAgain.getSheet().freezeColumns(0);
			menus.getViewMenu().insertRowItem.doClick();
		});
		assertEquals(3, category.getLineItems().size());
		assertEquals(3, accountsAgain.getSheet().getNbrRows());
		assertEquals(account, category.getLineItems().get(1));
		AppFixture.onEdt(() -> {
			accountsAgain.getSheet().unfreezeColumns();
			accountsAgain.getSheet().freezeColumns(0);
			menus.getViewMenu().deleteRowItem.doClick();
		});
		assertEquals(2, category.getLineItems().size());
		assertEquals(account, category.getLineItems().get(0));

		AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
		waitFor(TopsheetFrame.class);
	}

	/**
	 * Tools › Formula Maker...: the formula typed in the dialog is pasted into the selected cell; on
	 * a detail sheet into the active rate cell and the line, an unfinished formula is refused and an
	 * unknown name told of.
	 */
	@Test(timeout = 60000)
	public void formulaMakerPastesIntoCell() throws Throwable {
		final SpreadsheetPanel sheet = newFourthLevel("maker").getSheet();
		AppFixture.onEdt(() -> {
			sheet.selectCell(2, 2);
			menus.getBudgetMenu().formulaMakerItem.doClick();
		});
		FormulaDialog dialog = null;
		for (int i = 0; i < 300 && (dialog == null || !dialog.isVisible()); i++) {
			Thread.sleep(100);
			dialog = menus.getBudgetMenu().getFormulaDialog();
		}
		assertNotNull(dialog);
		final FormulaDialog maker = dialog;
		BudgetInternalFrame other = null;
		try {
			AppFixture.onEdt(() -> paste(maker, "=6*(3+4)"));
			assertEquals("42", sheet.getCellValue(2, 2));
			other = detailRateCell();
			final DetailLine line = line(other);
			AppFixture.onEdt(() -> paste(maker, "=2*(3+4)"));
			assertEquals(14.0, line.getTotal(), 0.001);
			LibraryTest.answer(javax.swing.JOptionPane.class, null, () -> paste(maker, "=2*("));
			assertEquals("=2*(3+4)", line.getRateFormula(2));
			// a name that is no global is stored and told of, as typed
			LibraryTest.answer(javax.swing.JOptionPane.class, null, () -> paste(maker, "=NOSUCH*2"));
			assertEquals("=NOSUCH*2", line.getRateFormula(2));
		} finally {
			AppFixture.onEdt(() -> maker.setVisible(false));
			if (other != null) {
				close(other);
			}
		}
	}

	/** Types the formula into the Formula Maker and clicks its Paste button. */
	private static void paste(FormulaDialog maker, String formula) {
		java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
		collect(maker.getContentPane(), all);
		for (java.awt.Component c : all) {
			if (c instanceof javax.swing.JTextField && ((javax.swing.JTextField) c).getColumns() == 45) {
				((javax.swing.JTextField) c).setText(formula);
			}
		}
		for (java.awt.Component c : all) {
			if (c instanceof javax.swing.JButton && "Paste".equals(((javax.swing.JButton) c).getToolTipText())) {
				((javax.swing.JButton) c).doClick();
			}
		}
	}

	/** A detail sheet of a budget of its own (closed with close), its one line 1 x 1 x 0 x 1, with the rate cell active. */
	private static BudgetInternalFrame detailRateCell() throws Exception {
		final Account account = SetupTest.account(SetupTest.blankBudget());
		account.setName("2201");
		SetupTest.line(account, "1", "0");
		final BudgetInternalFrame frame = menus.getDocumentManager().getActiveBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		AppFixture.onEdt(() -> frame.getActiveSheet().getSheet().selectCells(true, 0, DetailSheetFrame.COLUMN_RATE, 0, DetailSheetFrame.COLUMN_RATE));
		return frame;
	}

	/** The first line of the detail sheet of detailRateCell. */
	private static DetailLine line(BudgetInternalFrame frame) {
		return (DetailLine) frame.getActiveSheet().getRows().get(0);
	}

	/** Tools › Calculator...: 125 + 75 = × 2 = shows 400; Paste puts it into the active rate cell and the line. */
	@Test(timeout = 60000)
	public void calculatorPastesIntoActiveCell() throws Throwable {
		final BudgetInternalFrame other = detailRateCell();
		try {
			calculate("1", "2", "5", "+", "7", "5", "=", "*", "2", "=", "Paste");
			SpreadsheetPanel sheet = other.getActiveSheet().getSheet();
			assertEquals("400", sheet.getCellValue(0, DetailSheetFrame.COLUMN_RATE));
			assertEquals("1", sheet.getCellValue(0, DetailSheetFrame.COLUMN_AMOUNT));
			assertEquals(400.0, line(other).getTotal(), 0.001);
		} finally {
			close(other);
		}
	}

	/** Tools › Calculator...: 12 + 3 =, M+ and a 4 typed start a new number: Paste puts 4, not 154, into the rate cell. */
	@Test(timeout = 60000)
	public void calculatorDigitAfterMemoryAddStartsANewNumber() throws Throwable {
		final BudgetInternalFrame other = detailRateCell();
		try {
			calculate("1", "2", "+", "3", "=", "M+", "4", "Paste");
			assertEquals("4", other.getActiveSheet().getSheet().getCellValue(0, DetailSheetFrame.COLUMN_RATE));
		} finally {
			close(other);
		}
	}

	/** Opens Tools › Calculator..., clicks the given keys (Paste is the button of that tool tip) and closes it. */
	private static void calculate(final String... keys) throws Throwable {
		AppFixture.onEdt(() -> {
			menus.getBudgetMenu().calculatorItem.doClick();
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof CalculatorDialog && w.isShowing()) {
					java.util.Map<String, javax.swing.JButton> buttons = new java.util.HashMap<>();
					for (javax.swing.JButton b : PrintTest.find(w, javax.swing.JButton.class)) {
						buttons.put(b.getToolTipText() != null && b.getToolTipText().startsWith("Paste") ? "Paste" : b.getText(), b);
					}
					for (String key : keys) {
						buttons.get(key).doClick();
					}
					w.dispose();
				}
			}
		});
	}

	private static void collect(java.awt.Container parent, java.util.List<java.awt.Component> all) {
		for (java.awt.Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof java.awt.Container) {
				collect((java.awt.Container) c, all);
			}
		}
	}

	/** Edit › Copy then Edit › Paste on a 4th-level sheet copies the cell into the new place. */
	@Test(timeout = 60000)
	public void copyAndPasteCell() throws Throwable {
		final SpreadsheetPanel sheet = newFourthLevel("clip").getSheet();
		AppFixture.onEdt(() -> {
			sheet.setCellValue(0, 0, "15");
			sheet.selectCell(0, 0);
			menus.getViewMenu().copyItem.doClick();
			sheet.selectCell(3, 1);
			menus.getViewMenu().pasteItem.doClick();
		});
		assertEquals("15", sheet.getCellValue(3, 1));
	}
	/** Amount, X and rate typed as plain numbers into a detail line (the 4th rate column is hidden) give its total and the account's. */
	@Test(timeout = 60000)
	public void detailLineTotal() throws Throwable {
		AppFixture.onEdt(() -> {
			try {
				budget.getTopSheetFrame().setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		BudgetSheetFrame accounts = typeAndDrillDown("2100", "Cast");
		Account account = (Account) accounts.getRows().get(0);
		final BudgetSheetFrame details = typeAndDrillDown("2101", "Lead");
		final DetailLine line = (DetailLine) details.getRows().get(0);
		final int[] columns = { DetailSheetFrame.COLUMN_AMOUNT, DetailSheetFrame.COLUMN_X, DetailSheetFrame.COLUMN_RATE };
		AppFixture.onEdt(() -> {
			SpreadsheetPanel sheet = details.getSheet();
			for (int i = 0; i < columns.length; i++) {
				sheet.setCellValue(0, columns[i], String.valueOf(i + 2));
				sheet.getTable().fireCellRemovedAt(0, columns[i]);
			}
		});
		assertEquals(24.0, line.getTotal(), 0.001);
		assertEquals(24.0, account.getTotal(), 0.001);
		// A rate formula typed with a space before its = is calculated too.
		AppFixture.onEdt(() -> {
			details.getSheet().setCellValue(0, DetailSheetFrame.COLUMN_RATE, " =2*5");
			details.getSheet().getTable().fireCellRemovedAt(0, DetailSheetFrame.COLUMN_RATE);
		});
		assertEquals(60.0, line.getTotal(), 0.001);
	}

	private interface Steps {
		void run() throws Throwable;
	}

	/** The steps on a budget of their own from File › New Budget with the shipped template, closed after. */
	private static void onNewBudget(Steps steps) throws Throwable {
		final BudgetInternalFrame own = budget;
		javax.swing.SwingUtilities.invokeLater(() -> menus.getFileMenu().newBudgetItem.doClick());
		ImportExportTest.choose(ImportExportTest.find(javax.swing.JFileChooser.class), new java.io.File("MMData/"
				+ com.bradania.apps.epbudgeting.EPBudgeting.APP_SHORT_NAME + "/Templates/System Templates/Default Budget.mbt").getAbsoluteFile());
		for (int i = 0; i < 300 && (budget == own || budget == null); i++) {
			Thread.sleep(100);
			AppFixture.onEdt(() -> budget = menus.getDocumentManager().getActiveBudgetFrame());
		}
		try {
			steps.run();
		} finally {
			final BudgetInternalFrame made = budget;
			budget = own;
			AppFixture.onEdt(() -> {
				made.getBudget().setModified(false);
				made.getBudget().setCalculated(true);
				menus.getFileMenu().closeItem.doClick();
			});
		}
	}

	/**
	 * Lines typed with the mouse and keys: a topsheet row, a double click into its accounts, two
	 * account lines, a double click into the details and two detail lines; each grid shows its totals,
	 * with an entry left open before Goto › Up or Goto › Topsheet.
	 */
	@Test(timeout = 120000)
	public void typeLinesWithKeys() throws Throwable {
		onNewBudget(() -> {
			toFront(budget);
			typeLines();
		});
	}

	/** Brings the main window to the front with the frames maximized in it, for the robot's clicks. */
	static void toFront(final javax.swing.JInternalFrame... frames) throws Exception {
		AppFixture.onEdt(() -> {
			BudgetAppState.getInstance().getMainFrame().toFront();
			try {
				for (javax.swing.JInternalFrame frame : frames) {
					frame.setMaximum(true);
				}
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static void typeLines() throws Exception {
		robot = new java.awt.Robot();
		final BudgetSheetFrame top = selected();
		click(top.getSheet(), 0, 0, 1);
		keys("1100\tstory\n");
		click(top.getSheet(), 0, 1, 2);
		final BudgetSheetFrame accounts = waitFor(AccountSheetFrame.class);
		click(accounts.getSheet(), 0, 0, 1);
		keys("1101\twriter\n");
		click(accounts.getSheet(), 1, 0, 1);
		keys("1102\tresearch\n");
		click(accounts.getSheet(), 0, 1, 2);
		final BudgetSheetFrame details = waitFor(DetailSheetFrame.class);
		click(details.getSheet(), 0, DetailSheetFrame.COLUMN_DESCRIPTION, 1);
		keys("first draft\t2\tweeks\t1\t1500\n");
		click(details.getSheet(), 1, DetailSheetFrame.COLUMN_DESCRIPTION, 1);
		keys("polish\t3\tdays\t2\t250\n");
		assertEquals("first draft", shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_DESCRIPTION));
		assertEquals(null, shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_AGG_FRINGE_PERCENT));
		assertEquals("3,000", shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_SUBTOTAL));
		assertEquals("1,500", shown(details.getSheet(), 1, DetailSheetFrame.COLUMN_SUBTOTAL));
		assertEquals("4,500", shown(details.getSheet(), details.getRows().size() - 1, DetailSheetFrame.COLUMN_SUBTOTAL));
		// A typed rate that is no formula gets the editor's message once and changes nothing;
		// Edit › Undo takes back that entry only, without the message again; Escape ends the edit.
		final java.util.List<Object> messages = new java.util.ArrayList<>();
		final javax.swing.Timer answer = answer(messages);
		final int rows = details.getRows().size();
		click(details.getSheet(), 0, DetailSheetFrame.COLUMN_RATE, 1);
		keys("abc\n");
		await(() -> messages.size() == 1);
		AppFixture.onEdt(() -> menus.getViewMenu().undoItem.doClick());
		assertEquals(1, messages.size());
		assertEquals(rows, details.getRows().size());
		click(details.getSheet(), 0, DetailSheetFrame.COLUMN_RATE, 1);
		keys("abc\n");
		await(() -> messages.size() == 2);
		answer.stop();
		AppFixture.waitForFocusIn(details.getSheet().getTable());
		keys("\u001b");
		assertEquals("=1500", ((DetailLine) details.getRows().get(0)).getRateFormula(2));
		assertEquals("3,000", shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_SUBTOTAL));
		// an entry left open is kept with its totals however the sheet is left: 300 over polish's rate, then Goto › Up
		click(details.getSheet(), 1, DetailSheetFrame.COLUMN_RATE, 1);
		keys("300");
		AppFixture.onEdt(() -> menus.getDataMenu().upItem.doClick());
		final SpreadsheetPanel up = waitFor(AccountSheetFrame.class).getSheet();
		assertEquals("research", shown(up, 1, 1));
		assertEquals("4,800", shown(up, 0, 5));
		// the accounts end with the category's Total row, which stays the Total when typed into
		click(up, up.getNbrRows() - 1, 0, 1);
		keys("1103\ttravel\n");
		assertEquals("Total", shown(up, up.getNbrRows() - 1, 1));
		assertEquals("4,800", shown(up, up.getNbrRows() - 1, 5));
		// the other sheets select what is clicked: research clicked, Goto › Down opens its details
		click(up, 1, 1, 1);
		AppFixture.onEdt(() -> menus.getDataMenu().downItem.doClick());
		await(() -> "1102".equals(selected().getTitle()));
		// its rate left open, then Goto › Topsheet
		click(selected().getSheet(), 0, DetailSheetFrame.COLUMN_RATE, 1);
		keys("250");
		AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
		final SpreadsheetPanel topsheet = waitFor(TopsheetFrame.class).getSheet();
		assertEquals("5,050", shown(topsheet, 0, 5));
		// five categories, four on inserted rows: a double click on each row shows its accounts under its own tab
		final String[][] categories = { { "1200", "cast" }, { "1300", "crew" }, { "1400", "sets" }, { "1500", "music" }, { "1100", "story" } };
		AppFixture.onEdt(() -> {
			for (int i = 3; i >= 0; i--) {
				topsheet.selectCell(0, 0);
				menus.getViewMenu().insertRowItem.doClick();
				type(topsheet, 0, 0, categories[i][0]);
				type(topsheet, 0, 1, categories[i][1]);
			}
		});
		for (int row = 0; row < categories.length; row++) {
			final String name = categories[row][0];
			click(topsheet, row, 1, 2);
			await(() -> name.equals(selected().getTitle()));
			assertEquals(categories[row][1], selected().getTabTitle());
			AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
			assertSame(topsheet, waitFor(TopsheetFrame.class).getSheet());
		}
		// the window made shorter, the topsheet shows three rows and a half: a double click on the half-shown row opens it
		final javax.swing.JViewport view = topsheet.getScrollPane().getViewport();
		final java.awt.Rectangle half = new java.awt.Rectangle();
		AppFixture.onEdt(() -> {
			half.setBounds(topsheet.getTable().getCellRect(3, 1, true));
			try {
				budget.setMaximum(false);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		// sized once the window laid out at its normal size
		AppFixture.onEdt(() -> budget.setSize(budget.getWidth(), budget.getHeight() - (view.getViewRect().height - half.y - half.height / 2)));
		AppFixture.waitFor(() -> view.getViewRect().y == 0 && view.getViewRect().height == half.y + half.height / 2);
		clickAt(topsheet.getTable(), half.x + half.width / 2, half.y + half.height / 4, 2);
		await(() -> "1500".equals(selected().getTitle()));
	}

	/**
	 * A rate that names no global (abc), entered on a detail sheet shown a second time, gets the rate
	 * message once; typed, its message closed with Escape, a double click on the other account
	 * after Goto › Up opens that account's lines, where a typed line lands, and the first keeps its own.
	 */
	@Test(timeout = 60000)
	public void invalidRateGivesItsMessageOnce() throws Throwable {
		onNewBudget(() -> {
			typeAndDrillDown("3100", "Music");
			typeAndDrillDown("3101", "Score");
			AppFixture.onEdt(() -> menus.getDataMenu().upItem.doClick());
			final SpreadsheetPanel accounts = waitFor(AccountSheetFrame.class).getSheet();
			AppFixture.onEdt(() -> {
				accounts.selectCell(0, 0);
				menus.getViewMenu().insertRowItem.doClick();
				type(accounts, 0, 0, "3102");
				accounts.selectCell(1, 0);
				menus.getDataMenu().downItem.doClick();
			});
			final BudgetSheetFrame score = waitFor(DetailSheetFrame.class);
			final SpreadsheetPanel sheet = score.getSheet();
			final java.util.List<Object> messages = new java.util.ArrayList<>();
			final javax.swing.Timer answer = answer(messages);
			AppFixture.onEdt(() -> {
				sheet.setCellValue(0, DetailSheetFrame.COLUMN_RATE, "abc");
				sheet.getTable().fireCellRemovedAt(0, DetailSheetFrame.COLUMN_RATE);
			});
			answer.stop();
			assertEquals(1, messages.size());
			assertTrue(String.valueOf(messages.get(0)).startsWith("This does not appear to be a valid entry."));
			final DetailLine line = (DetailLine) score.getRows().get(0);
			final String rate = line.getRateFormula(2);
			toFront(budget);
			robot = new java.awt.Robot();
			click(sheet, 0, DetailSheetFrame.COLUMN_RATE, 1);
			keys("abc\n");
			final java.awt.KeyboardFocusManager focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
			await(() -> focus.getFocusedWindow() instanceof javax.swing.JDialog);
			keys("\u001b");
			await(() -> focus.getFocusOwner() instanceof FormulaCellEditor.CellTextField);
			AppFixture.onEdt(() -> menus.getDataMenu().upItem.doClick());
			click(waitFor(AccountSheetFrame.class).getSheet(), 0, 1, 2);
			await(() -> "3102".equals(selected().getTitle()));
			final BudgetSheetFrame other = selected();
			click(other.getSheet(), 0, DetailSheetFrame.COLUMN_DESCRIPTION, 1);
			keys("library\n");
			assertEquals("library", ((DetailLine) other.getRows().get(0)).describe());
			assertEquals("3102", ((DetailLine) other.getRows().get(0)).getAccount().getName());
			assertNotEquals("library", line.describe());
			assertEquals(rate, line.getRateFormula(2));
		});
	}

	/** Answers each message dialog with OK, keeping its message, until stopped. */
	private static javax.swing.Timer answer(final java.util.List<Object> messages) {
		final javax.swing.Timer answer = new javax.swing.Timer(100, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				java.awt.Component pane = w instanceof javax.swing.JDialog && w.isShowing() ? ((javax.swing.JDialog) w).getContentPane().getComponent(0) : null;
				if (pane instanceof javax.swing.JOptionPane) {
					messages.add(((javax.swing.JOptionPane) pane).getMessage());
					((javax.swing.JOptionPane) pane).setValue(javax.swing.JOptionPane.OK_OPTION);
				}
			}
		});
		answer.start();
		return answer;
	}

	static java.awt.Robot robot;

	/** The mouse releases and key presses the event thread has taken, the robot's among them. */
	private static final java.util.concurrent.atomic.AtomicInteger taken = new java.util.concurrent.atomic.AtomicInteger();

	static {
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED || e.getID() == java.awt.event.KeyEvent.KEY_PRESSED) {
				taken.incrementAndGet();
			}
		}, java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.KEY_EVENT_MASK);
	}

	/** Clicks a cell (model column) count times; after a single click, waits for the grid to have the focus. */
	static void click(final SpreadsheetPanel sheet, final int row, final int column, int count) throws Exception {
		final java.awt.Rectangle[] r = new java.awt.Rectangle[1];
		AppFixture.onEdt(() -> {
			r[0] = sheet.getTable().getCellRect(row, sheet.getTable().convertColumnIndexToView(column), true);
			sheet.getTable().scrollRectToVisible(r[0]);
		});
		clickAt(sheet.getTable(), r[0].x + r[0].width / 2, r[0].y + r[0].height / 2, count);
		if (count == 1) {
			AppFixture.waitForFocusIn(sheet.getTable());
		}
	}

	/**
	 * Moves the pointer to a point of the component, once the X server has the component's window under it there.
	 * Without a window manager, the bounds of a dialog placed before it showed can now and then keep the place of its
	 * pack while the X server shows it where it was placed; placed again at its bounds, it stands where the clicks aim.
	 */
	private static void pointAt(final java.awt.Component c, final int x, final int y) throws Exception {
		final java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(c);
		AppFixture.waitFor(() -> {
			final java.awt.Point[] at = new java.awt.Point[1];
			AppFixture.onEdt(() -> at[0] = c.getLocationOnScreen());
			robot.mouseMove(at[0].x + x, at[0].y + y);
			if (window.getMousePosition(true) != null) {
				return true;
			}
			if (window instanceof java.awt.Dialog) {
				AppFixture.onEdt(() -> {
					java.awt.Point place = window.getLocation();
					window.setLocation(place.x + 1, place.y);
					window.setLocation(place);
				});
			}
			return false;
		});
	}

	/** Presses the keys of lower-case letters, digits, =, spaces, Tab and Enter. */
	static void keys(String text) throws Exception {
		int events = taken.get();
		for (char c : text.toCharArray()) {
			int code = c == '\t' ? java.awt.event.KeyEvent.VK_TAB : c == '\n' ? java.awt.event.KeyEvent.VK_ENTER : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c);
			robot.keyPress(code);
			robot.keyRelease(code);
			events++;
			if (c == '\t' || c == '\n') {
				settle(events);
			}
		}
		settle(events);
	}

	/** Waits for the count of taken events to reach events (the robot's are in it), then for the event thread to end what they started. */
	private static void settle(int events) throws Exception {
		AppFixture.waitFor(() -> taken.get() >= events);
		AppFixture.onEdt(() -> { });
	}

	/** The text the grid shows in a cell (model column). */
	static String shown(final SpreadsheetPanel sheet, final int row, final int column) throws Exception {
		final String[] text = new String[1];
		AppFixture.onEdt(() -> {
			javax.swing.JTable t = sheet.getTable();
			int c = t.convertColumnIndexToView(column);
			text[0] = ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(row, c), row, c)).getText();
		});
		return text[0];
	}

	private static BudgetSheetFrame waitFor(Class<?> type) throws Exception {
		for (int i = 0; i < 300 && !type.isInstance(selected()); i++) {
			Thread.sleep(100);
		}
		assertTrue(type.getSimpleName(), type.isInstance(selected()));
		return selected();
	}

	/** A click on the row's header, as a user picks a whole row. */
	private static void clickRowHeader(SpreadsheetPanel sheet, int row) {
		javax.swing.JTable header = sheet.getRowModel();
		java.awt.Rectangle cell = header.getCellRect(row, 0, true);
		header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_PRESSED, 0L,
				java.awt.event.InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
		header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_RELEASED, 0L, 0,
				cell.x + 2, cell.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
	}

	/** The robot's click in the middle of the component, or of its row (a table's) once it shows. */
	static void clickIn(final java.awt.Component c, final int row) throws Exception {
		await(c::isShowing);
		final java.awt.Rectangle[] r = new java.awt.Rectangle[1];
		AppFixture.onEdt(() -> r[0] = row < 0 ? new java.awt.Rectangle(c.getSize()) : ((javax.swing.JTable) c).getCellRect(row, 0, true));
		clickAt(c, r[0].x + r[0].width / 2, r[0].y + r[0].height / 2, 1);
	}

	/** Edit › Copy, Cut and Paste on the topsheet: a cell's text into the grid and the category, a cut cell pasted back, a row picked by its header as a new category. */
	@Test(timeout = 60000)
	public void clipboardCellsAndRows() throws Throwable {
		onNewBudget(() -> {
			final BudgetSheetFrame top = selected();
			final SpreadsheetPanel sheet = top.getSheet();
			final java.util.List rows = top.getRows();
			AppFixture.onEdt(() -> {
				type(sheet, 0, 0, "1100");
				type(sheet, 0, 1, "Story");
				menus.getViewMenu().insertRowItem.doClick();
				type(sheet, 0, 0, "1200");
				type(sheet, 0, 1, "Producers");
				sheet.selectCell(1, 1);
				menus.getViewMenu().copyItem.doClick();
				sheet.selectCell(0, 1);
				menus.getViewMenu().pasteItem.doClick();
				sheet.selectCell(0, 0);
				menus.getViewMenu().cutItem.doClick();
				menus.getViewMenu().pasteItem.doClick();
			});
			assertEquals("Story", sheet.getCellValue(0, 1));
			assertEquals("Story", ((BudgetCategory) rows.get(0)).describe());
			assertEquals("Story", sheet.getCellValue(1, 1));
			assertEquals("Total Fringes", sheet.getCellValue(2, 1));
			assertEquals("1200", sheet.getCellValue(0, 0));
			AppFixture.onEdt(() -> {
				clickRowHeader(sheet, 1);
				menus.getViewMenu().copyItem.doClick();
				clickRowHeader(sheet, 0);
				menus.getViewMenu().pasteItem.doClick();
			});
			assertEquals(5, rows.size());
			assertEquals(5, sheet.getNbrRows());
			assertEquals("1100", ((BudgetCategory) rows.get(0)).getName());
			assertEquals("1100", sheet.getCellValue(0, 0));
			// A detail line copied by its row header in 1101 pastes into the detail sheet of 1102.
			typeAndDrillDown("1100");
			final BudgetSheetFrame copied = typeAndDrillDown("1101");
			AppFixture.onEdt(() -> {
				type(copied.getSheet(), 0, DetailSheetFrame.COLUMN_RATE, "1500");
				menus.getViewMenu().insertRowItem.doClick();
				clickRowHeader(copied.getSheet(), 1);
				menus.getViewMenu().copyItem.doClick();
				menus.getDataMenu().upItem.doClick();
			});
			final BudgetSheetFrame accounts = waitFor(AccountSheetFrame.class);
			AppFixture.onEdt(() -> {
				accounts.getSheet().selectCell(0, 0);
				menus.getViewMenu().insertRowItem.doClick();
				type(accounts.getSheet(), 0, 0, "1102");
				menus.getDataMenu().downItem.doClick();
			});
			final Account other = (Account) accounts.getRows().get(0);
			await(() -> selected() instanceof DetailSheetFrame && ((DetailLine) selected().getRows().get(0)).getAccount() == other);
			final SpreadsheetPanel into = selected().getSheet();
			AppFixture.onEdt(() -> {
				clickRowHeader(into, 0);
				menus.getViewMenu().menuSelected(null);
				menus.getViewMenu().pasteItem.doClick();
			});
			assertEquals(1500.0, other.getTotal(), 0.001);
			// Copied again in 1101, a line longer now, the line pastes by the mouse into the blank
			// middle line of 1102, shown after Goto › Up and Down in the one detail frame
			// (Single Document).
			AppFixture.onEdt(() -> {
				menus.getDataMenu().upItem.doClick();
				accounts.getSheet().selectCell(1, 0);
				menus.getDataMenu().downItem.doClick();
			});
			await(() -> ((DetailLine) selected().getRows().get(0)).getAccount() == accounts.getRows().get(1));
			AppFixture.onEdt(() -> {
				copied.getSheet().selectCell(0, 0);
				menus.getViewMenu().insertRowItem.doClick();
				clickRowHeader(copied.getSheet(), 2);
				menus.getViewMenu().copyItem.doClick();
				menus.getDataMenu().upItem.doClick();
				accounts.getSheet().selectCell(0, 0);
				menus.getDataMenu().downItem.doClick();
			});
			await(() -> ((DetailLine) selected().getRows().get(0)).getAccount() == other);
			robot = new java.awt.Robot();
			toFront(budget);
			clickIn(into.getRowModel(), 1);
			clickIn(menus.getViewMenu(), -1);
			clickIn(menus.getViewMenu().pasteItem, -1);
			AppFixture.onEdt(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
			assertEquals(3000.0, other.getTotal(), 0.001);
			// Text copied in another program, pasted into a 4th-level sheet (Delete Row emptied the
			// sheets' clipboard): no cell of the workbook changes case.
			final SpreadsheetPanel fourth = newFourthLevel("pasted").getSheet();
			AppFixture.onEdt(() -> {
				fourth.selectCell(0, 0);
				menus.getViewMenu().deleteRowItem.doClick();
				java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("Rights"), null);
				fourth.selectCell(1, 1);
				// The Edit menu opening enables Paste for the text.
				menus.getViewMenu().menuSelected(null);
				menus.getViewMenu().pasteItem.doClick();
			});
			assertEquals("Rights", fourth.getCellValue(1, 1));
			assertEquals("Total Fringes", sheet.getCellValue(3, 1));
		});
	}

	/** Edit › Delete Row takes out the account whose row header was clicked, Goto goes on from there, and Edit › Select All shows the whole sheet selected. */
	@Test(timeout = 60000)
	public void deleteRowAndSelectAll() throws Throwable {
		onNewBudget(() -> {
			final BudgetSheetFrame accounts = typeAndDrillDown("1100", "Story");
			final BudgetCategory category = ((Account) accounts.getRows().get(0)).getCategory();
			AppFixture.onEdt(() -> {
				type(accounts.getSheet(), 0, 0, "1103");
				menus.getViewMenu().insertRowItem.doClick();
				type(accounts.getSheet(), 0, 0, "1101");
				clickRowHeader(accounts.getSheet(), 1);
				menus.getViewMenu().deleteRowItem.doClick();
			});
			assertEquals(2, category.getLineItems().size());
			assertEquals("1101", category.getLineItems().get(0).getName());
			assertEquals("1101", accounts.getSheet().getCellValue(0, 0));
			// A detail line deleted by its row header leaves the account's and the category's totals.
			final BudgetSheetFrame details = typeAndDrillDown("1101");
			AppFixture.onEdt(() -> {
				type(details.getSheet(), 0, DetailSheetFrame.COLUMN_RATE, "1500");
				menus.getViewMenu().insertRowItem.doClick();
				type(details.getSheet(), 0, DetailSheetFrame.COLUMN_RATE, "250");
				clickRowHeader(details.getSheet(), 0);
				menus.getViewMenu().deleteRowItem.doClick();
			});
			assertEquals(1500.0, category.getTotal(), 0.001);
			assertEquals("1,500", shown(details.getSheet(), details.getRows().size() - 1, DetailSheetFrame.COLUMN_SUBTOTAL));
			AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
			waitFor(TopsheetFrame.class);
			final javax.swing.JTable grid = selected().getSheet().getTable();
			final java.awt.Color[] shown = new java.awt.Color[1];
			AppFixture.onEdt(() -> {
				menus.getViewMenu().selectAllItem.doClick();
				shown[0] = grid.prepareRenderer(grid.getCellRenderer(2, 1), 2, 1).getBackground();
			});
			assertEquals(grid.getSelectionBackground(), shown[0]);
			// The category's row deleted on the topsheet leaves the Grand Total, also after Undo and Redo.
			final BudgetCategory total = SetupTest.topsheetTotal(budget.getBudget());
			final double before = total.getTotal();
			final SpreadsheetPanel topsheet = selected().getSheet();
			AppFixture.onEdt(() -> {
				clickRowHeader(topsheet, 0);
				menus.getViewMenu().deleteRowItem.doClick();
			});
			assertEquals(before - 1500, total.getTotal(), 0.001);
			AppFixture.onEdt(() -> menus.getViewMenu().undoItem.doClick());
			assertEquals(before, total.getTotal(), 0.001);
			AppFixture.onEdt(() -> menus.getViewMenu().redoItem.doClick());
			assertEquals(before - 1500, total.getTotal(), 0.001);
		});
	}

	/** Edit › Undo and Redo put the category's data back with the grid: a typed description and an inserted row. */
	@Test(timeout = 60000)
	public void undoRestoresTheData() throws Throwable {
		onNewBudget(() -> {
			final BudgetSheetFrame top = selected();
			final SpreadsheetPanel sheet = top.getSheet();
			final BudgetCategory story = (BudgetCategory) top.getRows().get(0);
			AppFixture.onEdt(() -> {
				type(sheet, 0, 0, "1100");
				type(sheet, 0, 1, "Story");
				type(sheet, 0, 1, "Story Rights");
				menus.getViewMenu().undoItem.doClick();
			});
			assertEquals("Story", sheet.getCellValue(0, 1));
			assertEquals("Story", story.describe());
			AppFixture.onEdt(() -> menus.getViewMenu().redoItem.doClick());
			assertEquals("Story Rights", story.describe());
			final int count = top.getRows().size();
			AppFixture.onEdt(() -> {
				menus.getViewMenu().insertRowItem.doClick();
				menus.getViewMenu().undoItem.doClick();
			});
			assertEquals(count, sheet.getNbrRows());
			assertEquals(count, top.getRows().size());
			assertEquals(story, top.getRows().get(0));
			AppFixture.onEdt(() -> {
				clickRowHeader(sheet, 0);
				menus.getViewMenu().deleteRowItem.doClick();
				menus.getViewMenu().undoItem.doClick();
			});
			assertEquals(count, top.getRows().size());
			assertEquals(story, top.getRows().get(0));
			assertEquals("1100", sheet.getCellValue(0, 0));
			// On a detail sheet beside an account not yet named: a typed rate undone and redone, then
			// Insert Row undone keeps the rate.
			typeAndDrillDown("1100");
			AppFixture.onEdt(() -> menus.getViewMenu().insertRowItem.doClick());
			final BudgetSheetFrame details = typeAndDrillDown("1101");
			final DetailLine line = (DetailLine) details.getRows().get(0);
			final int lines = details.getRows().size();
			AppFixture.onEdt(() -> {
				type(details.getSheet(), 0, DetailSheetFrame.COLUMN_RATE, "1500");
				menus.getViewMenu().undoItem.doClick();
			});
			assertEquals(0.0, line.getTotal(), 0.001);
			AppFixture.onEdt(() -> {
				menus.getViewMenu().redoItem.doClick();
				menus.getViewMenu().insertRowItem.doClick();
				menus.getViewMenu().undoItem.doClick();
			});
			assertEquals(lines, details.getRows().size());
			assertEquals(1500.0, line.getTotal(), 0.001);
		});
	}

	/** Edit › Insert Contractual Charge with text as the percentage: the dialog says so and stays open, and no charge row goes in. */
	@Test(timeout = 60000)
	public void contractualChargeRefusesTextAsPercentage() throws Throwable {
		onNewBudget(() -> {
			final BudgetSheetFrame top = selected();
			final int count = top.getRows().size();
			javax.swing.SwingUtilities.invokeLater(() -> menus.getViewMenu().insertContractualChargeItem.doClick());
			final ContractualChargeDialog2 dialog = ImportExportTest.find(ContractualChargeDialog2.class);
			javax.swing.SwingUtilities.invokeLater(() -> {
				dialog.getFields().nameField.setText("BAD");
				((ContractualChargeDialog2.ChargePanel) dialog.getFields()).percentField.setText("abc");
				ContractualChargeDialog.peekButtons(dialog).okButton.doClick();
			});
			final javax.swing.JOptionPane message = ImportExportTest.find(javax.swing.JOptionPane.class);
			final String text = String.valueOf(message.getMessage());
			AppFixture.onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(message).dispose());
			final boolean open = dialog.isShowing();
			AppFixture.onEdt(() -> dialog.dispose());
			assertTrue(text, text.startsWith("Invalid number (abc)!"));
			assertTrue(open);
			assertEquals(count, top.getRows().size());
		});
	}

	/** Edit › Find of a number over the entire budget finds a detail line's rate, as a text is found: Find Next opens. */
	@Test(timeout = 60000)
	public void findNumbers() throws Throwable {
		onNewBudget(() -> {
			typeAndDrillDown("1100", "Story");
			final BudgetSheetFrame details = typeAndDrillDown("1101", "Writer");
			AppFixture.onEdt(() -> {
				details.getSheet().setCellValue(0, DetailSheetFrame.COLUMN_RATE, "1500");
				details.getSheet().getTable().fireCellRemovedAt(0, DetailSheetFrame.COLUMN_RATE);
			});
			javax.swing.SwingUtilities.invokeLater(() -> menus.getViewMenu().findItem.doClick());
			final FindReplaceDialog find = ImportExportTest.find(FindReplaceDialog.class);
			javax.swing.SwingUtilities.invokeLater(() -> {
				java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
				collect(find.getContentPane(), all);
				for (java.awt.Component c : all) {
					if (c instanceof javax.swing.JTextField && c.isEnabled() && !(c.getParent() instanceof javax.swing.JComboBox)) {
						((javax.swing.JTextField) c).setText("1500");
						break;
					}
				}
				for (java.awt.Component c : all) {
					if (c instanceof javax.swing.JButton && "Find".equals(((javax.swing.JButton) c).getText())) {
						((javax.swing.JButton) c).doClick();
					}
				}
			});
			String refused = null;
			for (int i = 0; i < 100 && refused == null && !FindNextDialog.getInstance().isShowing(); i++) {
				Thread.sleep(100);
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					javax.swing.JOptionPane pane = w.isShowing() ? ImportExportTest.search(w, javax.swing.JOptionPane.class) : null;
					if (pane != null) {
						refused = String.valueOf(pane.getMessage());
						AppFixture.onEdt(() -> w.dispose());
					}
				}
			}
			final boolean found = FindNextDialog.getInstance().isShowing();
			AppFixture.onEdt(() -> {
				FindNextDialog.getInstance().setVisible(false);
				find.dispose();
			});
			assertNull(refused);
			assertTrue(found);
		});
	}

	/**
	 * Edit › Find with the mouse and keys from the topsheet shows the match on its own sheet, the
	 * cursor on its row and column; the Find Next dialog, cancelled at its end-of-search question,
	 * starts the next search without it.
	 */
	@Test(timeout = 120000)
	public void findShowsTheMatchOnItsSheet() throws Throwable {
		onNewBudget(() -> {
			typeAndDrillDown("4100", "Crew");
			final BudgetSheetFrame details = typeAndDrillDown("4101", "Grips");
			AppFixture.onEdt(() -> {
				type(details.getSheet(), 0, DetailSheetFrame.COLUMN_DESCRIPTION, "Best boy");
				menus.getViewMenu().insertRowItem.doClick();
				type(details.getSheet(), 0, DetailSheetFrame.COLUMN_DESCRIPTION, "Key grip");
			});
			toTopsheet();
			toFront(budget);
			robot = new java.awt.Robot();
			findDialog();
			keys("best boy\n");
			await(() -> selected() instanceof DetailSheetFrame && "4101".equals(selected().getTitle()) && java.util.Arrays.equals(new int[] { 1, DetailSheetFrame.COLUMN_DESCRIPTION }, cursor()));
			final FindNextDialog next = FindNextDialog.getInstance();
			await(next::isShowing);
			clickOn(PrintTest.find(next.getContentPane(), javax.swing.JButton.class).get(0));
			// its Yes button shows with the end-of-search question
			final javax.swing.JButton question = PrintTest.find(next.getContentPane(), javax.swing.JButton.class).get(2);
			await(question::isShowing);
			clickOn(PrintTest.find(next.getContentPane(), javax.swing.JButton.class).get(1));
			await(() -> !next.isShowing());
			findDialog();
			keys("\n");
			await(next::isShowing);
			assertFalse(question.isShowing());
			clickOn(PrintTest.find(next.getContentPane(), javax.swing.JButton.class).get(1));
		});
	}

	/** Edit › Find and Replace, Replace All on a part of a detail line's unit keeps the rest of the unit. */
	@Test(timeout = 120000)
	public void replaceInAUnitKeepsTheRestOfTheUnit() throws Throwable {
		onNewBudget(() -> {
			typeAndDrillDown("4200", "Camera");
			final BudgetSheetFrame details = typeAndDrillDown("4201", "Operator");
			final DetailLine line = (DetailLine) details.getRows().get(0);
			AppFixture.onEdt(() -> type(details.getSheet(), 0, DetailSheetFrame.COLUMN_UNITS, "Per diem"));
			assertEquals("Per diem", line.getUnitLabel(0));
			toFront(budget);
			robot = new java.awt.Robot();
			clickOn(menus.getViewMenu());
			await(menus.getViewMenu().findReplaceItem::isShowing);
			clickOn(menus.getViewMenu().findReplaceItem);
			final FindReplaceDialog replace = AppFixture.shown(FindReplaceDialog.class);
			await(() -> replace.getFocusOwner() instanceof javax.swing.JTextField);
			keys("diem");
			// the Replace With field, the enabled text field after the one with the focus
			final java.awt.Component[] with = new java.awt.Component[1];
			AppFixture.onEdt(() -> {
				java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
				collect(replace.getContentPane(), all);
				for (java.awt.Component c : all) {
					if (with[0] == null && c instanceof javax.swing.JTextField && c.isShowing() && c.isEnabled() && c != replace.getFocusOwner() && !(c.getParent() instanceof javax.swing.JComboBox)) {
						with[0] = c;
					}
				}
			});
			clickOn(with[0]);
			await(() -> replace.getFocusOwner() == with[0]);
			keys("day");
			clickFind(replace);
			final ReplaceConfirmDialog confirm = ReplaceConfirmDialog.getInstance();
			await(confirm::isShowing);
			for (javax.swing.JButton b : PrintTest.find(confirm.getContentPane(), javax.swing.JButton.class)) {
				if ("Replace All".equals(b.getText())) {
					clickOn(b);
				}
			}
			await(() -> "Per day".equals(line.getUnitLabel(0)) || !"Per diem".equals(line.getUnitLabel(0)));
			AppFixture.onEdt(confirm::dispose);
			assertEquals("Per day", line.getUnitLabel(0));
		});
	}

	/**
	 * Each entry of Edit › Find's Scope list searches its own kind of row, Current Selection one
	 * selected row, and the next Find dialog opens with the scope and origin of the last search;
	 * after a Replace search it opens with the last Find search, and an entry picked in its Recent
	 * Searches restores the search that entry shows.
	 */
	@Test(timeout = 120000)
	public void findScopesAndCriteria() throws Throwable {
		onNewBudget(() -> {
			final BudgetSheetFrame accounts = typeAndDrillDown("4100", "Crew");
			AppFixture.onEdt(() -> {
				type(accounts.getSheet(), 0, 0, "4101");
				type(accounts.getSheet(), 0, 1, "Crew grips");
			});
			toTopsheet();
			toFront(budget);
			robot = new java.awt.Robot();
			final FindReplaceDialog first = findDialog();
			keys("crew");
			pick(first, "Account Sheets Only");
			clickFind(first);
			await(() -> selected() instanceof AccountSheetFrame && java.util.Arrays.equals(new int[] { 0, 1 }, cursor()));
			AppFixture.onEdt(FindNextDialog.getInstance()::dispose);
			final FindReplaceDialog again = findDialog();
			assertEquals("Account Sheets Only", combo(again, "Topsheet Only").getSelectedItem());
			assertEquals("Entire Scope", combo(again, "From Cursor").getSelectedItem());
			AppFixture.onEdt(again::dispose);
			toTopsheet();
			click(selected().getSheet(), 0, 1, 1);
			final FindReplaceDialog selection = findDialog();
			pick(selection, "Current Selection");
			clickFind(selection);
			await(() -> selected() instanceof TopsheetFrame && java.util.Arrays.equals(new int[] { 0, 1 }, cursor()) && FindNextDialog.getInstance().isShowing());
			AppFixture.onEdt(FindNextDialog.getInstance()::dispose);
			clickOn(menus.getViewMenu());
			await(menus.getViewMenu().findReplaceItem::isShowing);
			clickOn(menus.getViewMenu().findReplaceItem);
			final FindReplaceDialog replace = AppFixture.shown(FindReplaceDialog.class);
			await(() -> replace.getFocusOwner() instanceof javax.swing.JTextField);
			keys("grips");
			clickFind(replace);
			await(ReplaceConfirmDialog.getInstance()::isShowing);
			AppFixture.onEdt(ReplaceConfirmDialog.getInstance()::dispose);
			// history: 01 the Replace search, 02 Current Selection, 03 Account Sheets Only
			final FindReplaceDialog recent = findDialog();
			assertEquals("crew", ((javax.swing.JTextField) recent.getFocusOwner()).getText());
			assertEquals("Current Selection", combo(recent, "Topsheet Only").getSelectedItem());
			for (javax.swing.JComboBox c : PrintTest.find(recent.getContentPane(), javax.swing.JComboBox.class)) {
				if (String.valueOf(c.getItemAt(0)).startsWith("02: ")) {
					pick(recent, (String) c.getItemAt(1));
				}
			}
			assertEquals("Account Sheets Only", combo(recent, "Topsheet Only").getSelectedItem());
			AppFixture.onEdt(recent::dispose);
		});
	}

	/**
	 * Edit › Find from the cursor below the only match, answered Yes at its end-of-search question,
	 * goes on from the topsheet to the match without asking again.
	 */
	@Test(timeout = 120000)
	public void findWrapsFromTheTopsheet() throws Throwable {
		onNewBudget(() -> {
			final BudgetSheetFrame accounts = typeAndDrillDown("4100", "Crew");
			AppFixture.onEdt(() -> {
				type(accounts.getSheet(), 0, 1, "Gaffer");
				menus.getViewMenu().insertRowItem.doClick();
				type(accounts.getSheet(), 0, 1, "Grips");
				accounts.getSheet().selectCell(1, 1);
			});
			toFront(budget);
			robot = new java.awt.Robot();
			final FindReplaceDialog find = findDialog();
			keys("grips");
			pick(find, "Account Sheets Only");
			pick(find, "From Cursor");
			clickFind(find);
			// Yes at the first question, No at any other
			final int[] asked = new int[1];
			await(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					final javax.swing.JOptionPane pane = w.isShowing() ? ImportExportTest.search(w, javax.swing.JOptionPane.class) : null;
					if (pane != null) {
						AppFixture.onEdt(() -> pane.setValue(++asked[0] == 1 ? javax.swing.JOptionPane.YES_OPTION : javax.swing.JOptionPane.NO_OPTION));
					}
				}
				return asked[0] > 0 && selected() instanceof AccountSheetFrame && java.util.Arrays.equals(new int[] { 0, 1 }, cursor());
			});
			assertEquals(1, asked[0]);
			AppFixture.onEdt(find::dispose);
		});
	}

	/**
	 * Edit › Find in the Entire Budget scope from a 4th-level sheet that has no match goes on to the
	 * other 4th-level sheets and shows the match on its own sheet.
	 */
	@Test(timeout = 120000)
	public void findGoesOnFromAFourthLevelSheetWithoutAMatch() throws Throwable {
		onNewBudget(() -> {
			final SheetFrame holds = newFourthLevel("holds");
			AppFixture.onEdt(() -> holds.getSheet().setCellValue(2, 3, "zebra"));
			final SheetFrame empty = newFourthLevel("empty");
			toFront(budget);
			AppFixture.onEdt(() -> {
				selectFrame(empty);
				empty.getSheet().selectCell(0, 0);
			});
			robot = new java.awt.Robot();
			final FindReplaceDialog find = findDialog();
			keys("zebra");
			clickFind(find);
			final String[] refused = new String[1];
			await(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					javax.swing.JOptionPane pane = w.isShowing() ? ImportExportTest.search(w, javax.swing.JOptionPane.class) : null;
					if (pane != null) {
						refused[0] = String.valueOf(pane.getMessage());
						AppFixture.onEdt(w::dispose);
					}
				}
				return refused[0] != null || FindNextDialog.getInstance().isShowing();
			});
			AppFixture.onEdt(FindNextDialog.getInstance()::dispose);
			assertNull(refused[0]);
			final int[][] at = new int[1][];
			AppFixture.onEdt(() -> at[0] = holds.isSelected() ? CellClipboard.firstSelectionOrigin(holds.getSheet()) : null);
			assertTrue(java.util.Arrays.equals(new int[] { 2, 3 }, at[0]));
		});
	}

	/** Edit › Find clicked with the mouse; returns its dialog once its find field has the focus. */
	private static FindReplaceDialog findDialog() throws Exception {
		clickOn(menus.getViewMenu());
		await(menus.getViewMenu().findItem::isShowing);
		clickOn(menus.getViewMenu().findItem);
		final FindReplaceDialog dialog = AppFixture.shown(FindReplaceDialog.class);
		await(() -> dialog.getFocusOwner() instanceof javax.swing.JTextField);
		return dialog;
	}

	private static void clickFind(FindReplaceDialog dialog) throws Exception {
		for (javax.swing.JButton b : PrintTest.find(dialog.getContentPane(), javax.swing.JButton.class)) {
			if ("Find".equals(b.getText())) {
				clickOn(b);
			}
		}
	}

	/** The dialog's list that has the entry. */
	private static javax.swing.JComboBox combo(FindReplaceDialog dialog, String entry) {
		for (javax.swing.JComboBox c : PrintTest.find(dialog.getContentPane(), javax.swing.JComboBox.class)) {
			if (((javax.swing.DefaultComboBoxModel) c.getModel()).getIndexOf(entry) >= 0) {
				return c;
			}
		}
		return null;
	}

	/** Opens the list with the entry by a click and clicks the entry. */
	private static void pick(FindReplaceDialog dialog, String entry) throws Exception {
		final javax.swing.JComboBox c = combo(dialog, entry);
		clickOn(c);
		final javax.swing.JList list = ((javax.swing.plaf.basic.ComboPopup) c.getUI().getAccessibleChild(c, 0)).getList();
		await(list::isShowing);
		final int index = ((javax.swing.DefaultComboBoxModel) c.getModel()).getIndexOf(entry);
		final java.awt.Rectangle r = list.getCellBounds(index, index);
		clickAt(list, r.x + r.width / 2, r.y + r.height / 2, 1);
		await(() -> entry.equals(c.getSelectedItem()));
	}

	private static void clickOn(java.awt.Component c) throws Exception {
		clickAt(c, c.getWidth() / 2, c.getHeight() / 2, 1);
	}

	/** Clicks count times at a point of the component, placed by its getLocationOnScreen. */
	private static void clickAt(final java.awt.Component c, int x, int y, int count) throws Exception {
		pointAt(c, x, y);
		int events = taken.get();
		for (int i = 0; i < count; i++) {
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		}
		settle(events + count);
	}

	/** Row and model column where the selection of the selected sheet starts. */
	private static int[] cursor() throws Exception {
		final BudgetSheetFrame frame = selected();
		final int[][] at = new int[1][];
		AppFixture.onEdt(() -> at[0] = frame == null ? null : CellClipboard.firstSelectionOrigin(frame.getSheet()));
		return at[0];
	}

	/** Waits for the condition (selected() reads on the event thread). */
	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		AppFixture.waitFor(condition);
	}

	/** Runs the action later and waits for a new showing window of the type. */
	private static <T extends java.awt.Window> T awaitWindow(Class<T> type, Runnable action) throws Exception {
		java.util.List<java.awt.Window> before = java.util.Arrays.asList(java.awt.Window.getWindows());
		javax.swing.SwingUtilities.invokeLater(action);
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && !before.contains(w)) {
					return type.cast(w);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** A second budget by File › Create Blank Budget; the shared budget stays the active one. */
	private static BudgetInternalFrame otherBudget() throws Exception {
		final BudgetInternalFrame[] other = new BudgetInternalFrame[1];
		AppFixture.onEdt(() -> {
			menus.getFileMenu().createBlankBudgetItem.doClick();
			other[0] = menus.getDocumentManager().getActiveBudgetFrame();
			selectFrame(budget);
		});
		return other[0];
	}

	private static void close(final BudgetInternalFrame other) throws Exception {
		AppFixture.onEdt(() -> {
			other.getBudget().setModified(false);
			other.getBudget().setCalculated(true);
			other.doDefaultCloseAction();
			selectFrame(budget);
		});
	}

	private static void selectFrame(JInternalFrame frame) {
		try {
			frame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Goto › Topsheet from the budget sheet of the shared budget, where the other tests start. */
	private static void toTopsheet() throws Exception {
		AppFixture.onEdt(() -> {
			selectFrame(budget);
			for (JInternalFrame f : budget.getDesktop().getAllFrames()) {
				if (f instanceof BudgetSheetFrame && !(f instanceof SheetFrame)) {
					selectFrame(f);
				}
			}
			menus.getDataMenu().topsheetItem.doClick();
		});
		await(() -> selected() instanceof TopsheetFrame);
	}

	/**
	 * The toolbar search field goes to the account typed, past blank rows; Options › Single
	 * Document off keeps it open, in the budget searched rather than the other one open, and an
	 * amount left open in it is totalled when the Topsheet tab is clicked.
	 */
	@Test(timeout = 60000)
	public void searchFieldAndSingleDocumentOff() throws Throwable {
		onNewBudget(() -> {
			try {
				// Edit › Insert Row: a category and an account without a name, as the sheets the program makes have
				AppFixture.onEdt(() -> menus.getViewMenu().insertRowItem.doClick());
				typeAndDrillDown("3100", "Music");
				AppFixture.onEdt(() -> menus.getViewMenu().insertRowItem.doClick());
				typeAndDrillDown("3101", "Composer");
				toTopsheet();
				final javax.swing.JTextField field = menus.getToolBarContainer().getSearchField();
				AppFixture.onEdt(() -> {
					field.setText("3101");
					field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED,
							System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
				});
				await(() -> "3101".equals(selected().getTitle()));
				AppFixture.onEdt(() -> menus.getOptionsMenu().singleDocumentItem.doClick());
				await(() -> "3101".equals(selected().getTitle()) && selected().isClosable());
				assertSame(budget, menus.getDocumentManager().getActiveBudgetFrame());
				// a rate entered, then an amount left open and a click on the Topsheet tab: the totals have it
				toFront(budget);
				robot = new java.awt.Robot();
				click(selected().getSheet(), 0, DetailSheetFrame.COLUMN_RATE, 1);
				keys("250\n");
				click(selected().getSheet(), 0, DetailSheetFrame.COLUMN_AMOUNT, 1);
				keys("2");
				final javax.swing.JTabbedPane tabs = budget.getTabbedPane();
				final java.awt.Rectangle[] tab = new java.awt.Rectangle[1];
				AppFixture.onEdt(() -> tab[0] = tabs.getBoundsAt(tabs.indexOfTab("Topsheet")));
				clickAt(tabs, tab[0].x + tab[0].width / 2, tab[0].y + tab[0].height / 2, 1);
				await(() -> selected() instanceof TopsheetFrame);
				assertEquals("500", shown(selected().getSheet(), 0, 5));
			} finally {
				AppFixture.onEdt(() -> menus.getOptionsMenu().singleDocumentItem.setState(false));
				AppFixture.onEdt(() -> menus.getOptionsMenu().singleDocumentItem.doClick());
			}
		});
		toTopsheet();
	}

	/** Sheets and their tabs carry the topsheet's name, the Window menu the budget's; two templates of one budget differ. */
	@Test(timeout = 60000)
	public void sheetAndWindowTitles() throws Throwable {
		TopsheetFrame top = budget.getTopSheetFrame();
		assertEquals("Topsheet - " + budget.getBudget().getDisplayName(), top.getTitle());
		assertEquals("Topsheet", top.getTabTitle());
		javax.swing.JMenuItem item = null;
		for (java.awt.Component c : menus.getRecentFilesMenu().getMenuComponents()) {
			if (c instanceof javax.swing.JMenuItem && budget.getTitle().equals(((javax.swing.JMenuItem) c).getText())) {
				item = (javax.swing.JMenuItem) c;
			}
		}
		assertNotNull(item);
		// File › New Budget's template, then File › Make Template twice from it
		final BudgetInternalFrame[] made = new BudgetInternalFrame[3];
		try {
			AppFixture.onEdt(() -> {
				made[0] = menus.getFileMenu().openFile(new java.io.File("MMData/" + com.bradania.apps.epbudgeting.EPBudgeting.APP_SHORT_NAME
						+ "/Templates/System Templates/Default Budget.mbt"), true, false, null);
				for (int i = 1; i < made.length; i++) {
					selectFrame(made[0]);
					menus.getFileMenu().makeTemplateItem.doClick();
					made[i] = menus.getDocumentManager().getActiveBudgetFrame();
				}
			});
			assertNotEquals(made[1].getTitle(), made[2].getTitle());
			AppFixture.onEdt(item::doClick);
			assertSame(budget, menus.getDocumentManager().getActiveBudgetFrame());
			assertSame(selected().getSheet(), menus.getFocusedFrame());
		} finally {
			for (BudgetInternalFrame frame : made) {
				close(frame);
			}
		}
	}

	/** File › Close Active Window leaves a Single Document sheet, which is not closable, whole. */
	@Test(timeout = 60000)
	public void closeActiveWindowKeepsTheSingleDocumentSheet() throws Throwable {
		toTopsheet();
		final BudgetSheetFrame accounts = typeAndDrillDown("4100", "Art");
		AppFixture.onEdt(() -> menus.getFileMenu().closeActiveWindowItem.doClick());
		assertSame(accounts, selected());
		assertNotNull(accounts.getSheet().getTable());
		assertEquals("Art", accounts.getTabTitle());
		toTopsheet();
	}

	/** Options › Single Document off, then File › Close All But Current on an account sheet: the topsheet, not closable, stays whole. */
	@Test(timeout = 60000)
	public void closeAllButCurrentKeepsTheTopsheet() throws Throwable {
		onNewBudget(() -> {
			try {
				AppFixture.onEdt(() -> menus.getOptionsMenu().singleDocumentItem.doClick());
				AppFixture.onEdt(() -> menus.getViewMenu().insertRowItem.doClick());
				final TopsheetFrame top = budget.getTopSheetFrame();
				final BudgetSheetFrame accounts = typeAndDrillDown("2100", "Camera");
				AppFixture.onEdt(() -> menus.getFileMenu().closeAllButCurrentItem.doClick());
				assertSame(accounts, selected());
				AppFixture.onEdt(() -> {
					assertFalse(top.isClosed());
					assertSame(top, budget.getTopSheetFrame());
					assertTrue(budget.getTabbedPane().indexOfTab("Topsheet") >= 0);
				});
				assertEquals("2100", shown(top.getSheet(), 0, 0));
			} finally {
				AppFixture.onEdt(() -> menus.getOptionsMenu().singleDocumentItem.setState(false));
				AppFixture.onEdt(() -> menus.getOptionsMenu().singleDocumentItem.doClick());
			}
		});
		toTopsheet();
	}

	/** Window › Arrange… › Arrange Budgets › Horizontal stacks the budgets inside the desktop. */
	@Test(timeout = 60000)
	public void arrangeBudgetsHorizontally() throws Throwable {
		BudgetInternalFrame other = otherBudget();
		try {
			final ArrangeDialog arrange = awaitWindow(ArrangeDialog.class, () -> menus.getRecentFilesMenu().arrangeItem.doClick());
			AppFixture.onEdt(() -> {
				java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
				collect(arrange.getContentPane(), all);
				for (String text : new String[] { "Arrange Budgets", "Horizontal" }) {
					for (java.awt.Component c : all) {
						if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) {
							((javax.swing.AbstractButton) c).doClick();
						}
					}
				}
			});
			javax.swing.JDesktopPane desktop = BudgetAppState.getInstance().getDesktopPane();
			int top = desktop.getHeight();
			for (JInternalFrame f : desktop.getAllFrames()) {
				top = Math.min(top, f.getY());
				assertTrue(f.getY() + f.getHeight() <= desktop.getHeight());
			}
			assertEquals(0, top);
		} finally {
			close(other);
		}
	}

	/**
	 * Window › Freeze Pane freezes the columns left of the cursor, on a detail sheet the 7 shown left
	 * of the rate, each showing its own cells; a second click unfreezes them.
	 */
	@Test(timeout = 60000)
	public void freezePaneFreezesColumnsLeftOfTheCursor() throws Throwable {
		final SpreadsheetPanel sheet = newFourthLevel("frozen").getSheet();
		AppFixture.onEdt(() -> {
			sheet.selectCell(3, 2);
			menus.getRecentFilesMenu().freezePaneItem.doClick();
		});
		// the row labels and the frozen columns A and B
		assertEquals(3, sheet.getRowModel().getColumnCount());
		AppFixture.onEdt(() -> menus.getRecentFilesMenu().freezePaneItem.doClick());
		assertEquals(1, sheet.getRowModel().getColumnCount());
		final BudgetInternalFrame other = detailRateCell();
		try {
			final SpreadsheetPanel detail = other.getActiveSheet().getSheet();
			final String[] description = new String[1];
			AppFixture.onEdt(() -> {
				menus.getRecentFilesMenu().freezePaneItem.doClick();
				// Ind., AggFr%, Fr, Description, Amt, Units and X after the row labels
				javax.swing.JTable frozen = detail.getRowModel();
				description[0] = ((javax.swing.JLabel) frozen.prepareRenderer(frozen.getCellRenderer(2, 4), 2, 4)).getText();
			});
			assertEquals(8, detail.getRowModel().getColumnCount());
			assertEquals("crew", description[0]);
		} finally {
			close(other);
		}
	}

	/** The tab strip's popup Print Active Sheet prints as File › Print does. */
	@Test(timeout = 60000)
	public void printActiveSheetPrints() throws Throwable {
		PrintContext.getInstance().setCompositeSheet(null);
		// without a printer the job ends in a message
		final javax.swing.JDialog message = awaitWindow(javax.swing.JDialog.class, () -> {
			for (java.awt.Component c : budget.new SheetPopupMenu().getComponents()) {
				if (c instanceof javax.swing.JMenuItem && "Print Active Sheet".equals(((javax.swing.JMenuItem) c).getText())) {
					((javax.swing.JMenuItem) c).doClick();
				}
			}
		});
		AppFixture.onEdt(message::dispose);
		assertNotNull(PrintContext.getInstance().getCompositeSheet());
	}
}
