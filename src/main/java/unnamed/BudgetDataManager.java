package unnamed;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The manager of the open budgets: keeps the budget frames of the application and the active one,
 * and holds the helpers that build rows of a type, fill the topsheet, account and detail sheets
 * from their rows and apply fringes, groups and charges to the selected detail lines.
 */
public class BudgetDataManager {

    /**
     * Sheet columns of the topsheet and of the account sheets: the name, the description, the page,
     * the fringe, the original, the total and the variance.
     */
    private static final int NAME_COLUMN = 0;
    private static final int DESCRIPTION_COLUMN = 1;
    private static final int PAGE_COLUMN = 2;
    private static final int FRINGE_COLUMN = 3;
    private static final int ORIGINAL_COLUMN = 4;
    private static final int TOTAL_COLUMN = 5;
    private static final int VARIANCE_COLUMN = 6;

    /** Detail sheet columns of the location, set, description, subtotal and total (one column). */
    private static final int DETAIL_LOCATION_COLUMN = DetailSheetFrame.COLUMN_LOCATION;
    private static final int DETAIL_SET_COLUMN = DetailSheetFrame.COLUMN_SET;
    private static final int DETAIL_DESCRIPTION_COLUMN = DetailSheetFrame.COLUMN_DESCRIPTION;
    private static final int DETAIL_SUBTOTAL_COLUMN = DetailSheetFrame.COLUMN_SUBTOTAL;
    private static final int DETAIL_TOTAL_COLUMN = DetailSheetFrame.COLUMN_SUBTOTAL;

    /**
     * Fringe range bits of a detail line: 1 opens a range, 2 lies inside one, 4 closes it; a line
     * that is a range of its own has 1 and 4.
     */
    private static final byte RANGE_OPEN = 1;
    private static final byte RANGE_INSIDE = 2;
    private static final byte RANGE_CLOSE = 4;
    private static final byte RANGE_SINGLE = 5;

    /** Fringe ids changed since the last reset; collected by the fringe setup on commit. */
    private static BitSet changedFringes = new BitSet();

    /** While true, the contract refreshes are held back. */
    private static boolean suspended = false;

    /** The budget frames open in the application, in the order they were opened. */
    private ArrayList<BudgetInternalFrame> frames = new ArrayList<BudgetInternalFrame>();

    /** The budget frame that was activated last, or null. */
    private BudgetInternalFrame activeFrame = null;

    /** The cache path of the active budget. */
    private String activePath = null;

    /** The open budgets by their cache path. */
    private HashMap<String, Report> caches = new HashMap<String, Report>();

    /** The budget the manager points at: the active frame's, or the one set for a calculation. */
    private Report report = null;

    /** Cleared while a dialog over the sheets is shown. */
    private boolean enabled = true;

    public BudgetDataManager() {
    }

    // ----------------------------------------------------------------- open budgets

    public void setActiveFrame(BudgetInternalFrame frame) {
        this.activeFrame = frame;
        if (frame != null) {
            this.report = frame.getBudget();
            if (!this.frames.contains(frame)) {
                this.frames.add(frame);
            }
        }
    }

    public BudgetInternalFrame getActiveFrame() {
        return this.activeFrame;
    }

    public BudgetInternalFrame getActiveBudgetFrame() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getCurrentBook() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getBudgetView() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getActiveEntry() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getCurrentBudgetFrame() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getCurrentFrame() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getActiveContext() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getFrameManager() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getFrameMap() {
        return getActiveFrame();
    }

    /** The view of the budgets is this manager itself. */
    public BudgetDataManager getActiveView() {
        return this;
    }

    public BudgetInternalFrame getSelectedFrame() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getCurrentSheet() {
        return getActiveFrame();
    }

    /** The sheet frame selected in the active budget frame, or null. */
    private BudgetSheetFrame selectedSheet() {
        return this.activeFrame == null ? null : this.activeFrame.getActiveSheet();
    }

    public BudgetSheetFrame getCurrentCategory() {
        return selectedSheet();
    }

    /** The spreadsheet of the selected sheet frame, or null. */
    public SpreadsheetPanel getCurrentView() {
        BudgetSheetFrame frame = selectedSheet();
        return frame == null ? null : frame.getSheet();
    }

    /**
     * The open sheet frames of the active budget by their key; a detail sheet also by the id of
     * its account.
     */
    public HashMap getSheets() {
        HashMap sheets = new HashMap();
        if (this.activeFrame != null) {
            for (Object o : this.activeFrame.getOpenSheets()) {
                if (o instanceof BudgetSheetFrame) {
                    BudgetSheetFrame frame = (BudgetSheetFrame) o;
                    sheets.put(frame.getSheetKey(), frame);
                    if (frame instanceof DetailSheetFrame && !frame.getRows().isEmpty()
                            && ((DetailLine) frame.getRows().get(0)).getAccount() != null) {
                        sheets.put(Integer.valueOf(((DetailLine) frame.getRows().get(0)).getAccount().getId()), frame);
                    }
                }
            }
        }
        return sheets;
    }

