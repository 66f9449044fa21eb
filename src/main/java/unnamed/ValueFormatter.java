package unnamed;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Builds the data of File > Budget Comparison: loads each chosen budget and turns its topsheet rows
 * and its accounts into comparison lines, one list per row level. A line's units is the index of
 * its budget, which is the column it is shown in, and its rate is the total of the row.
 */
public class ValueFormatter {

    /** Topsheet row levels, in the order of BudgetComparisonFrame's LEVEL_0 to LEVEL_11. */
    private static final int LEVEL_COUNT = 12;
    private static final int CATEGORY_LEVEL = 0;
    private static final int PRODUCTION_FRINGE_LEVEL = 1;
    private static final int LEVEL_BREAK_LEVEL = 2;
    private static final int CHARGE_LEVEL = 3;
    private static final int TOTAL_ATL_LEVEL = 4;
    private static final int TOTAL_BTL_LEVEL = 5;
    private static final int TOTAL_ATL_BTL_LEVEL = 6;
    private static final int TOTAL_FRINGES_LEVEL = 7;
    private static final int GRAND_TOTAL_LEVEL = 8;
    private static final int CREDIT_LEVEL = 9;
    private static final int SUB_TOTAL_LEVEL = 10;
    private static final int NET_TOTAL_LEVEL = 11;

    /** Account levels: the accounts, and their total fringes rows. */
    private static final int ACCOUNT_LEVEL = 0;
    private static final int ACCOUNT_FRINGES_LEVEL = 1;

    private ArrayList[] formattedValues = new ArrayList[LEVEL_COUNT];
    private ArrayList[] formattedTotals = new ArrayList[2];

    private boolean includeCredits;
    private String fromAccount;
    private String toAccount;

    /**
     * Applied credit rows share a row when their descriptions match.
     */
    private static final LineItemFormatter CREDIT_KEY = new LineItemFormatter() {
        public String describeItem(LineItem item) {
            return item.getCategory() == null ? "" : item.getCategory().toLowerCase();
        }
    };

    /**
     * @param budgetFiles the budgets to compare, as FileRef
     * @param reportType variance, average or both; the frame uses it
     * @param accountView all, topsheet only or accounts only; accounts are read unless topsheet only
     * @param includeCredits whether applied credits, sub totals and net totals are read
     * @param fromAccount first account number of the range, or empty for no lower bound
     * @param toAccount last account number of the range, or empty for no upper bound
     * @param title the report title
     * @param progress the dialog that shows the progress
     */
    public ValueFormatter(Vector budgetFiles, int reportType, int accountView, boolean includeCredits,
            String fromAccount, String toAccount, String title, ProgressDialog progress) throws Exception {
        this.includeCredits = includeCredits;
        this.fromAccount = fromAccount == null ? "" : fromAccount.trim();
        this.toAccount = toAccount == null ? "" : toAccount.trim();
        for (int i = 0; i < formattedValues.length; i++) {
            formattedValues[i] = new ArrayList();
        }
        for (int i = 0; i < formattedTotals.length; i++) {
            formattedTotals[i] = new ArrayList();
        }
        for (int i = 0; i < budgetFiles.size(); i++) {
            FileRef ref = (FileRef) budgetFiles.get(i);
            if (progress != null) {
                progress.setMessage("Reading " + ref.getName() + " . . .");
            }
            Report budget;
            if (ref.getFile().getName().toLowerCase().endsWith(".vis")) {
                // Vista exports are tab-separated text, read through the Vista parser.
                VisFileParser parser = new VisFileParser();
                budget = parser.buildReport(parser.parseFile(ref.getFile().getPath()), VisFileParser.MODE_PRIMARY);
            } else {
                budget = new Report(false);
                budget.load(ref.getFile());
            }
            addCategories(budget, i);
            if (accountView != BudgetComparisonDialog.ACCOUNT_VIEW_TOPSHEET) {
                addAccounts(budget, i);
            }
            if (progress != null) {
                progress.advanceProgress(1);
            }
        }
    }

