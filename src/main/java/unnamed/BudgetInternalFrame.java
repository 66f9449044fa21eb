/*
 * Hosts one budget in an internal window that owns an inner desktop of sheet frames, a bottom tab
 * strip and a workbook bound to the budget. Each activation republishes that desktop, workbook,
 * tab strip, status text and budget to the shared application state and to the open dialogs. The
 * closing handler prompts and frees the cache, and the closed handler detaches and clears
 * everything. Navigation methods look up a sheet frame by key on the inner desktop, or create and
 * fill one, then swap it into the current sheet's place and make it the active sheet. Static
 * helpers close, retitle and refresh sheets across every budget window.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;
import com.bradania.ui.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Listens to its own internal-frame events, registered in initialize, so activation, closing and
 * closure of the window drive the hand-over of shared state. The bounds captured on first opening
 * back the BoundsHolder accessors.
 */
public class BudgetInternalFrame extends LicensedInternalFrame implements InternalFrameListener, BoundsHolder {
    private static LoggerManager.LoggerWrapper logger;
    /**
     * Background of the inner desktop behind the sheet frames, applied in initialize.
     */
    private static final Color BACKGROUND_COLOR = new Color(186, 192, 217);

    /**
     * Read and written only through isPending and setPending; nothing else in the class changes
     * it.
     */
    private boolean pending = false;
    /**
     * Taken from the shared status text when the window is built and written back to it on every
     * activation, so each budget window restores its own status text. renameSheets replaces it
     * with the new file name.
     */
    private String cacheKey = null;
    /**
     * Number of budget windows created and not yet closed. initialize places each new window at 30
     * times this count on both axes and then increments it, and internalFrameClosed decrements it.
     * With two windows open, the third lands at (60, 60).
     */
    private static int openCount = 0;
    /**
     * Shared by all budget frames. It holds the last refresh thread queued while the options
     * menu's isSingleDocument() was true.
     */
    public static Thread activeWorker;
    /**
     * Bottom tab strip with one tab per sheet; its selection drives TabChangeListener, and it is
     * published to the shared state on activation.
     */
    public JTabbedPane tabbedPane = null;
    public int index = 1;
    /**
     * Frame type of the sheet last selected on the inner desktop, passed to setActiveApp on each
     * activation. If the selected frame is not a BudgetSheetFrame, the previous value (initially
     * 1) is published again.
     */
    private int currentSheetType = 1;

    /**
     * Captured in internalFrameOpened and exchanged through the BoundsHolder accessors.
     */
    private Rectangle savedBounds = null;

    /**
     * Inner desktop holding this budget's sheet frames; the navigation methods add frames to it
     * and transferFrame removes the frame being replaced.
     */
    private JDesktopPane desktop = null;
    private Report budget = null;
    /**
     * Built by createSheetBook while fields are initialized, before the constructor body runs, so
     * initialize can bind it to the budget. It is null if creating the workbook threw
     * ReportException.
     */
    private WorkBook sheetView = createSheetBook();
    /**
     * The application-state singleton is captured once here; cacheManager and appModel below both
     * come from the same status bar object it returns.
     */
    private BudgetAppState appContext = BudgetAppState.getInstance();
    private BudgetDataManager cacheManager = appContext.getStatusBar().dataManager;
    private BudgetMenuBar appModel = appContext.getStatusBar();
    private LayoutSettings userPrefs = LayoutSettings.getInstance();

    /**
     * Sheet frame that navigation starts from. Every successful open or switch method replaces it
     * with the sheet it showed, and the drill-down mouse listener sets it to the selected frame
     * before drilling.
     */
    private BudgetSheetFrame activeSheet = null;

    /**
     * Same object as this, kept as a field so releaseResources can clear it; getSelfOf reads it,
     * so after closing that accessor yields null.
     */
    private BudgetInternalFrame self = this;
    private JInternalFrame frame = null;

    /**
     * Item-group store handed to the shared find document; created on first need by
     * internalFrameActivated or getFindPanel.
     */
    private ItemGroupStore viewState = null;
    private UndoListener sheetListener = null;
    private CellChangeListener scrollListener = null;
    private MouseAdapter drillDownListener = null;
    /**
     * Holds the shared cascadeX value for this window: saved on deactivation and restored on
     * activation. It starts with the value left by the window that was current when this one was
     * built, after which initialize resets cascadeX to 0.
     */
    private int lastTabIndex = 0;
    private TabChangeListener tabChangeListener = new TabChangeListener();
    private TabMouseListener tabMouseListener = new TabMouseListener();

    /**
     * Setup dialogs attached by their setters, each of which also records the dialog in
     * openSheets; internalFrameClosed shuts each one that is set.
     */
    public SetupGroupsDialog reportSheet = null;
    public FringeSetup summarySheet = null;
    public CurrencySetup chartSheet = null;
    public LocationSetup journalSheet = null;
    public UnitSetupDialogController cashSheet = null;
    public SetSetup taxSheet = null;
    public ShortcutManager accountMenu = null;

    /**
     * The three sheet levels held directly by the window. internalFrameClosed closes each one that
     * is set, TabChangeListener falls back to the first visible one, and convertToMultiDoc closes
     * and clears the middle and bottom ones.
     */
    public TopsheetFrame topSheet = null;
    public AccountSheetFrame middleSheet = null;
    public DetailSheetFrame bottomSheet = null;

    /**
     * Raw list of the objects passed to the setup setters when non-null; it keeps duplicates.
     * internalFrameClosed clears it and sets it to null, so the setters must not run after
     * closing.
     */
    public ArrayList openSheets = new ArrayList();
    private JToolTip toolTip;
    /**
     * Set only by the path-taking constructor: shortTitle is the file name and longTitle the file
     * name followed by its directory. Iconifying shows the first and deiconifying the second.
     */
    private String shortTitle;
    private String longTitle;
    /**
     * Desktop manager of the inner desktop; internalFrameClosing clears its list of icons as its
     * first step.
     */
    private MdiDesktopManager desktopManager;

    static {
        // Runs once when the class loads; if getLogger throws ReportException the logger stays
        // null.
        try {
            openCount = 0;
            logger = LoggerManager.getInstance().getLogger(BudgetInternalFrame.class.getName());
        } catch (ReportException e) {
        }
    }

    /**
     * Expects name to be a path containing File.separator, since substring(0, -1) throws when
     * lastIndexOf finds none. With separator '/', the name '/data/plan.bud' gives shortTitle
     * 'plan.bud', and both the title and longTitle become 'plan.bud - /data'.
     */
    public BudgetInternalFrame(String name, Report budget) {
        super(name, true, true, true, true);

        shortTitle = name.substring(name.lastIndexOf(File.separator) + 1);
        longTitle = name.substring(name.lastIndexOf(File.separator) + 1) + " - " + name.substring(0, name.lastIndexOf(File.separator));
        // Goes through the overriding setTitle, before initialize registers the status-bar entry
        // under this title.
        this.setTitle(name.substring(name.lastIndexOf(File.separator) + 1) + " - " + name.substring(0, name.lastIndexOf(File.separator)));

        // Assigned before initialize, which creates an empty Report only when none was given.
        this.budget = budget;
        this.initialize();
    }

    /**
     * Uses the name as the title unchanged and leaves both short and long titles null; initialize
     * then creates an empty Report.
     */
    public BudgetInternalFrame(String name) {
        super(name, true, true, true, true);

        this.setTitle(name);

        this.initialize();
    }

    @Override
    public void setTitle(String title) {
        String oldTitle = this.title;
        this.title = title;
        this.firePropertyChange("title", oldTitle, this.title);

        if (!oldTitle.equalsIgnoreCase(title)) {
            appContext.getStatusBar().getToolBar().renameStatusBar(oldTitle, title);
        }
    }

    /**
     * Static because it runs from a field initializer. Builds a basic workbook with automatic
     * calculation on and the application body font, and returns null when creation throws
     * ReportException.
     */
    private static WorkBook createSheetBook() {
        try {
            WorkBook wb = WorkBook.createWorkBook(WorkBook.TYPE_BASIC);
            wb.setAutoCalc(true);
            wb.setDefaultFont(BudgetAppState.getInstance().getBodyFont());
            wb.resetAlignment();
            return wb;
        } catch (ReportException e) {
            return null;
        }
    }

    /**
     * Returns the live list, not a copy; it is null after the window closes.
     */
    public ArrayList getOpenSheets() {
        return this.openSheets;
    }

    /**
     * Replaces the store only; the find document receives it at the next activation through
     * setIndexQuery.
     */
    public void setViewState(ItemGroupStore v) {
        try {
            this.viewState = v;
        } catch (ReportException e) {
        }
    }

    public ItemGroupStore getViewState() {
        return this.viewState;
    }

