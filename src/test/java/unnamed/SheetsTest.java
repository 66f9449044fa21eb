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

	private static JInternalFrame selected() throws Exception {
		final JInternalFrame[] f = new JInternalFrame[1];
		AppFixture.onEdt(() -> f[0] = budget.getDesktop().getSelectedFrame());
		return f[0];
	}

	@Test(timeout = 60000)
	public void zlevels() throws Throwable {
		AppFixture.onEdt(() -> {
			try { budget.getTopSheetFrame().setSelected(true); } catch (Exception e) { throw new RuntimeException(e); }
			budget.getTopSheetFrame().getSheet().selectCell(0, 0);
			menus.getViewMenu().insertRowItem.doClick();
		});
		System.out.println("PROBE cats=" + budget.getBudget().getCategories() + " sel=" + selected().getTitle() + " rows=" + budget.getTopSheetFrame().getSheet().getRowCount4());
		AppFixture.onEdt(() -> {
			SpreadsheetPanel top = budget.getTopSheetFrame().getSheet();
			for (int c = 0; c < 6; c++) System.out.println("PROBE top c" + c + "=" + top.getCellValues(0, c)[0]);
			top.setCellValue(0, 0, "1100");
			top.setCellValue(0, 1, "Story");
			top.selectCell(0, 0);
			menus.getDataMenu().downItem.doClick();
		});
		Thread.sleep(1000);
		JInternalFrame acc = selected();
		System.out.println("PROBE cat=" + budget.getBudget().getCategories().get(0).getDescription() + " acc=" + acc.getClass() + " " + acc.getTitle() + " rows=" + ((BudgetSheetFrame) acc).getRows());
	}
}