    /** The comparison lines of the topsheet rows, by level. */
    public ArrayList[] getFormattedValues() {
        return formattedValues;
    }

    /** The comparison lines of the accounts and of their total fringes, by level. */
    public ArrayList[] getFormattedTotals() {
        return formattedTotals;
    }

    /** The key that joins the applied credits of the budgets into rows. */
    public static LineItemFormatter creditFormatter() {
        return CREDIT_KEY;
    }

    /** The note of a line as shown in its column: empty for none. */
    public static String formatNote(String note) {
        return note == null ? "" : note.trim();
    }

    private static LineItem lineOf(BudgetLine row, int budgetIndex, String note) {
        return new LineItem(row.getName() == null ? "" : row.getName(), row.describe(), row.getTotal(), budgetIndex, "", note);
    }

    /** Puts each topsheet row in the list of its level. */
    private void addCategories(Report budget, int budgetIndex) {
        for (BudgetCategory category : budget.getCategories()) {
            int level;
            switch (category.getType()) {
                case BudgetLine.TYPE_PLAIN:
                    if (category.getName() == null) {
                        continue;
                    }
                    level = CATEGORY_LEVEL;
                    break;
                case BudgetLine.CODE_PRODUCTION_FRINGES:
                    level = PRODUCTION_FRINGE_LEVEL;
                    break;
                case BudgetLine.TYPE_PRODUCTION_TOTAL:
                    level = LEVEL_BREAK_LEVEL;
                    break;
                case BudgetLine.TYPE_CHARGE:
                    level = budget.getItem(category.getContractId()) instanceof BudgetItem2 ? CREDIT_LEVEL : CHARGE_LEVEL;
                    break;
                case BudgetLine.CODE_TOTAL_ABOVE_THE_LINE:
                    level = TOTAL_ATL_LEVEL;
                    break;
                case BudgetLine.CODE_TOTAL_BELOW_THE_LINE:
                    level = TOTAL_BTL_LEVEL;
                    break;
                case BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW:
                    level = TOTAL_ATL_BTL_LEVEL;
                    break;
                case BudgetLine.CODE_TOTAL_FRINGES:
                    level = TOTAL_FRINGES_LEVEL;
                    break;
                case BudgetLine.CODE_TOTAL:
                    level = GRAND_TOTAL_LEVEL;
                    break;
                case BudgetLine.CODE_CREDIT_SUB_TOTAL:
                    level = SUB_TOTAL_LEVEL;
                    break;
                case BudgetLine.CODE_NET_TOTAL:
                    level = NET_TOTAL_LEVEL;
                    break;
                default:
                    continue;
            }
            if (!includeCredits && (level == CREDIT_LEVEL || level == SUB_TOTAL_LEVEL || level == NET_TOTAL_LEVEL)) {
                continue;
            }
            formattedValues[level].add(lineOf(category, budgetIndex, ""));
        }
    }

    /** True when the account number lies in the chosen range. */
    private boolean inRange(String account) {
        String key = account == null ? "" : account.trim();
        if (fromAccount.length() > 0 && key.compareToIgnoreCase(fromAccount) < 0) {
            return false;
        }
        if (toAccount.length() > 0 && key.compareToIgnoreCase(toAccount) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Puts the accounts of the categories in range in the account list, and their total fringes
     * rows in the fringes list; the note of an account is the number of its category.
     */
    private void addAccounts(Report budget, int budgetIndex) {
        for (BudgetCategory category : budget.getCategories()) {
            if (category.getType() != BudgetLine.TYPE_PLAIN) {
                continue;
            }
            for (Account account : category.getLineItems()) {
                if (account.getName() == null || !inRange(account.getName())) {
                    continue;
                }
                if (account.getType() == BudgetLine.TYPE_PLAIN) {
                    formattedTotals[ACCOUNT_LEVEL].add(lineOf(account, budgetIndex, category.getName()));
                } else if (account.getType() == BudgetLine.CODE_TOTAL_FRINGES) {
                    formattedTotals[ACCOUNT_FRINGES_LEVEL].add(lineOf(account, budgetIndex, category.getName()));
                }
            }
        }
    }
}
