package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

/**
 * File menu: new, open, reopen, close, save, import, export, comparison, sub-budget, template,
 * budget info, print and exit. A budget that was never saved has a path inside "nowhere path"; such
 * a budget is saved through Save As.
 */
public class BudgetFileMenu extends JMenu {
	public static final String NOWHERE_PATH = "nowhere path";

	public JMenuItem newBudgetItem;
	public JMenuItem createBlankBudgetItem;
	public JMenuItem openItem;
	public ReopenMenu reopenMenu;
	public JMenuItem closeItem;
	public JMenuItem closeActiveWindowItem;
	public JMenuItem closeAllButCurrentItem;
	public JMenuItem closeAllWindowsItem;
	public JMenuItem saveItem;
	public JMenuItem saveAsItem;
	public JMenuItem saveAllItem;
	public JMenu importMenu;
	public JMenuItem importItem;
	public JMenuItem mtvBudgetItem;
	public JMenu exportMenu;
	public JMenuItem exportItem;
	public JMenuItem commaDelimitedItem;
	public JMenuItem tabDelimitedItem;
	public JMenuItem otherExportItem;
	public JMenuItem classicMmbItem;
	public JMenuItem epBudgetingFileItem;
	public JMenuItem budgetComparisonItem;
	public JMenuItem createSubBudgetItem;
	public JMenuItem makeTemplateItem;
	public JMenuItem budgetInfoItem;
	public JMenuItem printSetupItem;
	public JMenuItem printPreviewItem;
	public JMenuItem printItem;
	public JMenuItem pdfItem;
	public JMenuItem exitItem;

	/** Numbers the untitled budgets of this session: Untitled1.mbd, Untitled2.mbd... */
	private int untitledCount = 0;

	private static LoggerManager.LoggerWrapper logger = null;
	static {
		logger = LoggerManager.getInstance().getLogger(BudgetFileMenu.class.getName());
	}

