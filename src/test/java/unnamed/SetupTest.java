package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.ClassRule;
import org.junit.Test;

/** Budget totals: detail > account > category > topsheet, with fringes, currencies and comparison totals. */
public class SetupTest {

	@ClassRule
	public static final org.junit.rules.TestRule budgets = AppFixture.closesTheBudgetsItOpens();

	/** A blank budget (File > Create Blank Budget) with the base currency of InHouse > Build Default Budget. */
	static Report blankBudget() throws Exception {
		AppFixture.start();
		final BudgetFileMenu menu = AppFixture.menuBar().getFileMenu();
		final BudgetInternalFrame[] f = new BudgetInternalFrame[1];
		AppFixture.onEdt(() -> f[0] = menu.openFile(new File("None"), false, false, "Setup"));
		Report budget = f[0].getBudget();
		CurrencyFormat dollars = new CurrencyFormat("US", "United States Dollars", "$", 1.0D, 0);
		dollars.setBase(true);
		budget.getSettings().setBaseCurrency(dollars);
		budget.getSettings().setConversionCurrency(dollars);
		budget.getCurrencies().put(dollars.getName(), dollars);
		return budget;
	}

	/** A category with one account before the blank budget's rows, whose Grand Total row is last. */
	static Account account(Report budget) {
		BudgetCategory category = BudgetDataManager.createCategory(budget, 1, "Cast", 0);
		return BudgetDataManager.createAccount(category, 1, "Lead", 0);
	}

	static DetailLine line(Account account, String units, String amount) {
		DetailLine line = BudgetDataManager.createDetailLine(account, 1, "crew", account.getDetails().size(), false);
		line.setRateFormula0(units);
		line.setRateFormula1("1");
		line.setRateFormula2(amount);
		return line;
	}

	/** Data > Recalculate. */
	static void recalculate() throws Exception {
		AppFixture.onEdt(() -> AppFixture.menuBar().getTransactionMenu().recalcItem.doClick());
	}

	static int fringeIndex(Report budget, String name) {
		for (int i = 0; i < budget.getFringes().capacity(); i++) {
			Fringe fringe = (Fringe) budget.getFringes().get(i);
			if (fringe != null && name.equals(fringe.getName())) {
				return i;
			}
		}
		throw new AssertionError("no fringe " + name);
	}

	static BudgetCategory topsheetTotal(Report budget) {
		return (BudgetCategory) budget.getCategories().get(budget.getCategories().size() - 1);
	}

