/*
 * Runs the File menu's budget commands against the one running application and checks what they
 * leave behind: the budget model, the desktop windows, the menus and the files on disk. Most tests
 * start from calculatedBudget, whose totals come to 3500, and run the menu clicks on the event
 * thread through edt. A modal dialog opened by a click blocks that edt call, so answer is started
 * beforehand; its Swing timer still fires on the event thread while the dialog waits, and it fills
 * in or dismisses the dialog, which lets the click return.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Budget documents (File menu): new from the shipped template, blank, save, save as, close, open,
 * reopen, make template, security, budget info, previous-version export, the InHouse XML dump.
 */
public class DocumentsTest {
	/**
	 * A path relative to the working directory; AppFixture.start copies the templates there before
	 * the main window is built.
	 */
	static final File TEMPLATE = new File("MMData/" + EPBudgeting.APP_SHORT_NAME + "/Templates/System Templates/Default Budget.mbt");

	/**
	 * AppFixture.start does its work on the first call only, so this class shares the application
	 * any earlier test class started.
	 */
	@BeforeClass
	public static void startApp() throws Exception {
		AppFixture.start();
	}

	@Test(timeout = 60000)
	public void savedBudgetClosesAndOpensWithSameContentAndTotals() throws Exception {
		// 3500 is the sum of the two detail lines calculatedBudget adds: 10 × 1 × 250 = 2500 and 5
		// × 2 × 100 = 1000.
		final Report budget = calculatedBudget();
		assertEquals(3500.0, budget.getTotalAmount(), 0.001);
		int categories = budget.getCategoryCount();
		// Taken before saving, so they can be compared with the reopened copy, which is a
		// different Report object.
		HashSet units = names(budget.getUnits().values());
		int fringes = budget.getFringeCount();
		int groups = budget.getGroupCount();
		final File file = tempFile("saved.mbd");
		// Adds a named sheet so that the round trip also covers the workbook's extra sheets and
		// the list model.
		edt(() -> {
			select(budget);
			AppFixture.menuBar().getNavigationMenu().createSheet("travel");
			return null;
		});
		// the sheet is made off the event thread, then its window is shown on the budget's desktop
		AppFixture.waitFor(() -> edt(() -> {
			// Polled through edt, because the frame only appears once the sheet's window has been
			// added to the budget's own desktop.
			JInternalFrame sheet = frameOf(budget).getDesktop().getSelectedFrame();
			return sheet != null && "travel".equals(sheet.getTitle());
		}));
		edt(() -> {
			select(budget);
			// A backspace and an emoji in a description: the saved file still opens.
			budget.getCategories().get(0).getLineItems().get(0).setDescription("Lead\b \uD83C\uDFAC");
			// With a path already set, Save writes to the temp file and needs no chooser.
			budget.setPath(file.getPath());
			menu().saveItem.doClick();
			menu().closeItem.doClick();
			return null;
		});
		// Save clears the modified flag, so the Close that follows asks nothing.
		assertFalse(budget.isModified());
		assertNull("closed", frameOf(budget));
		// The reopened budget is a new Report; openBudget returns the window, and getBudget gives
		// its model.
		Report back = edt(() -> menu().openBudget(file, false).getBudget());
		assertNotSame(budget, back);
		assertEquals(file.getPath(), back.getFilePath());
		assertEquals(categories, back.getCategoryCount());
		BudgetCategory category = back.getCategories().get(0);
		assertEquals("Cast", category.describe());
		Account account = category.getLineItems().get(0);
		assertEquals("1101", account.getName());
		// The backspace is gone from the reopened description while the emoji's surrogate pair is
		// still there.
		assertEquals("Lead \uD83C\uDFAC", account.describe());
		assertEquals(2, account.getDetails().size());
		// Column 2 holds the rate that detail wrote, here of the first line.
		assertEquals("250", account.getDetails().get(0).getRateFormula(2));
		assertEquals(units, names(back.getUnits().values()));
		assertEquals(fringes, back.getFringeCount());
		assertEquals(groups, back.getGroupCount());
		assertEquals("US", back.getSettings().getBaseCurrency().getName());
		assertTrue(back.getLocations().containsKey("STUDIO"));
		assertTrue(back.getSets().containsKey("KITCHEN"));
		assertTrue(back.getDefinedNames().containsKey("DAYS"));
		assertTrue(back.getListModel().contains("travel"));
		assertNotNull(back.getWorkBook().getSheet("travel"));
		assertEquals(3500.0, back.getTotalAmount(), 0.001);
		// Recalculating the loaded budget must give the same total as the one read from the file.
		calculate(back);
		assertEquals(3500.0, back.getTotalAmount(), 0.001);
		// Typed work stays unsaved through Data › Recalculate: File › Close then asks to save it
		// (No), but not to recalculate, as Exit would not.
		back.setModified(true);
		// Filled on the event thread by the handler below and read here once edt has returned.
		final java.util.List<Object> asked = new java.util.ArrayList<>();
		// The handler always returns false, so the timer keeps answering No to every prompt until
		// prompts.stop; a single recorded message shows that only the save question was asked.
		Timer prompts = answer(w -> {
			JOptionPane pane = find(w, JOptionPane.class);
			if (pane != null) {
				asked.add(pane.getMessage());
				pane.setValue(Integer.valueOf(JOptionPane.NO_OPTION));
			}
			return false;
		});
		edt(() -> {
			select(back);
			AppFixture.menuBar().getTransactionMenu().recalcItem.doClick();
			menu().closeItem.doClick();
			return null;
		});
		prompts.stop();
		assertEquals(1, asked.size());
		assertTrue(String.valueOf(asked.get(0)).endsWith("is modified, do you want to save?"));
	}

