/*
 * Builds the notes section of a printed budget report. getSheet sets the header and footer font
 * and calls addNotes. addNotes first runs countNotes, which rebuilds the print setup's name list
 * from the report, then reads that list back and renders each entry. An entry's first character is
 * a level digit and its text starts at index 2: 1 is the section title, 2 a note heading, 3 the
 * note body, 4 a separator and 5 a heading for a fourth-level sheet. countNotes also returns a
 * work estimate, which ReportGenerator adds to its progress total.
 */
package unnamed;

import inetsoft.report.StyleSheet;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.DefaultListModel;

public class NotesSheet implements SheetSource {
    //~ Methods ----------------------------------------------------------------

    @Override
    public StyleSheet getSheet() {
        try {
            StyleSheet sheet = new StyleSheet();

            ReportHeaderFooter.setupHeaderFooterFont(sheet,
                                                     context.getPageSettings(),
                                                     0);

            addNotes(context.getState(), sheet);
            sheet.setCurrentAlignment(context.getDefaultMode());

            return sheet;
        } catch (NotesSheetException e) {
            return null;
        }
    }

    /**
     * Collects the notes and writes each entry of the name list into the
     * sheet; the first character of an entry gives its level.
     *
     * @param app the application state
     * @param sheet the sheet to write into
     */
    private final void addNotes(BudgetAppState app, StyleSheet sheet) {
        Report budget = app.getStatusBar().getNavigationState().getReport();
        // countNotes is called here for its side effect: it replaces the print setup's name list,
        // which the next line reads. Its returned count is unused here.
        countNotes(budget);
        String[] notes = app.getPrintSetup().getNameList();
        
        if ((notes != null) && (notes.length > 0)) {
            for (int i = 0; i < notes.length; i++) {
                // The level is the entry's first character. A non-digit throws
                // NumberFormatException, which is not caught here; levels outside 1 to 5 match no
                // case and are skipped.
                int level = new Integer(notes[i].substring(0, 1)).intValue();
                String text = null;

                switch (level) {
                case 1: 
                    // Text begins at index 2, after the digit and its space, so "1 NOTES" becomes
                    // "NOTES".
                    text = notes[i].substring(2, notes[i].length()).trim();
                    sheet.setCurrentFont(ReportConstants.headerFont);
                    sheet.setCurrentAlignment(1);
                    sheet.addText(text);
                    sheet.addSeparator(8195);
                    sheet.addNewline(1);
                    break;
                        
                case 2: 
                    text = notes[i].substring(2, notes[i].length()).trim();
                    sheet.setCurrentFont(ReportConstants.titleFont);
                    sheet.addText(text);
                    sheet.addNewline(1);
                    break;
                        
                case 3: 
                    text = notes[i].substring(2, notes[i].length()).trim();
                    Font italicFont;
                                        
                    try {
                        // The style is parsed from DEFAULT_FONT_STYLE at size 12. Any exception is
                        // printed and the font falls back to Times New Roman, plain, size 12.
                        italicFont = new Font("ARIAL",
                                              Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE),
                                              Integer.parseInt("12"));
                        sheet.setCurrentFont(italicFont);
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                        italicFont = new Font("Times New Roman",
                                              Font.PLAIN,
                                              12);
                        sheet.setCurrentFont(italicFont);
                    }

                    sheet.addText(text);

                    // The last entry gets no trailing blank lines.
                    if (i != (notes.length - 1)) {
                        sheet.addNewline(2);
                    }

                    break;
                        
                // A separator entry is just "4", so this case reads no text; substring(2) on it
                // would throw.
                case 4:
                    sheet.setCurrentFont(ReportConstants.headerFont);
                    sheet.addSeparator(8195);
                    sheet.addNewline(1);
                    break;

                case 5: 
                    text = notes[i].substring(2, notes[i].length()).trim();
                    sheet.setCurrentFont(ReportConstants.titleFont);
                    sheet.addText(text);
                    sheet.addNewline(1);
                    break;
                }
            }
        }
    }

    /**
     * This method determines how much notes are in the report and stores the
     * note lines as the name list of the print settings.
     *
     * @param report the report to take the notes from
     *
     * @return the amount of work for the notes
     */
    public int countNotes(Report report) {
        // count starts at 2 for the "1 NOTES" title. Each heading and body pair adds 3, and each
        // account separator adds 2.
        int count = 0;
        PrintOptions preference = BudgetAppState.getInstance().getPrintSetup();
        ArrayList nameList = new ArrayList();
        ArrayList categories = report.getCategories();
        int primaryMax = preference.getPrimaryMax();
        int secondaryMax;

        // ALL means the range runs through the last category; with 5 categories that is index 4.
        if (preference.getSecondaryMax() == IntRange.ALL) {
            secondaryMax = categories.size() - 1;
        } else {
            secondaryMax = preference.getSecondaryMax();
        }

        int index = preference.getPrimaryMin();
        int index2 = preference.getSecondaryMin();
        int notesCount = 0;
        nameList.add("1 NOTES");

        count += 2;

        int j = 0;
        int k = 0;
        boolean selected = true;

        // Categories are visited from primaryMax through secondaryMax inclusive; an index past the
        // list makes get throw.
        for (int i = primaryMax; i <= secondaryMax; i++) {
            BudgetCategory cat = (BudgetCategory) categories.get(i);

            // Only categories that pass isUnder100 are kept. Plain ones for which isEmptyText
            // holds are skipped together with their accounts.
            if (!BudgetLine.isUnder100(cat.getType())) {
                continue;
            }

            if ((cat.getType() == BudgetLine.TYPE_PLAIN) &&
                    ReportHeaderFooter.isEmptyText((BudgetLine) cat)) {
                continue;
            }

            // selected can be true only in mode 3 (getTopMargin() == 3). Outside that mode every
            // category with a non-empty printable note qualifies; in mode 3 only selected ones do.
            selected = isCategoryIncluded(preference, cat.getName());

            // category note
            if ((selected || (preference.getTopMargin() != 3)) &&
                    (cat.getNote() != null && cat.getNote().length() > 0) &&
                    cat.hasPrintableNote()) {
                String strPrimaryLabel = cat.getName();
                String evaluatedValue = null;
                String labelText = null;
                
                if(strPrimaryLabel != null && strPrimaryLabel.trim().length() > 0){
                    evaluatedValue = evaluate(report.getWorkBook(), strPrimaryLabel);             
                    labelText = ", " + evaluatedValue + " :";
                } else {
                    labelText = " :";
                }

                String levelName = null;

                if (cat.getType() == BudgetLine.TYPE_CHARGE) {
                    if (report.getItem(cat.getContractId()) != null) {
                        levelName = report.getItem(cat.getContractId()) instanceof ContractualCharge
                                ? " Contractual Charge " : " Applied Credit ";
                    } else {
                        levelName = " Category " + cat.getName();
                    }
                } else if (cat.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL) {
                    levelName = " Production Total ";
                } else {
                    levelName = " Category " + cat.getName();
                }

                // The int 2 is concatenated into the string. A category named Rent, whose name is
                // not a formula, yields "2 Category Rent, Rent :".
                nameList.add(2 + levelName + labelText);
                nameList.add("3 " + cat.getNote());
                notesCount++;
                count += 3;
            }

            ArrayList itemList = cat.getLineItems();
            int primaryMin = 0;
            int secondaryMin = itemList.size() - 1;

            // Only the first category starts at getPrimaryMin, and only the last ends at
            // getSecondaryMin unless that is ALL; the others cover all their items. With a minimum
            // of 2, items 0 and 1 of the first category are skipped.
            if (i == primaryMax) {
                primaryMin = index;
            }

            if ((i == secondaryMax) && (index2 != IntRange.ALL)) {
                secondaryMin = index2;
            }

            for (int s = primaryMin; s <= secondaryMin; s++) {
                Account acc = (Account) itemList.get(s);
                boolean accountSelected = isCategoryIncluded(preference,
                                                             acc.getName());

                // In mode 3 an account is kept only when either it or its category is selected.
                if ((preference.getTopMargin() == 3) && (accountSelected == false) &&
                        (selected == false)) {
                    continue;
                }

                // Only plain accounts with a non-blank name are considered.
                if ((acc.getType() != BudgetLine.TYPE_PLAIN) ||
                        (acc.getName() == null) ||
                        (acc.getName().trim().length() == 0)) {
                    continue;
                }

                // SECTION_TWO drops accounts with a zero total; SECTION_THREE drops rows that
                // isEmptyRow reports.
                if ((preference.getWhichAccountToGenerate() == PrintOptions.SECTION_TWO) &&
                        (acc.getTotal() == 0)) {
                    continue;
                }

                if ((preference.getWhichAccountToGenerate() == PrintOptions.SECTION_THREE) &&
                        ReportHeaderFooter.isEmptyRow(acc)) {
                    continue;
                }

                // account note
                if ((acc.getNote() != null && acc.getNote().length() > 0) &&
                        acc.hasPrintableNote()) {
                    String note;
                    String strPrimaryLabel = acc.getName();
                    String evaluatedValue = null;
                    
                    if(strPrimaryLabel != null && strPrimaryLabel.trim().length() > 0){
                        evaluatedValue = evaluate(report.getWorkBook(), strPrimaryLabel);
                        note = ", " + evaluatedValue + " :";
                    } else {
                        note = " :";
                    }

                    nameList.add("2 Account " + acc.getName() + note);
                    nameList.add("3 " + acc.getNote());
                    notesCount++;
                    count += 3;
                }
                
                // detail level note
                ArrayList detailNoteList = acc.getDetails();
                // count3 counts the detail notes added for this account; it decides whether a
                // separator follows.
                int count3 = 0;

                for (int index3 = 0; index3 < detailNoteList.size(); index3++) {
                    DetailLine dLine = (DetailLine) detailNoteList.get(index3);
                    String string = dLine.getNote();

                    if (string == null || string.length() == 0) {
                        continue;
                    }
                    
                    if (dLine.hasPrintableNote() == false) {
                        continue;
                    }

                    count += 3;
                    String note = null;

                    // A detail line without a name gets " :"; otherwise its name goes through
                    // evaluate. The heading uses the account name, as in "2 Rent, Deposit :".
                    if (dLine.getName() == null) {
                        note = " :";
                    } else {
                        String strPrimaryLabel = dLine.getName();
                        String evaluatedValue = null;
                        
                        if(strPrimaryLabel != null){
                            evaluatedValue = evaluate(report.getWorkBook(), strPrimaryLabel);
                        }                        
                        
                        note = ", " + evaluatedValue + " :";
                    }

                    nameList.add("2 " + acc.getName() + note);
                    nameList.add("3 " + dLine.getNote());
                    notesCount++;
                    count3++;
                }

                // A "4" closes the account's notes when any detail note was added or the trimmed
                // account note is non-empty; it adds 2 to count.
                if ((count3 > 0) ||
                        ((acc.getNote() != null) && (acc.getNote().trim().length() > 0))) {
                    count += 2;
                    nameList.add("4");
                }
            }
        }

        Object note = null;
        Object titles = null;
        Object cat = null;
        Object item = null;
        
        DefaultListModel names = report.getListModel();

        // notes of the 4th level sheets
        if ((names != null) && (names.getSize() > 0)) {
            // size holds the list length at the last separator, so a "4" follows a sheet only when
            // entries were added since then. From 10 entries, one sheet note makes 12, so "4" is
            // added and size becomes 13.
            short size = (short) nameList.size();

            for (int i = 0; i < names.getSize(); i++) {
                String sheetName = (String) names.get(i);
                SpreadsheetPanel sp = report.getWorkBook().getSheet(sheetName);
                String tag = sp.getTag();

                // A sheet contributes a note only when it is marked no-print and has a tag; the
                // tag becomes the note body.
                if (sp.isNoPrint() && (tag != null)) {
                    nameList.add("5 4thLevel, note for " + sheetName);
                    nameList.add("3 " + tag);
                    notesCount++;
                    count += 3;
                }

                if (nameList.size() > size) {
                    nameList.add("4");
                    size = (short) nameList.size();
                }
            }
        }

        // The built list replaces the print setup's name list, which addNotes then renders.
        preference.setNameList(nameList);

        return count;
    }

    /**
     * Gets whether a row with this name is selected for the filtered notes
     * printing.
     *
     * @param pref the print settings
     * @param name the row name
     *
     * @return true if the filter mode is on and the name is in the name map
     */
    public boolean isCategoryIncluded(PrintOptions pref, String name) {
        try {
            // Outside mode 3, and for a null or blank name, the result is false. In mode 3 the
            // trimmed name is turned into a column index, and any non-null name-map value for it
            // counts as selected.
            if ((pref.getTopMargin() == 3) && (name != null) &&
                    (name.trim().length() > 0)) {
                Object temp = pref.getNameMap().get(BudgetDataManager.getColumnIndex(name.trim()));

                if (temp != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (NotesSheetException e) {
            return false;
        }
    }

    /**
     * Evaluate a formula cell based on the formula text.
     *
     * @param workBook
     *            the workbook
     * @param text
     *            formula text beginning with =
     *
     * @return evaluated formula text
     */
    private final String evaluate(WorkBook workBook, String text) {
        // Only text starting with = is evaluated, and a result that still starts with = loses that
        // character. If InvalidException is thrown, the trace is printed and the original text is
        // returned.
        if (text.startsWith("=")) {
            try{
               text=workBook.evaluateFormulaText(text,true);
               if (text.startsWith("=")) {
                  text = text.substring(1, text.length());
               }
           } catch(InvalidException e){
             e.printStackTrace();
           }
        }
        return text;
    }
}