    /** The current budget, or null. */
    public Report getReport() {
        return this.report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public Report getActiveReport() {
        return getReport();
    }

    public Report getCurrentBudget() {
        return getReport();
    }

    public Report getActiveSheet() {
        return getReport();
    }

    public Report getActiveBudget() {
        return getReport();
    }

    public Report getBudget() {
        return getReport();
    }

    public Report getCurrent() {
        return getReport();
    }

    public Report getInstance() {
        return getReport();
    }

    public Report getActiveDocument() {
        return getReport();
    }

    public Report getActiveReportFrame() {
        return getReport();
    }

    public Report getNavigationState() {
        return getReport();
    }

    public Report getSelection() {
        return getReport();
    }

    public Report getModel() {
        return getReport();
    }

    public Report getCache() {
        return getReport();
    }

    public Report getDocument() {
        return getReport();
    }

    public Report getTarget() {
        return getReport();
    }

    public Report getCurrentReport() {
        return getReport();
    }

    public Report getSession() {
        return getReport();
    }

    public Report getSheetSettings() {
        return getReport();
    }

    public Report getSheet() {
        return getReport();
    }

    public Report getActive() {
        return getReport();
    }

    public Report current() {
        return getReport();
    }

    public Report getCell() {
        return getReport();
    }

    public Report getActiveBook() {
        return getReport();
    }

    /** Writes the open sheets again and returns the current budget. */
    public Report refresh() {
        refreshAll();
        return getReport();
    }

    /** The topsheet frame of the active budget frame, or null. */
    public TopsheetFrame findTopsheetFrame(JDesktopPane desktop) {
        return this.activeFrame == null ? null : this.activeFrame.getTopSheetFrame();
    }

    public BudgetSettings getSettings() {
        return this.report == null ? null : this.report.getSettings();
    }

    public BudgetInternalFrame getBudgetFrame() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getBookFrame() {
        return getActiveFrame();
    }

    public Report getActiveBookFrame() {
        return getReport();
    }

    public BudgetInternalFrame getViewState() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getNavigator() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getWorkspace() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getSheetPane() {
        return getActiveFrame();
    }

    public BudgetInternalFrame getSetupView() {
        return getActiveFrame();
    }

    /** The workbook of the active budget frame, or null. */
    public WorkBook getWorkbook() {
        return this.activeFrame == null ? null : this.activeFrame.getSheetView();
    }

    /** The desktop of the sheet frames of the active budget frame, or null. */
    public JDesktopPane getDesktop() {
        return this.activeFrame == null ? null : this.activeFrame.getDesktop();
    }

    /** The open budgets by their cache path. */
    public HashMap<String, Report> getReports() {
        return this.caches;
    }

    /** Setup dialogs register with the manager, which lists them with the active budget's sheets. */
    public BudgetDataManager getRegistry() {
        return this;
    }

    public BudgetDataManager getDialogRegistry() {
        return this;
    }

    public BudgetDataManager getDialogTracker() {
        return this;
    }

    public BudgetDataManager getEventBus() {
        return this;
    }

    public void register(DialogProvider dialog) {
        if (this.activeFrame != null && !this.activeFrame.getOpenSheets().contains(dialog)) {
            this.activeFrame.getOpenSheets().add(dialog);
        }
    }

    public void addListener(DialogProvider dialog) {
        register(dialog);
    }

    /** Removes the sheet frame of the title from the open sheets of the active budget. */
    public void unregister(String title) {
        if (this.activeFrame != null) {
            for (Object o : new ArrayList(this.activeFrame.getOpenSheets())) {
                if (o instanceof BudgetSheetFrame && title.equals(((BudgetSheetFrame) o).getTitle())) {
                    this.activeFrame.getOpenSheets().remove(o);
                }
            }
        }
    }

    /** False while a dialog over the sheets (the invalid cells view) is shown. */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The name of the category of the selected account or detail sheet, or null. */
    public String getCategoryName() {
        BudgetSheetFrame frame = selectedSheet();
        if (frame == null || frame.getRows() == null || frame.getRows().isEmpty()) {
            return null;
        }
        Object row = frame.getRows().get(0);
        if (row instanceof DetailLine && ((DetailLine) row).getAccount() != null) {
            row = ((DetailLine) row).getAccount();
        }
        if (row instanceof Account && ((Account) row).getCategory() != null) {
            return ((Account) row).getCategory().getName();
        }
        return null;
    }

    /** Makes closing the current budget ask to save it, as after a change. */
    public void setConfirmOnClose(boolean confirm) {
        this.report.setModified(confirm);
    }

    /** The currency formats of the current budget by name. */
    public HashMap getCurrencyFormats() {
        return this.report.getCurrencyFormatMap();
    }

    /** The group apply dialog open over the active budget, or null. */
    public ApplyGroupDialog getApplyGroupDialog() {
        if (this.activeFrame != null) {
            for (Object o : this.activeFrame.getOpenSheets()) {
                if (o instanceof ApplyGroupDialog) {
                    return (ApplyGroupDialog) o;
                }
            }
        }
        return null;
    }

    public void addFrame(BudgetInternalFrame frame) {
        if (!this.frames.contains(frame)) {
            this.frames.add(frame);
        }
    }

    /** Forgets a closed budget frame; it is no longer the active one. */
    public void removeFrame(BudgetInternalFrame frame) {
        this.frames.remove(frame);
        if (this.activeFrame == frame) {
            this.activeFrame = null;
        }
    }

    /** Registers an opened budget under its path; it becomes the current budget. */
    public void addReport(String path, Report report) {
        this.caches.put(path, report);
        this.activePath = path;
        this.report = report;
    }

    /** Loads the budget registered under the file's path from the file. */
    public Report openReport(File file) throws InvalidKeyException, InvalidKeySpecException, InstantiationException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            ParserConfigurationException, SAXException, IOException, InterruptedException {
        Report opened = this.caches.get(file.getPath());
        if (opened == null) {
            opened = new Report();
            opened.setPath(file.getPath());
            addReport(file.getPath(), opened);
        }
        try {
            opened.load(file);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        return opened;
    }

    public void setActivePath(String path) {
        this.activePath = path;
        if (this.caches.get(path) != null) {
            this.report = this.caches.get(path);
        }
    }

    /** Forgets the budget of the path; its frame is forgotten by removeFrame once it is closed. */
    public void removeCache(String path) {
        this.caches.remove(path);
        if (path != null && path.equals(this.activePath)) {
            this.activePath = null;
        }
    }

    private static BudgetDataManager manager() {
        return BudgetAppState.getInstance().getStatusBar().getDocumentManager();
    }

    private static Report activeReport() {
        return manager().getReport();
    }

    // ----------------------------------------------------------------- names and keys

    /** Drops the separator text of the active budget and the blanks from an account number. */
    public static String normalizeAccount(String account) {
        if (account == null) {
            return null;
        }
        Report report = activeReport();
        String separator = report == null ? "" : report.getSettings().getSeparatorText();
        if (separator.length() > 0) {
            account = account.replace(separator, "");
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < account.length(); i++) {
            char c = account.charAt(i);
            if (c != ' ') {
                buf.append(c);
            }
        }
        return buf.toString().toUpperCase();
    }

    /** The account of the active budget whose name matches, or null. */
    public Account lookupAccount(String name) {
        Report budget = getActiveBudget();
        if (budget == null || name == null) {
            return null;
        }
        String key = normalizeAccountName(name).trim();
        for (Enumeration accounts = budget.getAccounts(); accounts.hasMoreElements();) {
            Account account = (Account) accounts.nextElement();
            if (account.getName() != null && normalizeAccountName(account.getName()).trim().equals(key)) {
                return account;
            }
        }
        return null;
    }

    public static String normalizeAccountName(String name) {
        return normalizeAccount(name);
    }

    public static String normalizeCategoryName(String name) {
        return normalizeAccount(name);
    }

    public static String normalizeKey(String name) {
        return normalizeAccount(name);
    }

    public static String getName(String value) {
        return normalizeAccount(value == null ? "" : value);
    }

    public static String stripValue(String value) {
        return getName(value);
    }

    public static Object getColumnIndex(String name) {
        return normalizeAccount(name);
    }

    /** Splits a full account number into its category part and its account part. */
    public static String[] splitName(String name) {
        String key = normalizeAccount(name).trim();
        Report report = activeReport();
        int width = report == null ? 0 : report.getSettings().getCategoryWidth();
        if (width <= 0 || width >= key.length()) {
            return new String[] { key };
        }
        return new String[] { key.substring(0, width), key.substring(width) };
    }

    /** Writes an account number with the separator of the active budget after the category part. */
    public static String formatAccount(String account) {
        Report report = activeReport();
        String key = normalizeAccount(account);
        if (report == null) {
            return key;
        }
        BudgetSettings settings = report.getSettings();
        int width = settings.getCategoryWidth();
        if (width <= 0 || width >= key.length()) {
            return key;
        }
        return key.substring(0, width) + settings.getSeparatorText() + key.substring(width);
    }

    public static String formatCategoryLabel(BudgetCategory category) {
        return category.getName() + " " + (category.describe() == null ? "" : category.describe());
    }

    public static String formatAccountLabel(Account account) {
        return formatAccount(account.getName()) + " " + (account.describe() == null ? "" : account.describe());
    }

    public static String titleOf(BudgetCategory category) {
        return category.getName();
    }

    public static String subtitleOf(BudgetCategory category) {
        return category.describe();
    }

    public static String titleOf(Account account) {
        return formatAccount(account.getName());
    }

    public static String subtitleOf(Account account) {
        return account.describe();
    }

    public static String getCategoryTitle(BudgetCategory category) {
        return formatCategoryLabel(category);
    }

    public static String getCategoryKey(BudgetCategory category) {
        return category.formatId();
    }

    public static String getAccountTitle(Account account) {
        return formatAccountLabel(account);
    }

    public static String getAccountKey(Account account) {
        return account.getRefId();
    }

    public static JMenuItem buildMenuItem(Account account) {
        return new JMenuItem(formatAccountLabel(account));
    }

    /** The number pattern of a global: its display pattern, or the default two decimals. */
    public static String getPattern(String globalName) {
        Report report = activeReport();
        DefinedName name = report == null ? null : report.findDefinedName(globalName);
        // A name that is no global (a cell address such as A1) has no pattern.
        if (name == null) {
            return null;
        }
        int decimals = name.getDecimals();
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return pattern.toString();
    }

    public static String lookupPattern(String globalName) {
        return getPattern(globalName);
    }

    public static String getFormatPattern(String globalName) {
        return getPattern(globalName);
    }

    // ----------------------------------------------------------------- rows of a type

    /** Builds a topsheet row of a type, named by its caption, and adds it to the budget at index. */
    public static BudgetCategory createCategory(Report budget, int type, String caption, int index) {
        BudgetCategory category = new BudgetCategory();
        category.setType(type);
        if (caption != null) {
            category.setDescription(caption);
        }
        category.setId(budget.getNextId());
        ArrayList categories = budget.getCategories();
        categories.add(Math.min(Math.max(index, 0), categories.size()), category);
        // A plain category starts with one blank account above its Total account, as the classic import
        // gives a category (callers that fill it clear the blank account with resetCategory).
        if (type == BudgetLine.TYPE_PLAIN) {
            createAccount(category, BudgetLine.CODE_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.ACCOUNT_SECTION_INDEX, CaptionDialog.ACCOUNT_SUMMARY_TOTAL), 0);
            createAccount(category, BudgetLine.TYPE_PLAIN, null, 0);
        }
        budget.setModified(true);
        return category;
    }

    public static BudgetCategory addRow(Report budget, int type, String caption, int index) {
        return createCategory(budget, type, caption, index);
    }

    public static BudgetCategory buildRow(Report budget, int type, String caption, int index) {
        return createCategory(budget, type, caption, index);
    }

    public static BudgetCategory createRecord(int type, String caption, BudgetItem charge) {
        Report budget = activeReport();
        // The record goes in at the topsheet's selected row, as a pasted charge does.
        TopsheetFrame top = manager().findTopsheetFrame(null);
        int index = top == null ? budget.getCategories().size() : selectedRow(top.getSheet(), budget.getCategories().size());
        BudgetCategory category = createCategory(budget, type, caption, index);
        category.setContractId(charge.getIndex());
        // A credit is placed by the budget, below the total with its Net Total row, with net
        // totals shown, as ContractualChargeDialog.insertCharge places one.
        if (charge instanceof BudgetItem2) {
            budget.getCategories().remove(category);
            if (!LayoutSettings.getInstance().isShowNetTot()) {
                showNetTotals(true);
            }
            budget.insertCategory(index, category);
        }
        if (top != null) {
            populateTopSheet(top, budget.getCategories(), top.getSheet(), false);
        }
        return category;
    }

    /** Builds an account row of a type and adds it to the category at index. */
    public static Account createAccount(BudgetCategory category, int type, String caption, int index) {
        Account account = new Account();
        account.setType(type);
        if (caption != null) {
            account.setDescription(caption);
        }
        account.setCategory(category);
        ArrayList<Account> accounts = category.getLineItems();
        accounts.add(Math.min(Math.max(index, 0), accounts.size()), account);
        // and a plain account one blank detail line above its Total line (as Account.cloneWithoutDetails
        // leaves a copy), so each sheet has a row to insert at and the account total a row to show in.
        if (type == BudgetLine.TYPE_PLAIN) {
            createDetailLine(account, BudgetLine.CODE_TOTAL, CaptionDialog.getCaptionText(CaptionDialog.DETAIL_SECTION_INDEX, CaptionDialog.DETAIL_TOTAL), 0, false);
            createDetailLine(account, BudgetLine.TYPE_PLAIN, null, 0, false);
        }
        return account;
    }

    public static Account addRow(BudgetCategory category, int type, String caption, int index) {
        return createAccount(category, type, caption, index);
    }

    public static Account addCategoryRow(BudgetCategory category, int type, String caption, int index) {
        return createAccount(category, type, caption, index);
    }

    /**
     * Builds a detail line of a type for the account; it joins the account's details at index
     * unless the caller links it itself.
     */
    public static DetailLine createDetailLine(Account account, int type, String caption, int index, boolean unlinked) {
        DetailLine line = new DetailLine();
        line.setType(type);
        // the amount, X, rate and 4th rate a line starts with, as the classic import gives them
        line.setRateFormulas(new String[] { "1", "1", "0", "1" });
        line.rates = new double[] { 1, 1, 0, 1 };
        // a plain line is a fringe range of its own, as the classic import and Remove Fringe Range give it
        if (type == BudgetLine.TYPE_PLAIN) {
            line.fringeRange = RANGE_SINGLE;
        }
        if (caption != null) {
            line.setDescription(caption);
        }
        if (!unlinked) {
            linkDetail(account, line, index, null);
        }
        return line;
    }

    public static DetailLine addDetailLine(Account account, int type, String caption, int index, boolean unlinked) {
        return createDetailLine(account, type, caption, index, unlinked);
    }

    public static DetailLine insertLine(Account account, int type, String caption, int index, boolean unlinked) {
        return createDetailLine(account, type, caption, index, unlinked);
    }

    public static void linkDetail(Account account, DetailLine line, int index, SpreadsheetPanel sheet) {
        line.setAccount(account);
        ArrayList<DetailLine> details = account.getDetails();
        details.add(Math.min(Math.max(index, 0), details.size()), line);
    }

    public static void attachDetail(Report budget, DetailLine line) {
        line.setId(budget.getNextId());
        budget.setModified(true);
    }

    public static void addToReport(Report report, Account account) {
        account.setId(report.getNextId());
        report.setModified(true);
    }

    public static void setLineOrder(Account account, int sequence) {
        account.setSeqNo(sequence);
    }

    /** Removes the budget's rows from index on but its last two, the Total Fringes and Grand Total rows. */
    public static void resetBudget(Report budget, int index) {
        ArrayList categories = budget.getCategories();
        while (categories.size() > index + 2) {
            categories.remove(index);
        }
    }

    /** Removes the category's accounts from index on but its last, the Total account. */
    public static void resetCategory(BudgetCategory category, int index) {
        ArrayList<Account> accounts = category.getLineItems();
        while (accounts.size() > index + 1) {
            accounts.remove(index);
        }
    }

    /** Marks the imported budget changed and writes the open sheets again. */
    public static void attachBudget(Report budget) {
        budget.setModified(true);
        refreshAll();
    }

    /** Adds converted categories to the budget from startRow, numbering them in the budget. */
    public static List insertItems(Report budget, List items, int startRow, SourceContext source, BudgetContext context) {
        ArrayList categories = budget.getCategories();
        int row = Math.min(Math.max(startRow, 0), categories.size());
        for (Object item : items) {
            BudgetCategory category = (BudgetCategory) item;
            category.setId(budget.getNextId());
            categories.add(row++, category);
        }
        budget.setModified(true);
        return items;
    }

    /** Adds the converted accounts to the category and to the report from startRow. */
    public static List applyToAccounts(Report report, BudgetCategory category, List items, int startRow, CategoryNameBuilder names, RowStyler styler) {
        ArrayList<Account> accounts = category.getLineItems();
        int row = Math.min(Math.max(startRow, 0), accounts.size());
        for (Object item : items) {
            Account account = (Account) item;
            account.setCategory(category);
            addToReport(report, account);
            accounts.add(row++, account);
        }
        return items;
    }

    /** Adds the converted detail lines to the account from startRow. */
    public static List applyToRows(Report report, Account account, List items, int startRow, CategoryNameBuilder names, RowStyler styler) {
        ArrayList<DetailLine> details = account.getDetails();
        int row = Math.min(Math.max(startRow, 0), details.size());
        for (Object item : items) {
            DetailLine line = (DetailLine) item;
            attachDetail(report, line);
            line.setAccount(account);
            details.add(row++, line);
        }
        return items;
    }

    /** Inserts a row of the type at the selected row of the active sheet. */
    public static void insertRowsOfType(WorkBook book, int type, String caption) {
        BudgetSheetFrame frame = manager().selectedSheet();
        if (frame == null) {
            return;
        }
        SpreadsheetPanel sheet = frame.getSheet();
        ArrayList rows = frame.getRows();
        int index = selectedRow(sheet, rows.size());
        Object row;
        if (frame instanceof TopsheetFrame) {
            row = createCategory(activeReport(), type, caption, index);
            if (rows != activeReport().getCategories()) {
                rows.add(index, row);
            }
        } else if (frame instanceof DetailSheetFrame) {
            Account account = rows.isEmpty() ? null : ((DetailLine) rows.get(0)).getAccount();
            if (account == null) {
                return;
            }
            row = createDetailLine(account, type, caption, index, false);
            if (rows != account.getDetails()) {
                rows.add(index, row);
            }
        } else {
            BudgetCategory category = rows.isEmpty() ? null : ((Account) rows.get(0)).getCategory();
            if (category == null) {
                return;
            }
            row = createAccount(category, type, caption, index);
            if (rows != category.getLineItems()) {
                rows.add(index, row);
            }
        }
        // Posted before the grid's own edits, so an undo takes the row out of the data after the grid.
        sheet.getWorkBook().addUndoableEdit(rowEdit(frame, row, index, true));
        sheet.insertRows(index, 1);
        fillRow(row, sheet, index);
        activeReport().setModified(true);
    }

    /** The undo edit of a row of the frame inserted at, or deleted from, index of the data. */
    private static OffsetShiftEdit rowEdit(BudgetSheetFrame frame, Object row, int index, boolean insert) {
        Report report = activeReport();
        SpreadsheetPanel sheet = frame.getSheet();
        if (row instanceof BudgetCategory) {
            BudgetCategory category = (BudgetCategory) row;
            return insert ? new InsertTopsheetEdit(report, sheet, category, null, index) : new DeleteTopsheetEdit(report, sheet, category, null, index);
        }
        if (row instanceof Account) {
            Account account = (Account) row;
            return insert ? new InsertAccountEdit(report, sheet, account.getCategory(), account, index) : new DeleteAccountEdit(report, sheet, account.getCategory(), account, index);
        }
        DetailLine line = (DetailLine) row;
        return insert ? new DetailInsertEdit(report, sheet, line.getAccount(), line, index) : new DetailDeleteEdit(report, sheet, line.getAccount(), line, index);
    }

    public static void insertRows(int type, String caption) {
        insertRowsOfType(null, type, caption);
    }

    /** Removes the selected rows of the active sheet and numbers the rows left in order. */
    public static void renumberRows(WorkBook book) {
        BudgetSheetFrame frame = manager().selectedSheet();
        if (frame == null) {
            return;
        }
        SpreadsheetPanel sheet = frame.getSheet();
        ArrayList rows = frame.getRows();
        Object first = rows.isEmpty() ? null : rows.get(0);
        CellRange2[] ranges = sheet.getSelectedRows();
        if (ranges != null) {
            // One undo step: each row's data edit is posted after the grid's, so an undo puts the
            // row back into the data before the grid.
            sheet.getWorkBook().beginUpdate();
            // Undo and redo recalculate the totals, as around Insert Row.
            EditMenu edit = BudgetAppState.getInstance().getStatusBar().getViewMenu();
            if (first != null) {
                edit.addInsertCommand(frame, 0);
            }
            for (int r = ranges.length - 1; r >= 0; r--) {
                // Only row ranges (types 1 and 4) delete, as only they insert in EditMenu; a cell range left beside them does not.
                if (ranges[r].getType() != CellRange2.TYPE_ROWS && ranges[r].getType() != CellRange2.TYPE_ALL) {
                    continue;
                }
                for (int i = Math.min(ranges[r].getEnd().getRow(), rows.size() - 1); i >= ranges[r].getStart().getRow(); i--) {
                    Object row = rows.remove(i);
                    sheet.deleteRows(i, 1);
                    sheet.getWorkBook().addUndoableEdit(rowEdit(frame, row, i, false));
                }
            }
            if (!rows.isEmpty()) {
                edit.addInsertCommand(frame, 1);
            }
            sheet.getWorkBook().endUpdate();
            // The row above the first deleted one is selected, as CellClipboard.deleteRows does,
            // so no selection is left past the last row.
            if (ranges.length > 0 && !rows.isEmpty()) {
                int row = Math.max(0, Math.min(ranges[0].getStart().getRow() - 1, rows.size() - 1));
                sheet.selectRows(true, row, row);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof BudgetLine) {
                ((BudgetLine) rows.get(i)).setEnumRowNo(i);
            }
        }
        // The totals follow the delete as they follow a pasted line; the screen's refresh is kept
        // out of the undo history.
        sheet.getWorkBook().adjustUpdateDepth(false);
        if (first instanceof DetailLine) {
            BudgetCalculator.recalculatePageGroup(((DetailLine) first).getAccount(), false, true);
        } else if (first instanceof Account) {
            BudgetCalculator.recalculateLineItemFull(((Account) first).getCategory(), false, true);
        } else if (first instanceof BudgetCategory) {
            BudgetCalculator.recalculateAll();
        }
        sheet.getWorkBook().adjustUpdateDepth(true);
        activeReport().setModified(true);
    }

    private static int selectedRow(SpreadsheetPanel sheet, int size) {
        CellRange2[] ranges = sheet.getSelectedRows();
        if (ranges == null || ranges.length == 0) {
            return size;
        }
        return Math.min(ranges[0].getStart().getRow(), size);
    }

    /** True when the active sheet is the topsheet and the budget has categories to charge. */
    public static boolean canInsertCharge() {
        return manager().selectedSheet() instanceof TopsheetFrame && activeReport() != null
                && !activeReport().getCategories().isEmpty();
    }

    /** The rows of the sheets of the first panel that are selected, for cut and copy. */
    public static void collectRows(WorkBook book, ArrayList cutRows, ArrayList copiedRows) {
        BudgetSheetFrame frame = manager().selectedSheet();
        cutRows.clear();
        copiedRows.clear();
        // A 4th-level sheet has no budget rows: its cells are copied without them.
        if (frame == null || frame.getRows() == null) {
            return;
        }
        ArrayList rows = frame.getRows();
        CellRange2[] ranges = frame.getSheet().getSelectedRows();
        if (ranges == null) {
            return;
        }
        for (CellRange2 range : ranges) {
            for (int i = range.getStart().getRow(); i <= range.getEnd().getRow() && i < rows.size(); i++) {
                cutRows.add(rows.get(i));
                copiedRows.add(rows.get(i));
            }
        }
    }

    // ----------------------------------------------------------------- filling the sheets

    /** Writes one row of the topsheet, of an account sheet or of a detail sheet. */
    private static void fillRow(Object row, SpreadsheetPanel sheet, int index) {
        if (sheet == null || row == null) {
            return;
        }
        if (row instanceof BudgetCategory) {
            BudgetCategory category = (BudgetCategory) row;
            sheet.setCellValue(index, NAME_COLUMN, category.getName());
            sheet.setCellValue(index, DESCRIPTION_COLUMN, category.describe());
            sheet.setCellValue(index, PAGE_COLUMN, category.getPageNumber() > 0 ? String.valueOf(category.getPageNumber()) : null);
            sheet.setCellValue(index, FRINGE_COLUMN, TableUtil.formatDouble(category.getFringe()));
            sheet.setCellValue(index, ORIGINAL_COLUMN, TableUtil.formatDouble(category.getOriginalTotal()));
            sheet.setCellValue(index, TOTAL_COLUMN, TableUtil.formatDouble(category.getTotal()));
            sheet.setCellValue(index, VARIANCE_COLUMN, TableUtil.formatDouble(category.getVariance()));
        } else if (row instanceof Account) {
            Account account = (Account) row;
            sheet.setCellValue(index, NAME_COLUMN, account.getName());
            sheet.setCellValue(index, DESCRIPTION_COLUMN, account.getType() == BudgetLine.CODE_TOTAL ? CaptionDialog.getCaptionText(CaptionDialog.ACCOUNT_SECTION_INDEX, CaptionDialog.ACCOUNT_SUMMARY_TOTAL) : account.describe());
            sheet.setCellValue(index, PAGE_COLUMN, account.getPage() > 0 ? String.valueOf(account.getPage()) : null);
            sheet.setCellValue(index, FRINGE_COLUMN, TableUtil.formatDouble(account.getFringe()));
            sheet.setCellValue(index, ORIGINAL_COLUMN, TableUtil.formatDouble(account.getOriginal()));
            sheet.setCellValue(index, TOTAL_COLUMN, TableUtil.formatDouble(account.getTotal()));
            sheet.setCellValue(index, VARIANCE_COLUMN, TableUtil.formatDouble(account.getVariance()));
        } else if (row instanceof DetailLine) {
            DetailLine line = (DetailLine) row;
            sheet.setCellValue(index, DETAIL_LOCATION_COLUMN, line.getLocation() == null ? null : line.getLocation().getName());
            sheet.setCellValue(index, DETAIL_SET_COLUMN, line.getSet() == null ? null : line.getSet().getName());
            sheet.setCellValue(index, DETAIL_DESCRIPTION_COLUMN, line.getType() == BudgetLine.CODE_TOTAL ? CaptionDialog.getCaptionText(CaptionDialog.DETAIL_SECTION_INDEX, CaptionDialog.DETAIL_TOTAL) : line.describe());
            String[] formulas = line.getRateFormulas();
            for (int i = 0; i < DetailSheetFrame.RATE_COLUMNS.length; i++) {
                if (formulas != null && i < formulas.length) {
                    sheet.setCellValue(index, DetailSheetFrame.RATE_COLUMNS[i], formulas[i]);
                }
                sheet.setCellValue(index, DetailSheetFrame.RATE_UNIT_COLUMNS[i], getRateValue(i, line));
            }
            sheet.setCellValue(index, DetailSheetFrame.COLUMN_AGG_FRINGE_PERCENT, line.getAggregate());
            sheet.setCellValue(index, DetailSheetFrame.COLUMN_FRINGE, line.getFringeList());
            int column = line.getType() == BudgetLine.TYPE_PLAIN ? DETAIL_TOTAL_COLUMN : DETAIL_SUBTOTAL_COLUMN;
            sheet.setCellValue(index, column, TableUtil.formatDouble(line.getTotal()));
        }
    }

    public static void populateRow(BudgetCategory category, SpreadsheetPanel sheet, int index) {
        fillRow(category, sheet, index);
    }

    public static void loadCategory(BudgetCategory category, SpreadsheetPanel sheet, int index) {
        fillRow(category, sheet, index);
    }

    public static void refreshRow(BudgetCategory category, SpreadsheetPanel sheet, int index) {
        fillRow(category, sheet, index);
    }

    public static void fillAccountRow(Account account, SpreadsheetPanel sheet, int index) {
        fillRow(account, sheet, index);
    }

    public static void refreshAccount(Account account, SpreadsheetPanel sheet, int index) {
        fillRow(account, sheet, index);
    }

    public static void applyDetail(DetailLine line, SpreadsheetPanel sheet, int index) {
        fillRow(line, sheet, index);
    }

    public static void refreshDetail(DetailLine line, SpreadsheetPanel sheet, int index) {
        fillRow(line, sheet, index);
    }

    /** Writes a value into one cell, as the cell edits of the sheets show a chosen name. */
    public static void updateGroupCell(SpreadsheetPanel sheet, int row, int column, String value) {
        sheet.setCellValue(row, column, value);
    }

    public static void refreshCell(SpreadsheetPanel sheet, int row, int column, Object value) {
        sheet.setCellValue(row, column, value == null ? null : value.toString());
    }

    /** Writes the edited row of the sheet again from its row. */
    public static void refreshRow(SpreadsheetPanel sheet, int row, int column, String refId) {
        BudgetSheetFrame frame = frameOf(sheet);
        if (frame != null && row < frame.getRows().size()) {
            fillRow(frame.getRows().get(row), sheet, row);
        }
    }

    /** Text of the unit of rate index of a detail line. */
    public static String getRateValue(int index, DetailLine line) {
        Object[] units = line.getUnits();
        if (units == null || index >= units.length || units[index] == null) {
            return null;
        }
        return units[index] instanceof UnitItem ? ((UnitItem) units[index]).getName() : units[index].toString();
    }

    /** Sets the row count of a sheet to the number of rows it shows, blank. */
    public static void loadSheet(SpreadsheetPanel sheet, ArrayList rows) {
        int count = sheet.getNbrRows();
        if (count < rows.size()) {
            sheet.insertRows(count, rows.size() - count);
        } else if (count > rows.size()) {
            // A sheet shown again for other rows keeps what Edit › Copy put on the clipboard, and
            // Paste stays enabled, as after the copy.
            java.awt.datatransfer.Transferable copied = WorkBook.getClipboard().getContents(null);
            sheet.deleteRows(rows.size(), count - rows.size());
            WorkBook.getClipboard().setContents(copied, null);
            if (copied != null) {
                sheet.getWorkBook().fireUndoStateRemoved(new FlaggedValue(sheet.getWorkBook(), true));
            }
        }
    }

    private static void populateSheet(BudgetSheetFrame frame, ArrayList rows, SpreadsheetPanel sheet) {
        loadSheet(sheet, rows);
        for (int i = 0; i < rows.size(); i++) {
            fillRow(rows.get(i), sheet, i);
        }
        frame.applyTemplate();
    }

    public static void populateTopSheet(BudgetSheetFrame frame, ArrayList rows, SpreadsheetPanel sheet, boolean select) {
        populateSheet(frame, rows, sheet);
        if (select && !rows.isEmpty()) {
            sheet.selectRows(true, 0, 0);
        }
    }

    public static void populateAccountSheet(BudgetSheetFrame frame, ArrayList rows, SpreadsheetPanel sheet) {
        populateSheet(frame, rows, sheet);
    }

    public static void populateDetailSheet(BudgetSheetFrame frame, ArrayList rows, SpreadsheetPanel sheet) {
        populateSheet(frame, rows, sheet);
    }

    /** Selects the row of the level in the sheet. */
    public static void moveCursor(BudgetSheetFrame frame, int level, int pageNumber) {
        SpreadsheetPanel sheet = frame.getSheet();
        int row = Math.max(0, Math.min(level, sheet.getNbrRows() - 1));
        sheet.selectRows(true, row, row);
    }

    public static void refreshRange(BudgetSheetFrame frame, int level, int pageNumber) {
        moveCursor(frame, level, pageNumber);
    }

    public static void refreshFrameRange(BudgetSheetFrame frame, int level, int pageNumber) {
        moveCursor(frame, level, pageNumber);
    }

    private static BudgetSheetFrame frameOf(SpreadsheetPanel sheet) {
        BudgetInternalFrame budgetFrame = manager().getActiveFrame();
        if (budgetFrame == null || sheet == null) {
            return null;
        }
        for (Object o : budgetFrame.getOpenSheets()) {
            if (o instanceof BudgetSheetFrame && ((BudgetSheetFrame) o).getSheet() == sheet) {
                return (BudgetSheetFrame) o;
            }
        }
        BudgetSheetFrame active = budgetFrame.getActiveSheet();
        return active != null && active.getSheet() == sheet ? active : null;
    }

    /** Writes all rows of the sheet frame that shows the sheet again. */
    public static void refreshSheet(WorkBook book, SpreadsheetPanel sheet) {
        BudgetSheetFrame frame = frameOf(sheet);
        if (frame != null) {
            ArrayList rows = frame.getRows();
            for (int i = 0; i < rows.size(); i++) {
                fillRow(rows.get(i), sheet, i);
            }
        }
    }

    public static void refreshBudget(WorkBook book, SpreadsheetPanel sheet) {
        refreshSheet(book, sheet);
    }

    /** Writes the row of one item again; with no sheet, every open sheet is written again. */
    public static void refreshSheet(Object item, SpreadsheetPanel sheet, Object parent) {
        BudgetSheetFrame frame = frameOf(sheet);
        if (frame == null) {
            refreshAll();
            return;
        }
        int index = frame.getRows().indexOf(item);
        if (index >= 0) {
            fillRow(item, sheet, index);
        }
    }

    /** Writes every open sheet of every open budget again. */
    public static void refreshAll() {
        BudgetDataManager manager = manager();
        if (manager == null) {
            return;
        }
        for (BudgetInternalFrame budgetFrame : manager.frames) {
            // The topsheet, account and detail frames are on the budget's desktop; its open sheets list holds the setup dialogs.
            for (Object o : budgetFrame.getDesktop().getAllFrames()) {
                if (o instanceof BudgetSheetFrame) {
                    BudgetSheetFrame frame = (BudgetSheetFrame) o;
                    ArrayList rows = frame.getRows();
                    if (rows != null) {
                        loadSheet(frame.getSheet(), rows);
                        for (int i = 0; i < rows.size(); i++) {
                            fillRow(rows.get(i), frame.getSheet(), i);
                        }
                    }
                    // The optional columns of the budget preferences are shown again.
                    if (frame instanceof DetailSheetFrame) {
                        ((DetailSheetFrame) frame).refreshDetail();
                    }
                }
            }
        }
    }

    public static void refreshViews() {
        refreshAll();
    }

    public static void refreshAllPages() {
        refreshAll();
    }

    public static void refreshTotals() {
        refreshAll();
    }

    public static void refreshBudgetBook() {
        refreshAll();
    }

    public static void refreshBookMap() {
        refreshAll();
    }

    public static void finishUpdate() {
        refreshActiveSheet();
    }

    public static void flushPending() {
        refreshAll();
    }

    public static void recalculate() {
        BudgetCalculator.recalculateAll();
    }

    public static void refreshBudget(Report budget) {
        budget.setModified(true);
        refreshAll();
    }

    public static void resetData() {
        refreshAll();
    }

    public static void clearData() {
        refreshActiveSheet();
    }

    public static void refreshFromIndex(int method) {
        refreshActiveSheet();
    }

    private static void refreshActiveSheet() {
        BudgetSheetFrame frame = manager().selectedSheet();
        if (frame != null) {
            refreshSheet((WorkBook) null, frame.getSheet());
        }
    }

    /**
     * Writes the row of a line again in the sheet that shows it. A line the sheet does not show
     * (the account of the detail lines shown) writes the sheet's own row at index again.
     */
    public static void refreshLine(BudgetLine line, int index) {
        BudgetSheetFrame frame = manager().selectedSheet();
        if (frame != null) {
            int row = frame.getRows().indexOf(line);
            if (row >= 0) {
                fillRow(line, frame.getSheet(), row);
            } else if (index >= 0 && index < frame.getRows().size()) {
                fillRow(frame.getRows().get(index), frame.getSheet(), index);
            }
        }
    }

    public static void refreshRowAt(DetailLine line, int index) {
        refreshLine(line, index);
    }

    public static void refreshRowTotals(DetailLine line) {
        refreshLine(line, -1);
    }

    public static void refreshRowAmounts(DetailLine line) {
        refreshLine(line, -1);
    }

    public static void refreshCell(SpreadsheetPanel sheet, int index, int page, DetailLine line) {
        fillRow(line, sheet, index);
    }

    /** Writes again the topsheet rows that carry the charge item. */
    public static void refreshItem(BudgetItem item) {
        Report report = activeReport();
        if (report == null) {
            return;
        }
        for (Object o : report.getCategories()) {
            BudgetCategory category = (BudgetCategory) o;
            if (category.getContractId() == item.getIndex()) {
                itemChanged(category);
            }
        }
    }

    public static void refreshContract(int contractId) {
        if (suspended) {
            suspended = false;
            return;
        }
        refreshAll();
    }

    public static void setSuspended(boolean value) {
        suspended = value;
    }

    /** Writes again the topsheet row of the category. */
    public static void itemChanged(BudgetCategory category) {
        BudgetInternalFrame budgetFrame = manager().getActiveFrame();
        if (budgetFrame == null || budgetFrame.getTopSheetFrame() == null) {
            return;
        }
        TopsheetFrame top = budgetFrame.getTopSheetFrame();
        int index = top.getRows().indexOf(category);
        if (index >= 0) {
            fillRow(category, top.getSheet(), index);
        }
    }

    public static void updateCategory(BudgetCategory category) {
        itemChanged(category);
        activeReport().setModified(true);
    }

    public static void refreshCategory(Report budget, BudgetCategory category) {
        category.applyContext(budget);
    }

    public static void applySettings(BudgetCategory category, int pageNumber) {
        category.setPageNumber((short) pageNumber);
    }

    /** The group of the copied item's excluded groups, as the group of the same name in the target. */
    public static Account2 refreshLineItem(Report target, Report source, BitSet excludedGroups) {
        for (int bit = excludedGroups.nextSetBit(0); bit >= 0; bit = excludedGroups.nextSetBit(bit + 1)) {
            Account2 group = source.getAccount(bit);
            if (group != null && target.findAccount(group.getName()) != null) {
                return target.findAccount(group.getName());
            }
        }
        return null;
    }

    /** Sets the description of a detail line from a text typed into the sheet. */
    public static void updateDetail(DetailLine line, String value) {
        line.setDescription(value);
        activeReport().setModified(true);
    }

    /** Renames the budget type in the titles of the open sheets of the budget. */
    public static void renameBudget(Report budget, String oldName, String newName) {
        BudgetInternalFrame budgetFrame = manager().getActiveFrame();
        if (budgetFrame != null && oldName != null && newName != null && !oldName.equals(newName)) {
            for (Object o : budgetFrame.getOpenSheets()) {
                if (o instanceof BudgetSheetFrame) {
                    BudgetSheetFrame frame = (BudgetSheetFrame) o;
                    frame.renameTab(budgetFrame.replaceTitleSuffix(frame.getTabTitle(), oldName, newName));
                }
            }
        }
        budget.setModified(true);
    }

    // ----------------------------------------------------------------- fringes, groups, charges

    /** The detail lines selected in the active sheet: its rows, or the lines of its rows. */
    private static ArrayList<DetailLine> selectedLines() {
        ArrayList<DetailLine> lines = new ArrayList<DetailLine>();
        BudgetSheetFrame frame = manager().selectedSheet();
        if (frame == null) {
            return lines;
        }
        ArrayList rows = frame.getRows();
        CellRange2[] ranges = frame.getSheet().getSelectedRows();
        if (ranges == null) {
            return lines;
        }
        for (CellRange2 range : ranges) {
            for (int i = range.getStart().getRow(); i <= range.getEnd().getRow() && i < rows.size(); i++) {
                collectLines(rows.get(i), lines);
            }
        }
        return lines;
    }

    private static void collectLines(Object row, ArrayList<DetailLine> lines) {
        if (row instanceof DetailLine) {
            lines.add((DetailLine) row);
        } else if (row instanceof Account) {
            lines.addAll(((Account) row).getDetails());
        } else if (row instanceof BudgetCategory) {
            for (Account account : ((BudgetCategory) row).getLineItems()) {
                lines.addAll(account.getDetails());
            }
        }
    }

    /** Every detail line of the budget. */
    private static ArrayList<DetailLine> allLines(Report report) {
        ArrayList<DetailLine> lines = new ArrayList<DetailLine>();
        if (report != null) {
            for (Object category : report.getCategories()) {
                collectLines(category, lines);
            }
        }
        return lines;
    }

    /** Applies the fringe to the selected detail lines, or takes it off them, and totals the budget again. */
    public static void applyFringe(int fringeIndex, boolean on, Report report) {
        CategoryNameBuilder names = new CategoryNameBuilder(report);
        for (DetailLine line : selectedLines()) {
            line.setFringeFlag(fringeIndex, on);
            names.buildCategoryNames(line, true);
        }
        BudgetCalculator.recalculateAndRefresh(true);
    }

    private static void clearFringes(DetailLine line) {
        line.fringeBits = null;
    }

    /** Applies a fringe to the selected lines, index -1 takes every fringe off them, and totals the budget again. */
    public static void applyFringes(int fringeIndex, boolean on, BudgetInternalFrame frame) {
        CategoryNameBuilder names = new CategoryNameBuilder(activeReport());
        for (DetailLine line : selectedLines()) {
            if (fringeIndex < 0) {
                clearFringes(line);
            } else {
                line.setFringeFlag(fringeIndex, on);
            }
            names.buildCategoryNames(line, true);
        }
        BudgetCalculator.recalculateAndRefresh(true);
    }

    /** Puts the selected detail lines in the group, or takes them out of it, and totals the budget again. */
    public static void applyState(int groupIndex, boolean on, Report report) {
        for (DetailLine line : selectedLines()) {
            line.setGroupFlag(groupIndex, on);
        }
        BudgetCalculator.recalculateAndRefresh(true);
    }

    /** Applies the charge or credit item to the selected detail lines, or takes it off them. */
    public static void updateItemState(int itemIndex, boolean on, Report report) {
        for (DetailLine line : selectedLines()) {
            line.setFlag(itemIndex, on);
        }
        refreshActiveSheet();
    }

    /** Takes the fringe off the budget and off every detail line that had it. */
    public static void markFringeDeleted(int fringeIndex, boolean deleted) {
        Report report = activeReport();
        for (DetailLine line : allLines(report)) {
            if (line.isFringeSelected(fringeIndex)) {
                line.setFringeFlag(fringeIndex, !deleted);
            }
        }
        report.setFringeFlag(fringeIndex, !deleted);
    }

    public static void setFringeEnabled(int fringeIndex, boolean enabled) {
        Report report = activeReport();
        for (DetailLine line : allLines(report)) {
            if (!enabled) {
                line.setFringeFlag(fringeIndex, false);
            }
        }
        report.setFringeFlag(fringeIndex, enabled);
    }

    public static void markChanged(BitSet changes) {
        changedFringes.or(changes);
    }

    public static void resetChanges() {
        changedFringes.clear();
    }

    /** Takes the group bit off every detail line, so that a new group can have it. */
    public static void releaseBit(int bitNo) {
        for (DetailLine line : allLines(activeReport())) {
            line.setGroupFlag(bitNo, false);
        }
    }

    /** Takes off the detail lines the bits of the changed groups that the budget no longer has. */
    public static void updateFromRanges(boolean unmark, boolean conflict, BitSet changedBits) {
        Report report = activeReport();
        for (DetailLine line : allLines(report)) {
            for (int bit = changedBits.nextSetBit(0); bit >= 0; bit = changedBits.nextSetBit(bit + 1)) {
                if (report.getAccount(bit) == null && line.isGroupSelected(bit)) {
                    line.setGroupFlag(bit, false);
                }
            }
        }
        report.setModified(true);
    }

    /**
     * Makes the selected detail lines of each account one fringe range (the first opens it, the
     * last closes it, those between are inside it), or makes each of them a range of its own
     * again, and totals the budget again. The calculator closes ranges account by account, and an
     * account's Total line holds the account's fringe totals, so it is in no range.
     */
    public static void setFringeRange(boolean make) {
        ArrayList<DetailLine> lines = selectedLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).getType() == BudgetLine.CODE_TOTAL) {
                lines.remove(i);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            DetailLine line = lines.get(i);
            boolean first = i == 0 || lines.get(i - 1).getAccount() != line.getAccount();
            boolean last = i == lines.size() - 1 || lines.get(i + 1).getAccount() != line.getAccount();
            if (!make || first && last) {
                line.fringeRange = RANGE_SINGLE;
            } else if (first) {
                line.fringeRange = RANGE_OPEN;
            } else if (last) {
                line.fringeRange = RANGE_CLOSE;
            } else {
                line.fringeRange = RANGE_INSIDE;
            }
        }
        activeReport().setModified(true);
        BudgetCalculator.recalculateAndRefresh(true);
    }

    /**
     * Makes every detail line of the active sheet but its Total line (which holds the account's
     * fringe totals) a fringe range of its own and totals the budget again.
     */
    public static void clearFringeRange() {
        BudgetSheetFrame frame = manager().selectedSheet();
        if (frame == null) {
            return;
        }
        for (Object row : frame.getRows()) {
            if (row instanceof DetailLine && ((DetailLine) row).getType() != BudgetLine.CODE_TOTAL) {
                ((DetailLine) row).fringeRange = RANGE_SINGLE;
            }
        }
        activeReport().setModified(true);
        BudgetCalculator.recalculateAndRefresh(true);
    }

    /** Empties the cells of the selection of the active sheet. */
    public static void clearValues() {
        SpreadsheetPanel sheet = manager().getCurrentView();
        if (sheet == null) {
            return;
        }
        CellRange2[] ranges = sheet.getSelectedRows();
        if (ranges == null) {
            return;
        }
        for (CellRange2 range : ranges) {
            for (int r = range.getStart().getRow(); r <= range.getEnd().getRow(); r++) {
                for (int c = range.getStart().getColumn(); c <= range.getEnd().getColumn(); c++) {
                    sheet.setCellValue(r, c, null);
                }
            }
        }
    }

    // ----------------------------------------------------------------- totals and view options

    /** Shows or hides the net total rows and writes the setting. */
    public static void setNetTotalVisible(boolean show) {
        LayoutSettings.getInstance().setShowNetTot(show);
        // The credits and their Sub Total and Net Total rows join each topsheet while shown and
        // leave it while hidden; the budget keeps them in its pending rows.
        BudgetDataManager manager = manager();
        for (int i = 0; manager != null && i < manager.frames.size(); i++) {
            BudgetInternalFrame frame = manager.frames.get(i);
            if (frame.getTopSheetFrame() != null) {
                if (show) {
                    frame.getBudget().flushPendingRows(frame);
                } else {
                    frame.getBudget().clearRows(frame);
                }
            }
        }
        refreshAll();
        BudgetAppState.getInstance().getStatusBar().getTransactionMenu().updateNetTotalText();
    }

    public static void setShowNetTotal(boolean show) {
        setNetTotalVisible(show);
    }

    public static void showNetTotals(boolean show) {
        setNetTotalVisible(show);
    }

    /** Takes the originals of the budget from its current totals and clears the variances. */
    public static void resetOriginalTotals() {
        Report report = activeReport();
        if (report == null) {
            return;
        }
        for (Object o : report.getCategories()) {
            BudgetCategory category = (BudgetCategory) o;
            category.setOriginalTotal(category.getTotal());
            category.setVariance(0);
            for (Account account : category.getLineItems()) {
                account.setOriginal(account.getTotal());
                account.setVariance(0);
            }
        }
        report.setModified(true);
    }

    /** Sets the fringe totals of the budget's categories from the fringes of their accounts. */
    public static void recalculateFringeTotals(Report budget) {
        for (Object o : budget.getCategories()) {
            BudgetCategory category = (BudgetCategory) o;
            double fringe = 0;
            for (Account account : category.getLineItems()) {
                fringe += account.getFringe();
            }
            category.setFringe(fringe);
        }
        refreshAll();
    }

    /** Writes the totals options into the settings of the active budget and shows them. */
    public static void setViewOptions(Boolean showTotals, Boolean showSubtotals, Boolean showTotalRow, Boolean showFringe) {
        Report report = activeReport();
        if (report == null) {
            return;
        }
        BudgetSettings settings = report.getSettings();
        settings.setShowTotals(showTotals.booleanValue());
        settings.setShowSubtotals(showSubtotals.booleanValue());
        settings.setShowTotalRow(showTotalRow.booleanValue());
        settings.setShowFringe(showFringe.booleanValue());
        refreshAll();
    }

    public static void applyTotalsFlags(Boolean showTotals, Boolean showSubtotals, Boolean showTotalRow, Boolean showFringe) {
        setViewOptions(showTotals, showSubtotals, showTotalRow, showFringe);
    }

    /** Shows or hides the row of a detail line for a row option. */
    public static void setRowOption(int row, int type, boolean show, SpreadsheetPanel sheet) {
        sheet.setRowHeight(row, show ? sheet.getRowHeight(0) : 0);
    }

    /**
     * Applies the shortcut's settings to the detail lines selected in the active sheet: its fringes
     * and groups are added to theirs (add) or put in place of theirs (replace), and its location,
     * set and currency are given to them, each only when the shortcut has it on; then the budget
     * is totalled again.
     */
    public static void runShortcut(ShortcutLineItemData item, Report report) {
        boolean replace = item.getAddReport() != 0;
        CategoryNameBuilder names = new CategoryNameBuilder(report);
        for (DetailLine line : selectedLines()) {
            if (item.getFringeOn()) {
                BitSet fringes = item.getFringeSettings();
                if (replace) {
                    clearFringes(line);
                }
                for (int i = fringes == null ? -1 : fringes.nextSetBit(0); i >= 0; i = fringes.nextSetBit(i + 1)) {
                    line.setFringeFlag(i, true);
                }
                names.buildCategoryNames(line, true);
            }
            if (item.getGroupOn()) {
                BitSet groups = item.getGroupSettings();
                if (replace) {
                    line.setGroupBits(null);
                }
                for (int i = groups == null ? -1 : groups.nextSetBit(0); i >= 0; i = groups.nextSetBit(i + 1)) {
                    line.setGroupFlag(i, true);
                }
            }
            if (item.getLocationOn()) {
                line.setLocation(item.getLocation());
            }
            if (item.getSetOn()) {
                line.setSet(item.getSet());
            }
            if (item.getCurrencyOn()) {
                line.setCurrency(item.getCurrency());
            }
        }
        report.setModified(true);
        BudgetCalculator.recalculateAndRefresh(true);
    }
}
