/*
 * Builds, finds and reuses the internal frames that show a budget's sheets, and relays
 * autocomplete toggles to open sheets through the application event bus. Frames are found by
 * comparing the sheet key of each BudgetSheetFrame on a desktop pane, the second desktop pane by
 * default. Each getOrCreate method looks for an existing frame first; the middle and bottom sheets
 * can then retarget the frame stored on the current book, and only after that is a new frame
 * built. The constructor registers this object for boolean events, and the setAutocomplete setters
 * store flags that getOrCreateSheetFrame copies onto every detail frame it returns.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WindowManager
    implements BooleanEventListener {

    private BudgetAppState app = BudgetAppState.getInstance();
    private BudgetMenuBar settings = null;
    private WorkBook workSheet = null;

    private BudgetDataManager session = null;
    /**
     * The four autocomplete flags and helpEnabledFlag are pushed onto each frame returned by
     * getOrCreateSheetFrame, and the matching setters update them.
     */
    public boolean autocompleteUnits = true;
    public boolean autocompleteRates = true;
    public boolean autocompleteAmount = true;
    public boolean autocompleteX = true;
    public boolean helpEnabledFlag = true;

    /**
     * When true, the current book's middle and bottom frames are retargeted to a newly requested
     * key rather than a new frame being built for it.
     */
    private boolean reuseFrames = true;

    public static boolean ready;

    public static boolean debugMode;
    static {
        try {
            ready = true;
            debugMode = true;
        }
        catch (FrameException2 ex) {
        }
    }

	public WindowManager(BudgetDataManager session) {
		// drop any earlier registration before registering again
		EPBudgeting.getEventBus().removeListener(BooleanEventListener.class, this);
		EPBudgeting.getEventBus().addListener(BooleanEventListener.class, this);
		settings = app.getStatusBar();
        this.session = session;
        // Reuse mode starts from the single-document option; later changes go through
        // setReuseFrames.
        setReuseFrames(BudgetAppState.getInstance().getStatusBar().getOptionsMenu().isSingleDocument());
	}
