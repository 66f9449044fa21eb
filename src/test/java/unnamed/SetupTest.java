package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** Budget totals: detail > account > category > topsheet, with fringes, currencies and comparison totals. */
public class SetupTest {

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

	/** A budget of one category, one account and a topsheet total row. */
	static Account account(Report budget) {
		BudgetCategory category = BudgetDataManager.createCategory(budget, 1, "Cast", 0);
		BudgetDataManager.createCategory(budget, 201, "Total", 1);
		return BudgetDataManager.createAccount(category, 1, "Lead", 0);
	}

	static DetailLine line(Account account, String units, String amount) {
		DetailLine line = BudgetDataManager.createDetailLine(account, 1, "crew", account.getDetails().size(), false);
		line.setRateFormula0(units);
		line.setRateFormula1("1");
		line.setRateFormula2(amount);
		line.setFringeRange((byte) 5);
		return line;
	}

	/** Data > Recalculate. */
	static void recalculate() throws Exception {
		AppFixture.onEdt(() -> AppFixture.menuBar().getTransactionMenu().recalcItem.doClick());
	}

	static int fringeIndex(Report budget, String id) {
		for (int i = 0; i < budget.getFringes().capacity(); i++) {
			Fringe fringe = (Fringe) budget.getFringes().get(i);
			if (fringe != null && id.equals(fringe.getIdentifier())) {
				return i;
			}
		}
		throw new AssertionError("no fringe " + id);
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

	/** J51: a flat fringe charges its rate per line, up to cutoff lines; a line of zero units is not charged. */
	@Test(timeout = 60000)
	public void flatFringeChargesUpToCutoffLines() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		RateItem meal = new RateItem();
		meal.setIdentifier("MEAL");
		meal.setEnabled(true);
		meal.setRate(50f);
		meal.setCutoff(2);
		meal.setDetail(new UnitItem());
		int index = budget.nextSequence();
		meal.setBitNo(index);
		budget.addFringe(index, meal);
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

	/** J40: Update Original Column Totals takes the current totals as the originals; a later change shows as variance. */
	@Test(timeout = 60000)
	public void updateOriginalTotalsThenVariance() throws Exception {
		Report budget = blankBudget();
		Account account = account(budget);
		DetailLine line = line(account, "1", "300");
		recalculate();
		AppFixture.onEdt(() -> AppFixture.menuBar().getTransactionMenu().getComparisonMenu().updateTotalsItem.doClick());
		assertEquals(300.0, account.getCategory().getOriginalTotal(), 0.001);
		line.setRateFormula2("500");
		recalculate();
		assertEquals(200.0, account.getCategory().getVariance(), 0.001);
		assertEquals(200.0, account.getVariance(), 0.001);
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
}