	public BudgetFileMenu() {
		super("File");
		setMnemonic(KeyEvent.VK_F);

		newBudgetItem = addItem("New Budget...", "common/new16.png", KeyEvent.VK_N, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("New Budget... action is performed.");
				File template = chooseFile("New Budget", AppDataSetup.templatesDir,
						new String[] { BudgetMenuBar.mbtExtension });
				if (template != null)
					openBudget(template, true);
			}
		});
		createBlankBudgetItem = addItem("Create Blank Budget", null, KeyEvent.VK_B, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Create Blank Budget action is performed.");
				openFile(new File("None"), false, false, null);
			}
		});
		openItem = addItem("Open...", "common/open16.png", KeyEvent.VK_O, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Open... action is performed.");
				String openPath = LayoutSettings.getInstance().getOpenPath();
				File file = chooseFile("Open", openPath != null ? openPath : AppDataSetup.budgetsDir,
						new String[] { BudgetMenuBar.mbdExtension, BudgetMenuBar.budgetExtension,
								BudgetMenuBar.mbtExtension, BudgetMenuBar.mmbExtension });
				if (file != null)
					openBudget(file, false);
			}
		});

		reopenMenu = LayoutSettings.getInstance().getReOpenState();
		if (reopenMenu == null) {
			reopenMenu = new ReopenMenu();
			LayoutSettings.getInstance().setReOpenState(reopenMenu);
		}
		add(reopenMenu);
		addSeparator();

		closeItem = addItem("Close", null, KeyEvent.VK_C, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Close action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame != null)
					frame.doDefaultCloseAction();
			}
		});
		closeActiveWindowItem = addItem("Close Active Window", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Close Active Window action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				// A sheet made non-closable (the topsheet, every sheet in Single Document mode) stays.
				if (frame != null && frame.getActiveSheet() != null && frame.getActiveSheet().isClosable())
					frame.getActiveSheet().doDefaultCloseAction();
			}
		});
		closeAllButCurrentItem = addItem("Close All But Current", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Close All But Current action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame == null)
					return;
				BudgetSheetFrame current = frame.getActiveSheet();
				JInternalFrame[] sheets = frame.getDesktop().getAllFrames();
				for (int i = 0; i < sheets.length; i++) {
					if (sheets[i] instanceof BudgetSheetFrame && sheets[i] != current && sheets[i].isClosable())
						sheets[i].doDefaultCloseAction();
				}
			}
		});
		closeAllWindowsItem = addItem("Close All Windows", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Close All Windows action is performed.");
				// Closes every account and detail sheet; the topsheet stays.
				BudgetInternalFrame.removeExtraSheets();
			}
		});
		addSeparator();

		saveItem = addItem("Save", "common/save16.png", KeyEvent.VK_S, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Save action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame != null)
					save(frame.getBudget());
			}
		});
		saveAsItem = addItem("Save As...", null, KeyEvent.VK_A, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Save As... action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame != null)
					saveBudgetAs(frame, frame.getBudget());
			}
		});
		saveAllItem = addItem("Save All", null, KeyEvent.VK_L, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Save All action is performed.");
				JInternalFrame[] frames = getDesktop().getAllFrames();
				for (int i = 0; i < frames.length; i++) {
					if (frames[i] instanceof BudgetInternalFrame
							&& ((BudgetInternalFrame) frames[i]).getBudget().isModified())
						save(((BudgetInternalFrame) frames[i]).getBudget());
				}
			}
		});
		addSeparator();

		importMenu = new JMenu("Import");
		importMenu.setMnemonic(KeyEvent.VK_I);
		add(importMenu);
		importItem = new JMenuItem("Import...");
		importItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Import... action is performed.");
				File file = chooseFile("Import", AppDataSetup.budgetsDir,
						new String[] { BudgetMenuBar.mmbExtension });
				// The imported budget opens untitled, so saving it never writes over the
				// classic file.
				if (file != null)
					openBudget(file, true);
			}
		});
		importMenu.add(importItem);
		mtvBudgetItem = new JMenuItem("MTV Budget...");
		mtvBudgetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("MTV Budget... action is performed.");
				ImportDialog dialog = new ImportDialog(getMainFrame());
				dialog.pack();
				EPUI.center(dialog);
				dialog.setVisible(true);
				// Only an Ok sets the budget file; the dialog names the conversion table its import
				// file and the budget its template file.
				if (dialog.getTemplateFile() != null)
					importMtv(dialog.getImportFile(), dialog.getTemplateFile());
			}
		});
		mtvBudgetItem.setVisible(EPProperties.getInstance()
				.getProperty("DISPLAY_MTV_IMPORT_UTILITY", "false").toLowerCase().trim().equals("true"));
		importMenu.add(mtvBudgetItem);

		exportMenu = new JMenu("Export");
		exportMenu.setMnemonic(KeyEvent.VK_E);
		add(exportMenu);
		exportItem = exportMenu;
		ActionListener templateExport = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info(e.getActionCommand() + " export action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame == null)
					return;
				ExportTemplateDialog dialog = new ExportTemplateDialog(getMainFrame(), frame.getBudget());
				dialog.pack();
				EPUI.center(dialog);
				dialog.setVisible(true);
			}
		};
		commaDelimitedItem = exportMenu.add("Comma Delimited...");
		commaDelimitedItem.addActionListener(templateExport);
		tabDelimitedItem = exportMenu.add("Tab Delimited...");
		tabDelimitedItem.addActionListener(templateExport);
		otherExportItem = exportMenu.add("Other...");
		otherExportItem.addActionListener(templateExport);
		exportMenu.addSeparator();
		classicMmbItem = exportMenu.add("Classic Budget File...");
		classicMmbItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Classic export action is performed.");
				if (getActiveBudgetFrame() != null)
					new ExportToMMB().prepareMMBData();
			}
		});
		epBudgetingFileItem = exportMenu.add("Previous Version Budget File...");
		epBudgetingFileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Previous version export action is performed.");
				if (getActiveBudgetFrame() != null)
					new ExportToEPBDialog(getMainFrame(), true).display();
			}
		});
		addSeparator();

		budgetComparisonItem = addItem("Budget Comparison...", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Budget Comparison... action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				BudgetComparisonDialog dialog = new BudgetComparisonDialog(getMainFrame());
				dialog.pack();
				EPUI.center(dialog);
				dialog.setVisible(true);
				// ">> Add" opens each budget in a hidden frame, which publishes its own state; the
				// frame that was active takes it back after Ok or Cancel. The comparison window Ok
				// shows is selected by now unless the progress timer closed the dialogs first; then
				// it takes back its own menus and the focus.
				if (frame != null)
					frame.internalFrameActivated(null);
				JInternalFrame shown = getDesktop().getSelectedFrame();
				if (shown instanceof BudgetComparisonFrame) {
					((BudgetComparisonFrame) shown).internalFrameActivated(null);
					shown.restoreSubcomponentFocus();
				}
			}
		});
		createSubBudgetItem = addItem("Create Sub-Budget...", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Create Sub-Budget... action is performed.");
				if (getActiveBudgetFrame() != null)
					SubsetDialog.showDialog();
			}
		});
		makeTemplateItem = addItem("Make Template", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Make Template action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame != null)
					new SubsetDialog().createTemplate(frame);
			}
		});
		budgetInfoItem = addItem("Budget Info...", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Budget Info... action is performed.");
				BudgetInternalFrame frame = getActiveBudgetFrame();
				if (frame != null) {
					// show only builds the dialog, which keeps the bounds it was last closed with.
					BudgetInfo info = new BudgetInfo();
					info.show(getMainFrame(), frame.getTitle());
					info.setVisible(true);
				}
			}
		});
		addSeparator();

		printSetupItem = addItem("Print Setup...", null, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Print Setup... action is performed.");
				PrintSetupDialog.showDialog(getMainFrame(), BudgetAppState.getInstance().getPrintSetup());
			}
		});
		printPreviewItem = addItem("Print Preview", "common/printpreview16.png", KeyEvent.VK_V, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Print Preview action is performed.");
				BudgetMenuBar.logUsage(2, 0);
			}
		});
		printItem = addItem("Print...", "common/print16.png", KeyEvent.VK_P, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Print... action is performed.");
				BudgetMenuBar.logUsage(1, 0);
			}
		});
		pdfItem = new JMenuItem("Save as PDF...", IconCache.getInstance().loadIcon("common/pdf16.png"));
		pdfItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("PDF action is performed.");
				BudgetMenuBar.logUsage(3, 0);
			}
		});
		if (!EPBudgeting.isMac())
			add(pdfItem);
		addSeparator();

		exitItem = addItem("Exit", null, KeyEvent.VK_X, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Exit action is performed.");
				quitApp();
			}
		});
	}

	private JMenuItem addItem(String text, String icon, int mnemonic, ActionListener listener) {
		JMenuItem item = add(text);
		if (icon != null)
			item.setIcon(IconCache.getInstance().loadIcon(icon));
		if (mnemonic != 0)
			item.setMnemonic(mnemonic);
		item.addActionListener(listener);
		return item;
	}

	public static void quitApp() {
		BudgetMenuBar.exitApplication();
	}

	/**
	 * Binds each item to its FILE_* command keystroke; the first Reopen item is bound by
	 * ReopenMenu itself.
	 */
	public void registerShortcuts() {
		AcceleratorManager shortcuts = AcceleratorManager.getInstance();
		shortcuts.bindAccelerator(newBudgetItem, CommandId.forName("FILE_NEW_BUDGET"));
		shortcuts.bindAccelerator(createBlankBudgetItem, CommandId.forName("FILE_CREATE_BLANK_BUDGET"));
		shortcuts.bindAccelerator(openItem, CommandId.forName("FILE_OPEN_FILE"));
		shortcuts.bindAccelerator(closeItem, CommandId.forName("FILE_CLOSE"));
		shortcuts.bindAccelerator(closeActiveWindowItem, CommandId.forName("FILE_CLOSE_ACTIVE_WINDOW"));
		shortcuts.bindAccelerator(closeAllButCurrentItem, CommandId.forName("FILE_CLOSE_ALL_BUT_CURRENT"));
		shortcuts.bindAccelerator(closeAllWindowsItem, CommandId.forName("FILE_CLOSE_ALL_WINDOWS"));
		shortcuts.bindAccelerator(saveItem, CommandId.forName("FILE_SAVE"));
		shortcuts.bindAccelerator(saveAsItem, CommandId.forName("FILE_SAVE_AS"));
		shortcuts.bindAccelerator(saveAllItem, CommandId.forName("FILE_SAVE_ALL"));
		shortcuts.bindAccelerator(importItem, CommandId.forName("FILE_IMPORT"));
		shortcuts.bindAccelerator(budgetComparisonItem, CommandId.forName("FILE_BUDGET_COMPARISON"));
		shortcuts.bindAccelerator(createSubBudgetItem, CommandId.forName("FILE_MAKE_SUBSET"));
		shortcuts.bindAccelerator(makeTemplateItem, CommandId.forName("FILE_MAKE_TEMPLATE"));
		shortcuts.bindAccelerator(budgetInfoItem, CommandId.forName("FILE_BUDGET_INFO"));
		shortcuts.bindAccelerator(printSetupItem, CommandId.forName("FILE_PRINT_SETUP"));
		shortcuts.bindAccelerator(printPreviewItem, CommandId.forName("FILE_PRINT_PREVIEW"));
		shortcuts.bindAccelerator(printItem, CommandId.forName("FILE_PRINT"));
		shortcuts.bindAccelerator(pdfItem, CommandId.forName("FILE_PDF"));
		shortcuts.bindAccelerator(exitItem, CommandId.forName("FILE_EXIT"));
	}

	/**
	 * The items that work on an open budget are enabled only while one is open; in view-only mode
	 * the saving and exporting items stay disabled.
	 */
	public void updateMenuState() {
		boolean open = getActiveBudgetFrame() != null;
		boolean editable = open && !BudgetMenuBar.isViewOnly();
		JMenuItem[] budgetItems = { closeItem, closeActiveWindowItem, closeAllButCurrentItem,
				closeAllWindowsItem, printItem, budgetInfoItem, makeTemplateItem };
		for (int i = 0; i < budgetItems.length; i++)
			budgetItems[i].setEnabled(open);
		JMenuItem[] editItems = { saveItem, saveAsItem, saveAllItem, exportMenu, createSubBudgetItem,
				printSetupItem, printPreviewItem, pdfItem };
		for (int i = 0; i < editItems.length; i++)
			editItems[i].setEnabled(editable);
		reopenMenu.setEnabled(!reopenMenu.isEmpty());
	}

	/**
	 * Called after the budget's protection changed: Save and Save All follow its read-only state;
	 * a read-only budget is saved under another name through Save As.
	 */
	public void refreshForBudget(Report budget) {
		updateMenuState();
		if (budget != null && !BudgetMenuBar.isViewOnly()) {
			boolean writable = !budget.isReadOnly();
			saveItem.setEnabled(writable);
			saveAllItem.setEnabled(writable);
		}
	}

	public ReopenMenu getReopenMenu() {
		return reopenMenu;
	}

	public JMenuItem getCloseItem() {
		return closeActiveWindowItem;
	}

	public JMenuItem getCloseOthersItem() {
		return closeAllButCurrentItem;
	}

	public JMenuItem getCloseAllItem() {
		return closeAllWindowsItem;
	}

	/**
	 * A file that does not exist yet counts as writable; an existing one must allow writing. When
	 * showMessage is true the user is told why a file cannot be written.
	 */
	public boolean isWritable(File file, boolean showMessage) {
		if (file == null || file.getPath().indexOf(NOWHERE_PATH) != -1)
			return true;
		if (!file.exists() || file.canWrite())
			return true;
		if (showMessage)
			JOptionPane.showMessageDialog(getMainFrame(), file.getPath() + " is read-only.", "Warning",
					JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/**
	 * Opens a budget file, or brings its frame to the front if it is already open. With asNew the
	 * file (a template or an imported budget) is read into a new untitled budget.
	 */
	public BudgetInternalFrame openBudget(File file, boolean asNew) {
		if (file == null || !file.exists())
			return null;
		if (!asNew) {
			BudgetInternalFrame open = findFrame(file.getPath());
			if (open != null) {
				try {
					open.setSelected(true);
				} catch (PropertyVetoException e) {
				}
				return open;
			}
		}
		BudgetInternalFrame frame = openFile(file, asNew, false, null);
		if (frame != null && !asNew) {
			reopenMenu.addRecentFile(file.getPath());
			LayoutSettings.getInstance().setOpenPath(file.getPath());
		}
		return frame;
	}

	/**
	 * Builds the budget frame of a file and shows it. The file "None" gives an empty budget; it and
	 * a file read as new (asNew) get an untitled path inside "nowhere path", named after baseName
	 * when one is given. modified marks the new budget as changed, so closing it asks to save it.
	 */
	public BudgetInternalFrame openFile(File file, boolean asNew, boolean modified, Object baseName) {
		boolean blank = "None".equals(file.getPath());
		String title;
		String path;
		if (blank || asNew) {
			untitledCount++;
			// A copy named after a budget whose name an open budget has already (an untitled one, or
			// an earlier copy) is numbered as untitled: each window has its own title and status bar.
			if (baseName != null && findFrame(NOWHERE_PATH + File.separator + baseName + BudgetMenuBar.mbdExtension) != null)
				baseName = null;
			title = (baseName != null ? baseName.toString() : "Untitled" + untitledCount)
					+ BudgetMenuBar.mbdExtension;
			path = NOWHERE_PATH + File.separator + title;
		} else {
			title = file.getName();
			path = file.getAbsolutePath();
		}

		BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
		Report budget = new Report();
		budget.setPath(path);
		budget.setCacheName(path);
		// The budget's name (prompts, Pure XML) is its file name without the extension.
		budget.setName(title.lastIndexOf('.') > 0 ? title.substring(0, title.lastIndexOf('.')) : title);
		BudgetAppState.getInstance().setStatusText(title);
		menuBar.getDocumentManager().addReport(path, budget);
		// The frame gives the budget its workbook, which the file's 4th-level sheets are read into.
		BudgetInternalFrame frame = new BudgetInternalFrame(path, budget);
		menuBar.getDocumentManager().addFrame(frame);
		if (!blank) {
			try {
				if (file.getName().toLowerCase().endsWith(BudgetMenuBar.mmbExtension))
					importClassic(budget, file);
				else
					budget.load(file);
			} catch (Exception e) {
				logger.error("Error opening " + file.getPath(), e);
				JOptionPane.showMessageDialog(getMainFrame(), "Unable to open " + file.getPath(), "Error",
						JOptionPane.ERROR_MESSAGE);
				// dispose fires the one closed event; setClosed would fire a second one after it.
				// The frame's count of open budgets is given back, as closing it would.
				BudgetAppState.getInstance().decreaseOffsetX(1);
				frame.dispose();
				return null;
			}
			// A protected budget opens only once its password is given, as a classic import asks.
			if (budget.getPassword() != null
					&& !BudgetInternalFrame.checkPassword(getMainFrame(), budget.getBudgetName(), budget.getPassword())) {
				BudgetAppState.getInstance().decreaseOffsetX(1);
				frame.dispose();
				return null;
			}
			if (asNew)
				budget.setPath(path);
		}
		if (blank) {
			// Every budget has a base currency: US dollars, as the classic import falls back on.
			CurrencyFormat base = new CurrencyFormat("US", "United States Dollars", "$", 1.0D, 0);
			base.setBase(true);
			budget.getSettings().setBaseCurrency(base);
			budget.getSettings().setConversionCurrency(base);
			budget.getCurrencies().put(base.getName(), base);
			// One plain category, then the Total Fringes and Grand Total rows the totals are read from.
			BudgetDataManager.createCategory(budget, BudgetLine.TYPE_PLAIN, null, 0);
			BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL_FRINGES, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_TOTAL_FRINGES), 1);
			BudgetDataManager.createCategory(budget, BudgetLine.CODE_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.TOPSHEET_SECTION_INDEX, CaptionDialog.TOPSHEET_GRAND_TOTAL), 2);
		}

		menuBar.addInternalFrame(frame);
		// A classic budget's totals are computed once it is active, as the MTV import's are.
		if (!blank && file.getName().toLowerCase().endsWith(BudgetMenuBar.mmbExtension))
			BudgetCalculator.recalculateAndRefresh(true);
		// Showing the frame gives a budget without groups its default group, which marks it changed.
		if (blank || modified)
			budget.setModified(modified);
		updateMenuState();
		return frame;
	}

	/**
	 * Converts the budget with the conversion table (MTV import) and opens the result as a new
	 * untitled budget. A refused table or an aborted conversion opens nothing.
	 */
	private void importMtv(File table, File budgetFile) {
		TemplateImporter importer = new TemplateImporter(table, budgetFile);
		try {
			importer.runImport();
		} catch (Exception e) {
			logger.error("MTV import of " + budgetFile.getPath() + " failed", e);
			return;
		}
		BudgetInternalFrame frame = importer.getBudgetData();
		Report budget = frame.getBudget();
		untitledCount++;
		String title = "Untitled" + untitledCount + BudgetMenuBar.mbdExtension;
		String path = NOWHERE_PATH + File.separator + title;
		budget.setPath(path);
		budget.setCacheName(path);
		budget.setName(title.substring(0, title.lastIndexOf('.')));
		budget.setModified(true);
		frame.setTitle(title + " - " + NOWHERE_PATH);
		frame.setCacheKey(title);
		BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
		menuBar.getDocumentManager().addReport(path, budget);
		menuBar.getDocumentManager().addFrame(frame);
		menuBar.addInternalFrame(frame);
		// The converted categories are new, so their totals are computed once the budget is active.
		BudgetCalculator.recalculateAndRefresh(true);
		updateMenuState();
	}

	/**
	 * Reads a classic binary budget: the reader's worker writes it as XML into a pipe, which the
	 * classic handler parses; importAll then builds the budget.
	 */
	static void importClassic(Report budget, File file) throws Exception {
		MmbReader reader = new MmbReader(file.getPath());
		ProgressDialog progress = new ProgressDialog(getMainFrame(), "Import " + file.getName(), false,
				new PipedInputStream(reader.getOutput()), (int) file.length());
		try {
			reader.getWorker().start();
			SAXParser parser = new SAXParser();
			parser.setContentHandler(new ClassicMmbXmlHandler(budget, progress));
			parser.parse(new InputSource(progress.getSource()));
			if (!((ClassicMmbXmlHandler) parser.getContentHandler()).importAll())
				throw new IOException(file.getPath() + " was not imported");
		} finally {
			progress.close();
		}
	}

	/**
	 * Saves the budget in place, or through Save As when it was never saved or is read-only.
	 */
	public void save(Report budget) {
		if (budget == null)
			return;
		if (budget.getFilePath() == null || budget.getFilePath().indexOf(NOWHERE_PATH) != -1
				|| budget.isReadOnly()) {
			saveBudgetAs(findFrame(budget), budget);
		} else {
			saveBudget(budget);
		}
	}

	public void saveAs(BudgetInternalFrame frame, Report budget) {
		saveBudgetAs(frame, budget);
	}

	/**
	 * Writes the budget to its own file and clears its modified flag.
	 */
	public void saveBudget(Report budget) {
		File file = new File(budget.getFilePath());
		if (budget.getFilePath().indexOf(NOWHERE_PATH) != -1) {
			saveBudgetAs(findFrame(budget), budget);
			return;
		}
		if (!isWritable(file, true))
			return;
		try {
			budget.save(file, false, false);
			reopenMenu.addRecentFile(file.getPath());
		} catch (Exception e) {
			logger.error("Error saving " + file.getPath(), e);
			JOptionPane.showMessageDialog(getMainFrame(), "Unable to save " + file.getPath(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Asks for a new budget file (.mbd, or .mbt for a template), refusing a file open in another
	 * frame, then saves the budget there and renames its frame and sheets.
	 */
	public void saveBudgetAs(BudgetInternalFrame frame, Report budget) {
		if (budget == null)
			return;
		String oldPath = budget.getFilePath();
		String startDir = AppDataSetup.budgetsDir;
		if (oldPath != null && oldPath.indexOf(NOWHERE_PATH) == -1)
			startDir = new File(oldPath).getParent();
		JFileChooser chooser = createChooser("Save As", startDir,
				new String[] { BudgetMenuBar.mbdExtension, BudgetMenuBar.mbtExtension });
		if (oldPath != null)
			chooser.setSelectedFile(new File(startDir, new File(oldPath).getName()));
		if (chooser.showSaveDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(BudgetMenuBar.mbdExtension)
				&& !file.getName().toLowerCase().endsWith(BudgetMenuBar.mbtExtension))
			file = new File(file.getPath() + BudgetMenuBar.mbdExtension);
		BudgetInternalFrame other = findFrame(file.getAbsolutePath());
		if (other != null && other != frame) {
			JOptionPane.showMessageDialog(getMainFrame(), file.getName() + " is open in another window.",
					"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (file.exists() && JOptionPane.showConfirmDialog(getMainFrame(), file.getPath()
				+ " already exists.\nDo you want to replace it?", "Save As", JOptionPane.YES_NO_OPTION) != 0)
			return;
		if (!isWritable(file, true))
			return;

		String oldName = oldPath != null ? new File(oldPath).getName() : budget.getDisplayName();
		try {
			budget.save(file.getAbsoluteFile(), false, false);
		} catch (Exception e) {
			logger.error("Error saving " + file.getPath(), e);
			JOptionPane.showMessageDialog(getMainFrame(), "Unable to save " + file.getPath(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		budget.setName(file.getName().substring(0, file.getName().length() - BudgetMenuBar.mbdExtension.length()));
		if (frame != null) {
			frame.setTitle(file.getName() + " - " + file.getParent());
			frame.renameSheets(oldName, file);
		}
		reopenMenu.addRecentFile(file.getAbsolutePath());
		LayoutSettings.getInstance().setOpenPath(file.getAbsolutePath());
		refreshForBudget(budget);
	}

	private BudgetInternalFrame findFrame(String path) {
		JInternalFrame[] frames = getDesktop().getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof BudgetInternalFrame) {
				Report budget = ((BudgetInternalFrame) frames[i]).getBudget();
				if (budget != null && budget.getFilePath() != null
						&& new File(budget.getFilePath()).getAbsolutePath().equals(new File(path).getAbsolutePath()))
					return (BudgetInternalFrame) frames[i];
			}
		}
		return null;
	}

	private BudgetInternalFrame findFrame(Report budget) {
		JInternalFrame[] frames = getDesktop().getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof BudgetInternalFrame && ((BudgetInternalFrame) frames[i]).getBudget() == budget)
				return (BudgetInternalFrame) frames[i];
		}
		return null;
	}

	private BudgetInternalFrame getActiveBudgetFrame() {
		JDesktopPane desktop = getDesktop();
		if (desktop == null)
			return null;
		JInternalFrame selected = desktop.getSelectedFrame();
		if (selected instanceof BudgetInternalFrame)
			return (BudgetInternalFrame) selected;
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof BudgetInternalFrame)
				return (BudgetInternalFrame) frames[i];
		}
		return null;
	}

	private static JDesktopPane getDesktop() {
		return BudgetAppState.getInstance().getDesktopPane();
	}

	private static JFrame getMainFrame() {
		return BudgetAppState.getInstance().getMainFrame();
	}

	private File chooseFile(String title, String directory, String[] extensions) {
		JFileChooser chooser = createChooser(title, directory, extensions);
		if (chooser.showOpenDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}

	private static JFileChooser createChooser(String title, String directory, String[] extensions) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		final BudgetMenuBar.SuffixFileFilter suffixes = extensions.length > 1
				? new BudgetMenuBar.PfmFileFilter(extensions) : new BudgetMenuBar.SuffixFileFilter(extensions);
		final StringBuffer description = new StringBuffer();
		for (int i = 0; i < extensions.length; i++)
			description.append(i == 0 ? "*" : ", *").append(extensions[i]);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || suffixes.accept(f.getParentFile(), f.getName());
			}

			public String getDescription() {
				return description.toString();
			}
		});
		return chooser;
	}
}
