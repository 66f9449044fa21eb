package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import com.bradania.apps.epbudgeting.EPBudgeting;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ImportExportTest {
	/** J22 + J19: File > Export > Classic writes a .mmb; File > Import > Import... reads it back with its totals and accounts. */
	@Test(timeout = 120000)
	public void classicBudgetExportedAndImportedBack() throws Exception {
		classicRoundTrip(newBudget());
	}

	/** The same under a comma-decimal default locale (de_DE), with a rate and a total of nine digits. */
	@Test(timeout = 120000)
	public void classicRoundTripUnderACommaDecimalLocale() throws Exception {
		final Report budget = newBudget();
		AppFixture.onEdt(() -> {
			DetailLine d = ((BudgetCategory) budget.getCategories().get(0)).getLineItems().get(0).getDetails().get(0);
			d.setRate0(123456789);
			d.setRateFormulas(new String[] { "123456789", "1", "1", "500" });
			BudgetCalculator.recalculateAndRefresh(true);
		});
		final java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			classicRoundTrip(budget);
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	static void classicRoundTrip(final Report budget) throws Exception {
		final BudgetFileMenu menu = AppFixture.menuBar().getFileMenu();
		final File mmb = exportClassic(new File(System.getProperty("java.io.tmpdir"), "io-" + System.nanoTime() + ".mmb"));
		assertTrue(mmb.length() > 0);

		SwingUtilities.invokeLater(() -> menu.importItem.doClick());
		choose(find(JFileChooser.class), mmb);
		final Report[] imported = new Report[1];
		for (int i = 0; i < 300 && (imported[0] == null || imported[0] == budget); i++) {
			Thread.sleep(100);
			AppFixture.onEdt(() -> imported[0] = AppFixture.menuBar().documentManager.getBudget());
		}
		assertEquals(describe(budget), describe(imported[0]));
		java.util.ArrayList<BudgetCategory> rows = imported[0].getCategories();
		assertEquals("Total Fringes above the grand total", 202, rows.get(rows.size() - 2).getType());
		assertEquals("the account and its category's Total row", 201, rows.get(0).getLineItems().get(1).getType());
		mmb.delete();
	}

	/** J20: File > Import > MTV Budget... converts a classic budget with a conversion table (its range row without a trailing tab, its last row without a line end) and opens the result. */
	@Test(timeout = 120000)
	public void mtvImportConvertsTheBudget() throws Exception {
		final Report budget = newBudget();
		final File dir = java.nio.file.Files.createTempDirectory("io-mtv").toFile();
		final File mmb = exportClassic(new File(dir, "source.mmb"));
		mtvImport(dir, mmb);
		final Report[] converted = new Report[1];
		for (int i = 0; i < 300 && (converted[0] == null || converted[0] == budget); i++) {
			Thread.sleep(100);
			AppFixture.onEdt(() -> converted[0] = AppFixture.menuBar().documentManager.getBudget());
		}
		mmb.delete();
		new File(dir, "table.txt").delete();
		dir.delete();
		assertEquals(describe(budget).replace("1100 Cast", "1000 Talent").replace("1101 Lead Actors", "1001 Principal Cast"),
				describe(converted[0]));
		assertTrue("the range row's heading", converted[0].getCategories().stream().anyMatch(c -> c.getType() == 2 && "Above the Line".equals(c.description)));
	}

	/** File > Import > MTV Budget... of a file that is no budget, or of a budget with a table that cannot be read (a folder), opens no budget. */
	@Test(timeout = 120000)
	public void mtvImportOfANonBudgetOpensNothing() throws Exception {
		final Report budget = newBudget();
		final File dir = java.nio.file.Files.createTempDirectory("io-mtv").toFile();
		final File mmb = new File(dir, "source.mmb");
		java.nio.file.Files.write(mmb.toPath(), "not a budget".getBytes("US-ASCII"));
		final ImportDialog dialog = mtvImport(dir, mmb);
		AppFixture.waitFor(() -> !dialog.isShowing());
		AppFixture.onEdt(() -> { });
		final File table = new File(dir, "table.txt");
		table.delete();
		table.mkdir();
		final File source = exportClassic(new File(dir, "budget.mmb"));
		final ImportDialog unread = mtvImport(dir, source);
		AppFixture.waitFor(() -> !unread.isShowing());
		// no conversion goes on with the table unread, to ask for its accounts
		AppFixture.onEdt(() -> assertFalse(java.util.Arrays.stream(java.awt.Window.getWindows())
				.anyMatch(w -> w.isShowing() && w instanceof javax.swing.JDialog && "Missing Account".equals(((javax.swing.JDialog) w).getTitle()))));
		// and the sheet menus act on the open budget again, not on the frame the import had made
		assertSame(AppFixture.menuBar().getDocumentManager().getActiveBudgetFrame().getDesktop(), BudgetAppState.getInstance().getSecondDesktopPane());
		mmb.delete();
		source.delete();
		table.delete();
		dir.delete();
		assertSame(budget, AppFixture.menuBar().documentManager.getBudget());
	}

	/** File > Import > MTV Budget... of the budget with a conversion table written beside it; returns the dialog once Ok is clicked. */
	static ImportDialog mtvImport(final File dir, final File mmb) throws Exception {
		final File table = new File(dir, "table.txt");
		if (!table.isDirectory())
			java.nio.file.Files.write(table.toPath(), "<range>\r\n10.00\tAbove the Line\r\n<accounts>\r\n1101\tPrincipal Cast\tTalent\t10.00\t10.01".getBytes("US-ASCII"));
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getFileMenu().mtvBudgetItem.doClick());
		final ImportDialog dialog = find(ImportDialog.class);
		AppFixture.onEdt(() -> {
			java.util.List<ValidatingFileChooser> choosers = all(dialog, ValidatingFileChooser.class, new java.util.ArrayList<>());
			choosers.get(0).setCurrentDirectory(dir);
			choosers.get(0).getFileNameField().setText(table.getName());
			button(dialog, ">> Import Chooser").doClick();
			choosers.get(1).setCurrentDirectory(dir);
			choosers.get(1).getFileNameField().setText(mmb.getName());
		});
		SwingUtilities.invokeLater(() -> button(dialog, "Ok").doClick());
		return dialog;
	}

	/** File > Export > Classic of budgets made by Create Blank Budget, New Budget and Build Default Budget. */
	@Test(timeout = 120000)
	public void classicExportOfBlankTemplateAndDefaultBudgets() throws Exception {
		AppFixture.start();
		final BudgetFileMenu menu = AppFixture.menuBar().getFileMenu();
		final File template = new File(AppDataSetup.systemTemplatesDir, "Default Budget.mbt");
		Runnable[] makers = { () -> menu.createBlankBudgetItem.doClick(), () -> menu.openBudget(template, true),
				() -> item(new InHouseMenu(), "Build Default Budget").doClick() };
		for (Runnable maker : makers) {
			AppFixture.onEdt(maker);
			File mmb = exportClassic(new File(System.getProperty("java.io.tmpdir"), "io-" + System.nanoTime() + ".mmb"));
			assertTrue(mmb.length() > 0);
			mmb.delete();
		}
	}

	/** File > Export > Classic of a fringe range whose opening line left it (Data > Remove Fringe Range on that line): the notice, then the export's own failure report. */
	@Test(timeout = 120000)
	public void classicExportStopsAtAFringeRangeWithNoOpening() throws Exception {
		final Report budget = newBudget();
		final Account account = ((BudgetCategory) budget.getCategories().get(0)).getLineItems().get(0);
		AppFixture.onEdt(() -> {
			BudgetDataManager.addDetailLine(account, 1, "Co-Star", 1, false);
			BudgetDataManager.addDetailLine(account, 1, "Extra", 2, false);
		});
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> assertTrue(frame.openDetailSheet(frame.getActiveSheet(), account, 0, 6, false)));
		AppFixture.waitFor(() -> BudgetAppState.getInstance().getFormPane() == frame.getActiveSheet().getSheet());
		final DataMenu data = AppFixture.menuBar().getTransactionMenu();
		AppFixture.onEdt(() -> {
			BudgetAppState.getInstance().getFormPane().selectRows(true, 0, 2);
			data.makeFringeItem.doClick();
			BudgetAppState.getInstance().getFormPane().selectRows(true, 0, 0);
			data.removeFringeItem.doClick();
		});
		assertEquals(2, account.getDetails().get(1).getFringeRange());
		final File mmb = new File(System.getProperty("java.io.tmpdir"), "io-" + System.nanoTime() + ".mmb");
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getFileMenu().classicMmbItem.doClick());
		final StatusDialog status = find(StatusDialog.class);
		SwingUtilities.invokeLater(() -> status.getButtonPanel().getOkButton().doClick());
		final ValidatingFileChooser chooser = find(ValidatingFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(mmb);
			chooser.approveSelection();
		});
		final String[] messages = new String[2];
		for (int i = 0; i < 2; i++) {
			final javax.swing.JOptionPane pane = find(javax.swing.JOptionPane.class);
			messages[i] = String.valueOf(pane.getMessage());
			AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		}
		mmb.delete();
		assertTrue(messages[0], messages[0].startsWith("Invalid Fringe Range on account 1101"));
		assertTrue(messages[1], messages[1].startsWith("Export Failed"));
	}

	/** J23: File > Export > Comma Delimited with the shipped .mbx layout, a BUDGET_FRINGE_LINE added, writes the budget's lines, its Total Fringes row by that line. */
	@Test(timeout = 120000)
	public void templateExportWritesTheBudgetLines() throws Exception {
		newBudget();
		final File csv = new File(System.getProperty("java.io.tmpdir"), "io-" + System.nanoTime() + ".csv");
		final File layout = new File(csv.getParentFile(), "io-" + System.nanoTime() + ".mbx");
		String shipped = new String(java.nio.file.Files.readAllBytes(new File(AppDataSetup.systemTemplatesDir, "Comma Delimited.mbx").toPath()), "UTF-8");
		java.nio.file.Files.write(layout.toPath(), shipped.replace("<EOF>", "<BUDGET_FRINGE_LINE>fringes{COMMA}{TOTAL}</BUDGET_FRINGE_LINE>\n<EOF>").getBytes("UTF-8"));
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getFileMenu().commaDelimitedItem.doClick());
		final ExportTemplateDialog dialog = find(ExportTemplateDialog.class);
		AppFixture.onEdt(() -> {
			ExportTemplateDialog.getTemplateChooserPanel(dialog).getChooser()
					.setSelectedFile(layout);
			button(dialog, ">> Export Chooser").doClick();
			ValidatingFileChooser chooser = ExportTemplateDialog.getExportFilePanel(dialog).getChooser();
			chooser.setCurrentDirectory(csv.getParentFile());
			chooser.getFileNameField().setText(csv.getName());
			button(dialog, "Ok").doClick();
		});
		String text = new String(java.nio.file.Files.readAllBytes(csv.toPath()), "UTF-8");
		csv.delete();
		layout.delete();
		assertTrue(text, text.contains("\nfringes,"));
		assertTrue(text, text.contains("\"1100\",\"Cast\",2"));
		assertTrue(text, text.contains("\"1101\",\"Lead Actors\",2"));
		assertTrue(text, text.contains("\"Star\""));
	}

	/** J28: InHouse > Fix Xml rewrites the chosen file with every byte above 127 as a character reference. */
	@Test(timeout = 60000)
	public void fixXmlReplacesNonAsciiBytes() throws Exception {
		AppFixture.start();
		final File dir = java.nio.file.Files.createTempDirectory("io-fix").toFile();
		final File xml = new File(dir, "names.xml");
		java.nio.file.Files.write(xml.toPath(), "<n>Ren\u00e9 & co</n>".getBytes("ISO-8859-1"));
		SwingUtilities.invokeLater(() -> item(new InHouseMenu(), "Fix Xml").doClick());
		final XmlFixDialog dialog = find(XmlFixDialog.class);
		SwingUtilities.invokeLater(() -> button(dialog, "Get File").doClick());
		choose(find(JFileChooser.class), xml);
		AppFixture.onEdt(() -> {
			button(dialog, "Go!").doClick();
			dialog.dispose();
		});
		assertEquals("<n>Ren&#233; & co</n>", new String(java.nio.file.Files.readAllBytes(xml.toPath()), "US-ASCII"));
		assertEquals(1, dir.list().length);
		xml.delete();
		dir.delete();
	}

	/** J27: InHouse > Generate ... XML Schema writes a schema document into the install's config folder. */
	@Test(timeout = 60000)
	public void accountingSchemaIsGenerated() throws Exception {
		AppFixture.start();
		final File xsd = new File(EPBudgeting.installPath + "/config/EPBVistaAcctExport.xsd");
		SwingUtilities.invokeLater(() -> item(new InHouseMenu(), "Generate EP Accounting Export XML Schema").doClick());
		final javax.swing.JOptionPane note = find(javax.swing.JOptionPane.class);
		AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(note).dispose());
		try {
			org.w3c.dom.Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(xsd).getDocumentElement();
			assertEquals("xs:schema", root.getTagName());
			assertTrue(root.getElementsByTagName("xs:element").getLength() > 0);
		} finally {
			xsd.delete();
		}
	}

	/**
	 * J26: InHouse > Import VISTA CofA builds a new budget of the file's categories, each ending with its Total
	 * account, above Total Fringes and Grand Total; lines typed with the keys into 01's accounts total there, and
	 * Setup > Captions relabels the Total row only.
	 */
	@Test(timeout = 120000)
	public void vistaChartOfAccountsBecomesABudget() throws Exception {
		AppFixture.start();
		final java.util.List<javax.swing.JInternalFrame> before = new java.util.ArrayList<>();
		AppFixture.onEdt(() -> before.addAll(java.util.Arrays.asList(BudgetAppState.getInstance().getDesktopPane().getAllFrames())));
		final File vis = File.createTempFile("io-", ".vis");
		java.nio.file.Files.write(vis.toPath(), ("C\t01\tStory Rights\tEA\tN\r\n" + "A\t01-1100\tWriters\tEA\tY\r\n"
				+ "A\t01-1200\tProducers\tEA\tY\r\n" + "C\t02\tCamera\tEA\tN\r\n" + "A\t02-2100\tOperator\tEA\tY\r\n").getBytes("US-ASCII"));
		SwingUtilities.invokeLater(() -> item(new InHouseMenu(), "Import VISTA CofA").doClick());
		final ImportVistaCofaDialog dialog = find(ImportVistaCofaDialog.class);
		AppFixture.onEdt(() -> all(dialog, ValidatingFileChooser.class, new java.util.ArrayList<>()).get(0).setSelectedFile(vis));
		SwingUtilities.invokeLater(() -> button(dialog, ButtonBarPanel.OK_LABEL).doClick());
		AppFixture.waitFor(() -> !dialog.isShowing());
		AppFixture.onEdt(() -> { });
		vis.delete();
		try {
			final BudgetInternalFrame frame = AppFixture.menuBar().documentManager.getActiveBudgetFrame();
			final StringBuilder rows = new StringBuilder();
			AppFixture.onEdt(() -> {
				for (Object o : frame.getBudget().getCategories()) {
					BudgetCategory c = (BudgetCategory) o;
					rows.append(c.getType()).append(' ').append(c.getName()).append(':');
					for (Account a : c.getLineItems())
						rows.append(' ').append(a.getName()).append(' ').append(a.description).append(';');
				}
			});
			assertEquals("1 01: 011100 Writers; 011200 Producers; null Total;1 02: 022100 Operator; null Total;2 null:202 null:201 null:", rows.toString());
			SheetsTest.toFront(frame);
			SheetsTest.robot = new java.awt.Robot();
			SheetsTest.click(frame.getTopSheetFrame().getSheet(), 0, 1, 2);
			final String[] lines = { "draft\t2\t\t1\t1000\n", "fee\t1\t\t1\t500\n" };
			for (int row = 0; row < lines.length; row++) {
				final SpreadsheetPanel accounts = sheet(frame, AccountSheetFrame.class);
				SheetsTest.click(accounts, row, 0, 1);
				SheetsTest.click(accounts, row, 1, 2);
				SheetsTest.click(sheet(frame, DetailSheetFrame.class), 0, DetailSheetFrame.COLUMN_DESCRIPTION, 1);
				SheetsTest.keys(lines[row]);
				AppFixture.onEdt(() -> AppFixture.menuBar().getDataMenu().upItem.doClick());
			}
			AppFixture.onEdt(() -> AppFixture.menuBar().getTransactionMenu().recalcItem.doClick());
			final SpreadsheetPanel accounts = sheet(frame, AccountSheetFrame.class);
			assertEquals("Total", SheetsTest.shown(accounts, 2, 1));
			assertEquals("2,500", SheetsTest.shown(accounts, 2, 5));
			// Setup > Captions, Account Description renamed: the Total row keeps its caption, Producers its name
			SwingUtilities.invokeLater(() -> AppFixture.menuBar().getHelpMenu().captionsItem.doClick());
			final CaptionDialog captions = AppFixture.shown(CaptionDialog.class);
			try {
				AppFixture.onEdt(() -> {
					SetupTablesTest.type(CaptionDialog.getCaptionTable(captions), 20, 1, "Account Title");
					button(captions, ButtonBarPanel.OK_LABEL).doClick();
				});
			} finally {
				AppFixture.onEdt(captions::dispose);
			}
			assertEquals("Account Title", CaptionDialog.getCaptionText(1, 1));
			assertEquals("Producers", SheetsTest.shown(accounts, 1, 1));
			assertEquals("Total", SheetsTest.shown(accounts, 2, 1));
			AppFixture.onEdt(() -> AppFixture.menuBar().getDataMenu().topsheetItem.doClick());
			final SpreadsheetPanel topsheet = sheet(frame, TopsheetFrame.class);
			for (int row : new int[] { 0, 2, 4 })
				assertEquals("2,500", SheetsTest.shown(topsheet, row, 5));
			final String status = BudgetSummaryPanel.getBudgetLabel(BudgetAppState.getInstance().getNavigationState()).label.getText();
			assertTrue(status, status.endsWith("$2,500"));
		} finally {
			AppFixture.closeBudgetsBut(before);
		}
	}

	/** Waits for the budget's selected sheet to be of the type and gives its grid. */
	static SpreadsheetPanel sheet(final BudgetInternalFrame frame, final Class<?> type) throws Exception {
		final javax.swing.JInternalFrame[] selected = new javax.swing.JInternalFrame[1];
		AppFixture.waitFor(() -> {
			AppFixture.onEdt(() -> selected[0] = frame.getDesktop().getSelectedFrame());
			return type.isInstance(selected[0]);
		});
		return ((BudgetSheetFrame) selected[0]).getSheet();
	}

	/** J25: InHouse > Import 4th Level XML File adds a worksheet written by another workbook under its own name; Unhide opens it. */
	@Test(timeout = 60000)
	public void fourthLevelWorksheetIsImportedFromXml() throws Exception {
		final Report budget = newBudget();
		final File xml = File.createTempFile("io-", ".xml");
		final String name = "Crew " + System.nanoTime() % 1000;
		final String[] cell = new String[2];
		AppFixture.onEdt(() -> {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(xml)) {
				WorkBook book = WorkBook.createWorkBook(4);
				book.insertSheetWithSize(7, name, 3, 3);
				// B2 back on General, as a cut leaves the cell it was taken from
				book.getSheet(name).setCellValue(1, 1, "1");
				((SpreadsheetCell) book.getSheet(name).getTable().getValueAt(1, 1)).applyDefaultFormat();
				book.getSheet(name).setCellValue(1, 1, "1250");
				cell[1] = book.getSheet(name).getCellValue(1, 1);
				book.writeSheet(out, name);
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		});
		SwingUtilities.invokeLater(() -> item(new InHouseMenu(), "Import 4th Level XML File").doClick());
		final ImportFourthLevelDialog dialog = find(ImportFourthLevelDialog.class);
		AppFixture.onEdt(() -> all(dialog, ValidatingFileChooser.class, new java.util.ArrayList<>()).get(0).setSelectedFile(xml));
		SwingUtilities.invokeLater(() -> button(dialog, "Import").doClick());
		final javax.swing.JOptionPane done = find(javax.swing.JOptionPane.class);
		AppFixture.onEdt(() -> {
			SwingUtilities.getWindowAncestor(done).dispose();
			button(dialog, "Close").doClick();
		});
		xml.delete();
		assertEquals(name, budget.getListModel().lastElement());
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getNavigationMenu().unhideSheetItem.doClick());
		final UnhideFourthLevelDialog unhide = find(UnhideFourthLevelDialog.class);
		AppFixture.onEdt(() -> {
			UnhideFourthLevelDialog.getListPanel(unhide).itemList.setSelectedValue(name, false);
			UnhideFourthLevelDialog.getUnhideButton(unhide).doClick();
		});
		for (int i = 0; i < 100 && cell[0] == null; i++) {
			Thread.sleep(100);
			AppFixture.onEdt(() -> {
				for (javax.swing.JInternalFrame f : BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames())
					if (f instanceof SheetFrame && name.equals(f.getTitle())) {
						// column B given two decimals: B2 keeps its own General format
						((SheetFrame) f).getSheet().setRangeCurrencyText(SpreadsheetPanel.NO_INDEX, 1, SpreadsheetPanel.NO_INDEX, 1, "0.00", ',', '.', "");
						cell[0] = ((SheetFrame) f).getSheet().getTable().getValueAt(1, 1).toString();
					}
			});
		}
		AppFixture.onEdt(unhide::dispose);
		assertEquals(cell[1], cell[0]);
	}

	/** J30: the comparison of two saved budgets, all accounts, shows each budget's category and account totals and their variance; blank category and account rows are passed over; the dialog's Add and Ok leave the shown budget working and the comparison window its own menus, also once the budgets are closed; closing it then brings back the menus of no budget. */
	@Test(timeout = 60000)
	public void budgetComparisonShowsTheVariance() throws Exception {
		final Report budget = newBudget();
		final File first = File.createTempFile("io-a", ".mbd");
		final File second = File.createTempFile("io-b", ".mbd");
		final java.util.Vector<FileRef> files = new java.util.Vector<>();
		final StringBuilder cells = new StringBuilder();
		AppFixture.onEdt(() -> {
			try {
				// a blank category with its blank account row, as the sheets the program makes have
				BudgetDataManager.createCategory(budget, 1, null, 1);
				budget.save(first, true, true);
				DetailLine star = ((BudgetCategory) budget.getCategories().get(0)).getLineItems().get(0).getDetails().get(0);
				star.setRate0(5);
				star.setRateFormula0("5");
				BudgetCalculator.recalculateAndRefresh(true);
				budget.save(second, true, true);
				files.add(new FileRef(first, BudgetComparisonDialog.EFC_TYPE));
				files.add(new FileRef(second, BudgetComparisonDialog.EFC_TYPE));
				ValueFormatter values = new ValueFormatter(files, BudgetComparisonDialog.REPORT_TYPE_VARIANCE,
						BudgetComparisonDialog.ACCOUNT_VIEW_ALL, false, "", "", "io", null);
				BudgetComparisonFrame frame = new BudgetComparisonFrame("io", values.getFormattedValues(), values.getFormattedTotals(),
						false, files, BudgetComparisonDialog.REPORT_TYPE_VARIANCE, BudgetComparisonDialog.ACCOUNT_VIEW_ALL, new ProcessState(10));
				// shown and closed as Ok and the close box do, so its window count and number are given back
				BudgetAppState.getInstance().getDesktopPane().add(frame);
				frame.setVisible(true);
				try {
					for (int s = 0; s < 2; s++) {
						SpreadsheetPanel sheet = frame.getSheetSet().getWorkbook().getSheetAt(s);
						for (int r = 0; r < sheet.getNbrRows(); r++) {
							for (int c = 0; c < sheet.getNbrColumns(true); c++)
								cells.append(sheet.getCellValue(r, c)).append('|');
							cells.append('\n');
						}
					}
				} finally {
					frame.doDefaultCloseAction();
				}
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		});
		// the budget the close box brings back to front has its full menus again
		final BudgetMenuBar menus = AppFixture.menuBar();
		final Runnable full = () -> assertTrue(menus.getDataMenu().isVisible() && menus.getDataMenu().topsheetItem.isEnabled()
				&& menus.getTransactionMenu().recalcItem.isEnabled() && menus.getViewMenu().insertRowItem.isEnabled());
		AppFixture.onEdt(full);
		assertTrue(cells.toString(), cells.toString().contains("1100|Cast|2|5|(3)|-150%|"));
		assertTrue(cells.toString(), cells.toString().contains("1101|1100|1101|Lead Actors|2|5|(3)|-150%|"));
		// File › Budget Comparison, ">> Add" twice and Ok clicked by the mouse: the shown budget takes
		// its state back with its workbook (its desktop for Goto, Options › Show Grid Lines), and the
		// comparison window in front keeps its own menus, whether it shows before or after that.
		final BudgetInternalFrame shown = AppFixture.menuBar().getDocumentManager().getActiveBudgetFrame();
		final javax.swing.JDesktopPane desktop = BudgetAppState.getInstance().getDesktopPane();
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getFileMenu().budgetComparisonItem.doClick());
		final BudgetComparisonDialog dialog = find(BudgetComparisonDialog.class);
		boolean open = true;
		try {
			AppFixture.waitForFocusIn(dialog);
			SheetsTest.robot = new java.awt.Robot();
			for (File f : new File[] { first, second }) {
				AppFixture.onEdt(() -> all(dialog, ValidatingFileChooser.class, new java.util.ArrayList<>()).get(0).setSelectedFile(f));
				SheetsTest.clickIn(button(dialog, ">> Add"), -1);
			}
			SheetsTest.clickIn(search(dialog, ButtonBarPanel.class).okButton, -1);
			AppFixture.waitFor(() -> desktop.getSelectedFrame() instanceof BudgetComparisonFrame);
			for (int i = 0; i < 100 && BudgetAppState.getInstance().getSecondDesktopPane() != shown.getDesktop(); i++)
				Thread.sleep(100);
			open = dialog.isShowing();
		} finally {
			if (dialog.isShowing())
				AppFixture.onEdt(dialog::dispose);
			first.delete();
			second.delete();
		}
		assertFalse(open);
		assertSame(shown.getDesktop(), BudgetAppState.getInstance().getSecondDesktopPane());
		final javax.swing.JInternalFrame comparison = desktop.getSelectedFrame();
		AppFixture.onEdt(() -> {
			assertFalse(menus.getTransactionMenu().isVisible());
			AppFixture.menuBar().getOptionsMenu().gridLinesItem.doClick();
			AppFixture.menuBar().getOptionsMenu().gridLinesItem.doClick();
		});
		// Window › the budget, then the comparison again, and every budget closed: the comparison's
		// menus, none of a budget's items enabled; closing it too brings back the menus of no budget
		java.util.function.Consumer<javax.swing.JInternalFrame> window = f -> {
			for (java.awt.Component c : menus.getRecentFilesMenu().getMenuComponents())
				if (c instanceof WindowMenu.WindowItem && ((WindowMenu.WindowItem) c).getFrame() == f)
					((WindowMenu.WindowItem) c).doClick();
		};
		AppFixture.onEdt(() -> window.accept(shown));
		AppFixture.onEdt(full);
		AppFixture.onEdt(() -> window.accept(comparison));
		AppFixture.closeBudgetsBut(java.util.Collections.emptyList());
		AppFixture.onEdt(() -> assertFalse(menus.getTransactionMenu().isVisible() || menus.getFileMenu().closeItem.isEnabled()
				|| menus.getViewMenu().copyItem.isEnabled() || menus.getViewMenu().insertRowItem.isEnabled() || menus.getViewMenu().findItem.isEnabled()));
		AppFixture.onEdt(comparison::doDefaultCloseAction);
		assertFalse(java.util.Arrays.asList(AppFixture.menuBar().getComponents()).contains(AppFixture.menuBar().getTransactionMenu()));
	}

	static javax.swing.JButton button(java.awt.Container root, String text) {
		for (javax.swing.JButton b : all(root, javax.swing.JButton.class, new java.util.ArrayList<>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError(text);
	}

	static <T> java.util.List<T> all(java.awt.Component c, Class<T> type, java.util.List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
				all(child, type, found);
		return found;
	}

	/** J78: MmbReader's command-line main writes a classic budget in DATA/Budgets out as XML beside it; a category left with its one account (its Total row taken out with Edit > Delete Row) keeps its total. */
	@Test(timeout = 120000)
	public void classicReaderMainWritesXml() throws Exception {
		final BudgetCategory cast = (BudgetCategory) newBudget().getCategories().get(0);
		final BudgetInternalFrame frame = AppFixture.menuBar().getNavigationState().getBudgetFrame();
		AppFixture.onEdt(() -> {
			assertTrue(frame.openAccountSheet(frame.getActiveSheet(), cast, 0, 0, false));
			frame.getActiveSheet().getSheet().selectRows(true, 1, 1);
			AppFixture.menuBar().getViewMenu().deleteRowItem.doClick();
		});
		assertEquals(1, cast.getLineItems().size());
		final String name = "io-" + System.nanoTime() + ".mmb";
		File mmb = exportClassic(new File(AppDataSetup.budgetsDir, name));
		MmbReader.main(new String[] { "/" + name });
		File xml = new File(AppDataSetup.budgetsDir, name + ".export.xml");
		org.w3c.dom.Element doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(xml).getDocumentElement();
		mmb.delete();
		xml.delete();
		assertEquals("doc", doc.getTagName());
		assertEquals("Lead Actors", ((org.w3c.dom.Element) doc.getElementsByTagName("Acct").item(0))
				.getElementsByTagName("d").item(0).getTextContent());
		org.w3c.dom.Element category = (org.w3c.dom.Element) doc.getElementsByTagName("TopS").item(0).getFirstChild();
		assertEquals("Cast", category.getElementsByTagName("d").item(0).getTextContent());
		assertEquals("its total", "2.0", category.getElementsByTagName("b").item(0).getTextContent());
	}

	/** VisFileParser's stand-alone main parses a .vis file and builds its report in a JVM of its own, without the program; a blank line adds no account. */
	@Test(timeout = 120000)
	public void visParserMainRunsOnItsOwn() throws Exception {
		File vis = File.createTempFile("io-", ".vis");
		java.nio.file.Files.write(vis.toPath(), ("1\t100\t1101\tWriter\ta\tb\tc\t2,000\tx\t2,500\r\n" + "\r\n"
				+ "2\t200\t1100\tStory\ta\tb\tc\t2,000\tx\t2,500\r\n").getBytes());
		VisFileParser parser = new VisFileParser();
		assertEquals(1, ((BudgetCategory) parser.buildReport(parser.parseFile(vis.getPath()), VisFileParser.MODE_PRIMARY).getCategories().get(0)).getLineItems().size());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + System.getProperty("user.home"), VisFileParser.class.getName(), vis.getPath())
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		vis.delete();
		assertFalse(out, out.contains("Exception"));
	}

	/** InHouse > Import Recovery File: the dialog reads a recovery file back into the open budget, past an entry it can't read. */
	@Test(timeout = 120000)
	public void recoveryFileIsImportedIntoTheBudget() throws Exception {
		final Report budget = newBudget();
		final String saved = describe(budget);
		final File epr = new File(AppDataSetup.snapShotsDir, "io-recovered.epr");
		epr.delete();
		assertTrue(new RecoverFileDialog().saveRecoveryFile(budget, new File("io-recovered.epb")));
		// a truncated entry first: only its read fails
		final java.util.Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
		entries.put("truncated", new byte[] { (byte) 0xAC, (byte) 0xED, 0, 5 });
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(epr)) {
			for (java.util.zip.ZipEntry entry : java.util.Collections.list(zip.entries()))
				entries.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
		}
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(epr))) {
			for (java.util.Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new java.util.zip.ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
			}
		}
		AppFixture.onEdt(() -> ((BudgetCategory) budget.getCategories().get(0)).setName("9900"));
		assertNotEquals(saved, describe(budget));

		SwingUtilities.invokeLater(() -> item(new InHouseMenu(), "Import Recovery File").doClick());
		final RecoverFileDialog dialog = find(RecoverFileDialog.class);
		AppFixture.onEdt(() -> RecoverFileDialog.getFileChooserPanel(dialog).getFileChooser().setSelectedFile(epr));
		SwingUtilities.invokeLater(() -> search(dialog, ButtonBarPanel.class).okButton.doClick());
		// the import opens the 4th-level sheet list first (the toolbar's 4th-level button)
		final UnhideFourthLevelDialog sheets = find(UnhideFourthLevelDialog.class);
		AppFixture.onEdt(sheets::dispose);
		final javax.swing.JOptionPane error = find(javax.swing.JOptionPane.class);
		AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(error).dispose());
		for (int i = 0; i < 100 && dialog.isDisplayable(); i++)
			Thread.sleep(100);
		AppFixture.onEdt(() -> { });
		epr.delete();
		assertFalse(dialog.isDisplayable());
		assertEquals(saved, describe(AppFixture.menuBar().documentManager.getBudget()));
	}

	/** File > Export > Classic Budget File of the active budget, through the notes dialog and the file chooser. */
	static File exportClassic(File mmb) throws Exception {
		SwingUtilities.invokeLater(() -> AppFixture.menuBar().getFileMenu().classicMmbItem.doClick());
		final StatusDialog status = find(StatusDialog.class);
		SwingUtilities.invokeLater(() -> status.getButtonPanel().getOkButton().doClick());
		choose(find(ValidatingFileChooser.class), mmb);
		return mmb;
	}

	/** A budget made by InHouse > Build Default Budget, with a category, an account and a detail line. */
	static Report newBudget() throws Exception {
		AppFixture.start();
		final Report[] made = new Report[1];
		AppFixture.onEdt(() -> {
			item(new InHouseMenu(), "Build Default Budget").doClick();
			Report budget = AppFixture.menuBar().documentManager.getBudget();
			BudgetDataManager.resetBudget(budget, 0);
			BudgetCategory cat = BudgetDataManager.addRow(budget, 1, "Cast", 0);
			cat.setName("1100");
			BudgetDataManager.resetCategory(cat, 0);
			Account acc = BudgetDataManager.addRow(cat, 1, "Lead Actors", 0);
			acc.setName("1101");
			acc.getDetails().clear();
			DetailLine d = BudgetDataManager.addDetailLine(acc, 1, "Star", 0, false);
			d.setRate0(2);
			d.setRate1(1);
			d.setRate2(1);
			d.setRate3(500);
			d.setRateFormulas(new String[] { "2", "1", "1", "500" });
			BudgetDataManager.addRow(budget, 2, "Total Above-The-Line", 1);
			BudgetDataManager.attachBudget(budget);
			BudgetCalculator.recalculateAndRefresh(true);
			made[0] = budget;
		});
		return made[0];
	}

	/** The plain categories, accounts and detail lines with their totals; the import adds the manual (201) rows. */
	static String describe(Report budget) {
		StringBuilder b = new StringBuilder();
		for (Object o : budget.getCategories()) {
			BudgetCategory c = (BudgetCategory) o;
			if (c.getType() != 1)
				continue;
			b.append(c.getName()).append(' ').append(c.description).append(' ').append(c.getTotal()).append('\n');
			for (Account a : c.getLineItems())
				if (a.getType() != 201) {
					b.append(' ').append(a.getName()).append(' ').append(a.description).append(' ').append(a.getTotal()).append('\n');
					for (DetailLine d : a.getDetails())
						if (d.getType() != 201)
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
		for (int i = 0; i < 200; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				T c = search(w, type);
				if (c != null && w.isShowing())
					return c;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " never showed");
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