    /**
     * Wires the window once, from either constructor. It binds the workbook to the budget, builds
     * the inner desktop and tab strip, publishes both to the shared state, sizes and places the
     * window, and attaches listeners. Finally it starts a worker that loads the content of the
     * sheets then on the inner desktop.
     */
    private final void initialize() {
        EPProperties userSettings = EPProperties.getInstance();

        if (this.budget == null) {
            this.budget = new Report();
        }

        // Remembers the status text current at creation; activation writes it back.
        this.cacheKey = this.appContext.getStatusText();
        this.budget.setWorkBook(this.sheetView);
        // Published now so the workbook is current before the first activation event, which
        // publishes it again.
        this.appContext.setFirstPanel(this.sheetView);

        this.desktop = new JDesktopPane();
        this.desktop.setBackground(BACKGROUND_COLOR);
        this.desktopManager = new MdiDesktopManager();
        this.desktop.setDesktopManager(this.desktopManager);

        if (this.budget.getCachePath() == null) {
            String key = "x:/nowhere path/" + this.getTitle();
        } else {
            this.budget.getCachePath();
        }

        // Registers a summary panel under this title. It is looked up by title below, on
        // activation and in updateMenuSelection, and removed by title when the window closes,
        // which is why setTitle renames it.
        this.appContext.getStatusBar().getToolBar().addStatusBar(this.title, new BudgetSummaryPanel());

        this.tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        this.tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // Takes over the cascadeX value left by the window that was current; the shared value is
        // then reset to 0 for this window.
        this.lastTabIndex = this.appContext.getCascadeX();

        // Only the height is chosen here: 30 pixels on macOS, 23 elsewhere.
        if (EPBudgeting.isMac()) {
            this.tabbedPane.setPreferredSize(new Dimension(2, 30));
        } else {
            this.tabbedPane.setPreferredSize(new Dimension(2, 23));
        }

        // Both listeners are fields so internalFrameClosed can remove exactly these instances.
        this.tabbedPane.addChangeListener(tabChangeListener);
        this.tabbedPane.addMouseListener(tabMouseListener);

        // Makes this window's desktop and tab strip the shared ones at once, as activation does
        // again later.
        this.appContext.setSecondDesktopPane(this.desktop);
        this.appContext.setCascadeX(0);
        // Counts this window among open budgets. internalFrameClosing decrements the count before
        // dispose, and internalFrameClosed treats a count of 0 or less as no budget left.
        this.appContext.increaseOffsetX(1);
        this.appContext.setTabbedPane(this.tabbedPane);
        this.appContext.setNavigationState(this.appContext.getStatusBar().getToolBar().getStatusBar(this.title));

        // Uses the saved budget-window size, storing 700 by 300 as the default when none is saved;
        // ResizeListener keeps the saved size up to date.
        Dimension userSize = this.userPrefs.getGroupBudgetSize();

        if (userSize == null) {
            userSize = new Dimension(700, 300);
            this.userPrefs.setGroupBudgetSize(userSize);
        }

        this.setSize(userSize);
        // Cascades new windows using the count before it is incremented: the first opens at (0,
        // 0), the second at (30, 30).
        this.setLocation(new Point(30 * openCount, 30 * openCount));
        openCount++;

        this.setFrameIcon(EPBudgeting.getOpenIcon());
        // Dragged inner frames move as an outline.
        this.desktop.putClientProperty("JDesktopPane.dragMode", "outline");

        Box box = Box.createVerticalBox();
        box.add(this.tabbedPane);
        // The inner desktop fills the center, and the tab strip, inside a vertical box, sits along
        // the bottom.
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(box, BorderLayout.SOUTH);
        this.getContentPane().add(this.desktop, BorderLayout.CENTER);
        this.addInternalFrameListener(this);
        this.addComponentListener(new ResizeListener());

        String visibility = userSettings.getProperty("TABNAVIGATOR");
        // The tab strip shows unless TABNAVIGATOR holds something other than TRUE after trimming,
        // and the match is case-sensitive. ' TRUE ' or a missing value shows it; 'true' or 'FALSE'
        // hides it.
        this.tabbedPane.setVisible((visibility != null) ? visibility.trim().equals("TRUE") : true);

        visibility = userSettings.getProperty("SCROLL_WRAP");
        // The SCROLL_WRAP setting restores the workbook's scroll wrap, with the same parsing rule
        // as above.
        this.sheetView.setScrollWrap((visibility != null) ? visibility.trim().equals("TRUE") : true);

        // Closing goes through internalFrameClosing. It returns early and leaves the window open
        // when the user cancels a save prompt, and otherwise disposes the window itself.
        this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

        // Window popup menu
        this.addMouseListener(new MouseAdapter() {

            // Both press and release are forwarded because platforms differ in which of the two
            // reports isPopupTrigger.
            public void mousePressed(MouseEvent e) {
                try {
                    handleMouse(BudgetInternalFrame.this, e);
                } catch (ReportException x) {
                }
            }

            public void mouseReleased(MouseEvent e) {
                try {
                    handleMouse(BudgetInternalFrame.this, e);
                } catch (ReportException x) {
                }
            }
        });

        // Mirrors the workbook's undo, redo and repeat states into the view menu. Each callback
        // stores its flag (undo in the cut flag, redo in the copy flag, repeat in the paste flag)
        // and then enables the matching menu item from that stored flag.
        this.sheetListener = new UndoListener() {

            public void undoStateChanged(FlaggedValue flag) {
                try {
                    BudgetAppState.getInstance().getStatusBar().getViewMenu().setCutEnabled(flag.isFlagged());
                    getAppModelOf(BudgetInternalFrame.this).getViewMenu().undoItem.setEnabled(
                            BudgetAppState.getInstance().getStatusBar().getViewMenu().isCutEnabled()
                    );
                } catch (ReportException e) {
                }
            }

            public void redoStateChanged(FlaggedValue flag) {
                try {
                    BudgetAppState.getInstance().getStatusBar().getViewMenu().setCopyEnabled(flag.isFlagged());
                    getAppModelOf(BudgetInternalFrame.this).getViewMenu().redoItem.setEnabled(
                            BudgetAppState.getInstance().getStatusBar().getViewMenu().isCopyEnabled()
                    );
                } catch (ReportException e) {
                }
            }

            public void repeatStateChanged(FlaggedValue flag) {
                try {
                    BudgetAppState.getInstance().getStatusBar().getViewMenu().setPasteEnabled(flag.isFlagged());
                    getAppModelOf(BudgetInternalFrame.this).getViewMenu().pasteItem.setEnabled(
                            BudgetAppState.getInstance().getStatusBar().getViewMenu().isPasteEnabled()
                    );
                } catch (ReportException e) {
                }
            }
        };

        this.sheetView.addUndoStateListener(this.sheetListener);

        // Kept in a field so internalFrameClosed can remove it from the workbook.
        this.scrollListener = new CellChangeListener() {

            public void onCellChanging(CellChangeEvent2 e) {
                try {
                    updateCell(e.getCell(), e.getValue());
                } catch (ReportException x) {
                }
            }

            public void onCellChanged(CellChangeEvent2 e) {
                try {
                    updateCell(e.getCell(), e.getValue());
                } catch (ReportException x) {
                }
            }

            public void updateCell(CellReference2 ref, String display) {
            }
        };

        this.sheetView.addDataListener(scrollListener);

        // Drills on a double left-click that hits no index. It acts on the frame selected on the
        // shared second desktop, which activation sets to this window's desktop. It proceeds only
        // if that frame is a BudgetSheetFrame but not a SheetFrame and the active app is not 10.
        // It then makes that frame the active sheet and dispatches by frame type: 4 to drillDown,
        // 5 to drillDownAccount, 6 to drillDownLedger; other types do nothing.
        this.drillDownListener = new MouseAdapter() {
            public JInternalFrame frame = null;

            public void mouseClicked(MouseEvent e) {
                if (EPBudgeting.verbose) {
                    System.out.println("DRILL DOWN 2X CLICK? " + e.getClickCount());
                }

                // The cast to SheetMouseEvent runs only after the button and click count pass, so
                // the workbook must deliver that event type for double left-clicks.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
                        && ((SheetMouseEvent) e).getHitIndex() == -1) {
                    this.frame = getAppOf(BudgetInternalFrame.this).getSecondDesktopPane().getSelectedFrame();
                    if (this.frame != null) {
                        if (this.frame instanceof BudgetSheetFrame) {
                            if (getAppOf(BudgetInternalFrame.this).getActiveApp() != 10) {
                                if (!(this.frame instanceof SheetFrame)) {
                                    assignActiveSheet(BudgetInternalFrame.this, (BudgetSheetFrame) this.frame);

                                    switch (((BudgetSheetFrame) this.frame).getFrameType()) {
                                        case 4:
                                            drillDown();
                                            break;

                                        case 5:
                                            drillDownAccount();
                                            break;

                                        case 6:
                                            drillDownLedger();
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        this.sheetView.addMouseListener(this.drillDownListener);

        // construct does no work. finished calls get, which surfaces failures as the two
        // exceptions caught below, shown as errors 111 and 112. It then loads the content of every
        // BudgetSheetFrame on the inner desktop except types 7 and 2.
        SwingWorker worker = new SwingWorker() {

            public Object construct() throws InterruptedException {
                return null;
            }

            public void finished() {
                try {
                    get();

                    JInternalFrame[] view = getDesktopOf(BudgetInternalFrame.this).getAllFrames();

                    for (int i = 0; i < Array.getLength(view); i++) {
                        if (EPBudgeting.verbose) {
                            System.out.println("Modifying Sheet");
                        }

                        if (view[i] instanceof BudgetSheetFrame) {
                            BudgetSheetFrame su2 = (BudgetSheetFrame) view[i];

                            if ((su2.getFrameType() != 7) &&
                                    (su2.getFrameType() != 2)) {
                                su2.loadContent();
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    MessageUtil.showErrorDialog(getAppOf(BudgetInternalFrame.this).getMainFrame(), e, "BudgetInternal", "111", "Unable to setup sheets");
                } catch (InvocationTargetException e) {
                    MessageUtil.showErrorDialog(getAppOf(BudgetInternalFrame.this).getMainFrame(), e, "BudgetInternal", "112", "Unable to setup sheets");
                }
            }
        };

        // Started last; finished reads the inner desktop through getDesktopOf, which is set
        // earlier in this method.
        worker.start();
    }

    /**
     * Closes in steps. It clears icons and closes leftover progress monitors. Except on macOS, it
     * then commits the edit and asks about recalculation and saving, and a cancel returns with the
     * window still open. Otherwise it clears the budget's data and cache, resets the shared state
     * if no other budget window is open, and deselects one other frame. Last, it decrements
     * offsetX and disposes, which fires internalFrameClosed.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        this.desktopManager.getIcons().clear();

        // Counts monitors only for the verbose log.
        int last = 0;
        // Closes the progress monitors left on the view stack.
        while (!appContext.isViewStackEmpty()) {
            if (EPBudgeting.verbose) {
                System.out.println("Deleting EPBudgetProgressMonitor " + (++last));
            }

            appContext.popView().close();
        }

        if (!EPBudgeting.isMac()) {
            // Commits any pending cell edit before needsRecalculation and isModified are read, so
            // the prompts see the last typed value.
            if (this.appContext.getFormPane() != null) {
                this.appContext.getFormPane().commitPendingEdit();
            }

            int selectedOption;
            // YES recalculates and refreshes; NO or closing the dialog goes on without it.
            if (this.budget.needsRecalculation()) {
                selectedOption = JOptionPane.showConfirmDialog(this.appContext.getMainFrame(),
                        "It is recommended to recalculate " + this.budget.getBudgetName() + " before \nyou close a budget to avoid inaccurate totals.  Recalculate now?",
                        "Warning",
                        JOptionPane.YES_NO_OPTION);

                if (selectedOption == JOptionPane.YES_OPTION) {
                    BudgetCalculator.recalculateAndRefresh(true);
                }
            }

            // YES clicks Save As for a read-only budget and Save otherwise, and the close goes on
            // after the click either way. NO closes without saving. Cancel or closing the dialog
            // returns and keeps the window open.
            if (this.budget.isModified()) {
                if (this.budget.isReadOnly()) {
                    logger.warn(this.budget.getBudgetName() + " is modified and read-only, do you want to save the budget under a different name?");

                    selectedOption = JOptionPane.showConfirmDialog(this.appContext.getMainFrame(),
                            this.budget.getBudgetName() + " is modified and read-only, do you want to save the budget under a different name?",
                            "Warning", JOptionPane.YES_NO_CANCEL_OPTION);

                    if (selectedOption == JOptionPane.YES_OPTION) {
                        this.appContext.getStatusBar().getFileMenu().saveAsItem.doClick();
                    } else if (selectedOption != JOptionPane.NO_OPTION) {
                        return;
                    }
                } else {
                    logger.warn(this.budget.getBudgetName() + " is modified, do you want to save?");

                    selectedOption = JOptionPane.showConfirmDialog(this.appContext.getMainFrame(),
                            this.budget.getBudgetName() + " is modified, do you want to save?",
                            "Warning", JOptionPane.YES_NO_CANCEL_OPTION);

                    if (selectedOption == JOptionPane.YES_OPTION) {
                        this.appContext.getStatusBar().getFileMenu().saveItem.doClick();
                    } else if (selectedOption != JOptionPane.NO_OPTION) {
                        return;
                    }
                }
            }
        }

        // Reached only when no prompt was cancelled, or on macOS where none is shown; the data is
        // cleared before its cache entry is removed by path.
        this.budget.clearData();

        if (EPBudgeting.verbose) {
            System.out.println("Remvove Cache : " + this.budget.getCachePath());
        }

        this.cacheManager.removeCache(this.budget.getCachePath());

        // This window is still listed on the main desktop here, so it is skipped; any other
        // BudgetInternalFrame makes empty false.
        boolean empty = true;
        JInternalFrame[] frames = this.appContext.getDesktopPane().getAllFrames();

        for (int i = 0; i < frames.length; i++) {
            JInternalFrame frame = frames[i];

            if (frame != null) {
                if (frame instanceof BudgetInternalFrame) {
                    if (frame != this.self) {
                        empty = false;
                        break;
                    }
                }
            }
        }

        // With no other budget open, every budget reference in the shared state is cleared and the
        // printer settings get a fresh BudgetCalculator.
        if (empty) {
            this.cacheManager.setActiveFrame((BudgetInternalFrame) null);
            this.cacheManager.setReport((Report) null);
            this.appContext.setNavigationState((BudgetSummaryPanel) null);
            this.appContext.setTabbedPane((JTabbedPane) null);
            this.appContext.setFormPane((SpreadsheetPanel) null);
            this.appContext.setFirstPanel((WorkBook) null);
            this.appContext.setPrinterSettings(new BudgetCalculator());
            this.appContext.setSecondDesktopPane((JDesktopPane) null);

            if (EPBudgeting.verbose) {
                System.out.println("Clean up cache");
            }
        }

        // Deselects the first frame other than this one, of any type, and stops there; a veto
        // shows error 101 and also stops.
        for (int i = 0; i < frames.length; i++) {
            JInternalFrame frame = frames[i];
            if (frame != null) {
                if (frame != this.self) {
                    try {
                        frame.setSelected(false);
                    } catch (PropertyVetoException x) {
                        MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
                    }
                    break;
                }
            }
        }

        // Decremented before dispose, so internalFrameClosed already sees the count without this
        // window.
        this.appContext.decreaseOffsetX(1);
        this.dispose();
    }

    /**
     * Runs after dispose. It restores menus, then either hands activation to another budget window
     * or, when none is left, clears the shared find document and dialogs. It then detaches this
     * window's listeners, closes its sheets and dialogs, empties its containers and finally clears
     * its fields.
     */
    public void internalFrameClosed(InternalFrameEvent e) {
        openCount--;

        this.appContext.getStatusBar().refreshAllMenus();
        this.appContext.getStatusBar().getDocumentManager().removeFrame(this.self);
        this.appContext.getStatusBar().getRecentFilesMenu().removeWindowItem(this.self);
        // With the last budget closed the menu bar goes back to the no-budget menus; here, once
        // this frame is off the desktop, so that File and Edit no longer find it.
        this.appContext.getStatusBar().hideMenusWhenEmpty();

        boolean enabled = false;
        BudgetInternalFrame active = null;

        // Selects the first budget window listed on the main desktop and remembers it. A veto
        // shows error 101, leaves enabled false and still stops the search.
        JInternalFrame[] frames = this.appContext.getDesktopPane().getAllFrames();

        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof BudgetInternalFrame) {
                try {
                    frames[i].setSelected(true);
                    active = (BudgetInternalFrame) frames[i];
                    enabled = true;
                } catch (PropertyVetoException x) {
                    MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting active frame");
                }
                break;
            }
        }

        // enabled is false when no budget frame remains. The open contractual and credit views then
        // drop their reference to a budget and the shared find document is disposed.
        if (!enabled) {
            if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
                this.appModel.getBudgetMenu().getVisibleContractualDialog().setDocumentAndRefresh((Report) null, false);
            }

            if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
                this.appModel.getBudgetMenu().getVisibleCreditDialog().setDocumentAndRefresh((Report) null, false);
            }

            if (appContext.getCurrentDocument() != null) {
                if (appContext.getCurrentDocument().isVisible()) {
                    appContext.getCurrentDocument().dispose();
                }

                appContext.setCurrentDocument((CommandDispatcher) null);
            }

            // A comparison window left open, the only other kind of frame here, takes back its menus.
            if (frames.length > 0 && frames[0] instanceof BudgetComparisonFrame) {
                ((BudgetComparisonFrame) frames[0]).internalFrameActivated(null);
            }
        } else {
            // Another budget remains, so the shared find document drops its results and index
            // query; the next activation hands it that budget's store.
            if (appContext.getCurrentDocument() != null) {
                if (appContext.getCurrentDocument().getItemGroups() != null) {
                    appContext.getCurrentDocument().reset();
                    appContext.getCurrentDocument().setIndexQuery((ItemGroupStore) null);
                }

                // The shared document's sheet lies in the workbook of the budget it was made on, which
                // this close releases; it is disposed, and the next use makes it on an open budget.
                if (((SpreadsheetPanel) appContext.getCurrentDocument().getEditor()).getWorkBook() == this.sheetView) {
                    appContext.getCurrentDocument().dispose();
                    appContext.setCurrentDocument((CommandDispatcher) null);
                }
            }

            // Calls the activation handler directly, with a null event, so the shared state is
            // republished for the remaining window.
            if (active != null) {
                active.internalFrameActivated(null);
            }
        }

        // The shortcut apply menu is emptied and hidden; the next budget's activation rebuilds it
        // from its own shortcuts.
        JMenu cartistMenu = this.appContext.getStatusBar().getSearchMenu().getApplyMenu();

        if (cartistMenu != null) {
            if (cartistMenu.getMenuComponentCount() > 0) {
                cartistMenu.removeAll();
            }

            cartistMenu.setVisible(false);
        }

        // A count of 0 or less means no budget window is left. Focus and selection are cleared,
        // the budget dialogs are hidden or disposed, and listeners are told there is no section.
        if ((this.appContext.getOffsetX() <= 0)) {
            this.appModel.setFocusedFrame((SpreadsheetPanel) null);
            this.appModel.setSelectionState((WorkBook) null);

            if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
                this.appModel.getBudgetMenu().getVisibleFringesDialog().setVisible(false);
            }

            if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
                this.appModel.getBudgetMenu().getVisibleGroupsDialog().setVisible(false);
            }

            if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
                this.appModel.getBudgetMenu().getVisibleContractualDialog().setVisible(false);
            }

            if (this.appModel.getSearchMenu().getShortcutsDialog() != null) {
                if (this.appModel.getSearchMenu().getShortcutsDialog().getShortcut() != null) {
                    this.appModel.getSearchMenu().getShortcutsDialog().release();
                    this.appModel.getSearchMenu().getShortcutsDialog().setShortcutVisible(false);
                }
            }

            // The formula dialog is disposed and its reference cleared, so a later use builds a
            // new one.
            if (this.appModel.getBudgetMenu().getFormulaDialog() != null) {
                this.appModel.getBudgetMenu().getFormulaDialog().dispose();
                this.appModel.getBudgetMenu().clearFormulaDialog();
            }

            EPBudgeting.getInstance().notifyListeners((SectionContainer) null);
        }

        // Removes the same listener instances that initialize attached.
        this.tabbedPane.removeChangeListener(this.tabChangeListener);
        this.tabbedPane.removeMouseListener(this.tabMouseListener);
        this.tabbedPane.removeAll();

        this.sheetView.removeDataListener(scrollListener);
        this.sheetView.removeUndoStateListener(sheetListener);
        this.sheetView.removeMouseListener(drillDownListener);

        if (this.budget != null) {
            this.budget.release();
        }

        // Cleared and set to null; the setup setters must not be called on this window afterwards.
        this.openSheets.clear();
        this.openSheets = null;

        // Each level sheet loses its tab first, then is switched to DISPOSE_ON_CLOSE before
        // doDefaultCloseAction, so the default action disposes it whatever close operation it had.
        if (this.topSheet != null) {
            this.topSheet.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            this.topSheet.removeTab();
            this.topSheet.doDefaultCloseAction();
        }

        if (this.middleSheet != null) {
            this.middleSheet.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            this.middleSheet.removeTab();
            this.middleSheet.doDefaultCloseAction();
        }

        if (this.bottomSheet != null) {
            this.bottomSheet.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            this.bottomSheet.removeTab();
            this.bottomSheet.doDefaultCloseAction();
        }

        // Each setup dialog is shut through its own method.
        if (this.reportSheet != null) {
            this.reportSheet.disposeDialog();
        }

        if (this.summarySheet != null) {
            this.summarySheet.disposeDialog();
        }

        if (this.chartSheet != null) {
            this.chartSheet.closeDialog();
        }

        if (this.journalSheet != null) {
            this.journalSheet.cleanup();
        }

        if (this.cashSheet != null) {
            this.cashSheet.showUnitsEditor();
        }

        if (this.taxSheet != null) {
            this.taxSheet.closeDialog();
        }

        for (int i = 0; i < this.sheetView.getSheetCount(); i++) {
            this.sheetView.removeSheet(i);
        }

        if (this.sheetView != null) {
            this.sheetView.clearSheets();
        }

        // Empties the workbook, the inner desktop and this window, descending into nested
        // containers.
        clearContainer(this.sheetView);
        clearContainer(this.desktop);
        clearContainer((Container) this.self);

        if (EPBudgeting.verbose) {
            System.out.println("TOTAL NUMBER OF BUDGET -->" + this.appContext.getOffsetX());
        }

        if (EPBudgeting.verbose) {
            System.out.println("TOTAL NUMBER OF SCRATCH -->" + this.appContext.getOffsetY());
        }

        if (EPBudgeting.verbose) {
            System.out.println("TOTAL NUMBER OF COMPARISON -->" + this.appContext.getWindowCount());
        }

        // Removes the status-bar entry under the current title, which must match the key it was
        // registered or renamed under.
        this.appContext.getStatusBar().getToolBar().removeStatusBar(this.title);

        // Last step, because every step above reads the fields that releaseResources clears.
        this.releaseResources();
    }

    /**
     * Swing fires this once, the first time the window is shown. The window becomes the cache
     * manager's active frame, and its bounds at that moment are saved.
     */
    public void internalFrameOpened(InternalFrameEvent e) {
        try {
            this.cacheManager.setActiveFrame(this.self);
            this.savedBounds = this.getBounds();
        } catch (ReportException x) {
        }
    }

    public void internalFrameIconified(InternalFrameEvent e) {
        // The desktop icon's frame is this window, so the call below goes through the overriding
        // setTitle and also renames the status-bar entry. A window built without a path has no
        // short title and keeps its current title.
        if (shortTitle == null) {
            shortTitle = this.title;
        }

        this.desktopIcon.getInternalFrame().setTitle(shortTitle);
    }

    /**
     * Restores the long title, or, for a window built without a path, the title captured at
     * iconify; the overriding setTitle renames the status-bar entry back.
     */
    public void internalFrameDeiconified(InternalFrameEvent e) {
        if (longTitle == null) {
            longTitle = shortTitle;
        }

        this.setTitle(longTitle);
    }

    /**
     * Makes this window the current budget. It publishes its desktop, workbook, tabs, status text
     * and summary panel to the shared state, restores its cascade value and reapplies its saved
     * tab and scroll-wrap flags. It then focuses the selected sheet, points open dialogs and the
     * find document at this budget, rebuilds the shortcut menu and refreshes the menus.
     */
    public void internalFrameActivated(InternalFrameEvent e) {
        Component comp;

        if (EPBudgeting.verbose) {
            System.out.println("--------------Budget internal start");
        }

        // The toolbar takes the current skin and refreshes before anything else is published.
        this.appModel.getToolBar().applySkin(LayoutSettings.getInstance().getSkin());
        this.appModel.getToolBar().refresh();

        JInternalFrame active = desktop.getSelectedFrame();

        // Only a selected BudgetSheetFrame updates the focused frame; otherwise the previous
        // focused frame stays.
        if (active instanceof BudgetSheetFrame) {
            this.appModel.setFocusedFrame(((BudgetSheetFrame) active).getSheet());
        }

        this.appModel.setSelectionState(this.sheetView);
        this.appContext.setSecondDesktopPane(this.desktop);
        this.appContext.setFirstPanel(this.sheetView);
        // Restores the cascade value saved on deactivation.
        this.appContext.setCascadeX(this.lastTabIndex);
        this.appContext.setTabbedPane(this.tabbedPane);
        this.appContext.setStatusText(this.cacheKey);
        this.appContext.setNavigationState(this.appContext.getStatusBar().getToolBar().getStatusBar(this.title));
        this.cacheManager.setActiveFrame(this.self);
        this.cacheManager.setActivePath(this.budget.getCachePath());

        if (this.budget != null) {
            FindNextDialog.getInstance().setBudget(this.budget);
            ReplaceConfirmDialog.getInstance().setContext(this.budget);
        }

        if (EPBudgeting.verbose) {
            System.out.println("Budget Interanal Frame : " + cacheKey);
        }

        // Per-budget flags are keyed by the text of the Options menu items. A null flag means none
        // is saved, so the state set from the global properties in initialize stays: a budget with
        // no tab-navigator flag keeps the tab strip as TABNAVIGATOR left it.
        BudgetSettings settings = this.budget.getSettings();
        Boolean visibility = settings.getFlag(this.appModel.getOptionsMenu().tabNavigatorItem.getText());

        if (visibility != null) {
            this.tabbedPane.setVisible(visibility.booleanValue());
        }

        visibility = settings.getFlag(this.appModel.getOptionsMenu().scrollWrapItem.getText());

        if (visibility != null) {
            this.sheetView.setScrollWrap(visibility.booleanValue());
        }

        this.appContext.getStatusBar().getToolBar().showStatusBar(this.getTitle());

        comp = this.desktop.getSelectedFrame();

        // Only the four listed sheet classes become the active sheet and are announced to
        // listeners as the current section.
        if ((comp instanceof TopsheetFrame)
                || (comp instanceof AccountSheetFrame)
                || (comp instanceof DetailSheetFrame)
                || (comp instanceof SheetFrame)) {
            this.setActiveSheet((BudgetSheetFrame) comp);
            ((EPBudgeting) this.appContext.getMainFrame()).notifyListeners((SectionContainer) ((BudgetSheetFrame) comp));
        }

        // The first SpreadsheetPanel in the sheet's content pane takes focus and becomes the
        // shared form pane. If there is none and the sheet listens to internal-frame events, it
        // receives this activation event instead.
        boolean focused = false;
        if (comp != null) {
            for (int i = 0; i < ((JInternalFrame) comp).getContentPane().getComponentCount(); i++) {
                Component c = ((JInternalFrame) comp).getContentPane().getComponent(i);

                if (c instanceof SpreadsheetPanel) {
                    c.requestFocus();
                    this.appContext.setFormPane((SpreadsheetPanel) c);
                    focused = true;
                    break;
                }
            }

            if (!focused) {
                if (comp instanceof InternalFrameListener) {
                    ((InternalFrameListener) comp).internalFrameActivated(e);
                }
            }

            // Only a BudgetSheetFrame updates currentSheetType. The value published below is read
            // through getActiveApp by the drill-down listener, showFrame and refreshAllSheets.
            if (comp instanceof BudgetSheetFrame) {
                currentSheetType = ((BudgetSheetFrame) comp).getFrameType();
            }
        }

        this.appContext.setActiveApp(currentSheetType);

        // Open dialogs are pointed at this budget: the contractual and credit views also refresh,
        // while the fringes and groups dialogs only take the document.
        if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleFringesDialog().setDocument(this.budget);
        }

        if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleGroupsDialog().setDocument(this.budget);
        }

        if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleContractualDialog().setDocumentAndRefresh(this.budget, false);
        }

        if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleCreditDialog().setDocumentAndRefresh(this.budget, false);
        }

