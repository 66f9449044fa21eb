package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ImportExportTest {
	/** J22 + J19: File > Export > Classic writes a .mmb; File > Import > Import... reads it back. */
	@Test(timeout = 120000)
	public void classicBudgetExportedAndImportedBack() throws Exception {
		final Report budget = newBudget();
		final BudgetFileMenu menu = AppFixture.menuBar().getFileMenu();
		final File mmb = new File(System.getProperty("java.io.tmpdir"), "io-" + System.nanoTime() + ".mmb");
		SwingUtilities.invokeLater(() -> menu.classicMmbItem.doClick());
		final StatusDialog status = find(StatusDialog.class);
		SwingUtilities.invokeLater(() -> status.getButtonPanel().getOkButton().doClick());
		choose(find(ValidatingFileChooser.class), mmb);
		assertTrue(mmb.length() > 0);

		SwingUtilities.invokeLater(() -> menu.importItem.doClick());
		choose(find(JFileChooser.class), mmb);
		final Report[] imported = new Report[1];
		for (int i = 0; i < 100 && (imported[0] == null || imported[0] == budget); i++) {
			Thread.sleep(100);
			AppFixture.onEdt(() -> imported[0] = AppFixture.menuBar().documentManager.getBudget());
		}
		assertEquals(describe(budget), describe(imported[0]));
		mmb.delete();
	}

	/** A budget made by InHouse > Build Default Budget, with a category, an account and a detail line. */
	static Report newBudget() throws Exception {
		AppFixture.start();
		final Report[] made = new Report[1];
		AppFixture.onEdt(() -> {
			item(new InHouseMenu(), "Build Default Budget").doClick();
			Report budget = AppFixture.menuBar().documentManager.getBudget();
			BudgetCategory cat = BudgetDataManager.addRow(budget, 1, "Cast", 0);
			cat.setName("1100");
			Account acc = BudgetDataManager.addRow(cat, 1, "Lead Actors", 0);
			acc.setName("1101");
			DetailLine d = BudgetDataManager.addDetailLine(acc, 1, "Star", 0, false);
			d.setRateFormulas(new String[] { "2", "1", "1", "500" });
			d.setRate0(2);
			d.setRate3(500);
			BudgetDataManager.addRow(budget, 2, "Total Above-The-Line", 1);
			BudgetDataManager.addRow(budget, 201, "Grand Total", 2);
			BudgetDataManager.attachBudget(budget);
			BudgetCalculator.recalculateAndRefresh(true);
			made[0] = budget;
		});
		return made[0];
	}

	static String describe(Report budget) {
		StringBuilder b = new StringBuilder();
		for (Object o : budget.getCategories()) {
			BudgetCategory c = (BudgetCategory) o;
			b.append(c.getType()).append(' ').append(c.getName()).append(' ').append(c.description).append(' ').append(c.getTotal()).append('\n');
			for (Account a : c.getLineItems()) {
				b.append(' ').append(a.getName()).append(' ').append(a.description).append(' ').append(a.getTotal()).append('\n');
				for (DetailLine d : a.getDetails())
					b.append("  ").append(d.description).append(' ').append(d.getTotal()).append('\n');
			}
		}
		return b.append(budget.getTotalAmount()).toString();
	}

	static void choose(final JFileChooser chooser, final File file) throws Exception {
		AppFixture.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	static javax.swing.JMenuItem item(javax.swing.JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		throw new AssertionError(text);
	}

	/** Waits for a showing component of the type in any window: a modal dialog the job opened. */
	static <T extends java.awt.Component> T find(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				T c = search(w, type);
				if (c != null && w.isShowing())
					return c;
			}
			Thread.sleep(100);
		}
		StringBuilder b = new StringBuilder();
		for (java.awt.Window w : java.awt.Window.getWindows())
			b.append(w.getClass().getName()).append(w.isShowing()).append(' ');
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey().getName().startsWith("AWT-EventQueue"))
				for (StackTraceElement el : e.getValue())
					b.append("\n ").append(el);
		throw new AssertionError(type.getSimpleName() + " never showed " + b);
	}

	static <T extends java.awt.Component> T search(java.awt.Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				T found = search(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
