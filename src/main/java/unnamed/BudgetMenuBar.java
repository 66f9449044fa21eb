package unnamed;

import com.apple.eio.FileManager;
import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class BudgetMenuBar
        extends JMenuBar
        implements ValueListener {

    public static final String viewModeProperty = "GeneralMenuBar.ViewMode";
    private static boolean viewOnly = false;
    private BudgetAppState appContext = BudgetAppState.getInstance();
    private LayoutSettings settings = LayoutSettings.getInstance();
    private int lastWindowMode = 0;
    private boolean fullMenusShown = false;
    private final JFrame mainFrame = appContext.getMainFrame();
    private ApplyFringeDialog currentBudgetFrame = null;
    private ApplyGroupDialog currentReportFrame = null;
    private DocumentFrame currentFrame = null;
    private FormulaDialog currentWindow = null;
    public boolean lockedMenus = false;
    public boolean readOnlyMode = false;
    public boolean dirtyState = false;
    public boolean globalsDialogOpen = false;
    public WorksheetMenu worksheetMenu = null;
    // The sheet refresh threads stop on a cancel request here unless they are the active worker.
    private final ProcessState threadState = new ProcessState(0);
    public final JDesktopPane desktop = appContext.getDesktopPane();
    public BudgetFileMenu fileMenu;
    public EditMenu viewMenu;
    public OptionsMenu optionsMenu;
    public FormatMenu toolsMenu;
    public ToolsMenu budgetMenu;
    public SetupMenu accountMenu;
    public DataMenu transactionMenu;
    public GotoMenu dataMenu;
    public WorksheetMenu2 navigationMenu;
    public LibraryMenu windowListMenu;
    public ConnectMenu debugMenu;
    public ShortcutsMenu searchMenu;
    public WindowMenu recentFilesMenu;
    public HelpMenu printMenu;
    public JMenu inHouseMenu;
    public JMenu testMenu;
    public JColorChooser colorChooser;
    public SpreadsheetPanel focusedFrame = null;
    public WorkBook selectionState = null;
    public BudgetDataManager documentManager = null;
    // Other names under which callers read the document manager; set with it in the constructor.
    public BudgetDataManager registry = null;
    public BudgetDataManager dataManager = null;
    public BudgetDataManager reportHolder = null;
    public BudgetDataManager documents = null;
    public BudgetDataManager budgetPanel = null;
    public BudgetDataManager workspace = null;
    public BudgetDataManager budgetView = null;
    public BudgetDataManager activeDocument = null;
    public BudgetDataManager model = null;
    public BudgetDataManager projectData = null;
    public BudgetDataManager budgetHolder = null;
    public BudgetDataManager reportPanel = null;
    public BudgetDataManager reportView = null;
    public BudgetDataManager frameList = null;
    public BudgetDataManager pager = null;
    public BudgetDataManager budgetManager = null;
    public BudgetDataManager session = null;
    public BudgetDataManager sheetCache = null;
    public BudgetDataManager statusSettings = null;
    public BudgetDataManager holder = null;
    public BudgetDataManager rootPane = null;
    public BudgetDataManager sheetSection = null;
    public BudgetDataManager budget = null;
    public BudgetDataManager activePane = null;
    public BudgetDataManager budgetTabs = null;
    public BudgetDataManager frameHolder = null;
    public BudgetDataManager accounts = null;
    public BudgetDataManager statusPanel = null;
    public WindowManager desktopManager = null;
    public LabeledPanel memoryMonitor;
    public static boolean debugMode = true;
    public JFrame secondaryFrame;
    public MainToolBar toolBar;
    public ColorIcon appState = new ColorIcon();
    public int modeView = 1;
    public int modeEdit = 2;
    public int modeAdmin = 3;
    private boolean suspended = false;
    private boolean saving = false;
    private boolean loading = false;

    /**
     * @return the editable
     */
    public synchronized boolean isEditable() {
        return !suspended && !saving && !loading;
    }

    public synchronized void setSuspended(boolean val) {
        this.suspended = val;
    }

    public synchronized void setSaving(boolean val) {
        this.saving = val;
    }

    public synchronized void setLoading(boolean val) {
        this.loading = val;
    }
    
    public static final String budgetExtension = ".epb";
    public static final String mbdExtension = ".mbd";
    public static final String mmbExtension = ".mmb";
    public static final String mbtExtension = ".mbt";
    public static final String lastOpenedSuffix = "_Last_Opened";
    public static final String lastSavedSuffix = "_Last_Saved";
    public static final String autoSavedSuffix = "_Auto_Saved";
    private static final SuffixFileFilter budgetFileFilter = new PfmFileFilter(
            new String[]{budgetExtension, mbdExtension, mmbExtension, mbtExtension});
    private static final SuffixFileFilter testFileFilter = new SuffixFileFilter(
            new String[]{mbtExtension});
    private final String viewOnlyTooltip = "View-Only : Any changes cannot be saved.";
    public static int preferredWidth = 22;
    public static int preferredHeight = 22;

    public BudgetMenuBar() {
        super();
        
        appContext.setStatusBar(this);
        toolBar = new MainToolBar();

        // Construct menu items before adding them to frame
        MenuFocusListener focusListener = new MenuFocusListener();

        optionsMenu = new OptionsMenu();
        optionsMenu.addMenuListener(focusListener);
        documentManager = new BudgetDataManager();
        registry = dataManager = reportHolder = documents = budgetPanel = workspace = budgetView = activeDocument = model = projectData = budgetHolder = reportPanel = reportView = frameList = pager = documentManager;
        budgetManager = session = sheetCache = statusSettings = holder = rootPane = sheetSection = budget = activePane = budgetTabs = frameHolder = accounts = statusPanel = documentManager;
        desktopManager = new WindowManager(documentManager);
        fileMenu = new BudgetFileMenu();
        fileMenu.addMenuListener(focusListener);
        viewMenu = new EditMenu();
        viewMenu.addMenuListener(focusListener);
        budgetMenu = new ToolsMenu();
        budgetMenu.addMenuListener(focusListener);
        recentFilesMenu = new WindowMenu();
        recentFilesMenu.addMenuListener(focusListener);
        printMenu = new HelpMenu();
        printMenu.addMenuListener(focusListener);
        toolsMenu = new FormatMenu();
        toolsMenu.addMenuListener(focusListener);
        accountMenu = new SetupMenu();
        accountMenu.addMenuListener(focusListener);
        transactionMenu = new DataMenu();
        transactionMenu.addMenuListener(focusListener);
        dataMenu = new GotoMenu();
        dataMenu.addMenuListener(focusListener);
        navigationMenu = new WorksheetMenu2();
        navigationMenu.addMenuListener(focusListener);
        windowListMenu = new LibraryMenu();
        windowListMenu.addMenuListener(focusListener);
        searchMenu = new ShortcutsMenu();
        searchMenu.addMenuListener(focusListener);
        colorChooser = new JColorChooser();

        // Add items to frame
        if (EPBudgeting.isMac()) {
            this.add(this.fileMenu);
            this.add(this.viewMenu);
            this.add(this.optionsMenu);
            this.add(this.toolsMenu);
            this.add(this.budgetMenu);
            this.add(this.accountMenu);
            this.add(this.transactionMenu);
            this.add(this.searchMenu);
            this.add(this.navigationMenu);
            this.add(this.windowListMenu);
            this.add(this.dataMenu);
            this.add(this.recentFilesMenu);
            this.add(this.printMenu);
            if (this.testMenu != null)
                this.add(this.testMenu);
            this.inHouseMenu = createInHouseMenu();
            if (this.inHouseMenu != null)
                this.add(this.inHouseMenu);
            this.toolBar.setVisible(false);
            // refresh the state of all menus

            fileMenu.updateMenuState();
            viewMenu.refreshMenuState();
            budgetMenu.updateEnabledState();
            recentFilesMenu.updateEnabledState();
            optionsMenu.refresh();
            toolsMenu.updateEnabled();
            transactionMenu.refreshMenuState();
            dataMenu.refreshItemStates();
            accountMenu.refresh();
            navigationMenu.updateMenuState();
            searchMenu.refreshEnabledState();
            windowListMenu.updateVisibility();
            enableAllItems(this.printMenu);
            enableAllItems(this.inHouseMenu);
            enableAllItems(this.testMenu);

            for (Component component : getComponents()) {
                if (component instanceof JMenu) {
                    ((JMenu) component).setMnemonic(0);
                }
            }
        } else {
            this.add(this.fileMenu);
            this.add(this.viewMenu);
            this.add(this.optionsMenu);
            this.add(this.budgetMenu);
            this.add(this.windowListMenu);
            this.add(this.recentFilesMenu);
            this.add(this.printMenu);
            this.testMenu = this.createTestMenu();
            if (this.testMenu != null) {
                this.add(this.testMenu);
                this.testMenu.addMenuListener(
                    new MenuListener() {

                        public void menuSelected(MenuEvent event) {
                        }

                        public void menuDeselected(MenuEvent event) {
                        }

                        public void menuCanceled(MenuEvent event) {
                            requestFocusOnFrame();
                        }
                    });
            }
            this.inHouseMenu = createInHouseMenu();
            if (this.inHouseMenu != null) {
                this.add(this.inHouseMenu);
                this.inHouseMenu.addMenuListener(
                        new MenuListener() {

                            public void menuSelected(MenuEvent event) {
                            }

                            public void menuDeselected(MenuEvent event) {
                            }

                            public void menuCanceled(MenuEvent event) {
                                requestFocusOnFrame();
                            }
                        });
            }
            // Set all menu items to a known state
            fileMenu.updateMenuState();
            optionsMenu.refresh();
            viewMenu.refreshMenuState();
            budgetMenu.updateEnabledState();
            windowListMenu.updateVisibility();
            recentFilesMenu.updateEnabledState();
        }


        // sync sheet check boxes
        EPBudgeting.getEventBus().fire(BooleanEventListener.class, BooleanEvent.ACTION_AUTOCOMPLETE_UNITS, new BooleanEvent(new Boolean(optionsMenu.unitsItem.getState())));
        EPBudgeting.getEventBus().fire(BooleanEventListener.class, BooleanEvent.ACTION_AUTOCOMPLETE_RATES, new BooleanEvent(new Boolean(optionsMenu.ratesItem.getState())));
        EPBudgeting.getEventBus().fire(BooleanEventListener.class, BooleanEvent.ACTION_AUTOCOMPLETE_AMOUNT, new BooleanEvent(new Boolean(optionsMenu.amountItem.getState())));
        EPBudgeting.getEventBus().fire(BooleanEventListener.class, BooleanEvent.ACTION_AUTOCOMPLETE_X, new BooleanEvent(new Boolean(optionsMenu.autoCompleteXItem.getState())));
        EPBudgeting.getEventBus().fire(SheetEventListener.class, 1, new SheetEvent(new Boolean(optionsMenu.unitsItem.getState())));
        EventBus.getInstance().subscribe(this);
    }

    /**
     * remove menu selection backgrounds
     *
     * @param event a ValueEvent
     */
    @Override
    public void onValueChanged(ValueEvent event) {
        if (!(event.getValue() instanceof JMenu)) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }

    /**
     * @return whether budgets are shown view-only.
     */
    public static boolean isViewOnly() {
        return viewOnly;
    }

    public static void setViewOnly(boolean viewOnly) {
        boolean oldViewOnly = BudgetMenuBar.viewOnly;
        BudgetMenuBar.viewOnly = viewOnly;
        BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
        if (menuBar != null) {
            menuBar.firePropertyChange(
                    BudgetMenuBar.viewModeProperty,
                    oldViewOnly,
                    viewOnly);
        }
    }

    public void refreshMenuState() {
        // Enable menu items as applicable
        updateMenuEnablement();
    }

    public static void enableUnlessViewOnly(JComponent item) {
        if (item != null) {
            item.setEnabled(!viewOnly);
        }
    }

    public static void enableAllUnlessViewOnly(JComponent[] items) {
        if (items != null) {
            for (JComponent item : items) {
                BudgetMenuBar.enableUnlessViewOnly(item);
            }
        }
    }

    public ApplyFringeDialog getActiveBudgetFrame() {
        if (this.currentBudgetFrame != null && !this.currentBudgetFrame.isVisible()) {
            return null;
        } else {
            return this.currentBudgetFrame;
        }
    }

    public final ApplyFringeDialog getCurrentBudgetFrame() {
        return this.currentBudgetFrame;
    }

    public final void setCurrentBudgetFrame(ApplyFringeDialog currentBudgetFrame) {
        this.currentBudgetFrame = currentBudgetFrame;
        if (this.currentBudgetFrame != null) {
            // adds parent window to open windows list
            this.appContext.getOpenWindows().add(this.currentBudgetFrame);
        }
    }

    public ApplyGroupDialog getActiveReportFrame() {
        if (this.currentReportFrame != null && !this.currentReportFrame.isVisible()) {
            return null;
        } else {
            return this.currentReportFrame;
        }
    }

    public final ApplyGroupDialog getCurrentReportFrame() {
        return this.currentReportFrame;
    }

    public void setCurrentReportFrame(ApplyGroupDialog currentReportFrame) {
        this.currentReportFrame = currentReportFrame;
        if (this.currentReportFrame != null) {
            // adds parent window to open windows list
            this.appContext.getOpenWindows().add(this.currentReportFrame);
        }
    }

    public DocumentFrame getActiveFrame() {
        if (this.currentFrame != null && !this.currentFrame.isVisible()) {
            return null;
        } else {
            return this.currentFrame;
        }
    }

    public final DocumentFrame getCurrentFrame() {
        return this.currentFrame;
    }

    public void setCurrentFrame(DocumentFrame currentFrame) {
        this.currentFrame = currentFrame;
        if (this.currentFrame != null) {
            // adds parent window to open windows list
            this.appContext.getOpenWindows().add(this.currentFrame);
        }

    }

    public final void setCurrentWindow(FormulaDialog currentWindow) {
        this.currentWindow = currentWindow;
        if (this.currentWindow != null) {
            // adds parent window to open windows list
            this.appContext.getOpenWindows().add(this.currentWindow);
        }
    }

    private final JMenu createTestMenu() {
        String TEST_MENU_CLASSES = "TEST_MENU_CLASSES";
        JMenu testMenu = null;
        EPProperties properties = EPProperties.getInstance();
        String classList = properties.getProperty(TEST_MENU_CLASSES, (String) null);
        if (classList == null) {
            return testMenu;
        } else {
            testMenu = new JMenu("Test");
        }
        StringTokenizer tokenizer = new StringTokenizer(classList, ";");
        while (tokenizer.hasMoreTokens()) {
            String className = tokenizer.nextToken().trim();
            Class testClass = null;
            try {
                testClass = Class.forName(className);
                JMenu item = (JMenu) testClass.newInstance();
                testMenu.add(item);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        //return null menu if no menuitems exist
        return testMenu.getItemCount() > 0 ? testMenu : null;
    }

    private final JMenu createInHouseMenu() {
        String SHOW_INHOUSE_MENU = "SHOW_INHOUSE_MENU";
        InHouseMenu inHouseMenu = null;
        EPProperties properties = EPProperties.getInstance();
        String showMenu = properties.getProperty(SHOW_INHOUSE_MENU, (String) null);
        if (showMenu != null && showMenu.equalsIgnoreCase("T")) {
            inHouseMenu = new InHouseMenu();
        }
        return inHouseMenu;
    }

    public OptionsMenu getOptionsMenu() {
        return optionsMenu;
    }

    public void setOptionsMenu(OptionsMenu optionsMenu) {
        this.optionsMenu = optionsMenu;
    }

    public WorksheetMenu2 getNavigationMenu() {
        return navigationMenu;
    }

    public WindowManager getDesktopManager() {
        return desktopManager;
    }

    public void setDesktopManager(WindowManager desktopManager) {
        this.desktopManager = desktopManager;
    }

    public void setNavigationMenu(WorksheetMenu2 navigationMenu) {
        this.navigationMenu = navigationMenu;
    }

    public ConnectMenu getDebugMenu() {
        return debugMenu;
    }

    public void setDebugMenu(ConnectMenu debugMenu) {
        this.debugMenu = debugMenu;
    }

    public ShortcutsMenu getSearchMenu() {
        return searchMenu;
    }

    public void setSearchMenu(ShortcutsMenu searchMenu) {
        this.searchMenu = searchMenu;
    }

    public EditMenu getViewMenu() {
        return viewMenu;
    }

    public void setViewMenu(EditMenu viewMenu) {
        this.viewMenu = viewMenu;
    }

    public ToolsMenu getBudgetMenu() {
        return budgetMenu;
    }

    public void setBudgetMenu(ToolsMenu budgetMenu) {
        this.budgetMenu = budgetMenu;
    }

    public DataMenu getTransactionMenu() {
        return transactionMenu;
    }

    public void setTransactionMenu(DataMenu transactionMenu) {
        this.transactionMenu = transactionMenu;
    }

    public MainToolBar getToolBar() {
        return toolBar;
    }

    public void refreshAllMenus() {
        // Refresh all menu items now that ini file has been read

        fileMenu.registerShortcuts();
        viewMenu.bindEditActions();
        budgetMenu.localizeItems();
        accountMenu.resetShortcuts();
        transactionMenu.bindShortcuts();
        transactionMenu.comparisonMenu.registerShortcut();
        dataMenu.registerShortcuts();
        navigationMenu.updateShortcuts();
        windowListMenu.refresh();
        searchMenu.applyKeyBindings();
        printMenu.registerContentsShortcut();
    }

    public static boolean canPaste(JInternalFrame w) {
        if (System.getSecurityManager() != null) {
            try {
                System.getSecurityManager().checkPermission(new java.awt.AWTPermission("accessClipboard"));
            } catch (SecurityException ex) {
                if (EPBudgeting.verbose) {
                    System.out.println("security exception");
                }
                return false;
            }
        }

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String clipboardData = "";

        // Retrieve clipboard contents
        try {
            if (clipboard.getContents(null) != null
                    && clipboard.getContents(null).isDataFlavorSupported(DataFlavor.stringFlavor)) {
                clipboardData = (String) clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor);
            }
        } catch (UnsupportedFlavorException ex) {
            clipboardData = "";
            ex.printStackTrace();
        } catch (IOException ex) {
            clipboardData = "";
            ex.printStackTrace();
        }

        return (w instanceof SheetFrame)
                && (clipboard.getContents(null) != null)
                && !clipboardData.equals("");
    }

    public static void exitApplication() {
        ((EPBudgeting) BudgetAppState.getInstance().getMainFrame()).exitApplication();
    }

    public void updateMenuEnablement() {
        // Disable editing menu items in view-only mode
        
        toolBar.saveButton.setEnabled(!isViewOnly());

        fileMenu.saveAllItem.setEnabled(!isViewOnly());
        fileMenu.saveAsItem.setEnabled(!isViewOnly());
        fileMenu.saveItem.setEnabled(!isViewOnly());
        fileMenu.commaDelimitedItem.setEnabled(!isViewOnly());
        fileMenu.tabDelimitedItem.setEnabled(!isViewOnly());
        fileMenu.otherExportItem.setEnabled(!isViewOnly());
        fileMenu.classicMmbItem.setEnabled(!isViewOnly());
        fileMenu.epBudgetingFileItem.setEnabled(!isViewOnly());
        fileMenu.exportItem.setEnabled(!isViewOnly());
        fileMenu.importItem.setEnabled(!isViewOnly());
        fileMenu.printPreviewItem.setEnabled(!isViewOnly());
        fileMenu.printSetupItem.setEnabled(!isViewOnly());

        toolBar.groupsButton.setEnabled(true);
        fileMenu.printItem.setEnabled(true);

        toolBar.topsheetButton.setEnabled(!isViewOnly());
        viewMenu.refreshMenuState();

        transactionMenu.noteItem.setEnabled(!isViewOnly());
        transactionMenu.makeFringeItem.setEnabled(!isViewOnly());
        transactionMenu.removeFringeItem.setEnabled(!isViewOnly());

        this.transactionMenu.showFringeTotalItem.setEnabled(!isViewOnly());
        this.transactionMenu.showNetTotalItem.setEnabled(!isViewOnly());

        navigationMenu.newSheetItem.setEnabled(!isViewOnly());
        navigationMenu.deleteSheetItem.setEnabled(!isViewOnly());

        searchMenu.createItem.setEnabled(!isViewOnly());
        optionsMenu.saveReminderItem.setEnabled(!isViewOnly());

        if (!EPBudgeting.isMac()) {
            toolBar.detailButton.setEnabled(!isViewOnly());
            fileMenu.pdfItem.setEnabled(!isViewOnly());
        }

		EPProperties properties = EPProperties.getInstance();
		String propertyValue = 	properties.getProperty("DISPLAY_MTV_IMPORT_UTILITY", "false");
		if (propertyValue.toLowerCase().trim().equals("true"))
		{

	    	fileMenu.importMenu.setEnabled(!isViewOnly());
	    	fileMenu.mtvBudgetItem.setEnabled(!isViewOnly());
		}

		int numImportItems = fileMenu.importMenu.getMenuComponentCount();
	    if (numImportItems>0)
	    {
	    	int enabledItems = 0;
	    	for (int i=0; i< numImportItems; i++)
	    	{
	    		Component c = fileMenu.importMenu.getMenuComponent(i);
	    		if ((c != null) && c.isEnabled())
	    		{
	    			enabledItems++;
	    			break;
	    		}
	    	}
	    	if (enabledItems>0)
	    	{
			    fileMenu.importMenu.setEnabled(!isViewOnly());
	    	}

	    }
	    
	    updateReportMenuEnablement();

    }

    public void updateReportMenuEnablement() {

    		fileMenu.exportMenu.setEnabled(!isViewOnly());

    		fileMenu.budgetComparisonItem.setEnabled(!isViewOnly());
    		fileMenu.createSubBudgetItem.setEnabled(!isViewOnly());
    		fileMenu.budgetInfoItem.setEnabled(!isViewOnly());
    	
        }

    public void updateSaveMenuState() {
        if (!isViewOnly() && documentManager != null && documentManager.getCurrentBudget() != null) {

            toolBar.saveButton.setEnabled(!documentManager.getCurrentBudget().isReadOnly());
            if (documentManager.getCurrentBudget().isReadOnly()) {
                toolBar.saveButton.setToolTipText("View-Only : Any changes cannot be saved.");
            } else {
                toolBar.saveButton.setToolTipText("Save Active Budget");
            }

            fileMenu.saveAllItem.setEnabled(!documentManager.getCurrentBudget().isReadOnly());
            fileMenu.saveAsItem.setEnabled(!documentManager.getCurrentBudget().isReadOnly());
            fileMenu.saveItem.setEnabled(!documentManager.getCurrentBudget().isReadOnly());
        }
    }

    public static void logUsage(int i, int opReportType) {
        BudgetAppState ctx = BudgetAppState.getInstance();
        ReportValidator validator = new ReportValidator(ctx.getMainFrame(), ctx.getPrintSetup());
        if (!validator.generate()) {
            return;
        }
        ReportGenerator generator = ReportGenerator.getInstance();
        generator.setReportType(i);
        generator.generateInBackground(ctx.getMainFrame(), opReportType);
    }

    public void forwardToSearchMenu(ShortcutManager mgr) {
        searchMenu.setShortcutsDialog(mgr);
    }

    public void restoreRefreshState() {
        if (EPBudgeting.isMac()) {
            this.toolBar.setVisible(true);
            fileMenu.updateMenuState();
            viewMenu.refreshMenuState();
            budgetMenu.updateEnabledState();
            recentFilesMenu.updateEnabledState();
            optionsMenu.refresh();
            toolsMenu.updateEnabled();
            transactionMenu.refreshMenuState();
            dataMenu.refreshItemStates();
            accountMenu.refresh();
            navigationMenu.updateMenuState();
            searchMenu.refreshEnabledState();
            windowListMenu.updateVisibility();
            enableAllItems(this.printMenu);
            enableAllItems(this.inHouseMenu);
            enableAllItems(this.testMenu);
        } else if (this.appContext.getOffsetX() > 0 || this.appContext.getWindowCount() > 0) {
            if (!this.fullMenusShown) {
                if (EPBudgeting.verbose) {
                    System.out.println("Do Full Blown");
                }
                this.removeAll();
                this.add(this.fileMenu);
                this.add(this.viewMenu);
                this.add(this.optionsMenu);
                this.add(this.toolsMenu);
                this.add(this.budgetMenu);
                this.add(this.accountMenu);
                this.add(this.transactionMenu);
                this.add(this.searchMenu);
                this.add(this.navigationMenu);
                this.add(this.windowListMenu);
                this.add(this.dataMenu);
                this.add(this.recentFilesMenu);
                this.add(this.printMenu);
                if (this.testMenu != null) {
                    this.add(this.testMenu);
                }
                if (this.inHouseMenu != null) {
                    this.add(this.inHouseMenu);
                }
                this.toolBar.setVisible(true);
                this.fullMenusShown = true;
            }
            if (this.appContext.getActiveApp() != this.lastWindowMode) {
                fileMenu.updateMenuState();
                viewMenu.refreshMenuState();
                budgetMenu.updateEnabledState();
                recentFilesMenu.updateEnabledState();
                optionsMenu.refresh();
                toolsMenu.updateEnabled();
                transactionMenu.refreshMenuState();
                dataMenu.refreshItemStates();
                accountMenu.refresh();
                navigationMenu.updateMenuState();
                searchMenu.refreshEnabledState();
                windowListMenu.updateVisibility();
                enableAllItems(this.printMenu);
                enableAllItems(this.inHouseMenu);
                enableAllItems(this.testMenu);
            }
        }
    }

    public void hideMenusWhenEmpty() {
        if (this.appContext.getOffsetX() <= 0
                && this.appContext.getOffsetY() <= 0
                && this.appContext.getWindowCount() <= 0) {
            // Update state for mode switch
            this.appContext.setActiveApp(0);

            if (EPBudgeting.isMac()) {
                fileMenu.updateMenuState();
                viewMenu.refreshMenuState();
                budgetMenu.updateEnabledState();
                recentFilesMenu.updateEnabledState();
                optionsMenu.refresh();
                toolsMenu.updateEnabled();
                transactionMenu.refreshMenuState();
                dataMenu.refreshItemStates();
                accountMenu.refresh();
                navigationMenu.updateMenuState();
                searchMenu.refreshEnabledState();
                windowListMenu.updateVisibility();
                enableAllItems(this.printMenu);
                enableAllItems(this.inHouseMenu);
                enableAllItems(this.testMenu);
            } else {
                this.removeAll();
                this.add(this.fileMenu);
                this.add(this.viewMenu);
                this.add(this.optionsMenu);
                this.add(this.budgetMenu);
                this.add(this.windowListMenu);
                this.add(this.recentFilesMenu);
                this.add(this.printMenu);
                if (this.testMenu != null) {
                    this.add(this.testMenu);
                }
                if (this.inHouseMenu != null) {
                    this.add(this.inHouseMenu);
                }

                fileMenu.updateMenuState();
                viewMenu.refreshMenuState();
                budgetMenu.updateEnabledState();
                windowListMenu.updateVisibility();
                recentFilesMenu.updateEnabledState();
                optionsMenu.refresh();
            }

            this.toolBar.setVisible(false);
            this.fullMenusShown = false;
        }
    }

    /**
     * Updates tool bar and menu enablement for the active window mode.
     */
    public void updateMenusForMode() {
        if (this.appContext.getOffsetX() > 0
                || this.appContext.getWindowCount() > 0) {
            switch (this.appContext.getActiveApp()) {
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                    this.toolBar.setToolBarEnabled(true);
                    this.updateMenuEnablement();
                    break;

                case 2:
                case 3:
                    this.toolBar.setToolBarEnabled(false);
                    break;

                case 8:
                    this.toolBar.setToolBarEnabled(false);
                    this.updateMenuEnablement();
                    this.toolBar.fourthLevelButton.setEnabled(true);
                    this.toolBar.goButton.setEnabled(true);
                    this.toolBar.searchField.setEnabled(true);
                    break;

                case 9:
                    this.toolBar.globalsButton.setEnabled(true);
                    break;
            }

        }
    }

    public final void setAccountActionsEnabled(boolean flag) {
        this.budgetMenu.applyGroupsItem.setEnabled(flag);
        this.toolBar.groupsButton.setEnabled(flag);
    }

    public final void setBudgetActionsEnabled(boolean flag) {
        this.budgetMenu.applyFringesItem.setEnabled(flag);
        this.toolBar.fringesButton.setEnabled(flag);
    }

    public final void setReportActionsEnabled(boolean flag) {
        this.budgetMenu.formulaMakerItem.setEnabled(flag);
        this.toolBar.formulaButton.setEnabled(flag);
    }

    public final void setEditActionEnabled(boolean flag) {
        this.budgetMenu.excludeContractualItem.setEnabled(flag);
    }

    public void setHelpActionsEnabled(boolean flag) {
        this.accountMenu.globalsItem.setEnabled(flag);
        this.toolBar.globalsButton.setEnabled(flag);
    }

    /**
     * @param theMenu
     */
    public void enableAllItems(JMenu theMenu) {
        if (theMenu != null) {
            Component allMenuItems[] = theMenu.getMenuComponents();
            for (int index = 0; index < theMenu.getMenuComponentCount(); index++) {
                allMenuItems[index].setEnabled(true);
            }
        }
    }

    /**
     * @param theMenu
     */
    public void disableVisibleItems(JMenu theMenu) {
        if (theMenu != null) {
            Component allMenuItems[] = theMenu.getMenuComponents();
            for (int index = 0; index < theMenu.getMenuComponentCount(); index++) {
                Component component = allMenuItems[index];
                if (component.isVisible()) {
                    component.setEnabled(false);
                }
            }
        }
    }

    /**
     * Marks the menus locked while the globals editor is current.
     */
    public void setFrozen(boolean flag) {
        lockedMenus = flag;
    }

    public void setGlobalsDialogOpen(boolean open) {
        globalsDialogOpen = open;
    }

    public void registerMenu(WorksheetMenu menu) {
        worksheetMenu = menu;
    }

    public ProcessState getThreadState() {
        return threadState;
    }

    public ProcessState getCancelState() {
        return threadState;
    }

    /**
     * Before About or Quit from the Mac application menu, the menu listeners are told as for a
     * menu of this bar, which closes any open menu.
     */
    public void prepareAbout() {
        EventBus.getInstance().post(this, true);
    }

    public void prepareQuit() {
        EventBus.getInstance().post(this, true);
    }

    // Other names of getDocumentManager.
    public BudgetDataManager getNavigationState() {
        return documentManager;
    }

    public BudgetDataManager getDesktopArea() {
        return documentManager;
    }

    public BudgetDataManager getSessionManager() {
        return documentManager;
    }

    public BudgetDataManager getBudgetHolder() {
        return documentManager;
    }

    public BudgetDataManager getActiveView() {
        return documentManager;
    }

    public BudgetDataManager getReportView() {
        return documentManager;
    }

    public BudgetDataManager getCurrentView() {
        return documentManager;
    }

    public BudgetDataManager getSheetTracker() {
        return documentManager;
    }

    public BudgetDataManager getFrameAccess() {
        return documentManager;
    }

    public BudgetDataManager getDataSet() {
        return documentManager;
    }

    public BudgetDataManager getSummary() {
        return documentManager;
    }

    public BudgetDataManager getStatusPanel() {
        return documentManager;
    }

    public BudgetDataManager getSearchPanel() {
        return documentManager;
    }

    public BudgetDataManager getWorkspace() {
        return documentManager;
    }

    public BudgetDataManager getCurrentState() {
        return documentManager;
    }

    public BudgetDataManager getSheetRegistry() {
        return documentManager;
    }

    public BudgetDataManager getResolver() {
        return documentManager;
    }

    public BudgetDataManager getItemPanel() {
        return documentManager;
    }

    public BudgetDataManager getSheetHolder() {
        return documentManager;
    }

    public BudgetDataManager getCurrentSheet() {
        return documentManager;
    }

    public BudgetDataManager getReportPanel() {
        return documentManager;
    }

    public BudgetDataManager getModel() {
        return documentManager;
    }

    public BudgetDataManager getSettings() {
        return documentManager;
    }

    public BudgetDataManager getViewManager() {
        return documentManager;
    }

    public BudgetDataManager getFrameManager() {
        return documentManager;
    }

    public BudgetDataManager getTabbedPane() {
        return documentManager;
    }

    public BudgetDataManager getSheetView() {
        return documentManager;
    }

    public WindowManager getWindowManager() {
        return desktopManager;
    }

    public BudgetDataManager getDocumentManager() {
        return documentManager;
    }

    public WindowManager getSecondaryDesktopManager() {
        return desktopManager;
    }

    public boolean selectFirstFrame() {
        return selectFrameAt(-1, -1);
    }

    public boolean selectFrameAt(int x, int y) {
        if (this.appContext.getActiveApp() == 7) {
            this.appContext.getFormPane().getTable().restoreSelectionAnchor();
        }

        BudgetSheetFrame frame = documentManager.getBudgetView().getActiveSheet();
        boolean wasDrilled = false;
        if (frame.getFrameType() == 5
                || frame.getFrameType() == 6) {
            if (x >= 0 && y >= 0) {
                wasDrilled = documentManager.getBudgetView().drillDownLedgerAt(x, y);
            } else {
                wasDrilled = documentManager.getBudgetView().drillDownLedger();
            }
        } else if (frame.getFrameType() == 4) {
            // restore and select the frame
            try {
                if (frame.isIcon()) {
                    frame.setIcon(false);
                }
                if (!frame.isSelected()) {
                    frame.setSelected(true);
                }
            } catch (PropertyVetoException e) {
                e.printStackTrace();
            }
        }
        return wasDrilled;
    }

    public boolean selectPrevFrame() {
        return selectPrevFrameAt(-1, -1);
    }

    public boolean selectPrevFrameAt(int x, int y) {
        if (this.appContext.getActiveApp() == 7) {
            this.appContext.getFormPane().getTable().restoreSelectionAnchor();
        }

        BudgetSheetFrame frame = documentManager.getBudgetView().getActiveSheet();
        int nType = frame.getFrameType();
        boolean wasDrilled = false;
        switch (nType) {
            case 4:
                if (x >= 0 && y >= 0) {
                    wasDrilled = documentManager.getBudgetView().drillDownDetailAt(x, y);
                } else {
                    wasDrilled = documentManager.getBudgetView().drillDownDetail();
                }
                break;
            case 6:
                if (x >= 0 && y >= 0) {
                    wasDrilled = documentManager.getBudgetView().drillDownAt(x, y);
                } else {
                    wasDrilled = documentManager.getBudgetView().drillDown();
                }
                break;
            case 5:
                // restore and select the frame
                try {
                    if (frame.isIcon()) {
                        frame.setIcon(false);
                    }
                    if (!frame.isSelected()) {
                        frame.setSelected(true);
                    }
                } catch (PropertyVetoException e) {
                    e.printStackTrace();
                }
                break;
        }
        return wasDrilled;
    }

    public boolean selectNextFrame() {
        return selectNextFrameAt(-1, -1);
    }

    public boolean selectNextFrameAt(int x, int y) {
        if (this.appContext.getActiveApp() == 7) {
            this.appContext.getFormPane().getTable().restoreSelectionAnchor();
        }

        BudgetSheetFrame frame = documentManager.getBudgetView().getActiveSheet();
        boolean wasDrilled = false;
        if (frame.getFrameType() == 4
                || frame.getFrameType() == 5) {
            if (x >= 0 && y >= 0) {
                wasDrilled = documentManager.getBudgetView().drillDownAccountAt(x, y);
            } else {
                wasDrilled = documentManager.getBudgetView().drillDownAccount();
            }
        } else if (frame.getFrameType() == 6) {
            // restore and select the frame
            try {
                if (frame.isIcon()) {
                    frame.setIcon(false);
                }
                if (!frame.isSelected()) {
                    frame.setSelected(true);
                }
            } catch (PropertyVetoException e) {
            }
        }
        return wasDrilled;
    }

    public void addInternalFrame(final BudgetInternalFrame frame) {
        if (frame != null) {
            try {
                appContext.getDesktopPane().add(frame);
                frame.setVisible(true);
                if (settings.isBidOn()) {
                    frame.setMaximum(true);
                }
                TopsheetFrame topsheetFrame = desktopManager.getOrCreateHomeFrame((JDesktopPane) null);
                if (topsheetFrame != null) {
                    frame.getDesktop().add(topsheetFrame);
                    BudgetDataManager.populateTopSheet(topsheetFrame, frame.getBudget().getCategories(), topsheetFrame.getSheet(), false);
                    topsheetFrame.setRows(frame.getBudget().getCategories());
                    topsheetFrame.setSelected(true);
                    topsheetFrame.getSheet().selectCell(0, 0);
                    topsheetFrame.setVisible(true);
                    boolean bidOn = settings.isWsdOn();
                    if (bidOn) {
                        topsheetFrame.setMaximum(bidOn);
                    }
                    this.appContext.getNavigationState().refreshTotals(false);
                }

                // show a lock icon for locked budgets
                if (frame.getBudget().getStatus() == -3
                        || frame.getBudget().getStatus() == -5) {
                    frame.setFrameIcon(IconCache.getInstance().loadIcon(("common/lock16.png")));
                }

                refreshMenuState();
                recentFilesMenu.addWindowItem(frame.getTitle(), frame);
            } catch (PropertyVetoException e) {
                MessageUtil.showWarningDialog(appContext.getMainFrame(), "GeneralMenuBar", "101", "Error selecting a frame.");
            }
        }
    }

    public void requestFocusOnFrame() {
        focusedFrame = appContext.getFormPane();
        if (focusedFrame != null) {
            focusedFrame.requestFocus();
        }
    }

    public void restoreFocus() {
        focusedFrame = appContext.getFormPane();
        if (focusedFrame != null) {
            focusedFrame.getTable().restoreSelectionAnchor();
        }
    }

    public void toggleMemoryMonitor() {
        if (memoryMonitor == null) {
            String labelText = "";
            memoryMonitor = new LabeledPanel(labelText, true);
            memoryMonitor.setVisible(false);
            // beside the budget's status panel, which holds the middle of the tool bar
            toolBar.add(memoryMonitor, java.awt.BorderLayout.EAST);
        }
        boolean newVisibility = !memoryMonitor.isVisible();
        memoryMonitor.setVisible(newVisibility);
        if (memoryMonitor.isVisible()) {
            updateMemoryMonitor();
        }
    }

    public void updateMemoryMonitor() {
        if (memoryMonitor != null && memoryMonitor.isVisible()) {
            Runtime runtime = Runtime.getRuntime();
            int nFree = Math.round(runtime.freeMemory() / 1000000);
            int nTotal = Math.round(runtime.totalMemory() / 1000000);
            String label = (nTotal - nFree) + "m" + " of " + nTotal + "m";
            memoryMonitor.setLabelText(label);
        }

    }

    public BudgetFileMenu getFileMenu() {
        return fileMenu;
    }

    public void setFileMenu(BudgetFileMenu fileMenu) {
        this.fileMenu = fileMenu;
    }

    public FormatMenu getToolsMenu() {
        return toolsMenu;
    }

    public void setToolsMenu(FormatMenu toolsMenu) {
        this.toolsMenu = toolsMenu;
    }

    public HelpMenu getPrintMenu() {
        return printMenu;
    }

    public void setPrintMenu(HelpMenu printMenu) {
        this.printMenu = printMenu;
    }

    public LibraryMenu getWindowListMenu() {
        return windowListMenu;
    }

    public void setWindowListMenu(LibraryMenu windowListMenu) {
        this.windowListMenu = windowListMenu;
    }

    public WindowMenu getRecentFilesMenu() {
        return recentFilesMenu;
    }

    public void setRecentFilesMenu(WindowMenu recentFilesMenu) {
        this.recentFilesMenu = recentFilesMenu;
    }

    public SetupMenu getHelpMenu() {
        return accountMenu;
    }

    public void setHelpMenu(SetupMenu accountMenu) {
        this.accountMenu = accountMenu;
    }

    public GotoMenu getDataMenu() {
        return dataMenu;
    }

    public void setDataMenu(GotoMenu dataMenu) {
        this.dataMenu = dataMenu;
    }

    public MainToolBar getToolBarContainer() {
        return toolBar;
    }

    public void setToolBar(MainToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * @return the focusedFrame
     */
    public SpreadsheetPanel getFocusedFrame() {
        return focusedFrame;
    }

    /**
     * @param focusedFrame the focusedFrame to set
     */
    public void setFocusedFrame(SpreadsheetPanel focusedFrame) {
        this.focusedFrame = focusedFrame;
        toolBar.updateForSelection(focusedFrame);
    }

    /**
     * @return the selectionState
     */
    public WorkBook getSelectionState() {
        return selectionState;
    }

    /**
     * @param selectionState the selectionState to set
     */
    public void setSelectionState(WorkBook selectionState) {
        this.selectionState = selectionState;
    }

    /**
     * @return the appState
     */
    public ColorIcon getAppState() {
        return appState;
    }

    /**
     * @param appState the appState to set
     */
    public void setAppState(ColorIcon appState) {
        this.appState = appState;
    }

    /**
     * @return the budgetFileFilter
     */
    public static SuffixFileFilter getBudgetFileFilter() {
        return budgetFileFilter;
    }

    /**
     * @return the budgetExtension
     */
    public static String getBudgetExtension() {
        return budgetExtension;
    }

    /**
     * @return the mbdExtension
     */
    public static String getMbdExtension() {
        return mbdExtension;
    }

    /**
     * @return the mbtExtension
     */
    public static String getMbtExtension() {
        return mbtExtension;
    }

    /**
     * @return the mmbExtension
     */
    public static String getMmbExtension() {
        return mmbExtension;
    }

    /**
     * @return the testFileFilter
     */
    public static SuffixFileFilter getTestFileFilter() {
        return testFileFilter;
    }

    /**
     * @return the viewModeProperty
     */
    public static String getViewModeProperty() {
        return viewModeProperty;
    }

    /**
     * @return the desktop
     */
    public JDesktopPane getDesktop() {
        return desktop;
    }

    /**
     * @return the mainFrame
     */
    public JFrame getMainFrame() {
        return mainFrame;
    }

    public static BudgetAppState getAppContext(BudgetMenuBar instance) {
        return instance.appContext;
    }

    /**
     * Posts the selection of a menu to the event bus.
     */
    private class MenuFocusListener
            implements MenuListener {

        public void menuSelected(MenuEvent event) {
            EventBus.getInstance().post(event.getSource(), true);
        }

        public void menuDeselected(MenuEvent event) {
        }

        public void menuCanceled(MenuEvent event) {

        }
    }

    public static class SuffixFileFilter implements FilenameFilter {

        private String[] suffixes;

        public SuffixFileFilter(String[] suffixes) {
            this.suffixes = suffixes.clone();
        }

        public boolean endsWithSuffix(String filename) {
            filename = filename.toLowerCase();
            for (int i = 0; i < suffixes.length; i++) {
                if (filename.endsWith(suffixes[i])) {
                    return true;
                }
            }
            return false;
        }

        public boolean accept(File dir, String filename) {
            try {
                return endsWithSuffix(filename);
                            
            } catch (FormatException3 e) {
                return false;
            }
                        
        }
    }

    public static class PfmFileFilter extends SuffixFileFilter {

        private static final int pfmSignature = 1296908898;
        private static final byte[] pfmHeaderBytes;

        static {
            String pfmHeader = "** PFM binary file **\032\u0000";
            pfmHeaderBytes = new byte[pfmHeader.length()];
            for (int i = 0; i < pfmHeaderBytes.length; i++) {
                pfmHeaderBytes[i] = (byte) pfmHeader.charAt(i);
            }
        }
        private byte[] headerBuffer = new byte[pfmHeaderBytes.length];

        public PfmFileFilter(String[] suffixes) {
            super(suffixes);
        }

        public boolean accept(File dir, String filename) {
            if (super.accept(dir, filename)) {
                return true;
            }
            String filePath = dir.toString() + File.separator + filename;

            // check the Mac file type code first
            try {
                if (FileManager.getFileType(filePath) == pfmSignature) {
                    return true;
                }
            } catch (IOException ex) {
                // fall back to reading the file header
            }
            try {
                FileInputStream is = new FileInputStream(new File(filePath));
                int count;
                try {
                    count = is.read(headerBuffer);
                } finally {
                    is.close();
                }
                if (count != headerBuffer.length || !Arrays.equals(headerBuffer, pfmHeaderBytes)) {
                    return false;
                }
            } catch (IOException ex) {
                return false;
            }

            return true;
        }
    }
}
