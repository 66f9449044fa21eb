/*
 * Runs the modal fringe benefit setup for one budget. Its percentage fringes and its flat rate per
 * unit fringes appear in two spreadsheets that live in the application's first workbook panel.
 * show counts the budget's entries of each kind, then builds the dialog once or refills its
 * sheets. It keeps a clone of the fringe array in savedItems and passes every slot through
 * BudgetUtil.deepCopyArray into snapshotItems, so a cancel can restore both the budget and the
 * sheets. During editing, validators and a cell change listener keep a type code per row in a
 * hidden column and record the last rejected cell. OK and Recalculate call updateBudget, which
 * checks those records and the required cells, marks deleted sequence numbers, rebuilds each typed
 * row as a fringe keyed by its sequence number and recalculates the budget; the toolbar prints,
 * previews or exports either sheet or both.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Row;

import inetsoft.report.Margin;
import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;
import inetsoft.report.lens.AttributeTableLens;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class FringeSetup implements DialogProvider
{
    /**
     * Refers to this same instance. getSelf hands it to inner-class code, and CellEditListener and
     * updateBudget use it to find the dialog that parents their error messages.
     */
    private FringeSetup  self = this;
    private BudgetAppState context   = BudgetAppState.getInstance();
    /**
     * The budget is read once, from the document manager's current budget, when the instance is
     * built, and the unit map on the next line is taken from it. Neither field is reassigned, so
     * every fill, commit and cancel of this instance works on that same Report.
     */
    private Report    budget    = context.getStatusBar().
                                       documentManager.getCurrentBudget();
    /**
     * Unit definitions of the budget, keyed by the keys that UnitSetupDialogController.findUnitKey
     * returns. fillSheet passes the map to findUnitName for display, and saveSheetRows looks up a
     * RateItem's unit detail in it by key, getting null for an unknown key.
     */
    private HashMap<String, UnitItem> unitMap   = budget.getUnitMap();
    /**
     * Built by the first show and never set back to null. hideDialog only hides it, so each later
     * show takes the refill branch and reuses the same sheets, listeners and toolbar.
     */
    private FringeDialog dialog;
    /**
     * Wrappers for the two fringe sheets, set by the FringeDialog constructor. While they are
     * null, createPercentFilter and createFlatFilter fill the bare workbook sheet from the budget
     * themselves.
     */
    private SheetPanel   percentSheet = null;
    private SheetPanel   unitSheet = null;
    private TotalsPanel  totalsPanel;
    /**
     * Created in the dialog constructor only after both sheets are filled. While it is null,
     * setButtonsEnabled does nothing, which is what happens during those first fills.
     */
    private FringeToolBar toolBar = null;
    /**
     * Set by the validators, by user cell changes, by confirmed row deletes and by row moves;
     * cleared by takeSnapshot and hideDialog. When it is false, updateBudget only hides the
     * dialog. confirmClose asks before discarding edits only when it is true.
     */
    private boolean changed = false;
    /**
     * Set by collectChangedIds when a stored fringe's name, ID, cutoff, rate or unit differs from
     * its sheet row. When set, updateBudget passes the collected sequence numbers to
     * BudgetDataManager.markChanged and runs the extra recalculation.
     */
    private boolean fringeChanged = false;

    /**
     * OK and Cancel buttons, created with the instance before any dialog exists. Their listeners
     * look up the dialog and sheets only when clicked.
     */
    private final ButtonBar buttonBar = new ButtonBar();

    /**
     * The application's first workbook panel, fetched in createWorkSheets. Both fringe sheets are
     * inserted into it under the two titles, and disposeDialog removes them by those titles. Its
     * update depth is lowered and raised again around batches of cell writes throughout this
     * class.
     */
    private WorkBook workbook = null;

    /**
     * These texts are the sheet names used to find the sheets in the workbook and the titles of
     * the panel borders. findDuplicateId and validateRequiredRows compare a sheet's title with the
     * percent text to tell the two sheets apart.
     */
    private final String PERCENT_TITLE = "Fringe Benefits by Percentage";
    private final String FLAT_TITLE    = "Fringe Benefits by Flat Rate per Unit";

    /**
     * The sheet that copy, cut, paste, add row and the row menus act on. activateSheet sets it
     * together with focusedSheetId and the busy flags, and the mouse listeners also set it
     * directly.
     */
    private SpreadsheetPanel activeSheet = null;
    /**
     * 8 after the percent sheet has been activated, 9 after the flat sheet, and 0 before either.
     * onSheetFocus compares against it to skip reactivation. assignSequenceNumbers and reorderRows
     * read it as a column number, which is the column SheetPanel hides: 8 on the percent sheet and
     * 9 on the flat one.
     */
    private int focusedSheetId = 0;
    /**
     * The dialog's own background, saved in the constructor before any panel is painted.
     * activateSheet paints the active panel gray, and the other panel gets this color back.
     */
    private Color savedBackground = null;

    /**
     * Column maps handed to ColumnMapFilter for printing. The flat map has one more entry than the
     * percent map because the flat sheet carries the extra unit column.
     */
    private int[]  percentVisibleCols = { 1, 2, 3, 4, 5, 6 };
    private int[]  flatVisibleCols    = { 1, 2, 3, 4, 5, 6, 7 };

    /**
     * Sequence numbers of saved fringes whose row deletion went ahead. show clears the list before
     * each session, so numbers from an abandoned session are never marked.
     */
    private ArrayList deletedIds = new ArrayList();
    /**
     * The budget's fringe array as fetched by show. fillSheet reads it unless asked for the
     * snapshot, and takeSnapshot copies from it. It is sparse, so every loop over it runs to
     * capacity and skips null slots.
     */
    private SparseObjectArray budgetItems;
    /**
     * A clone of the budget's fringe array taken at the end of show. confirmClose puts it back
     * into the budget when the dialog closes without a commit, and countItemsOf sizes the sheets
     * from it.
     */
    private SparseObjectArray savedItems;
    /**
     * Holds each slot of budgetItems after BudgetUtil.deepCopyArray, nulls included, at the same
     * index. confirmClose refills both sheets from it when the user discards changes.
     */
    private SparseObjectArray snapshotItems;
    /**
     * The position and text of the last rejected cell, or -1 when the last validation passed.
     * updateBudget puts that text back and reopens the editor there.
     */
    private int         selectedRow = -1;
    private int         selectedCol = -1;
    private String      selectedText = null;
    /**
     * Result code of the most recent validation, 0 when it passed; isEditValid demands 0 before
     * updateBudget commits anything. Each validation overwrites it, so a later valid entry in any
     * cell clears an earlier failure.
     */
    private int         editLock = 0;

    //Retrieve total of fringe appled
    public double percentTotal = 0;
    /**
     * Both are public. updateTotals shows them and their sum as the third figure of the totals
     * panel. Each is written only by fillSheet and recalculateTotal.
     */
    public double flatTotal = 0;

    /**
     * Percent sheet layout. The flat sheet inserts a unit column at 4, so from cutoff onward each
     * of its columns sits one place to the right and it has 10 columns. ColumnIndexes applies that
     * shift, while code that uses these constants directly on the flat sheet, such as paste's
     * choice of type and seq columns, shifts them itself.
     */
    public static final int    COL_COUNT_PERCENT = 9;
    public static final int    COL_NAME = 0;
    public static final int    COL_DESCRIPTION = 1;
    public static final int    COL_ID = 2;
    public static final int    COL_RATE = 3;
    public static final int    COL_CUTOFF = 4;
    public static final int    COL_AMOUNT = 5;
    public static final int    COL_TYPE = 6;
    public static final int    COL_SEQ = 7;
    public static final int    COL_SCRATCH = 8;

    public static final int    COL_COUNT_UNIT = 10;

    /**
     * Same numbers as the COL_ constants above; createWorkSheets uses these names for the three
     * leading columns of both sheets.
     */
    public static final int    NAME_COL = 0;
    public static final int    DESC_COL = 1;
    public static final int    ID_COL = 2;
    public static final int    RATE_COL = 3;
    public static final int    CUTOFF_COL = 4;
    public static final int	   AMOUNT_COL = 5;
    public static final int    TYPE_COL = 6;
    public static final int    SEQ_COL = 7;
    public static final int    SCRATCH_COL = 8;  // Variable not use ... just place holder
    public static final int    COUNT_COL = 9;

    /**
     * Length limits passed to fillCellAttribute for every row of the matching column. The
     * validators test lengths against literal numbers equal to these, and formatValue quotes the
     * same numbers in its message. The description limit has no validator check.
     */
    private final int          NAME_MAX_LENGTH = 20;
    private final int          DESCRIPTION_MAX_LENGTH = 60;
    private final int          ID_MAX_LENGTH = 6;
    private final int          RATE_MAX_LENGTH = 8;
    private final int          CUTOFF_MAX_LENGTH = 10;

    /**
     * sortColumn starts as UNSET and nothing in this class assigns it, so fillSheet's comparator
     * always takes its sequence-number branch; only NONE would select ordering by name.
     */
    public static final int    NONE   = -1;
    public static final int    UNSET  = -2;
    private   int              sortColumn = UNSET;
    public int				   percentCount = 0;
    public int				   unitCount = 0;
    private static final int   CALC_PERCENT = 0;
    private static final int   CALC_FLAT = 1;

    private static final ImageIcon cutIcon;

    private static final ImageIcon copyIcon;

    private static final ImageIcon pasteIcon;

    private static final ImageIcon insertRowIcon;

    private static final ImageIcon deleteRowIcon;

    private static LoggerManager.LoggerWrapper log;

    /**
     * Loads the five menu icons once for the class. The locals let each final field be assigned
     * exactly once on both paths: if CellRuntimeException escapes, all five icons are null and the
     * menu items built with them show no icon.
     */
    static
    {
        ImageIcon c;
        ImageIcon cp;
        ImageIcon p;
        ImageIcon ir;
        ImageIcon dr;

        try
        {
            c = new ImageIcon(EPUI.getImage("common/cut16.png"));
            cp = new ImageIcon(EPUI.getImage("common/copy16.png"));
            p = new ImageIcon(EPUI.getImage("common/paste16.png"));
            ir = new ImageIcon(EPUI.getImage("common/rowinsert16.png"));
            dr = new ImageIcon(EPUI.getImage("common/rowdelete16.png"));
            log = LoggerManager.getInstance().getLogger(FringeSetup.class.getName());
        }
        catch(CellRuntimeException e)
        {
            c = null;
            cp = null;
            p = null;
            ir = null;
            dr = null;
        }
        cutIcon = c;
        copyIcon = cp;
        pasteIcon = p;
        insertRowIcon = ir;
        deleteRowIcon = dr;
    }

    /**
     * Field initialisers have already captured the context, the budget and its unit map; the
     * sheets and dialog are built only by show.
     */
    public FringeSetup()
    {
        log.debug("Fringe constructor");
    }

    /**
     * Returns null until show has run for the first time.
     */
    @Override
    public javax.swing.JDialog getDialog()
    {
       return dialog;
    }


    /**
     * Prepares the dialog for the budget held by this instance; making it visible is left to
     * setDialogVisible. The first call and every later call end the same way: savedItems gets a
     * fresh clone, a new key capture is bound to the dialog, and takeSnapshot clears any changed
     * flag raised while the sheets were filled. A CellRuntimeException anywhere silently abandons
     * the rest.
     */
    public void show(JFrame parent, String title)
    {
        try {

            // The counts must be ready before the first dialog is built, since createWorkSheets
            // sizes each sheet from them. Counting walks every slot up to capacity because the
            // sparse array holds nulls. Entries of any other type count in neither figure.
            budgetItems = budget.getFringes();
            deletedIds.clear();

            percentCount = 0;
            unitCount = 0;
            if (budgetItems.count() > 0)
            {
                for (int i = 0; i < budgetItems.capacity(); i++)
                {
                    Object o = budgetItems.get(i);
                    if ((o != null) && (o instanceof PercentFringeEntry))
                    {
                        percentCount++;
                    }
                    else if ((o != null) && (o instanceof RateItem))
                    {
                        unitCount++;
                    }
                }
            }

            // First show: the dialog constructor creates the sheets, fills them and wires up every
            // listener.
            if(dialog == null)
            {
                dialog = this.new FringeDialog(parent, title);
            }
            else
            {
                // Later shows reuse the sheets. The update depth is lowered and the printing flag
                // raised for the whole refill, and both are put back at the end in reverse order.
                workbook.adjustUpdateDepth(false);
                context.setPrinting(true);
                dialog.setTitle("Setup Fringes for " + title);

                // Each sheet is resized to its entry count plus one spare row at the bottom. That
                // spare row is cleared and, after the refill, its first cell is selected. Example:
                // 3 percent entries give 4 rows; fillSheet writes rows 0 to 2, and row 3 stays
                // empty and selected.
                BudgetUtil.resizeRows(unitSheet.getSheet(), unitCount + 1);
                SheetPanel.clearMessagesOf(unitSheet);
                BudgetUtil.clearRow(unitSheet.getSheet(),
                                    unitSheet.getSheet().getNbrRows() - 1);
                fillSheet(unitSheet.getSheet(),
                             unitSheet.getCalcBasis(), false);
                unitSheet.getSheet().selectCell(
                    unitSheet.getSheet().getNbrRows() - 1, 0);

                BudgetUtil.resizeRows(percentSheet.getSheet(), percentCount + 1);
                SheetPanel.clearMessagesOf(percentSheet);
                BudgetUtil.clearRow(percentSheet.getSheet(),
                                    percentSheet.getSheet().getNbrRows() - 1);
                fillSheet(percentSheet.getSheet(), percentSheet.getCalcBasis(),
                              false);
                percentSheet.getSheet().selectCell(
                    percentSheet.getSheet().getNbrRows() - 1, 0);

                // fillSheet recomputes both totals but does not display them, so the totals panel
                // is refreshed here. The first-show path does this inside the dialog constructor.
                updateTotals();
                context.setPrinting(false);
                workbook.adjustUpdateDepth(true);
            }
            // Fetched from the budget again instead of reusing budgetItems. This clone is what
            // confirmClose restores.
            savedItems = (SparseObjectArray) budget.getFringes().clone();
            // A new capture is made on every show and replaces the field, so disposeDialog
            // detaches only the most recent one.
            keyCapture = this.new SetupKeyCapture(dialog);

            takeSnapshot();
        }
        catch (CellRuntimeException e){}
    }

    /**
     * Clears changed first, so the snapshot marks the point from which edits count. Every slot up
     * to capacity is copied, nulls included, so each copy keeps its sequence position. The result
     * is a new SparseObjectArray sized by the copied array's length.
     */
    private final void takeSnapshot()
    {
        try {
            changed = false;
            Object[] recs = new Object[budgetItems.capacity()];
            for (int i = 0; i < budgetItems.capacity(); i++)
            {
                recs[i] = budgetItems.get(i);
            }

            Object[] clones = BudgetUtil.deepCopyArray(recs);
            snapshotItems = new SparseObjectArray(clones.length);
            for (int i = 0; i < clones.length; i++)
            {
                snapshotItems.set(i, clones[i]);
            }

        }
        catch (CellRuntimeException e) {}
    }

    public void packDialog()
    {
        try {
            dialog.pack();
        }
        catch (CellRuntimeException e) {}
    }

    public void centerDialog()
    {
        try {
            EPUI.center(dialog);
        }
        catch (CellRuntimeException e) {}
    }

    public FringeDialog getFringeDialog()
    {
        return dialog;
    }

    public void setDialogVisible(boolean bVisible)
    {
        try {
            dialog.setVisible(bVisible);
        }
        catch (CellRuntimeException e) {}
    }

    /**
     * True when the budget reports at least one fringe of either kind. False also when the count
     * throws CellRuntimeException.
     */
    public boolean hasItems()
    {
        try {
            return (budget.getFringeCount() == 0) ? false : true;
        }
        catch (CellRuntimeException e) {return false;}
    }

    /**
     * Inserts the two fringe sheets into the first workbook panel, each with its entry count plus
     * one rows: 9 columns for percentages and 10 for flat rates. Both get the same edit mode, the
     * same attribute call on their name, description and ID columns, and setResizable(false).
     * percentCount and unitCount must be set beforehand, which show does. The update depth is
     * lowered for the duration.
     */
    public void createWorkSheets()
    {
       try {

        log.info("createWorkSheet() method is called.");
        workbook = context.getFirstPanel();
        workbook.adjustUpdateDepth(false);

        workbook.insertSheetWithSize(
            12,
            getPercentTitle(),
            percentCount + 1, COL_COUNT_PERCENT);

        SpreadsheetPanel sheet = workbook.getSheet(getPercentTitle());
        sheet.setEditMode(2);
        sheet.setCellAttribute(-1, NAME_COL, 1);
        sheet.setCellAttribute(-1, DESC_COL, 1);
        sheet.setCellAttribute(-1, ID_COL, 1);
	sheet.setResizable(false);

        workbook.insertSheetWithSize(13, getFlatTitle(),
                unitCount + 1, COL_COUNT_UNIT);

        SpreadsheetPanel sheet2 = workbook.getSheet(getFlatTitle());
        sheet2.setEditMode(2);
        sheet2.setCellAttribute(-1, NAME_COL, 1);
        sheet2.setCellAttribute(-1, DESC_COL, 1);
        sheet2.setCellAttribute(-1, ID_COL, 1);
	sheet2.setResizable(false);

        workbook.adjustUpdateDepth(true);
       }
       catch (CellRuntimeException e) {}
    }

    /**
     * Builds a printable table of the percentage fringes. When the dialog exists, its live sheet
     * is used, unsaved edits included; otherwise the workbook sheet with the percent title is
     * first filled from the budget. Returns null when no sheet is found or a CellRuntimeException
     * occurs.
     */
    public ColumnMapFilter createPercentFilter()
    {
        try {
            SpreadsheetPanel sheet = workbook.getSheet(getPercentTitle());

            char cTemp = 'P';

            if(percentSheet != null)
            {
                sheet = percentSheet.getSheet();
            }
            else{
                fillSheet(sheet, cTemp,false);
            }
            if(sheet != null)
            {
                SheetTableLens tab = new SheetTableLens(sheet);

                // Row 0 is sized from the font of cell (0,0): a 12 point font gives 15, and 13 is
                // used when that cell has no font. Every column then sizes itself, and the last
                // model column gets its own alignment.
                Font font = sheet.getCellFont(0,0);
                if(font != null)
                   {
                       tab.setRowHeight(0, font.getSize()+ 3);
                   }
                   else
                   {
                       tab.setRowHeight(0, 13);
                   }

                   tab.setColAutoSize(true);
                tab.setColAlignment(sheet.getModelColumnCount()-1, 4);

                return new ColumnMapFilter(tab, percentVisibleCols);
            }
            else
            {
                return null;
            }
        }
        catch (CellRuntimeException e)
        {
            return null;
        }
    }


    /**
     * Flat rate counterpart of createPercentFilter. The live unit sheet is used when the dialog
     * exists, otherwise the workbook sheet with the flat title is filled from the budget. The flat
     * column map, with its extra unit column, is then applied.
     */
    public ColumnMapFilter createFlatFilter()
    {
        try {
            SpreadsheetPanel sheet = workbook.getSheet(getFlatTitle());

            char cTemp = 'F';

            if(unitSheet != null)
            {
                sheet = unitSheet.getSheet();
            }
            else{
                fillSheet(sheet, cTemp,false);
            }
            if(sheet != null)
            {
                SheetTableLens tab = new SheetTableLens(sheet);

                Font font = sheet.getCellFont(0,0);
                if(font != null)
                   {
                       tab.setRowHeight(0, font.getSize()+ 3);
                   }
                   else
                   {
                       tab.setRowHeight(0, 13);
                   }

                   tab.setColAutoSize(true);
                tab.setColAlignment(sheet.getModelColumnCount()-1, 4);

                return new ColumnMapFilter(tab, flatVisibleCols);
            }
            else
            {
                return null;
            }
        }
        catch (CellRuntimeException e)
        {
            return null;
        }
    }


    public String getPercentTitle()
    {
        return PERCENT_TITLE;
    }

    public String getFlatTitle()
    {
        return FLAT_TITLE;
    }

    /**
     * Unlike hideDialog, this ends the dialog for good. The latest key capture is removed with
     * removeKeyListenerRecursive from the active sheet and the dialog, both sheets are removed
     * from the workbook by title, and the window is disposed.
     */
    public void disposeDialog()
    {
        try {

            BudgetUtil.removeKeyListenerRecursive(activeSheet, keyCapture);
            BudgetUtil.removeKeyListenerRecursive(dialog, keyCapture);


            workbook.removeSheetByName(getPercentTitle());
            workbook.removeSheetByName(getFlatTitle());

            dialog.dispose();
        }
        catch (CellRuntimeException e) {}
    }

    /**
     * Runs in fillSheet's finally block, so the toolbar and OK/Cancel are re-enabled after every
     * fill, whatever its outcome. The PDF button is absent on Mac and is skipped when null.
     */
    private final void setButtonsEnabled(boolean bEnable)
    {
        if(toolBar != null && buttonBar != null)
        {
            FringeToolBar.getPrintButton(toolBar).setEnabled(bEnable);
            FringeToolBar.getPreviewButton(toolBar).setEnabled(bEnable);

            if(FringeToolBar.getPdfButton(toolBar) != null)
            {
               FringeToolBar.getPdfButton(toolBar).setEnabled(bEnable);
            }

            FringeToolBar.getAddButton(toolBar).setEnabled(bEnable);
            FringeToolBar.getDeleteButton(toolBar).setEnabled(bEnable);

            ((ButtonBarPanel) buttonBar).okButton.setEnabled(bEnable);
            buttonBar.cancelButton.setEnabled(bEnable);
        }
    }

    /**
     * Writes the captions and every entry of one basis into a sheet and returns that sheet. It
     * returns null when the source has no entries at all or none of this basis. bFromWork selects
     * snapshotItems, used after a cancel, instead of budgetItems. Entries are filtered by type,
     * sorted, turned into FringeRow values and handed to writeRows, and the basis total is rebuilt
     * along the way.
     */
    private final SpreadsheetPanel fillSheet(SpreadsheetPanel sheet, char cCalcBasis, boolean bFromWork)
    {
        try {
            ArrayList list        = null;
            ArrayList captions    = null;

            SparseObjectArray arry = null;
            ArrayList itemList = new ArrayList();
            ColumnIndexes ndx = new ColumnIndexes(cCalcBasis);
            FringeRow row     = null;
            LineItemData[]  items;

            captions = CaptionDialog.getCaptions(CaptionDialog.FRINGE_TABLE_SECTION_INDEX);

            // The percent and flat sheets get different caption writers over the same caption
            // list. The total of the basis being filled is zeroed here, before the entries are
            // summed.
            if(cCalcBasis == FringeDialog.PERCENT_BASIS)
            {
                new ColumnSetupTable(sheet, captions).writeAll();
                percentTotal = 0;
            }
            else
            {
                new TagColumnsTable(sheet, captions).writeAll();
                flatTotal = 0;
            }

            //Get Budget Fringe Items From the Budget
            if(bFromWork)
            {
                arry = snapshotItems;
            }
            else{
                arry = budgetItems;
            }

            // count() is only a quick emptiness test; the loops below still walk every slot,
            // because the array is sparse. With no entries at all the method returns before any
            // row is written, leaving the total at 0.
            if(arry.count() > 0)
            {
                if(cCalcBasis == FringeDialog.PERCENT_BASIS)
                {
                    for(int i = 0; i < arry.capacity(); i++)
                    {
                        Object o = arry.get(i);
                        if( (o != null) && (o instanceof PercentFringeEntry))
                        {
                            itemList.add(o);
                        }
                    }
                }
                else
                {
                    for(int i = 0; i < arry.capacity(); i++)
                    {
                        Object o = arry.get(i);
                        if( (o != null) && (o instanceof RateItem))
                        {
                            itemList.add(o);
                        }
                    }
                }
            }
            else
            {
                return null;
            }


            if(itemList.size() > 0)
            {
                items = new LineItemData[itemList.size()];
                itemList.toArray(items);

                // With NONE the order is by name through String.compareTo, which is
                // case-sensitive. Otherwise rows sort by sequence number ascending, and equal
                // numbers compare as equal. A CellRuntimeException during a comparison also counts
                // as equal.
                Arrays.sort(items, new Comparator()
                {
                    @Override
                    public int compare(Object a, Object b)
                    {
                        try {
                            LineItemData itm1 = (LineItemData) a;
                            LineItemData itm2 = (LineItemData) b;

                            if(getSortColumn(FringeSetup.this) == NONE)
                            {
                                return itm1.getName().compareTo(itm2.getName());
                            }
                            else{
                                if(itm1.getSeqNo() < itm2.getSeqNo())
                                {
                                    return -1;
                                }
                                else if(itm1.getSeqNo() == itm2.getSeqNo())
                                {
                                    return 0;
                                }
                                else{
                                    return 1;
                                }
                            }
                        }
                        catch (CellRuntimeException e)
                        {
                            return 0;
                        }
                    }
                });

                list = new ArrayList();

                Object obj = null;

                for(int i = 0; i < items.length; i++)
                {
                    if(cCalcBasis == FringeDialog.PERCENT_BASIS)
                    {
                        // Each row is placed at the index it has in the sorted array, so sheet row
                        // order follows the sort.
                        PercentFringeEntry pfe = (PercentFringeEntry) items[i];
                        row = new FringeRow();
                        row.name = pfe.getName();
                        row.description = pfe.describe();
                        row.id = pfe.getIdentifier();
                        row.rate = pfe.getPercent();
                        row.cutoff = String.valueOf(pfe.getCutoff());
                        // The entry's index goes into the hidden seq column. RowDeleteConfirm,
                        // collectChangedIds and saveSheetRows read that column back as the
                        // fringe's number in the budget.
                        row.number = new Integer(pfe.getIndex());
                        // The total of this basis is reset at the start of each fill and summed
                        // here. recalculateTotal replaces them after a row delete.
                        row.total = pfe.getTotal();
                        percentTotal = percentTotal + row.total;

                        list.add(i, row);
                    }
                    else{
                        RateItem itm = (RateItem) items[i];
                        row = new FringeRow();
                        row.name = itm.getName();
                        row.description = itm.describe();
                        row.id = itm.getIdentifier();
                        row.rate = itm.getRate();
                        row.cutoff = String.valueOf(itm.getCutoff());
                        // findUnitName gets the unit map, the unit detail's name and the rate cast
                        // to int, so a rate of 2.75 passes 2. An entry without a unit detail
                        // leaves the unit cell unwritten.
                        row.unit = (itm.getDetail() != null) ?
                                   UnitSetupDialogController.findUnitName(
                                       unitMap, itm.getDetail().getName(),
                                       (int) itm.getRate()) :
                                   null;
                        row.number = new Integer(itm.getIndex());
                        row.total = itm.getTotal();
                        flatTotal = flatTotal + row.total;
                        list.add(i ,row);
                    }
                }

                // The sheet comes back from writeRows, or null if it failed. A non-empty source
                // with no entries of this basis falls through to the null below.
                return (writeRows(list,sheet,ndx, cCalcBasis));

            }
            return null;
        }
        finally
        {
            setButtonsEnabled(true);
        }
    }


    /**
     * Shows a stored fraction as a percentage, with as many decimals as the fraction has beyond
     * its second decimal place, kept between 0 and 5. Example: 0.062f prints as 0.062, which has 3
     * digits after the dot, so 1 decimal is used and 6.2 is formatted. 0.5f prints as 0.5; 1 minus
     * 2 is raised to 0, and 50 is formatted. Returns null on CellRuntimeException.
     */
    public static String formatPercent(float rate)
    {
        try {
            String szRate  = String.valueOf(rate);
            StringTokenizer tokenizer = new StringTokenizer(szRate, ".");

            int nDigits = 0;

            // The first token, the whole-number part, is overwritten at once; only the length of
            // the part after the dot is used.
            String decimal = tokenizer.nextToken();
            decimal = tokenizer.nextToken();

            nDigits = decimal.length();
            nDigits = nDigits - 2;
            if(nDigits < 0)
            {
                nDigits = 0;
            }
            else if(nDigits > 5)
            {
                nDigits = 5;
            }

            return BudgetUtil.buildPlainFormat(false,nDigits).format(
                rate * 100.00f);
        }
        catch (CellRuntimeException e)
        {
            return null;
        }
    }



    /**
     * Writes each FringeRow into the sheet row equal to its list position, starting at 0, using
     * the basis's column layout. A null name, description, ID, unit, cutoff or number leaves that
     * cell as it was; rate, type and amount are always written. Afterwards the name cell of the
     * last row written is selected, and the percent sheet, if it exists, takes focus.
     */
    private final SpreadsheetPanel writeRows(ArrayList list, SpreadsheetPanel sheet, ColumnIndexes ndx, char cCalcBasis)
    {
        try {
            FringeRow row = null;

            int nRow = 0;

            for(int i = 0; i < list.size(); i++)
            {
                row = (FringeRow) list.get(i);
                nRow = i;
                String szTemp = "";

                //Insert Name
                if(row.name != null)
                {
                    szTemp = row.name.toString().trim();
                    sheet.setCellValue(nRow, ndx.nameCol, szTemp);
                }

                //Insert Description
                if(row.description != null)
                {
                    szTemp = row.description.toString().trim();
                    sheet.setCellValue(nRow, ndx.descCol, szTemp);
                }

                //Id
                if(row.id != null)
                {
                    szTemp = row.id.toString().trim();
                    sheet.setCellValue(nRow, ndx.idCol,
                                       szTemp);
                }

                //Insert Rate
                 szTemp = "";

                // Percentages are stored as fractions and shown through formatPercent, so 0.062
                // becomes 6.2. A flat rate is written as the float's own text, such as 1.5.
                if(cCalcBasis == FringeDialog.PERCENT_BASIS)
                {
                   szTemp = formatPercent(row.rate);
                }
                else
                {
                   szTemp = row.rate + "";
                }

                sheet.setCellValue(nRow, ndx.rateCol, szTemp);

                //Insert Unit if exist
                if(row.unit != null)
                {
                    szTemp = (String) row.unit;
                    sheet.setCellValue(nRow, ndx.unitCol, szTemp);
                }

                if(row.cutoff != null)
                {

                    // Kind and currency pattern are applied before the value is written. The
                    // pattern shows negatives in parentheses, and highlightNegativeCells looks for
                    // that leading parenthesis when printing.
                    sheet.setRangeKind(SpreadsheetPanel.NO_INDEX, ndx.cutoffCol, SpreadsheetPanel.NO_INDEX, ndx.cutoffCol, 4);
                    sheet.setRangeCurrency(nRow, ndx.cutoffCol, nRow, ndx.cutoffCol, "#,##0_);(#,##0)", ',', '.', '$');
                    szTemp = row.cutoff.toString().trim();
                    sheet.setCellValue(nRow, ndx.cutoffCol, szTemp);
                }

                // Every row written from stored fringes gets type 2. CellEditListener changes it
                // to 1 once the row is edited. saveSheetRows accepts 0, 1 and 2, and
                // collectChangedIds compares only rows of type 1 with their stored fringe.
                sheet.setCellValue(nRow, ndx.typeCol, String.valueOf(2));

                if(row.number != null)
                {
                    sheet.setCellValue(nRow, ndx.seqCol, row.number.toString());
                }

                sheet.setRangeKind(SpreadsheetPanel.NO_INDEX, ndx.amountCol, SpreadsheetPanel.NO_INDEX, ndx.amountCol, 4);
                sheet.setRangeCurrency(nRow, ndx.amountCol, nRow, ndx.amountCol, "#,##0_);(#,##0)", ',', '.', '$');
                // The total is written as the double's text, for example 1234.5, under the same
                // currency pattern as the cutoff.
                sheet.setCellValue(nRow, ndx.amountCol, String.valueOf(row.total));

            }

            // nRow is now the last row written, and its name cell is left selected.
            sheet.selectCells(true, nRow, ndx.nameCol, nRow, ndx.nameCol);
            if(percentSheet != null)
            {
                percentSheet.getSheet().requestFocus();
            }
            return sheet;
        }
        catch (CellRuntimeException e)
        {
            return null;
        }
    }


    /**
     * Modal dialog that stacks the toolbar, both sheet panels, the totals and OK/Cancel
     * vertically. Its constructor performs the one-time setup of sheets, layout and listeners, and
     * later shows refill the same components. It also holds the clipboard logic that chooses
     * between a cell paste, a checked row paste and moving rows within one sheet.
     */
    class FringeDialog extends JDialog implements CutNPasteInterface
    {
        /**
         * The basis letters that tag each SheetPanel. ColumnIndexes, saveSheetRows and
         * onSheetFocus test for 'P' literally and treat any other letter as flat.
         */
        public static final char PERCENT_BASIS = 'P';
        public static final char FLAT_BASIS    = 'F';

        /**
         * Order matters here. The workbook sheets must exist before SheetPanel wraps them, and the
         * totals panel must exist before refreshTotals. The toolbar is created only after both
         * fills, so the fills' setButtonsEnabled calls find it null and do nothing. The update
         * depth lowered near the top is raised after the window listener is added.
         */
        public FringeDialog(JFrame parent, String sTitle)
        {
            super(parent, "Setup Fringes for " + sTitle, true);
            log.debug("FringeDialog is initialized.");

            // Saved before activateSheet can paint any panel gray.
            setSavedBackground(FringeSetup.this, getBackground());

            FringeSetup.this.createWorkSheets();

            getWorkbook(FringeSetup.this).adjustUpdateDepth(false);
            setPercentSheet(FringeSetup.this,
                            new SheetPanel(
                getWorkbook(FringeSetup.this).getSheet(getPercentTitle()),
                getPercentTitle(), PERCENT_BASIS));

            setUnitSheet(FringeSetup.this,
                         new SheetPanel(
                getWorkbook(FringeSetup.this).getSheet(getFlatTitle()),
                getFlatTitle(), FLAT_BASIS));

            setTotalsPanel(FringeSetup.this, new TotalsPanel());
            // Both sheets are filled from the budget here, which also recomputes percentTotal and
            // flatTotal for the refreshTotals call below.
            fillSheetFor(FringeSetup.this, getPercentSheet(FringeSetup.this).getSheet(), getPercentSheet(FringeSetup.this).getCalcBasis(),
                          false);
            fillSheetFor(FringeSetup.this, getUnitSheet(FringeSetup.this).getSheet(), getUnitSheet(FringeSetup.this).getCalcBasis(),
                           false);
            EPProperties epprops = EPProperties.getInstance();
            // Created with chooser index 0, so each new dialog starts with the percentage sheet as
            // its print choice.
            setToolBar(FringeSetup.this, new FringeToolBar(0));
            refreshTotals(FringeSetup.this);

            Container pane = this.getContentPane();
            pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
            pane.add(new TopPanel());
            pane.add(getPercentSheet(FringeSetup.this));
            pane.add(getUnitSheet(FringeSetup.this));
            pane.add(getTotalsPanel(FringeSetup.this));
            pane.add(getButtonBar(FringeSetup.this));

            Toolkit.getDefaultToolkit().getScreenSize();

            // RESTORE DIALOG LOCATION AND SIZE
            epprops.restoreDialogLocationAndSize("FRINGE_DIALOG", this, 285, 240, 758, 583);

            // RESTORE COLUMN WIDTHS
            if (getPercentSheet(FringeSetup.this) != null)
            {
                // Widths stored under the key are put on the column model. The literal list holds
                // six widths for the percent sheet and seven for the flat one: the number of
                // columns SheetPanel leaves visible after hiding type, seq and the last column.
                epprops.restoreColumnWidths("FRINGE_DIALOG_PER",
                                            getPercentSheet(FringeSetup.this).
                                            getSheet().getTable().
                                            getColumnModel(),
                                            "131,305,74,54,45,84");
            }
            if (getUnitSheet(FringeSetup.this) != null)
            {
                epprops.restoreColumnWidths("FRINGE_DIALOG_UNIT",
                                            getUnitSheet(FringeSetup.this).
                                            getSheet().getTable().
                                            getColumnModel(),
                                            "130,217,77,75,60,80,66");
            }

            // The frame does not close itself; windowClosing routes the close box through
            // confirmClose, which can keep the dialog open.
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter()
            {
               @Override
               public void windowOpened(WindowEvent e)
               {
                   try{
                      // On opening, focus goes to column 0 of the percent sheet's last row, the
                      // spare row kept for a new entry.
                      TableUtil.focusLastRowCell(getPercentSheet(FringeSetup.this).getSheet(),0);
                      getPercentSheet(FringeSetup.this).getSheet().requestFocus();

                   }
                   catch (WindowRuntimeException ex){}

               }

                @Override
                public void windowClosing(WindowEvent e)
                {
                    try {
                       EPProperties epprops = EPProperties.getInstance();
                       // Bounds and column widths are saved under the same keys the constructor
                       // restores from, before confirmClose decides whether the dialog goes away.
                       epprops.saveDialogBounds("FRINGE_DIALOG", FringeSetup.this.getDialog());
                       epprops.saveColumnWidths("FRINGE_DIALOG_PER", getPercentSheet(FringeSetup.this).
                                                     getSheet().getTable().getColumnModel());
                       epprops.saveColumnWidths("FRINGE_DIALOG_UNIT", getUnitSheet(
                               FringeSetup.this).getSheet().getTable().
                                                     getColumnModel());
                       confirmCloseFor(FringeSetup.this);
                    }
                    catch (WindowRuntimeException ex) {}
                }

                @Override
                public void windowActivated(WindowEvent e)
                {
                    try {
                        // On each activation the add and delete buttons are passed to
                        // BudgetMenuBar.enableAllUnlessViewOnly.
                        BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{
                            FringeToolBar.getAddButton(getToolBarFor(FringeSetup.this)), FringeToolBar.getDeleteButton(getToolBarFor(FringeSetup.this))
                        });
                    }
                    catch (WindowRuntimeException ex) {}
                }
            });

            getWorkbook(FringeSetup.this).adjustUpdateDepth(true);
            // This FringeSetup itself is registered with the document registry as a listener.
            getContext(FringeSetup.this).getStatusBar().documentManager.
                getRegistry().addListener(FringeSetup.this);

            getPercentSheet(FringeSetup.this).getSheet().getTable().addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // The click first makes the flat sheet the active one, then checks whether it
                    // is still editing. If not, the percent sheet is activated with id 8, the flat
                    // panel loses its gray and busy state, and the percent sheet becomes active.
                    // If it is, focus goes back to the flat sheet.
                    setActiveSheetFor(FringeSetup.this, getUnitSheet(FringeSetup.this).getSheet());
                    if( !(getUnitSheet(FringeSetup.this).getSheet().isEditing()) )
                    {
                        activateSheetFor(FringeSetup.this, getPercentSheet(FringeSetup.this), 8);

                        getUnitSheet(FringeSetup.this).setBackground(getSavedBackground(FringeSetup.this));
                        getUnitSheet(FringeSetup.this).setBusy(false);
                        FringeSetup.this.setActiveSheet(getPercentSheet(FringeSetup.this).getSheet());
                    }
                    else
                    {
                        getUnitSheet(FringeSetup.this).getSheet().requestFocus();
                    }
                    if(EPBudgeting.verbose)
                    {
                       System.out.println("Focust Gained : " +getPercentTitle());
                    }
                }
            });

            getUnitSheet(FringeSetup.this).getSheet().getTable().addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Mirror of the percent sheet's click handler. With no edit open on the
                    // percent sheet, the flat sheet is activated with id 9; otherwise focus
                    // returns to the percent sheet.
                    setActiveSheetFor(FringeSetup.this, getPercentSheet(FringeSetup.this).getSheet());
                    if( !(getPercentSheet(FringeSetup.this).getSheet().isEditing()))
                    {
                        activateSheetFor(FringeSetup.this, getUnitSheet(FringeSetup.this), 9);

                        getPercentSheet(FringeSetup.this).setBackground(getSavedBackground(FringeSetup.this));
                        getPercentSheet(FringeSetup.this).setBusy(false);
                        FringeSetup.this.setActiveSheet(getUnitSheet(FringeSetup.this).getSheet());
                    }
                    else
                    {
                        getPercentSheet(FringeSetup.this).getSheet().requestFocus();
                    }
                    if(EPBudgeting.verbose)
                    {
                       System.out.println("Focust Gained : " +getFlatTitle());
                    }
                }
            });

        }

        private final void hideDialog()
        {
           // Clears changed and hides without disposing, so sheets, listeners and the registry
           // entry survive for the next show. On Mac, BudgetUtil.pauseDefault runs first.
           FringeSetup.setChangedFlag(FringeSetup.this, false);
           if(EPBudgeting.isMac())
           {
               BudgetUtil.pauseDefault();
           }
           setVisible(false);
        }

        /**
         * Chooses the paste path from where the clipboard came from. From another sheet, only a
         * clipboard without rows is pasted, through paste. From this sheet, a clipboard without
         * rows goes to paste, one whose first range is whole rows goes to insertCopiedRow, which
         * moves those rows, and anything else goes to paste.
         */
        public void pasteAction()
        {
            if (CellClipboard.getWorksheet() != getActiveSheetFor(FringeSetup.this))
            {
                if(!(WorkBook.clipboardHasRows()))
                {
                    FringeSetup.getDialogFor(FringeSetup.this).paste();
                }
            }
            else{
                if(!(WorkBook.clipboardHasRows()))
                {
                    FringeSetup.getDialogFor(FringeSetup.this).paste();
                }
                else{
                    if ( WorkBook.getClipboardItems()[0].getType() == CellRange2.TYPE_ROWS)
                    {
                        FringeSetup.getDialogFor(FringeSetup.this).insertCopiedRow();
                    }
                    else
                    {
                        FringeSetup.getDialogFor(FringeSetup.this).paste();
                    }
                }
            }
        }

        /**
         * Copies the active sheet's selection to CellClipboard together with the current budget of
         * the active view, ignoring a CellRuntimeException. cutAction below does the same with
         * cutSelection.
         */
        public void copyAction()
        {
            try {
                getActiveSheetFor(FringeSetup.this).isEditing();
                CellClipboard.copySelection(
                    getActiveSheetFor(FringeSetup.this),
                    getContext(FringeSetup.this).getStatusBar().getActiveView().getCurrentBudget());
            }catch(CellRuntimeException e){}
        }

        public void cutAction()
        {
        try {
            getActiveSheetFor(FringeSetup.this).isEditing();
            CellClipboard.cutSelection(
                getActiveSheetFor(FringeSetup.this),
                getContext(FringeSetup.this).getStatusBar().getActiveView().getCurrentBudget());
        }catch(CellRuntimeException e){}

        }


        @Override
        public void paste()
        {
           getActiveSheetFor(FringeSetup.this).isEditing();


           // Row count before pasting; the difference afterwards gives how many rows were added,
           // and so which rows need their type and seq reset.
           int beforeNbrOfRows = getActiveSheetFor(FringeSetup.this).getNbrRows();

            CellRange2 cellRef[] = WorkBook.getClipboardItems();

            // Nothing happens with an empty clipboard or, just below, with nothing selected.
            if(cellRef == null || cellRef.length == 0)
                            return;

            CellRange2 cssPrev2[] = getActiveSheetFor(FringeSetup.this).getSelectedRows();
            int nStartRow = 0;
            int nEndRow = 0;

            if(cssPrev2 == null || cssPrev2.length == 0)
                return ;

            // Cell paste, used when neither the clipboard nor the target is a whole-row selection.
            // A target starting in column 0, the name column, is refused with an error. Otherwise
            // only a single cell onto a single cell is pasted, and every other shape does nothing.
            if ((cellRef[0].getType() != CellRange2.TYPE_ROWS) && (cssPrev2[0].getType() != CellRange2.TYPE_ROWS) )
            {
                if (cssPrev2[0].getStart().getColumn() == 0)
                {
                    JOptionPane.showMessageDialog(FringeSetup.this.getFringeDialog(),
                         "Pasting these cells would create duplicate IDs and is not allowed. \nTry pasting the cells individually or manually inputting the cell data.",
                         "Paste Error",
                         JOptionPane.ERROR_MESSAGE);
                }
                else if (cellRef.length == 1 && (cellRef[0].getType() == CellRange2.TYPE_CELL && cssPrev2[0].getType() == CellRange2.TYPE_CELL))
                {
                    getActiveSheetFor(FringeSetup.this).pasteSelection();
                }
            }
            else
            {//Rows
                if (EPBudgeting.verbose) System.out.println("both row selection");

                if (EPBudgeting.verbose) System.out.println("cellRef[0].getWorkSheet() != csPick[0].getWorkSheet()? " + (cellRef[0].getSheet()!= cssPrev2[0].getSheet()));


                // The added rows are taken to start at the first selected row; the type and seq
                // fix-up below works on that range.
                nStartRow = cssPrev2[0].getStart().getRow();

                //prevents pasting duplicate IDs
                for(int i=0; i < cellRef.length; i++)
                {
                   // Each clipboard row's text in column 2, the ID column on both sheets, is
                   // searched for in the target sheet's column 2 from row 0 to the last. Any match
                   // shows an error and stops before anything is pasted.
                   int nRow1 = cellRef[i].getStart().getRow();
                   int nRow2 = cellRef[i].getEnd().getRow();
                   for(int j = nRow1; j <= nRow2; j++ )
                   {

                      int nColumn = 2;
                      if(cellRef[0].getSheet().equals(getFlatTitle()))
                      {
                        nColumn = 2;
                      }

                      String colVal = cellRef[i].getSheet().getFormula(j,nColumn);

                      if(getActiveSheetFor(FringeSetup.this).findCellInRange(0, nColumn,
                          getActiveSheetFor(FringeSetup.this).getNbrRows() - 1,
                          nColumn, colVal,
                          66) != null)
                      {
                          JOptionPane.showMessageDialog(FringeSetup.this.getFringeDialog(),
                               "Pasting these rows would create duplicate IDs and is not allowed",
                               "Paste Error",
                               JOptionPane.ERROR_MESSAGE);
                          return ;
                      }
                   }
                }

                // Example: 5 rows before and 7 after, with the selection at row 2, gives 2 added
                // rows, so rows 2 and 3 are fixed up.
                getActiveSheetFor(FringeSetup.this).pasteRows(WorkBook.clipboardHasRows());
                int iNbrAdded = getActiveSheetFor(FringeSetup.this).getNbrRows() - beforeNbrOfRows;
                if (iNbrAdded > 0)
                {
                  if(EPBudgeting.verbose) System.out.println("Inside do Paste after iNbrAdded > 0");
                  nEndRow = nStartRow + iNbrAdded - 1;

                   // Type and seq positions default to the percent layout and move one column
                   // right when the clipboard came from the flat sheet, matching ColumnIndexes.
                   int typeCol   = COL_TYPE;
                    int seqCol    = COL_SEQ;

                    if(cellRef[0].getSheet().toString().equals(getFlatTitle()))
                    {
                      typeCol   = COL_SEQ;
                      seqCol    = COL_SCRATCH;
                    }



                  // Each added row with text in its type cell becomes type 0, and its seq cell is
                  // emptied. saveSheetRows then gives it a fresh sequence number instead of
                  // writing over the fringe it was copied from.
                  for (int i = nStartRow; i <= nEndRow; i++)
                  {
                      String col = getActiveSheetFor(FringeSetup.this).getFormula(i, typeCol);
                      if(col != null && col.trim().length() > 0)
                      {
                         getActiveSheetFor(FringeSetup.this).setCellValue(i, typeCol, "0");
                      }

                      String seqNo = getActiveSheetFor(FringeSetup.this).getFormula(i, seqCol);
                       if(seqNo != null && seqNo.trim().length() > 0)
                       {
                          getActiveSheetFor(FringeSetup.this).setCellValue(i, seqCol, "");
                       }
                  }
                }
                else
                {
                  if(EPBudgeting.verbose) System.out.println("number added is 0");
                }
            }

        }


        /**
         * Moves the copied rows of the active sheet to just above the first selected row, without
         * adding any rows. Nothing changes unless the clipboard holds whole rows taken from this
         * same sheet and the current selection is whole rows.
         */
        public void insertCopiedRow()
        {
           CellRange2 szRef[] = WorkBook.getClipboardItems();



           if(szRef == null || szRef.length == 0)
               return;

           // All three must hold: the first clipboard range is whole rows, its sheet's text
           // matches the active sheet's, and CellClipboard's worksheet is the active sheet.
           if (!(szRef[0].getType() == CellRange2.TYPE_ROWS ) ||
               (!(szRef[0].getSheet().toString().equals(getActiveSheetFor(FringeSetup.this).toString()))) ||
               !(CellClipboard.getWorksheet() == getActiveSheetFor(FringeSetup.this)))
                return;

           CellRange2 cssPrev[] = getActiveSheetFor(FringeSetup.this).getSelectedRows();


           // The selection must be whole rows too; its first row is the one the moved rows end up
           // directly above.
           if(cssPrev == null || cssPrev.length == 0 || !(cssPrev[0].getType() == CellRange2.TYPE_ROWS))
              return;

           int nStartRow = szRef[0].getStart().getRow();
           int nEndRow   = szRef[0].getEnd().getRow();

           int nStartRow2 = cssPrev[0].getStart().getRow();

           // Worked example: every row is first numbered 1000, 2000, ... in the hidden column.
           // With the target at row 3, its cell holds 4000, so seqNo is 3000, the value of row 2.
           // Copied rows 0 and 1 then get 3001 and 3002, which lie numerically between row 2's
           // 3000 and the target's 4000. reorderRows then sorts on that column.
           assignSequenceNumbers();
           // the focused sheet id doubles as the sequence column index
           int seqNo = Integer.parseInt( TableUtil.getCellData(getActiveSheetFor(FringeSetup.this), nStartRow2, FringeSetup.getFocusedSheetId(FringeSetup.this)));
           seqNo = seqNo-1000;

           for(int i = nStartRow; i <= nEndRow; i++)
           {
              getActiveSheetFor(FringeSetup.this).setCellValue(i, FringeSetup.getFocusedSheetId(FringeSetup.this), String.valueOf(seqNo + i + 1));
           }

           // After the sort, both the dialog and the budget are flagged as modified.
           reorderRows();

           FringeSetup.setChangedFlag(FringeSetup.this, true);
           getBudget(FringeSetup.this).setModified(true);
        }

        /**
         * Numbers the rows 1000, 2000, 3000, ... in the column given by focusedSheetId, leaving
         * 999 free values between neighbours for insertCopiedRow's offsets.
         */
        public final void assignSequenceNumbers()
        {
            for(int i = 0; i < getActiveSheetFor(FringeSetup.this).getNbrRows(); i++)
            {
                getActiveSheetFor(FringeSetup.this).setCellValue(i, FringeSetup.getFocusedSheetId(FringeSetup.this), String.valueOf((i+1)*1000));
            }
        }

        /**
         * Reads every cell's formula text into a matrix, sorts the rows on the focusedSheetId
         * column with StringTableSorter, and writes all cells back row by row. The writes sit
         * between beginUpdate and endUpdate. The table refresh afterwards runs with the update
         * depth lowered and then restored.
         */
        public final void reorderRows()
        {
            String[][] matrix = new String[getActiveSheetFor(FringeSetup.this).getNbrRows()][];
            int iCols = getActiveSheetFor(FringeSetup.this).getModelColumnCount();

            for(int iRow = 0; iRow < getActiveSheetFor(FringeSetup.this).getNbrRows(); ++iRow)
            {
               matrix[iRow] = new String[iCols];
               for(int iCol = 0; iCol < iCols; ++iCol)
               {
                   matrix[iRow][iCol] = getActiveSheetFor(FringeSetup.this).getFormula(iRow, iCol);
               }
            }

            StringTableSorter.sortByColumn(matrix,
                                           FringeSetup.getFocusedSheetId(FringeSetup.this));

            getWorkbook(FringeSetup.this).beginUpdate();

            for(int iRow = 0; iRow < matrix.length; ++iRow)
            {
                for(int iCol = 0; iCol < matrix[iRow].length; ++iCol)
                {
                    getActiveSheetFor(FringeSetup.this).setCellValue(iRow, iCol, matrix[iRow][iCol]);
                }
            }

            getWorkbook(FringeSetup.this).endUpdate();
            getWorkbook(FringeSetup.this).adjustUpdateDepth(false);
            getActiveSheetFor(FringeSetup.this).getTable().refreshAll();
            getWorkbook(FringeSetup.this).adjustUpdateDepth(true);

        }

        /**
         * Holds the toolbar at the top of the dialog. It reads the toolbar when constructed, so
         * the toolbar must exist first.
         */
        private class TopPanel extends JPanel
        {
            public SpreadsheetPanel sheet = null;

            public TopPanel()
            {
                setLayout(new BorderLayout());
                add("North", getToolBarFor(FringeSetup.this));
            }
        }


        public static void hideDialogFor(FringeDialog x) { x.hideDialog(); }
    }

    /**
     * Toolbar with print, preview, PDF (not on Mac), add row, delete row and recalculate buttons,
     * plus a chooser for which sheet to print. Print, preview and PDF each rebuild the StyleSheet
     * from the current sheets through buildPrintSheet before using it.
     */
    class FringeToolBar extends PrintButtonBar
    {
        private JButton       printButton;
        private JButton       previewButton;
        private JButton       addButton;
        private JButton       deleteButton;
        private JButton       pdfButton;
        private Action        printAction;
        private Action        previewAction;
        private Action        addAction;
        private Action        deleteAction;
        private Action        pdfAction;
        private StyleSheet    styleSheet;
        private JComboBox     sheetChooser;
        private int           pageRowCount;
        /**
         * Page settings of the budget that is current when the toolbar is built; applyPrintMargins
         * and the PDF export read them.
         */
        private ReportPageSettings printSettings = BudgetAppState.getInstance().getStatusBar().documentManager.getCurrentBudget().getPageSettings();

        public FringeToolBar(int nWhichSheetToPrint)
        {
            log.debug("FringeTB(int whichSheetToPrint) is initialized.");
            // Chooser index 0 prints the percentage sheet, 1 the flat sheet, and 2 both;
            // buildPrintSheet reads the index at print time.
            sheetChooser = new JComboBox(new String[]
                                         {"Fringe Benefit by Percentage",
                                         "Fringe Benefit by Flat Rate",
                                         "Both Fringes"});
            sheetChooser.setSelectedIndex(nWhichSheetToPrint);
            sheetChooser.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                   try {
                      log.info("select which sheet to print action is performed -> Fringe.");
                      // The index is stored as text under this property key. Nothing in this class
                      // reads it back, and the dialog builds the toolbar with index 0.
                      EPProperties.getInstance().setProperty("FRINGE_ST_SHEET_TO_PRINT", getSelectedSheetIndex()+"");
                    }
                    catch (WorkbookRuntimeException ex) {}
               }
            });


            // Refused in view-only mode. The StyleSheet is built on the calling thread, and only
            // the printing itself runs in a separate PrintThread.
            printAction = new AbstractAction("Prn", new ImageIcon(EPUI.getImage("common/print16.png")))
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    if(!BudgetMenuBar.isViewOnly())
                    {

                        log.info("Print action is performed -> Fringe.");
                       buildPrintSheet();
                       FringeToolBar.this.new PrintThread(styleSheet, pageRowCount).start();
                    }//end of not view only
                }
            };

            printButton = add(printAction);
            printButton.setToolTipText("Print");
            printButton.setMnemonic('p');
            printButton.setEnabled(!BudgetMenuBar.isViewOnly());

            // There is no view-only check inside; the button's state is set through
            // BudgetMenuBar.enableUnlessViewOnly. Any exception from showPreview is printed and
            // the preview is dropped.
            previewAction = new AbstractAction("Preview", new ImageIcon(EPUI.getImage("common/printpreview16.png")))
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    log.info("Print Preview action is performed -> Fringe.");
                    buildPrintSheet();
                    ReportPreviewDialog preview =
                        new ReportPreviewDialog(
                            "Fringe Table", styleSheet,
                            context.getMainFrame(),
                            ReportPreviewDialog.MODE_PRINT, null, pageRowCount, 0);

                    try
                    {
                        preview.showPreview();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            previewButton = add(previewAction);
            previewButton.setToolTipText("Print Preview");
            previewButton.setMnemonic('v');
            BudgetMenuBar.enableUnlessViewOnly(previewButton);

            pdfAction = new AbstractAction("PDF", new ImageIcon(EPUI.getImage("common/pdf16.png")))
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    log.info("PDF action is performed -> Fringe.");
                    if(!BudgetMenuBar.isViewOnly())
                    {
                       buildPrintSheet();
                       // For orientation values other than 0 and 2, the paper width is passed
                       // first and the height second; for 0 and 2 the height comes first.
                       double dblOrigPage =  printSettings.getPaperHeightInches();
                       double dblOrigPage2 = printSettings.getPaperWidthInches();
                       int iOrient = printSettings.getOrientationValue(0);
                       int iBase = 100;

                       if(iOrient != 0 && iOrient != 2)
                       {
                           PdfExporter.printPdf(null, styleSheet, dblOrigPage2, dblOrigPage, iBase);
                       }
                       else
                       {
                           PdfExporter.printPdf(null, styleSheet, dblOrigPage, dblOrigPage2, iBase);

                       }
                    }//end of not view only
                }
            };

             // No PDF button on Mac. pdfButton then stays null, which setButtonsEnabled,
             // setPrintEnabled and the Mac margin code below all check.
             if(!(EPBudgeting.isMac()))
             {
               pdfButton = add(pdfAction);
               pdfButton.setToolTipText("PDF File");
               pdfButton.setMnemonic('F');
             }

            // These actions supply only text and icon, and their bodies are empty. The work is
            // done by AddRowAction and DeleteRowAction, which are added to the buttons as
            // listeners further down.
            addAction = new AbstractAction("Add", new ImageIcon(EPUI.getImage("common/rowinsert16.png")))
            {
                @Override
                public void actionPerformed(ActionEvent event){}
            };

            deleteAction = new AbstractAction("Del", new ImageIcon(EPUI.getImage("common/rowdelete16.png")))
            {
                @Override
                public void actionPerformed(ActionEvent event){}
            };

            addSeparator();

            addButton = add(addAction);
            addButton.setToolTipText("Add a row");
            addButton.setMnemonic('a');

            deleteButton = add(deleteAction);
            deleteButton.setToolTipText("Delete a row");
            deleteButton.setMnemonic('d');

            // Recalculate commits the sheets to the budget through commitIfValid without closing
            // the dialog.
            JButton recalButton = new RecalculateButton();
            recalButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                   try {
                      commitIfValidFor(FringeSetup.this,false);
                    }
                    catch (WorkbookRuntimeException ex) {}
               }
            });
            add(recalButton);
            addButton.addActionListener(new AddRowAction());
            deleteButton.addActionListener(new DeleteRowAction());

            add(new JLabel("Select Which Sheet To Print : "));
            add(sheetChooser);
            setFloatable(false);

            if(addButton != null)
            {
                addButton.addMouseListener(new ButtonHoverListener());
                addButton.setBorderPainted(false);
            }

            if(deleteButton != null)
            {
                deleteButton.addMouseListener(new ButtonHoverListener());
                deleteButton.setBorderPainted(false);
            }

            if(pdfButton != null)
            {
                pdfButton.addMouseListener(new ButtonHoverListener());
                pdfButton.setBorderPainted(false);
            }

            if(printButton != null)
            {
                printButton.addMouseListener(new ButtonHoverListener());
                printButton.setBorderPainted(false);
            }

            if(previewButton != null)
            {
                previewButton.addMouseListener(new ButtonHoverListener());
                previewButton.setBorderPainted(false);
            }
            // On Mac the five buttons get 3-pixel margins on every side, the PDF one only if
            // present.
            if(EPBudgeting.isMac())
            {
                Insets insets = new Insets(3,3,3,3);
                addButton.setMargin(insets);
                deleteButton.setMargin(insets);
                if(pdfButton != null)
                {
                  pdfButton.setMargin(insets);
                }
                printButton.setMargin(insets);
                previewButton.setMargin(insets);
            }
            setPrintEnabled(!BudgetMenuBar.isViewOnly());
        }


        /**
         * Acts only when the PDF button exists, so on Mac the print button keeps the state set in
         * the constructor.
         */
        private final void setPrintEnabled(boolean b)
        {
            if (pdfButton != null)
            {
               printButton.setEnabled(b);
               pdfButton.setEnabled(b);
            }
        }

        /**
         * Prints a prepared StyleSheet away from the event thread; a WorkbookRuntimeException ends
         * the thread quietly. The second constructor argument is passed to printReport as its last
         * argument.
         */
        class PrintThread extends Thread
        {
            public StyleSheet sheet;
            public int copies;

            public PrintThread(StyleSheet _sheet, int _copies)
            {
                sheet = _sheet;
                copies = _copies;
            }

            @Override
            public void run()
            {
                try
                {
                    ReportPreviewDialog.printReport(
                                            sheet,
                                            ReportPreviewDialog.MODE_PRINT,
                                            null, null, null,
                                            copies);


                }catch (WorkbookRuntimeException e) {}
            }
        }

        /**
         * Rebuilds the StyleSheet from scratch for each print, preview or export. Header, footer
         * and margins come first, then a heading and one or both tables, according to the chooser.
         */
        private final void buildPrintSheet()
        {
            styleSheet = new StyleSheet();
            applyPrintMargins();
            styleSheet.setCurrentAlignment(2);

            // Index 1 prints the flat sheet, 0 the percent sheet, and any other index both,
            // percent first. pageRowCount is the printed sheet's row count, or the sum of both
            // counts.
            if(sheetChooser.getSelectedIndex() == 1)
            {
                styleSheet.setCurrentFont(ReportConstants.headerFont);
                styleSheet.addText("Fringe Benefit by Flat Rate Unit");
                styleSheet.addNewline(2);
                styleSheet.setCurrentFont(BudgetAppState.getInstance()
                                          .getHeaderFont());

                ColumnMapFilter filter = createFlatFilter();
                // For the flat table the filter goes in the first parameter with flag 1; the
                // percent calls below pass theirs second with flag 0.
                highlightNegativeCells(filter, null, 1);
                styleSheet.addTable(filter);
                pageRowCount = getUnitSheet(FringeSetup.this).getSheet().getNbrRows();
            }
            else if(sheetChooser.getSelectedIndex() == 0)
            {
                styleSheet.setCurrentFont(ReportConstants.headerFont);
                styleSheet.addText("Fringe Benefit by Percentage");
                styleSheet.addNewline(2);
                styleSheet.setCurrentFont(BudgetAppState.getInstance()
                                           .getHeaderFont());

                ColumnMapFilter filter = createPercentFilter();
                highlightNegativeCells(null, filter, 0);
                styleSheet.addTable(filter);
                pageRowCount = getPercentSheet(FringeSetup.this).getSheet().getNbrRows();
            }
            else
            {
                styleSheet.setCurrentFont(ReportConstants.headerFont);
                styleSheet.addText("Fringe Benefit by Percentage");
                styleSheet.addNewline(2);
                styleSheet.setCurrentFont(BudgetAppState.getInstance()
                                           .getHeaderFont());

                ColumnMapFilter filter = createPercentFilter();
                highlightNegativeCells(null, filter, 0);
                styleSheet.addTable(filter);
                styleSheet.addNewline(2);

                styleSheet.setCurrentFont(ReportConstants.headerFont);
                styleSheet.addText("Fringe Benefit by Flat Rate Unit");
                styleSheet.addNewline(2);
                styleSheet.setCurrentFont(BudgetAppState.getInstance()
                                           .getHeaderFont());

                ColumnMapFilter filter2 = createFlatFilter();
                highlightNegativeCells(filter2, null, 1);
                styleSheet.addTable(filter2);
                pageRowCount = getPercentSheet(FringeSetup.this).getSheet().getNbrRows();
                pageRowCount += getUnitSheet(FringeSetup.this).getSheet().getNbrRows();
            }
        }

        /**
         * Colors red the texts that begin with '(', the parenthesised negatives written under the
         * currency pattern. This happens only when both print setup options, red negatives and
         * color printing, are on. Flag 1 checks lens column 7 of the first filter's table, and
         * flag 0 lens column 6 of the second; row 0 is never checked, and any other flag does
         * nothing.
         */
        private final void highlightNegativeCells(ColumnMapFilter topFilter,
            ColumnMapFilter bottomFilter,
            int nFlag)
        {
            if (nFlag == 1)
            {
                if (BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed() &&
                     BudgetAppState.getInstance().getPrintSetup().getPrintInColor())
                {
                    AttributeTableLens tableLens = (AttributeTableLens) topFilter.getTable();
                    int nRowCount = tableLens.getRowCount();
                    for(int i = 1; i< nRowCount; i++)
                    {
                        if ( (tableLens.getObject(i, 7) != null) &&
                            ( (String) tableLens.getObject(i, 7)).
                            startsWith("("))
                        {
                            tableLens.setForeground(i, 7, Color.RED);
                        }
                    }
                }
            }
            else
            {
                if (nFlag == 0)
                {
                    if (BudgetAppState.getInstance().getPrintSetup().
                        getPrintNegativeInRed() && BudgetAppState.getInstance().
                        getPrintSetup().getPrintInColor())
                    {
                        AttributeTableLens tableLens = (AttributeTableLens)
                            bottomFilter.getTable();
                        int nRowCount = tableLens.getRowCount();
                        for (int i = 1; i < nRowCount; i++)
                        {
                            if ( (tableLens.getObject(i, 6) != null) &&
                                ( (String) tableLens.getObject(i, 6)).
                                startsWith("("))
                            {
                                tableLens.setForeground(i, 6, Color.RED);
                            }
                        }
                    }
                }
            }
        }


        /**
         * Sets header, footer and margins from printSettings; without settings the StyleSheet
         * keeps its defaults. Orientation value 0 passes the margins in the order left, bottom,
         * right, top, and any other value in the order top, left, bottom, right.
         */
        private final void applyPrintMargins()
        {
            if (printSettings != null)
            {
               ReportHeaderFooter.setupHeaderFooter(styleSheet, printSettings);
               if(printSettings.getOrientationValue(0) == 0)
               {
                  styleSheet.setMargin(new Margin(printSettings.getLeftMargin(), printSettings.getBottomMargin(),
                                                  printSettings.getRightMargin(), printSettings.getTopMargin()));
               }
               else
               {
                  styleSheet.setMargin(new Margin(printSettings.getTopMargin(), printSettings.getLeftMargin(),
                                                  printSettings.getBottomMargin(), printSettings.getRightMargin()));
               }
            }
        }



        /**
         * Returns 0, the percentage choice, if reading the chooser throws CellRuntimeException.
         */
        public int getSelectedSheetIndex()
        {
            try {
                return sheetChooser.getSelectedIndex();
            }
            catch (CellRuntimeException e) {return 0;}
        }


        /**
         * Static accessors through which the outer class and the other inner classes reach the
         * toolbar's buttons and print data.
         */
        public static JButton getPrintButton(FringeToolBar x) { return x.printButton; }
        public static JButton getPreviewButton(FringeToolBar x) { return x.previewButton; }
        public static JButton getPdfButton(FringeToolBar x) { return x.pdfButton; }
        public static JButton getAddButton(FringeToolBar x) { return x.addButton; }
        public static JButton getDeleteButton(FringeToolBar x) { return x.deleteButton; }

        public static void buildPrintSheetFor(FringeToolBar x) { x.buildPrintSheet(); }
        public static StyleSheet getStyleSheet(FringeToolBar x) { return x.styleSheet; }
        public static int getPrintRowCount(FringeToolBar x) { return x.pageRowCount; }
        public static ReportPageSettings getPrintSettings(FringeToolBar x) { return x.printSettings; }
    }

    /**
     * Deletes the selected rows of the percent sheet when it is busy, otherwise of the flat sheet.
     * RowDeleteConfirm is asked about each row before the sheet's total is recomputed.
     */
    class DeleteRowAction implements ActionListener
    {
      /**
       * Column layout of the sheet being deleted from. It is set anew on each delete before any
       * row is checked, because RowDeleteConfirm reads its seq, name, rate and other positions
       * from here.
       */
      public ColumnIndexes columns    = null;

      public DeleteRowAction() {}


      /**
      * implementation of the abstract method
      * @param event command performed if item is chosen
      */
      @Override
      public void actionPerformed(ActionEvent event)
      {
         if(getPercentSheet(FringeSetup.this).isBusy())
         {
            SheetPanel sheetWrapper = getPercentSheet(FringeSetup.this);
            deleteRowsFrom(sheetWrapper);
         }
         else
         {
             SheetPanel sheetWrapper = getUnitSheet(FringeSetup.this);
             deleteRowsFrom(sheetWrapper);
         }
      }

      private final void deleteRowsFrom(SheetPanel sheetWrapper)
      {
          try {
              SpreadsheetPanel sheet = sheetWrapper.getSheet();
              columns = new ColumnIndexes(sheetWrapper.getCalcBasis());
              // The default column is selected first. CellClipboard.deleteRows then receives a
              // RowDeleteConfirm for this sheet, whose accept answers for each row.
              TableUtil.selectDefaultColumn(sheetWrapper.getSheet());

              CellClipboard.deleteRows(sheet, this.new RowDeleteConfirm(sheetWrapper));

              recalculateTotal(sheetWrapper.getCalcBasis(), sheet, columns.amountCol);
          }
          catch (CellRuntimeException e){}
      }

      /**
       * Sums the amount column of every row, skipping null or empty cells and reading each through
       * BudgetUtil.parseAmount. The sum becomes the total of the given basis, and the totals panel
       * is refreshed. A null sheet changes nothing.
       */
      private final void recalculateTotal(char cCalcBasis, SpreadsheetPanel sheet, int amntCol)
      {
         Object temp = null;
          double amount = 0;

          if(sheet != null)
            {
               for(int i = 0; i < sheet.getNbrRows(); i++)
               {
                  String data = TableUtil.getCellData(sheet, i, amntCol);
                  if(data != null && !((data.equals(""))))
                  {
                      amount += BudgetUtil.parseAmount(data);
                  }
               }
               if(cCalcBasis == FringeDialog.PERCENT_BASIS)
               {
                  percentTotal  = amount;
               }
               else
               {
                    flatTotal = amount;
               }
               refreshTotals(FringeSetup.this);
           }
      }

        /**
         * This method counts how many detail line a fringe is applied to
         * @param nFringeId This is the fringe id to check.
         */
        public  int countUsageOfFringe(int nFringeId)
        {
            // Counts each detail line of the budget once if it has this fringe selected; the
            // result is 0 when no line uses it.
            Enumeration details = getBudget(FringeSetup.this).detailLineElements();

            int nRegisterCount = 0;
            DetailLine currentDetail;
            while (details.hasMoreElements())
            {
                currentDetail = (DetailLine)details.nextElement();
                if(currentDetail.isFringeSelected(nFringeId))
                {
                    nRegisterCount++;
                }
            }
            return nRegisterCount;
        }

        //inner class
        class RowDeleteConfirm implements RowDeleteListener
        {
          /**
           * Reset to true for each saved fringe and set false while the user is being asked; the
           * answer stays here after accept returns.
           */
          public boolean proceed = true;
          public SheetPanel sheetWrapper = null;

          public RowDeleteConfirm(SheetPanel wrapper)
          {
              this.sheetWrapper = wrapper;
          }

          /**
           * A row with an empty seq cell has no saved fringe, so nothing is checked and it is
           * deleted. For a saved fringe, the user must confirm if any
           * detail line uses it. Each deletion that goes ahead is recorded in deletedIds for
           * updateBudget. The row's cells are then rewritten from the budget's stored fringe.
           */
          @Override
          public boolean accept(int nRow)
          {
              try {
                  int nFringeId = -1;
                  String seqString = TableUtil.getCellData(
                      sheetWrapper.getSheet(), nRow, columns.seqCol);
                  if(seqString == null || seqString.trim().length() == 0)
                      return true;
                  nFringeId = Integer.parseInt(seqString);
                  proceed = true;
                  // Only rows holding a saved fringe number reach this point, so the usage count
                  // is taken for that number.
                  int nRegisterCount = countUsageOfFringe(nFringeId);
                  if (nRegisterCount > 0)
                  {
                    proceed = false;
                    int nReturn = JOptionPane.showConfirmDialog(
                      getDialogFor(FringeSetup.this),
                      "This Fringe has been applied to " + nRegisterCount +
                      " line(s) of detail. Do you still want to delete this Fringe?",
                      "Fringe Deletion Warning", JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE);

                    if (nReturn == JOptionPane.YES_OPTION)
                    {
                      proceed = true;
                    }
                  }
                  if(proceed)
                  {
                      //trigger the change flag for the fringe dialog
                      setChangedFlag(FringeSetup.this, true);
                      //add the seq no of the deleted row
                      getDeletedIds(FringeSetup.this).add(new Integer(nFringeId));
                  }
                  SpreadsheetPanel sheet = sheetWrapper.getSheet();
                  if(sheetWrapper.getCalcBasis() == FringeDialog.PERCENT_BASIS)
                  {
                      // The fringe is looked up by the row's number. When the budget has one, its
                      // name, rate, cutoff, description and ID are written back into the row with
                      // the update depth lowered. The percent is written as the stored fraction
                      // times 100, the scale the rate column is edited in.
                      PercentFringeEntry fringe  = (PercentFringeEntry)getBudget(FringeSetup.this).
                      getFringe(nFringeId);
                      if(fringe != null)
                      {
                          getWorkbook(FringeSetup.this).adjustUpdateDepth(false);
                          //Restore deleted row
                          sheet.setCellValue(nRow, columns.nameCol, fringe.getName());
                          sheet.setCellValue(nRow, columns.rateCol, String.valueOf(fringe.getPercent() * 100.00f));
                          sheet.setCellValue(nRow, columns.cutoffCol, String.valueOf(fringe.getCutoff()));
                          sheet.setCellValue(nRow, columns.descCol, fringe.describe());
                          sheet.setCellValue(nRow, columns.idCol, fringe.getIdentifier());
                          getWorkbook(FringeSetup.this).adjustUpdateDepth(true);
                      }
                  }
                  else
                  {
                      RateItem fringe  = (RateItem)getBudget(FringeSetup.this).
                      getFringe(nFringeId);
                      if(fringe != null)
                      {
                          getWorkbook(FringeSetup.this).adjustUpdateDepth(false);

                          getBudget(FringeSetup.this).getFringe(columns.seqCol);

                          //Restore deleted row
                          sheet.setCellValue(nRow, columns.rateCol, String.valueOf(fringe.getRate()));
                          sheet.setCellValue(nRow, columns.nameCol, fringe.getName());
                          sheet.setCellValue(nRow, columns.descCol, fringe.describe());
                          sheet.setCellValue(nRow, columns.idCol, fringe.getIdentifier());
                          sheet.setCellValue(nRow, columns.cutoffCol, String.valueOf(fringe.getCutoff()));
                          // The unit cell gets the plural form when the rate is above 0, and the
                          // singular form otherwise, including at 0.
                          if(fringe.getDetail() != null)
                              sheet.setCellValue(nRow, columns.unitCol, (fringe.getRate() > 0) ? fringe.getDetail().getPlural() : fringe.getDetail().getSingular());

                          getWorkbook(FringeSetup.this).adjustUpdateDepth(true);
                      }
                  }

                  // false when the user declines or a DialogRuntimeException occurs, true
                  // otherwise.
                  return proceed;
              }
              catch (DialogRuntimeException ex) {}

              return false;
          }
        }

    }

    /**
     * Adds rows to whichever sheet is active, through CellClipboard.addRows, ignoring a
     * CellRuntimeException.
     */
    class AddRowAction implements ActionListener
    {
      public AddRowAction() {}

      /**
      * implementation of the abstract method
      * @param event command performed if item is chosen
      */
      @Override
      public void actionPerformed(ActionEvent event)
      {
          try {
              getActiveSheetFor(FringeSetup.this).isEditing();
              CellClipboard.addRows(getActiveSheetFor(FringeSetup.this));
            }
            catch (CellRuntimeException e) {}

      }

    }

    /**
     * Titled panel around one workbook sheet, set up for one basis: hidden columns, length limits,
     * validators, key bindings, popup menus and the cell change listener. busy marks the panel
     * that row commands go to. The message, warning and notice lists are created only when first
     * needed.
     */
    private class SheetPanel extends JPanel
    {
       public  ColumnIndexes columns = null;
       private SpreadsheetPanel   sheet = null;
       private boolean busy = false;
       private char cCalcBasis = 0;

       private ArrayList messages      = null;
       private ArrayList warnings      = null;
       private ArrayList notices       = null;

        /**
         * Configures the sheet before storing it. Validators are attached only to name, ID, rate,
         * cutoff and, on the flat sheet, unit; description and amount get none.
         */
        public SheetPanel( SpreadsheetPanel sheetArg, String sTitle, char cCalcBasis)
        {
            log.info("SheetWrapper(EPWorkSheetPanel wsMySheet, String sTitle, char cCalcBasis) method is called.");

            setBorder(EPUI.createTitledBorder(sTitle));
            setLayout(new BorderLayout());
            add(sheetArg, "Center");
            columns = new ColumnIndexes(cCalcBasis);

            // The amount column's enabled state, for every row, follows CodeConstants.strictMode.
            sheetArg.setCellsEnabled(CodeConstants.strictMode, SpreadsheetPanel.NO_INDEX, columns.amountCol);
            // Type and seq stay hidden; they carry the row type code and the fringe's number
            // between the fill, the listeners and the commit.
            sheetArg.setColumnShown(false, columns.typeCol);
            sheetArg.setColumnShown(false, columns.seqCol);

            sheetArg.fillCellAttribute(SpreadsheetPanel.NO_INDEX, columns.nameCol, FringeSetup.this.NAME_MAX_LENGTH);
            sheetArg.fillCellAttribute(SpreadsheetPanel.NO_INDEX, columns.descCol, FringeSetup.this.DESCRIPTION_MAX_LENGTH);
            sheetArg.fillCellAttribute(SpreadsheetPanel.NO_INDEX, columns.idCol, FringeSetup.this.ID_MAX_LENGTH);
            sheetArg.fillCellAttribute(SpreadsheetPanel.NO_INDEX, columns.rateCol, FringeSetup.this.RATE_MAX_LENGTH);
            sheetArg.fillCellAttribute(SpreadsheetPanel.NO_INDEX, columns.cutoffCol, FringeSetup.this.CUTOFF_MAX_LENGTH);



            if(cCalcBasis == FringeDialog.PERCENT_BASIS)
            {
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.nameCol, new FringeValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.idCol, new FringeValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.rateCol, new FringeValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.cutoffCol, new FringeValidator());
                // Column 8 is hidden on the percent sheet, and column 9 on the flat sheet below;
                // these are the columns the row-move code numbers and sorts on.
                sheetArg.setColumnShown(false, 8);

            }
            else
            {
                sheetArg.fillCellAttribute(SpreadsheetPanel.NO_INDEX, columns.unitCol, FringeSetup.this.NAME_MAX_LENGTH);
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.nameCol, new UnitValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.idCol, new UnitValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.rateCol, new UnitValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.cutoffCol, new UnitValidator());
                sheetArg.setCellFormat(SpreadsheetPanel.NO_INDEX,
                                       columns.unitCol, new UnitValidator());
                sheetArg.setColumnShown(false, 9);


                // F12 opens the unit editor, but only while the flat sheet is busy and its first
                // selected range is exactly column 4, the flat sheet's unit column.
                AbstractAction fkdAction = new AbstractAction()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        if(getUnitSheet(FringeSetup.this).isBusy())
                        {
                            CellRange2[] cssPick = getUnitSheet(FringeSetup.this).
                                                 getSheet().getSelectedRows();

                            int nColumn = cssPick[0].getStart().getColumn();

                            if ( (nColumn == cssPick[0].getEnd().getColumn()) &&
                                (nColumn == 4))
                            {
                                openUnitEditor();
                            }
                        }
                    }
                };

                 sheetArg.bindAction(KeyStroke.getKeyStroke(
                         KeyEvent.VK_F12, 0), fkdAction);

            }//end of else

            bindSheetKeys(sheetArg);


            // The sheet is marked modified and given both popup menus and a change listener for
            // its basis.
            sheetArg.setPreferredSize(new Dimension(743,130));
            sheetArg.setModified(true);
            sheetArg.setTablePopupMenu(this.new CellMenu());
            sheetArg.setColumnPopupMenu(this.new RowMenu(cCalcBasis));
            sheetArg.addCellChangeListener(this.new CellEditListener(cCalcBasis));

            sheetArg.getTable().setAutoResizeMode(1);

            this.sheet = sheetArg;
            this.cCalcBasis = cCalcBasis;
        }


        private final void bindSheetKeys(final SpreadsheetPanel sheetArg)
        {
            try {
                sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_A,EPBudgeting.menuShortcutMask,false),
                      new AbstractAction()
                      {
                          @Override
                          public void actionPerformed(ActionEvent event)
                          {
                              try {
                                  sheetArg.isEditing();
                                  sheetArg.selectAll();
                              }
                              catch (ImportRuntimeException ex) {}
                          }
                      });

                  sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_D,EPBudgeting.menuShortcutMask,false),
                      new AbstractAction()
                      {
                          @Override
                          public void actionPerformed(ActionEvent event)
                          {
                              try {
                                  FringeToolBar.getDeleteButton(getToolBarFor(FringeSetup.this)).doClick();
                              }
                              catch (ImportRuntimeException ex) {}
                          }
                      });

                  sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_I,EPBudgeting.menuShortcutMask,false),
                                   new AbstractAction()
                  {
                      @Override
                      public void actionPerformed(ActionEvent event)
                      {
                          try {
                              FringeToolBar.getAddButton(getToolBarFor(FringeSetup.this)).doClick();
                          }
                          catch (ImportRuntimeException ex) {}
                      }
                  });

                  //Copy shortcut
                  sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_C,EPBudgeting.menuShortcutMask, false), new AbstractAction(){
                      @Override
                      public void actionPerformed(ActionEvent event)
                      {
                          try {
                              if(BudgetMenuBar.isViewOnly()){
                                  return;
                              }
                              getDialogFor(FringeSetup.this).copyAction();
                          }
                          catch (ImportRuntimeException ex) {}
                      }
                  });

                  //Cut shortcut
                  sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_X,EPBudgeting.menuShortcutMask, false),new AbstractAction(){
                      @Override
                      public void actionPerformed(ActionEvent event)
                      {
                          try {
                              if(BudgetMenuBar.isViewOnly()){
                                  return;
                              }
                              getDialogFor(FringeSetup.this).cutAction();
                          }
                          catch (ImportRuntimeException ex) {}
                      }
                  });

                  //Paste shortcut
                  sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_V,EPBudgeting.menuShortcutMask, false),new AbstractAction(){
                      @Override
                      public void actionPerformed(ActionEvent event)
                      {
                          try {
                              if(BudgetMenuBar.isViewOnly()){
                                  return;
                              }
                              getDialogFor(FringeSetup.this).pasteAction();
                          }
                          catch (ImportRuntimeException ex) {}
                      }
                  });

                  // Plain Delete clears cell contents; whole rows are removed only through the
                  // delete button.
                  sheetArg.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
                                   this.new DeleteKeyAction(sheetArg));
            }
            catch (CellRuntimeException e) {}
        }

        /**
         * Empties whichever lists exist; lists never created stay null.
         */
        private final void clearMessages()
        {
            if (messages != null)
            {
                messages.clear();
            }
            if (warnings != null)
            {
                warnings.clear();
            }
            if (notices != null)
            {
                notices.clear();
            }
        }

        /**
         * Text of one character is passed to getSingularUnit as it is. Longer text is first turned
         * into a unit key through the unit map, and that key, which may be null when no unit
         * matches, is passed instead.
         */
        private final String normalizeUnit(String sText)
        {
            String sAlias = sText;
            if (sAlias.length() > 1)
            {
                sAlias = UnitSetupDialogController.findUnitKey(getUnitMap(FringeSetup.this),sText);
            }

            return UnitSetupDialogController.getSingularUnit(sAlias);
        }

        public SpreadsheetPanel getSheet() { return sheet; }
        public boolean isBusy() { return busy; }
        public void setBusy(boolean bBusy)
        {
            try {
                this.busy = bBusy;
            }
            catch (CellRuntimeException e) {}
        }
        public void addMessage(String sMessage)
        {
            if (messages == null)
            {
                messages = new ArrayList();
            }
            messages.add(sMessage);
        }

        /**
         * Returns null instead of an empty list, so callers test for null; getWarnings and
         * getNotices follow the same rule.
         */
        public ArrayList getMessages()
        {
            return (messages != null && messages.size() > 0) ? messages : null;
        }

        public ArrayList getWarnings()
        {
            try {
                return(warnings != null && warnings.size() > 0) ? warnings : null;
            }
            catch (CellRuntimeException e) {return null;}
        }

        public ArrayList getNotices()
        {
            try {
                return(notices != null && notices.size() > 0) ? notices : null;
            }
            catch (CellRuntimeException e) {return null;}
        }

        public char getCalcBasis() { return cCalcBasis; }



        /**
         * Returns -16 when the value already appears as a name or an ID on either sheet, else 0,
         * so names and IDs share one namespace across both sheets. Only the first scan skips the
         * edited row; the later ones include it, so a name equal to the same row's ID also counts
         * as a duplicate. Scans stop at the first hit, and columns other than name and ID always
         * give 0.
         */
        private final int findDuplicateId(String szIdentifier,
                                            int nOriginalRow, int nColumn)
        {
            int  nResult = 0;
            if (nColumn == COL_NAME)
            {
                if(getActiveSheetFor(FringeSetup.this).getTitle().equals("Fringe Benefits by Percentage"))
                {
                    nResult = scanSheetForDuplicate(
                                  getPercentSheet(FringeSetup.this).getSheet(),
                                  szIdentifier,
                                  nOriginalRow, COL_NAME, true);
                    if(nResult != -16)
                    {
                        nResult = scanSheetForDuplicate(
                                getUnitSheet(FringeSetup.this).getSheet(),
                                szIdentifier,
                                nOriginalRow, COL_NAME, false);
                    }

                }
                else
                {
                    nResult = scanSheetForDuplicate(
                                  getUnitSheet(FringeSetup.this).getSheet(),
                                  szIdentifier,
                                  nOriginalRow, COL_NAME, true);
                    if(nResult != -16)
                    {
                          nResult = scanSheetForDuplicate(
                                getPercentSheet(FringeSetup.this).getSheet(),
                                szIdentifier,
                                nOriginalRow, COL_NAME, false);

                    }
                }

                if(nResult != -16)
                {
                    nResult = scanSheetForDuplicate(
                        getPercentSheet(FringeSetup.this).getSheet(),
                        szIdentifier,
                        nOriginalRow, COL_ID, false);
                }

                if(nResult != -16)
                {
                    nResult = scanSheetForDuplicate(
                        getUnitSheet(FringeSetup.this).getSheet(),
                        szIdentifier,
                        nOriginalRow, COL_ID, false);
                }
            }
            if (nColumn == COL_ID)
            {


               if(getActiveSheetFor(FringeSetup.this).getTitle().equals("Fringe Benefits by Percentage"))
               {
                    nResult = scanSheetForDuplicate(
                                  getPercentSheet(FringeSetup.this).getSheet(),
                                  szIdentifier,
                                  nOriginalRow, COL_ID, true);
                    if(nResult != -16)
                    {
                        nResult = scanSheetForDuplicate(getUnitSheet(FringeSetup.this).getSheet(),
                                                        szIdentifier,
                                                        nOriginalRow, COL_ID,
                                                        false);

                    }
               }
               else
               {
                    nResult = scanSheetForDuplicate(
                                  getUnitSheet(FringeSetup.this).getSheet(),
                                  szIdentifier,
                                  nOriginalRow, COL_ID, true);
                    if(nResult != -16)
                    {
                        nResult = scanSheetForDuplicate(
                              getPercentSheet(FringeSetup.this).getSheet(),
                              szIdentifier,
                              nOriginalRow, COL_ID, false);
                    }
               }
                if(nResult != -16)
                {
                    nResult = scanSheetForDuplicate(
                        getPercentSheet(FringeSetup.this).getSheet(),
                                                    szIdentifier,
                                                    nOriginalRow,
                                                    COL_NAME, false);
                }
                if(nResult != -16)
                {
                    nResult = scanSheetForDuplicate(
                        getUnitSheet(FringeSetup.this).getSheet(), szIdentifier,
                        nOriginalRow, COL_NAME, false);
                }

            }

        return nResult;
        }

        /**
         * Returns -16 at the first row whose cell text equals the value exactly, case included,
         * else 0. With isFromSameSheet the row being edited is skipped; a null sheet gives 0.
         */
        private final int scanSheetForDuplicate(SpreadsheetPanel sheetArg,
                                                String szValue,
                                                int nOriginalRow,
                                                int nColumn, boolean isFromSameSheet)
        {
         int nResult = 0;
         if (sheetArg != null)
         {
             String szTemp = "";
             for (int i = 0;
                  i < sheetArg.getNbrRows(); i++)
             {
                 if(!(isFromSameSheet && i==nOriginalRow))
                 {
                     szTemp = TableUtil.getCellData(sheetArg, i, nColumn);

                     if( (szTemp != null) && (szTemp.equals(szValue)))
                     {
                         return -16;
                     }
                 }
             }
         }
         return nResult;
        }


        /**
         * Used by show to empty a sheet's lists before a refill.
         */
        public static void clearMessagesOf(SheetPanel x)
        {
            x.clearMessages();
        }


        public static SpreadsheetPanel getSheetOf(SheetPanel x)
        {
            return x.sheet;
        }


        /**
         * Static entry points for the outer class and the validators. findDuplicateIdOf turns a
         * CellRuntimeException into 0, meaning no duplicate, and normalizeUnitOf turns one into
         * null.
         */
        public static int findDuplicateIdOf(SheetPanel x, String szIdentifier, int nOriginalRow, int nColumn)
        {
          try
          {
              return x.findDuplicateId(szIdentifier, nOriginalRow, nColumn);
          }
          catch(CellRuntimeException e){
            return 0;
          }
        }


        public static String normalizeUnitOf(SheetPanel x, String sText)
        {
            try {
                return x.normalizeUnit(sText);
            }
            catch (CellRuntimeException e)
            {
                return null;
            }
        }


        /**
         * Popup for cell selections, with cut, copy and paste routed to the dialog's clipboard
         * actions.
         */
        class CellMenu extends JPopupMenu
        {
            public JMenuItem cutItem;
            public JMenuItem copyItem;
            public JMenuItem pasteItem;

            public CellMenu()
            {
                log.debug("CellMenu() is initialized.");
                setLightWeightPopupEnabled(false);

                cutItem = add("Cut");
                cutItem.setIcon(getCutIcon());
                cutItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            getDialogFor(FringeSetup.this).cutAction();
                        }
                        catch (SheetRuntimeException ex) {}
                    }
                });
                copyItem = add("Copy Text");
                copyItem.setIcon(getCopyIcon());
                copyItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            getDialogFor(FringeSetup.this).copyAction();
                        }
                        catch (SheetRuntimeException ex) {}
                    }
                });

                pasteItem = add("Paste Text");
                pasteItem.setIcon(getPasteIcon());
                pasteItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                       try {
                            getDialogFor(FringeSetup.this).pasteAction();
                        }
                        catch (SheetRuntimeException ex) {}
                    }
                });
                // Before the menu shows, cut and copy are enabled unless the active sheet's first
                // selected range is whole rows. Paste is enabled only when the clipboard's first
                // item exists and is not whole rows.
                addPopupMenuListener(new PopupMenuListener()
                {
                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                    {
                        CellRange2 szRef[] = getActiveSheetFor(FringeSetup.this).getSelectedRows();
                        if(szRef[0].getType() != CellRange2.TYPE_ROWS)
                        {
                            cutItem.setEnabled(true);
                            copyItem.setEnabled(true);
                        }
                        else{
                            cutItem.setEnabled(false);
                            copyItem.setEnabled(false);
                        }

                        CellRange2[] cellRef = WorkBook.getClipboardItems();
                        if (cellRef != null && cellRef.length>0 && cellRef[0].getType() != CellRange2.TYPE_ROWS)
                        {
                            pasteItem.setEnabled(true);
                        }
                        else{
                            pasteItem.setEnabled(false);
                        }

                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}

                    @Override
                    public void popupMenuCanceled(PopupMenuEvent e){}

                });
            }
        }

        /**
         * Popup for row headers with cut, copy, paste, insert and delete row. Insert and delete
         * click the toolbar buttons, so they take the toolbar's path.
         */
        class RowMenu extends JPopupMenu
        {
            public JMenuItem insertRowItem;
            public JMenuItem deleteRowItem;
            public JMenuItem copyRowItem;
            public JMenuItem cutRowItem;
            public JMenuItem pasteRowItem;

            public char       cCalcBasis;

            public RowMenu(final char cCalcBasis)
            {
                this.cCalcBasis = cCalcBasis;
                log.debug("RowMenu(final char cCalcBasis) is initialized.");

                cutRowItem = add("Cut Row");
                cutRowItem.setIcon(getCutIcon());
                cutRowItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            getDialogFor(FringeSetup.this).cutAction();
                        }
                        catch (ViewRuntimeException ex) {}
                    }
                });

                copyRowItem = add("Copy Row");
                copyRowItem.setIcon(getCopyIcon());
                copyRowItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            getDialogFor(FringeSetup.this).copyAction();
                        }
                        catch (ViewRuntimeException ex) {}
                    }
                });

                pasteRowItem = add("Paste Row");
                pasteRowItem.setIcon(getPasteIcon());
                pasteRowItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            getDialogFor(FringeSetup.this).pasteAction();
                        }
                        catch (ViewRuntimeException ex) {}
                    }
                });
                addSeparator();


                insertRowItem = add("Insert Row");
                insertRowItem.setIcon(getInsertRowIcon());
                insertRowItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            FringeToolBar.getAddButton(getToolBarFor(FringeSetup.this)).doClick();
                        }
                        catch (ViewRuntimeException ex) {}
                    }
                });

                addSeparator();

                deleteRowItem = add("Delete Row");
                deleteRowItem.setIcon(getDeleteRowIcon());
                deleteRowItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            FringeToolBar.getDeleteButton(getToolBarFor(FringeSetup.this)).doClick();
                        }
                        catch (ViewRuntimeException ex) {}
                    }
                });

               addPopupMenuListener(new PopupMenuListener()
               {
                   @Override
                   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                   {
                       try {
                           // The sheet this menu belongs to is activated first, so activeSheet,
                           // which the checks below and every menu action use, is this sheet.
                           onSheetFocus(cCalcBasis);
                           CellRange2[] itm = getActiveSheetFor(FringeSetup.this).getSelectedRows();
                           if(itm != null && itm.length > 0 && (itm[0].getType() == CellRange2.TYPE_ROWS || itm[0].getType() == CellRange2.TYPE_ALL))
                           {
                               cutRowItem.setEnabled(true);
                               copyRowItem.setEnabled(true);
                           }
                           else{
                               cutRowItem.setEnabled(false);
                               copyRowItem.setEnabled(false);
                           }

                           CellRange2[] cellRef = WorkBook.getClipboardItems();
                           if(cellRef != null && cellRef.length > 0)
                           {
                               // Paste Row is enabled only for a clipboard whose first item is
                               // whole rows or the whole sheet. When the clipboard reports rows or
                               // columns, it must come from this sheet; otherwise it must come
                               // from another sheet.
                               if(cellRef[0].getType() == CellRange2.TYPE_ROWS || cellRef[0].getType() == CellRange2.TYPE_ALL)
                               {
                                    if(WorkBook.clipboardHasRows() || WorkBook.clipboardHasColumns())
                                    {
                                       if((CellClipboard.getWorksheet() == getSheetOf(SheetPanel.this) ) )
                                       {
                                            pasteRowItem.setEnabled(true);
                                       }
                                       else{
                                            pasteRowItem.setEnabled(false);
                                       }
                                    }
                                    else{
                                       if(CellClipboard.getWorksheet() != getSheetOf(SheetPanel.this))
                                       {
                                            pasteRowItem.setEnabled(true);
                                        }
                                        else{
                                            pasteRowItem.setEnabled(false);
                                        }
                                    }
                               }
                               else{
                                    pasteRowItem.setEnabled(false);
                               }
                           }
                           else{
                              pasteRowItem.setEnabled(false);
                           }

                           // In view-only mode all five items are disabled, whatever was decided
                           // above.
                           if(BudgetMenuBar.isViewOnly())
                           {
                                 cutRowItem.setEnabled(false);
                                 copyRowItem.setEnabled(false);
                                 pasteRowItem.setEnabled(false);

                                 deleteRowItem.setEnabled(false);
                                 insertRowItem.setEnabled(false);
                           }


                       }
                       catch (ViewRuntimeException ex) {}
                   }
                   @Override
                   public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                   {
                   }
                   @Override
                   public void popupMenuCanceled(PopupMenuEvent e)
                   {
                   }
               });
            }
        }

        /**
         * Keeps each row's type code in step with user edits and normalises unit entries. One is
         * attached per sheet, carrying that sheet's basis.
         */
        class CellEditListener implements CellChangeListener
        {
            public char cCalcBasis = 0;

            public CellEditListener(char cCalcBasis)
            {
                this.cCalcBasis = cCalcBasis;
            }

            @Override
            public void onCellChanging(final CellChangeEvent2 event)
            {
                try {
                    // Activates the sheet being edited before the change lands, so activeSheet and
                    // busy follow the user's edit.
                    onSheetFocus(cCalcBasis);
                }
                catch (ImportRuntimeException ex) {}
            }

            @Override
            public void onCellChanged(final CellChangeEvent2 event)
            {
                // Changes are ignored while the printing flag is set, which show and updateBudget
                // use around programmatic writes.
                if(!(getContext(FringeSetup.this).getPrinting()))
                {
                  setChangedFlag(FringeSetup.this,true);

                  CellReference2 cell = event.getCell();
                  int nRow      = cell.getRow();
                  int nColumn   = cell.getColumn();

                   String szValue = event.getValue().trim();

                    // A change reported in the type column goes no further than setting changed.
                    if(nColumn != columns.typeCol)
                    {
                        getWorkbook(FringeSetup.this).adjustUpdateDepth(false);
                        try {


                    // A row counts as complete when name and rate are set on the percent sheet, or
                    // name, unit and rate on the flat sheet; the unitCol test excludes the percent
                    // layout, which has no unit column. Which test applies is decided by the busy
                    // flags, not by this panel.
                    if ( (getPercentSheet(FringeSetup.this).isBusy()
                            && getSheetOf(SheetPanel.this).getCellValue(nRow, columns.nameCol) != null
                            && getSheetOf(SheetPanel.this).getCellValue(nRow, columns.rateCol) != null)
                        || (getUnitSheet(FringeSetup.this).isBusy()
                            && getSheetOf(SheetPanel.this).getCellValue(nRow, columns.nameCol) != null
                            && columns.unitCol != 1000
                            && getSheetOf(SheetPanel.this).getCellValue(nRow, columns.unitCol) != null
                            && getSheetOf(SheetPanel.this).getCellValue(nRow, columns.rateCol) != null) )
                    {
                        String sType = getSheetOf(SheetPanel.this).getCellValue(nRow,
                            columns.
                            typeCol);
                        // A row of type 2 or 1 becomes 1. Any other complete row becomes 0 when
                        // its seq number names no fringe in the budget, and 1 when the seq cell is
                        // empty or names an existing fringe.
                        if (sType != null && (sType.trim().equals(String.valueOf(2)) ||
                            sType.trim().equals(String.valueOf(1))))
                        {
                            getSheetOf(SheetPanel.this).setCellValue(nRow,
                                columns.
                                typeCol,
                                String.valueOf(1));
                        }
                        else{
                            String szSeqNo = getSheetOf(SheetPanel.this).getCellValue(nRow, columns.seqCol);
                            if(szSeqNo != null && getBudget(FringeSetup.this).getFringe(Integer.decode(szSeqNo).intValue()) == null)
                            {
                               getSheetOf(SheetPanel.this).setCellValue(nRow,
                                columns.
                                typeCol,
                                String.valueOf(0));
                            }
                            else{
                               getSheetOf(SheetPanel.this).setCellValue(nRow,
                                    columns.
                                    typeCol,
                                    String.valueOf(1));
                            }
                        }


                    }
                    else if(getPercentSheet(FringeSetup.this).isBusy() || getUnitSheet(FringeSetup.this).isBusy())
                    {
                       // An incomplete row on a busy sheet becomes type 4, which saveSheetRows
                       // skips.
                       getSheetOf(SheetPanel.this).setCellValue(nRow,
                            columns.typeCol,
                            String.valueOf(4));
                    }

                    // The unit text is taken from its second word when there is one, so 'per hour'
                    // gives 'hour'. A one-character word goes straight to getSingularUnit and a
                    // longer one through normalizeUnitOf. An empty value restores the update depth
                    // and returns at once.
                    if(nColumn == columns.unitCol)
                    {
                        String[] parts = szValue.split(" ");
                        String alias = "";
                        String singPlur = (parts.length > 1) ? parts[1] : szValue;

                        //Determine if entered value is Singular or Plural
                        if(singPlur.length() == 1)//Singular
                        {
                            alias = UnitSetupDialogController.getSingularUnit(singPlur);
                        }
                        else if(singPlur.length() > 1)	//It maybe a alias(singular/plural)
                        {
                            alias = normalizeUnitOf(SheetPanel.this, singPlur);
                        }
                        else if(singPlur.length() == 0)   //Value is empty
                        {
                            getWorkbook(FringeSetup.this).adjustUpdateDepth(true);
                            return;
                        }


                        // An unknown unit prompts once; on yes the unit editor opens and the
                        // lookup is tried again.
                        if(alias == null && (singPlur.length() > 0)
                            && JOptionPane.showConfirmDialog(getDialogFor(FringeSetup.this),
                                "The Unit you have entered does not exist on the Unit table.  Do you wish to enter it now?",
                                                                    "Fringe Unit Error",
                                                                    JOptionPane.YES_NO_OPTION,
                                                                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            openUnitEditor();
                            alias = normalizeUnitOf(SheetPanel.this, singPlur);
                        }

                        // The cell is rewritten as 'per' plus the resolved unit, or emptied when
                        // none was found; saveSheetRows later splits this text at the space.
                        if(alias != null)
                        {
                           getSheetOf(SheetPanel.this).setCellValue(nRow, columns.unitCol, "per " + alias);
                        }
                        else{
                           getSheetOf(SheetPanel.this).setCellValue(nRow, columns.unitCol, "");
                        }
                    }
                    setChangedFlag(FringeSetup.this, true);

                    } catch (InvalidException ex) {
                   // An InvalidException inside the block is reported in an error dialog; the
                   // update depth is restored after it either way.
                   MessageUtil.showErrorDialog(getDialogFor(getSelf(FringeSetup.this)), ex, "DelAction",
                                               "113",
                                               MessageUtil.getSystemProperty(
                                                       "113"));

                    }
                   getWorkbook(FringeSetup.this).adjustUpdateDepth(true);
                    }
                }
	}
        }

        /**
         * Validates flat-sheet cells, where column 4 is the unit and column 5 the cutoff.
         */
        class UnitValidator implements CellValueFormatter
        {
            public UnitValidator(){}

            /**
             * Result codes: 0 is valid, -16 is a duplicate name or ID, -19 is over the length
             * limit, -1 is a non-numeric rate or cutoff. Empty or null input is always valid. Any
             * non-zero result is stored in editLock with the cell position and text, and
             * updateBudget refuses to commit while it is set.
             */
            @Override
            public int findIndex(int nRow, int nColumn, String sValue)
            {
               // changed is set before the printing test, so it is set even on calls made while
               // printing is up.
               setChangedFlag(FringeSetup.this, true);
               int nResult = 0;//Initialize to valid

               int nMinLength = 0;

               if(getContext(FringeSetup.this).getPrinting())
               {
                  return nResult;
               }
                if(sValue != null)
                {
                   sValue = sValue.trim();
                   nMinLength = sValue.length();
                }

                // Columns follow the flat layout. Columns 0 (name) and 2 (ID) are checked for
                // duplicates first and for length only when unique, so a duplicate reports -16.
                // Columns 3 (rate) and 5 (cutoff) must parse as floats before their length is
                // tested. Column 4 (unit) is checked for length alone, and column 1 and every
                // other column pass.
                switch(nColumn)
                {
                    case 0:
                        if(nMinLength > 0)
                        {
                          nResult = findDuplicateIdOf(SheetPanel.this, sValue, nRow, nColumn);
                          if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 20)) {
                           nResult = -19;
                          }
                        }
                        break;
                    case 2:
                        if(nMinLength > 0)
                        {
                          nResult = findDuplicateIdOf(SheetPanel.this,sValue, nRow, nColumn);//find duplicate ID
                          if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 6)) {
                           nResult = -19;
                          }
                        }
                        break;
                    case 3:
                        if(nMinLength > 0)
                        {
                           try
                           {
                              Float.parseFloat(sValue);
                           }
                           catch (NumberFormatException ne)
                           {
                              nResult = -1;
                           }
                           if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 8)) {
                          nResult = -19;
                        }
                        }
                        break;
                    case 4:
                      if(nMinLength > 0 && BudgetUtil.hasMinLength(sValue, 20))
                        {
                           nResult = -19;
                        }
                        break;
                    case 5:
                        if(nMinLength > 0)
                        {
                           try
                           {
                              Float.parseFloat(sValue);
                           }
                           catch (NumberFormatException ne)
                           {
                              nResult = -1;
                           }
                           if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 10)) {
                          nResult = -19;
                        }
                        }
                        break;
                    default:
                        break;
                }
                // The code and, on failure, the cell position go to the outer fields; the entered
                // text is stored on success too.
                setEditLock(FringeSetup.this,nResult);

                if(getEditLock(FringeSetup.this) != 0)
                {
                  setSelectedRow(FringeSetup.this,nRow);
                  setSelectedCol(FringeSetup.this,nColumn);
                }
                else
                {
                  setSelectedRow(FringeSetup.this,-1);
                  setSelectedCol(FringeSetup.this,-1);
                }
                setSelectedText(FringeSetup.this, sValue);

                return nResult;
            }

            /**
             * Maps a result code to the message shown for the cell. For -19 the column is named by
             * its flat position, 4 as Unit and 5 as Cutoff, and the text quotes the limit. -16,
             * -13, -12 and -1 come from MessageUtil system properties, and any other code gives
             * 'Error!'. Returns null on ImportRuntimeException.
             */
            @Override
            public String formatValue(int nRow, int nColumn, int nError)
            {
                try {
                    String szResult = "Error!";

                    switch (nError)
                    {
                      case -19:
                          StringBuffer strBuf = new StringBuffer();
                          strBuf.append("Exceeded the maximum length.\n");
                          strBuf.append("The maximum length for ");
                          if (nColumn == COL_NAME) strBuf.append("Name is 20");
                          else if (nColumn == COL_DESCRIPTION) strBuf.append("Description is 60");
                          else if (nColumn == COL_ID) strBuf.append("ID is 6");
                          else if (nColumn == COL_RATE) strBuf.append("Rate is 8");
                          else if (nColumn == 5) strBuf.append("Cutoff is 10");
                          else if (nColumn == 4) strBuf.append("Unit is 20");

                          strBuf.append(".");
                          szResult = strBuf.toString();
                          break;
                      case -16:
                          szResult = MessageUtil.getSystemProperty("507");
                          break;
                      case -13:
                          szResult = MessageUtil.getSystemProperty("114");
                          break;
                      case -12:
                          szResult = MessageUtil.getSystemProperty("115");
                          break;
                      case -1:
                          szResult = MessageUtil.getSystemProperty("120");
                          break;
                      default:
                          break;
                    }
                    return szResult;
                }
                catch (ImportRuntimeException ex) {  return null; }
            }

            @Override
            public int compareValues(int nRow, int nColumn, int nError)
            {
                return 2;
            }
        }

        /**
         * Validates percent-sheet cells with the same flow as UnitValidator: duplicate and length
         * checks on name and ID, number and length checks on rate and cutoff.
         */
        class FringeValidator implements CellValueFormatter
        {
            public FringeValidator(){}

            @Override
            public int findIndex(int nRow, int nColumn, String sValue)
            {
               setChangedFlag(FringeSetup.this, true);

               int nResult = 0;//Initialize to valid
               int nMinLength = 0;
               if(getContext(FringeSetup.this).getPrinting())
               {
                   return nResult;
               }
                if(sValue != null)
                {
                   sValue = sValue.trim();
                   nMinLength = sValue.length();
                }

                // Percent layout: column 4 is the cutoff here, checked as a float against a limit
                // of 10, whereas the flat validator treats 4 as the unit.
                switch(nColumn)
                {
                    case 0:
                        if(nMinLength > 0)
                        {
                          nResult = findDuplicateIdOf(SheetPanel.this,sValue, nRow, nColumn);
                          if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 20)) {
                           nResult = -19;
                          }
                        }
                        break;
                    case 2:
                        if(nMinLength > 0)
                        {
                          nResult = findDuplicateIdOf(SheetPanel.this,sValue, nRow, nColumn);//find duplicate ID
                          if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 6)) {
                           nResult = -19;
                          }
                        }
                        break;
                    case 3:
                        if(nMinLength > 0)
                        {
                           try
                           {
                            Float.parseFloat(sValue);
                           }
                           catch (NumberFormatException ne)
                           {
                              nResult = -1;
                           }
                           if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 8)) {
                           nResult = -19;
                          }
                        }
                        break;
                    case 4:
                        if(nMinLength > 0)
                        {
                           try
                           {
                              Float.parseFloat(sValue);
                           }
                           catch (NumberFormatException ne)
                           {
                              nResult = -1;
                           }
                           if (nResult == 0 && BudgetUtil.hasMinLength(sValue, 10)) {
                            nResult = -19;
                          }
                        }
                        break;
                    default:
                        break;
                }
                setEditLock(FringeSetup.this,nResult);

                if(getEditLock(FringeSetup.this) != 0)
                {
                  setSelectedRow(FringeSetup.this,nRow);
                  setSelectedCol(FringeSetup.this,nColumn);
                }
                else
                {
                  setSelectedRow(FringeSetup.this, -1);
                  setSelectedCol(FringeSetup.this,-1);
                }
                setSelectedText(FringeSetup.this, sValue);
               return nResult;

            }

            /**
             * Same mapping as UnitValidator.formatValue, except that for -19 column 3 is named
             * Percent and column 4 Cutoff.
             */
            @Override
            public String formatValue(int nRow, int nColumn, int nError)
            {
              try {
                String szResult = "Error!";

                switch (nError)
                {
                  case -19:
                      StringBuffer strBuf = new StringBuffer();
                      strBuf.append("Exceeded the maximum length.\n");
                      strBuf.append("The maximum length for ");
                      if (nColumn == COL_NAME) strBuf.append("Name is 20");
                      else if (nColumn == COL_DESCRIPTION) strBuf.append("Description is 60");
                      else if (nColumn == COL_ID) strBuf.append("ID is 6");
                      else if (nColumn == COL_RATE) strBuf.append("Percent is 8");
                      else if (nColumn == COL_CUTOFF) strBuf.append("Cutoff is 10");
                      strBuf.append(".");
                      szResult = strBuf.toString();
                      break;
                  case -16:
                      szResult = MessageUtil.getSystemProperty("507");
                      break;
                  case -13:
                      szResult = MessageUtil.getSystemProperty("114");
                      break;
                  case -12:
                      szResult = MessageUtil.getSystemProperty("115");
                      break;
                  case -1:
                      szResult = MessageUtil.getSystemProperty("120");
                      break;
                  default:
                      break;
                }
                return szResult;
              }
              catch (ImportRuntimeException ex) {return null;}

            }

            @Override
            public int compareValues(int nRow, int nColumn, int nError)
            {
                return 2;
            }
        }

        /**
         * Delete key handler: if any selected range is whole rows, the key does nothing; otherwise
         * CellClipboard.clearCells empties the selected cells.
         */
        private class DeleteKeyAction extends AbstractAction
        {
          public SpreadsheetPanel sheet;


          public DeleteKeyAction(SpreadsheetPanel sheetArg)
          {
              sheet = sheetArg;
              log.debug("DeleteKeyAction(EPWorkSheetPanel epws) is initialized.");
          }

          @Override
          public void actionPerformed(ActionEvent event)
          {

              boolean isThereHeaders = false;
              CellRange2 selectedItems[] = sheet.getSelectedRows();
              for(int i = 0; i < selectedItems.length; i++)
              {
                  if(selectedItems[i].getType() == CellRange2.TYPE_ROWS)
                  {
                      isThereHeaders = true;
                      break;
                  }
              }

              if(!isThereHeaders)
              {
                 CellClipboard.clearCells(sheet);
              }
          }
        }
    }
    /**
     * Static accessors for the inner classes, each taking the owning FringeSetup explicitly. The
     * setters return the value assigned and fall back to null, 0 or false on CellRuntimeException.
     */
    public static int getSortColumn(FringeSetup x) { return x.sortColumn; }
    public static LoggerManager.LoggerWrapper getLogger() { return log; }

    public static SheetPanel getPercentSheet(FringeSetup x) { return x.percentSheet; }
    public static SheetPanel getUnitSheet(FringeSetup x) { return x.unitSheet; }

    public static void confirmCloseFor(FringeSetup x) { x.confirmClose(); }
    public static FringeDialog getDialogFor(FringeSetup x) { return x.dialog; }
    /**
     * Returns false, as if the commit had failed, when a CellRuntimeException escapes.
     */
    public static boolean commitIfValidFor(FringeSetup x, boolean b){
        try {
            return x.commitIfValid(b);
        }
        catch (CellRuntimeException e) {return false;}
    }

    public static SpreadsheetPanel fillSheetFor(FringeSetup x, SpreadsheetPanel sheet, char cCalcBasis, boolean b){
        try {
            return x.fillSheet(sheet, cCalcBasis, b);
        }
        catch (CellRuntimeException e) {return null;}
    }

    public static Color setSavedBackground(FringeSetup x, Color c){
        try {
            return x.savedBackground = c;
        }
        catch (CellRuntimeException e) {return null;}
    }

    public static SheetPanel setPercentSheet(FringeSetup x, SheetPanel panel){
        try {
            return x.percentSheet = panel;
        }
        catch (CellRuntimeException e) {return null;}
    }

    public static SheetPanel setUnitSheet(FringeSetup x, SheetPanel panel){
        try {
            return x.unitSheet = panel;
        }
        catch (CellRuntimeException e) {return null;}
    }

    public static TotalsPanel setTotalsPanel(FringeSetup x, TotalsPanel panel){
        try {
            return x.totalsPanel = panel;
        }
        catch (CellRuntimeException e) {return null;}
    }

    public static FringeToolBar setToolBar(FringeSetup x, FringeToolBar panel){
        try {
            return x.toolBar = panel;
        }
        catch (CellRuntimeException e) {return null;}
    }
    public static TotalsPanel getTotalsPanel(FringeSetup x) { return x.totalsPanel; }
    public static ButtonBar getButtonBar(FringeSetup x) { return x.buttonBar;}

    public static SpreadsheetPanel setActiveSheetFor(FringeSetup x, SpreadsheetPanel w){
        try {
            return x.activeSheet = w;
        }
        catch (CellRuntimeException e) {return null;}

    }

    public static void activateSheetFor(FringeSetup x, SheetPanel panel, int nSheetId){
        try {
            x.activateSheet(panel, nSheetId);
        }
        catch (CellRuntimeException e){}
    }

    public static Color getSavedBackground(FringeSetup x) { return x.savedBackground; }
    public static int getFocusedSheetId(FringeSetup x) { return x.focusedSheetId; }
    /**
     * Stores a validation result code; the validators call it on every check, passing or not.
     */
    public static int setEditLock(FringeSetup x, int n){
      try {
        return x.editLock = n;
      }
      catch (CellRuntimeException e) {return 0;}
    }
    public static int getEditLock(FringeSetup x) {return x.editLock; }

    public static int setSelectedRow(FringeSetup x, int n){
      try {
        return x.selectedRow = n;
      }
      catch (CellRuntimeException e) {return 0;}
    }

    public static int setSelectedCol(FringeSetup x, int n){
      try {
        return x.selectedCol = n;
      }
      catch (CellRuntimeException e) {return 0;}
    }

    public static String setSelectedText(FringeSetup x, String s){
          try {
            return x.selectedText = s;
          }
          catch (CellRuntimeException e) {return null;}
    }

    public static SpreadsheetPanel getActiveSheetFor(FringeSetup x) { return x.activeSheet; }
    public static WorkBook getWorkbook(FringeSetup x) { return x.workbook; }
    public static BudgetAppState getContext(FringeSetup x) { return x.context; }
    public static Report getBudget(FringeSetup x) { return x.budget; }
    public static FringeSetup getSelf(FringeSetup x) { return x.self; }
    public static ArrayList getDeletedIds(FringeSetup x) { return x.deletedIds; }
    public static FringeToolBar getToolBarFor(FringeSetup x) { return x.toolBar; }
    public static HashMap getUnitMap(FringeSetup x) { return x.unitMap; }
    /**
     * Sets or clears changed, the flag that decides whether updateBudget commits and whether
     * confirmClose asks before discarding.
     */
    public static boolean setChangedFlag(FringeSetup x, boolean b)
    {
        try {
            return x.changed = b;
        }
        catch (CellRuntimeException e) {return false;}
    }


    public static void refreshTotals(FringeSetup x) { x.updateTotals(); }
    public static ImageIcon getCutIcon() { return cutIcon; }
    public static ImageIcon getCopyIcon() { return copyIcon; }
    public static ImageIcon getPasteIcon() { return pasteIcon; }
    public static ImageIcon getInsertRowIcon() { return insertRowIcon; }
    public static ImageIcon getDeleteRowIcon() { return deleteRowIcon; }

   /**
    * Replaced on each show; disposeDialog detaches the one held here.
    */
   private SetupKeyCapture keyCapture;
   /**
    * Listens on the dialog for the keystroke that AcceleratorManager holds under SETUP_FRINGES and
    * treats it as a close request.
    */
   private class SetupKeyCapture extends EPCaptureKeyStroke
   {
     public SetupKeyCapture(Container dialog)
     {
       super(dialog,
             AcceleratorManager.getInstance().lookupKeyStroke("SETUP_FRINGES").
             getKeyCode(), AcceleratorManager.getInstance()
             .lookupKeyStroke("SETUP_FRINGES").getModifiers());
     }

     /**
      * Runs the same close path as the close box and Cancel, so unsaved edits are confirmed first.
      */
     public void captureKeyStroke(KeyEvent e)
     {
       try {
           confirmCloseFor(FringeSetup.this);
         }
         catch (CellRuntimeException ex) {}
     }
    }

    /**
     * OK and Cancel handlers; outside view-only mode both save the dialog bounds and both sheets'
     * column widths before acting.
     */
    private class ButtonBar extends ButtonBarPanel
    {
        public ButtonBar()
        {
            // Cancel takes the confirmClose path, which restores savedItems and may ask before
            // discarding.
            this.cancelButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try {
                            log.info("Cancel action is performed.");
                            EPProperties epprops = EPProperties.getInstance();
                            epprops.saveDialogBounds("FRINGE_DIALOG", FringeSetup.this.getDialog());
                            epprops.saveColumnWidths("FRINGE_DIALOG_PER", getPercentSheet(FringeSetup.this).
                                                     getSheet().getTable().getColumnModel());
                            epprops.saveColumnWidths("FRINGE_DIALOG_UNIT", getUnitSheet(
                                    FringeSetup.this).getSheet().getTable().
                                                     getColumnModel());
                            confirmCloseFor(FringeSetup.this);
                        }
                        catch (CacheRuntimeException ex) {}
                    }
                });

            // In view-only mode, OK disposes the window without committing or saving the layout.
            this.okButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent event)
                    {

                       log.info("OK action is performed.");
                       if(BudgetMenuBar.isViewOnly())
                       {
                          getDialogFor(FringeSetup.this).dispose();
                       }
                       else
                       {
                         EPProperties epprops = EPProperties.getInstance();
                         epprops.saveDialogBounds("FRINGE_DIALOG", FringeSetup.this.getDialog());
                         epprops.saveColumnWidths("FRINGE_DIALOG_PER", getPercentSheet(FringeSetup.this).
                                                        getSheet().getTable().getColumnModel());
                         epprops.saveColumnWidths("FRINGE_DIALOG_UNIT", getUnitSheet(
                            FringeSetup.this).getSheet().getTable().
                                                        getColumnModel());
                        // After a successful commit with exit, both sheets are refilled from the
                        // budget, the flat sheet first.
                        if (commitIfValidFor(FringeSetup.this,true))
                        {
                            fillSheetFor(FringeSetup.this, getUnitSheet(FringeSetup.this).getSheet(), getUnitSheet(FringeSetup.this).getCalcBasis(), false);
                            fillSheetFor(FringeSetup.this, getPercentSheet(FringeSetup.this).getSheet(), getPercentSheet(FringeSetup.this).getCalcBasis(), false);
                        }
                      }
                    }
                });
        }
    }

    public SpreadsheetPanel getActiveSheet()
    {
        return activeSheet;
    }

    public void setActiveSheet(SpreadsheetPanel sheet)
    {
        try {
            activeSheet = sheet;
        }
        catch (CellRuntimeException e) {}
    }

    /**
     * Commit path for OK, which closes, and Recalculate, which stays open. cancelChanges is false,
     * so a failed required-row check always shows its message.
     */
    private final boolean commitIfValid(boolean bExitDialog)
    {
        try {
            return updateBudget(bExitDialog, false);
        }
        catch (CellRuntimeException e) {return false;}
    }

    /**
     * Commits the sheets into the budget when changed is set and every check passes. Returns false
     * when a required-row check fails or an InvalidException occurs. The edit lock is checked
     * first, then the percent and flat required rows. Deletions are then marked, and changed ids
     * are collected from the stored fringes before processSheet writes the rows. Only then is the
     * budget recalculated and, with bExitDialog, the dialog hidden. changed stays set unless the
     * dialog is hidden.
     */
    private final boolean updateBudget(boolean bExitDialog, boolean cancelChanges)
    {
        boolean bResult = true;
        log.info("updateBudget(boolean bExitDialog, boolean cancelChanges) method is called.");
        if(activeSheet != null)
            activeSheet.isEditing();
        try {
            // With nothing changed the budget is left alone, and the dialog only hides when asked
            // to.
            if(changed)
            {
                if(isEditValid())
                {
                    // The percent sheet is checked first, and the flat sheet only if it passes.
                    // The failure message names columns 0 and 3 of the active sheet for percent,
                    // and columns 0, 3 and 4 for flat.
                    if(validateRequiredRows(percentSheet))
                    {

                        if(validateRequiredRows(unitSheet))
                        {
                            budget.setModified(true);

                            //process removed budget items
                            for(int i = 0; i < deletedIds.size(); i++)
                            {
                                // Each deleted sequence number is marked in BudgetDataManager
                                // before the surviving rows are written back.
                                BudgetDataManager.markFringeDeleted(
                                     ((Integer)deletedIds.get(i)).intValue(), true);
                            }

                            // Filled by collectChangedIds with the numbers of fringes whose rows
                            // differ from the stored values.
                            BitSet changes = new BitSet();
                            collectChangedIds(percentSheet, changes);
                            collectChangedIds(unitSheet, changes);

                            // Each typed row is handed to budget.addFringe under its sequence
                            // number, percent sheet first.
                            processSheet(percentSheet);
                            processSheet(unitSheet);

                            // markChanged and the extra recalculation run only when some stored
                            // fringe was altered; the recalculation with true runs on every
                            // commit.
                            if (fringeChanged) {
                                BudgetDataManager.markChanged(changes);
                                BudgetCalculator.recalculateFromIndex(false, 1);
                            }

                            BudgetCalculator.recalculateFromIndex(true, 1);

                            ApplyFringeDialog fringeDialog = BudgetAppState.getInstance().
                                getStatusBar().getBudgetMenu().
                                getVisibleFringesDialog();
                            // A visible fringes dialog returned by getVisibleFringesDialog, if
                            // any, gets setDocumentAndRefresh with this budget.
                            if (fringeDialog != null) {
                                fringeDialog.setDocumentAndRefresh(budget, true);
                            }

                            if(bExitDialog)
                            {
                                FringeDialog.hideDialogFor(dialog);
                            }
                        }
                        else if(!cancelChanges)
                        {
                            String szMessage = activeSheet.getColumnName(0) + ", " + activeSheet.getColumnName(3) + ", and " +
                                activeSheet.getColumnName(4)+" are required.  Please complete your entry on the highlighted row";

                            JOptionPane.showMessageDialog(dialog, szMessage,
                                                          "Required Reminder",
                                                          JOptionPane.ERROR_MESSAGE);
                            bResult = false;


                        }
                    }
                    else if(!cancelChanges)
                    {
                         String szMessage = activeSheet.getColumnName(0) +  ", and " +
                                activeSheet.getColumnName(3) + " are required.  Please complete your entry on the highlighted row";

                        JOptionPane.showMessageDialog(getFringeDialog(), szMessage,
                                                      "Required Reminder",
                                                      JOptionPane.ERROR_MESSAGE);
                        bResult = false;

                    }
                }
                else
                {

                   // The printing flag is up while the rejected text is written back and selected,
                   // so the validators and the change listener, if triggered, skip their work. It
                   // is lowered before editCellAt, so the reopened edit is validated normally.
                   context.setPrinting(true);

                   activeSheet.requestFocus();
                   activeSheet.setCellValue(selectedRow, selectedCol, selectedText);
                   activeSheet.selectCells(true, selectedRow, selectedCol, selectedRow, selectedCol);

                   context.setPrinting(false);
                   activeSheet.getTable().editCellAt(selectedRow, selectedCol);
                }
            }
               else
               {
                  if(bExitDialog)
                  {
                     FringeDialog.hideDialogFor(dialog);
                  }
               }
          }
           catch (InvalidException ex)
           {
                       // The commit is abandoned with false, and the error is logged and shown.
                       bResult = false;
                       log.error(
                       "DelAction - Error[113]");
               MessageUtil.showErrorDialog(self.dialog, ex,
                       "DelAction", "113",
                       MessageUtil.getSystemProperty("113"));

           }


        return bResult;
    }

    /**
     * Puts into changes the sequence number of every type-1 row whose stored fringe differs from
     * the row, setting fringeChanged for each. Rows of other types, rows without a seq number and
     * numbers with no stored fringe are skipped. BudgetDataManager.resetChanges is called at the
     * start of each call, so once per sheet. An InvalidException is printed and ends the scan.
     */
    private final void collectChangedIds(SheetPanel sheetPanel, BitSet changes) {
        // collect the seq numbers of edited fringes into the changed BitSet
        try {
                SpreadsheetPanel sheet = sheetPanel.getSheet();
                ColumnIndexes ndx     = new ColumnIndexes(sheetPanel.getCalcBasis());
                BudgetDataManager.resetChanges();

                for (int i = 0; i < sheet.getNbrRows(); i++) {
                    String szType = sheet.getCellValue(i, ndx.typeCol);
                    if (szType == null || szType.length() == 0 ||
                        Integer.parseInt(szType) != 1)
                    {
                        continue;
                    }

                    String szSeqNo = sheet.getCellValue(i, ndx.seqCol);
                    if (szSeqNo == null || szSeqNo.length() == 0)
                    {
                        continue;
                    }

                    int nSeqNo = Integer.parseInt(szSeqNo);
                    Fringe fringe = budget.getFringe(nSeqNo);
                    if (fringe == null) continue;
                    // Name first, then ID. A stored null ID differs from any non-null cell; a
                    // stored ID differs from a null cell or from unequal text.
                    if (! (fringe.getName().equals(sheet.getCellValue(i,
                        ndx.nameCol)))) {
                        changes.set(nSeqNo);
                        fringeChanged = true;
                    }
                    else {
                        if (fringe.getIdentifier() == null) {
                            if (sheet.getCellValue(i, ndx.idCol) != null) {
                                changes.set(nSeqNo);
                                fringeChanged = true;
                            }
                        }

                        else {
                            if (fringe.getIdentifier() != null) {
                                if (sheet.getCellValue(i, ndx.idCol) != null) {
                                    if (! (fringe.getIdentifier().equals(sheet.
                                        getCellValue(i, ndx.idCol)))) {
                                        changes.set(nSeqNo);
                                        fringeChanged = true;
                                    }
                                }
                                else {
                                    changes.set(nSeqNo);
                                    fringeChanged = true;
                                }
                            }
                        }
                    }
                    // The cutoff is compared as text against the String.valueOf form of the stored
                    // value. Only when it matches is a percent fringe's fraction times 100
                    // compared with the rate cell as a float.
                    if (! String.valueOf(fringe.getCutoff()).equals(sheet.getCellValue(
                                i, ndx.cutoffCol))) {
                    changes.set(nSeqNo);
                    fringeChanged = true;
                }
                else if (fringe instanceof PercentFringeEntry
                    && ( (PercentFringeEntry) fringe).getPercent() * 100.0f
                        != Float.parseFloat(sheet.getCellValue(i, ndx.rateCol))) {
                    changes.set(nSeqNo);
                    fringeChanged = true;
                }
                // For flat fringes the rate is compared as a float; when it matches, the unit
                // detail's name is compared with the unit cell's full text.
                if (fringe instanceof RateItem) {
                    if ( ( (RateItem) fringe).getRate() != Float.parseFloat(
                        sheet.getCellValue(i, ndx.rateCol))) {
                        changes.set(nSeqNo);
                        fringeChanged = true;
                    }
                    else if (( (RateItem) fringe).getDetail() != null
                        && ! ( (RateItem) fringe).getDetail().getName().equals(
                           sheet.getCellValue(i, ndx.unitCol)))
                    {
                        changes.set(nSeqNo);
                        fringeChanged = true;
                    }
               }
           }
       }
       catch (InvalidException ex) {
           ex.printStackTrace();
       }
    }

    /**
     * Writes one sheet's rows into the budget using that sheet's column layout.
     */
    private final void processSheet(final SheetPanel sheetWrapper) throws InvalidException
    {
        if(EPBudgeting.verbose)
        {
           System.out.println("Processing Fringe... ");
        }
        saveSheetRows(sheetWrapper.getSheet(),
                      new ColumnIndexes(sheetWrapper.getCalcBasis()),
                      sheetWrapper.getCalcBasis());
    }

    /**
     * Turns each row of type 0, 1 or 2 into a fringe object and hands it to budget.addFringe under
     * its sequence number. Rows of any other type, including 4, or with no type are skipped, and
     * the row's position i is passed to the constructor along with the number.
     * validateRequiredRows has already refused typed rows that are only partly filled, so a row
     * past the emptiness test has its rate for Float.parseFloat.
     */
    private final void saveSheetRows(SpreadsheetPanel sheet, ColumnIndexes ndx,
                                     char cCalcBasis) throws InvalidException
    {
        for (int i = 0; i < sheet.getNbrRows(); i++)
        {
            String szType = sheet.getCellValue(i, ndx.typeCol);
            if (szType == null || szType.length() == 0)
            {
                continue;
            }
            if (Integer.parseInt(szType) != 0 &&
                Integer.parseInt(szType) != 1 &&
                Integer.parseInt(szType) != 2)
                {
                    continue;
                }

            int nSeqNo = 0;
            String seqNoStr = sheet.getCellValue(i, ndx.seqCol);
            // An empty seq cell marks a row that has no fringe yet, so it takes the next sequence
            // number of the budget that no fringe holds (a loaded budget counts again from 1).
            if (seqNoStr == null || seqNoStr.trim().length() == 0)
            {
                do {
                    nSeqNo = budget.nextSequence();
                } while (budget.getFringe(nSeqNo) != null);
            }
            else
            {
                if(budget.getFringe(nSeqNo) != null && Integer.parseInt(szType) == 0) {
                  nSeqNo = budget.nextSequence();
                  seqNoStr = nSeqNo + "";
                }
                // The number in the seq cell is used as the fringe's key.
                nSeqNo = Integer.parseInt(seqNoStr);

            }



            String szName = (sheet.getCellValue(i, ndx.nameCol) == null) ? null : sheet.getCellValue(i, ndx.nameCol).trim();
            String szPercent = (sheet.getCellValue(i, ndx.rateCol) == null) ? null : sheet.getCellValue(i, ndx.rateCol);
            String szCategory = null;

            // A percent row with neither name nor rate, or a flat row with neither name, rate nor
            // unit, is skipped.
            if(cCalcBasis == 'P')
            {
                if(szName == null && szPercent == null)
                  continue;
            }
            else{
                   String szUnits = sheet.getCellValue(i, ndx.unitCol);
                   if (szUnits != null)
                   {
                     // The unit word is the second word of the unit cell, so 'per hour' gives
                     // 'hour'.
                     String[] parts = szUnits.split(" ");
                     szCategory = (parts.length > 1) ? parts[1] : szUnits;
                   }

                   if(szName == null && szPercent == null && szCategory == null)
                      continue;
            }

            if (cCalcBasis == 'P')
            {
                // The rate cell holds a percentage, so '6.2' is stored as 6.2 / 100, about 0.062.
                // The cutoff is the cell's numeric value.
                float percent = Float.parseFloat(szPercent)/100;
                double dCutoff = sheet.getNumericValue(i, ndx.cutoffCol);
                PercentFringeEntry entry = new PercentFringeEntry(
                    szName, sheet.getCellValue(i, ndx.descCol),
                    0.0, sheet.getCellValue(i, ndx.idCol),
                    dCutoff, percent, i, nSeqNo);

                budget.addFringe(nSeqNo, entry);
            }
            else
            {
               // A flat row takes its cutoff from the cutoff column through parseAmount, or 0.0
               // when empty. Its unit comes from the unit map under the key findUnitKey returns
               // for the unit word, and an unknown unit gives a null unit detail. The rate is
               // parsed with no division by 100.
               String szAmount = sheet.getCellValue(i, ndx.cutoffCol);

               szCategory = UnitSetupDialogController.findUnitKey(unitMap, szCategory);

               float nRate = Float.parseFloat(szPercent);

               RateItem rateItem = new RateItem(szName,
                   sheet.getCellValue(i, ndx.descCol), 0.0,
                   sheet.getCellValue(i, ndx.idCol),
                   (szAmount != null && !(szAmount.equals(""))) ? BudgetUtil.
                       parseAmount(szAmount) : 0.0, nRate,
                   unitMap.get(szCategory), i, nSeqNo);
                   budget.addFringe(nSeqNo, rateItem);

            }

        }
    }

    /**
     * True only while the last validation passed.
     */
    private final boolean isEditValid()
    {
        boolean valid = true;
        if(editLock != 0)
        {
          valid = false;
        }
        return valid;
    }

    /**
     * Every row with a type is checked, since a cell cleared with the Delete key leaves its row's
     * type as it was. A row that is partly filled fails: on the percent sheet name or rate is
     * missing, on the flat sheet name, rate or unit is missing, while some other cell holds data.
     * The first failing row is selected and the check stops there. Rows that are fully empty or
     * complete keep their type.
     */
    private final boolean validateRequiredRows(SheetPanel wrapper) throws InvalidException
    {
      boolean valid = true;
      SpreadsheetPanel sheet = wrapper.getSheet();
      // Each checked sheet takes focus in turn, so after a full check the flat sheet holds it.
      sheet.requestFocus();
      ColumnIndexes ndx     = new ColumnIndexes(wrapper.getCalcBasis());

      for (int i = 0; i < sheet.getNbrRows(); i++)
      {
          String szType = sheet.getCellValue(i, ndx.typeCol);
          if( (szType != null) && (szType.trim().length() > 0))
          {
                 if(sheet.getTitle()=="Fringe Benefits by Percentage")
                  {
                     // a row with only some of its cells filled in is incomplete
                     if ((sheet.getCellValue(i,ndx.nameCol) == null || sheet.getCellValue(i, ndx.rateCol) == null)
                         && (sheet.getCellValue(i, ndx.nameCol) != null || sheet.getCellValue(i, ndx.rateCol) != null
                             || sheet.getCellValue(i, ndx.descCol) != null || sheet.getCellValue(i, ndx.idCol) != null
                             || sheet.getCellValue(i, ndx.cutoffCol) != null))
                     {
                         valid = false;
                         sheet.selectRows(true, i,i);
                         break;
                     }
                     else
                     {
                         // A passing row has its type written back unchanged and its selection
                         // cleared.
                         sheet.setCellValue(i, ndx.typeCol, szType);
                         sheet.selectRows(false,i,i);
                     }
                 }
                 else
                 {
                      if ((sheet.getCellValue(i,ndx.nameCol) == null || sheet.getCellValue(i, ndx.rateCol) == null ||
                            sheet.getCellValue(i, ndx.unitCol) == null)
                          && (sheet.getCellValue(i, ndx.nameCol) != null || sheet.getCellValue(i, ndx.rateCol) != null
                              || sheet.getCellValue(i, ndx.unitCol) != null || sheet.getCellValue(i, ndx.descCol) != null
                              || sheet.getCellValue(i, ndx.idCol) != null || sheet.getCellValue(i, ndx.cutoffCol) != null))
                      {
                         valid = false;
                         sheet.selectRows(true, i,i);
                         break;
                      }
                      else
                      {
                          sheet.setCellValue(i, ndx.typeCol, szType);
                          sheet.selectRows(false,i,i);
                      }
                 }

          }

      }
      return valid;

    }

    /**
     * Display values of one stored fringe, carried from fillSheet to writeRows. rate is the stored
     * value, a fraction for percentages, and total is the stored amount.
     */
    private class FringeRow
    {
      public Object name          = null;
      public Object description   = null;
      public Object id            = null;
      public float  rate          = 0;
      public Object unit          = null;
      public Object cutoff        = null;
      public Object number        = null;
      public double total         = 0;


    }//class end

    /**
     * Column positions for one basis. Percent: name 0, description 1, ID 2, rate 3, cutoff 4,
     * amount 5, type 6, seq 7. Flat: the unit takes 4, followed by cutoff 5, amount 6, type 7 and
     * seq 8. Any letter other than 'P' gives the flat layout.
     */
    class ColumnIndexes
    {
      public int    nameCol = 0;
      public int    descCol = 0;
      public int    idCol   = 0;
      public int    rateCol = 0;
      /**
       * 1000 stands for no unit column; the percent layout keeps it, and CellEditListener tests
       * for it.
       */
      public int    unitCol = 1000;
      public int    cutoffCol = 0;
      public int    amountCol = 0;
      public int    typeCol = 0;
      public int    seqCol  = 0;


      public ColumnIndexes (char cCalcBasis)
      {
          if(cCalcBasis == 'P')
          {
              nameCol    = COL_NAME;
              descCol    = COL_DESCRIPTION;
              idCol      = COL_ID;
              rateCol    = COL_RATE;
              cutoffCol  = COL_CUTOFF;
              amountCol  = COL_AMOUNT;
              typeCol    = COL_TYPE;
              seqCol     = COL_SEQ;
          }
          else{
              nameCol    = COL_NAME;
              descCol    = COL_DESCRIPTION;
              idCol      = COL_ID;
              rateCol    = COL_RATE;
              unitCol    = COL_CUTOFF;
              cutoffCol  = COL_AMOUNT;
              amountCol  = COL_TYPE;
              typeCol    = COL_SEQ;
              seqCol     = COL_SCRATCH;
          }
      }
  }//class ends

  /**
   * Three label pairs showing the percentage total, the flat total and their sum, laid out as one
   * Row of three boxes; updateTotals sets the values.
   */
  private class TotalsPanel extends JPanel
  {
      private TextLabel percentValue;
      private TextLabel flatValue;
      private TextLabel totalValue;

      public TotalsPanel()
      {
          log.debug("TotalPanel is initialized.");

          percentValue = new TextLabel();
          flatValue    = new TextLabel();
          totalValue   = new TextLabel();

          TextLabel percentLabel = new TextLabel("by Percentage : ");
          TextLabel flatLabel    = new TextLabel("by Flat Rate : ");
          TextLabel totalLabel   = new TextLabel("Total Fringes : ");

          percentLabel.setForeground(Color.black);
          flatLabel.setForeground(Color.black);
          totalLabel.setForeground(Color.black);
          percentValue.setForeground(Color.black);

          flatValue.setForeground(Color.black);
          totalValue.setForeground(Color.black);




          setBorder(EPUI.createTitledBorder("Totals"));

          Box top = Box.createHorizontalBox();

          top.add(percentLabel);
          top.add(percentValue);

          Box middle = Box.createHorizontalBox();
          middle.add(flatLabel);
          middle.add(flatValue);

          Box bottom = Box.createHorizontalBox();
          bottom.add(totalLabel);
          bottom.add(totalValue);

          Row row = new Row(top, middle, bottom);
          row.makePanel(this);
      }

      public static TextLabel getPercentValue(TotalsPanel x) { return x.percentValue; }
      public static TextLabel getFlatValue(TotalsPanel x) { return x.flatValue;}
      public static TextLabel getTotalValue(TotalsPanel x) { return x.totalValue;}
  }

  /**
   * Activates the sheet of the given basis unless it is already the focused one (id 8 for percent,
   * 9 for flat). The other panel goes back to the saved background and a non-busy state. In this
   * class it is called by the row menu before it shows and by each cell edit before it lands.
   */
  public void onSheetFocus(char cCalcBasis)
  {
      if(cCalcBasis == 'P')
      {
        if(focusedSheetId != 8)
        {
          activateSheet(percentSheet, 8/*percent sheet id*/);
          unitSheet.setBackground(savedBackground);
          unitSheet.setBusy(false);
          if(EPBudgeting.verbose)
          {
            System.out.println("Focust Gained : " +getPercentTitle());
          }
        }
      }
      else
      {
        if(focusedSheetId != 9)
        {
          activateSheet(unitSheet, 9/*unit sheet id*/);
          percentSheet.setBackground(savedBackground);
          percentSheet.setBusy(false);
          if(EPBudgeting.verbose)
          {
            System.out.println("Focust Gained : " +getFlatTitle());
          }
        }
      }
  }

  /**
   * Makes a panel the active one: gray background, focusedSheetId, activeSheet and busy, then
   * focus on its sheet. A null panel changes nothing. The other panel is left alone, and callers
   * reset it.
   */
  private final void activateSheet(SheetPanel wrapper, int nSheetId)
  {
      if(wrapper != null)
      {
         wrapper.setBackground(Color.gray);
         focusedSheetId = nSheetId;
         activeSheet = wrapper.getSheet() ;
         wrapper.setBusy(true);
         if(activeSheet != null)
         {
            activeSheet.requestFocus();
         }
      }
  }

  /**
   * Close path for the close box, Cancel and the setup keystroke. With no changes, the budget gets
   * savedItems back and the dialog hides. With changes the user is asked. Yes restores savedItems,
   * resizes each sheet to the number of saved entries of its class, refills both from
   * snapshotItems and hides. No keeps the dialog open with focus on the active sheet.
   */
  private final void confirmClose()
  {
      try {
          if(!changed)
          {
              budget.setFringes(savedItems);

              FringeDialog.hideDialogFor(dialog);
          }
          else
          {
              int iResult = JOptionPane.showConfirmDialog(null, MessageUtil.cancelChangesMessage("Fringe"), "Change Reminder", JOptionPane.YES_NO_OPTION);

              if(iResult == JOptionPane.YES_OPTION)
              {
                  budget.setFringes(savedItems);
                  BudgetUtil.resizeRows(SheetPanel.getSheetOf(percentSheet), countItemsOf(PercentFringeEntry.class));
                  BudgetUtil.resizeRows(SheetPanel.getSheetOf(unitSheet), countItemsOf(RateItem.class));

                  fillSheet(percentSheet.getSheet(), percentSheet.getCalcBasis(), true);
                  fillSheet(unitSheet.getSheet(), unitSheet.getCalcBasis(), true);
                  FringeDialog.hideDialogFor(dialog);
              }
              else if(activeSheet != null)
              {
                  activeSheet.requestFocus();
              }
          }
      }
      catch (CellRuntimeException e) {}
  }

  /**
   * Counts saved entries whose class is exactly c, unlike the instanceof counts in show, so an
   * instance of a subclass is not counted.
   */
  private final int countItemsOf(Class c)
    {
      int nCount = 0;
      for (int i = 0; i < savedItems.capacity(); i++)
      {
          Object o = savedItems.get(i);
          if ( (o != null)
              &&
              ( (o.getClass()).equals(c)))
          {
              nCount++;
          }
      }
      return nCount;
    }

  /**
   * Shows both totals and their sum with the number format from createNumberFormat(0, 0); a
   * CellRuntimeException leaves the labels as they were.
   */
  private final void updateTotals()
  {
      try {
          NumberFormat dFmt = BudgetUtil.createNumberFormat(0, 0);

          TotalsPanel.getPercentValue(totalsPanel).setText(dFmt.format(percentTotal));
          TotalsPanel.getFlatValue(totalsPanel).setText(dFmt.format(flatTotal));
          TotalsPanel.getTotalValue(totalsPanel).setText(dFmt.format(percentTotal +
              flatTotal));
      }
      catch (CellRuntimeException e){}

  }

  /**
   * Removes the first entry equal to seqNo; Integer equality is by value, so any Integer with the
   * same number matches.
   */
  private final void removeDeletedId(Integer seqNo)
  {
      try {
          for(int i = 0; i < deletedIds.size(); i++)
          {
              Object testId = deletedIds.get(i);
              if(testId.equals(seqNo))
              {
                  deletedIds.remove(i);
                  break;
              }
          }
      }
      catch (CellRuntimeException e){}

  }

    /**
     * Builds a fresh unit setup controller on each call and shows its dialog over the main frame,
     * passing the application's status text.
     */
    public void openUnitEditor()
    {
      try {
          UnitSetupDialogController unitSetup = new UnitSetupDialogController();
          BudgetAppState cpn = BudgetAppState.getInstance();

          unitSetup.show(cpn.getMainFrame(), cpn.getStatusText());
          unitSetup.packDialog();
          unitSetup.setDialogVisible(true);
      }
      catch (CellRuntimeException e){}
    }

