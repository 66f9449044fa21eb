package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Reports (J64-J68) and the tools, window, view and help jobs (J60, J61, J63, J70, J71, J73). */
public class PrintTest {
	static BudgetMenuBar menus;

	@BeforeClass
	public static void openBudget() throws Exception {
		AppFixture.start();
		menus = AppFixture.menuBar();
		budgetWithLines();
	}

	/** Opens a blank budget with one category, account and detail line, through File > Create Blank Budget. */
	static Account budgetWithLines() throws Exception {
		Account[] made = new Account[1];
		AppFixture.onEdt(() -> {
			menus.getFileMenu().createBlankBudgetItem.doClick();
			Report budget = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
			BudgetCategory category = BudgetDataManager.addRow(budget, 1, null, 0);
			category.setName("01");
			category.setDescription("Cast");
			Account account = BudgetDataManager.addRow(category, 1, null, 0);
			account.setName("0101");
			account.setDescription("Leads");
			BudgetDataManager.addDetailLine(account, 1, "Star", 0, false).setRateFormula(0, "10");
			made[0] = account;
		});
		return made[0];
	}

	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** Windows already showing when the last action was started; await looks past them. */
	static java.util.Set<Window> shownBefore = new java.util.HashSet<Window>();

	/** Waits for a new showing window holding a component of the type, or of the type itself. */
	static <T> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 120; i++) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || shownBefore.contains(w))
					continue;
				if (type.isInstance(w))
					return type.cast(w);
				List<T> in = find(w, type);
				if (!in.isEmpty())
					return in.get(0);
			}
			Thread.sleep(250);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	static void later(Runnable r) {
		shownBefore.clear();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				shownBefore.add(w);
		SwingUtilities.invokeLater(r);
	}

	/** Answers the PDF file chooser, then waits for the writer to finish the file. */
	static String savePdf(Runnable click, String name) throws Exception {
		File pdf = new File(System.getProperty("user.home"), name);
		pdf.delete();
		later(click);
		JFileChooser chooser = await(JFileChooser.class);
		AppFixture.onEdt(() -> {
			chooser.setSelectedFile(pdf);
			chooser.approveSelection();
		});
		// the writer's thread ends the file with %%EOF
		AppFixture.waitFor(() -> pdf.length() > 0 && new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").trim().endsWith("%%EOF"));
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertTrue(doc.getNumberOfPages() > 0);
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test(timeout = 60000)
	public void saveAsPdfWritesTheReport() throws Exception {
		String text = savePdf(() -> menus.getFileMenu().pdfItem.doClick(), "report.pdf");
		// the topsheet is page 1, so the details' header counts on
		assertTrue(text, text.contains("Page 2"));
		assertTrue(text, text.contains("Cast") && text.contains("Leads") && text.contains("Star"));
	}

	/**
	 * Save as PDF of two lines typed into a blank budget's new account (2,000 and 1,500): each line
	 * prints its values and the account's Total row the total, totals print whole, pages count on.
	 */
	@Test(timeout = 120000)
	public void pdfPrintsWholeNumbersAndCountsPages() throws Exception {
		AppFixture.onEdt(() -> menus.getFileMenu().createBlankBudgetItem.doClick());
		BudgetInternalFrame frame = menus.getDocumentManager().getActiveBudgetFrame();
		typeAndGoDown(frame, "01", "Cast");
		SpreadsheetPanel details = typeAndGoDown(frame, "0101", "Leads");
		AppFixture.onEdt(() -> {
			String[][] lines = { { "Co-star", "1500" }, { "Star", "2000" } };
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					details.unfreezeColumns();
					details.freezeColumns(0);
					menus.getViewMenu().insertRowItem.doClick();
				}
				SheetsTest.type(details, 0, DetailSheetFrame.COLUMN_DESCRIPTION, lines[i][0]);
				SheetsTest.type(details, 0, DetailSheetFrame.COLUMN_RATE, lines[i][1]);
			}
		});
		printSetup(true, "Topsheet", "Accounts", "Details");
		try {
			String text = savePdf(() -> menus.getFileMenu().pdfItem.doClick(), "two-lines.pdf");
			assertEquals(text, 3, text.split(CaptionDialog.getCaptionText(0, 13) + " 3,500.00\n", -1).length - 1);
			assertTrue(text, text.contains("\nStar 1.00 1.00 2,000 2,000\nCo-star 1.00 1.00 1,500 1,500\nTotal 3,500\n"));
			assertTrue(text, text.contains("Page 2") && text.contains("Page 3"));
		} finally {
			printSetup(true, "Topsheet", "Details");
		}
	}

	/** Types the cells into row 0 of the budget's selected sheet as the editor commits them, then Goto > Down. */
	static SpreadsheetPanel typeAndGoDown(BudgetInternalFrame budget, String... cells) throws Exception {
		javax.swing.JInternalFrame from = budget.getDesktop().getSelectedFrame();
		AppFixture.onEdt(() -> {
			SpreadsheetPanel sheet = ((BudgetSheetFrame) from).getSheet();
			for (int c = 0; c < cells.length; c++)
				SheetsTest.type(sheet, 0, c, cells[c]);
			sheet.selectCell(0, 0);
			menus.getDataMenu().downItem.doClick();
		});
		for (int i = 0; i < 300 && budget.getDesktop().getSelectedFrame() == from; i++)
			Thread.sleep(100);
		return ((BudgetSheetFrame) budget.getDesktop().getSelectedFrame()).getSheet();
	}

	@Test(timeout = 60000)
	public void previewShowsTheLaidOutReport() throws Exception {
		later(() -> menus.getFileMenu().printPreviewItem.doClick());
		ReportPreviewDialog preview = await(ReportPreviewDialog.class);
		try {
			assertTrue(ReportPreviewDialog.getReportSheet(preview).paginate(8.5, 11).getPageCount() > 0);
		} finally {
			AppFixture.onEdt(preview::dispose);
		}
	}

	/** Save as PDF into a folder that is gone: the user is told, and the progress dialog closes. */
	@Test(timeout = 60000)
	public void pdfIntoAMissingFolderIsReported() throws Exception {
		String folder = LayoutSettings.getInstance().getPdfPath();
		File pdf = new File(new File(System.getProperty("user.home"), "no-such-folder"), "report.pdf");
		try {
			later(() -> menus.getFileMenu().pdfItem.doClick());
			JFileChooser chooser = await(JFileChooser.class);
			AppFixture.onEdt(() -> {
				chooser.setSelectedFile(pdf);
				chooser.approveSelection();
			});
			JOptionPane message = await(JOptionPane.class);
			AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
			assertTrue(String.valueOf(message.getMessage()), String.valueOf(message.getMessage()).startsWith("The PDF file could not be written"));
			AppFixture.waitFor(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ProgressDialog && w.isShowing()));
		} finally {
			LayoutSettings.getInstance().setPdfPath(folder);
		}
	}

	/** Without a printer the job stops at the print service; the book it was given holds the pages. */
	@Test(timeout = 60000)
	public void printReachesThePrintService() throws Exception {
		PrintContext.getInstance().setCompositeSheet(null);
		later(() -> menus.getFileMenu().printItem.doClick());
		JOptionPane message = await(JOptionPane.class);
		AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
		assertEquals("No print service found.", message.getMessage());
		assertTrue(PrintContext.getInstance().getCompositeSheet().paginate(8.5, 11).getPageCount() > 0);
	}

	/** File > Print Setup: ticks the named sections (all others off when only), then OK. */
	static void printSetup(boolean only, String... sections) throws Exception {
		later(() -> menus.getFileMenu().printSetupItem.doClick());
		PrintSetupDialog dialog = await(PrintSetupDialog.class);
		AppFixture.onEdt(() -> {
			for (javax.swing.JPanel panel : find(dialog.getContentPane(), javax.swing.JPanel.class))
				if (panel.getBorder() instanceof javax.swing.border.TitledBorder
						&& ((javax.swing.border.TitledBorder) panel.getBorder()).getTitle().equals("Sections"))
					for (AbstractButton b : find(panel, AbstractButton.class)) {
						boolean named = java.util.Arrays.asList(sections).contains(b.getText());
						if (named)
							b.setSelected(!b.isSelected() || only);
						else if (only)
							b.setSelected(false);
					}
			dialog.getRootPane().getDefaultButton().doClick();
		});
	}

	@Test(timeout = 60000)
	public void printSetupSavesTheSections() throws Exception {
		PrintOptions options = BudgetAppState.getInstance().getPrintSetup();
		boolean globals = options.getShowGlobalTable();
		printSetup(false, "Globals");
		assertEquals(!globals, options.getShowGlobalTable());
		assertEquals(!globals, new PrintOptions().getShowGlobalTable());
		long globalsSheets = options.getSections().stream().filter(s -> s instanceof GlobalsSheet).count();
		assertEquals(globals ? 0 : 1, globalsSheets);
	}

	/** J64: with no section chosen, Print warns and prints nothing. */
	@Test(timeout = 60000)
	public void printWithoutSectionsWarns() throws Exception {
		printSetup(true);
		try {
			PrintContext.getInstance().setCompositeSheet(null);
			later(() -> menus.getFileMenu().printItem.doClick());
			JOptionPane message = await(JOptionPane.class);
			AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
			assertEquals("Please select one or more report to be generated", message.getMessage());
			AppFixture.onEdt(() -> { }); // the print action that warned has ended
			assertNull(PrintContext.getInstance().getCompositeSheet());
		} finally {
			printSetup(true, "Topsheet", "Details");
		}
	}

	/** J64: Print Preview of sections without data warns and shows no earlier preview again, with the feature on or off. */
	@Test(timeout = 60000)
	public void previewWithoutDataShowsNoOldPreview() throws Exception {
		later(() -> menus.getFileMenu().printPreviewItem.doClick());
		ReportPreviewDialog first = await(ReportPreviewDialog.class);
		AppFixture.onEdt(first::dispose);
		printSetup(true, "Fourth Levels");
		try {
			for (boolean feature : new boolean[] { true, false }) {
				com.bradania.apps.epbudgeting.EPBudgeting.featureEnabled = feature;
				later(() -> menus.getFileMenu().printPreviewItem.doClick());
				JOptionPane message = await(JOptionPane.class);
				AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
				assertEquals("There is no data to be generated.", message.getMessage());
				for (int i = 0; i < 30 && !first.isShowing(); i++)
					Thread.sleep(100);
				final boolean shown = first.isShowing();
				AppFixture.onEdt(first::dispose);
				assertFalse("feature " + feature, shown);
			}
		} finally {
			com.bradania.apps.epbudgeting.EPBudgeting.featureEnabled = true;
			printSetup(true, "Topsheet", "Details");
		}
	}

	/** J68: the print toolbar of a setup table saves the table as PDF. */
	@Test(timeout = 60000)
	public void setupTableToolbarSavesPdf() throws Exception {
		later(() -> menus.getHelpMenu().unitsItem.doClick());
		ReportToolBar bar = await(ReportToolBar.class);
		try {
			String text = savePdf(() -> bar.getPdfButton().doClick(), "units.pdf");
			assertTrue(text, text.contains("Units Report") && text.contains("Weeks"));
		} finally {
			AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(bar).dispose());
		}
	}

	/** J68: a 4th-level worksheet's toolbar previews the sheet twice; the second run counts the same rows as the first. */
	@Test(timeout = 60000)
	public void worksheetToolbarCountsTheRowsOfEachRunAnew() throws Exception {
		SheetFrame[] sheet = new SheetFrame[1];
		AppFixture.onEdt(() -> menus.getNavigationMenu().createSheet("rows"));
		AppFixture.waitFor(() -> {
			AppFixture.onEdt(() -> {
				javax.swing.JInternalFrame f = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
				sheet[0] = f instanceof SheetFrame && "rows".equals(f.getTitle()) ? (SheetFrame) f : null;
			});
			return sheet[0] != null;
		});
		SheetFrame.Toolbar bar = find(sheet[0], SheetFrame.Toolbar.class).get(0);
		int[] rows = new int[2];
		for (int i = 0; i < rows.length; i++) {
			later(() -> bar.getPreviewButton().doClick());
			ReportPreviewDialog preview = await(ReportPreviewDialog.class);
			AppFixture.onEdt(preview::dispose);
			rows[i] = SheetFrame.Toolbar.getAddedRows(bar);
		}
		assertTrue(rows[0] > 0);
		assertEquals(rows[0], rows[1]);
	}

	/** J60: the calculator works the sum keyed on its buttons. */
	@Test(timeout = 60000)
	public void calculatorAddsTheKeyedNumbers() throws Exception {
		later(() -> menus.getBudgetMenu().calculatorItem.doClick());
		Calculator calculator = await(Calculator.class);
		try {
			AppFixture.onEdt(() -> {
				for (String key : new String[] { "1", "2", "+", "3", "0", "=" })
					for (AbstractButton b : find(calculator, AbstractButton.class))
						if (key.equals(b.getText())) {
							b.doClick();
							break;
						}
			});
			String shown = find(calculator, javax.swing.JTextField.class).get(0).getText();
			assertEquals(42, Double.parseDouble(shown.replace(",", "")), 0);
		} finally {
			AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(calculator).dispose());
		}
	}

	/** J61: the calendar opens again where it was closed. */
	@Test(timeout = 60000)
	public void calendarKeepsItsBounds() throws Exception {
		later(() -> menus.getBudgetMenu().calendarItem.doClick());
		CalendarDialog calendar = await(CalendarDialog.class);
		java.awt.Rectangle bounds = new java.awt.Rectangle(31, 32, 420, 340);
		AppFixture.onEdt(() -> {
			calendar.setBounds(bounds);
			calendar.dispatchEvent(new java.awt.event.WindowEvent(calendar, java.awt.event.WindowEvent.WINDOW_CLOSING));
			calendar.dispose();
		});
		later(() -> menus.getBudgetMenu().calendarItem.doClick());
		CalendarDialog again = await(CalendarDialog.class);
		AppFixture.onEdt(again::dispose);
		assertEquals(bounds, again.getBounds());
	}

	/** J63: the memory status (its key is cleared by ToolsMenu.localizeItems) shows the memory in use. */
	@Test(timeout = 60000)
	public void memoryStatusShowsUsage() throws Exception {
		AppFixture.onEdt(menus::toggleMemoryMonitor);
		try {
			assertTrue(menus.memoryMonitor.isVisible());
			assertTrue(menus.memoryMonitor.label.getText(), menus.memoryMonitor.label.getText().matches("\\d+m of \\d+m"));
		} finally {
			AppFixture.onEdt(menus::toggleMemoryMonitor);
		}
	}

	/** J70: Arrange > Budgets > Vertical sets the budget windows side by side. */
	@Test(timeout = 60000)
	public void arrangeTilesTheBudgets() throws Exception {
		AppFixture.onEdt(() -> menus.getFileMenu().createBlankBudgetItem.doClick());
		later(() -> menus.getRecentFilesMenu().arrangeItem.doClick());
		ArrangeDialog arrange = await(ArrangeDialog.class);
		AppFixture.onEdt(() -> {
			for (AbstractButton b : find(arrange.getContentPane(), AbstractButton.class))
				if (b.getText().equals("Arrange Budgets"))
					b.doClick();
			for (AbstractButton b : find(arrange.getContentPane(), AbstractButton.class))
				if (b.getText().equals("Vertical"))
					b.doClick();
		});
		javax.swing.JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();
		assertTrue(frames.length >= 2);
		assertNotEquals(frames[0].getX(), frames[1].getX());
		assertEquals(frames[0].getY(), frames[1].getY());
		assertFalse(arrange.isShowing());
	}

	/** J71: Large Toolbar Icons resizes the toolbar buttons and is kept in the settings. */
	@Test(timeout = 60000)
	public void largeToolbarIconsAreAppliedAndSaved() throws Exception {
		OptionsMenu options = menus.getOptionsMenu();
		AbstractButton button = find(menus.getToolBar(), AbstractButton.class).get(0);
		AppFixture.onEdt(() -> options.largeIconsItem.setState(false));
		try {
			AppFixture.onEdt(() -> options.largeIconsItem.doClick());
			assertEquals("TRUE", EPProperties.getInstance().getProperty("LARGE_ICON"));
			assertEquals(30, button.getPreferredSize().width);
		} finally {
			AppFixture.onEdt(() -> options.largeIconsItem.doClick());
		}
		assertEquals("FALSE", EPProperties.getInstance().getProperty("LARGE_ICON"));
		assertEquals(22, button.getPreferredSize().width);
	}

	/** J73: Help > Contents opens the help set built into install/help. */
	@Test(timeout = 60000)
	public void helpContentsOpensTheHelpSet() throws Exception {
		HelpMenu help = menus.getPrintMenu();
		assertNotNull(help.helpSet);
		later(() -> help.contentsItem.doClick());
		javax.help.JHelp viewer = await(javax.help.JHelp.class);
		Window window = SwingUtilities.getWindowAncestor(viewer);
		AppFixture.onEdt(window::dispose);
		assertSame(help.helpSet, viewer.getModel().getHelpSet());
	}

	/** J67: Options > Paginate writes the detail page numbers onto the topsheet and accounts, and the open topsheet shows them. */
	@Test(timeout = 60000)
	public void paginateNumbersThePages() throws Throwable {
		Account account = budgetWithLines();
		BudgetCategory category = account.getCategory();
		category.setPageNumber((short) 0);
		account.setPage((short) 0);
		AppFixture.onEdt(() -> menus.getOptionsMenu().paginateItem.doClick());
		assertEquals(1, category.getPageNumber());
		assertEquals(1, account.getPage());
		TopsheetFrame topsheet = BudgetAppState.getInstance().getStatusBar().documentManager.getActiveFrame().getTopSheetFrame();
		assertEquals("1", topsheet.getSheet().getCellValue(0, 2)); // the open topsheet's Page column
	}
}