	@Test(timeout = 60000)
	public void saveAsRenamesTheBudgetAndReopenOpensItAgain() throws Exception {
		final Report budget = calculatedBudget();
		final File file = tempFile("saved-as.mbd");
		// Started before the click: Save As opens a modal chooser, and the timer picks the file
		// while that chooser blocks the edt call.
		answer(choose(file));
		edt(() -> {
			select(budget);
			menu().saveAsItem.doClick();
			return null;
		});
		assertTrue(file.length() > 0);
		// Compared as absolute paths because the chooser hands back the selected file as an
		// absolute path.
		assertEquals(file.getAbsolutePath(), budget.getFilePath());
		assertTrue(frameOf(budget).getTitle().startsWith(file.getName()));
		assertEquals(file.getName().replace(".mbd", ""), budget.getBudgetName());
		// Item 0 of the Reopen menu is the file saved most recently.
		final JMenuItem recent = menu().getReopenMenu().getItem(0);
		assertEquals(file.getAbsolutePath(), recent.getText());
		edt(() -> {
			menu().closeItem.doClick();
			recent.doClick();
			return null;
		});
		// Clicking the recent entry opens the file and makes it the document manager's current
		// budget.
		Report back = AppFixture.menuBar().getDocumentManager().getBudget();
		assertNotSame(budget, back);
		assertEquals(file.getAbsolutePath(), back.getFilePath());
		assertEquals(3500.0, back.getTotalAmount(), 0.001);
	}