/**
 * Adds a fixed set of disabled percent fringes. The first column of each row is the name and the
 * third the ID, as in the setup dialog. Empty cells are skipped, and the percent is divided by 100,
 * so "6.2" becomes 0.062f. A value that fails to parse is stored as 0 and the error is printed. An
 * empty item array is created first if the document has none.
 */
public static void addDefaultFringes(Report doc)
    {
        // Columns are name, description, ID, percent and cutoff. Medicare, for example, gets 1.45
        // / 100, about 0.0145, and a cutoff parsed from 135000. Every description and ID here is
        // empty, so neither is set.
        String[][] defaultArray   =
                              {   {"FICA",   "",                  "",                 "6.2",   "62700"},
                                          {"FUI",    "",                 "",                 "0.8",     "7000"},
                                          {"SUI",    "",                 "",                 "5.0",     "7000"},
                                          {"Workmen's Comp",  "",        "",                 "3.98",    "0"},
                                          {"Payroll Svc.",    "",        "",                 "0.5",     "0"},
                                          {"Medicare",        "",        "",                 "1.45",    "135000"},
                                          {"Overtime Allow",  "",        "",                 "12.0",    "0"},
                                          {"States Sales Tax","",        "",                 "8.25",    "0"}
                                        };

        // A document without a fringe array gets an empty one first, so addFringe has an array to
        // put the entries in.
        if(doc.getFringes() == null)
        {
          doc.setFringes( new SparseObjectArray());
        }

        Object flat = null;
        int parentCol = 0;
        int descCol = 1;
        int subCol = 2;
        int percentCol = 3;
        int cutoffCol = 4;
        int nextSequenceNo = 0;

          for (int i = 0; i < defaultArray.length; i++)
        {
            PercentFringeEntry row = new PercentFringeEntry();
            // Each default is created disabled.
            row.setEnabled(false);

            for (int j = 0; j < defaultArray[i].length; j++)
              {

                 switch (j)
                 {
                      case 0: row.setName(defaultArray[i][j]);
                              break;
                      case 1: if (!(defaultArray[i][j].equals("")))
                                  row.setDescription(defaultArray[i][j]);
                              break;
                      case 2: if (!(defaultArray[i][j].equals("")))
                                  row.setIdentifier(defaultArray[i][j]);
                              break;
                      case 3: if (!(defaultArray[i][j].equals("")))
                              {
                              try
                              {
                                  row.setPercent(Float.parseFloat(defaultArray[i][j])/100);
                              }
                              catch (Exception e)
                              {
                                   row.setPercent((float)0.0);
                                   e.printStackTrace(System.err);
                              }
                          }
                              break;
                       case 4: if (!(defaultArray[i][j].equals("")))
                              {
                              try
                              {
                                   row.setCutoff(BudgetUtil.parseAmount(defaultArray[i][j]));
                              }
                              catch (Exception e)
                              {
                                   row.setCutoff(0.0);
                                   e.printStackTrace(System.err);
                              }
                          }
                              break;
                       default:
                              break;
                  }
              }

              // Each default takes the document's next sequence number as both its bit number and
              // its key in the fringe array.
              int seqNo = doc.nextSequence(); //setup a new sequence no
              row.setBitNo(seqNo);
              doc.addFringe(seqNo, row);
       }
    }

}
