/*
 * Keeps one shared object, created lazily by getInstance, that holds application-wide Swing and
 * session state: the main frame, the two desktop panes and workbooks, the sheet panes, the menu
 * bar, busy/saving/printing/closing flags, a stack of progress dialogs and counters for cascading
 * internal windows. Most members are plain field setters and getters. The font, page-settings,
 * page-format and print-option getters build a default on their first call and cache it until a
 * setter replaces it. getNumberFormatter is built from getSettings, so it reflects whatever
 * settings are current on its first call. getActiveConfig goes through the menu bar, so
 * setStatusBar must come first. Only getInstance is synchronized.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Font;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

public class BudgetAppState {
    /**
     * The only instance; created on the first getInstance call and never cleared in this class.
     */
    private static BudgetAppState instance = null;
    private JDesktopPane desktopPane = null;
    private JDesktopPane secondDesktopPane = null;
    private WorkBook firstPanel = null;
    private WorkBook secondPanel = null;
    private SpreadsheetPanel formPane = null;
    private JFrame mainFrame = null;
    private BudgetMenuBar statusBar = null;
    private String statusText = null;
    private DefaultListModel windowList = null;
    /**
     * Default window width and height both start at 20 until setDefaultWidth or setDefaultHeight
     * changes them.
     */
    private int defaultWidth = 20;
    private int defaultHeight = 20;
    private int cascadeX = 0;
    private int activeApp = 0;
    /**
     * Cascade offsets for placing new internal windows. The increase methods add without a bound.
     * The decrease methods subtract only while the value is positive.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Changed by the given amount in both directions, with no lower bound, unlike the offsets.
     */
    private int windowCount = 0;
    private JTabbedPane tabbedPane = null;
    private BudgetSummaryPanel navigationState = null;
    private boolean processing = false;
    private boolean busy = false;
    private MessageUtil currentView = null;
    private boolean printing = false;
    private boolean previewEnabled = true;
    private BudgetCalculator printerSettings = null;
    private SpreadsheetPanel detailPane = null;
    private PrintOptions printSetup = null;
    /**
     * Starts in the ProgressDialog.statusRun mode until setViewMode changes it.
     */
    private int viewMode = ProgressDialog.statusRun;
    private boolean confirmOnClose = true;
    private ReportPageSettings settings;
    private ImageablePageFormat numberFormatter;
    private boolean dirty = false;
    private boolean readOnly = false;
    private Font headerFont;
    private Font bodyFont;
    private HashMap registry = null;
    private boolean printPreviewVisible = false;
    /**
     * LIFO stack of progress dialogs shared through pushView, popView and isViewStackEmpty.
     */
    private Stack<ProgressDialog> viewStack = new Stack<ProgressDialog>();
    /**
     * Returned by reference from getOpenWindows, so callers add and remove entries on this shared
     * list directly.
     */
    private ArrayList openWindows = new ArrayList();
    private boolean closing = false;
    private CommandDispatcher currentDocument = null;
    // The editor component of the current document, while it is shown.
    private JComponent currentEditor = null;
    private boolean updating = false;
    private MenuModel menuModel = null;
    private BudgetInitializer2 selectionState = null;
    private boolean dataLoaded = false;
    private boolean saving = false;
    private boolean exiting = false;
    private boolean idle = true;
    public static int initCount = 0;
    /**
     * No grouping and no fraction digits, with a leading minus for negatives. For example, 1234.6
     * formats as "1235" and -42 as "-42".
     */
    public DecimalFormat baseFormat = new DecimalFormat("##########0;-##########0");
    /**
     * Groups by thousands and puts negatives in parentheses. For example, 1234567 formats as
     * "1,234,567" and -1234 as "(1,234)". No fraction digits are shown.
     */
    public DecimalFormat groupedFormat = new DecimalFormat("###,###;(###,###)");

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    public static final int MODE_SEVEN = 7;
    public static final int MODE_EIGHT = 8;
    public static final int MODE_NINE = 9;
    public static final int MODE_TEN = 10;
    public static final int MODE_ELEVEN = 11;
    public static final int MODE_TWELVE = 12;
    public static final int MODE_THIRTEEN = 13;
    
    private JDialog screenState;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private BudgetAppState() {
    }

    /**
     * Synchronized so that two threads making the first call at once still end up with a single
     * instance.
     */
    public static synchronized BudgetAppState getInstance() {
        if (instance == null) {
            instance = new BudgetAppState();
        }
        return instance;
    }

    public boolean getDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        try {
            this.dataLoaded = dataLoaded;
        } catch (StateSignal e) {
        }
    }

    public boolean getSaving() {
        return saving;
    }

    public void setSaving(boolean saving) {
        try {
            this.saving = saving;
        } catch (StateSignal e) {
        }
    }

    public boolean getIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        try {
            this.idle = idle;
        } catch (StateSignal e) {
        }
    }

    /**
     * Reads the same flag as getDataLoaded.
     */
    public boolean getDataLoadedState() {
        return dataLoaded;
    }

    public boolean getExiting() {
        return exiting;
    }

    public void setExiting(boolean exiting) {
        try {
            this.exiting = exiting;
        } catch (StateSignal e) {
        }
    }

    public ArrayList getOpenWindows() {
        return this.openWindows;
    }

    public void pushView(ProgressDialog item) {
        try {
            this.viewStack.push(item);
        } catch (StateSignal e) {
        }
    }

    /**
     * java.util.Stack.pop throws EmptyStackException on an empty stack, so check isViewStackEmpty
     * first.
     */
    public ProgressDialog popView() {
        try {
            return this.viewStack.pop();
        } catch (StateSignal e) {
            return null;
        }
    }

    public boolean isViewStackEmpty() {
        try {
            return this.viewStack.isEmpty();
        } catch (StateSignal e) {
            return false;
        }
    }

    public void setPreviewEnabled(boolean value) {
        try {
            this.previewEnabled = value;
        } catch (StateSignal e) {
        }
    }

    public boolean getPreviewEnabled() {
        return this.previewEnabled;
    }

    public boolean getPrintPreviewVisible() {
        return this.printPreviewVisible;
    }

    public void setPrintPreviewVisible(boolean printPreviewVisible) {
        // Logs the new value to standard output only when EPBudgeting.verbose is set.
        if (EPBudgeting.verbose) {
            System.out.println("PrintSetupPreviewIsUp is " + printPreviewVisible);
        }
        this.printPreviewVisible = printPreviewVisible;
    }

    /**
     * Built once from createDefaultFont and then cached. A configured plain font is promoted to
     * bold with the same name and size, so Arial plain 10 becomes Arial bold 10. A font that is
     * already bold or italic is kept as it is. Passing null to setBodyFont makes the next call
     * rebuild it.
     */
    public Font getBodyFont() {
        try {
            if (bodyFont == null) {
                Font sysFnt = createDefaultFont();

    		    // use a bold variant of a plain font
                if (sysFnt.getStyle() == Font.PLAIN) {
                    bodyFont = new Font(sysFnt.getName(), Font.BOLD, sysFnt.getSize());
                } else {
                    bodyFont = sysFnt;
                }
            }
            return bodyFont;
        } catch (StateSignal e) {
            return null;
        }
    }

    /**
     * Builds a font from three EPProperties keys, each read on every call. The name comes from
     * BUDGETFONT_NAME, the size from PRN_FNT_SIZE and the style from BUDGETFONT_STYLE. With none
     * of them set, the result is ARIAL, plain, 10 points.
     */
    private final Font createDefaultFont() {
        EPProperties props = EPProperties.getInstance();

        String s = null;
        // The default argument only covers a missing key. The equals test also maps a key that is
        // present but empty to ARIAL.
        if (props.getProperty("BUDGETFONT_NAME", "ARIAL").equals("")) {
            s = "ARIAL";
        } else {
            s = props.getProperty("BUDGETFONT_NAME", "ARIAL");
        }

        int size = 10;
        // A missing or blank value gives 10. Any other value must parse as an int, or parseInt
        // throws NumberFormatException.
        String pt = props.getProperty("PRN_FNT_SIZE");
        if( pt == null || pt.trim().length() == 0 )
          size = 10;
        else
          size = Integer.parseInt( pt );

        int style = Font.PLAIN;
        String fs = props.getProperty("BUDGETFONT_STYLE");
        if( fs == null || fs.trim().length() == 0 )
          style = Font.PLAIN;
        else {
            // The property holds an index into ReportConstants.fontStyles, not a style name. A
            // non-numeric value throws NumberFormatException, and an index outside the array
            // throws ArrayIndexOutOfBoundsException.
            fs = ReportConstants.fontStyles[ Integer.parseInt( fs ) ];
          if( fs.equals( "PLAIN" ) )
            style = Font.PLAIN;
          else if( fs.equals( "BOLD" ) )
            style = Font.BOLD;
          else if( fs.equals( "ITALIC" ) )
            style = Font.ITALIC;
          else
            style = Font.BOLD | Font.ITALIC;
        }

        return new Font(s, style, size);
    }

    public void setBodyFont(Font bodyFont) {
        try {
            this.bodyFont = bodyFont;
        } catch (StateSignal e) {
        }
    }

    /**
     * Built from createDefaultFont without the bold promotion that getBodyFont applies, then
     * cached. Only an 8-point font is changed: it is derived down to 7.6 points. Every other size
     * is kept.
     */
    public Font getHeaderFont() {
        if (headerFont == null) {
            headerFont = createDefaultFont();
            if (headerFont.getSize() == 8) {
                headerFont = headerFont.deriveFont( 7.6f );
            }
        }
        return headerFont;
    }

    public void setHeaderFont(Font headerFont) {
        try {
            this.headerFont = headerFont;
        } catch (StateSignal e) {
        }
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        try {
            this.readOnly = value;
        } catch (StateSignal e) {
        }
    }

    /**
     * Created on first use with createBudgetComparisonSettings. Later calls return the cached
     * object until setSettings replaces it.
     */
    public ReportPageSettings getSettings() {
        if (settings == null) {
            settings = ReportPageSettings.createBudgetComparisonSettings();
        }
        return settings;
    }

    public void setSettings(ReportPageSettings settings) {
        try {
            this.settings = settings;
        } catch (StateSignal e) {
        }
    }

    public ImageablePageFormat getNumberFormatter() {
        if (numberFormatter == null) {
            // Built once from the settings current at this first call. A later setSettings does
            // not rebuild it; call setNumberFormatter(null) to force a rebuild on the next call.
            numberFormatter = ImageablePageFormat.createPageFormat(getSettings(), 0);
        }
        return numberFormatter;
    }

    public void setNumberFormatter(ImageablePageFormat numberFormatter) {
        try {
            this.numberFormatter = numberFormatter;
        } catch (StateSignal e) {
        }
    }

    public boolean getConfirmOnClose() {
        return this.confirmOnClose;
    }

    public void setConfirmOnClose(boolean value) {
        try {
            this.confirmOnClose = value;
        } catch (StateSignal e) {
        }
    }

    public int getViewMode() {
        return this.viewMode;
    }

    public void setViewMode(int value) {
        try {
            this.viewMode = value;
        } catch (StateSignal e) {
        }
    }

    public boolean getDirty() {
        return this.dirty;
    }

    public void setDirty(boolean value) {
        try {
            this.dirty = value;
        } catch (StateSignal e) {
        }
    }

    public MessageUtil getCurrentView() {
        return this.currentView;
    }

    /**
     * Lazily creates a default PrintOptions. setPrintSetup(null) makes the next call create a new
     * one.
     */
    public PrintOptions getPrintSetup() {
        if (this.printSetup == null) {
            printSetup = new PrintOptions();
        }
        return this.printSetup;
    }

    public void setPrintSetup(PrintOptions printSetup) {
        try {
            this.printSetup = printSetup;
        } catch (StateSignal e) {
        }
    }

    /**
     * getPrintSetup assigns the field itself, so after this check printSetup is non-null and
     * saveSettings always has an object to act on.
     */
    public void refreshPrintSetup() {
        if (printSetup == null) {
            getPrintSetup();
        }
        this.printSetup.saveSettings();
    }

    public boolean getClosing() {
        return this.closing;
    }

    public void setClosing(boolean value) {
        try {
            this.closing = value;
        } catch (StateSignal e) {
        }
    }

    public void setCurrentDocument(CommandDispatcher view) {
        try {
            this.currentDocument = view;
        } catch (StateSignal e) {
        }
    }

    public CommandDispatcher getCurrentDocument() {
        return this.currentDocument;
    }

    public void setCurrentEditor(JComponent editor) {
        this.currentEditor = editor;
    }

    /**
     * Not cached here; each call asks LibraryManagerDialog for its open dialog, null when none.
     */
    public LibraryDialog getLibraryDialog() {
        return LibraryManagerDialog.getInstance( false );
  	}

    public void setCurrentView(MessageUtil currentView) {
        try {
            this.currentView = currentView;
        } catch (StateSignal e) {
        }
    }

    /** Raised by a detail sheet around its own writes to its cells, which its cell listener then ignores. */
    public boolean isLoading() {
        return busy;
    }

    /**
     * Writes the flag that isLoading reports.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean getProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        try {
            this.processing = processing;
        } catch (StateSignal e) {
        }
    }

    public BudgetSummaryPanel getNavigationState() {
        return navigationState;
    }

    public void setNavigationState(BudgetSummaryPanel navigationState) {
        try {
            this.navigationState = navigationState;
        } catch (StateSignal e) {
        }
    }

    public JTabbedPane getTabbedPane() {
        return this.tabbedPane;
    }

    public void setTabbedPane(JTabbedPane displayOrder) {
        try {
            this.tabbedPane = displayOrder;
        } catch (StateSignal e) {
        }
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getWindowCount() {
        return this.windowCount;
    }

    public void increaseOffsetX(int amount) {
        try {
            this.offsetX += amount;
        } catch (StateSignal e) {
        }
    }

    public void increaseOffsetY(int amount) {
        try {
            this.offsetY += amount;
        } catch (StateSignal e) {
        }
    }

    public void increaseWindowCount(int amount) {
        try {
            this.windowCount += amount;
        } catch (StateSignal e) {
        }
    }

    /**
     * Only a positive value is reduced, so the result can go below zero once. For example, with
     * offsetX at 5, decreaseOffsetX(20) leaves -15, and further decreases then have no effect
     * until an increase makes it positive again.
     */
    public void decreaseOffsetX(int amount) {
        if (offsetX > 0) {
            offsetX -= amount;
        }
    }

    public void decreaseOffsetY(int amount) {
        if (offsetY > 0) {
            offsetY -= amount;
        }
    }

    public void decreaseWindowCount(int amount) {
        try {
            this.windowCount -= amount;
        } catch (StateSignal e) {
        }
    }

    /**
     * Stores an int code for the active application and logs it when EPBudgeting.verbose is set.
     */
    public void setActiveApp(int activeApp) {
        this.activeApp = activeApp;
        if (EPBudgeting.verbose) {
            System.out.println("Active App " + activeApp);
        }
    }

    public int getActiveApp() {
        return activeApp;
    }

    public void setWindowList(DefaultListModel windowList) {
        try {
            this.windowList = windowList;
        } catch (StateSignal e) {
        }
    }

    public DefaultListModel getWindowList() {
        return this.windowList;
    }

    public void setDefaultWidth(int defaultWidth) {
        try {
            this.defaultWidth = defaultWidth;
        } catch (StateSignal e) {
        }
    }

    public int getDefaultWidth() {
        return this.defaultWidth;
    }

    public void setDefaultHeight(int defaultHeight) {
        try {
            this.defaultHeight = defaultHeight;
        } catch (StateSignal e) {
        }
    }

    public int getDefaultHeight() {
        return this.defaultHeight;
    }

    public void setStatusText(String statusText) {
        try {
            this.statusText = statusText;
        } catch (StateSignal e) {
        }
    }

    public String getStatusText() {
        return this.statusText;
    }

    public void setCascadeX(int cascadeX) {
        try {
            this.cascadeX = cascadeX;
        } catch (StateSignal e) {
        }
    }

    public int getCascadeX() {
        return this.cascadeX;
    }

    public void setMainFrame(JFrame mainFrame) {
        try {
            this.mainFrame = mainFrame;
        } catch (StateSignal e) {
        }
    }

    public JFrame getMainFrame() {
        return this.mainFrame;
    }

    public void setStatusBar(BudgetMenuBar statusBar) {
        try {
            this.statusBar = statusBar;
        } catch (StateSignal e) {
        }
    }

    public BudgetMenuBar getStatusBar() {
        return this.statusBar;
    }

    /**
     * Other name of getStatusBar: the menu bar that holds the document manager.
     */
    public BudgetMenuBar getMenuBar() {
        // Shares state with getStatusBar, so setStatusBar also sets what this returns.
        return getStatusBar();
    }

    public void setDesktopPane(JDesktopPane desktopPane) {
        try {
            this.desktopPane = desktopPane;
        } catch (StateSignal e) {
        }
    }

    public JDesktopPane getDesktopPane() {
        return this.desktopPane;
    }

    public void setSecondDesktopPane(JDesktopPane secondDesktopPane) {
        try {
            this.secondDesktopPane = secondDesktopPane;
        } catch (StateSignal e) {
        }
    }

    public JDesktopPane getSecondDesktopPane() {
        return this.secondDesktopPane;
    }

    public void setFirstPanel(WorkBook firstPanel) {
        try {
            this.firstPanel = firstPanel;
        } catch (StateSignal e) {
        }
    }

    public WorkBook getFirstPanel() {
        return this.firstPanel;
    }

    public void setSecondPanel(WorkBook secondPanel) {
        try {
            this.secondPanel = secondPanel;
        } catch (StateSignal e) {
        }
    }

    public WorkBook getSecondPanel() {
        return this.secondPanel;
    }

    public void setFormPane(SpreadsheetPanel formPane) {
        try {
            this.formPane = formPane;
        } catch (StateSignal e) {
        }
    }

    public SpreadsheetPanel getFormPane() {
        return this.formPane;
    }

    public boolean getPrinting() {
        return this.printing;
    }

    public void setPrinting(boolean printing) {
        try {
            this.printing = printing;
        } catch (StateSignal e) {
        }
    }

    public BudgetCalculator getPrinterSettings() {
        return this.printerSettings;
    }

    public void setPrinterSettings(BudgetCalculator printerSettings) {
        try {
            this.printerSettings = printerSettings;
        } catch (StateSignal e) {
        }
    }

    public SpreadsheetPanel getDetailPane() {
        return this.detailPane;
    }

    public void setDetailPane(SpreadsheetPanel detailPane) {
        try {
            this.detailPane = detailPane;
        } catch (StateSignal e) {
        }
    }

    /**
     * Null when the status bar has no document manager or no budget is open. Throws
     * NullPointerException if no status bar has been set.
     */
    public BudgetSheetFrame getActiveConfig() {
        try {
            if (this.getStatusBar().documentManager != null && this.getStatusBar().documentManager.getActiveFrame() != null) {
                // Casts whatever the active frame wraps to BudgetSheetFrame. A frame of any other
                // type throws ClassCastException here.
                return (BudgetSheetFrame) this.getStatusBar().documentManager.getActiveFrame().getFrame();
            } else {
                return null;
            }
        } catch (StateSignal e) {
            return null;
        }
    }

    /**
     * Looks only at internal frames on the given pane and matches titles exactly, with case
     * counting. It returns true at the first frame whose title equals the given one.
     */
    public boolean isFrameOpen(JDesktopPane src, String title) {
        JInternalFrame frames[] = src.getAllFrames();

        if (frames != null) {
            // Array.getLength on this array gives the same value as frames.length.
            int length = Array.getLength(frames);
            for (int n = 0; n < length; n++) {
                if (frames[n].getTitle().equals(title)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the shared map itself. It is null until setRegistry is called.
     */
    public HashMap getRegistry() {
        return this.registry;
    }

    public void setRegistry(HashMap registry) {
        try {
            this.registry = registry;
        } catch (StateSignal e) {
        }
    }

    public void setMenuModel(MenuModel menuModel) {
        try {
            this.menuModel = menuModel;
        } catch (StateSignal e) {
        }
    }

    public MenuModel getMenuModel() {
        return this.menuModel;
    }

    public void setSelectionState(BudgetInitializer2 selectionState) {
        try {
            this.selectionState = selectionState;
        } catch (StateSignal e) {
        }
    }

    public BudgetInitializer2 getSelectionState() {
        return this.selectionState;
    }

    public boolean isUpdating() {
        return this.updating;
    }

    public void setUpdating(boolean value) {
        try {
            this.updating = value;
        } catch (StateSignal e) {
        }
    }

    public JDialog getScreenState() {
        return this.screenState;
    }

    public void setScreenState(JDialog screenState) {
        try {
            this.screenState = screenState;
        } catch (StateSignal e) {
        }
    }
}
