/*
 * Makes a detached copy of the budget in the active tab and converts that copy for the MMB export,
 * then writes it to a .mmb file that the user picks. prepareMMBData drives every step.
 * copyBudgetData clones the source report into exportBudget. addExportNotes then changes accounts,
 * charge titles, shortcuts, formulas and currencies, and adds user notes to messages. The printer
 * settings recalculate the copy, after which the code may fold in exchange rates and roll up
 * totals according to the budget name. The OK listener runs the file chooser, whose
 * approveSelection checks the path and passes the copy to HeaderWriter. releaseCache then discards
 * the copy. The static accessor helpers let the anonymous listener and chooser classes reach
 * private members.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * One instance handles one export run. The fields below hold the working state between
 * prepareMMBData and releaseCache.
 */
public class ExportToMMB {
    private BudgetAppState context;
    /**
     * The report of the currently selected budget tab. It is only read, to fill exportBudget.
     */
    private Report sourceBudget;
    /**
     * The working copy that every conversion step changes. It is null before copyBudgetData runs
     * and again after releaseCache.
     */
    private Report exportBudget;
    /**
     * Collects note strings and the counters that the conversion steps increment. prepareMMBData
     * creates a new one on each call.
     */
    private TallyCounters messages;
    private StatusDialog exportDialog;
    /**
     * convertFormulas sets this to true when the copy shows fringes. prepareMMBData reads it after
     * addExportNotes, so the flag takes effect in the same run.
     */
    private boolean recalculate = false;
    /**
     * Shared by all instances. Each constructor replaces it, so the OK handler always uses the
     * writer made by the most recent constructor.
     */
    public static DebugLog mmbWriter;
    /**
     * Assigned in the static initializer at the end of the class, before any instance exists.
     */
    private static LoggerManager.LoggerWrapper logger;

    public ExportToMMB() {
        context = BudgetAppState.getInstance();
        ExportToMMB.mmbWriter = new DebugLog();
        ExportToMMB.logger.debug("ExportToMMB constructor");
    }