//----------------------------------------------------------------------------------------------------------------------

    public void setReuseFrames(boolean value) {
        try {
            this.reuseFrames = value;
        } catch (FrameException2 ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public JInternalFrame createNonClosableFrame(String title) {
        try {
            // The trailing number pairs each frame class with a code: 4 topsheet, 5 account sheet,
            // 6 detail sheet, 7 sheet, 2 budget, the same codes the openFrameByType switch uses.
            TopsheetFrame frame = new TopsheetFrame(title, 4);
            frame.setClosable(false);
            return frame;
        } catch (FrameException2 ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public JInternalFrame createAccountSheetFrame(String title) {
        try {
            return new AccountSheetFrame(title, 5);
        } catch (FrameException2 ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public JInternalFrame createWorkSheetFrame(String title) {
        try {
            return new SheetFrame(title, 7);
        } catch (FrameException2 ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public JInternalFrame createBudgetFrame(String title) {
        try {
            return new BudgetFrame(title, 2);
        } catch (FrameException2 ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public TopsheetFrame getOrCreateHomeFrame(JDesktopPane desktop) {
        // Needs a current book, because it is dereferenced. The tab shows the topsheet's name and
        // the frame title adds the budget's file name ("Topsheet - film.mbd"), the suffix that
        // renameSheets replaces after Save As.
        TopsheetFrame frame = null;
        String keyOne = BudgetComparisonFrame.TOP_SHEET_NAME;
        // The id carries the status-text suffix, while the sheet key used for lookup is the marker
        // built from "0".
        String id = keyOne + " - " + app.getStatusText();
        String title = BudgetUtil.appendMarker("0");
        BudgetInternalFrame openDoc = session.getCurrentBook();
        // A null desktop makes findFrame search the second desktop pane.
        frame = (TopsheetFrame) findFrame(title, desktop);
        if (openDoc.topSheet != null) {
            // The book's own topsheet wins over any frame found on the desktop: it is rekeyed,
            // gets its tab inserted and is refreshed.
            if (openDoc.topSheet != frame) {
                frame = openDoc.topSheet;
                frame.setSheetKey(title);
                frame.insertTab();
                frame.refreshView();
            }
        }
        if (frame == null) {
            frame = new TopsheetFrame(id, keyOne, title, 4);
            frame.setClosable(false);
        }
        // The first topsheet produced for a book is stored on it, so later calls take the branch
        // above.
        if (openDoc.topSheet == null) {
            openDoc.topSheet = frame;
        }
        return frame;
    }
//----------------------------------------------------------------------------------------------------------------------

    public AccountSheetFrame getOrCreateTitledFrame(String key) {
        AccountSheetFrame frame = null;
        // The lookup key joins the key and the status text, e.g. "Accounts" and "film.mbd" give
        // "Accounts - film.mbd", so callers must not add the suffix themselves.
        String ky = key + " - " + app.getStatusText();
        frame = (AccountSheetFrame) findFrame(ky, (JDesktopPane) null);
        if (frame == null) {
            frame = new AccountSheetFrame(ky, 5);
        }
        return frame;
    }
//----------------------------------------------------------------------------------------------------------------------

    public AccountSheetFrame getOrCreateFormFrame(BudgetCategory category) {
        try {
            AccountSheetFrame frame = null;
            String title = BudgetDataManager.titleOf(category);
            String subtitle = BudgetDataManager.subtitleOf(category);
            // The category's formatted id is the sheet key, so two categories with the same id
            // share one frame.
            String key = category.formatId();
            BudgetInternalFrame openDoc = session.getCurrentBook();
            frame = (AccountSheetFrame) findFrame(key, (JDesktopPane) null);
            if (openDoc.middleSheet != null) {
                // The book's middle frame is taken over only when no frame already holds this key,
                // and either reuse mode is on or the middle frame already shows this key.
                if (frame == null && (reuseFrames || openDoc.middleSheet.getSheetKey().equals(key))) {
                    if (openDoc.middleSheet != frame) {
                        frame = openDoc.middleSheet;
                        frame.setSheetKey(key);
                        frame.setTitle(title);
                        frame.renameTab(subtitle);
                        frame.openTab();
                        frame.refreshView();
                        // With reuse off, this branch runs only when the middle frame already
                        // shows this key, and its view is reset.
                        if (!reuseFrames) {
                            frame.resetView();
                        }
                        // A null skin also repaints; only the named no-skin setting skips it.
                        String skin = LayoutSettings.getInstance().getSkin();
                        if (skin == null || !skin.equals(SkinMenu.noSkinName)) {
                            frame.repaint();
                        }
                    }
                }
            }
            if (frame == null) {
                frame = new AccountSheetFrame(title, subtitle, key, 5);
            }
            // The first account frame produced for a book becomes its middle sheet.
            if (openDoc.middleSheet == null) {
                openDoc.middleSheet = frame;
            }
            // In single-document mode close requests are ignored, so the frame stored on the book
            // stays alive; otherwise closing disposes it.
            if (settings.getOptionsMenu().isSingleDocument()) {
                frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }
            else {
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            }
            return frame;
        } catch (FrameException2 ex) {
            return null;
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public DetailSheetFrame getOrCreateSheetFrame(Account acctInQuestion) {
        DetailSheetFrame frame = null;
        String acctTitle = BudgetDataManager.titleOf(acctInQuestion);
        String acctSubtitle = BudgetDataManager.subtitleOf(acctInQuestion);
        // Detail frames are keyed by the account's reference id.
        String ky = acctInQuestion.getRefId();
        frame = (DetailSheetFrame) findFrame(ky, (JDesktopPane) null);
        BudgetInternalFrame openDoc = session.getCurrentBook();
        if (openDoc.bottomSheet != null) {
            // Same takeover rule as the middle sheet, applied to the book's bottom frame, which is
            // also resized when retargeted.
            if (frame == null && (reuseFrames || openDoc.bottomSheet.getSheetKey().equals(ky))) {
                if (openDoc.bottomSheet != frame) {
                    frame = openDoc.bottomSheet;
                    frame.setSheetKey(ky);
                    frame.setTitle(acctTitle);
                    frame.renameTab(acctSubtitle);
                    frame.resizeFrame();
                    frame.refreshView();
                    if (!reuseFrames) {
                        frame.resetView();
                    }
                    String skin = LayoutSettings.getInstance().getSkin();
                    if (skin == null || !skin.equals(SkinMenu.noSkinName)) {
                        frame.repaint();
                    }
                }
            }
        }
        if (frame == null) {
            frame = new DetailSheetFrame(acctTitle, acctSubtitle, ky, 6);
        }
        if (openDoc.bottomSheet == null) {
            openDoc.bottomSheet = frame;
        }
        if (settings.getOptionsMenu().isSingleDocument()) {
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
        else {
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
        // The flags are applied on every call, to reused and new frames alike, so the frame always
        // reflects the current toggles.
        frame.onAutocompleteUnits(autocompleteUnits);
        frame.onAutocompleteRates(autocompleteRates);
        frame.onAutocompleteAmount(autocompleteAmount);
        frame.onAutocompleteX(autocompleteX);
        frame.setCurrencyEnabled(helpEnabledFlag);
        return frame;
    }
//----------------------------------------------------------------------------------------------------------------------

    public  SheetFrame getOrCreateDetailFrame(String title)  throws InvalidSheetNameException {
        SheetFrame frame = null;
        frame = (SheetFrame) findFrame(title, (JDesktopPane) null);
        if (frame == null) {
            // Title, tab text and key are all the title, so a later call with the same title finds
            // this frame through findFrame.
            frame = new SheetFrame(title, title, title, 7);
        }
        return frame;
    }
//----------------------------------------------------------------------------------------------------------------------

    public BudgetFrame getOrCreateBudgetFrame(String title) {
        BudgetFrame frame = null;
        // The suffixed title becomes the lookup key, as in getOrCreateTitledFrame.
        title = title + " - " + app.getStatusText();
        frame = (BudgetFrame) findFrame(title, (JDesktopPane) null);
        if (frame == null) {
            frame = new BudgetFrame(title, 2);
        }
        return frame;
    }
//----------------------------------------------------------------------------------------------------------------------

    public JInternalFrame findFrame(String title, JDesktopPane desktop) {
        if (desktop == null) {
            desktop = app.getSecondDesktopPane();
        }
        // Only BudgetSheetFrame instances are compared, by sheet key, and the first match is
        // returned.
        JInternalFrame[] toplevelComponents = desktop.getAllFrames();
        if (toplevelComponents != null) {
            for (int i = 0; i < toplevelComponents.length; i++) {
                if (toplevelComponents[i] instanceof BudgetSheetFrame) {
                    if (((BudgetSheetFrame) toplevelComponents[i]).getSheetKey().equals(title)) {
                        return toplevelComponents[i];
                    }
                }
            }
            // The dialog appears only when nothing matched and the pane holds exactly 11 frames;
            // it does not stop the caller from building another.
            if (toplevelComponents.length == 11) {
                JOptionPane.showMessageDialog(desktop, "You have opened over 12 budget screens already. \n" +
                                              "You have a limited allocated memory, please reduce open screens.");
            }
        }
        return null;
    }
//----------------------------------------------------------------------------------------------------------------------

    public JInternalFrame openFrameByType(String key, SerializedChunk req) {
        JInternalFrame frame = null;
        try {
            // A null request returns null without touching the first panel.
            if (req != null) {
                // The bytes are parsed into the first panel first, so getSheet can then find the
                // sheet under this key.
                loadWorkSheet(req.getData());
                SpreadsheetPanel sheet = app.getFirstPanel().getSheet(key);
                if (sheet != null) {
                    // The sequence code chooses the frame class; a code not listed, or a sheet not
                    // found, leaves the result null.
                    switch (req.getSequence()) {

                            case 2:
                                frame = new BudgetFrame(sheet, key, 2);
                                break;
                            case 4:
                                frame = new TopsheetFrame(sheet, key, 4);
                                break;
                                case 5:
                                frame = new AccountSheetFrame(sheet, key, 5);
                                break;
                                case 6:
                                frame = new DetailSheetFrame(sheet, key, 6);
                                break;
                                case 7:
                                frame = new SheetFrame(sheet, key, 7);
                                break;
                    }
                }
            }
        } catch (FrameException2 ex) {
            frame = null;
        }
        return frame;
    }
//----------------------------------------------------------------------------------------------------------------------

    public static void loadWorkSheet(byte[] fileData) {
        // Null data is a no-op. Errors are shown as dialogs rather than thrown, so callers cannot
        // tell that a load failed.
        if (fileData != null) {
            BudgetAppState app = BudgetAppState.getInstance();
            try {
                ByteArrayInputStream contentStream = new ByteArrayInputStream(fileData);
                app.getFirstPanel().parseStream(contentStream);
            } catch (ParserConfigurationException ex) {
                MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(),
                                                   ex, "loadWorkSheet", "103", "Parsing Error.");
            } catch (SAXException ex) {
                MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(),
                                                   ex, "loadWorkSheet", "103", "Parsing Error.");
            } catch (FileNotFoundException ex) {
                MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(),
                                                   ex,
"loadWorkSheet", "120", "File not found.");
            } catch (IOException ex) {
                MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(),
                                                   ex,
"loadWorkSheet", "120", "Error opening file.");
            }
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public static byte[] serializeWorkSheet(String sheetId) {
        BudgetAppState app = BudgetAppState.getInstance();
        try {
            ByteArrayOutputStream outPieStream = new ByteArrayOutputStream();
            // Only the sheet with this id is written, into an in-memory buffer.
            app.getFirstPanel().writeSheet(outPieStream, sheetId);
            return outPieStream.toByteArray();
        } catch (IOException ex) {
            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(),
                                               ex,
"com.bradania.apps.epbudgeting.ui.GeneralMenuBar.Maintoobar",
                                               "119", "Error writing file.");
        }
        // Reached only after an IOException and its dialog, so callers must handle null.
        return null;
    }
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void setAutocompleteUnits(boolean value) {
        try {
            // The flag is stored before the events fire, so listeners that read the field see the
            // new value.
            this.autocompleteUnits = value;

            // Unlike the other setters, a units toggle fires three events: the toggle, a sheet
            // event tagged CHILD_ADDED and a flag event, each carrying the new value.
            EPBudgeting.getEventBus().fire(ToggleListener.class, ToggleCell.AUTOCOMPLETE_UNITS, new ToggleCell(new Boolean(value)));

            EPBudgeting.getEventBus().fire(SheetEventListener.class, SheetEvent.CHILD_ADDED, new SheetEvent(new Boolean(value)));

            EPBudgeting.getEventBus().fire(FlagListener.class, FlagEvent.ACTION_FLAG, new FlagEvent(new Boolean(value)));
        } catch (FrameException2 ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void setAutocompleteRates(boolean value) {
        try {
            this.autocompleteRates = value;
            // Rates, amount and X each fire one toggle event tagged with their own ToggleCell
            // constant.
            EPBudgeting.getEventBus().fire(ToggleListener.class, ToggleCell.AUTOCOMPLETE_RATES, new ToggleCell(new Boolean(value)));
        } catch (FrameException2 ex) {
        }
    }

    @Override
    public void setAutocompleteAmount(boolean value) {
        try {
            this.autocompleteAmount = value;
            EPBudgeting.getEventBus().fire(ToggleListener.class, ToggleCell.AUTOCOMPLETE_AMOUNT, new ToggleCell(new Boolean(value)));
        } catch (FrameException2 ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void setAutocompleteX(boolean value) {
        try {
            this.autocompleteX = value;
            EPBudgeting.getEventBus().fire(ToggleListener.class, ToggleCell.AUTOCOMPLETE_X, new ToggleCell(new Boolean(value)));
        } catch (FrameException2 ex) {
        }
    }
//----------------------------------------------------------------------------------------------------------------------

    public static BudgetDataManager getSession(WindowManager windowManager) {
        // These static accessors expose the private session, work book and app state of a given
        // instance.
        return windowManager.session;
    }

    public static WorkBook getWorkSheet(WindowManager windowManager) {
        return windowManager.workSheet;
    }

    public static BudgetAppState getContext(WindowManager windowManager) {
        return windowManager.app;
    }
}