	/** J39, J42, J51, J57: a percent fringe over a fringe range stops at its cutoff; totals roll up. */
	@Test(timeout = 60000)
	public void percentFringeStopsAtCutoffAndTotalsRollUp() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		FringeSetup.addDefaultFringes(budget);
		DetailLine first = line(account, "1", "5000");
		DetailLine second = line(account, "1", "4000");
		int fui = fringeIndex(budget, "FUI"); // 0.8% up to 7000
		first.setFringeFlag(fui, true);
		second.setFringeFlag(fui, true);
		first.setFringeRange((byte) 1);
		second.setFringeRange((byte) 4);
		recalculate();
		assertEquals(40.0, first.getAmounts().get(fui), 0.001);
		assertEquals(16.0, second.getAmounts().get(fui), 0.001); // only 2000 left under the cutoff
		assertEquals(9000.0, account.getTotal(), 0.001);
		assertEquals(56.0, account.getFringe(), 0.001);
		assertEquals(9000.0, account.getCategory().getTotal(), 0.001);
		assertEquals(9056.0, topsheetTotal(budget).getTotal(), 0.001);
		assertEquals(56.0, ((Fringe) budget.getFringes().get(fui)).getTotal(), 0.001);
	}

	/** Adds the flat fringe MEAL of 50 a line, with the given cutoff of lines (0: none), and returns its index. */
	private static int flatMealFringe(Report budget, int cutoff) {
		RateItem meal = new RateItem();
		meal.setIdentifier("MEAL");
		meal.setEnabled(true);
		meal.setRate(50f);
		if (cutoff > 0)
			meal.setCutoff(cutoff);
		meal.setDetail(new UnitItem());
		int index = budget.nextSequence();
		meal.setBitNo(index);
		budget.addFringe(index, meal);
		return index;
	}

	/** J51: a flat fringe charges its rate per line, up to cutoff lines; a line of zero units is not charged. */
	@Test(timeout = 60000)
	public void flatFringeChargesUpToCutoffLines() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		int index = flatMealFringe(budget, 2);
		DetailLine[] lines = { line(account, "0", "100"), line(account, "1", "100"), line(account, "1", "100"), line(account, "1", "100") };
		for (DetailLine l : lines) {
			l.setFringeFlag(index, true);
		}
		lines[0].setFringeRange((byte) 1);
		lines[1].setFringeRange((byte) 2);
		lines[2].setFringeRange((byte) 2);
		lines[3].setFringeRange((byte) 4);
		recalculate();
		assertEquals(0.0, lines[0].getAmounts().get(index), 0.001);
		assertEquals(50.0, lines[1].getAmounts().get(index), 0.001);
		assertEquals(50.0, lines[2].getAmounts().get(index), 0.001);
		assertEquals(0.0, lines[3].getAmounts().get(index), 0.001);
		assertEquals(100.0, account.getFringe(), 0.001);
		assertEquals(400.0, topsheetTotal(budget).getTotal(), 0.001);
	}

	/** A flat fringe on a line of units with no amount yet: the line is charged, but shows no percent of its zero total. */
	@Test(timeout = 60000)
	public void flatFringeOnALineWithoutAmountShowsNoPercent() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		int index = flatMealFringe(budget, 0);
		DetailLine[] lines = { line(account, "1", "0"), line(account, "1", "200") };
		for (DetailLine l : lines) {
			l.setFringeFlag(index, true);
		}
		lines[0].setFringeRange((byte) 1);
		lines[1].setFringeRange((byte) 4);
		recalculate();
		assertEquals(50.0, lines[0].getAmounts().get(index), 0.001);
		assertNull(lines[0].getAggregate());
		assertEquals("25.00%", lines[1].getAggregate());
	}

	/** J54: a detail line in another currency converts at that currency's rate. */
	@Test(timeout = 60000)
	public void lineInOtherCurrencyConvertsAtRate() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		CurrencyFormat euros = new CurrencyFormat("EU", "Euros", "E", 1.25D, 0);
		budget.getCurrencies().put(euros.getName(), euros);
		DetailLine dollars = line(account, "2", "100");
		DetailLine other = line(account, "2", "100");
		other.setCurrency(euros);
		recalculate();
		assertEquals(200.0, dollars.getTotal(), 0.001);
		assertEquals(250.0, other.getTotal(), 0.001);
		assertEquals(450.0, topsheetTotal(budget).getTotal(), 0.001);
	}

	/** J54: Setup > Currencies, the first currency's description edited and the second currency's row deleted, Setup, Cancel and Yes: the description is back; opened again and OK: the currency is still there. */
	@Test(timeout = 60000)
	public void cancelledCurrencyDeletionIsNotAppliedAtTheNextOk() throws Exception {
		final Report budget = blankBudget();
		budget.getSettings().getBaseCurrency().setReversed(true);
		CurrencyFormat euros = new CurrencyFormat("EU", "Euros", "E", 1.25D, 0);
		euros.setSeqNo(1);
		budget.getCurrencies().put(euros.getName(), euros);
		final SetupMenu setup = AppFixture.menuBar().getHelpMenu();
		PrintTest.later(() -> setup.currenciesItem.doClick());
		final CurrencySetup.CurrencyDialog dialog = PrintTest.await(CurrencySetup.CurrencyDialog.class);
		final SpreadsheetPanel sheet = PrintTest.find(dialog, SpreadsheetPanel.class).get(0);
		final ButtonBarPanel buttons = PrintTest.find(dialog, ButtonBarPanel.class).get(0);
		AppFixture.onEdt(() -> {
			assertEquals("EU", sheet.getFormula(1, 2));
			sheet.selectCell(1, 2);
			PrintTest.find(dialog, ReportToolBar.class).get(0).deleteButton.doClick();
			assertNotEquals("EU", sheet.getFormula(1, 2));
			sheet.setCellValue(0, 3, "Dollars");
			PrintTest.find(dialog, RecalculateButton.class).get(0).doClick();
		});
		LibraryTest.answer(JOptionPane.class, null, () -> buttons.cancelButton.doClick());
		AppFixture.waitFor(() -> !dialog.isShowing());
		assertEquals("United States Dollars", budget.getSettings().getBaseCurrency().describe());
		PrintTest.later(() -> setup.currenciesItem.doClick());
		assertSame(dialog, PrintTest.await(CurrencySetup.CurrencyDialog.class));
		AppFixture.onEdt(() -> buttons.okButton.doClick());
		AppFixture.waitFor(() -> !dialog.isShowing());
		assertSame(euros, budget.getCurrencies().get("EU"));
	}

	/** The topsheet grid of the active budget. */
	static SpreadsheetPanel topsheet() {
		return AppFixture.menuBar().getNavigationState().getBudgetFrame().getTopSheetFrame().getSheet();
	}

	/**
	 * J39, J40: Recalculate shows the totals on the open topsheet; Show Original & Variance Columns
	 * shows those columns, also on the account sheet shown again after it; Update Original Column
	 * Totals takes the current totals as the originals, leaving the total rows' Acct# blank, and a
	 * later change shows as variance, in the data and in the grid.
	 */
	@Test(timeout = 60000)
	public void updateOriginalTotalsThenVariance() throws Throwable {
		Report budget = blankBudget();
		Account account = account(budget);
		account.getCategory().setName("1100");
		DetailLine line = line(account, "1", "300");
		recalculate();
		final SpreadsheetPanel grid = topsheet();
		assertEquals("300", grid.getCellValue(0, 5).trim());
		final ComparisonMenu comparison = AppFixture.menuBar().getTransactionMenu().getComparisonMenu();
		final GotoMenu go = AppFixture.menuBar().getDataMenu();
		boolean shown = LayoutSettings.getInstance().isShowOrigVar();
		int columns = grid.getTable().getColumnCount();
		AppFixture.onEdt(() -> {
			grid.selectCell(0, 0);
			go.downItem.doClick();
			go.topsheetItem.doClick();
			comparison.toggleItem.doClick();
		});
		assertEquals(columns + (shown ? -2 : 2), grid.getTable().getColumnCount());
		AppFixture.onEdt(() -> {
			grid.selectCell(0, 0);
			go.downItem.doClick();
		});
		AppFixture.onEdt(() -> { }); // the account sheet loads on the event thread after Goto › Down
		assertEquals(columns + (shown ? -2 : 2), AppFixture.menuBar().getNavigationState().getBudgetFrame().middleSheet.getSheet().getTable().getColumnCount());
		AppFixture.onEdt(() -> {
			go.topsheetItem.doClick();
			comparison.updateTotalsItem.doClick();
		});
		assertNull(grid.getCellValue(grid.getNbrRows() - 1, 0));
		assertEquals(300.0, account.getCategory().getOriginalTotal(), 0.001);
		line.setRateFormula2("500");
		recalculate();
		assertEquals(200.0, account.getCategory().getVariance(), 0.001);
		assertEquals(200.0, account.getVariance(), 0.001);
		assertEquals("300", grid.getCellValue(0, 4).trim());
		assertEquals("200", grid.getCellValue(0, 6).trim());
		AppFixture.onEdt(() -> comparison.toggleItem.doClick());
		assertEquals(columns, grid.getTable().getColumnCount());
	}

	/** J39: Data > Reset Session & Change Totals zeroes the status bar's change; the next recalculation counts from there. */
	@Test(timeout = 60000)
	public void resetSessionAndChangeTotals() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		DetailLine line = line(account, "1", "300");
		recalculate();
		AppFixture.onEdt(() -> AppFixture.menuBar().getTransactionMenu().resetItem.doClick());
		BudgetSummaryPanel status = BudgetAppState.getInstance().getNavigationState();
		assertEquals(0.0, status.getChange(), 0.001);
		line.setRateFormula2("350");
		recalculate();
		assertEquals(50.0, status.getChange(), 0.001);
	}

	/** J53, J56: a location and a set total the lines tagged with them, counted afresh on each recalculation. */
	@Test(timeout = 60000)
	public void locationAndSetTotals() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		LocationLineItemXml studio = new LocationLineItemXml("ST", "Studio", 0, 0);
		SetLineItemData kitchen = new SetLineItemData("1", "Kitchen", 0, 0);
		budget.getLocations().put("ST", studio);
		budget.getSets().put("1", kitchen);
		DetailLine first = line(account, "1", "100");
		DetailLine second = line(account, "1", "250");
		line(account, "1", "999");
		first.setLocation(studio);
		second.setLocation(studio);
		second.setSet(kitchen);
		recalculate();
		recalculate();
		assertEquals(350.0, studio.getTotal(), 0.001);
		assertEquals(250.0, kitchen.getTotal(), 0.001);
	}

	/** Edit > Find and Replace, Sets tab, <All Sets> to be replaced with a set: Find, then Cancel leaves the lines without a set. */
	@Test(timeout = 60000)
	public void setReplaceCancelledAfterFindLeavesTheLinesAlone() throws Exception {
		Report budget = blankBudget();
		budget.getSets().put("KI", new SetLineItemData("KI", "Kitchen", 0, 0));
		final Account account = account(budget);
		line(account, "1", "100");
		javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getViewMenu().findReplaceItem.doClick());
		final FindReplaceDialog dialog = AppFixture.shown(FindReplaceDialog.class);
		javax.swing.SwingUtilities.invokeLater(() -> {
			PrintTest.find(dialog.getContentPane(), javax.swing.JTabbedPane.class).get(0).setSelectedIndex(4);
			for (javax.swing.JList list : PrintTest.find(dialog.getContentPane(), javax.swing.JList.class)) {
				javax.swing.ListModel model = list.getModel();
				if ("<All Sets>".equals(String.valueOf(model.getElementAt(0))))
					list.setSelectedIndex(0);
				if (model.getSize() > 1 && "<None>".equals(String.valueOf(model.getElementAt(0))) && "KI".equals(String.valueOf(model.getElementAt(1))))
					list.setSelectedIndex(1);
			}
			ImportExportTest.button(dialog, "Find").doClick();
		});
		final ReplaceConfirmDialog confirm = AppFixture.shown(ReplaceConfirmDialog.class);
		javax.swing.SwingUtilities.invokeLater(() -> ImportExportTest.button(confirm, "Cancel").doClick());
		AppFixture.waitFor(() -> !confirm.isShowing());
		for (DetailLine line : account.getDetails())
			assertNull(line.getSet());
	}

	/** J53: Setup > Locations, a second row typed with a location's name, OK: a warning, the dialog stays and the location is kept. */
	@Test(timeout = 60000)
	public void locationNamedTwiceIsRefused() throws Exception {
		Report budget = blankBudget();
		LocationLineItemXml studio = new LocationLineItemXml("ST", "Studio", 0, 0);
		budget.getLocations().put("ST", studio);
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().locationsItem.doClick());
		final LocationSetup.LocationDialog dialog = PrintTest.await(LocationSetup.LocationDialog.class);
		final SpreadsheetPanel sheet = SetupTablesTest.find(dialog, SpreadsheetPanel.class);
		try {
			SheetsTest.robot = new java.awt.Robot();
			SheetsTest.click(sheet, 1, 0, 1);
			SheetsTest.keys("st\n");
			LibraryTest.answer(javax.swing.JOptionPane.class, null, () -> SetupTablesTest.button(dialog, ButtonBarPanel.OK_LABEL).doClick());
			assertTrue(dialog.isVisible());
			assertSame(studio, budget.getLocations().get("ST"));
		} finally {
			AppFixture.onEdt(() -> SetupTablesTest.button(dialog, ButtonBarPanel.CANCEL_LABEL).doClick());
		}
	}

	/** J41: Data > Show Fringe Total Column shows the fringe column of the topsheet and of an open account sheet; the item then offers to hide it. */
	@Test(timeout = 60000)
	public void fringeTotalColumnToggles() throws Exception {
		final BudgetCategory category = account(blankBudget()).getCategory();
		category.setName("1100");
		final DataMenu data = AppFixture.menuBar().getTransactionMenu();
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		final javax.swing.JTable[] sheets = new javax.swing.JTable[2];
		AppFixture.onEdt(() -> {
			assertTrue(frame.openAccountSheet(frame.getActiveSheet(), category, 0, 5, false));
			for (javax.swing.JInternalFrame f : frame.getDesktop().getAllFrames()) {
				if (f instanceof TopsheetFrame || f instanceof AccountSheetFrame) {
					sheets[f instanceof TopsheetFrame ? 0 : 1] = ((BudgetSheetFrame) f).getSheet().getTable();
				}
			}
		});
		AppFixture.onEdt(() -> { }); // the account sheet loads on the event thread after it opens
		boolean shown = LayoutSettings.getInstance().isShowFringeTot();
		int columns = sheets[0].getColumnCount();
		int accountColumns = sheets[1].getColumnCount();
		AppFixture.onEdt(() -> data.showFringeTotalItem.doClick());
		assertEquals(!shown, LayoutSettings.getInstance().isShowFringeTot());
		assertEquals(columns + (shown ? -1 : 1), sheets[0].getColumnCount());
		assertEquals(accountColumns + (shown ? -1 : 1), sheets[1].getColumnCount());
		assertEquals(shown ? "Show Fringe Total Column" : "Hide Fringe Total Column", data.showFringeTotalItem.getText());
		AppFixture.onEdt(() -> data.showFringeTotalItem.doClick());
		assertEquals(columns, sheets[0].getColumnCount());
		assertEquals(accountColumns, sheets[1].getColumnCount());
		// Data > Show Net Total: the item then offers to hide the net total, and back.
		for (int i = 0; i < 2; i++) {
			boolean net = LayoutSettings.getInstance().isShowNetTot();
			AppFixture.onEdt(() -> data.showNetTotalItem.doClick());
			assertEquals(!net, LayoutSettings.getInstance().isShowNetTot());
			assertEquals(net ? "Show Net Total" : "Hide Net Total", data.showNetTotalItem.getText());
		}
	}

	/**
	 * J42: Data > Make Fringe Range on selected detail lines opens and closes one range; Remove makes each its own; each
	 * totals the FUI cutoff at once. View/Apply Fringes' Clear, Edit > Select All then Remove, and Make on the topsheet's
	 * category (a range over its account's lines) keep the fringes totalled and give the Total line no range.
	 */
	@Test(timeout = 60000)
	public void makeAndRemoveFringeRange() throws Exception {
		Report budget = blankBudget();
		final Account account = account(budget);
		account.setName("1101");
		FringeSetup.addDefaultFringes(budget);
		final DetailLine first = line(account, "1", "5000");
		DetailLine middle = line(account, "1", "4000");
		final DetailLine last = line(account, "1", "3000");
		final DetailLine total = account.getDetails().remove(1);
		account.getDetails().add(total); // the Total line last, as on a sheet typed in
		for (DetailLine l : account.getDetails()) {
			l.setFringeFlag(fringeIndex(budget, "FUI"), true); // 0.8% up to 7000
		}
		recalculate();
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		AppFixture.waitFor(() -> BudgetAppState.getInstance().getFormPane() == frame.getActiveSheet().getSheet());
		final DataMenu data = AppFixture.menuBar().getTransactionMenu();
		AppFixture.onEdt(() -> {
			BudgetAppState.getInstance().getFormPane().selectRows(true, account.getDetails().indexOf(first), account.getDetails().indexOf(last));
			data.makeFringeItem.doClick();
		});
		assertEquals(1, first.getFringeRange());
		assertEquals(2, middle.getFringeRange());
		assertEquals(4, last.getFringeRange());
		assertEquals(12056.0, topsheetTotal(budget).getTotal(), 0.001); // 40 + 16 + 0
		AppFixture.onEdt(() -> data.removeFringeItem.doClick());
		assertEquals(5, first.getFringeRange());
		assertEquals(5, last.getFringeRange());
		assertEquals(12096.0, topsheetTotal(budget).getTotal(), 0.001); // 40 + 32 + 24
		java.lang.reflect.Field editors = ApplyFringeDialog.class.getDeclaredField("rowEditors");
		editors.setAccessible(true);
		javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getBudgetMenu().applyFringesItem.doClick());
		final ApplyFringeDialog dialog = shownWith(ApplyFringeDialog.class, editors);
		try {
			AppFixture.onEdt(() -> {
				for (javax.swing.AbstractButton b : PrintTest.find(dialog, javax.swing.AbstractButton.class))
					if ("Clear".equals(b.getToolTipText()))
						b.doClick();
			});
		} finally {
			closeBox(dialog);
		}
		assertEquals(12096.0, topsheetTotal(budget).getTotal(), 0.001);
		assertEquals(0, total.getFringeRange());
		AppFixture.onEdt(() -> {
			AppFixture.menuBar().getViewMenu().selectAllItem.doClick();
			data.removeFringeItem.doClick();
		});
		assertEquals(12096.0, topsheetTotal(budget).getTotal(), 0.001);
		assertEquals(0, total.getFringeRange());
		AppFixture.onEdt(() -> AppFixture.menuBar().getDataMenu().topsheetItem.doClick());
		AppFixture.waitFor(() -> BudgetAppState.getInstance().getFormPane() == frame.getTopSheetFrame().getSheet());
		AppFixture.onEdt(() -> {
			BudgetAppState.getInstance().getFormPane().selectRows(true, 0, 0); // the category of 1101
			data.makeFringeItem.doClick();
		});
		assertEquals(12056.0, topsheetTotal(budget).getTotal(), 0.001);
		assertEquals(1, account.getDetails().get(0).getFringeRange());
		assertEquals(4, last.getFringeRange());
		assertEquals(0, total.getFringeRange());
	}

	/** Closes the dialog by its close box, as the window manager does. */
	static void closeBox(java.awt.Window dialog) throws Exception {
		AppFixture.onEdt(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertFalse(dialog.isVisible());
	}

	/**
	 * J57: Tools > View/Apply Fringes on a new budget from the template, a fringe's button clicked with detail lines
	 * selected (the template's blank line and a typed one): the lines carry it, and at once the dialog, the lines' Fr and
	 * AggFr% cells and the budget total show its amounts; viewed by Budget the dialog shows the budget's; closed by its
	 * close box it opens again.
	 */
	@Test(timeout = 60000)
	public void applyFringeToSelectedLines() throws Throwable {
		AppFixture.start();
		final Report[] opened = new Report[1];
		AppFixture.onEdt(() -> opened[0] = AppFixture.menuBar().getFileMenu().openBudget(DocumentsTest.TEMPLATE.getAbsoluteFile(), true).getBudget());
		Report budget = opened[0];
		final Account account = ((BudgetCategory) budget.getCategories().get(0)).getLineItems().get(0);
		account.setName("1102");
		final int fui = fringeIndex(budget, "FUI");
		final DetailLine first = account.getDetails().get(0);
		first.setRateFormula2("1000");
		final DetailLine second = line(account, "1", "2000");
		final DetailLine other = line(account, "1", "4000");
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> {
			assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false));
		});
		java.lang.reflect.Field editors = ApplyFringeDialog.class.getDeclaredField("rowEditors");
		editors.setAccessible(true);
		java.lang.reflect.Field total = ApplyFringeDialog.class.getDeclaredField("totalField");
		total.setAccessible(true);
		for (int pass = 0; pass < 2; pass++) {
			javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getBudgetMenu().applyFringesItem.doClick());
			final ApplyFringeDialog dialog = shownWith(ApplyFringeDialog.class, editors);
			final ApplyFringeDialog shown = dialog;
			final SheetActionItem fuiButton = ((SheetActionItem[]) editors.get(dialog))[fui]; // one per fringe, at its index
			assertNotNull(fuiButton);
			if (pass == 0) {
				AppFixture.onEdt(() -> {
					BudgetAppState.getInstance().getFormPane().selectRows(true, account.getDetails().indexOf(first), account.getDetails().indexOf(second));
					fuiButton.doClick();
				});
				assertTrue(first.isFringeSelected(fui));
				assertTrue(second.isFringeSelected(fui));
				assertFalse(other.isFringeSelected(fui));
				assertEquals(1, fuiButton.getState());
				assertEquals("24", ((javax.swing.JLabel) total.get(dialog)).getText()); // 0.8% of 3000
				assertEquals("FUI", BudgetAppState.getInstance().getFormPane().getCellValue(0, DetailSheetFrame.COLUMN_FRINGE));
				assertEquals("0.80%", BudgetAppState.getInstance().getFormPane().getCellValue(0, DetailSheetFrame.COLUMN_AGG_FRINGE_PERCENT));
				assertEquals(7024.0, topsheetTotal(budget).getTotal(), 0.001);
				AppFixture.onEdt(() -> shown.getViewByCombo().setSelectedIndex(ApplyFringeDialog.VIEW_BUDGET));
				assertEquals("24", ((javax.swing.JLabel) total.get(dialog)).getText());
			}
			closeBox(dialog);
		}
	}

	/** J52, J58: Tools > View/Apply Groups puts selected lines in a group and totals it at once, by selection and by Budget; closed by its close box it opens again. */
	@Test(timeout = 60000)
	public void applyGroupToSelectedLines() throws Exception {
		Report budget = blankBudget();
		final Account account = account(budget);
		account.setName("1103");
		final int group = firstDefaultGroup(budget);
		final DetailLine first = line(account, "1", "1000");
		final DetailLine second = line(account, "1", "2000");
		final DetailLine other = line(account, "1", "4000");
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		java.lang.reflect.Field cells = ApplyGroupDialog.class.getDeclaredField("gridCells");
		cells.setAccessible(true);
		for (int pass = 0; pass < 2; pass++) {
			javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getBudgetMenu().applyGroupsItem.doClick());
			final ApplyGroupDialog dialog = shownWith(ApplyGroupDialog.class, cells);
			final ApplyGroupDialog shown = dialog;
			final ActionLinkRow groupButton = ((ActionLinkRow[]) cells.get(dialog))[group]; // one per group, at its index
			assertNotNull(groupButton);
			if (pass == 0) {
				AppFixture.onEdt(() -> {
					BudgetAppState.getInstance().getFormPane().selectRows(true, account.getDetails().indexOf(first), account.getDetails().indexOf(second));
					groupButton.doClick();
				});
				assertTrue(first.isGroupSelected(group));
				assertTrue(second.isGroupSelected(group));
				assertFalse(other.isGroupSelected(group));
				assertEquals(3000.0, ((Account2) budget.getGroups().get(group)).getBalance(), 0.001);
				assertEquals("3,000", ApplyGroupDialog.getGrandTotalField(dialog).getText());
				AppFixture.onEdt(() -> ApplyGroupDialog.getViewBy(shown).setSelectedIndex(ApplyGroupDialog.VIEW_BUDGET));
				assertEquals("3,000", ApplyGroupDialog.getGrandTotalField(dialog).getText());
			}
			closeBox(dialog);
		}
	}

	/** File > Create Sub-Budget with Group None keeps the lines in no group and leaves out the grouped one. */
	@Test(timeout = 60000)
	public void subBudgetOfGroupNoneLeavesOutGroupedLines() throws Exception {
		Report budget = blankBudget();
		final Account account = account(budget);
		account.setName("1104");
		line(account, "1", "1000").setGroupFlag(firstDefaultGroup(budget), true);
		line(account, "1", "4000");
		PrintTest.later(() -> AppFixture.menuBar().getFileMenu().createSubBudgetItem.doClick());
		final SubsetDialog dialog = PrintTest.await(SubsetDialog.class);
		AppFixture.onEdt(() -> {
			SubsetDialog.getGroupNone(dialog).doClick();
			SubsetDialog.handleEnter(dialog);
		});
		Report subset = BudgetAppState.getInstance().getStatusBar().getDocumentManager().getReport();
		assertNotSame(budget, subset);
		java.util.List<String> amounts = new java.util.ArrayList<String>();
		for (Object category : subset.getCategories())
			for (Account kept : ((BudgetCategory) category).getLineItems())
				if ("1104".equals(kept.getName()))
					for (DetailLine line : kept.getDetails())
						amounts.add(line.getRateFormula2());
		assertTrue(amounts.toString(), amounts.contains("4000"));
		assertFalse(amounts.toString(), amounts.contains("1000"));
	}

	/** Seeds the default groups and gives the index of the first. */
	private static int firstDefaultGroup(Report budget) {
		SetupGroupsDialog.seedDefaultGroups(budget);
		int index = 0;
		while (budget.getGroups().get(index) == null) {
			index++;
		}
		return index;
	}

	/** Waits up to 30 s for a visible dialog of the type whose field is set. */
	private static <T extends java.awt.Window> T shownWith(Class<T> type, java.lang.reflect.Field field) throws Exception {
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (type.isInstance(w) && w.isVisible() && field.get(w) != null) {
					return type.cast(w);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** J51, J55: a rate fringe on a unit charges per converted unit, and the line crossing the cutoff only for the rest. */
	@Test(timeout = 60000)
	public void unitRateFringeConvertsUnitsUpToCutoff() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		UnitItem hour = new UnitItem("H", "Hour", 1, 0, "Hour", "Hours");
		UnitItem day = new UnitItem("D", "Day", 8, 1, "Day", "Days");
		RateItem pension = new RateItem();
		pension.setIdentifier("PEN");
		pension.setEnabled(true);
		pension.setRate(20f); // per day
		pension.setCutoff(10); // days
		pension.setDetail(day);
		int index = budget.nextSequence();
		pension.setBitNo(index);
		budget.addFringe(index, pension);
		DetailLine first = line(account, "5", "100");
		DetailLine second = line(account, "48", "10");
		first.setUnit0(day);
		second.setUnit0(hour);
		first.setFringeFlag(index, true);
		second.setFringeFlag(index, true);
		first.setFringeRange((byte) 1);
		second.setFringeRange((byte) 4);
		recalculate();
		assertEquals(100.0, first.getAmounts().get(index), 0.001); // 5 days
		assertEquals(100.0, second.getAmounts().get(index), 0.001); // 48 hours, 40 left under 10 days
		assertEquals(200.0, account.getFringe(), 0.001);
	}

	/** J44: Edit > Insert Contractual Charge, 10% entered and OK: the charge row shows on the topsheet and the total takes it; edited from the charges list, it keeps its own row. */
	@Test(timeout = 60000)
	public void insertContractualChargeShowsOnTopsheet() throws Exception {
		Report budget = blankBudget();
		line(account(budget), "1", "1000");
		recalculate();
		final int total = budget.getCategories().size() - 1;
		javax.swing.SwingUtilities.invokeLater(() -> {
			AppFixture.menuBar().getNavigationState().getBudgetFrame().getTopSheetFrame().getSheet().selectRows(true, total, total);
			AppFixture.menuBar().getViewMenu().insertContractualChargeItem.doClick();
		});
		ContractualChargeDialog2 dialog = AppFixture.shown(ContractualChargeDialog2.class);
		assertNotNull(dialog);
		final ContractualChargeDialog2 charge = dialog;
		final javax.swing.JTable[] topsheet = new javax.swing.JTable[1];
		AppFixture.onEdt(() -> {
			charge.getFields().nameField.setText("Fee");
			((ContractualChargeDialog2.ChargePanel) charge.getFields()).percentField.setText("10");
			ContractualChargeDialog.peekButtons(charge).okButton.doClick();
			topsheet[0] = AppFixture.menuBar().getNavigationState().getBudgetFrame().getTopSheetFrame().getSheet().getTable();
		});
		int row = budget.getCategories().indexOf(ContractualChargeDialog.findChargeByTarget(charge.getCharge().getIndex(), budget));
		assertEquals(total, row); // at the selected row, above the total
		assertEquals(budget.getCategories().size(), topsheet[0].getRowCount());
		assertEquals("Fee : 10.0%", topsheet[0].getValueAt(row, 1).toString()); // the percentage shows by default
		assertEquals(1100.0, topsheetTotal(budget).getTotal(), 0.001);
		// Tools > View/Exclude Contractual Charges..., the charge edited there while the topsheet's first row is selected
		PrintTest.later(() -> {
			AppFixture.menuBar().getNavigationState().getBudgetFrame().getTopSheetFrame().getSheet().selectRows(true, 0, 0);
			ImportExportTest.item(AppFixture.menuBar().getBudgetMenu(), "View/Exclude Contractual Charges...").doClick();
		});
		final DocumentFrame list = PrintTest.await(DocumentFrame.class);
		PrintTest.later(() -> {
			PrintTest.find(list, javax.swing.JTable.class).get(0).setRowSelectionInterval(0, 0);
			ImportExportTest.button(list, "Edit...").doClick();
		});
		final ContractualChargeDialog2 edit = PrintTest.await(ContractualChargeDialog2.class);
		AppFixture.onEdt(() -> {
			edit.getFields().nameField.setText("Rental Fee");
			ContractualChargeDialog.peekButtons(edit).okButton.doClick();
			list.setVisible(false);
		});
		assertEquals("Cast", ((BudgetCategory) budget.getCategories().get(0)).describe());
		assertEquals("Rental Fee : 10.0%", topsheet[0].getValueAt(row, 1).toString());
	}

	/** Edit > Apply a Credit, 10% of 1,500 less a 10% discount: the credit and the Net Total show below the total; Hide Net Total takes them out. */
	@Test(timeout = 60000)
	public void appliedCreditShowsInTheNetTotal() throws Exception {
		Report budget = blankBudget();
		line(account(budget), "1", "4500");
		recalculate();
		final int rows = budget.getCategories().size();
		javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getViewMenu().applyCreditItem.doClick());
		final AppliedCreditDialog credit = ImportExportTest.find(AppliedCreditDialog.class);
		final javax.swing.JTable topsheet = AppFixture.menuBar().getNavigationState().getBudgetFrame().getTopSheetFrame().getSheet().getTable();
		AppFixture.onEdt(() -> {
			credit.getFields().nameField.setText("DISC");
			credit.getFields().accountField.setText("9200");
			((AppliedCreditDialog.CreditFieldsPanel) credit.getFields()).discountPctField.setText("10");
			ImportExportTest.button(credit, "Include Amt").doClick();
			SpreadsheetPanel included = ExcludedAmountPanel.tableOf(credit.getCharges());
			included.setCellValue(0, 3, "1500");
			included.setCellValue(0, IncludedAmountTable.percentColumn, "10");
			ContractualChargeDialog.peekButtons(credit).okButton.doClick();
		});
		assertEquals(rows + 2, topsheet.getRowCount());
		assertEquals("DISC", topsheet.getValueAt(rows, 1).toString());
		assertEquals(207, topsheetTotal(budget).getType());
		assertEquals(4365.0, topsheetTotal(budget).getTotal(), 0.001);
		assertEquals("Hide Net Total", AppFixture.menuBar().getTransactionMenu().showNetTotalItem.getText());
		AppFixture.onEdt(() -> AppFixture.menuBar().getTransactionMenu().showNetTotalItem.doClick());
		assertEquals(rows, topsheet.getRowCount());
	}

	/** Edit > Apply a Credit with a Credit Cap of 100 typed in and OK clicked at once: 10% of 1,500 is capped at 100, less a 10% discount. */
	@Test(timeout = 60000)
	public void appliedCreditCapTypedBeforeOkLimitsTheCredit() throws Exception {
		Report budget = blankBudget();
		line(account(budget), "1", "4500");
		recalculate();
		javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getViewMenu().applyCreditItem.doClick());
		final AppliedCreditDialog credit = ImportExportTest.find(AppliedCreditDialog.class);
		AppFixture.onEdt(() -> {
			credit.getFields().nameField.setText("CAP");
			credit.getFields().accountField.setText("9300");
			((AppliedCreditDialog.CreditFieldsPanel) credit.getFields()).discountPctField.setText("10");
			((AppliedCreditDialog.CreditFieldsPanel) credit.getFields()).capField.setText("100");
			ImportExportTest.button(credit, "Include Amt").doClick();
			SpreadsheetPanel included = ExcludedAmountPanel.tableOf(credit.getCharges());
			included.setCellValue(0, 3, "1500");
			included.setCellValue(0, IncludedAmountTable.percentColumn, "10");
			ContractualChargeDialog.peekButtons(credit).okButton.doClick();
		});
		assertEquals(4410.0, topsheetTotal(budget).getTotal(), 0.001);
	}

	/**
	 * The status bar of a new budget's topsheet shows the budget total only; on a detail sheet the
	 * account's total after Recalculate.
	 */
	@Test(timeout = 60000)
	public void statusBarShowsTheTotalsOfTheOpenSheet() throws Exception {
		Report budget = blankBudget();
		BudgetSummaryPanel status = BudgetAppState.getInstance().getNavigationState();
		assertFalse(BudgetSummaryPanel.getCategoryLabel(status).isVisible());
		final Account account = account(budget);
		account.setName("1104");
		line(account, "1", "100");
		line(account, "1", "250");
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		recalculate();
		String text = BudgetSummaryPanel.getAccountLabel(status).label.getText();
		assertTrue(text, text.endsWith("$350"));
	}

	/** J48: Setup > Budget Preferences, its Set Budget Font button clicked, 2nd Units checked and OK: the open detail sheet shows the column, and the group options set in Setup > Groups stay. */
	@Test(timeout = 60000)
	public void budgetPreferencesShowTheOptionalColumnOnAnOpenSheet() throws Exception {
		Report budget = blankBudget();
		budget.getSettings().setGroupUnmark(0);
		budget.getSettings().setGroupConflict(1);
		final Account account = account(budget);
		account.setName("1105");
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		final javax.swing.JTable details = frame.getActiveSheet().getSheet().getTable();
		assertEquals(-1, details.convertColumnIndexToView(DetailSheetFrame.COLUMN_UNIT2));
		javax.swing.SwingUtilities.invokeLater(() -> AppFixture.menuBar().getHelpMenu().budgetPreferencesItem.doClick());
		BudgetLookup dialog = AppFixture.shown(BudgetLookup.class);
		assertNotNull(dialog);
		final BudgetLookup preferences = dialog;
		boolean open = true;
		try {
			// a click on Set Budget Font, once the X server shows the dialog with the focus, opens the font dialog
			AppFixture.waitForFocusIn(preferences);
			SheetsTest.robot = new java.awt.Robot();
			SheetsTest.clickIn(preferences.generalPanel.getFontButton(), -1);
			java.awt.Window font = AppFixture.shown(FontSelection.ModalFontDialog.class);
			assertNotNull(font);
			AppFixture.onEdt(font::dispose);
			AppFixture.onEdt(() -> {
				preferences.optionalColumnsPanel.secondUnits.setSelected(true);
				((ButtonBarPanel) BudgetLookup.getButtonPanel(preferences)).okButton.doClick();
			});
			open = preferences.isVisible();
		} finally {
			AppFixture.onEdt(preferences::dispose);
		}
		assertFalse(open);
		assertTrue(details.convertColumnIndexToView(DetailSheetFrame.COLUMN_UNIT2) >= 0);
		assertEquals(0, budget.getSettings().getGroupUnmark());
		assertEquals(1, budget.getSettings().getGroupConflict());
	}

	/** The toolbar button of the globals editor with the given label. */
	static javax.swing.JButton globalsButton(CommandDispatcher editor, String label) {
		for (javax.swing.JButton b : PrintTest.find(editor, javax.swing.JButton.class)) {
			if (label.equals(b.getName())) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Setup > Globals..., a new group with a new global in it, then the group deleted: its global goes with it. */
	@Test(timeout = 60000)
	public void deletedGlobalGroupTakesItsGlobals() throws Exception {
		blankBudget();
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().globalsItem.doClick());
		final CommandDispatcher editor = PrintTest.await(CommandDispatcher.class);
		final SpreadsheetPanel sheet = (SpreadsheetPanel) editor.getEditor();
		PrintTest.later(() -> globalsButton(editor, GlobalToolBar.newGroupLabel).doClick());
		final GlobalGroupDialog group = PrintTest.await(GlobalGroupDialog.class);
		AppFixture.onEdt(() -> {
			PrintTest.find(group, javax.swing.JTextField.class).get(0).setText("Extras");
			PrintTest.find(group, ButtonBarPanel.class).get(0).okButton.doClick();
		});
		for (final int fromLast : new int[] { 1, 2 }) { // the new group's row, last; then again, above its new global
			AppFixture.onEdt(() -> {
				javax.swing.JTable table = sheet.getTable();
				java.awt.Rectangle r = table.getCellRect(sheet.getNbrRows() - fromLast, CommandDispatcher.COLUMN_NAME, true);
				table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
				table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			});
			LibraryTest.answer(javax.swing.JOptionPane.class, fromLast == 1 ? "EXTRA" : null,
					() -> globalsButton(editor, fromLast == 1 ? GlobalToolBar.newGlobalLabel : GlobalToolBar.deleteLabel).doClick());
		}
		AppFixture.onEdt(() -> PrintTest.find(editor, ButtonBarPanel.class).get(0).okButton.doClick());
		assertEquals(-1, editor.getItemGroups().findGroupId("Extras"));
		assertNull(editor.getItemGroups().getItem("EXTRA"));
	}

	/** J50: Setup > Globals..., each value typed before the next toolbar action is kept; a selection of both groups enables the merge; OK asks nothing of the empty units; detail formulas, typed into a line, take the values. */
	@Test(timeout = 60000)
	public void globalsTypedInEditorResolveInDetailFormulas() throws Exception {
		Report budget = blankBudget();
		// the editor, which the budgets share, first opened on another budget that is closed since
		blankBudget();
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().globalsItem.doClick());
		final CommandDispatcher first = PrintTest.await(CommandDispatcher.class);
		AppFixture.onEdt(() -> {
			PrintTest.find(first, ButtonBarPanel.class).get(0).okButton.doClick();
			AppFixture.menuBar().getDocumentManager().getActiveBudgetFrame().getBudget().setModified(false);
			AppFixture.menuBar().getFileMenu().closeItem.doClick();
		});
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().globalsItem.doClick());
		final CommandDispatcher editor = PrintTest.await(CommandDispatcher.class);
		final SpreadsheetPanel sheet = (SpreadsheetPanel) editor.getEditor();
		for (final String[] global : new String[][] { { "DAYS", "20" }, { "RATE", "150" }, { "WK", "10" }, { "WKS", "WK*2" } }) {
			LibraryTest.answer(javax.swing.JOptionPane.class, global[0], () -> globalsButton(editor, GlobalToolBar.newGlobalLabel).doClick());
			AppFixture.onEdt(() -> {
				int row = sheet.getNbrRows() - 1; // a new global comes last in its group
				assertEquals(global[0], TableUtil.getCellData(sheet, row, CommandDispatcher.COLUMN_NAME));
				SetupTablesTest.type(sheet, row, CommandDispatcher.COLUMN_CALC, global[1]);
			});
		}
		PrintTest.later(() -> globalsButton(editor, GlobalToolBar.newGroupLabel).doClick());
		final GlobalGroupDialog group = PrintTest.await(GlobalGroupDialog.class);
		AppFixture.onEdt(() -> {
			PrintTest.find(group, javax.swing.JTextField.class).get(0).setText("Crew");
			PrintTest.find(group, ButtonBarPanel.class).get(0).okButton.doClick();
		});
		AppFixture.onEdt(() -> { // a click on the first row, a shift-click on the last
			javax.swing.JTable table = sheet.getTable();
			for (int row : new int[] { 0, sheet.getNbrRows() - 1 }) {
				java.awt.Rectangle r = table.getCellRect(row, CommandDispatcher.COLUMN_NAME, true);
				int shift = row == 0 ? 0 : java.awt.event.InputEvent.SHIFT_DOWN_MASK;
				table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, shift | java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
				table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, shift, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		assertTrue(globalsButton(editor, GlobalToolBar.mergeGroupsLabel).isEnabled());
		assertTrue(globalsButton(editor, GlobalToolBar.moveGlobalLabel).isEnabled());
		PrintTest.later(() -> PrintTest.find(editor, ButtonBarPanel.class).get(0).okButton.doClick());
		for (int i = 0; i < 50 && editor.isVisible(); i++) {
			Thread.sleep(100);
		}
		assertFalse(editor.isVisible()); // a calculation that starts with a global's name (WKS's WK*2) is counted, OK closes
		java.util.List<String> asked = new java.util.ArrayList<>();
		AppFixture.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && !PrintTest.find(w, javax.swing.JOptionPane.class).isEmpty()) {
					asked.add(String.valueOf(PrintTest.find(w, javax.swing.JOptionPane.class).get(0).getMessage()));
					w.dispose();
				}
			}
		});
		assertEquals("[]", asked.toString());
		final Account account = account(budget);
		account.setName("1106");
		DetailLine week = line(account, "1", "=WK*100");
		// =DAYS and =RATE typed with the keys into the account's first line, through the cell editor
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		SheetsTest.toFront(frame);
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		SheetsTest.robot = new java.awt.Robot();
		SheetsTest.click(frame.getActiveSheet().getSheet(), 0, DetailSheetFrame.COLUMN_AMOUNT, 1);
		SheetsTest.keys("=days\t\t1\t=rate\n");
		DetailLine days = account.getDetails().get(0);
		AppFixture.waitFor(() -> "=rate".equalsIgnoreCase(days.getRateFormula(2)));
		recalculate();
		assertEquals(3000.0, days.getTotal(), 0.001);
		assertEquals(1000.0, week.getTotal(), 0.001);
		// DAYS changed to 7 after the line uses it: the editor's OK totals the line and its account at once
		PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().globalsItem.doClick());
		final CommandDispatcher again = PrintTest.await(CommandDispatcher.class);
		final SpreadsheetPanel values = (SpreadsheetPanel) again.getEditor();
		AppFixture.onEdt(() -> {
			for (int row = 0; row < values.getNbrRows(); row++) {
				if ("DAYS".equals(TableUtil.getCellData(values, row, CommandDispatcher.COLUMN_NAME))) {
					SetupTablesTest.type(values, row, CommandDispatcher.COLUMN_CALC, "7");
				}
			}
			PrintTest.find(again, ButtonBarPanel.class).get(0).okButton.doClick();
		});
		assertEquals(1050.0, days.getTotal(), 0.001);
		assertEquals(2050.0, account.getTotal(), 0.001);
		// the global display key (GLOBAL_DISPLAY) on the detail sheet shows the line by its global, then by its value
		final javax.swing.JTable table = frame.getActiveSheet().getSheet().getTable();
		final int amount = table.convertColumnIndexToView(DetailSheetFrame.COLUMN_AMOUNT);
		final java.util.List<String> shown = new java.util.ArrayList<>();
		for (int i = 0; i < 2; i++) {
			AppFixture.onEdt(() -> {
				table.getActionMap().get(table.getInputMap().get(AcceleratorManager.getInstance().lookupKeyStroke("GLOBAL_DISPLAY"))).actionPerformed(null);
				shown.add(((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(0, amount), 0, amount)).getText());
			});
		}
		assertEquals("[DAYS, 7]", shown.toString());
		// saved and opened again, RATE renamed to Rate, then to Fee, then to Pay: the line's formula follows each name
		final java.io.File file = java.io.File.createTempFile("globals", ".mbd");
		file.deleteOnExit();
		budget.save(file, false, false);
		final Report[] back = new Report[1];
		AppFixture.onEdt(() -> {
			budget.setModified(false);
			budget.setCalculated(true);
			AppFixture.menuBar().getFileMenu().closeItem.doClick();
			back[0] = AppFixture.menuBar().getFileMenu().openFile(file, false, false, null).getBudget();
		});
		for (final String[] rename : new String[][] { { "RATE", "Rate" }, { "Rate", "Fee" }, { "Fee", "Pay" } }) {
			PrintTest.later(() -> AppFixture.menuBar().getHelpMenu().globalsItem.doClick());
			final CommandDispatcher names = PrintTest.await(CommandDispatcher.class);
			final SpreadsheetPanel rows = (SpreadsheetPanel) names.getEditor();
			AppFixture.onEdt(() -> {
				for (int row = 0; row < rows.getNbrRows(); row++) {
					if (rename[0].equals(TableUtil.getCellData(rows, row, CommandDispatcher.COLUMN_NAME))) {
						SetupTablesTest.type(rows, row, CommandDispatcher.COLUMN_NAME, rename[1]);
					}
				}
				PrintTest.find(names, ButtonBarPanel.class).get(0).okButton.doClick();
			});
		}
		recalculate();
		assertEquals(2050.0, back[0].getTotalAmount(), 0.001);
	}
}