        FormulaDialog state = this.appContext.getStatusBar().getBudgetMenu().getFormulaDialog();

        if (state != null) {
            state.refresh();
        }

        // A null shortcut map leaves the apply menu untouched, and an empty map clears and hides
        // it. Otherwise the menu is bound to the map and shown.
        HashMap flagsMap = this.budget.getShortcuts();

        if (flagsMap != null) {
            JMenu cartistMenu = this.appContext.getStatusBar().getSearchMenu().getApplyMenu();

            if (cartistMenu != null) {
                if (!flagsMap.isEmpty()) {
                    ShortcutManager.bindMenu(cartistMenu, flagsMap);
                    cartistMenu.setVisible(true);
                } else {
                    if (cartistMenu.getMenuComponentCount() > 0) {
                        cartistMenu.removeAll();
                    }

                    cartistMenu.setVisible(false);
                }
            }
        }

        // An open shortcuts view is reset only when its shortcut is visible.
        if (this.appModel.getSearchMenu().getShortcutsDialog() != null) {
            if (this.appModel.getSearchMenu().getShortcutsDialog().getShortcut() != null
                    && this.appModel.getSearchMenu().getShortcutsDialog().getShortcut().isVisible()) {
                this.appModel.getSearchMenu().getShortcutsDialog().reset();
            }
        }

        // The menus are rebuilt for the sheet's mode, as the sheet's own activation does; a window
        // of another mode (a budget comparison) may have been active before.
        this.appModel.restoreRefreshState();
        this.appModel.updateMenusForMode();
        this.appModel.refreshMenuState();
        this.appModel.updateMenuEnablement();

        // The store is created here if still missing. The find document gets it, and the menu bar
        // is frozen, only when a shared find document already exists.
        if (this.viewState == null) {
            this.viewState = new ItemGroupStore();
        }

