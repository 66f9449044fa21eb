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
		try {
			AppFixture.onEdt(() -> paste(maker, "=6*(3+4)"));
			assertEquals("42", sheet.getCellValue(2, 2));
			final DetailLine line = (DetailLine) detailRateCell("2300", "2301").getRows().get(0);
			AppFixture.onEdt(() -> paste(maker, "=2*(3+4)"));
			assertEquals(14.0, line.getTotal(), 0.001);
			LibraryTest.answer(javax.swing.JOptionPane.class, null, () -> paste(maker, "=2*("));
			assertEquals("=2*(3+4)", line.getRateFormula(2));
			// a name that is no global is stored and told of, as typed
			LibraryTest.answer(javax.swing.JOptionPane.class, null, () -> paste(maker, "=NOSUCH*2"));
			assertEquals("=NOSUCH*2", line.getRateFormula(2));
		} finally {
			AppFixture.onEdt(() -> maker.setVisible(false));
			toTopsheet();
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

	/** A detail sheet drilled into from the topsheet, its line 1 x 1 x 1, with the rate cell active. */
	private static BudgetSheetFrame detailRateCell(String category, String account) throws Exception {
		toTopsheet();
		AppFixture.onEdt(() -> {
			try {
				budget.getTopSheetFrame().setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		typeAndDrillDown(category, "Crew");
		final BudgetSheetFrame details = typeAndDrillDown(account, "Grip");
		AppFixture.onEdt(() -> {
			SpreadsheetPanel sheet = details.getSheet();
			for (int column : new int[] { DetailSheetFrame.COLUMN_7, DetailSheetFrame.COLUMN_9, DetailSheetFrame.COLUMN_14 }) {
				sheet.setCellValue(0, column, "1");
				sheet.getTable().fireCellRemovedAt(0, column);
			}
			sheet.selectCells(true, 0, DetailSheetFrame.COLUMN_12, 0, DetailSheetFrame.COLUMN_12);
		});
		return details;
	}

	/** Goto › Topsheet: the topsheet is shown and selected again, as before a drill-down. */
	private static void toTopsheet() throws Exception {
		AppFixture.onEdt(() -> menus.getDataMenu().topsheetItem.doClick());
		for (int i = 0; i < 300 && !(selected() instanceof TopsheetFrame); i++) {
			Thread.sleep(100);
		}
	}

	/** Tools › Calculator...: 125 + 75 = × 2 = shows 400; Paste puts it into the active rate cell and the line. */
	@Test(timeout = 60000)
	public void calculatorPastesIntoActiveCell() throws Throwable {
		final BudgetSheetFrame details = detailRateCell("2200", "2201");
		final DetailLine line = (DetailLine) details.getRows().get(0);
		AppFixture.onEdt(() -> {
			menus.getBudgetMenu().calculatorItem.doClick();
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof CalculatorDialog && w.isShowing()) {
					java.util.Map<String, javax.swing.JButton> keys = new java.util.HashMap<>();
					for (javax.swing.JButton b : PrintTest.find(w, javax.swing.JButton.class)) {
						keys.put(b.getToolTipText() != null && b.getToolTipText().startsWith("Paste") ? "Paste" : b.getText(), b);
					}
					for (String key : new String[] { "1", "2", "5", "+", "7", "5", "=", "*", "2", "=", "Paste" }) {
						keys.get(key).doClick();
					}
					w.dispose();
				}
			}
		});
		toTopsheet();
		assertEquals("400", details.getSheet().getCellValue(0, DetailSheetFrame.COLUMN_12));
		assertEquals("1", details.getSheet().getCellValue(0, DetailSheetFrame.COLUMN_7));
		assertEquals(400.0, line.getTotal(), 0.001);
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
}