	@Test(timeout = 60000)
	public void newBudgetFromTheShippedTemplateHasTheDefaultSetupAndCalculates() throws Exception {
		// Built with Build Default Budget, so it holds the default units, fringes and groups that
		// the template should give as well.
		Report recipe = calculatedBudget();
		// New Budget asks for a template in a chooser; the shipped template file is chosen.
		answer(choose(TEMPLATE.getAbsoluteFile()));
		final Report fresh = edt(() -> {
			menu().newBudgetItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		// An unsaved new budget's path contains NOWHERE_PATH.
		assertTrue(fresh.getFilePath().indexOf(BudgetFileMenu.NOWHERE_PATH) != -1);
		assertEquals("US", fresh.getSettings().getBaseCurrency().getName());
		assertEquals(names(recipe.getUnits().values()), names(fresh.getUnits().values()));
		assertEquals(recipe.getFringeCount(), fresh.getFringeCount());
		assertEquals(recipe.getGroupCount(), fresh.getGroupCount());
		edt(() -> {
			// Adds a Crew category and a Camera account under it; 3 × 2 × 50 gives the 300 checked
			// below.
			Account account = BudgetDataManager.addRow(BudgetDataManager.addRow(fresh, 1, "Crew", 0), 1, "Camera", 0);
			detail(account, 0, "3", "2", "50");
			calculate(fresh);
			return null;
		});
		assertEquals(300.0, fresh.getTotalAmount(), 0.001);

		Report blank = edt(() -> {
			menu().createBlankBudgetItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		assertNotSame(fresh, blank);
		// A blank budget has no fringes and totals zero, unlike one made from the template.
		assertEquals(0, blank.getFringeCount());
		assertEquals(0.0, blank.getTotalAmount(), 0.001);
		assertTrue(blank.getFilePath().indexOf(BudgetFileMenu.NOWHERE_PATH) != -1);
	}

	@Test(timeout = 60000)
	public void closedBudgetIsNoLongerRegisteredAndGridLinesStillRepaint() throws Exception {
		final Report blank = edt(() -> {
			menu().createBlankBudgetItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		// The document manager lists the budget while it is open and drops it when it is closed.
		assertTrue(AppFixture.menuBar().getDocumentManager().getReports().containsValue(blank));
		edt(() -> {
			select(blank);
			// Clearing the flag keeps Close from showing a save prompt that nothing here would
			// answer.
			blank.setModified(false);
			menu().closeItem.doClick();
			return null;
		});
		assertNull("closed", frameOf(blank));
		assertFalse(AppFixture.menuBar().getDocumentManager().getReports().containsValue(blank));
		edt(() -> {
			// Switched twice so the setting ends where it began; the toggles must not fail after a
			// budget is gone.
			AppFixture.menuBar().optionsMenu.gridLinesItem.doClick();
			AppFixture.menuBar().optionsMenu.gridLinesItem.doClick();
			return null;
		});
	}

	@Test(timeout = 60000)
	public void blankBudgetStartsUnchangedAndTotalsItsLines() throws Exception {
		// Starts unmodified, so closing it right away would not ask to save.
		final Report blank = edt(() -> {
			menu().createBlankBudgetItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		assertFalse(blank.isModified());
		edt(() -> {
			// The blank budget already holds a category with a line item; its details are replaced
			// by a single line of 1 × 1 × 550.
			Account account = blank.getCategories().get(0).getLineItems().get(0);
			account.getDetails().clear();
			detail(account, 0, "1", "1", "550");
			calculate(blank);
			return null;
		});
		assertEquals(550.0, blank.getTotalAmount(), 0.001);
	}

	@Test(timeout = 60000)
	public void closingTheLastBudgetLeavesTheMenusOfNoBudget() throws Exception {
		JInternalFrame last = edt(() -> {
			menu().createBlankBudgetItem.doClick();
			return BudgetAppState.getInstance().getDesktopPane().getSelectedFrame();
		});
		final BudgetMenuBar bar = AppFixture.menuBar();
		// The Transaction menu is on the bar only while a budget is open.
		assertTrue(Arrays.asList(bar.getComponents()).contains(bar.getTransactionMenu()));
		// Closes every other budget, unsaved, so this one is the last on the desktop.
		AppFixture.closeBudgetsBut(Arrays.asList(last));
		// the Window menu, opened with the mouse, lists the open budget alone; its entry selects it
		edt(() -> {
			// Deselected first, so the isSelected check after the click shows that the Window
			// entry selected it.
			last.setSelected(false);
			return null;
		});
		// clickIn in SheetsTest uses this robot to click with the real mouse.
		SheetsTest.robot = new java.awt.Robot();
		SheetsTest.clickIn(bar.getRecentFilesMenu(), -1);
		java.util.List<WindowMenu.WindowItem> entries = budgetEntries(bar.getRecentFilesMenu());
		assertEquals(1, entries.size());
		assertSame(last, entries.get(0).getFrame());
		SheetsTest.clickIn(entries.get(0), -1);
		assertTrue(last.isSelected());
		// the last one by File › Close: File and Edit then hold the items of no budget, as at start
		edt(() -> {
			menu().closeItem.doClick();
			return null;
		});
		// After the last close the Transaction menu leaves the bar while the File menu stays on
		// it.
		assertFalse(Arrays.asList(bar.getComponents()).contains(bar.getTransactionMenu()));
		assertTrue(Arrays.asList(bar.getComponents()).contains(menu()));
		assertFalse(menu().closeItem.isEnabled() || menu().saveItem.isEnabled() || menu().makeTemplateItem.isEnabled());
		assertFalse(bar.viewMenu.cutItem.isEnabled() || bar.viewMenu.insertRowItem.isEnabled() || bar.viewMenu.findItem.isEnabled());
		// With no budget open these Tools items are disabled too.
		assertFalse(bar.getBudgetMenu().applyFringesItem.isEnabled() || bar.getBudgetMenu().includeCreditItem.isEnabled()); // Tools' view items
		assertTrue(budgetEntries(bar.getRecentFilesMenu()).isEmpty());
	}

	/** The budget windows the Window menu lists. */
	private static java.util.List<WindowMenu.WindowItem> budgetEntries(WindowMenu menu) {
		// Window menu entries whose frame is not a budget window are skipped.
		java.util.List<WindowMenu.WindowItem> entries = new java.util.ArrayList<>();
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof WindowMenu.WindowItem && ((WindowMenu.WindowItem) c).getFrame() instanceof BudgetInternalFrame)
				entries.add((WindowMenu.WindowItem) c);
		}
		return entries;
	}

	@Test(timeout = 60000)
	public void saveReminderSavesAModifiedBudgetWhenAnsweredYes() throws Exception {
		// Saved once directly, so the budget has a file path that the reminder's prompt names.
		final Report budget = calculatedBudget();
		final File file = tempFile("reminded.mbd");
		edt(() -> {
			budget.save(file, false, false);
			return null;
		});
		// Dated an hour back, so the final check can only pass if the reminder wrote the file
		// again.
		file.setLastModified(System.currentTimeMillis() - 3600000L);
		budget.setModified(true);
		Timer prompts = answer(w -> {
			JOptionPane pane = find(w, JOptionPane.class);
			if (pane == null)
				return false;
			// The other tests' modified budgets are prompted for too: those are declined.
			boolean mine = String.valueOf(pane.getMessage()).indexOf(file.getPath()) != -1;
			// Other budgets left open by earlier tests may be modified and prompt as well; the
			// message's path tells which prompt belongs to this budget.
			pane.setValue(Integer.valueOf(mine ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION));
			return false;
		});
		edt(() -> {
			SaveReminder reminder = new SaveReminder();
			// A single reminder pass, run by hand; stopReminder keeps it from firing again later
			// on its own.
			reminder.actionPerformed(null);
			reminder.stopReminder();
			return null;
		});
		prompts.stop();
		assertFalse(budget.isModified());
		// A write within the last minute means the Yes answer saved the file.
		assertTrue(file.lastModified() > System.currentTimeMillis() - 60000L);
	}

	@Test(timeout = 60000)
	public void makeTemplateCopiesTheSetupWithZeroTotals() throws Exception {
		// The source budget must keep its 3500 after Make Template.
		final Report budget = calculatedBudget();
		Report template = edt(() -> {
			select(budget);
			menu().makeTemplateItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		assertNotSame(budget, template);
		assertNotEquals(frameOf(budget).getTitle(), frameOf(template).getTitle());
		// The template opens as a new unsaved budget with its own window title.
		assertTrue(template.getFilePath().indexOf(BudgetFileMenu.NOWHERE_PATH) != -1);
		assertEquals(budget.getCategoryCount(), template.getCategoryCount());
		assertEquals(0.0, template.getCategories().get(0).getTotal(), 0.001);
		assertEquals(budget.getFringeCount(), template.getFringeCount());
		assertTrue(template.getLocations().containsKey("STUDIO"));
		// The topsheet shows the copied Cast category with a zero total.
		assertEquals("Cast|0|", topsheet(template, 0));
		assertEquals(3500.0, budget.getTotalAmount(), 0.001);

		// A unique name in the templates folder; it is deleted before the assertions run, so a
		// failing check leaves no stray template behind.
		final File mbt = new File(AppDataSetup.templatesDir, "Feature " + System.nanoTime() + ".mbt");
		// Both Save As and New Budget list the template file.
		final int[] listed = new int[1];
		// Counts every chooser whose current filter accepts the .mbt file; Save As and New Budget
		// should each show one, which makes two.
		Predicate<Window> pick = w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser != null && chooser.getFileFilter().accept(mbt))
				listed[0]++;
			return choose(mbt).test(w);
		};
		// Each answer timer stops after it handles one dialog, so the second command needs a new
		// one.
		answer(pick);
		edt(() -> {
			select(template);
			menu().saveAsItem.doClick();
			return null;
		});
		assertTrue(mbt.isFile());
		answer(pick);
		Report fresh = edt(() -> {
			menu().newBudgetItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		mbt.delete();
		assertEquals(2, listed[0]);
		assertEquals(budget.getCategoryCount(), fresh.getCategoryCount());
	}

	@Test(timeout = 60000)
	public void subBudgetWithEverythingSelectedCopiesTheBudgetButTheUntickedFringes() throws Exception {
		final Report budget = calculatedBudget();
		// Clicks OK in the Create Sub Budget dialog with everything in it left as it is.
		answer(w -> {
			if (!((JDialog) w).getTitle().startsWith("Create Sub Budget"))
				return false;
			ButtonBarPanel buttons = find(w, ButtonBarPanel.class);
			// The OK click is deferred, so it runs after this timer tick has finished.
			SwingUtilities.invokeLater(() -> buttons.okButton.doClick());
			return true;
		});
		Report sub = edt(() -> {
			select(budget);
			menu().createSubBudgetItem.doClick();
			return AppFixture.menuBar().getDocumentManager().getBudget();
		});
		assertNotSame(budget, sub);
		assertEquals(budget.getCategoryCount(), sub.getCategoryCount());
		assertTrue(sub.getLocations().containsKey("STUDIO"));
		// Zero fringes in the sub budget against eight in the source shows the fringes were not
		// copied.
		assertEquals(0, sub.getFringeCount());
		assertEquals(8, budget.getFringeCount());
		// the new window's topsheet shows the copied categories and totals, and a double-click on one opens its sheet
		assertEquals("Cast|3,500|", topsheet(sub, 0));
		// The last topsheet row also ends with 3,500, the same as the Cast row.
		assertTrue(topsheet(sub, sub.getCategoryCount() - 1).endsWith("|3,500|"));
		SheetsTest.robot = new java.awt.Robot();
		SheetsTest.click(frameOf(sub).getTopSheetFrame().getSheet(), 0, 1, 2);
		// The click on the Cast row opens its account sheet as the selected frame of the sub
		// budget's desktop.
		AppFixture.waitFor(() -> edt(() -> frameOf(sub).getDesktop().getSelectedFrame() instanceof AccountSheetFrame));
		calculate(sub);
		assertEquals(3500.0, sub.getTotalAmount(), 0.001);
	}

	/** The description and total the budget's topsheet grid shows in a row. */
	private static String topsheet(Report budget, int row) throws Exception {
		// Column 1 holds the description and column 5 the total, read as the grid displays them.
		SpreadsheetPanel sheet = edt(() -> frameOf(budget).getTopSheetFrame().getSheet());
		return SheetsTest.shown(sheet, row, 1) + "|" + SheetsTest.shown(sheet, row, 5) + "|";
	}

	/** Options › Security…: the password "secret", read-only or not, then OK. */
	private static void protect(final Report budget, final boolean readOnly) throws Exception {
		edt(() -> {
			select(budget);
			// The dialog is built directly rather than through the menu, so no modal wait or timer
			// is needed.
			PasswordProtectDialog dialog = new PasswordProtectDialog(AppFixture.menuBar().getMainFrame(), "test");
			PasswordProtectDialog.getSetPasswordRadio(dialog).setSelected(true);
			PasswordProtectDialog.getNewPasswordField(dialog).setText("secret");
			PasswordProtectDialog.getConfirmPasswordField(dialog).setText("secret");
			// The first check box in the dialog sets read-only.
			find(dialog, JCheckBox.class).setSelected(readOnly);
			find(dialog, ButtonBarPanel.class).okButton.doClick();
			dialog.dispose();
			return null;
		});
	}

	@Test(timeout = 60000)
	public void passwordIsKeptInTheFileAndAskedForOnOpening() throws Exception {
		final Report budget = calculatedBudget();
		protect(budget, false);
		assertEquals("secret", budget.getPassword());
		assertFalse(budget.isReadOnly());
		final File file = tempFile("protected.mbd");
		edt(() -> {
			// Saved with the password in the budget, so the file stores it.
			budget.save(file, false, false);
			menu().closeItem.doClick();
			return null;
		});
		// Cancelling the password prompt makes openBudget return null, with no window opened.
		answer(password(null));
		assertNull("refused without the password", edt(() -> menu().openBudget(file, false)));
		answer(password("secret"));
		Report back = edt(() -> menu().openBudget(file, false).getBudget());
		assertEquals("secret", back.getPassword());
		assertEquals(3500.0, back.getTotalAmount(), 0.001);
	}

	@Test(timeout = 60000)
	public void readOnlyBudgetIsSavedUnderAnotherNameAndReopensReadOnly() throws Exception {
		final Report budget = calculatedBudget();
		protect(budget, true);
		assertTrue(budget.isReadOnly());
		// Save As stays enabled for a read-only budget, since a different name is its only way to
		// be saved.
		assertTrue(menu().saveAsItem.isEnabled());
		final File file = tempFile("read-only.mbd");
		// Closing: save under a different name? Yes, then the file.
		answer(w -> {
			JOptionPane pane = find(w, JOptionPane.class);
			if (pane == null)
				return choose(file).test(w);
			// Yes to the save-under-another-name question and No to any other prompt; returning
			// false keeps the timer running until the chooser is handled.
			boolean readOnly = String.valueOf(pane.getMessage()).indexOf("read-only") != -1;
			pane.setValue(Integer.valueOf(readOnly ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION));
			return false;
		});
		edt(() -> {
			select(budget);
			menu().closeItem.doClick();
			return null;
		});
		assertNull("closed", frameOf(budget));
		// The read-only copy keeps the password, so opening it asks for it again.
		answer(password("secret"));
		Report back = edt(() -> menu().openBudget(file, false).getBudget());
		assertTrue(back.isReadOnly());
		assertEquals(3500.0, back.getTotalAmount(), 0.001);
	}

	@Test(timeout = 60000)
	public void budgetInfoSavesTheTitleIntoTheBudget() throws Exception {
		final Report budget = calculatedBudget();
		answer(w -> {
			if (!(w instanceof JDialog) || !((JDialog) w).getTitle().startsWith("Budget Information"))
				return false;
			// The dialog's first text field holds the title.
			find(w, JTextField.class).setText("Night Shoot");
			find(w, ButtonBarPanel.class).okButton.doClick();
			return true;
		});
		edt(() -> {
			select(budget);
			menu().budgetInfoItem.doClick();
			return null;
		});
		assertEquals("Night Shoot", budget.getRecord().getTitle());
	}

	@Test(timeout = 60000)
	public void exportToPreviousVersionWritesACopyThatOpens() throws Exception {
		final Report budget = calculatedBudget();
		final String path = budget.getFilePath();
		final File file = tempFile("previous.epb");
		answer(w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser == null) {
				// A notice may come before the chooser; it is closed and the timer goes on to the
				// chooser.
				ButtonBarPanel notice = find(w, ButtonBarPanel.class);
				// Later, so this timer tick ends before the modal chooser opens.
				if (notice != null)
					SwingUtilities.invokeLater(() -> notice.okButton.doClick());
				return false;
			}
			return choose(file).test(w);
		});
		edt(() -> {
			select(budget);
			menu().epBudgetingFileItem.doClick();
			return null;
		});
		assertTrue(file.length() > 0);
		// Writing the copy leaves the budget's own path unchanged.
		assertEquals(path, budget.getFilePath());
		Report copy = edt(() -> menu().openBudget(file, false).getBudget());
		assertEquals(budget.getCategoryCount(), copy.getCategoryCount());
		// The copy's total is recalculated and must still come to 3500.
		calculate(copy);
		assertEquals(3500.0, copy.getTotalAmount(), 0.001);
	}

	@Test(timeout = 60000)
	public void pureXmlWritesTheActiveBudgetBesideTheWorkingDirectory() throws Exception {
		final Report budget = calculatedBudget();
		// A relative name, so the dump is written under the working directory.
		File dump = new File(budget.getFileName().replace(".mbd", ".xml"));
		// Removed first, so the parse below reads this run's output and not an old file.
		dump.delete();
		try {
			edt(() -> {
				click(new InHouseMenu(), "Pure XML");
				return null;
			});
			org.w3c.dom.Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(dump).getDocumentElement();
			// The first bgt element has one child per category.
			assertEquals(budget.getCategoryCount(), root.getElementsByTagName("bgt").item(0).getChildNodes().getLength());
		} finally {
			dump.delete();
		}
	}

	// ------------------------------------------------------------------ helpers

	/** InHouse › Build Default Budget (with its totals rows), then one category with two detail lines. */
	private static Report calculatedBudget() throws Exception {
		return edt(() -> {
			// Clicks the InHouse menu's Build Default Budget item, which opens a new budget and
			// makes it the document manager's current one.
			click(new InHouseMenu(), "Build Default Budget");
			Report budget = AppFixture.menuBar().getDocumentManager().getBudget();
			BudgetCategory category = BudgetDataManager.addRow(budget, 1, "Cast", 0);
			// Resets the new category before it is named and filled, so it starts empty.
			BudgetDataManager.resetCategory(category, 0);
			category.setName("1100");
			Account account = BudgetDataManager.addRow(category, 1, null, 0);
			account.setName("1101");
			account.getDetails().clear();
			detail(account, 0, "10", "1", "250");
			detail(account, 1, "5", "2", "100");
			// A location, a set and a defined name, so the save and reopen tests can check each of
			// them.
			budget.getLocations().put("STUDIO", new LocationLineItemXml("STUDIO", "Studio", 0, 0));
			budget.getSets().put("KITCHEN", new SetLineItemData("KITCHEN", "Kitchen", 0, 0));
			budget.getDefinedNames().put("DAYS", new DefinedName("DAYS", "Shoot days", 20, true, "20", "", 1, 1, "", true, "", 0));
			// the second calculation finds the Grand Total unchanged, so Close asks no recalculation
			calculate(budget);
			calculate(budget);
			return budget;
		});
	}

	private static void detail(Account account, int index, String amount, String times, String rate) {
		// Inserts a new detail line at the given position; clearing its rates first leaves only
		// the three formulas set here.
		DetailLine line = BudgetDataManager.addDetailLine(account, 1, null, index, false);
		line.resetRates();
		// Columns 0, 1 and 2 are amount, times and rate; the line total is their product, so 10, 1
		// and 250 give 2500.
		line.setRateFormula(0, amount);
		line.setRateFormula(1, times);
		line.setRateFormula(2, rate);
	}

	private static void calculate(Report budget) {
		// The same full calculation the tests rely on for every total they check.
		BudgetAppState.getInstance().getPrinterSettings().calculateEntireBudgetFor(true, budget);
	}

	private static void click(javax.swing.JMenu menu, String text) {
		// Clicks every item with that text; getItem returns null for separators, and those are
		// skipped.
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
				menu.getItem(i).doClick();
		}
	}

	private static BudgetFileMenu menu() {
		return AppFixture.menuBar().getFileMenu();
	}

	/**
	 * Compared by identity; null once the budget's window has closed, which the "closed"
	 * assertions rely on.
	 */
	private static BudgetInternalFrame frameOf(Report budget) {
		for (JInternalFrame frame : BudgetAppState.getInstance().getDesktopPane().getAllFrames()) {
			if (frame instanceof BudgetInternalFrame && ((BudgetInternalFrame) frame).getBudget() == budget)
				return (BudgetInternalFrame) frame;
		}
		return null;
	}

	private static void select(Report budget) throws Exception {
		// Fails if the budget has no window; setSelected can throw a PropertyVetoException, so the
		// method declares Exception.
		frameOf(budget).setSelected(true);
	}

	/**
	 * Compares by name alone, because the reopened budget holds new objects; every item must be a
	 * LineItemData, or the cast fails.
	 */
	private static HashSet names(java.util.Collection items) {
		HashSet names = new HashSet();
		for (Iterator it = items.iterator(); it.hasNext(); )
			names.add(((LineItemData) it.next()).getName());
		return names;
	}

	private static File tempFile(String name) {
		// The nanoTime prefix keeps each test's file apart within one run; deleteOnExit removes it
		// when the JVM ends.
		File file = new File(System.getProperty("java.io.tmpdir"), "docs-" + System.nanoTime() + "-" + name);
		file.deleteOnExit();
		return file;
	}

	/**
	 * Must be called off the event thread, because invokeAndWait throws an Error when called on
	 * it; the work's own exception comes back from task.get wrapped in an ExecutionException.
	 */
	private static <T> T edt(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Hands each showing dialog to the handler, every 100 ms, until the handler takes one. */
	private static Timer answer(final Predicate<Window> handler) {
		// A Swing timer fires on the event thread, so it goes on running while a modal dialog
		// blocks the click that opened it.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				// Only dialogs that are showing are offered; a handler that returns true stops the
				// timer, and one that keeps returning false runs until the caller stops the
				// returned timer.
				if (w instanceof JDialog && w.isShowing() && handler.test(w)) {
					timer.stop();
					return;
				}
			}
		});
		timer.start();
		return timer;
	}

	private static Predicate<Window> choose(final File file) {
		return w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser == null)
				return false;
			// approveSelection closes the chooser as if OK were pressed on the selected file.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return true;
		};
	}

	/** Types the password into the password prompt, or cancels it when null. */
	private static Predicate<Window> password(final String text) {
		return w -> {
			if (!(w instanceof PasswordDialog))
				return false;
			// With null text the field is cleared and the prompt is then cancelled.
			find(w, JPasswordField.class).setText(text);
			ButtonBarPanel buttons = find(w, ButtonBarPanel.class);
			(text == null ? buttons.cancelButton : buttons.okButton).doClick();
			return true;
		};
	}

	/**
	 * A depth-first search that includes the root itself and returns the first match in component
	 * order, or null when there is none.
	 */
	private static <T> T find(Component root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