    /**
     * The steps run in a fixed order: copy, convert and add notes, recalculate, exchange rates,
     * roll-ups, then the dialog. Each later step reads exportBudget as the earlier steps left it.
     * Any exception releases the copy, and the finally block restores the cursor.
     */
    public void prepareMMBData() {
        try {
            // A fresh collector for each run, so notes and counts from a previous export do not
            // carry over.
            messages = new TallyCounters();

            EPBudgeting.setCursorRecursively(context.getMainFrame(), Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Must come first, because every later step reads or changes exportBudget.
            copyBudgetData();

            // Runs the formula and currency conversions before recalculation, so the recalculated
            // totals reflect the converted formulas.
            addExportNotes();

            // Recalculates the copy, not the source report, so the open budget's totals stay
            // unchanged. Groups are calculated after the full budget pass.
            BudgetAppState.getInstance().getPrinterSettings().calculateEntireBudgetFor(true, exportBudget);
            BudgetAppState.getInstance().getPrinterSettings().calculateAllGroups(exportBudget);

            // True only if convertFormulas processed at least one plain or subtotal-adjustment
            // detail while fringes were shown.
            if (getRecalculate())
                applyExchangeRates();

            // The budget name chooses the roll-up. "Account" sums details into accounts and then
            // accounts into categories. "Category" only sums accounts into categories. "Production
            // Level" zeroes the production fringe and total groups. Any other name keeps the
            // totals from the recalculation.
            if (exportBudget.getSettings().getBudgetName().equals("Account")) {
                rollUpDetailsToSubtotals();
                rollUpAccountsToCategories();
            } else if (exportBudget.getSettings().getBudgetName().equals("Category")) {
                rollUpAccountsToCategories();
            } else if (exportBudget.getSettings().getBudgetName().equals("Production Level")) {
                zeroGroupTotals();
            }

            // Restores the normal cursor before the dialog appears, so the user is not left with
            // the wait cursor while reading it.
            EPBudgeting.setCursorRecursively(context.getMainFrame(), Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            // The dialog text comes from getRecalcNotice. The file is written only from the OK
            // handler below.
            exportDialog = new StatusDialog(context.getMainFrame(),
                    true, getRecalcNotice(messages));

            //choose file name
            exportDialog.getButtonPanel().getOkButton().addActionListener(
                    new ActionListener() {
                        // Order matters here. The writer flags are reset, the export is opened,
                        // the dialog is closed, the chooser runs (and may write the file), the
                        // export is closed if the flag is set, and finally the copy is released.
                        public void actionPerformed(ActionEvent arg0) {
                            // Both flags are cleared first, so isIsExporting below reports only
                            // what happened during this chooser run.
                            ExportToMMB.mmbWriter.setIsActive(false);
                            ExportToMMB.mmbWriter.setIsExporting(false);
                            try {
                                // An IOException is printed and the handler continues on to the
                                // chooser anyway.
                                ExportToMMB.mmbWriter.openExport();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ExportToMMB.getExportDialog(ExportToMMB.this).dispose();
                            EPBudgeting.setCursorRecursively(ExportToMMB.getContext(ExportToMMB.this).getMainFrame(),
                                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // The file is written inside the chooser's approveSelection while
                            // exportBudget is still set, so the writing must finish before
                            // releaseCacheFor below.
                            ExportToMMB.chooseExportFileFor(ExportToMMB.this);
                            // closeExport is called only when the exporting flag became true
                            // during the chooser step.
                            if (ExportToMMB.mmbWriter.isIsExporting()) {
                                try {
                                    ExportToMMB.mmbWriter.closeExport();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Releases the copy whether or not the user approved a file.
                            ExportToMMB.releaseCacheFor(ExportToMMB.this);
                            EPBudgeting.setCursorRecursively(ExportToMMB.getContext(ExportToMMB.this).getMainFrame(),
                                    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    });

            //cancel
            exportDialog.getButtonPanel().getCancelButton().addActionListener(
                    new ActionListener() {
                        // Cancel closes the dialog and discards the copy without writing anything.
                        // An ExportRuntimeException simply ends the handler.
                        public void actionPerformed(ActionEvent e) {
                            try {
                                ExportToMMB.getExportDialog(ExportToMMB.this).dispose();
                                ExportToMMB.releaseCacheFor(ExportToMMB.this);
                            } catch (ExportRuntimeException ex) {
                                return;
                            }
                        }
                    });

            exportDialog.pack();
            EPUI.center(exportDialog);
            exportDialog.setVisible(true);
        } catch (InvalidException ie) {
            ie.printStackTrace(System.out);
            releaseCache();
        } catch (ExportException d) {
            if (d.getShowDetails())
                d.printStackTrace();
            releaseCache();
        } catch (Exception e) {
            ExportToMMB.logger.logException(e);
            e.printStackTrace(System.out);
            releaseCache();
        } finally {
            // Runs on success as well, after setVisible returns, so the cursor is reset on every
            // exit.
            EPBudgeting.setCursorRecursively(context.getMainFrame(), Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        ExportToMMB.logger.info("prepareMMBData is called");
    }


    /**
     * @param fileName String
     * @return int
     * @throws Exception
     */

    private final int validateFilePath(String fileName) throws Exception {
        // Returns 1 when the path is accepted and any existing file has been deleted. Returns -2
        // when the user declines to overwrite. Returns -1 for a missing parent directory, an
        // unwritable file, a file open in a frame, or a name without ".mmb". Example: an existing,
        // writable "budgets/plan.mmb" that is not open, with the user answering Yes, is deleted
        // and 1 is returned.
        File fileChosen = new File(fileName);

        // A parent directory that does not exist is reported as an illegal-character filename, not
        // as a missing folder.
        if (!fileChosen.getParentFile().exists()) {
            String parentDir = fileChosen.getParentFile().getName();
            if (EPBudgeting.verbose) {
                System.out.println("parentPath = " + parentDir + ", fileName=" + fileChosen.getName() +
                        ", fullpath=" + fileChosen.getPath());
            }

            JOptionPane.showMessageDialog(context.getMainFrame(),
                    "A filename can not have \\, /, :, *, ?, " + "\", <, >, and | character.", "Warning",
                    JOptionPane.PLAIN_MESSAGE);
            ExportToMMB.logger.warn("A filename can not have \\, /, :, *, ?, \", <, >, and | character.");
            return -1;
        }

        // Defaults to YES, so a file that does not yet exist skips the overwrite prompt and goes
        // straight to the open-frame and extension checks.
        int selectedOption = JOptionPane.YES_OPTION;
        // The file must be writable before asking about overwriting. A read-only file returns -1
        // after the warning, without the overwrite prompt.
        if (context.getStatusBar().getFileMenu().isWritable(fileChosen, true)) {
            if (fileChosen.exists()) //validate file exist or not
            {
                selectedOption = JOptionPane.showConfirmDialog(context.getMainFrame(),
                        "This file already exists, do you want to overwrite it?",
                        "Save As warning", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                ExportToMMB.logger.warn("This file already exists, do you want to overwrite it?");
            }

            // Internal frame titles are compared against the full path, to detect whether the
            // target file is shown in the desktop.
            JInternalFrame openedFrames[] = context.getDesktopPane().getAllFrames();

            //check whether currently open
            if ((openedFrames != null) && (Array.getLength(openedFrames) > 0)) {
                // The open-file check runs only when the user is going ahead, either with a new
                // file or after agreeing to overwrite.
                if (selectedOption == JOptionPane.YES_OPTION) {
                    for (int i = 0; i < Array.getLength(openedFrames); i++) {
                        if (openedFrames[i].getTitle().equals(fileChosen.getPath())) {
                            JOptionPane.showConfirmDialog(context.getMainFrame(),
                                    fileChosen.getName() + " is currently open, unable to overwrite.",
                                    "Save As Warning",
                                    JOptionPane.DEFAULT_OPTION);

                            ExportToMMB.logger.warn(fileChosen.getName() + " is currently open, unable to overwrite.");
                            return -1;
                        }
                    }
                }
            }

            if (selectedOption == JOptionPane.YES_OPTION) {
                //check the file extension
                if (fileChosen.getName().indexOf(".mmb") == -1) {
                    JOptionPane.showMessageDialog(context.getMainFrame(),
                            fileChosen.getName() + " has an invalid budget file extension.", "Warning",
                            JOptionPane.PLAIN_MESSAGE);

                    ExportToMMB.logger.warn(fileChosen.getName() + " has an invalid budget file extension.");
                    return -1;
                }

                // The existing file is removed here, during validation, before approveSelection
                // creates the HeaderWriter.
                fileChosen.delete();

                fileChosen = null;
                return 1;
            } else {
                // The user answered No to the overwrite prompt, and the chooser rejects the
                // selection.
                return -2;
            }
        } else {
            //can't get lock
            return -1;
        }
    }

    public void setRecalculate(boolean recalcBoolean) {
        try {
            recalculate = recalcBoolean;
            return;
        } catch (ExportRuntimeException e) {
            return;
        }
    }

    public boolean getRecalculate() {
        return recalculate;
    }

    /**
     * Runs for plain and subtotal-adjustment details, and only while the copy's settings show
     * fringes. A rate of 0 or 1 leaves the detail unchanged. Otherwise the rate is multiplied into
     * rate formula 0. Example: formula "=4*25" with rate 1.5 becomes "=(4*25)*1.5", the sixth
     * counter is incremented, and the stored total is recomputed.
     */
    public void applyExchangeRates() {
        try {
            DetailLine thisDetail = null;
            for (Enumeration det = exportBudget.detailLineElements();
                 det.hasMoreElements();) {
                thisDetail = (DetailLine) det.nextElement();

                if (thisDetail != null && (thisDetail.getType() == BudgetLine.TYPE_PLAIN ||
                        thisDetail.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT) && exportBudget.getSettings().getShowFringe()) {                 //only for details and fringes
                    String amountFormula = thisDetail.getRateFormula0();
                    double rate = thisDetail.getExchangeRate();

                    if (rate != 0 && rate != 1) {
                        amountFormula = buildConversionFormula(amountFormula, String.valueOf(rate));
                        thisDetail.setRateFormula0(amountFormula);
                        messages.incrementSixth();
                        // Recomputes the stored total from the rewritten formula, so the later
                        // roll-ups sum the converted amount.
                        thisDetail.setTotal(thisDetail.calculate(2)); //internal calculation for detail
                    }
                }
            }
        } catch (ExportRuntimeException e) {
            return;
        }
    }

    /**
     * Sets each plain account's total to the sum of its plain and subtotal-adjustment detail
     * totals. Other detail types are left out, and non-plain accounts are not touched. Example:
     * details of 100 and 50 plus a line of another type worth 20 give an account total of 150.
     */
    private final void rollUpDetailsToSubtotals() {
        Account thisAccount = null;
        for (Enumeration accounts = exportBudget.getAccounts(); accounts.hasMoreElements();) {
            thisAccount = (Account) accounts.nextElement();
            if (thisAccount != null && thisAccount.getType() == BudgetLine.TYPE_PLAIN) {
                DetailLine thisDetail = null;
                double total = 0;
                ArrayList details = thisAccount.getDetails();
                for (int i = 0; i < details.size(); i++) {
                    thisDetail = (DetailLine) details.get(i);
                    if (thisDetail != null && (thisDetail.getType() == BudgetLine.TYPE_PLAIN ||
                            thisDetail.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)) {
                        total += thisDetail.getTotal();
                    }
                }
                thisAccount.setTotal(total);
            }
        }
    }

    /**
     * Sets each plain category's total to the sum of its plain account totals. For "Account"
     * budgets this runs after the detail roll-up, so the new account totals feed in.
     */
    private final void rollUpAccountsToCategories() {
        BudgetCategory thisCategory = null;
        for (Enumeration cats = exportBudget.categoryElements(); cats.hasMoreElements();) {
            thisCategory = (BudgetCategory) cats.nextElement();
            if (thisCategory != null && thisCategory.getType() == BudgetLine.TYPE_PLAIN) {
                Account thisAccount = null;
                double total = 0;
                ArrayList accounts = thisCategory.getLineItems();
                for (int i = 0; i < accounts.size(); i++) {
                    thisAccount = (Account) accounts.get(i);
                    if (thisAccount != null && thisAccount.getType() == BudgetLine.TYPE_PLAIN) {
                        total += thisAccount.getTotal();
                    }
                }
                thisCategory.setTotal(total);
            }
        }
    }

    /**
     * Sets the total to 0 for every category whose type is CODE_PRODUCTION_FRINGES or
     * TYPE_PRODUCTION_TOTAL. All other categories keep their recalculated totals.
     */
    private final void zeroGroupTotals() {
        ArrayList groups = exportBudget.getCategories();
        BudgetCategory thisGroup = null;
        for (int i = 0; i < groups.size(); i++) {
            thisGroup = (BudgetCategory) groups.get(i);
            if (thisGroup != null &&
                    (thisGroup.getType() == BudgetLine.CODE_PRODUCTION_FRINGES || thisGroup.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL)) {
                thisGroup.setTotal(0);
            }
        }
    }

    /**
     * Empties the line-item list of every non-plain category that has items, so only plain
     * categories keep children in the copy. copyBudgetData calls this after rebuildIndex.
     */
    private final void clearGroupChildren() {
        BudgetCategory thisGroup = null;
        for (Enumeration groups = exportBudget.categoryElements(); groups.hasMoreElements();) {
            thisGroup = (BudgetCategory) groups.nextElement();
            if (thisGroup != null && thisGroup.getType() != BudgetLine.TYPE_PLAIN &&
                    (thisGroup.getLineItems() != null &&
                            thisGroup.getLineItems().size() > 0)) {
                thisGroup.getLineItems().clear();
            }
        }
    }

    /**
     * Opens a save dialog restricted to the ".mmb" filter, with the all-files filter turned off.
     * It starts in the layout's save path, or in the budgets directory when no save path is set.
     * The overridden approveSelection checks the choice and does the writing.
     */
    private final void chooseExportFile() {
        try {
            LayoutSettings layout = LayoutSettings.getInstance();
            final ValidatingFileChooser fileChooser = new ValidatingFileChooser() {
                public void approveSelection() {
                    String fileName = getSelectedFileWithExtension().getAbsolutePath();
                    int result;
                    try {
                        // A file rejected by the filter shows a warning and returns without
                        // calling super.approveSelection, so the selection is not approved.
                        if (!getFileFilter().accept(new File(fileName))) {
                            JOptionPane.showMessageDialog(ExportToMMB.getContext(ExportToMMB.this).getMainFrame(),
                                    "This file has an invalid extension.", "Warning",
                                    JOptionPane.PLAIN_MESSAGE);

                            ExportToMMB.getLogger().warn("This file has an invalid extension.");
                            return;
                        } else
                            result = ExportToMMB.validateFilePathFor(ExportToMMB.this, fileName);

                        // Only a result of 1 is approved. The results -1, -2 and 0 (an
                        // ExportRuntimeException during validation) all leave the selection
                        // unapproved.
                        if (result == 1) {
                            super.approveSelection();
                            // HeaderWriter writes the file from the working copy. This relies on
                            // exportBudget still being set, which holds because releaseCache runs
                            // only after the chooser returns.
                            new HeaderWriter(fileName, ExportToMMB.getExportBudget(ExportToMMB.this));
                        } else {
                            if (EPBudgeting.verbose) {
                                System.out.println("file not approved = " + fileName);
                            }

                            ExportToMMB.getLogger().info("file not approved = " + fileName);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                        ExportToMMB.getLogger().logException(e);
                        JOptionPane.showMessageDialog(ExportToMMB.getContext(ExportToMMB.this).getMainFrame(),
                                "Unable to write the Classic MMB file " + fileName + ".", "Warning",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                }
            };
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setCurrentDirectory(new File((layout.getSavePath() != null) ? layout.getSavePath() :
                    AppDataSetup.budgetsDir));
            fileChooser.addFileFilter(".mmb", "Classic MMB Files");
            fileChooser.showSaveDialog(context.getMainFrame());
        } catch (ExportRuntimeException ex) {
            return;
        }
    }

    /**
     * Order matters. addMissingAccounts creates a defined name for each currency before
     * convertFormulas looks those names up. setupCurrencies runs last, because it renames
     * currencies to single letters after the formulas have been built from the old names.
     */
    private final void addExportNotes() throws InvalidException, Exception {
        try {
            addMissingAccounts();

            messages.getItems().add
                    ("\n\n*** Applied fringe calculations in Movie Magic will not use foreign " +
                            "currency conversions for fringe cutoff calculations. " +
                            "Please make any necessary adjustments in your Movie Magic budget.");

            messages.getItems().add("\n\n*** Classic MMB groups don't allow you to include fringe amounts" +
                    " in the group totals. If your budget has groups that include fringe amounts" +
                    " in their totals," + " the budget totals calculated by MMB will be different from" +
                    " the totals calculated by EPB."
            );

            messages.getItems().add("\n\n*** Please note: In Classic Movie Magic Budgeting" +
                    " (Classic MMB), if the “Amount” column in " + "detail level has a decimal place and the detail unit is different" +
                    " than the applied flat fringe unit, the result will be an “Nan” error." +
                    " Since in MM Budgeting, the result of each formula or data in the detail columns" +
                    " is of type “double” (a number with decimal place), a detail line with" +
                    " a detail unit that is different from the applied fringe unit might result" +
                    " to “Nan” error when exported to Classic MMB. Therefore, corrections for affected" +
                    " detail lines that resulted to this case must be applied in Classic MMB application." +
                    "");
            truncateContractualTitles();
            //magic key conversion
            convertMagicKeys();
            //format conversion
            convertFormulas();
            messages.getItems().add("\n\n*** MM Budgeting maintains actual values for export into the EP Global Vista Accounting program. Due to the way Classic Movie Magic Budgeting maintains its estimates, there may be discrepancies in your totals.");

            //currency setup
            setupCurrencies();

        } catch (Exception e) {
            // The exception is logged and rethrown, so prepareMMBData's handlers release the copy.
            ExportToMMB.logger.logException(e);
            throw e;
        } catch (InvalidException ie) {
            ExportToMMB.logger.error("Exception is occured " + ie);
            throw ie;
        }

    }

    /**
     * Both a base and a conversion currency must be set. Either one missing shows a warning and
     * throws a NullPointerException, which prepareMMBData catches. Each name is cut to its first
     * character and upper-cased. Example: "dollar" becomes "D". Two different currencies that end
     * up with the same letter are renamed "B" and "C".
     */
    private final void setupCurrencies() {
        HashMap currencies = new HashMap();
        CurrencyFormat conversionCurrency = exportBudget.getSettings().getConversionCurrency();
        CurrencyFormat baseCurrency = exportBudget.getSettings().getBaseCurrency();

        if (conversionCurrency == null) {
            MessageUtil.showWarningDialog(null, "ExportToMMB", "401",
                    "Classic MMB data generation failed, Conversion Currency is missing");
            throw new NullPointerException("Missing Data");
        }

        if (baseCurrency == null) {
            MessageUtil.showWarningDialog(null, "ExportToMMB", "401",
                    "Classic MMB data generation failed, Base Currency is Missing");
            throw new NullPointerException("Missing Data");
        }

        //upper case the key
        baseCurrency.setName(String.valueOf(baseCurrency.getName().toCharArray()[0]).toUpperCase());
        conversionCurrency.setName(String.valueOf(conversionCurrency.getName().toCharArray()[0]).toUpperCase());

        // This compares object identity. When base and conversion are the same object, the
        // renaming and the second map entry are skipped.
        if (conversionCurrency != baseCurrency) {
            if (conversionCurrency.getName().equals(baseCurrency.getName())) {
                baseCurrency.setName("B");
                conversionCurrency.setName("C");
            }
        }

        // The base currency gets sequence 0 and the conversion currency gets 1. The map is keyed
        // by the new single-letter names.
        if (conversionCurrency != baseCurrency) {
            baseCurrency.setSeqNo(0);
            conversionCurrency.setSeqNo(1);
            currencies.put(conversionCurrency.getName(), conversionCurrency);
            currencies.put(baseCurrency.getName(), baseCurrency);
        } else {
            baseCurrency.setSeqNo(0);
            currencies.put(baseCurrency.getName(), baseCurrency);
        }

        // Replaces the copy's currency map, so only these one or two currencies remain.
        exportBudget.setCurrencies(currencies);

        StringBuffer sb = new StringBuffer();
        sb.append
                ("\n\n***Only the Base and Conversion currencies will be exported to the Movie Magic Currency table." +
                        " The Movie Magic Currency table will only accept a single letter for the" +
                        " Currency Key so your Currencies will be renamed as follows (Your EP Budgeting)" +
                        " file will not be affected.):\n");
        sb.append("Base Currency:\t\t" + baseCurrency.getName() + "\t" + baseCurrency.describe() + "\n");
        sb.append("Conversion Currency:\t" + conversionCurrency.getName() + "\t" + conversionCurrency.describe());
        sb.append("\n\n***Movie Magic Budgeting 5.7 does not support certain foreign characters such as Cyrillic, " +
                "Hindu, Hebrew, Farsi, Kanji, Hiragana, etc.  For best results please remove these characters prior to export.  " +
                "Movie Magic Budgeting 5.7 does support languages using the Roman alphabet as its base alphabet.\n");

        messages.getItems().add(sb.toString());
    }

    /**
     * Keeps only the shortcuts whose name is exactly one character, re-keyed by that name. Longer
     * names are left out and listed in a note. Example: "a" is kept and "ab" is listed. When there
     * are no shortcuts, the map is left as it is and an empty note is added.
     */
    private final void convertMagicKeys() {
        HashMap items = exportBudget.getShortcuts();
        HashMap newItems = new HashMap();

        ShortcutLineItemData item = null;
        StringBuffer sb = new StringBuffer();

        int count = 0;
        if (items != null && items.size() > 0) {
            Object keys[] = items.keySet().toArray();

            for (int i = 0; i < items.size(); i++) {
                item = (ShortcutLineItemData) items.get(keys[i]);
                if (item.getName().length() == 1) {
                    // Keyed by the name, so when two kept shortcuts share a character, the one
                    // processed last stays.
                    newItems.put(item.getName(), item);
                } else {
                    count++;
                    // The heading is added only before the first dropped shortcut. Each dropped
                    // name then follows on its own line.
                    if (count == 1) {
                        sb.append("\n\n*** Classic MMB Magic Keys only accept a single character key.\n");
                        sb.append("The following shortcuts are not converted to Classic MMB Magic Keys.");
                    }
                    sb.append("\t- " + item.getName() + "\n");
                }
            }

            exportBudget.setShortcuts(newItems);
        }

        messages.getItems().add(sb.toString());
    }

    /**
     * Charge names longer than 100 characters are cut to their first 100. Example: a 130-character
     * title keeps characters 0 to 99. The recalculation note is added whenever a charge array
     * exists, and the truncation note only when at least one title was cut.
     */
    private final void truncateContractualTitles() {
        SparseObjectArray items = exportBudget.getCharges();
        if (items != null) {
            BudgetItem bi = null;
            String title = null;
            boolean found = false;
            int upperBound = 100;

            messages.getItems().add("\n\n*** If there are Contractual Charges in the exported budget and" +
                    " the Percentage is included in the Topsheet description, please note that in Classic MMB," +
                    " the Contractual Charge topsheet description is not updated after a “Recalculation” is done." +
                    " To update the description, double click on each contractual charge to open the Contractual" +
                    " Charge dialog then click ok.");

            // Goes through every slot up to capacity. Empty slots return null and are skipped.
            for (int i = 0; i < items.capacity(); i++) {
                bi = (BudgetItem) items.get(i);

                if (bi != null) {
                    if ((title = bi.getName()) != null && title.length() > upperBound) {
                        found = true;
                        bi.setName(title.substring(0, upperBound));
                    }
                }
            }

            if (found) {
                messages.getItems().add
                        ("\n\n*** Please note: Contractual Charge Title for Classic MMB Export has" +
                                " a maximum of 100 characters. If it is more than 100 characters, the system will truncate the title."
                        );
            }
        }
    }

    /**
     * Handles plain and subtotal-adjustment details. A description containing '!' is replaced by
     * its evaluated text. Rate formulas are turned into plain values or evaluated text. A currency
     * global is then multiplied into rate formula 1. Any InvalidException shows an error dialog
     * and is rethrown.
     */
    private final void convertFormulas() throws InvalidException {
        DetailLine thisDetail = null;
        CurrencyFormat tempCurrency = null;
        Report budget = exportBudget;
        CurrencyFormat defaultCurrency = budget.getDefaultCurrency();
        HashMap currencies = budget.getDefinedNames();
        LineItem2 global = null;
        String currKey = null;
        // Three rate formula slots are checked, or four when the copy shows fringes.
        int maxRange = 3;
        if (budget.getSettings().getShowFringe()) {
            maxRange = 4;
        }
        WorkBook workbook = BudgetAppState.getInstance().getFirstPanel();

        for (Enumeration det = budget.detailLineElements();
             det.hasMoreElements();) {
            thisDetail = (DetailLine) det.nextElement();
            if (thisDetail != null && (thisDetail.getType() == BudgetLine.TYPE_PLAIN ||
                    thisDetail.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)) {

                // process detail description
                String currDescription = null;
                if (thisDetail.describe() != null) {
                    currDescription = null;
                    // A '!' marks a reference. The description is replaced only when the
                    // evaluation is non-blank, and the first character of the result is dropped.
                    if (thisDetail.describe().indexOf('!') > -1) {
                        try {
                            currDescription = workbook.evaluateFormulaText(thisDetail.describe(), true);
                            if (currDescription != null && currDescription.trim().length() > 0) {
                                thisDetail.setDescription(currDescription.substring(1));
                                messages.incrementFourth();
                            }
                        } catch (InvalidException ie) {
                            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ie, "ExportToMMB", "123",
                                    "Unable to prepare data for Classic MMB conversion.");
                            ExportToMMB.logger.error("Unable to prepare data for Classic MMB conversion in Export MMB. - Error[123]");
                            throw ie;
                        }
                    }
                }

                for (int i = 0; i < maxRange; i++) {
                    if (thisDetail.getRateFormula(i) != null) {
                        try {
//    check to see if there is an external reference in the formula
                            if (workbook.hasExternalReference(thisDetail.getRateFormula(i))) {
//replace with value
                                thisDetail.setRateFormula(i, String.valueOf(thisDetail.getRate(i)));
                                messages.incrementFifth();
                            } else {
                                if (thisDetail.getRateFormula(i).indexOf('!') > -1) /* still has external references */ {
                                    convertDetailField(workbook, thisDetail, i);
                                    messages.incrementFourth();
                                }
                            }
                        } catch (InvalidException ie) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("Unable to prepare data for Classic MMB conversion.\n");
                            if (thisDetail != null) {
                                sb.append("Please check detail data:\n");
                                if (thisDetail.getAccount() != null) {
                                    sb.append("Account Name : " + thisDetail.getAccount().getName());
                                }
                                sb.append(" Detail Desc : " + thisDetail.describe());
                            }
                            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ie, "ExportToMMB", "123", sb.toString());
                            ExportToMMB.logger.error("Exception is occured - Error[123]" + ie);
                            throw ie;
                        }
                    }
                }


                // A detail with no currency uses the budget's default currency. The upper-cased
                // name is the key into the defined names that addMissingAccounts filled.
                tempCurrency = thisDetail.getCurrency();
                if (tempCurrency == null) {
                    tempCurrency = defaultCurrency;
                }
                currKey = tempCurrency.getName().toUpperCase();

                // When a global is found, formula 1 is wrapped unless it already contains ")*NAME"
                // or "=NAME". Example: "=10*2" with global EUR becomes "=(10*2)*EUR", the detail's
                // currency is cleared and the first counter goes up. A formula that is already
                // "=EUR" only increments the second counter.
                global = (LineItem2) currencies.get(currKey);
                if (global != null) {
                    String formula = thisDetail.getRateFormula1();
                    String containsForex = ")*" + global.getName();
                    String containsEqualForex = "=" + global.getName();

                    if (formula == null || formula.indexOf(containsForex) < 0) {
                        if (formula == null || formula.indexOf(containsEqualForex) < 0) {
                            thisDetail.setRateFormula1(buildConversionFormula(formula, global.getName()));
                            thisDetail.setCurrency((CurrencyFormat) null);
                            messages.incrementFirst();
                        } else {
                            messages.incrementSecond();
                        }
                    }
                }
                // The flag is set again for every processed detail while fringes are shown, so
                // applyExchangeRates runs when at least one such detail exists.
                if (exportBudget.getSettings().getShowFringe()) {
                    setRecalculate(true);
                }
            }
        }

    }

    /**
     * Replaces rate formula i with its evaluated text. A failure shows an error dialog and
     * rethrows, which stops convertFormulas.
     */
    private final void convertDetailField(WorkBook workBook, DetailLine thisDetail, int i)
            throws InvalidException {
        String evaluated = "";
        String unevaluated = thisDetail.getRateFormula(i);
        try {
            evaluated =
                    workBook.evaluateFormulaText(unevaluated, true);
            thisDetail.setRateFormula(i, evaluated);
        } catch (InvalidException ie) {
            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), ie, "ExportToMMB", "123",
                    "Unable to prepare data for MMB conversion.");
            ExportToMMB.logger.error("Unable to prepare data for Classic MMB conversion in Export MMB. - Error[123]");
            throw ie;
        }
    }

    /**
     * Removes a leading "=", then multiplies the formula by valName. Examples: "2+3" becomes
     * "=(2+3)*EUR". "=1" and "1" both become "=EUR", and null also gives "=EUR". Trimming is done
     * only when an "=" was removed.
     */
    private final String buildConversionFormula(String formula, String valName) {
        try {
            String tempFormula = null;
            if (formula != null) {
                if (formula.startsWith("=")) {
                    formula = formula.substring(1).trim();
                }
                if (!formula.equals("1")) {
                    tempFormula = "=(" + formula + ")*" + valName;
                } else {
                    tempFormula = "=" + valName;
                }
            } else {
                tempFormula = "=" + valName;
            }
            return tempFormula;
        } catch (ExportRuntimeException e) {
            return null;
        }
    }

    /**
     * Makes sure every currency has a defined name, keyed by its upper-cased name. A new one gets
     * the calc "=" plus the currency total, and sequence numbers continue from the current map
     * size. Example: with 5 names, a missing CAD gets sequence 5. A currency that already has a
     * name increments the third counter and is listed in the entries.
     */
    private final void addMissingAccounts() {
        HashMap currencies = exportBudget.getCurrencies();
        HashMap newItems = exportBudget.getDefinedNames();

        int nextKey = newItems.size();
        CurrencyFormat currency = null;
        DefinedName expAccount = null;

        Object keys[] = currencies.keySet().toArray();
        for (int i = 0; i < currencies.size(); i++) {
            currency = (CurrencyFormat) currencies.get(keys[i]);
            if (currency != null) {
                String key = currency.getName().toUpperCase();
                expAccount =
                        (DefinedName) newItems.get(key);
                if (expAccount == null) {
                    expAccount = new DefinedName();
                    expAccount.setName(currency.getName());
                    expAccount.setDescription(currency.describe());
                    expAccount.setCalc("=" + currency.getTotal());
                    expAccount.setSeqNo(nextKey++);
                    // A new store is created only to read the default group's id, which is stored
                    // as a string.
                    ItemGroupStore store = new ItemGroupStore();
                    expAccount.setGroupId(store.getDefaultGroup().getId() + "");
                    if (EPBudgeting.verbose) {
                        System.out.println("***" + expAccount.getCalc() + " = " + expAccount.getName());
                    }
                    newItems.put(key, expAccount);
                } else {
                    messages.incrementThird();
                    messages.getEntries().add(currency.getName());
                }
            }
        }
    }

    /**
     * Clears the data, releases the copy and sets it to null. The null check means repeated calls,
     * from the OK handler or the error paths, do nothing after the first.
     */
    private final void releaseCache() {
        if (exportBudget != null) {

            exportBudget.clearData();
            exportBudget.release();
            exportBudget = null;
        }
    }

    /**
     * Builds exportBudget from copies of each collection of the source report plus clones of its
     * settings, record and bitsets. If no report is selected, exportBudget stays a new, empty
     * Report. Any exception shows an error dialog and is rethrown to prepareMMBData.
     */
    private final void copyBudgetData() throws Exception {
        //initialize global data
        try {
            sourceBudget = BudgetAppState.getInstance().getStatusBar().budgetTabs.getReport();

            exportBudget = new Report(false);
            exportBudget.setCacheName("ExportBudgetCache");

            if (sourceBudget != null) {
                exportBudget.setCategories(sourceBudget.copyItems(sourceBudget.getCategories()));
                exportBudget.setUnits(sourceBudget.copyItems(sourceBudget.getUnits()));
                exportBudget.setCurrencies(sourceBudget.copyItems(sourceBudget.getCurrencies()));
                exportBudget.setLocations(sourceBudget.copyItems(sourceBudget.getLocations()));
                exportBudget.setSets(sourceBudget.copyItems(sourceBudget.getSets()));
                exportBudget.setFringes(sourceBudget.copyItems(sourceBudget.getFringes()));
                SparseObjectArray fringes = exportBudget.getFringes();
                Fringe fringe = null;
                // Sets each copied fringe's bit number to its slot index. Example: the fringe in
                // slot 3 gets bit 3.
                for (int i = 0; i < fringes.capacity(); i++) {
                    fringe = (Fringe) fringes.get(i);
                    if (fringe != null) {
                        fringe.setBitNo(i);
                    }
                }
                exportBudget.setCharges(sourceBudget.copyItems(sourceBudget.getCharges()));
                exportBudget.setDefinedNames(sourceBudget.copyItems(sourceBudget.getDefinedNames()));
                exportBudget.setShortcuts(sourceBudget.copyItems(sourceBudget.getShortcuts()));
                exportBudget.setListModel(sourceBudget.copyLevels(sourceBudget.getListModel()));
                exportBudget.setNotes(sourceBudget.copyItems(sourceBudget.getNotes(false)));

                exportBudget.setPageSettings((ReportPageSettings) sourceBudget.getPageSettings().clone());
                exportBudget.setSettings((BudgetSettings) sourceBudget.getSettings().clone());


                BudgetSettings config = exportBudget.getSettings();
                CurrencyFormat format = null;
                // When several currencies carry the base or reversed flag, the last one found in
                // iteration order is the one kept.
                Object keys[] = exportBudget.getCurrencies().values().toArray();
                for (int i = 0; i < keys.length; i++) {
                    format = (CurrencyFormat) keys[i];
                    if (format.getBase()) {
                        config.setBaseCurrency(format);
                    }
                    if (format.getReversed()) {
                        config.setConversionCurrency(format);
                    }
                }
                // A group total type of 1 is changed to 0 in the cloned settings only. The source
                // settings are left unchanged.
                if (config.getGroupTotalType() == 1) {
                    config.setGroupTotalType(0);
                }
                exportBudget.setRecord((BudgetRecord) sourceBudget.getRecord().clone());
                exportBudget.setAccountIds((BitSet) sourceBudget.getAccountIds().clone());
                exportBudget.setFringeIds((BitSet) sourceBudget.getFringeIds().clone());
                exportBudget.setFlags((BitSet) sourceBudget.getFlags().clone());

                exportBudget.setGroups(sourceBudget.copyItems(sourceBudget.getGroups()));
                // The index is rebuilt after all the collections are set and before
                // clearGroupChildren walks the categories.
                exportBudget.rebuildIndex();

                clearGroupChildren();
                // The copy's record stores the source title in its history and gets the current
                // time as its creation date.
                exportBudget.getRecord().addHistory(sourceBudget.getTitle());
                exportBudget.getRecord().setCreationDate(new Date());
            }
        } catch (Exception e) {
            MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), e, "ExportToMBt", "123",
                    "Unable to prepare data for Classic MMB conversion.");
            ExportToMMB.logger.error("Unable to prepare data for Classic MMB conversion in Export MMB. - Error[123]");
            throw e;
        }
    }

    /**
     * Builds the fixed notice text shown in the export dialog.
     */
    public String getRecalcNotice(TallyCounters messages) {
        StringBuffer sb = new StringBuffer();
        sb.append("You must run a complete Recalculation after exporting to Movie Magic Budgeting (MMB) Classic to ensure accuracy.\n");
        sb.append("\nDifferences between Movie Magic Budgeting 7 and MMB Classic.\n");
        sb.append("\nRounding:\n");
        sb.append("Movie Magic Budgeting 7 rounds at the Accounts level, while MMB Classic rounds at the Topsheet level. " +
                "Expect rounding differences of plus (+) or minus (-) the total number of accounts in your budget.\n");
        sb.append("\nCurrencies:\n");
        sb.append("All currencies in Movie Magic Budgeting 7 will be set up as a global in MMB Classic and will be" +
                " applied to the “X” column. To view the “X” column by its numerical equivalent, change the Globals" +
                " display to “Value” in the MMB Classic Globals Setup table.\n");
        sb.append("\nGroups:\n");
        sb.append("If you’ve chosen to include fringes in your Movie Magic Budgeting 7 groups, those group calculations" +
                " will be different in MMB Classic because the ability to fringe groups is unavailable in MMB Classic." +
                "\n");
        sb.append("\nSets and Locations:\n");
        sb.append("If the location or set columns were used in Movie Magic Budgeting 7, they will not be exported " +
                "to MMB Classic; however, budget totals will be unaffected.\n");
        sb.append("\nPrinting:\n");
        sb.append("Due to design differences, the page count in MMB Classic will be lower than in Movie Magic Budgeting 7." +
                " To locate budgeted accounts, refer to the “Page” column in the Topsheet of both applications.\n");
        sb.append("\nContractual Charges Display:\n");
        sb.append("The following steps will render a correct display of your Movie Magic Budgeting 7 contractual charges in MMB Classic:\n");
        sb.append("   \u2022  In MMB Classic, do a complete recalculation\n");
        sb.append("   \u2022  Double-click on the “Contractual Charge” line in the Topsheet\n");
        sb.append("   \u2022  Click on OK\n");
        sb.append("   \u2022  Notice the display matches Movie Magic Budgeting 7\n");
        sb.append("\nApplied Credits:\n");
        sb.append("If you used Applied Credits to calculate a net total for this budget, the Applied Credits and net " +
                "total will not be exported to MMB Classic or EP Budgeting 6.7 because " +
                "data positioned below the Grand Total are not permitted in these products. " +
                "For the recipients of this export to retain the benefits and functionality of the " +
                "Applied Credits feature, please suggest they take advantage of our upgrade discount " +
                "for Movie Magic Budgeting 7 and direct them to this upgrade link:  " +
                "https://shop.example/upgrade/\n");
        sb.append("\nForeign Character Support:\n");
        sb.append("MMB Classic does not support certain foreign characters, such as Cyrillic, Hindu, Hebrew, " +
                "Farsi, Kanji, Hiragana, and any languages using the Roman alphabet as its base alphabet. " +
                "For best results, please delete these foreign characters prior to exporting.");

        return sb.toString();
    }

    /**
     * The static accessors below let the anonymous listeners and chooser reach private members of
     * the given instance.
     */
    public static StatusDialog getExportDialog(ExportToMMB reference) {
        return reference.exportDialog;
    }

    public static BudgetAppState getContext(ExportToMMB reference) {
        return reference.context;
    }

    public static void chooseExportFileFor(ExportToMMB reference) {
        reference.chooseExportFile();
    }

    public static void releaseCacheFor(ExportToMMB reference) {
        reference.releaseCache();
    }

    public static LoggerManager.LoggerWrapper getLogger() {
        return ExportToMMB.logger;
    }

    /**
     * An ExportRuntimeException gives 0, which approveSelection treats like any other rejection.
     */
    public static int validateFilePathFor(ExportToMMB reference, String path) throws Exception {
        try {
            return reference.validateFilePath(path);
        } catch (ExportRuntimeException e) {
            return 0;
        }
    }

    public static Report getExportBudget(ExportToMMB reference) {
        return reference.exportBudget;
    }

    static {
        try {
            // If the lookup throws an ExportRuntimeException, it is swallowed and logger stays
            // null.
            logger = LoggerManager.getInstance().getLogger(ExportToMMB.class.getName());
        } catch (ExportRuntimeException e) {
        }
    }

}