        if (this.appContext.getCurrentDocument() != null) {
            this.appContext.getCurrentDocument().setIndexQuery(this.viewState);
            this.appModel.setFrozen(true);
        }
    }

    /**
     * Saves the cascade value so activation can restore it. When offsetX is already 0, listeners
     * are told there is no section.
     */
    public void internalFrameDeactivated(InternalFrameEvent e) {
        this.lastTabIndex = this.appContext.getCascadeX();

        if (this.appContext.getOffsetX() == 0) {
            ((EPBudgeting) this.appContext.getMainFrame()).notifyListeners((SectionContainer) null);
        }
    }

    /**
     * Clears the window's references so the closed window no longer reaches the budget, workbook,
     * sheets, dialogs or shared state. Only internalFrameClosed calls it, as its last step; most
     * methods fail on the null fields afterwards.
     */
    private final void releaseResources() {
        try {
            this.appModel = null;
            this.accountMenu = null;
            this.reportSheet = null;
            this.summarySheet = null;
            this.chartSheet = null;
            this.journalSheet = null;
            this.cashSheet = null;
            this.taxSheet = null;
            this.budget = null;
            this.sheetView = null;
            this.topSheet = null;
            this.middleSheet = null;
            this.bottomSheet = null;
            this.tabbedPane = null;
            this.self = null;
            this.savedBounds = null;
            this.desktop = null;
            this.cacheKey = null;
            this.budget = null;
            this.appContext = null;
            this.cacheManager = null;
            this.userPrefs = null;
            this.activeSheet = null;
            this.self = null;
            this.frame = null;
            this.sheetListener = null;
            this.scrollListener = null;
            this.drillDownListener = null;
            this.tabChangeListener = null;
            this.tabMouseListener = null;
        } catch (ReportException x) {
        }
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean pending) {
        try {
            this.pending = pending;
        } catch (ReportException x) {
        }
    }

    public void setActiveSheet(BudgetSheetFrame sheet) {
        try {
            this.activeSheet = sheet;
        } catch (ReportException x) {
        }
    }

    public BudgetSheetFrame getActiveSheet() {
        return this.activeSheet;
    }

    public JInternalFrame getFrame() {
        return this.frame;
    }

    public void setFrame(JInternalFrame frame) {
        try {
            this.frame = frame;
        } catch (ReportException x) {
        }
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    /**
     * Keeps only the file's name, without its directory: '/data/plan.bud' gives 'plan.bud'. The
     * file must not be null.
     */
    public void setCacheKeyFromFile(File file) {
        try {
            this.cacheKey = file.getName();
        } catch (ReportException x) {
        }
    }

    public void setCacheKey(String cacheKey) {
        try {
            this.cacheKey = cacheKey;
        } catch (ReportException x) {
        }
    }

    @Override
    public Rectangle getSavedBounds() {
        return this.savedBounds;
    }

    @Override
    public void setSavedBounds(Rectangle bounds) {
        try {
            this.savedBounds = bounds;
        } catch (ReportException x) {
        }
    }

    /**
     * Carries the maximized state over from the previous sheet frame to the new one,
     * or selects the new frame.
     */
    public static void syncFrameState(JInternalFrame oldFrame, JInternalFrame newFrame) {
        if (newFrame != null) {
            LayoutSettings settings = LayoutSettings.getInstance();
            try {
                // With a previous frame, state carries over only when it differs from the new one
                // and the new one is a BudgetSheetFrame. The new frame is maximized when the
                // maximized-sheets setting is on or the old frame was maximized. The processing
                // flag brackets un-maximizing the old frame and maximizing the new; otherwise the
                // new frame is just selected.
                if (oldFrame != null) {
                    if (oldFrame != newFrame && newFrame instanceof BudgetSheetFrame) {
                        boolean maximized = settings.isWsdOn() || oldFrame.isMaximum();
                        if (maximized && !newFrame.isMaximum()) {
                            BudgetAppState.getInstance().setProcessing(true);
                            oldFrame.setMaximum(false);
                            newFrame.setMaximum(maximized);
                            BudgetAppState.getInstance().setProcessing(false);
                        } else {
                            newFrame.setSelected(true);
                        }
                        // The setting stores the outcome, so once on it stays on: an old maximized
                        // frame with the setting off gives true and turns it on, and a later
                        // restored old frame still yields true.
                        settings.setWsdOn(maximized);
                    }
                } else {
                    // Without a previous frame, the new one is maximized only if the setting is on
                    // and the frame is already visible; it is not selected here.
                    boolean maximized = settings.isWsdOn();
                    if (maximized && newFrame.isVisible()) {
                        newFrame.setMaximum(maximized);
                    }
                }
            } catch (PropertyVetoException e) {
            }
        }
    }


    /**
     * Records the window's maximized state in preferences on every resize, and its size only while
     * isBidOn is false; initialize sizes new windows from that saved size.
     */
    class ResizeListener implements ComponentListener {

        public ResizeListener() {
        }

        public void componentHidden(ComponentEvent ce) {
        }

        public void componentMoved(ComponentEvent ce) {
        }

        public void componentResized(ComponentEvent e) {
            Component resized = e.getComponent();
            // The cast holds because this listener is added only to this window.
            getPrefsOf(BudgetInternalFrame.this).setGroupBudgetOn(((JInternalFrame) resized).isMaximum());

            if (!getPrefsOf(BudgetInternalFrame.this).isBidOn()) {
                getPrefsOf(BudgetInternalFrame.this).setGroupBudgetSize(resized.getSize());
            }
        }

        public void componentShown(ComponentEvent ce) {
        }
    }

    /**
     * On the tab strip, press and release may open the sheet popup menu. A double-click toggles
     * maximize on the frame behind the selected tab, deiconifies it and returns focus to the
     * shared form pane.
     */
    class TabMouseListener extends MouseAdapter {

        public TabMouseListener() {
        }

        public void mousePressed(MouseEvent e) {
            try {
                handleMouse(BudgetInternalFrame.this, e);
            } catch (ReportException x) {
            }
        }

        public void mouseReleased(MouseEvent e) {
            try {
                handleMouse(BudgetInternalFrame.this, e);
            } catch (ReportException x) {
            }
        }

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                try {
                    // Tab components must be FrameHolderException panels, or the cast throws; with
                    // no selected tab nothing happens.
                    FrameHolderException tabPanel = ((FrameHolderException) tabbedPane.getSelectedComponent());
                    if (tabPanel != null) {
                        JInternalFrame frame = tabPanel.getFrame();

                        if (frame != null) {
                            if (frame.isMaximizable()) {
                                if (!frame.isMaximum()) {
                                    frame.setMaximum(true);
                                } else {
                                    frame.setMaximum(false);
                                }
                            }

                            if (frame.isIcon()) {
                                frame.setIcon(false);
                            }

                            getAppOf(BudgetInternalFrame.this).getFormPane().requestFocus();
                        }
                    }
                } catch (PropertyVetoException x) {
                    MessageUtil.showErrorDialog(getSelfOf(BudgetInternalFrame.this), x, "BudgetInternal", "101", "Error selecting a frame.");
                }
            }
        }
    }

    /**
     * Selecting a tab selects its frame on the inner desktop, and lastFrame remembers that frame
     * when it is a BudgetSheetFrame.
     */
    class TabChangeListener implements ChangeListener {

        public JInternalFrame lastFrame = null;

        public TabChangeListener() {
        }

        public void stateChanged(ChangeEvent e) {
            try {
                // A remembered frame that was closed is forgotten. One that was hidden is replaced
                // by the first visible of the top, middle and bottom sheets, if any.
                if (this.lastFrame != null) {
                    if (this.lastFrame.isClosed()) {
                        this.lastFrame = null;
                    } else if (!this.lastFrame.isVisible()) {
                        if ((topSheet != null) && topSheet.isVisible()) {
                            this.lastFrame = topSheet;
                        } else if ((middleSheet != null) && middleSheet.isVisible()) {
                            this.lastFrame = middleSheet;
                        } else if ((bottomSheet != null) && bottomSheet.isVisible()) {
                            this.lastFrame = bottomSheet;
                        }
                    }
                }

                FrameHolderException selectedPanel = (FrameHolderException) tabbedPane.getSelectedComponent();

                if (selectedPanel != null) {
                    JInternalFrame tabFrame = selectedPanel.getFrame();

                    if (tabFrame instanceof BudgetSheetFrame) {
                        this.lastFrame = tabFrame;
                    }

                    // Only a frame not already selected is touched. The processing flag is set
                    // around deiconifying and selecting it, and the finally block clears it even
                    // when selection is vetoed.
                    if (tabFrame != null) {
                        if (!tabFrame.isSelected()) {
                            // Set the flag
                            getAppOf(BudgetInternalFrame.this).setProcessing(true);

                            try {
                                // Make sure not iconified
                                if (tabFrame.isIcon()) {
                                    tabFrame.setIcon(false);
                                }

                                tabFrame.setSelected(true);

                                if (EPBudgeting.verbose) {
                                    System.out.println(tabFrame.getTitle() + " State Change");
                                }
                            } finally {
                                // Unset flag
                                getAppOf(BudgetInternalFrame.this).setProcessing(false);
                            }
                        }
                    }
                }
            } catch (PropertyVetoException x) {
                MessageUtil.showErrorDialog(getSelfOf(BudgetInternalFrame.this), x,
                        "BudgetInternal", "101", "Error selecting a frame.");
            }
        }
    }

    /**
     * Popup for the window and its tabs; a new instance is built on each trigger. Most entries
     * click the matching menu item so they behave as the menu does. Tile and Cascade arrange the
     * frames of this window's inner desktop.
     */
    class SheetPopupMenu extends JPopupMenu {

        public SheetPopupMenu() {
            add("New 4th Level").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        getAppOf(BudgetInternalFrame.this).getStatusBar().getNavigationMenu().newSheetItem.doClick();
                    } catch (ToolTipException x) {
                    }
                }
            });

            addSeparator();

            add("Tile").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        new MdiArranger().tileFrames(BudgetInternalFrame.getDesktopOf(BudgetInternalFrame.this), MdiArranger.TILE_ROWS);
                    } catch (ToolTipException x) {
                    }
                }
            });

            add("Cascade").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        new MdiArranger().cascadeFrames(getSelfOf(BudgetInternalFrame.this), getDesktopOf(BudgetInternalFrame.this));
                    } catch (ToolTipException x) {
                    }
                }
            });

            addSeparator();

            add("Hide Active Sheet").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        getAppModelOf(BudgetInternalFrame.this).getNavigationMenu().hideActiveSheetItem.doClick();
                    } catch (ToolTipException x) {
                    }
                }
            });

            add("Print Active Sheet").addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        getAppModelOf(BudgetInternalFrame.this).getFileMenu().printItem.doClick();
                    } catch (ToolTipException x) {
                    }
                }
            });
        }
    }

    public UnitSetupDialogController getCashSheet() {
        return cashSheet;
    }

    /**
     * Also appends to openSheets when non-null. Setting the same object twice appends it twice,
     * and a replaced dialog stays in the list; the other setup setters below work the same way.
     */
    public void setCashSheet(UnitSetupDialogController cashSheet) {
        this.cashSheet = cashSheet;

        if (this.cashSheet != null) {
            this.openSheets.add(this.cashSheet);
        }
    }

    public SetSetup getTaxSheet() {
        return taxSheet;
    }

    public void setTaxSheet(SetSetup taxSheet) {
        this.taxSheet = taxSheet;

        if (this.taxSheet != null) {
            this.openSheets.add(this.taxSheet);
        }
    }

    public LocationSetup getJournalSheet() {
        return journalSheet;
    }

    public void setJournalSheet(LocationSetup journalSheet) {
        this.journalSheet = journalSheet;

        if (this.journalSheet != null) {
            this.openSheets.add(this.journalSheet);
        }
    }

    public CurrencySetup getChartSheet() {
        return chartSheet;
    }

    public void setChartSheet(CurrencySetup chartSheet) {
        this.chartSheet = chartSheet;

        if (this.chartSheet != null) {
            this.openSheets.add(this.chartSheet);
        }
    }

    public FringeSetup getSummarySheet() {
        return summarySheet;
    }

    public void setSummarySheet(FringeSetup summarySheet) {
        this.summarySheet = summarySheet;

        if (this.summarySheet != null) {
            this.openSheets.add(this.summarySheet);
        }
    }

    public SetupGroupsDialog getReportSheet() {
        return reportSheet;
    }

    public void setReportSheet(SetupGroupsDialog reportSheet) {
        this.reportSheet = reportSheet;

        if (reportSheet != null) {
            this.openSheets.add(reportSheet);
        }
    }

    /**
     * Lazily creates the find document, which is shared through the application state, for the
     * main frame and gives it this window's store. An existing document is returned as it is, its
     * store having been set at activation.
     */
    public CommandDispatcher getFindPanel() {
        if (this.appContext.getCurrentDocument() == null) {
            this.appContext.setCurrentDocument(new CommandDispatcher(this.appContext.getMainFrame()));

            if (this.viewState == null) {
                this.viewState = new ItemGroupStore();
            }

            this.appContext.getCurrentDocument().setIndexQuery(viewState);
        }

        return this.appContext.getCurrentDocument();
    }

    public void setFindPanel(CommandDispatcher panel) {
    }

    public ShortcutManager getAccountMenu() {
        return this.accountMenu;
    }

    public void setAccountMenu(ShortcutManager accountMenu) {
        this.accountMenu = accountMenu;

        if (this.accountMenu != null) {
            this.openSheets.add(this.accountMenu);
        }
    }

    /**
     * Note:  Since the possibility exists that there may be components in the
     * container, specifically the WorkBook, it won't hurt to take the long way
     * about this.
     */
    private final void clearContainer(Container con) {
        while (con.getComponentCount() > 0) {
            Component com = con.getComponent(0);

            if (com instanceof Container) {
                clearContainer((Container) com);
            }

            con.removeAll();
        }
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public TopsheetFrame getTopSheetFrame() {
        return topSheet;
    }

    public void setTopSheetFrame(TopsheetFrame topSheet) {
        try {
            this.topSheet = topSheet;
        } catch (ReportException e) {
        }
    }

    /**
     * Static bridges that let the inner listeners reach this window's private members. The getters
     * read the fields directly, so after releaseResources they return null.
     */
    public static void handleMouse(BudgetInternalFrame instance, MouseEvent e) {
        try {
            instance.showPopupIfTrigger(e);
        } catch (ReportException x) {
        }
    }

    public static BudgetMenuBar getAppModelOf(BudgetInternalFrame instance) {
        return instance.appModel;
    }

    public static BudgetAppState getAppOf(BudgetInternalFrame instance) {
        return instance.appContext;
    }

    public static BudgetSheetFrame assignActiveSheet(BudgetInternalFrame instance, BudgetSheetFrame sheetFrame) {
        try {
            instance.activeSheet = sheetFrame;
            return sheetFrame;
        } catch (ReportException x) {
            return null;
        }
    }

    public static JDesktopPane getDesktopOf(BudgetInternalFrame instance) {
        return instance.desktop;
    }

    public static BudgetInternalFrame getSelfOf(BudgetInternalFrame instance) {
        return instance.self;
    }

    public static LayoutSettings getPrefsOf(BudgetInternalFrame instance) {
        return instance.userPrefs;
    }

    /**
     * Builds and shows a new sheet popup menu at the mouse position, only when the event is the
     * platform's popup trigger.
     */
    private final void showPopupIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JPopupMenu menu = new SheetPopupMenu();
            menu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    /**
     * Selects the frame on the shared second desktop whose title, cut at its last '-' and trimmed,
     * equals the selected tab's title; a tab titled GlobalSetupTable selects the first frame. For
     * a frame titled 'Topsheet - plan', the part 'Topsheet ' trims to 'Topsheet' and matches that
     * tab.
     */
    public void selectFrameByTitle() {
        JInternalFrame[] frames = this.appContext.getSecondDesktopPane().getAllFrames();

        if (frames != null) {
            if ((frames.length > 0) && (this.tabbedPane.getSelectedIndex() != -1)) {
                boolean selected = false;

                String tabTitle = this.tabbedPane.getTitleAt(this.tabbedPane.getSelectedIndex());
                String frameTitle = null;
                int index;

                for (int i = 0; i < frames.length; i++) {
                    index = frames[i].getTitle().lastIndexOf("-");
                    frameTitle = (index < 0) ? frames[i].getTitle() : frames[i].getTitle().substring(0, index);

                    if (frameTitle.trim().equals(tabTitle)) {
                        selected = true;
                    } else if (tabTitle.equals("GlobalSetupTable")) {
                        selected = true;
                    }

                    // Once set, selected stays true, so if selecting is vetoed the next frame in
                    // the list is tried; the first successful selection returns.
                    if (selected) {
                        try {
                            if (EPBudgeting.verbose) {
                                System.out.println("is icon");
                            }

                            if (frames[i].isIcon()) {
                                frames[i].setIcon(false);
                            }

                            frames[i].setSelected(true);
                            return;
                        } catch (PropertyVetoException x) {
                            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
                        }
                    }
                }
            }
        }
    }

    public Report getBudget() {
        return budget;
    }

    public WorkBook getSheetView() {
        return this.sheetView;
    }

    /** The setup view navigates its own keys. */
    public BudgetInternalFrame getKeyNavigator() {
        return this;
    }

    /**
     * The frame moves nothing on the arrow keys of its setup table, so it declines them all and
     * the table handles them.
     */
    public boolean handleKey(int keyCode, int modifiers) {
        return false;
    }

    public JDesktopPane getDesktop() {
        return this.desktop;
    }

    /**
     * The -1 arguments tell drillDownAt to use its default position.
     */
    public boolean drillDown() {
        try {
            return drillDownAt(-1, -1);
        } catch (ReportException e) {
            return false;
        }
    }


    /**
     * Works only from a TopsheetFrame active sheet; the cast throws for any other kind. After
     * recalculating, the first entry of the first selection range is taken as the row. A plain
     * category opens its account sheet at the given row and view position when both are
     * non-negative, and at 0, 0 otherwise. A charge category opens the contractual charge dialog
     * on a clone of the item named by its contract id, and the result stays false.
     */
    public boolean drillDownAt(int row, int not_needed) {
        try {
            boolean found = false;
            TopsheetFrame activeSheet = (TopsheetFrame) this.activeSheet;

            if (activeSheet != null) {
                activeSheet.getSheet().recalculateAll();
                int[][] rowSelection = CellClipboard.buildRanges(activeSheet.getSheet());

                if (rowSelection != null) {
                    int j = rowSelection[0][0];
                    BudgetCategory category = (BudgetCategory) activeSheet.getRows().get(j);

                    if (category.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((row >= 0) && (not_needed >= 0)) {
                            found = openAccountSheet(activeSheet, category, row, not_needed, appModel.getOptionsMenu().isSingleDocument());
                        } else {
                            found = openAccountSheet(activeSheet, category, 0, 0, appModel.getOptionsMenu().isSingleDocument());
                        }
                    } else if (category.getType() == BudgetLine.TYPE_CHARGE) {
                        ContractualChargeDialog dialog;
                        dialog = ContractualChargeDialog.createDialog(this.appContext.getMainFrame(),
                                this.appContext.getStatusText(), (BudgetItem) this.budget.getItem(category.getContractId()).clone(), false);
                        dialog.pack();
                        EPUI.center(dialog);
                        dialog.setVisible(true);
                    }
                }
            }

            return found;
        } catch (ReportException e) {
            return false;
        }
    }

    public boolean drillDownAccount() {
        try {
            return drillDownAccountAt(-1, -1);
        } catch (ReportException e) {
            return false;
        }
    }

    /**
     * Drills from the active sheet's selected row. On a type 4 sheet the row is a category, and
     * its first plain line item is used; on a type 5 sheet the row is the account itself. The
     * detail sheet opens at the given position when both arguments are non-negative, and at 0 and
     * 6 otherwise. If no account is found, it returns false.
     */
    public boolean drillDownAccountAt(int row, int not_needed) {
        BudgetSheetFrame activeSheet = this.activeSheet;
        Account item = null;
        boolean found = false;

        if (activeSheet != null) {
            activeSheet.getSheet().recalculateAll();
            int[][] rowSelection = CellClipboard.buildRanges(activeSheet.getSheet());

            if (rowSelection != null) {
                int j = rowSelection[0][0];
                BudgetLine row_item = (BudgetLine) activeSheet.getRows().get(j);

                if (row_item.getType() == BudgetLine.TYPE_PLAIN) {
                    if (this.activeSheet.getFrameType() == 4) {
                        BudgetCategory category = (BudgetCategory) row_item;

                        for (int i = 0; i < category.getLineItems().size(); i++) {
                            if (category.getLineItems().get(i).getType() == BudgetLine.TYPE_PLAIN) {
                                item = category.getLineItems().get(i);
                                break;
                            }
                        }
                    } else if (this.activeSheet.getFrameType() == 5) {
                        item = (Account) row_item;
                    }
                }
            }
        }

        if (item != null) {
            if ((row >= 0) && (not_needed >= 0)) {
                found = openDetailSheet(activeSheet, item, row, not_needed, appModel.getOptionsMenu().isSingleDocument());
            } else {
                found = openDetailSheet(activeSheet, item, 0, 6, appModel.getOptionsMenu().isSingleDocument());
            }
        }

        return found;
    }

    public boolean drillDownLedger() {
        try {
            return drillDownLedgerAt(-1, -1);
        } catch (ReportException e) {
            return false;
        }
    }

    /**
     * On a type 4 active sheet this only selects it and returns false. Otherwise the category
     * comes from the selected row. The switch reads the frame type of the shared active
     * configuration while the rows come from activeSheet, so the two must be the same kind of
     * sheet.
     */
    public boolean drillDownLedgerAt(int row, int not_needed) {
        boolean found = false;
        int viewRow = 0;

        BudgetSheetFrame su2 = this.activeSheet;
        if (su2 != null && su2.getFrameType() == 4) {
            try {
                if (!su2.isSelected()) {
                    su2.setSelected(true);
                }
            } catch (PropertyVetoException e1) {
                e1.printStackTrace();
            }

            return found;
        }

        if (su2 != null) {
            su2.getSheet().recalculateAll();
            int[][] rowSelection = CellClipboard.buildRanges(su2.getSheet());

            if (rowSelection != null) {
                BudgetCategory category = null;
                int j = rowSelection[0][0];

                switch (this.appContext.getActiveConfig().getFrameType()) {
                    case 5:
                        category = ((Account) su2.getRows().get(j)).getCategory();
                        break;

                    case 6:
                        category = ((DetailLine) su2.getRows().get(j)).getAccount().getCategory();
                        break;
                }

                // With a negative argument, the row becomes the category's index in the budget (0
                // when not found) and the view position 0, so a category fourth in the list opens
                // the topsheet at row 3, position 0. Otherwise both arguments are passed through.
                if ((row < 0) || (not_needed < 0)) {
                    ArrayList categories = this.budget.getCategories();
                    row = 0;

                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i) == category) {
                            row = i;
                            break;
                        }
                    }

                    viewRow = 0;
                } else {
                    viewRow = not_needed;
                }

                found = openTopSheet(su2, row, viewRow, appModel.getOptionsMenu().isSingleDocument());
            }
        }

        return found;
    }

    public boolean drillDownDetail() {
        try {
            return drillDownDetailAt(-1, -1);
        } catch (ReportException e) {
            return false;
        }
    }

    /**
     * Works from the shared active configuration; unless it is a type 6 sheet, it selects that
     * configuration and returns false. The selected detail line gives its account and category.
     * The account sheet opens at the account's index within its category (the third account gives
     * 2) and position 0, or at the given row and position when both are non-negative.
     */
    public boolean drillDownDetailAt(int row, int not_needed) {
        boolean found = false;
        int j = 0;
        int viewRow = 0;

        BudgetSheetFrame su2 = this.appContext.getActiveConfig();
        if (su2.getFrameType() != 6) {
            try {
                if (!su2.isSelected()) {
                    su2.setSelected(true);
                }
            } catch (PropertyVetoException e1) {
            }

            return found;
        }

        su2 = getCurrentSheet();

        if (su2 != null) {
            su2.getSheet().recalculateAll();
            int[][] rowSelection = CellClipboard.buildRanges(su2.getSheet());

            if (rowSelection != null) {
                int selectedRow = rowSelection[0][0];
                BudgetCategory category = ((DetailLine) su2.getRows().get(selectedRow)).getAccount().getCategory();
                Account item = ((DetailLine) su2.getRows().get(selectedRow)).getAccount();

                if ((row < 0) || (not_needed < 0)) {
                    for (int i = 0; i < category.getLineItems().size(); i++) {
                        if (category.getLineItems().get(i) == item) {
                            j = i;
                            break;
                        }
                    }

                    viewRow = 0;
                } else {
                    j = row;
                    viewRow = not_needed;
                }

                found = openAccountSheet(su2, category, j, viewRow, appModel.getOptionsMenu().isSingleDocument());
            }
        }

        return found;
    }

    /*
    * Searches the budget for a category, account or detail sheet matching
    * the given name and brings it to the front.
    */
    public boolean gotoAccount(String name) {
        if (this.activeSheet == null) {
            return false;
        }

        boolean found = false;
        Report budget = BudgetAppState.getInstance().getStatusBar().dataManager.getActiveBudget();

        boolean drillDown = appModel.getOptionsMenu().isSingleDocument();

        // Category sheets
        Account item = null;
        String categoryName = BudgetDataManager.normalizeCategoryName(name).trim();

        Enumeration categories = budget.categoryElements();
        while (categories.hasMoreElements()) {
            BudgetCategory category = (BudgetCategory) categories.nextElement();
            if (category.getType() == BudgetLine.TYPE_PLAIN) {
                if (BudgetDataManager.getName(category.getName()).trim().equals(categoryName)) {
                    found = switchToAccountSheet(this.activeSheet, category, 0, 0, drillDown);
                }
            }
        }

        // Account sheets
        String accountName = BudgetDataManager.normalizeAccountName(name).trim();

        categories = budget.getAccounts();
        while (categories.hasMoreElements()) {
            item = (Account) categories.nextElement();
            if (item.getType() == BudgetLine.TYPE_PLAIN) {
                if (BudgetDataManager.getName(item.getName()).trim().equals(accountName)) {
                    found = openDetailSheet(this.activeSheet, item, 0, 6, drillDown);
                }
            }
        }

        // Accounts inside a named category
        String[] splittedName = BudgetDataManager.splitName(name);
        String partName = splittedName[0];

        categories = budget.categoryElements();
        while (categories.hasMoreElements()) {
            BudgetCategory category = (BudgetCategory) categories.nextElement();
            if (category.getType() == BudgetLine.TYPE_PLAIN) {
                if (BudgetDataManager.getName(category.getName()).trim().equals(partName)) {
                    // The outer enumeration variable is reused for the matched category's
                    // accounts, so once that inner walk ends the outer loop ends too. The category
                    // must have at least one line item, and splitName must return two parts.
                    ArrayList accounts = (ArrayList) category.getLineItems();
                    partName = splittedName[1];
                    categories = new NodeEnumerator(budget, false, accounts.get(0), accounts.get(accounts.size() - 1));
                    while (categories.hasMoreElements()) {
                        item = (Account) categories.nextElement();
                        if (item.getType() == BudgetLine.TYPE_PLAIN) {
                            if (BudgetDataManager.getName(item.getName()).trim().equals(partName)) {
                                found = openDetailSheet(this.activeSheet, item, 0, 6, drillDown);
                            }
                        }
                    }
                }
            }
        }

        // With no match at all, the failure is logged and shown in an error dialog.
        if (!found) {
            logger.error("Goto Account -- " + name + " -- not found!");

            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(),
                    "-- " + name + " -- not found!",
                    "Goto Account",
                    JOptionPane.ERROR_MESSAGE);
        }

        try {
            // After all jumps the last sheet opened is selected: activeSheet has been replaced by
            // it, and showFrame does not select it.
            if (!this.activeSheet.isSelected()) {
                this.activeSheet.setSelected(true);
            }
        } catch (PropertyVetoException exc) {
            exc.printStackTrace(System.err);
        }

        return found;
    }

    /**
     * Applies closeExtraSheets to each budget window on the main desktop, which selects each one
     * in turn, then reselects the window that was active on entry.
     */
    public static void removeExtraSheets() {
        logger.info("removeExtraBudgetSheets() method is called");
        BudgetInternalFrame main = BudgetAppState.getInstance().getStatusBar().dataManager.getActiveFrame();

        try {
            JInternalFrame[] iframes = BudgetAppState.getInstance().getDesktopPane().getAllFrames();
            if (iframes != null) {
                for (int i = 0; i < iframes.length; i++) {
                    if (iframes[i] instanceof BudgetInternalFrame) {
                        closeExtraSheets((BudgetInternalFrame) iframes[i]);
                    }
                }
            }

            if (main != null)
                main.setSelected(true);

        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(main, x, "BudgetInternal", "101", "Error selecting a frame.");
            logger.error("BudgetInternal - Error selecting a frame. - [Error - 101]");
        }
    }

    /**
     * Keeps one sheet per window: the last type 4 frame listed counts as the top sheet, and the
     * last type 5 or 6 frame as the account frame. With a top sheet, every type 5 and 6 frame
     * closes, and the top sheet is resized to the saved size unless maximized, selected, put at
     * cell (0, 0) and made active. Without one, all type 5 and 6 frames but the account frame
     * close. The window is selected at the end.
     */
    public static void closeExtraSheets(BudgetInternalFrame frame) throws PropertyVetoException {
        try {
            JInternalFrame[] frames = frame.getDesktop().getAllFrames();

            if (frames != null) {
                BudgetSheetFrame accountFrame = null;
                BudgetSheetFrame topSheetFrame = null;

                // Identify Active Frame Type
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i] instanceof BudgetSheetFrame) {
                        if (((BudgetSheetFrame) frames[i]).getFrameType() == 4) {
                            topSheetFrame = (BudgetSheetFrame) frames[i];
                        } else if ((((BudgetSheetFrame) frames[i]).getFrameType() == 5)
                                || (((BudgetSheetFrame) frames[i]).getFrameType() == 6)) {
                            accountFrame = (BudgetSheetFrame) frames[i];
                        }
                    }
                }

                // Close All Sheets but Active Frame
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i] instanceof BudgetSheetFrame) {
                        if (((BudgetSheetFrame) frames[i]).getFrameType() == 5
                                || ((BudgetSheetFrame) frames[i]).getFrameType() == 6) {
                            if (topSheetFrame == null) {
                                if (frames[i] != accountFrame) {
                                    frames[i].doDefaultCloseAction();
                                }
                            } else {
                                frames[i].doDefaultCloseAction();
                            }
                        }
                    }
                }

                // Without a top sheet, one is opened in the account frame's place, with the
                // single-document option as the worker flag; with no account frame either, nothing
                // opens.
                if (topSheetFrame == null) {
                    if (accountFrame != null) {
                        frame.openTopSheet(accountFrame, 0, 0, BudgetAppState.getInstance().getStatusBar().getOptionsMenu().isSingleDocument());
                    }
                } else {
                    Dimension topDim = LayoutSettings.getInstance().getTopsheetSize();
                    if (topDim != null) {
                        if (!topSheetFrame.isMaximum())
                            topSheetFrame.setSize(topDim);
                    }

                    topSheetFrame.setSelected(true);
                    topSheetFrame.getSheet().selectCell(0, 0);
                    frame.setActiveSheet(topSheetFrame);
                }

                frame.setSelected(true);
            }
        } catch (ReportException e) {
        }
    }

    /**
     * Closes, in every budget window, the account sheets (type 5) whose first row's account
     * belongs to the category and the detail sheets (type 6) whose first line's account does. Each
     * such sheet must have at least one row.
     */
    public static void closeSheetsFor(BudgetCategory category) {
        try {
            JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();

            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i] instanceof BudgetInternalFrame) {
                        JInternalFrame[] childFrames = ((BudgetInternalFrame) frames[i]).getDesktop().getAllFrames();

                        if (childFrames != null) {
                            for (int j = 0; j < childFrames.length; j++) {
                                if (childFrames[j] instanceof BudgetSheetFrame) {
                                    if (((BudgetSheetFrame) childFrames[j]).getFrameType() == 5) {
                                        if (((Account) ((BudgetSheetFrame) childFrames[j]).getRows().get(0)).getCategory() == category) {
                                            childFrames[j].doDefaultCloseAction();
                                        }
                                    } else if (((BudgetSheetFrame) childFrames[j]).getFrameType() == 6
                                            && ((DetailLine) ((BudgetSheetFrame) childFrames[j]).getRows().get(0)).getAccount().getCategory() == category) {
                                        childFrames[j].doDefaultCloseAction();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ReportException e) {
        }
    }

    /**
     * Gives matching account and detail sheets the category's new title and key, so getFrameByKey
     * finds them under the new key afterwards.
     */
    public static void refreshSheetTitles(BudgetCategory category) {
        JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();

        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof BudgetInternalFrame) {
                    JInternalFrame[] childFrames = ((BudgetInternalFrame) frames[i]).getDesktop().getAllFrames();

                    if (childFrames != null) {
                        Account item = null;
                        for (int j = 0; j < childFrames.length; j++) {
                            if (childFrames[j] instanceof BudgetSheetFrame) {
                                BudgetSheetFrame bsf = (BudgetSheetFrame) childFrames[j];

                                if (bsf.getFrameType() == 5) {
                                    BudgetCategory acfCat = ((Account) ((BudgetSheetFrame) childFrames[j]).getRows().get(0)).getCategory();
                                    if (acfCat == category) {
                                        bsf.setTitle(BudgetDataManager.getCategoryTitle(acfCat));
                                        bsf.setSheetKey(BudgetDataManager.getCategoryKey(acfCat));
                                    }
                                } else if ((((BudgetSheetFrame) childFrames[j]).getFrameType() == 6)) {
                                    item = ((DetailLine) ((BudgetSheetFrame) childFrames[j]).getRows().get(0)).getAccount();
                                    if (item.getCategory() == category) {
                                        bsf.setTitle(BudgetDataManager.getAccountTitle(item));
                                        bsf.setSheetKey(BudgetDataManager.getAccountKey(item));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes, in every budget window, the type 6 detail sheets whose first line belongs to the
     * given account.
     */
    public static void closeDetailSheets(Account item) {
        JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();

        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof BudgetInternalFrame) {
                    JInternalFrame[] childFrames = ((BudgetInternalFrame) frames[i]).getDesktop().getAllFrames();

                    if (childFrames != null) {
                        for (int j = 0; j < childFrames.length; j++) {
                            if (childFrames[j] instanceof BudgetSheetFrame) {
                                if (((BudgetSheetFrame) childFrames[j]).getFrameType() == 6) {
                                    if (((DetailLine) ((BudgetSheetFrame) childFrames[j]).getRows().get(0)).getAccount() == item) {
                                        childFrames[j].doDefaultCloseAction();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retitles and rekeys the detail sheets of the given account in every budget window, so
     * lookups by key keep finding them.
     */
    public static void refreshDetailTitles(Account item) {
        JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();

        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof BudgetInternalFrame) {
                    JInternalFrame[] childFrames = ((BudgetInternalFrame) frames[i]).getDesktop().getAllFrames();

                    if (childFrames != null) {
                        Account acfItem = null;
                        for (int j = 0; j < childFrames.length; j++) {
                            if (childFrames[j] instanceof BudgetSheetFrame) {
                                BudgetSheetFrame acf = (BudgetSheetFrame) childFrames[j];
                                if (childFrames[j] instanceof BudgetSheetFrame && ((BudgetSheetFrame) childFrames[j]).getFrameType() == 6) {
                                    acfItem = ((DetailLine) ((BudgetSheetFrame) childFrames[j]).getRows().get(0)).getAccount();
                                    if (acfItem == item) {
                                        acf.setTitle(BudgetDataManager.getAccountTitle(acfItem));
                                        acf.setSheetKey(BudgetDataManager.getAccountKey(acfItem));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the active window's middle and bottom sheets and clears those fields so the window's
     * close handler skips them. It then reopens the account shown last through gotoAccount, using
     * the sheet title as the name.
     */
    public static void convertToMultiDoc() {
        logger.info("convertSingleDocScreensToMultiDoc() method is called");
        BudgetDataManager cacheManager = BudgetAppState.getInstance().getStatusBar().dataManager;
        BudgetInternalFrame panel = cacheManager.getActiveFrame();
        String oldAcctItem = null;

        if (panel == null) {
            return;
        }

        // If both sheets are visible, the bottom sheet's title (its account number) wins.
        // gotoAccount then needs a non-null activeSheet on the active frame to reopen it.
        if (panel.middleSheet != null) {
            if (panel.middleSheet.isVisible())
                oldAcctItem = panel.middleSheet.getTitle();

            panel.middleSheet.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            panel.middleSheet.removeTab();
            panel.middleSheet.doDefaultCloseAction();
            panel.middleSheet = null;
        }

        if (panel.bottomSheet != null) {
            if (panel.bottomSheet.isVisible())
                oldAcctItem = panel.bottomSheet.getTitle();
            panel.bottomSheet.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            panel.bottomSheet.removeTab();
            panel.bottomSheet.doDefaultCloseAction();
            panel.bottomSheet = null;
        }

        if (oldAcctItem != null) {
            cacheManager.getActiveFrame().gotoAccount(oldAcctItem);
        }
    }

    /**
     * Makes sure every budget window has a top sheet. Each window is selected, which activates it,
     * and its inner desktop is searched for a type 4 frame. If none exists, one is created, filled
     * with the budget's categories and shown, and the previously selected sheet is reselected. The
     * top sheet is then given the saved size unless maximized.
     */
    public static void showTopSheet() {
        try {
            logger.debug("showTopSheetIfNotShowing() method is called");
            // Each budget is selected in turn; the one active on entry is selected again at the
            // end, so that convertToMultiDoc works on it.
            BudgetInternalFrame main = BudgetAppState.getInstance().getStatusBar().dataManager.getActiveFrame();
            JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();

            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i] instanceof BudgetInternalFrame) {
                        BudgetInternalFrame bif = (BudgetInternalFrame) frames[i];
                        bif.setSelected(true);

                        JInternalFrame[] iFrames = bif.getDesktop().getAllFrames();

                        if (iFrames != null) {
                            BudgetSheetFrame topSheet = null;

                            for (int j = 0; j < iFrames.length; j++) {
                                if (iFrames[j] instanceof BudgetSheetFrame) {
                                    if (((BudgetSheetFrame) iFrames[j]).getFrameType() == 4) {
                                        topSheet = (BudgetSheetFrame) iFrames[j];
                                        break;
                                    }
                                }
                            }

                            if (topSheet == null) {
                                BudgetAppState.getInstance().setProcessing(true);

                                // A window without a top sheet must have a selected inner frame,
                                // since this value is used without a null check.
                                JInternalFrame active = bif.getDesktop().getSelectedFrame();

                                // transferFrame makes swapped-in sheets non-closable. Here the
                                // selected one becomes closable again, disposing on close, now
                                // that a separate top sheet sits beside it.
                                if (!active.isClosable()) {
                                    active.setClosable(true);
                                    active.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
                                }

                                topSheet = BudgetAppState.getInstance().getStatusBar().getDesktopManager().getOrCreateHomeFrame(bif.getDesktop());
                                bif.getDesktop().add(topSheet);

                                BudgetDataManager.populateTopSheet(topSheet,
                                        bif.getBudget().getCategories(), topSheet.getSheet(), false);

                                topSheet.setRows(bif.getBudget().getCategories());
                                topSheet.setVisible(true);

                                active.setSelected(true);
                                BudgetAppState.getInstance().setProcessing(false);
                            }

                            // A saved topsheet size applies only to a top sheet that is not
                            // maximized; with no saved size, the frame keeps its own.
                            Dimension topDim = LayoutSettings.getInstance().getTopsheetSize();
                            if (topDim != null)
                                if (!topSheet.isMaximum())
                                    topSheet.setSize(topDim);
                        }
                    }
                }
            }

            if (main != null)
                main.setSelected(true);
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), x, "BudgetInternal", "101", "Error selecting a frame.");
            logger.error("BudgetInternal - Error selecting a frame. - [Error - 101]");
        }
    }

    /**
     * Refreshes the topsheet columns and account captions of every budget window, then reselects
     * the window active on entry; no window is selected in between.
     */
    public static void refreshAllSheets() {
        BudgetInternalFrame main = BudgetAppState.getInstance().getStatusBar().dataManager.getActiveFrame();

        try {
            JInternalFrame[] internal = BudgetAppState.getInstance().getDesktopPane().getAllFrames();

            if (internal != null) {
                for (int i = 0; i < internal.length; i++) {
                    if (internal[i] instanceof BudgetInternalFrame) {
                        BudgetInternalFrame frame = (BudgetInternalFrame) internal[i];

                        // With isSingleDocument() false, every type 4 and type 5 sheet on the desktop is
                        // refreshed. Otherwise only the frame's topSheet and middleSheet fields
                        // are.
                        if (!BudgetAppState.getInstance().getStatusBar().getOptionsMenu().isSingleDocument()) {
                            JInternalFrame[] bsFrames = frame.getDesktop().getAllFrames();

                            if ((bsFrames != null)) {
                                for (int b = 0; b < bsFrames.length; b++) {
                                    if (bsFrames[b] instanceof BudgetSheetFrame) {
                                        if (((BudgetSheetFrame) bsFrames[b]).getFrameType() == 4) {
                                            ((TopsheetFrame) bsFrames[b]).refreshColumns();
                                        } else if (((BudgetSheetFrame) bsFrames[b]).getFrameType() == 5) {
                                            ((AccountSheetFrame) bsFrames[b]).refreshCaptions();
                                        }
                                    }
                                }
                            }

                            continue;
                        }

                        if (frame.topSheet != null) {
                            frame.topSheet.refreshColumns();
                        }

                        if (frame.middleSheet != null) {
                            // Outside active app 5, the middle sheet's columns 4 and 6 are shown
                            // or hidden together according to isShowOrigVar; with active app 5 its
                            // captions are refreshed instead.
                            if (BudgetAppState.getInstance().getActiveApp() != 5) {
                                frame.middleSheet.getSheet().setColumnShown(LayoutSettings.getInstance().isShowOrigVar(), 4);
                                frame.middleSheet.getSheet().setColumnShown(LayoutSettings.getInstance().isShowOrigVar(), 6);
                            } else {
                                frame.middleSheet.refreshCaptions();
                            }
                        }
                    }
                }
            }

            if (main != null)
                main.setSelected(true);

        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(main, x, "BudgetInternal", "101", "Error selecting a frame.");
            logger.error("BudgetInternal - Error selecting a frame. - [Error - 101]");
        }
    }

    /**
     * Returns the shared active configuration, or null if reading it throws ReportException.
     */
    public BudgetSheetFrame getCurrentSheet() {
        try {
            return appContext.getActiveConfig();
        } catch (ReportException e) {
            return null;
        }
    }

    /**
     * In each inner frame's title, except SheetFrame ones, replaces the old name with the new
     * file's name, then stores that name as the cache key. 'Topsheet - plan.bud', with old
     * 'plan.bud' and file '/data/next.bud', becomes 'Topsheet - next.bud'.
     */
    public void renameSheets(String old, File file) {
        JInternalFrame[] windows = this.desktop.getAllFrames();
        String title = null;

        for (int i = 0; i < Array.getLength(windows); i++) {
            if (!(windows[i] instanceof SheetFrame)) {
                title = replaceTitleSuffix(windows[i].getTitle(), old, file.getName());

                if (title != null) {
                    windows[i].setTitle(title);

                    if (!(windows[i] instanceof SheetFrame)) {
                        updateTabTitle(windows[i].getTitle(), title);
                    }
                }
            }
        }

        this.setCacheKeyFromFile(file);
    }

    /**
     * Cuts at the last occurrence of oldSuffix and appends newSuffix, dropping anything after it:
     * 'Topsheet - a.bud (2)' becomes 'Topsheet - new.bud'. It returns null when oldSuffix is
     * absent or begins at index 0, and the caller then keeps the title.
     */
    public String replaceTitleSuffix(String souce, String oldSuffix, String newSuffix) {
        try {
            int index = souce.lastIndexOf(oldSuffix);

            if (index > 0) {
                return (souce.substring(0, index) + newSuffix);
            }
        } catch (ReportException e) {
        }

        return null;
    }

    /**
     * Renames the workbook sheet named oldTitle; -1 from getSheetIndex means there is no such
     * sheet and nothing changes.
     */
    public void updateTabTitle(String oldTitle, String newTitle) {
        int tabID = this.sheetView.getSheetIndex(oldTitle);

        if (tabID != -1) {
            this.sheetView.renameSheet(tabID, newTitle);
        }
    }

    /*
    * That method returns sheet frame, using given sheet key
    * as a source for search;
    */
    public JInternalFrame getFrameByKey(String sheetKey) {
        JInternalFrame[] frames = this.appContext.getSecondDesktopPane().getAllFrames();
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof BudgetSheetFrame) {
                    BudgetSheetFrame su2 = (BudgetSheetFrame) frames[i];

                    if (su2.getSheetKey().equals(sheetKey))
                        return frames[i];
                }
            }
        }

        return null;
    }

    /**
     * Jumps to the first item in budget order, not to the item after the current one. On a type 4
     * sheet it selects the first category row that passes isUnder100 and updates the open dialogs.
     * On type 5 it opens the account sheet of the first plain, named category holding a plain,
     * named account. On type 6 it opens the detail sheet of the first such account that has a
     * detail passing isUnder100.
     */
    public boolean selectNextItem() {
        BudgetSheetFrame su2 = this.activeSheet;

        if (su2 != null) {
            su2.getSheet().recalculateAll();

            if (this.activeSheet.getFrameType() == 4) {
                for (int i = 0; i < this.budget.getCategories().size(); i++) {
                    boolean visible = BudgetLine.isUnder100(((BudgetLine) this.budget.getCategories().get(i)).getType());

                    if (visible) {
                        su2.getSheet().selectCell(i, 0);

                        if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleFringesDialog().applyRowRange(i, 1);
                        }

                        if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleGroupsDialog().updateForSelection(i, 1);
                        }

                        if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleContractualDialog().refreshView();
                        }

                        if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleCreditDialog().refreshView();
                        }

                        return true;
                    }
                }
            } else if (this.activeSheet.getFrameType() == 5) {
                for (int i = 0; i < budget.getCategories().size(); i++) {
                    BudgetCategory category = this.budget.getCategories().get(i);

                    if (category.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((category.getName() != null) && (category.getName().trim().length() > 0)) {
                            for (int j = 0; j < category.getLineItems().size(); j++) {
                                Account item = category.getLineItems().get(j);

                                if (item.getType() == BudgetLine.TYPE_PLAIN) {
                                    if ((item.getName() != null) && (item.getName().trim().length() > 0)) {
                                        return openAccountSheet(su2, category, 0, 0,
                                                appModel.getOptionsMenu().isSingleDocument());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (this.activeSheet.getFrameType() == 6) {
                for (int i = 0; i < this.budget.getCategories().size(); i++) {
                    BudgetCategory category = this.budget.getCategories().get(i);

                    if (category.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((category.getName() != null) && (category.getName().trim().length() > 0)) {
                            for (int j = 0; j < category.getLineItems().size(); j++) {
                                Account item = category.getLineItems().get(j);

                                if (item.getType() == BudgetLine.TYPE_PLAIN) {
                                    if ((item.getName() != null) && (item.getName().trim().length() > 0)) {
                                        for (int k = 0; k < item.getDetails().size(); k++) {
                                            boolean visible = BudgetLine.isUnder100(item.getDetails().get(k).getType());

                                            if (visible) {
                                                return openDetailSheet(su2, item, 0, 6,
                                                        appModel.getOptionsMenu().isSingleDocument());
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirror of selectNextItem working from the end: it finds the last passing category row, or
     * the last qualifying category or account, scanning categories, accounts and details
     * backwards.
     */
    public boolean selectPreviousItem() {
        BudgetSheetFrame su2 = this.activeSheet;

        if (su2 != null) {
            su2.getSheet().recalculateAll();

            if (this.activeSheet.getFrameType() == 4) {
                for (int i = this.budget.getCategories().size() - 1; i >= 0; i--) {
                    boolean visible = BudgetLine.isUnder100(((BudgetLine) this.budget.getCategories().get(i)).getType());

                    if (visible) {
                        su2.getSheet().selectCell(i, 0);

                        if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleFringesDialog().applyRowRange(i, 1);
                        }

                        if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleGroupsDialog().updateForSelection(i, 1);
                        }

                        if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleContractualDialog().refreshView();
                        }

                        if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
                            this.appModel.getBudgetMenu().getVisibleCreditDialog().refreshView();
                        }

                        return true;
                    }
                }
            } else if (this.activeSheet.getFrameType() == 5) {
                for (int i = this.budget.getCategories().size() - 1; i >= 0; i--) {
                    BudgetCategory category = this.budget.getCategories().get(i);

                    if (category.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((category.getName() != null) && (category.getName().trim().length() > 0)) {
                            for (int j = category.getLineItems().size() - 1; j >= 0; j--) {
                                Account item = category.getLineItems().get(j);

                                if (item.getType() == BudgetLine.TYPE_PLAIN) {
                                    if ((item.getName() != null) && (item.getName().trim().length() > 0)) {
                                        return openAccountSheet(su2, category, 0, 0,
                                                appModel.getOptionsMenu().isSingleDocument());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (this.activeSheet.getFrameType() == 6) {
                for (int i = this.budget.getCategories().size() - 1; i >= 0; i--) {
                    BudgetCategory category = this.budget.getCategories().get(i);

                    if (category.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((category.getName() != null) && (category.getName().trim().length() > 0)) {
                            for (int j = category.getLineItems().size() - 1; j >= 0; j--) {
                                Account item = category.getLineItems().get(j);

                                if (item.getType() == BudgetLine.TYPE_PLAIN) {
                                    if ((item.getName() != null) && (item.getName().trim().length() > 0)) {
                                        for (int k = item.getDetails().size() - 1; k >= 0; k--) {
                                            boolean visible = BudgetLine.isUnder100(item.getDetails().get(k).getType());

                                            if (visible) {
                                                return openDetailSheet(su2, item, 0, 6,
                                                        appModel.getOptionsMenu().isSingleDocument());
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Moves one step forward from the selected row. On a type 4 sheet it goes to the next row
     * whose type passes isUnder100: from row 2, with row 3 failing and row 4 passing, row 4 is
     * selected. On type 5 it goes to the next category's account sheet, and on type 6 to the next
     * account's detail sheet. Other sheet types, or no selection, return false.
     */
    public boolean moveDownRow() {
        try {
            if (this.activeSheet != null) {
                if ((this.activeSheet.getFrameType() != 4)
                        && (this.activeSheet.getFrameType() != 5)
                        && (this.activeSheet.getFrameType() != 6)) {
                    return false;
                }

                this.activeSheet.getSheet().recalculateAll();
                int[][] rowSelection = CellClipboard.buildRanges(this.activeSheet.getSheet());

                if (rowSelection != null) {
                    int j = rowSelection[0][0];

                    if (this.activeSheet.getFrameType() == 4) {
                        for (int i = j + 1; i < this.activeSheet.getRows().size(); i++) {
                            boolean visible = BudgetLine.isUnder100(((BudgetLine) this.activeSheet.getRows().get(i)).getType());

                            if (visible) {
                                this.activeSheet.getSheet().selectCell(i, 0);

                                if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
                                    this.appModel.getBudgetMenu().getVisibleFringesDialog().applyRowRange(i, 1);
                                }

                                if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
                                    this.appModel.getBudgetMenu().getVisibleGroupsDialog().updateForSelection(i, 1);
                                }

                                if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
                                    this.appModel.getBudgetMenu().getVisibleContractualDialog().refreshView();
                                }

                                if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
                                    this.appModel.getBudgetMenu().getVisibleCreditDialog().refreshView();
                                }

                                return true;
                            }
                        }
                    } else if (this.activeSheet.getFrameType() == 5) {
                        Account item = (Account) this.activeSheet.getRows().get(j);
                        BudgetCategory category = item.getCategory();

                        return nextCategory(category, activeSheet);
                    } else if (this.activeSheet.getFrameType() == 6) {
                        Account item = ((DetailLine) this.activeSheet.getRows().get(j)).getAccount();
                        return nextAccount(item, activeSheet);
                    }
                }
            }

            return false;
        } catch (ReportException e) {
            return false;
        }
    }

    /**
     * Mirror of moveDownRow, stepping backwards from the selected row.
     */
    public boolean moveUpRow() {
        if (this.activeSheet != null) {
            if ((this.activeSheet.getFrameType() != 4)
                    && (this.activeSheet.getFrameType() != 5)
                    && (this.activeSheet.getFrameType() != 6)) {
                return false;
            }

            this.activeSheet.getSheet().recalculateAll();
            int[][] rowSelection = CellClipboard.buildRanges(this.activeSheet.getSheet());

            if (rowSelection != null) {
                int j = rowSelection[0][0];

                if (this.activeSheet.getFrameType() == 4) {
                    for (int i = j - 1; i >= 0; i--) {
                        boolean visible = BudgetLine.isUnder100(((BudgetLine) this.activeSheet.getRows().get(i)).getType());

                        if (visible) {
                            this.activeSheet.getSheet().selectCell(i, 0);

                            if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
                                this.appModel.getBudgetMenu().getVisibleFringesDialog().applyRowRange(i, 1);
                            }

                            if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
                                this.appModel.getBudgetMenu().getVisibleGroupsDialog().updateForSelection(i, 1);
                            }

                            if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
                                this.appModel.getBudgetMenu().getVisibleContractualDialog().refreshView();
                            }

                            if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
                                this.appModel.getBudgetMenu().getVisibleCreditDialog().refreshView();
                            }

                            return true;
                        }
                    }
                } else if (this.activeSheet.getFrameType() == 5) {
                    Account item = (Account) this.activeSheet.getRows().get(j);
                    BudgetCategory category = item.getCategory();

                    return previousCategory(category, activeSheet);
                } else if (this.activeSheet.getFrameType() == 6) {
                    Account item = ((DetailLine) this.activeSheet.getRows().get(j)).getAccount();
                    return previousAccount(item, activeSheet);
                }
            }
        }

        return false;
    }

    /**
     * Finds the category by identity, then opens the account sheet of the first later category
     * that is plain and named; the inner loop reuses i. If there is none, or the category is not
     * in the budget, it returns false.
     */
    private final boolean nextCategory(BudgetCategory category, BudgetSheetFrame sheet) {
        for (int i = 0; i < this.budget.getCategories().size(); i++) {
            if (category == this.budget.getCategories().get(i)) {
                for (i++; i < this.budget.getCategories().size(); i++) {
                    BudgetCategory nextone = this.budget.getCategories().get(i);

                    if (nextone.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((nextone.getName() != null) && (nextone.getName().trim().length() > 0)) {
                            return openAccountSheet(sheet, nextone, 0, 0, appModel.getOptionsMenu().isSingleDocument());
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    /**
     * Same as nextCategory, scanning the earlier categories from the nearest back to the first.
     */
    private final boolean previousCategory(BudgetCategory category, BudgetSheetFrame sheet) {
        for (int i = 0; i < this.budget.getCategories().size(); i++) {
            if (category == this.budget.getCategories().get(i)) {
                for (i--; i >= 0; i--) {
                    BudgetCategory nextone = this.budget.getCategories().get(i);

                    if (nextone.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((nextone.getName() != null) && (nextone.getName().trim().length() > 0)) {
                            return openAccountSheet(sheet, nextone, 0, 0, appModel.getOptionsMenu().isSingleDocument());
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    /**
     * First looks for a plain, named account after this one in its category. Failing that, it
     * looks for the first plain, named account in the following plain, named categories: for the
     * last account of the second category, the search continues with the third category's
     * accounts, then the fourth's.
     */
    private final boolean nextAccount(Account item, BudgetSheetFrame sheet) {
        BudgetCategory category = item.getCategory();

        for (int i = 0; i < category.getLineItems().size(); i++) {
            if (item == category.getLineItems().get(i)) {
                for (i++; i < category.getLineItems().size(); i++) {
                    Account nextone = category.getLineItems().get(i);

                    if (nextone.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((nextone.getName() != null) && (nextone.getName().trim().length() > 0)) {
                            return openDetailSheet(sheet, nextone, 0, 6, appModel.getOptionsMenu().isSingleDocument());
                        }
                    }
                }

                break;
            }
        }

        for (int i = 0; i < this.budget.getCategories().size(); i++) {
            if (category == this.budget.getCategories().get(i)) {
                for (i++; i < this.budget.getCategories().size(); i++) {
                    BudgetCategory nextone = this.budget.getCategories().get(i);

                    if (nextone.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((nextone.getName() != null) && (nextone.getName().trim().length() > 0)) {
                            for (int j = 0; j < nextone.getLineItems().size(); j++) {
                                Account innernext = nextone.getLineItems().get(j);

                                if (innernext.getType() == BudgetLine.TYPE_PLAIN) {
                                    if ((innernext.getName() != null) && (innernext.getName().trim().length() > 0)) {
                                        return openDetailSheet(sheet, innernext, 0, 6, appModel.getOptionsMenu().isSingleDocument());
                                    }
                                }
                            }
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    /**
     * Mirror of nextAccount: earlier accounts in the same category first, then the previous
     * categories, each scanned from its last account backwards.
     */
    private final boolean previousAccount(Account item, BudgetSheetFrame sheet) {
        BudgetCategory category = item.getCategory();

        for (int i = 0; i < category.getLineItems().size(); i++) {
            if (item == category.getLineItems().get(i)) {
                for (i--; i >= 0; i--) {
                    Account nextone = category.getLineItems().get(i);

                    if (nextone.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((nextone.getName() != null) && (nextone.getName().trim().length() > 0)) {
                            return openDetailSheet(sheet, nextone, 0, 6, appModel.getOptionsMenu().isSingleDocument());
                        }
                    }
                }

                break;
            }
        }

        for (int i = 0; i < this.budget.getCategories().size(); i++) {
            if (category == this.budget.getCategories().get(i)) {
                for (i--; i >= 0; i--) {
                    BudgetCategory nextone = this.budget.getCategories().get(i);

                    if (nextone.getType() == BudgetLine.TYPE_PLAIN) {
                        if ((nextone.getName() != null) && (nextone.getName().trim().length() > 0)) {
                            for (int j = nextone.getLineItems().size() - 1; j >= 0; j--) {
                                Account innernext = nextone.getLineItems().get(j);

                                if (innernext.getType() == BudgetLine.TYPE_PLAIN) {
                                    if ((innernext.getName() != null) && (innernext.getName().trim().length() > 0)) {
                                        return openDetailSheet(sheet, innernext, 0, 6, appModel.getOptionsMenu().isSingleDocument());
                                    }
                                }
                            }
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    /**
     * Opens the top sheet; a null sheet returns false. If no frame with the top-sheet key is on
     * the desktop, one is obtained from the secondary desktop manager, loaded with the categories
     * and configured. A SheetUpdateThread queued with invokeLater gets level and pageNumber, and
     * the frame is added if not yet visible and shown in place of sheet. An existing frame is
     * swapped in and its cursor moved directly. Either way the dialogs follow the level, and the
     * frame becomes the active sheet.
     */
    public boolean openTopSheet(BudgetSheetFrame sheet, int level, int pageNumber, boolean workerFlag) {
        try {
            if (sheet == null) {
                return false;
            }

            String key = BudgetUtil.appendMarker("0");

            BudgetSheetFrame bsf1 = (BudgetSheetFrame) getFrameByKey(key);

            if (bsf1 == null) {
                bsf1 = this.appModel.getSecondaryDesktopManager().getOrCreateHomeFrame((JDesktopPane) null);
                bsf1.setRows(this.budget.getCategories());

                BudgetDataManager.loadSheet(bsf1.getSheet(), this.budget.getCategories());
                TopsheetFrame.configureTable(bsf1.getSheet());

                SheetUpdateThread thread = new SheetUpdateThread(bsf1, appContext,
                        bsf1.getSheet(), this.budget.getCategories(), level, pageNumber);

                if (appContext.getStatusBar().getOptionsMenu().isSingleDocument()) {
                    // The thread is recorded only while isSingleDocument() is true; otherwise
                    // activeWorker keeps the previous thread.
                    activeWorker = thread;
                }

                // The thread runs later on the event dispatch thread.
                SwingUtilities.invokeLater(thread);

                if (!bsf1.isVisible()) {
                    this.desktop.add(bsf1);
                }

                showFrame(bsf1, sheet, workerFlag);
            } else {
                transferFrame(bsf1, sheet, workerFlag);

                BudgetDataManager.moveCursor(bsf1, level, pageNumber);
            }

            updateMenuSelection(level);
            this.activeSheet = bsf1;

            return true;
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
            return false;
        }
    }

    /**
     * Like openTopSheet, but fills a new frame at once with populateTopSheet and refreshView
     * instead of a queued thread. It moves the cursor to level and pageNumber for new and reused
     * frames alike.
     */
    public boolean switchToTopSheet(BudgetSheetFrame sheet, int level, int pageNumber, boolean workerFlag) {
        try {
            if (sheet == null) {
                return false;
            }

            String key = BudgetUtil.appendMarker("0");

            BudgetSheetFrame bsf2 = (BudgetSheetFrame) getFrameByKey(key);

            if (bsf2 == null) {
                bsf2 = this.appModel.getSecondaryDesktopManager().getOrCreateHomeFrame((JDesktopPane) null);
                bsf2.setRows(this.budget.getCategories());

                BudgetDataManager.populateTopSheet(bsf2, this.budget.getCategories(), bsf2.getSheet(), false);
                bsf2.refreshView();

                if (!bsf2.isVisible()) {
                    this.desktop.add(bsf2);
                }

                showFrame(bsf2, sheet, workerFlag);
            } else {
                transferFrame(bsf2, sheet, workerFlag);
            }

            BudgetDataManager.moveCursor(bsf2, level, pageNumber);
            updateMenuSelection(level);
            this.activeSheet = bsf2;

            return true;
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
            return false;
        }
    }

    /**
     * Opens a category's account sheet the way openTopSheet opens the top sheet, keyed by formatId
     * and filled by a queued AccountRefreshThread. A null sheet or a blank category name returns
     * false, and the category itself must not be null.
     */
    public boolean openAccountSheet(BudgetSheetFrame sheet, BudgetCategory category, int level, int pageNumber, boolean workerFlag) {
        try {
        if (!(sheet == null || category.getName() == null || category.getName().trim().length() <= 0)) {

                String key = category.formatId();
                BudgetSheetFrame bsf2 = (BudgetSheetFrame) getFrameByKey(key);

                if (bsf2 == null) {
                    bsf2 = this.appModel.getSecondaryDesktopManager().getOrCreateFormFrame(category);
                    bsf2.setRows(category.getLineItems());

                    BudgetDataManager.loadSheet(bsf2.getSheet(), category.getLineItems());
                    AccountSheetFrame.configureSheet(bsf2.getSheet());

                    AccountRefreshThread thread = new AccountRefreshThread(bsf2, appContext,
                            bsf2.getSheet(), category.getLineItems(), level, pageNumber);

                    if (appContext.getStatusBar().getOptionsMenu().isSingleDocument()) {
                        activeWorker = thread;
                    }

                    SwingUtilities.invokeLater(thread);

                    if (!bsf2.isVisible()) {
                        this.desktop.add(bsf2);
                    }

                    showFrame(bsf2, sheet, workerFlag);
                    // onShow is called only for a newly created account sheet.
                    bsf2.onShow();
                } else {
                    transferFrame(bsf2, sheet, workerFlag);

                    BudgetDataManager.moveCursor(bsf2, level, pageNumber);
                }

                updateMenuSelection(level);
                this.activeSheet = bsf2;

                return true;
            }

            return false;
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
            return false;
        }
    }

    /**
     * Synchronous counterpart of openAccountSheet: a new frame is populated and refreshed at once,
     * and the cursor is moved for new and reused frames alike.
     */
    public boolean switchToAccountSheet(BudgetSheetFrame sheet, BudgetCategory category, int level, int pageNumber, boolean workerFlag) {
        try {
        if (!(sheet == null || category.getName() == null || category.getName().trim().length() <= 0)) {

                String key = category.formatId();
                BudgetSheetFrame bsf2 = (BudgetSheetFrame) getFrameByKey(key);

                if (bsf2 == null) {
                    bsf2 = this.appModel.getSecondaryDesktopManager().getOrCreateFormFrame(category);
                    bsf2.setRows(category.getLineItems());

                    BudgetDataManager.populateAccountSheet(bsf2, category.getLineItems(), bsf2.getSheet());
                    bsf2.refreshView();

                    if (!bsf2.isVisible()) {
                        this.desktop.add(bsf2);
                    }

                    showFrame(bsf2, sheet, workerFlag);
                } else {
                    transferFrame(bsf2, sheet, workerFlag);
                }

                BudgetDataManager.moveCursor(bsf2, level, pageNumber);
                updateMenuSelection(level);
                this.activeSheet = bsf2;

                return true;
            }

            return false;
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
            return false;
        }
    }

    /**
     * Opens an account's detail sheet the same way, with a queued DetailRefreshThread. A null
     * sheet or a blank account name returns false. When workerFlag is false, the calling thread
     * sleeps 400 ms before returning true.
     */
    public boolean openDetailSheet(BudgetSheetFrame sheet, Account item, int level, int pageNumber, boolean workerFlag) {
        try {
        if (!(sheet == null || item.getName() == null || item.getName().trim().length() <= 0)) {
                // The detail sheet's key comes from getRefId() of the account and must match the
                // key given to the sheet by getOrCreateSheetFrame.
                String key = item.getRefId();
                BudgetSheetFrame bsf3 = (BudgetSheetFrame) getFrameByKey(key);

                if (bsf3 == null) {
                    bsf3 = this.appModel.getSecondaryDesktopManager().getOrCreateSheetFrame(item);
                    bsf3.setRows(item.getDetails());

                    BudgetDataManager.loadSheet(bsf3.getSheet(), item.getDetails());
                    DetailSheetFrame.setupSheet(bsf3.getSheet());

                    DetailRefreshThread thread = new DetailRefreshThread(bsf3, appContext,
                            bsf3.getSheet(), item.getDetails(), level, pageNumber);

                    if (appContext.getStatusBar().getOptionsMenu().isSingleDocument()) {
                        activeWorker = thread;
                    }

                    SwingUtilities.invokeLater(thread);

                    if (!bsf3.isVisible()) {
                        this.desktop.add(bsf3);
                    }

                    showFrame(bsf3, sheet, workerFlag);
                } else {
                    transferFrame(bsf3, sheet, workerFlag);

                    BudgetDataManager.moveCursor(bsf3, level, pageNumber);
                }

                updateMenuSelection(level);
                this.activeSheet = bsf3;

        if (!workerFlag) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException y) {
                        y.printStackTrace();
                    }
                }

                return true;
            }

            return false;
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
            return false;
        }
    }

    /**
     * Synchronous counterpart of openDetailSheet; it moves the cursor for new and reused frames
     * alike and does not pause.
     */
    public boolean switchToDetailSheet(BudgetSheetFrame sheet, Account item, int level, int pageNumber, boolean workerFlag) {
        try {
        if (!(sheet == null || item.getName() == null || item.getName().trim().length() <= 0)) {
                String key = item.getRefId();
                BudgetSheetFrame bsf3 = (BudgetSheetFrame) getFrameByKey(key);

                if (bsf3 == null) {
                    bsf3 = this.appModel.getSecondaryDesktopManager().getOrCreateSheetFrame(item);
                    bsf3.setRows(item.getDetails());

                    BudgetDataManager.populateDetailSheet(bsf3, item.getDetails(), bsf3.getSheet());

                    bsf3.refreshView();

                    if (!bsf3.isVisible()) {
                        this.desktop.add(bsf3);
                    }

                    showFrame(bsf3, sheet, workerFlag);
                } else {
                    transferFrame(bsf3, sheet, workerFlag);
                }

                BudgetDataManager.moveCursor(bsf3, level, pageNumber);
                updateMenuSelection(level);
                this.activeSheet = bsf3;

                return true;
            }

            return false;
        } catch (PropertyVetoException x) {
            MessageUtil.showErrorDialog(this.self, x, "BudgetInternal", "101", "Error selecting a frame.");
            return false;
        }
    }

    /**
     * For a newly obtained sheet: with workerFlag, it takes the old sheet's place. If it is
     * hidden, it is shown inside the processing flag and its maximized state is synced from the
     * old sheet; without workerFlag it is also made closable, unless the active app is 4.
     */
    private final void showFrame(BudgetSheetFrame foundSheet, BudgetSheetFrame oldSheet, boolean workerFlag) throws PropertyVetoException {
        if (workerFlag) {
            transferFrame(foundSheet, oldSheet);
        }

        if (!foundSheet.isVisible()) {
            this.appContext.setProcessing(true);
            foundSheet.setVisible(true);
            this.appContext.setProcessing(false);

            syncFrameState((JInternalFrame) oldSheet, (JInternalFrame) foundSheet);

            if (!workerFlag) {
                if (this.appContext.getActiveApp() != 4) {
                    if (!foundSheet.isClosable()) {
                        foundSheet.setClosable(true);
                    }
                }
            }
        }
    }

    /**
     * For a frame already on the desktop: a different frame is deiconified and, with workerFlag,
     * put in the old sheet's place. The maximized state is synced in every case.
     */
    private final void transferFrame(BudgetSheetFrame foundSheet, BudgetSheetFrame oldSheet, boolean workerFlag) throws PropertyVetoException {
        if (foundSheet != oldSheet) {
            if (foundSheet.isIcon()) {
                foundSheet.setIcon(false);
            }

            if (workerFlag) {
                transferFrame(foundSheet, oldSheet);
            }
        }

        syncFrameState((JInternalFrame) oldSheet, (JInternalFrame) foundSheet);
    }

    /**
     * Puts lowerSheet where upperSheet was. It always takes upper's location, takes its bounds too
     * unless upper is maximized, and becomes non-closable; syncFrameState later maximizes it if
     * upper was maximized. Upper loses its tab, has its current page decremented, and is hidden,
     * removed from the desktop and deselected, so getFrameByKey no longer finds it. Passing the
     * same sheet twice only restores its view.
     */
    public final void transferFrame(BudgetSheetFrame lowerSheet, BudgetSheetFrame upperSheet) throws PropertyVetoException {
        if (lowerSheet != upperSheet) {
            if (!upperSheet.isMaximum()) {
                lowerSheet.setBounds(upperSheet.getBounds());
            }
            lowerSheet.setLocation(upperSheet.getLocation());
            lowerSheet.setClosable(false);

            upperSheet.removeTab();
            upperSheet.decrementCurrentPage();

            upperSheet.setVisible(false);
            this.desktop.remove(upperSheet);
            upperSheet.setSelected(false);
        } else {
            lowerSheet.restoreView();
        }
    }

    private final void updateMenuSelection(int level) {
        // Only the fringes view clears its clipboard first. Every open view then takes row level,
        // one row. The registry entry for this title must exist, or the last line throws.
        if (this.appModel.getBudgetMenu().getVisibleFringesDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleFringesDialog().getGrid().clearClipboard();
            this.appModel.getBudgetMenu().getVisibleFringesDialog().applyRowRange(level, 1);
        }

        if (this.appModel.getBudgetMenu().getVisibleGroupsDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleGroupsDialog().updateForSelection(level, 1);
        }

        if (this.appModel.getBudgetMenu().getVisibleContractualDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleContractualDialog().refreshView();
        }

        if (this.appModel.getBudgetMenu().getVisibleCreditDialog() != null) {
            this.appModel.getBudgetMenu().getVisibleCreditDialog().refreshView();
        }

        this.appContext.getStatusBar().getToolBar().getStatusBar(this.title).refreshTotals(false);
    }

    /**
     * Opens the detail sheet of every plain account in the active budget whose name matches, at
     * the given row and column, leaving the last one active. Unlike gotoAccount, it shows nothing
     * when there is no match.
     */
    public void gotoDetailSheet(String oldAcctItem, int row, int col) {
        Report report = BudgetAppState.getInstance().getStatusBar().dataManager.getActiveBudget();

        boolean open = this.appModel.getOptionsMenu().isSingleDocument();
        String accountName = BudgetDataManager.normalizeAccountName(oldAcctItem).trim();

        Enumeration names = report.getAccounts();
        while (names.hasMoreElements()) {
            Account accountItem = (Account) names.nextElement();
            if (accountItem.getType() == BudgetLine.TYPE_PLAIN) {
                if (BudgetDataManager.getName(accountItem.getName()).trim().equals(accountName)) {
                    openDetailSheet(this.activeSheet, accountItem, row, col, open);
                }
            }
        }
    }

    /**
     * Ends the cell edit in progress on every sheet of this budget.
     */
    public void stopEditing() {
        JInternalFrame[] frames = this.desktop.getAllFrames();

        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof BudgetSheetFrame) {
                SpreadsheetPanel panel = ((BudgetSheetFrame) frames[i]).getSheet();
                if (panel != null && panel.getTable().isEditing()) {
                    panel.getTable().getCellEditor().stopCellEditing();
                }
            }
        }
    }

    /**
     * Repaints the open sheets of this budget after a recalculation.
     */
    public void refresh() {
        JInternalFrame[] frames = this.desktop.getAllFrames();

        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof BudgetSheetFrame && ((BudgetSheetFrame) frames[i]).getSheet() != null) {
                ((BudgetSheetFrame) frames[i]).getSheet().repaint();
            }
        }
        repaint();
    }

    /**
     * Shows the sheet of a found item with the cursor on its row and column (a line on its
     * account's detail sheet, an account on its category's account sheet, a category on the
     * topsheet) and writes the row again; with enforceRules the budget is recalculated as well.
     */
    public void refreshItem(BudgetSheetFrame sheet, int row, int column, boolean enforceRules) {
        refreshItem(sheet, null, row, column, enforceRules);
    }

    /**
     * Picks the sheet from parent's type: an Account shows its detail sheet, a BudgetCategory its
     * account sheet, and anything else, null included, the top sheet, with row and column passed
     * as level and page. The sheet argument is then replaced by the active sheet. For a category
     * parent, row 2 and column 3, the account sheet is shown, its row 2 rewritten and cell (2, 3)
     * selected. If the switch fails, only the requested recalculation runs.
     */
    public void refreshItem(BudgetSheetFrame sheet, Object parent, int row, int column, boolean enforceRules) {
        boolean open = this.appModel.getOptionsMenu().isSingleDocument();
        boolean shown = parent instanceof Account ? switchToDetailSheet(this.activeSheet, (Account) parent, row, column, open)
                : parent instanceof BudgetCategory ? switchToAccountSheet(this.activeSheet, (BudgetCategory) parent, row, column, open)
                : switchToTopSheet(this.activeSheet, row, column, open);
        sheet = this.activeSheet;
        // The row must lie within the shown sheet's rows; a negative column rewrites the row
        // without selecting a cell.
        if (shown && sheet.getRows() != null && row >= 0 && row < sheet.getRows().size()) {
            BudgetDataManager.refreshSheet(sheet.getRows().get(row), sheet.getSheet(), parent);
            if (column >= 0) {
                sheet.getSheet().selectCell(row, column);
            }
        }
        if (enforceRules) {
            BudgetDataManager.recalculate();
        }
    }

    /**
     * Recalculates every sheet on the inner desktop; a ReportException ends the loop.
     */
    public void refreshSheets() {
        try {
            JInternalFrame[] frames = this.desktop.getAllFrames();

            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof BudgetSheetFrame) {
                    BudgetSheetFrame bsf = (BudgetSheetFrame) frames[i];
                    bsf.getSheet().recalculateAll();
                }
            }

        } catch (ReportException e) {
        }
    }

    /**
     * Asks until the dialog gives a result other than 1. Result 1 beeps, shows a warning and asks
     * again with a new dialog; 0 returns true, and any other value returns false.
     */
    public static boolean checkPassword(JFrame parent, String dialogTitle,
                                        String dialogMessage) {
        try {
            while (true) {
                PasswordDialog dlg = new PasswordDialog(parent, dialogTitle,
                        dialogMessage);
                EPUI.center(dlg);
                dlg.setVisible(true);
                int result = dlg.getResult();
                dlg.dispose();

                if (result != 1) {
                    return result == 0;
                }

                // Wrong password: warn and ask again
                Toolkit.getDefaultToolkit().beep();
                // The warning's parent is a throwaway always-on-top frame, disposed once the
                // message is closed, so the warning shows above other windows.
                JFrame warningFrame = new JFrame();
                warningFrame.setAlwaysOnTop(true);
                JOptionPane.showMessageDialog(warningFrame,
                        "Wrong password entered."
                );
                warningFrame.dispose();
            }
        } catch (ReportException e) {
            return false;
        }
    }
}
