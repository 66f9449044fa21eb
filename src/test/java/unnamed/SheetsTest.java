package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
		SheetFrame frame = newFourthLevel("calc");
		final SpreadsheetPanel sheet = frame.getSheet();
		final String[][] cases = {
				{ "=1+2*3", "7" }, { "=(1+2)*3", "9" }, { "=2*3^2", "18" },
				{ "=A1+A2*2", "8" }, { "=SUM(A1:A2)", "5" }, { "=A1>A2", "FALSE" }, { "=IF(A1<A2,10,20)", "10" } };
		AppFixture.onEdt(() -> {
			sheet.setCellValue(0, 0, "2");
			sheet.setCellValue(1, 0, "3");
			for (int i = 0; i < cases.length; i++) {
				sheet.setCellValue(i, 2, cases[i][0]);
			}
		});
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][0], cases[i][1], sheet.getCellValue(i, 2));
		}
		// A changed input recalculates the cells that refer to it.
		AppFixture.onEdt(() -> sheet.setCellValue(0, 0, "4"));
		assertEquals("10", sheet.getCellValue(3, 2));
		assertEquals("7", sheet.getCellValue(4, 2));
		try {
			menus.getSelectionState().evaluateFormula("=NOSUCH(1)", sheet, 9, 9);
			fail("unknown function accepted");
		} catch (InvalidException e) {
			assertEquals("#NAME?", e.getMessage());
		}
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

	private static BudgetSheetFrame selected() throws Exception {
		final BudgetSheetFrame[] f = new BudgetSheetFrame[1];
		AppFixture.onEdt(() -> f[0] = (BudgetSheetFrame) budget.getDesktop().getSelectedFrame());
		return f[0];
	}

	/** An entry as the cell editor commits it: the value into the active cell, then its change event. */
	private static void type(SpreadsheetPanel sheet, int row, int col, String text) {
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
		AppFixture.onEdt(() -> type(details.getSheet(), 0, DetailSheetFrame.COLUMN_6, "Writer fee"));
		assertEquals("Writer fee", line.describe());

		// Up into the accounts again: Edit › Insert Row adds an account, Delete Row takes it out.
		AppFixture.onEdt(() -> menus.getDataMenu().upItem.doClick());
		for (int i = 0; i < 300 && selected() == details; i++) {
			Thread.sleep(100);
		}
		final BudgetSheetFrame accountsAgain = selected();
		assertTrue(accountsAgain instanceof AccountSheetFrame);
		AppFixture.onEdt(() -> {
			accountsAgain.getSheet().clearSelection2();
			accountsAgain.getSheet().selectRow(0);
			menus.getViewMenu().insertRowItem.doClick();
		});
		assertEquals(2, category.getLineItems().size());
		assertEquals(2, accountsAgain.getSheet().getRowCount4());
		assertEquals(account, category.getLineItems().get(1));
		AppFixture.onEdt(() -> {
			accountsAgain.getSheet().clearSelection2();
			accountsAgain.getSheet().selectRow(0);
			menus.getViewMenu().deleteRowItem.doClick();
		});
		assertEquals(1, category.getLineItems().size());
		assertEquals(account, category.getLineItems().get(0));

		AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
		for (int i = 0; i < 300 && !(selected() instanceof TopsheetFrame); i++) {
			Thread.sleep(100);
		}
		assertTrue(selected() instanceof TopsheetFrame);
	}

	/** Tools › Formula Maker...: the formula typed in the dialog is pasted into the selected cell. */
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
		AppFixture.onEdt(() -> {
			java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
			collect(maker.getContentPane(), all);
			for (java.awt.Component c : all) {
				if (c instanceof javax.swing.JTextField && ((javax.swing.JTextField) c).getColumns() == 45) {
					((javax.swing.JTextField) c).setText("=6*(3+4)");
				}
			}
			for (java.awt.Component c : all) {
				if (c instanceof javax.swing.JButton && "Paste".equals(((javax.swing.JButton) c).getToolTipText())) {
					((javax.swing.JButton) c).doClick();
				}
			}
			maker.setVisible(false);
		});
		assertEquals("42", sheet.getCellValue(2, 2));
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
		final int[] columns = { DetailSheetFrame.COLUMN_7, DetailSheetFrame.COLUMN_9, DetailSheetFrame.COLUMN_12 };
		AppFixture.onEdt(() -> {
			SpreadsheetPanel sheet = details.getSheet();
			for (int i = 0; i < columns.length; i++) {
				sheet.setCellValue(0, columns[i], String.valueOf(i + 2));
				sheet.getTable().fireCellRemovedAt(0, columns[i]);
			}
		});
		assertEquals(24.0, line.getTotal(), 0.001);
		assertEquals(24.0, account.getTotal(), 0.001);
	}

	/**
	 * Lines typed with the mouse and keys: a topsheet row, a double click into its accounts, two
	 * account lines, a double click into the details and two detail lines; each grid shows its totals.
	 */
	@Test(timeout = 120000)
	public void typeLinesWithKeys() throws Throwable {
		final BudgetInternalFrame shared = budget;
		AppFixture.onEdt(() -> {
			menus.getFileMenu().createBlankBudgetItem.doClick();
			budget = menus.getDocumentManager().getActiveBudgetFrame();
			BudgetAppState.getInstance().getMainFrame().toFront();
		});
		try {
			typeLines();
		} finally {
			budget = shared;
			AppFixture.onEdt(() -> {
				try {
					shared.setSelected(true);
				} catch (java.beans.PropertyVetoException e) {
					throw new IllegalStateException(e);
				}
			});
		}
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
		click(details.getSheet(), 0, DetailSheetFrame.COLUMN_6, 1);
		keys("first draft\t2\tweeks\t1\t1500\n");
		click(details.getSheet(), 1, DetailSheetFrame.COLUMN_6, 1);
		keys("polish\t3\tdays\t2\t250\n");
		assertEquals("first draft", shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_6));
		assertEquals(null, shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_1));
		assertEquals("3000", shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_16));
		assertEquals("1500", shown(details.getSheet(), 1, DetailSheetFrame.COLUMN_16));
		AppFixture.onEdt(() -> menus.getDataMenu().upItem.doClick());
		final SpreadsheetPanel up = waitFor(AccountSheetFrame.class).getSheet();
		assertEquals("research", shown(up, 1, 1));
		assertEquals("4500", shown(up, 0, 5));
		AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
		assertEquals("4500", shown(waitFor(TopsheetFrame.class).getSheet(), 0, 5));
	}

	/** A rate whose formula gives no value (abc) gets the rate message once, and the line keeps its rate. */
	@Test(timeout = 60000)
	public void invalidRateKeepsTheRate() throws Throwable {
		AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
		waitFor(TopsheetFrame.class);
		typeAndDrillDown("3100", "Music");
		final BudgetSheetFrame details = typeAndDrillDown("3101", "Score");
		final DetailLine line = (DetailLine) details.getRows().get(0);
		final java.util.List<Object> messages = new java.util.ArrayList<>();
		final javax.swing.Timer answer = new javax.swing.Timer(100, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing()) {
					javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
					messages.add(pane.getMessage());
					pane.setValue(javax.swing.JOptionPane.OK_OPTION);
				}
			}
		});
		final double[] total = new double[1];
		answer.start();
		AppFixture.onEdt(() -> {
			SpreadsheetPanel sheet = details.getSheet();
			sheet.setCellValue(0, DetailSheetFrame.COLUMN_12, "5");
			sheet.getTable().fireCellRemovedAt(0, DetailSheetFrame.COLUMN_12);
			total[0] = line.getTotal();
			sheet.setCellValue(0, DetailSheetFrame.COLUMN_12, "abc");
			sheet.getTable().fireCellRemovedAt(0, DetailSheetFrame.COLUMN_12);
		});
		answer.stop();
		assertEquals(1, messages.size());
		assertEquals("=5", line.getRateFormula(2));
		assertEquals(total[0], line.getTotal(), 0.001);
		assertEquals("5", shown(details.getSheet(), 0, DetailSheetFrame.COLUMN_12));
	}

	private static java.awt.Robot robot;

	/** Clicks a cell (model column) count times. */
	private static void click(final SpreadsheetPanel sheet, final int row, final int column, int count) throws Exception {
		final java.awt.Point[] at = new java.awt.Point[1];
		AppFixture.onEdt(() -> {
			java.awt.Rectangle r = sheet.getTable().getCellRect(row, sheet.getTable().convertColumnIndexToView(column), true);
			java.awt.Point o = sheet.getTable().getLocationOnScreen();
			at[0] = new java.awt.Point(o.x + r.x + r.width / 2, o.y + r.y + r.height / 2);
		});
		robot.mouseMove(at[0].x, at[0].y);
		for (int i = 0; i < count; i++) {
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.waitForIdle();
	}

	/** Presses the keys of lower-case letters, digits, spaces, Tab and Enter. */
	private static void keys(String text) {
		for (char c : text.toCharArray()) {
			int code = c == '\t' ? java.awt.event.KeyEvent.VK_TAB : c == '\n' ? java.awt.event.KeyEvent.VK_ENTER : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c);
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		robot.waitForIdle();
	}

	/** The text the grid shows in a cell (model column). */
	private static String shown(final SpreadsheetPanel sheet, final int row, final int column) throws Exception {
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
}
