/*
 * Produces an on-screen preview listing the plain accounts found in each category of a map. The
 * map's keys are sorted, and each value that is a BudgetCategory contributes its plain line items
 * in that key order. Those accounts fill a four-column table with a header row. The table, a
 * page-number footer and a title header go into a StyleSheet, which is then handed to
 * ReportPreviewDialog.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Builds and previews the missing accounts report.
 */

public class MissingAccountsReport {

    private StyleSheet styleSheet;
    private String title;
    /**
     * The keys must be mutually comparable, because buildTable sorts them in a TreeSet. Values
     * that are not a BudgetCategory are ignored.
     */
    private HashMap accounts;
    private DefaultTableLens table;

    public MissingAccountsReport(String title, HashMap accounts) {
        this.title = title;
        this.accounts = accounts;
    }

    /**
     * Launch the report, give it to the screen preview generator
     */
    public void generate() {
        buildSheet();
        // The built table always has a header row, so its row count is the account count plus one;
        // for example, 3 accounts give 4. The default of 20 is used only when buildTable threw and
        // table is still null.
        int previewWindowQuality = 20;
        if (table != null && table.getRowCount() > 0) {
            previewWindowQuality = table.getRowCount();
        }
        ReportPreviewDialog rpd = new ReportPreviewDialog(title,
                styleSheet, BudgetAppState.getInstance().getMainFrame(),
                ReportPreviewDialog.MODE_SCREEN, previewWindowQuality);

        // Preview errors are printed and not rethrown, so generate returns normally.
        try {
            rpd.showPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set up the StyleSheet object and call the subroutines that will fill it.
     */
    private final void buildSheet() {
        try {
            table = buildTable();
            styleSheet = new StyleSheet();
            styleSheet.setCurrentAlignment(1);
            // The footer is set up before the header text, and the table is added after the header
            // so that it appears below it.
            addFooter();
            addHeader();
            styleSheet.addTable(table);
            styleSheet.addPageBreak();
        } catch (ReportBuildException ex) {
        }
    }

    private final void addHeader() {
        Font f = new Font("Arial", Font.BOLD, 16);
        styleSheet.setCurrentFont(f);
        styleSheet.setCurrentAlignment(2);
        String reportHeader = "Missing Accounts Report";
        styleSheet.addText(reportHeader);
        styleSheet.addNewline(1);
        if (title != null) {
            styleSheet.addText(title);
            styleSheet.addNewline(1);
        }
        styleSheet.addNewline(1);
    }

    private final DefaultTableLens buildTable() {
        // sort the keys of the missing accounts map, since it is passed in as a HashMap
        TreeSet items = new TreeSet();
        items.addAll(accounts.keySet());
        Iterator iter = items.iterator();
        BudgetCategory cat;
        ArrayList acctList = new ArrayList();
        Object tmpObj = null;
        // Accounts are collected in sorted key order, and within each category in the order of its
        // line items.
        while (iter.hasNext()) {
            tmpObj = iter.next();
            tmpObj = accounts.get(tmpObj);
            if (tmpObj != null && tmpObj instanceof BudgetCategory) {
                cat = (BudgetCategory) tmpObj;
                ArrayList lineItems = cat.getLineItems();
                for (int i = 0; i < lineItems.size(); i++) {
                    Account account = (Account) lineItems.get(i);
                    // Only plain (type 1) accounts are listed: the total row is left out, and
                    // null line items are skipped.
                    if (account != null && account.getType() == BudgetLine.TYPE_PLAIN) {
                        acctList.add(account);
                    }
                }
            }
        }
        // iterate through the array and set up the table
        Account account;
        int elementCount = acctList.size();
        int totalColumns = 4;
        String[] colHeaders = {"Original Category", "Original Account",
            "Description", "Amount"};
        // The extra row holds the column headers at row 0; accounts fill rows 1 to elementCount.
        DefaultTableLens table = new DefaultTableLens(elementCount + 1,
                totalColumns);
        Font font = new Font("Arial", Font.PLAIN, 8);
        Font headerFont = font.deriveFont(Font.BOLD, 10.0f);
        int i;
        for (i = 0; i < totalColumns; i++) {
            table.setFont(0, i, headerFont);
            table.setColHeader(i, colHeaders[i]);
        }
        String[] colEntries = new String[totalColumns];
        DecimalFormat numformat = BudgetUtil.buildPlainFormat(true, 2);
        tmpObj = null;
        // put everything in the table
        int k = 0;
        for (i = 0; i < elementCount; i++) {
            tmpObj = acctList.get(i);
            if (tmpObj != null) {
                account = (Account) tmpObj;
                // colEntries is reused for every row and is filled completely before being copied
                // into the table.
                colEntries[0] = account.getCategory().getName();
                colEntries[1] = account.getName();
                colEntries[2] = account.describe();
                colEntries[3] = numformat.format(account.getTotal());
                // Rows are offset by one past the header row, so the first account goes to row 1.
                k = i + 1;
                table.setRowFont(k, font);
                for (int col = 0; col < colEntries.length; col++) {
                    table.setObject(k, col, colEntries[col]);
                }
            }
        }
        return table;
    }

    private final void addFooter() {
        // A ReportBuildException is caught here, so buildSheet still goes on to add the header and
        // the table.
        try {
            styleSheet.setCurrentAlignment(4);
            String aftPageTxt;
            aftPageTxt = "Page: " + "{P}";
            styleSheet.addFooterText(aftPageTxt);
        } catch (ReportBuildException ex) {
        }
    }
}
