/*
 * Runs a modal Setup Currencies dialog that shows the report's currencies as rows of a spreadsheet
 * sheet. The user can edit, add, delete, copy and paste rows, and pick one base currency and one
 * conversion currency. open saves the currency map and a deep copy of its values, then fills the
 * sheet through populateRows; the dialog is built on the first open and reused by later ones. Cell
 * edits pass through CellEditValidator, which records lastValidation, and through
 * CellUpdateListener, which sets the shared changed and refreshRequired flags. OK and the
 * toolbar's setup button call updateBudget, which validates rows, rewrites the registry in
 * writeLineItems, detaches deleted currencies and recalculates the budget. Cancel, the window
 * close button and the setup accelerator go through cancelAndClose, which puts the saved state
 * back.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPRadioButton;
import com.bradania.ui.EPUI;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Hands out the CurrencyDialog held in dialog, which stays null until open has run once. The outer
 * class owns the sheet, the registry, the saved copies and the flags; the inner dialog reads and
 * writes them through its setup reference.
 */
public class CurrencySetup implements DialogProvider
{
   @Override
   public JDialog getDialog()
   {
      return dialog;
   }

   /**
    * Initializes the fields for the Setup Currencies dialog.
    */
   public void open(JFrame frame, String documentName)
   {
      try
      {
         logger.debug("Currency is initialized.");
         // New button groups are made on each open, so radios created by this fill never share a
         // group with radios left from an earlier open.
         baseGroup = new ButtonGroup();
         convGroup = new ButtonGroup();
         // The registry and currencyCount must be set before the dialog is built, because the
         // CurrencyDialog constructor calls initSheet, which sizes the sheet from currencyCount.
         currencyList = new ItemRegistry(settings.getCurrencies());
         // HashMap.clone is shallow. cancelAndClose puts this map back, which restores the set of
         // currencies; its entries are the same objects the registry holds, so their values are put
         // back from the deep copy of buildCurrencyCopy.
         currencyMap = (HashMap) settings.getCurrencies().clone();
         currencyCount = currencyList.size();

         if(dialog == null)
            dialog = new CurrencyDialog(frame, documentName);
         else
         {
            // Reuse path: lowering the update depth and setting the printing flag bracket the
            // refill. While printing is set, CellUpdateListener ignores cell changes and
            // CellEditValidator returns 0 at once, so writing stored values neither marks the
            // dialog changed nor raises errors. Both are undone in reverse order below.
            sheetData.adjustUpdateDepth(false);
            budgetSession.setPrinting(true);
            dialog.setTitle("Setup Currencies for " + documentName);

            // Leaves one row per currency plus a trailing blank row for a new entry. For example,
            // 3 currencies give 4 rows: populateRows fills rows 0 to 2 through each currency's
            // sequence number, and row 3 is cleared here.
            BudgetUtil.resizeRows(sheet, currencyList.size() + 1);
            BudgetUtil.clearRow(sheet, sheet.getNbrRows() - 1);

            populateRows(false);
            // populateRows only adds widgets to rows it fills, so the trailing blank row gets its
            // radios and check box here.
            addRowControls(sheet.getNbrRows() - 1);
            sheet.selectCell(sheet.getNbrRows() - 1, COL_NAME);

            budgetSession.setPrinting(false);
            sheetData.adjustUpdateDepth(true);
         }

         // The key listener from an earlier open is taken off the sheet and the dialog before a
         // new one is made, so only one stays attached.
         if(keyStroke != null)
         {
            BudgetUtil.removeKeyListenerRecursive(sheet, keyStroke);
            BudgetUtil.removeKeyListenerRecursive(dialog, keyStroke);
         }
         keyStroke = new SetupKeyStroke(dialog);
         // In both the first-open and reuse paths, configureSheet runs after the rows are filled.
         // buildCurrencyCopy comes last and clears changed.
         configureSheet();
         buildCurrencyCopy();
      }
      catch(GuardException exc){}
   }

   /**
    * Builds a deep copy of the currencies, keyed by position.
    */
   private final void buildCurrencyCopy()
   {
      // Copies the registry's values in its iteration order. Because populateRows places each
      // currency at its own sequence number, and cancelAndClose matches copies by name, the
      // positional keys never decide a row or a match.
      try
      {
         changed = false;
         Object[] currencies = new Object[currencyList.size()];
         Iterator itr = currencyList.valueIterator();

         int i = 0;
         // The loop is bounded by size() and pulls one value per step, so it expects the iterator
         // to yield exactly size() values.
         while(i < currencyList.size())
         {
            currencies[i] = itr.next();
            i++;
         }
         // A deep copy is needed because writeLineItems changes the registry's CurrencyFormat
         // objects in place. This copy keeps their field values as they were at open, for
         // cancelAndClose to put back and for populateRows(true) on cancel.
         Object[] cpyArr = BudgetUtil.deepCopyArray(currencies);
         // Keys are positions as strings. With three currencies the map holds "0", "1" and "2".
         currencyMapCopy = new HashMap<>(cpyArr.length);

         for(int j = 0; j < cpyArr.length; j++)
            currencyMapCopy.put(String.valueOf(j), (CurrencyFormat)cpyArr[j]);
      }
      catch(GuardException ex){}
   }

   /**
    * Opens the dialog and adds a currency with the given name to the sheet's last row.
    */
   public void addCurrency(JFrame frame, String documentName, String symbol)
   {
      try
      {
         // open runs first, so the sheet has been refilled and its trailing blank row is ready to
         // take the new currency.
         open(frame, documentName);
         CurrencyFormat currency = new CurrencyFormat();
         currency.setName(symbol);
         currencyList.add(currency);

         // The code cell gets the symbol as well. writeLineItems and hasUnsavedChanges then treat
         // the row as one with a stored code and look it up in the registry, instead of treating
         // it as a blank new row.
         sheet.setCellValue(sheet.getNbrRows() - 1, COL_NAME, symbol);
         sheet.setCellValue(sheet.getNbrRows() - 1, COL_CODE, symbol);
         // Moves the focus to the description cell, so the user carries on from the name already
         // filled in.
         sheet.selectCell(sheet.getNbrRows() - 1, COL_DESCRIPTION);
      }
      catch(GuardException ex){}
   }

   /**
    * Centers the dialog on the screen.
    */
   public void centerDialog()
   {
      try { EPUI.center(dialog); }
      catch(GuardException ex){}
   }

   /**
    * Packs the dialog.
    */
   public void packDialog()
   {
      try { dialog.pack(); }
      catch(GuardException ex){}
   }

   /**
    * Sets the visibility of the dialog.
    */
   public void setDialogVisible(boolean b)
   {
      try { dialog.setVisible(b); }
      catch(GuardException ex){}
   }

   /**
    * Sets Buttons to the appropriate column, with respect to the given row.
    */
   private final void addRowControls(int row)
   {
      try
      {
         // A radio in the Conv column (COL_REVERSED) joins convGroup, and a radio in COL_BASE
         // joins baseGroup. Each column shares one group across rows, so picking a radio in one
         // row clears the pick in the others. Called for open's trailing row, for each row in a
         // changed range, and for each pasted row.
         EPRadioButton rbase = new EPRadioButton();
         addBaseRadioListener(rbase);
         convGroup.add(rbase);
         sheet.setCellComponent(rbase, row, COL_REVERSED);

         EPRadioButton rconv = new EPRadioButton();
         addConvRadioListener(rconv);
         baseGroup.add(rconv);
         sheet.setCellComponent(rconv, row, COL_BASE);

         JCheckBox jcb = new JCheckBox();
         addCheckBoxListener(jcb);
         sheet.setCellComponent(jcb, row, COL_ACTIVE);

         // This is the same call populateRows makes, so rows added later follow the same view-only
         // rule as rows loaded from the registry.
         BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{rbase, rconv, jcb});
      }
      catch(GuardException ex){}
   }

   /**
    * Initializes column attributes in the table.
    */
   private final void configureSheet()
   {
      try
      {
         // The code column holds the stored name used to find the registry entry, and the sequence
         // column holds the numbers renumberAfterPaste sorts by. Both stay in the model but are
         // hidden from the user.
         sheet.setColumnShown(false, COL_CODE);
         sheet.setColumnShown(false, COL_SEQUENCE);

         // These per-column limits are the same constants CellEditValidator checks for code -19
         // and that formatValue quotes in its message.
         sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_NAME, CurrencySetup.NAME_MAX);
         sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_DESCRIPTION, DESCRIPTION_MAX);
         sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_SYMBOL, SYMBOL_MAX);
         sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_SEPARATOR, SEPARATOR_MAX);
         sheet.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_RATE, RATE_MAX);
         // Shows the rate with five decimals, matching the precision recalculateRates writes back.
         sheet.setCellCurrency(-1, COL_RATE, "#,###.00000");

         sheet.setCellAttribute(-1, COL_NAME, 1);
         sheet.setCellAttribute(-1, COL_CODE, 1);
         sheet.setCellAttribute(-1, COL_DESCRIPTION, 1);
         sheet.setCellAttribute(-1, COL_SEPARATOR, 1);
         sheet.setCellAttribute(-1, COL_SYMBOL, 1);

         sheet.setRangeKind(SpreadsheetPanel.NO_INDEX, COL_REVERSED, SpreadsheetPanel.NO_INDEX, COL_REVERSED, 0);
         sheet.setRangeNumberFormat(-1, COL_RATE, -1, COL_RATE, 2, 16, 16);
      }
      catch(GuardException ex){}
   }

   /**
    * Makes sure the workbook holds the Currency Setup sheet and fills it.
    */
   public void initSheet()
   {
      // The workbook comes from the session's first panel the first time; later calls keep the one
      // already set.
      if(sheetData == null)
         sheetData = budgetSession.getFirstPanel();

      // The sheet is inserted only when no sheet of that name exists. It is sized to currencyCount
      // + 1 rows, or 1 row when there are no currencies: for example, 4 currencies give 5 rows and
      // 0 give 1.
      if(sheetData.getSheet(newCurrencyId()) == null)
         sheetData.insertSheetWithSize(11, newCurrencyId(),
            currencyCount > 0 ? currencyCount + 1 : 1, CurrencySetup.CURRENCY_SECTION);

      sheet = sheetData.getSheet(newCurrencyId());
      sheet.setResizable(false);
      sheet.setEditMode(2);
      // Needs sheet to be set, because populateRows writes straight into it.
      populateRows(false);
   }

   /**
    * Creates and returns the ColumnMapFilter for the table model of CurrencySetup.
    */
   public ColumnMapFilter createColumnFilter()
   {
      // Builds a printable table over the currency sheet and returns it wrapped in a
      // ColumnMapFilter over columnIndexes.
      SheetTableLens table = new SheetTableLens(sheet);

      if(table != null)
      {
         // Row 0 is sized from the font of cell 0,0 plus 3. A 10-point font gives 13, which is
         // also the fallback when no font is found.
         Font defaultFont = table.getFont(0, 0);

         if(defaultFont != null)
            table.setRowHeight(0, defaultFont.getSize() + 3);
         else
            table.setRowHeight(0, 13);

         // Wraps cells from the first index in columnIndexes up to, but not including, the last
         // one, which is columns 1 to 7.
         for(int i = 0; i < sheet.getNbrRows(); i++)
            for(int j = columnIndexes[0]; j < columnIndexes[columnIndexes.length - 1]; j++)
               table.setLineWrap(i, j, true);

         table.setColWidth(columnIndexes[0], 35);
         table.setColWidth(COL_DESCRIPTION + 1, 250);
         return (new ColumnMapFilter(table, columnIndexes));
      }
      else
         return null;
   }

   public SpreadsheetPanel getSheet()
   {
      return sheet;
   }

   public void closeDialog()
   {
      try
      {
         // Removing the sheet by name means the next initSheet inserts and fills a fresh one.
         sheetData.removeSheetByName(newCurrencyId());
         dialog.dispose();
      }
      catch(GuardException ex){}
   }

   /**
    * Returns the name of the currency sheet.
    */
   public String newCurrencyId()
   {
      try
      {
         // The sheet name comes from the currency section's captions; it is null if the lookup is
         // guarded off. The same name finds the sheet in the workbook, titles the toolbar, and is
         // the prefix the clipboard checks compare against.
         return CaptionDialog.getCaptionAt(CaptionDialog.getCaptions(CaptionDialog.CURRENCY_SECTION_INDEX), CaptionDialog.CURRENCY_REPORT_TITLE);
      }
      catch(GuardException ex) { return null; }
   }

   /**
    * Populates the Currencies table from the current currencies, or from the
    *  saved copy when the changes are cancelled.
    */
   private final void populateRows(boolean isCancelled)
   {
      int i = 0;
      EPRadioButton rbase = null;
      EPRadioButton rconv = null;
      CurrencyFormat currency = null;
      JCheckBox jcb = null;
      Iterator itr = null;

      // On cancel, the rows are repainted from the deep copy, whose values are the ones held at
      // open. Otherwise they come from the live registry.
      if(isCancelled)
         itr = currencyMapCopy.values().iterator();
      else
         itr = currencyList.valueIterator();

      while(itr.hasNext())
      {
         currency = (CurrencyFormat)itr.next();
         rbase = new EPRadioButton();
         addBaseRadioListener(rbase);
         convGroup.add(rbase);

         // doClick fires the Conv listener, which sets changed and refreshRequired. That is why
         // both flags are cleared after the loop.
         if(currency.getReversed())
            rbase.doClick();

         rconv = new EPRadioButton();
         addConvRadioListener(rconv);
         baseGroup.add(rconv);

         // Each currency's sequence number is its row index, so the sheet must already have at
         // least that many rows. open and initSheet size it to the currency count plus one.
         int row = currency.getSeqNo();
         jcb = new JCheckBox();
         addCheckBoxListener(jcb);
         BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{rbase, rconv, jcb});

         sheet.setCellValue(row, COL_NAME, currency.getName());
         sheet.setCellValue(row, COL_DESCRIPTION, currency.describe());
         sheet.setCellValue(row, COL_SYMBOL, currency.getSymbol());

         // A comma separator is left blank. writeLineItems and hasUnsavedChanges read a blank
         // separator back as ',' so a blank cell and a stored comma agree.
         if(currency.getSeparator() != ',')
            sheet.setCellValue(row, COL_SEPARATOR, String.valueOf(currency.getSeparator()));
         sheet.setCellValue(row, COL_RATE, String.valueOf(currency.getTotal()));
         sheet.setCellValue(row, COL_CODE, currency.getName());

         sheet.setCellComponent(rbase, row, COL_REVERSED);
         sheet.setCellComponent(rconv, row, COL_BASE);
         sheet.setCellComponent(jcb, row, COL_ACTIVE);
         // Every rate cell is enabled, and only the base row's cell is disabled again below. The
         // base rate can then change only through recalculateRates or a direct edit path.
         sheet.setCellsEnabled(true, row, COL_RATE);
         // The Active box is checked when the currency is not active. writeLineItems reverses this
         // by setting active only when the box is unchecked.
         jcb.setSelected(!currency.getActive());

         // The base currency's row, rate and name are kept. CellUpdateListener compares each edit
         // with selectedRow to decide whether a rate change should rescale the other rows.
         if(currency.getBase())
         {
            selectedCurrency = currency;
            rconv.setSelected(true);
            sheet.setCellsEnabled(false, row, COL_RATE);
            selectedRow = row;
            selectedRate = String.valueOf(currency.getTotal());
            selectedName = currency.getName();
         }
      }
      refreshRequired = false;
      changed = false;
      configureColumns(sheet);
   }

   /**
    * Adds a listener to JRadioButtons for the Conv column.
    */
   private final void addBaseRadioListener(JRadioButton jrb)
   {
      // Attached to the Conv column radios: a click only marks the dialog changed and asks for a
      // refresh after saving. No rates are touched.
      try
      {
         jrb.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  changed = true;
                  refreshRequired = true;
               }
               catch(GuardException ex){}
            }
         });
      }
      catch(GuardException ex){}
   }

   /**
    * Adds a listener to JRadioButtons for the base currency column.
    * Rate will be recalculated in accordance to the new base currency.
    */
   private final void addConvRadioListener(JRadioButton jrb)
   {
      try
      {
         // Attached to the base column radios: choosing a new base rescales every rate against
         // that row's rate.
         jrb.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if(sheet != null)
               {
                  // The row comes from the sheet's current selection, not from the button. It
                  // becomes selectedRow, so later edits to that row's rate also trigger a rescale.
                  selectedRow = sheet.getSelection().getRow();
                  recalculateRates(selectedRow);
               }
            }
         });
      }
      catch(GuardException ex){}
   }

   /**
    * Recalculates rate values when a new base currency is selected.
    * @param int selectedRow The row element that the base currency belongs to.
    */
   private final void recalculateRates(int selectedRow)
   {
      try
      {
         // A zero, negative or unreadable base rate rescales nothing.
         double baseRate = TableUtil.getCellNumber(sheet, selectedRow, COL_RATE);

         if(baseRate > 0)
         {
            // Worked example: with a base rate of 2 the ratio is 0.5, so rates 4 and 0.5 become 2
            // and 0.25, and the base row itself becomes 1.
            double ratio = 1 / baseRate; // ratio will be multiplied with the rate.
            double rate = 1;
            int row = 0;
            double dev = 1;
            String rateval = null;

            BudgetUtil.buildFormat(false, 5, true);

            /* Rescales the Rate column against the new base; rows that have
             *  neither a name nor a positive rate are left alone. */
            while(row < sheet.getNbrRows())
            {
               // Each rate cell is enabled before it is written, and only the selected row is
               // disabled afterwards. The previous base row's rate therefore becomes editable
               // again.
               sheet.setCellsEnabled(true, row, COL_RATE);
               rate = TableUtil.getCellNumber(sheet, row, COL_RATE);
               rate = rate * ratio;
               rateval = sheet.getCellValue(row, COL_NAME);

               // When the base rate is already 1 (dev), no value is rewritten and the loop only
               // resets the enabled state. Otherwise, rows with neither a name nor a positive
               // scaled rate are skipped.
               if(baseRate != dev && ((rateval != null && rateval.trim().length() > 0) || rate > 0))
                  sheet.setCellValue(row, COL_RATE, String.valueOf(rate));
               if(row == selectedRow)
                  sheet.setCellsEnabled(false, row, COL_RATE);
               row++;
            }
         }
      }
      catch(InvalidException exc){ exc.printStackTrace(System.err); }
   }

   /**
    * Adds a listener to JCheckBoxes for the Active column.
    */
   private final void addCheckBoxListener(JCheckBox jcb)
   {
      try
      {
         // Attached to the Active check boxes: a toggle marks the dialog changed and asks for a
         // refresh after saving.
         jcb.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  changed = true;
                  refreshRequired = true;
               }
               catch(GuardException ex){}
            }
         });
      }
      catch(GuardException ex){}
   }

   /**
    * Initializes the names and width of the columns.
    */
   private final void configureColumns(SpreadsheetPanel cs)
   {
      try
      {
         // Headers come from the currency section's captions at the same index as each column
         // constant. The Conv column is the exception and has a fixed title.
         ArrayList nameArr = CaptionDialog.getCaptions(CaptionDialog.CURRENCY_SECTION_INDEX);
         cs.setColumnName("Conv", COL_REVERSED);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_BASE), COL_BASE);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_NAME), COL_NAME);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_DESCRIPTION), COL_DESCRIPTION);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_SYMBOL), COL_SYMBOL);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_SEPARATOR), COL_SEPARATOR);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_ACTIVE), COL_ACTIVE);
         cs.setColumnName(CaptionDialog.getCaptionAt(nameArr, COL_RATE), COL_RATE);

         // Name gets NAME_MAX + 1 here. configureSheet sets NAME_MAX and runs after populateRows
         // in both open and the constructor.
         cs.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_NAME, CurrencySetup.NAME_MAX + 1);
         cs.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_DESCRIPTION, DESCRIPTION_MAX);
         cs.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_SYMBOL, SYMBOL_MAX);
         cs.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_SEPARATOR, SEPARATOR_MAX);
         cs.fillCellAttribute(SpreadsheetPanel.NO_INDEX, COL_RATE, RATE_MAX);

         cs.setColumnWidth(COL_REVERSED, 35);
         cs.setColumnWidth(COL_BASE, 35);
         cs.setColumnWidth(COL_NAME, 49);
         cs.setColumnWidth(COL_DESCRIPTION, 220);
         cs.setColumnWidth(COL_SYMBOL, 37);
         cs.setColumnWidth(COL_SEPARATOR, 27);
         cs.setColumnWidth(COL_ACTIVE, 25);
         cs.setColumnWidth(COL_RATE, 80);
      }
      catch(GuardException ex){}
   }

   /**
    * Counts the number of usage of the defined currency at current row in the detail line item for this budget.
    */
   private final int countUsage(int row)
   {
      // Returns how many detail lines point at the registry entry for the row's stored code. A row
      // with a blank code, such as a new row, counts 0.
      String id = TableUtil.getCellData(sheet, row, COL_CODE);
      if(id == null || id.length() == 0)
         return 0;
      int count = 0;
      Enumeration dtls = settings.detailLineElements();

      // Entries are compared by identity, not by name. A currency renamed in place by
      // writeLineItems therefore keeps its count.
      while(dtls.hasMoreElements())
         if(((DetailLine) dtls.nextElement()).getCurrency() == currencyList.getItem(id.toUpperCase()))
            count++;
      return count;
   }

   /**
    * The dialog window for Currency Setup.
    */
   class CurrencyDialog extends JDialog implements CutNPasteInterface
   {
      /**
       * Holds the registry objects of deleted rows until applyRemovals detaches them. hideDialog
       * and cancelAndClose empty it.
       */
      private ArrayList removedCurrencies = new ArrayList<>();
      private CurrencyToolbar toolbar;
      private ExitPanel exitPanel = new ExitPanel();
      private CurrencyDialog self; // self-reference
      /**
       * The enclosing CurrencySetup, used to reach its sheet, registry and flags from the dialog
       * and its nested listeners.
       */
      final CurrencySetup setup = CurrencySetup.this;

      CurrencyDialog(JFrame frame, String budgetName)
      {
         super(frame, "Setup Currencies for " + budgetName, true);
         logger.debug("CurrencyDialog is initialized.");
         sheetData = budgetSession.getFirstPanel();
         // Closing from the window frame is handled only by the window listener below, which
         // routes to cancelAndClose. The close button therefore asks the same question as Cancel.
         setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
         self = this; // points to current instance.
         // Lowers the update depth for the whole build. It is raised again near the end of the
         // constructor.
         sheetData.adjustUpdateDepth(false);
         initSheet();
         // The toolbar is made after initSheet because it needs the sheet that initSheet looks up.
         toolbar = new CurrencyToolbar(getSheet(),columnIndexes,
           ReportToolBar.LAYOUT_TWO);

         // A missing or malformed currency file is printed and leaves parsedCurrencies null or
         // empty. The quick-pick box then starts empty.
         try { parsedCurrencies = loadCurrencyFile(); }
         catch(IOException ex) {ex.printStackTrace(); }
         catch(SAXException ex){ex.printStackTrace(); }

         if(parsedCurrencies != null && parsedCurrencies.size() > 0)
         {
            // The blank key sorts ahead of every name, so index 0 is a blank pick. Choosing it
            // finds a blank value and fills nothing, and setSelectedIndex(0) below resets the box
            // to it.
            parsedCurrencies.put("", "");
            Object [] itemArr = parsedCurrencies.keySet().toArray();
            Arrays.sort(itemArr);
            quickPickBox = new JComboBox(itemArr);
         }
         else
            quickPickBox = new JComboBox(); // an empty combo box.

         setupButton = new RecalculateButton();
         setupButton.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               // Applies the edits without closing the dialog.
               try { updateBudget(false); }
               catch(ActionGuardException ex){}
            }
         });
         toolbar.add(setupButton);
         toolbar.add(new JLabel("Quick Pick : "));
         toolbar.add(quickPickBox);

         quickPickBox.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  // selected name (quick pick item)
                  String sel = (String)((JComboBox)e.getSource()).getSelectedItem();
                  String str = null;
                  if(parsedCurrencies != null)
                     str = (String)parsedCurrencies.get(sel);

                  if(str != null && str.trim().length() > 0)
                  {
                     // extracts name and symbol.
                     String[] arr = str.split("-");
                     // A pick whose name already appears in the name column is refused, because
                     // names must be unique for the code lookups.
                     if(TableUtil.containsInColumn(sheet, arr[0], COL_NAME))
                     {
                        logger.error("Duplicate Currency - A currency with the same name already exists.");
                        JOptionPane.showMessageDialog(getDialog(), "A currency with the same name already exists.",
                           "Duplicate Currency", JOptionPane.ERROR_MESSAGE);
                     }
                     else
                     {
                        CellRange2[] crows = sheet.getSelectedRows();

                        if(crows != null && crows.length > 0)
                        {
                           for(int i = 0; i < crows.length; i++)
                           {
                              // If any selected range covers the whole sheet, nothing is filled
                              // in.
                              if(crows[i].getType() == CellRange2.TYPE_ALL)
                                 return;
                              sheet.setCellComponent(sheet.getCellComponent(
                                 sheet.getSelection().getRow(), COL_RATE),
                                 sheet.getSelection().getRow(), COL_RATE);
                           }
                           // The three writes are grouped between beginUpdate and endUpdate. Focus
                           // then moves to the rate cell, the one field a pick leaves empty.
                           sheetData.beginUpdate();
                           sheet.setCellValue(sheet.getSelection().getRow(),
                              COL_NAME, arr[0]);
                           sheet.setCellValue(sheet.getSelection().getRow(),
                              COL_DESCRIPTION, sel);
                           sheet.setCellValue(sheet.getSelection().getRow(),
                              COL_SYMBOL, arr[1]);
                           quickPickBox.setSelectedIndex(0);
                           sheet.getTable().changeSelection(sheet.getSelection().getRow(),
                              COL_RATE, false, false);
                           sheetData.endUpdate();
                        }
                     }
                  }
                  sheet.requestFocus();
               }
               catch(ActionGuardException ex){}
            }
         });

         Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
         setLocation(scrnSize.height / 6, scrnSize.width / 6);

         JCheckBox jcb = new JCheckBox();
         jcb.setEnabled(!BudgetMenuBar.isViewOnly());
         addCheckBoxListener(jcb);

//         using a new item, set as the default selection.
         if(currencyCount > 0)
         {
            EPRadioButton rbase = new EPRadioButton();
            convGroup.add(rbase);
            rbase.setEnabled(!BudgetMenuBar.isViewOnly());
            addBaseRadioListener(rbase);
            sheet.setCellComponent(rbase, sheet.getNbrRows() - 1, COL_REVERSED);

            EPRadioButton rconv = new EPRadioButton();
            baseGroup.add(rconv);
            rconv.setEnabled(!BudgetMenuBar.isViewOnly());
            addConvRadioListener(rconv);
            sheet.setCellComponent(rconv, sheet.getNbrRows() - 1, COL_BASE);
            sheet.setCellComponent(jcb, sheet.getNbrRows() - 1, COL_ACTIVE);
         }
         else
         {
            EPRadioButton rbase = new EPRadioButton();
            addBaseRadioListener(rbase);
            convGroup.add(rbase);
            rbase.setEnabled(!BudgetMenuBar.isViewOnly());
            sheet.setCellComponent(rbase, 0, COL_REVERSED);

            EPRadioButton rconv = new EPRadioButton();
            addConvRadioListener(rconv);
            baseGroup.add(rconv);
            rconv.setEnabled(!BudgetMenuBar.isViewOnly());
            sheet.setCellComponent(rconv, 0, COL_BASE);
            sheet.setCellComponent(jcb, 0, COL_ACTIVE);
         }

//         setup for the validation
         configureSheet();
         cellValidator = new CellEditValidator();
         sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_NAME, cellValidator);
         sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_DESCRIPTION, cellValidator);
         sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_SYMBOL, cellValidator);
         sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_SEPARATOR, cellValidator);
         sheet.setCellFormat(SpreadsheetPanel.NO_INDEX, COL_RATE, cellValidator);

         sheet.setPreferredSize(new Dimension(530, 130));
         sheet.setModified(true);
         sheet.setTablePopupMenu(new CellPopupMenu());
         sheet.setColumnPopupMenu(new RowPopupMenu());
         sheet.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

         sheet.addCellChangeListener(new CellUpdateListener());
         // For each row from the event's first to last, new radios and a check box are attached.
         // Rows added by the add button get their widgets this way.
         sheet.addItemListener(new CellEventListener()
            {
               @Override
               public void onBeforeChange(CellChangeEvent evt)
               {
                  for(int i = evt.getFirstRow(); i <= evt.getLastRow(); i++)
                     addRowControls(i);
               }
               @Override
               public void onAfterChange(CellChangeEvent evt) {}
            });

         bindKeyStrokes();
         JPanel panel = new JPanel();
         panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
         panel.add(sheet);
         panel.add(exitPanel);
         Container container = getContentPane();
         container.add(toolbar, BorderLayout.NORTH);
         container.add(panel);

         // The add and delete toolbar buttons are the single path for inserting and deleting rows.
         // The key bindings and popup items click these buttons.
         toolbar.addButton.addActionListener(new RefreshListener());
         toolbar.deleteButton.addActionListener(new DeleteRowListener());

         addWindowListener(new WindowAdapter()
         {
            @Override
            public void windowOpened(WindowEvent e){}

            @Override
            public void windowClosing(WindowEvent e)
            {
               // Saves the window bounds and column widths before handing off to cancelAndClose,
               // matching what the Cancel button does.
               logger.info("Setup Currencies window is closed.");

               EPProperties ursprops = EPProperties.getInstance();
               ursprops.saveDialogBounds("CURRENCY_DIALOG", getDialog());

               if(setup.sheet != null)
                  ursprops.saveColumnWidths("CURRENCY_DIALOG",
                     setup.sheet.getTable().getColumnModel());
               cancelAndClose();
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
               try
               {
                  // Each time the window is activated, the add and delete buttons are re-enabled
                  // unless the budget is view-only.
                  BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{toolbar.addButton, toolbar.deleteButton});
               }
               catch(ActionGuardException ex){}
            }
         });

         if(!CellClipboard.setCutCopy(sheet, settings))
            sheet.selectCell(sheet.getNbrRows() - 1, COL_NAME);
         // Pairs with the lowered update depth at the start of the constructor.
         sheetData.adjustUpdateDepth(true);
         // Registers the outer CurrencySetup as a listener on the document manager's event bus.
         budgetSession.getStatusBar().documentManager.getEventBus().addListener(setup);
         EPProperties props = EPProperties.getInstance();
         // Restores the saved bounds, or uses the given position and size when none are saved. The
         // default width string holds one value per column.
         props.restoreDialogLocationAndSize("CURRENCY_DIALOG", this, 319, 392, 677, 279);

         if(setup.sheet != null)
            props.restoreColumnWidths("CURRENCY_DIALOG",
               setup.sheet.getTable().getColumnModel(),
               "35,35,92,161,62,45,103,103"); // default column widths
      }

      /**
       * Binds various within-sheet KeyStrokes to actions.
       */
      private final void bindKeyStrokes()
      {
         try
         {
//           bind ctrl-a to select all
            sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_A,
               EPBudgeting.menuShortcutMask, false), new AbstractAction()
               {
                  @Override
                  public void actionPerformed(ActionEvent evt)
                  {
                     try
                     {
                        // Commits the cell being edited before selecting everything, so the typed
                        // value is kept.
                        sheet.commitPendingEdit();
                        sheet.selectAll();
                     }
                     catch(ActionGuardException ex){}
                  }
               });
//           bind ctrl-c to copy rows
            sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_C,
               EPBudgeting.menuShortcutMask, false), new CopyAction());
//           bind ctrl-x to cut rows
            sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_X,
               EPBudgeting.menuShortcutMask, false), new CutAction());
//           bind ctrl-d to the delete button
            sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_D,
               EPBudgeting.menuShortcutMask, false), new AbstractAction()
               {
                  @Override
                  public void actionPerformed(ActionEvent evt)
                  {
                     try
                     {
                        // Ctrl-D and Ctrl-I click the toolbar buttons, so keyboard, popup menu and
                        // toolbar all share one delete and one insert path.
                        toolbar.deleteButton.doClick();
                     }
                     catch(ActionGuardException ex){}
                  }
               });
//           bind ctrl-i to the insert button
            sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_I,
               EPBudgeting.menuShortcutMask, false), new AbstractAction()
               {
                  @Override
                  public void actionPerformed(ActionEvent evt)
                  {
                     try
                     {
                        toolbar.addButton.doClick();
                     }
                     catch(ActionGuardException ex){}
                  }
               });
//           bind ctrl-v to paste rows
             sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_V,
               EPBudgeting.menuShortcutMask, false), new PasteAction());
//           binds F12 key to a no-op within the sheet.
            sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false), new AbstractAction()
               {
                  @Override
                  public void actionPerformed(ActionEvent ae){}
               });
//           bind del
             sheet.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), new AbstractAction()
               {
                  @Override
                  public void actionPerformed(ActionEvent ae)
                  {
                     try { SheetKeyActions.bindRowSelectionActions(sheet); }
                     catch(ActionGuardException ex){}
                  }
               });
         }
         catch(GuardException ex){}
      }

      /**
       * Hides the dialog and clears the pending removals.
       */
      private final void hideDialog()
      {
         // Clears pending removals and the changed flag so the next open starts clean. The
         // registry is not touched here.
         removedCurrencies.clear();
         changed = false;
         if(EPBudgeting.isMac())
            BudgetUtil.pauseDefault();
         setVisible(false);
      }

      /**
       * Updates Budget according to the user modifications/additions.
       * Called by the Setup button in the toolbar and by OK. Exits dialog if true.
       */
      private final void updateBudget(boolean isExit)
      {
         logger.info("updateBudget(boolean bExitDialog) method is called.");

         // With nothing to save, OK just closes the dialog and the setup button does nothing.
         if(!hasUnsavedChanges())
         {
            if(isExit)
            {
               setup.dialog.hideDialog();
               setup.dialog.dispose();
            }
         }
         else
         {
            try
            {
               // The last validator result is checked first, then the rows. Only when both pass is
               // anything written.
               if(hasNoBlockingError())
               {
                  if(validateRows() == true)
                  {
                     setup.settings.setModified(true);
                     BudgetSettings bcal = budgetSession.getStatusBar().
                                             documentManager.getReport().getSettings();
                     // The current base and conversion currencies are read before writeLineItems,
                     // which may set new ones on the same settings. adjustFringes receives this
                     // pair.
                     CurrencyFormat currMain = bcal.getBaseCurrency();
                     CurrencyFormat currConv = bcal.getConversionCurrency();
                     writeLineItems();
                     // Removals are applied after the registry is rebuilt. Deleted rows are
                     // already gone from the rebuilt registry and are now detached from detail
                     // lines and settings.
                     applyRemovals();
                     budgetSession.getPrinterSettings().adjustFringes(currMain, currConv);
                     BudgetCalculator.recalculateFromIndex(true, 5);

                     // Symbol, separator, Active and Conv edits set refreshRequired. Only then are
                     // pending data flushed and number formats and totals refreshed.
                     if(setup.refreshRequired)
                     {
                        BudgetDataManager.flushPending();
                        budgetSession.getNavigationState().refreshNumberFormat();
                        budgetSession.getNavigationState().resetSessionTotals();
                     }
                     if(isExit)
                     {
                        setup.dialog.hideDialog();
                        setup.dialog.dispose();
                     }
                  }
                  else
                  {
                     JOptionPane.showMessageDialog(this, "Base and Conversion currency must exist." +
                        " " + " Column " + setup.sheet.getColumnName(COL_NAME) + ", and " +
                        setup.sheet.getColumnName(COL_RATE) + " are required.  \nPlease complete " +
                        "your entry on the highlighted rows.", "Required Reminder",
                        JOptionPane.ERROR_MESSAGE);
                  }
               }
               else // an error other than "in use" is detected.
               {
                  // A blocking validator error leaves the dialog open and returns the focus to the
                  // cell editor, if one is active.
                  Component cmp = setup.sheet.getTable().getEditorComponent();
                  if(cmp != null)
                     cmp.requestFocus();
               }
            }
            catch(InvalidException exc)
            {
               MessageUtil.showErrorDialog(self, exc, "ExitPanel", "116", "Calculation Error");
            }
         }
      }

      /**
       * Returns true if the user entry has no unresolvable problems.
       */
      private final boolean hasNoBlockingError()
      {
         // Only the most recent findIndex result is checked. Code -101, a renamed currency that is
         // in use, is let through because writeLineItems renames the same object the detail lines
         // already reference.
         boolean noError = true;

         /* aborts the transaction if unresolvable
          *  errors are present; -101 (currency in use) is allowed.
          */
         if(setup.lastValidation != 0 && setup.lastValidation != -101)
            noError = false;
         return noError;
      }

      /**
       * Validates user input rows with respect to mandatory columns and uniqueness constraints.
       * @return boolean for overall validity.
       */
      private final boolean validateRows() throws InvalidException
      {
         try
         {
            boolean bValid = true;
            // formatCount and emptyCount are reset for each row. findCount runs across the whole
            // sheet and counts checked Conv and base radios.
            short formatCount = 0, emptyCount = 0, findCount = 0;
            String data = null;

            for(int i = 0; i < setup.sheet.getNbrRows(); i++)
            {
               for(int j = 0; j < setup.sheet.getModelColumnCount(); j++)
               {
                  data = setup.sheet.getCellValue(i, j);
                  switch(j)
                  {
                     case COL_REVERSED:
                       if(data != null && data.trim().toUpperCase().equals("TRUE"))
                          findCount++;
                       else
                          emptyCount++;
                       break;

                     case COL_BASE:
                       if(data != null && data.trim().toUpperCase().equals("TRUE"))
                          findCount++;
                       else
                          emptyCount++;
                       break;

                     case COL_ACTIVE:
                       if(data == null || !data.trim().toUpperCase().equals("TRUE"))
                          emptyCount++;
                       break;

                     case COL_NAME:
                       if(data != null && data.trim().length() > 0)
                          formatCount++;
                       else
                          emptyCount++;
                       break;

                     case COL_RATE:
                       if(data != null && data.trim().length() > 0)
                          formatCount++;
                       else
                          emptyCount++;
                       break;

                     default:
                       // A filled cell in any other column skips the row's counting step through
                       // continue, which ends only this column's pass.
                       if(data != null && data.trim().length() > 0)
                          continue;
                       emptyCount++;
                       break;
                  }
               }

               // A row fails when its name or rate is missing but it is not wholly blank. For
               // example, with 10 model columns, a row holding only a name has formatCount 1 and
               // emptyCount below 10, so it fails; a row with every cell blank and no box checked
               // counts 10 and passes. The first failing row is selected with true, later ones
               // with false.
               if(formatCount < 2 && emptyCount < setup.sheet.getModelColumnCount())
               {
                  if(bValid)
                  {
                     bValid = false;
                     setup.sheet.selectRows(true, i, i);
                  }
                  else
                     setup.sheet.selectRows(false, i, i);
               }
               formatCount = 0;
               emptyCount = 0;
            }
//           min reqmnts. are base and convert
            if(findCount != 2)
            {
               bValid = false;
               setup.sheet.selectRows(true, 0, 0);
            }
            return bValid;
         }
         catch(GuardException ex){}
         return false;
      }

      /**
       * Removes the currency with the given code from the removedCurrencies ArrayList.
       * Called when the code column of a row changes.
       * @param String code value of the code column.
       */
      private final void removeCurrency(String code)
      {
         if(code == null || code.trim().length() <= 0)
            return;
         // Takes the registry object for this code out of the pending removals, so applyRemovals
         // will not detach it. Blank codes are ignored.
         removedCurrencies.remove(setup.currencyList.get(code.toUpperCase()));
      }

      /**
       * Returns true if the table differs from the stored currencies.
       */
      private final boolean hasUnsavedChanges()
      {
         // A set changed flag is returned at once. Otherwise any pending removal, or any non-empty
         // row with a blank code, counts as a change, and each row with a known code is compared
         // field by field with its registry entry.
         if(!setup.changed)
         {
            if(removedCurrencies.size() > 0)
               return true;

            for(int i = 0; i < setup.sheet.getNbrRows(); i++)
            {
               if(!isRowEmpty(i))
               {
                  String code = TableUtil.getCellData(setup.sheet, i, COL_CODE);
                  if(code == null || code.length() == 0) // a new row.
                     return true;
                  CurrencyFormat curr = setup.currencyList.getItem(code.toUpperCase());

                  if(curr != null)
                  {
                     String name = TableUtil.getCellData(setup.sheet, i, COL_NAME);
                     if(name != null)
                     {
                        // The name cell is compared with the row's code cell, the name held at
                        // open, not with the registry entry's name.
                        if(!name.equals(code))
                           return true;
                     }
                     else if(curr.getName() != null && curr.getName().length() != 0)
                        return true;
                     String data = TableUtil.getCellData(setup.sheet, i, COL_REVERSED);
                     if(data != null)
                     {
                        // A checked Conv radio must sit on the current conversion currency. An
                        // unchecked one must not.
                        String cc = setup.settings.getSettings().getConversionCurrency().getName();
                        if(data.toUpperCase().equals("TRUE"))
                        {
                           if(!curr.getName().equals(cc))
                              return true;
                        }
                        else if(curr.getName().equals(cc))
                           return true;
                     }
                     data = TableUtil.getCellData(setup.sheet, i, COL_BASE);
                     if(data != null)
                     {
                        if(data.toUpperCase().equals("TRUE"))
                        {
                           if(!curr.getBase())
                              return true;
                        }
                        else if(curr.getBase())
                           return true;
                     }
                     String desc = TableUtil.getCellData(setup.sheet, i, COL_DESCRIPTION);
                     if(desc != null)
                     {
                        if(!desc.equals(curr.describe()))
                           return true;
                     }
                     else if(curr.describe() != null && curr.describe().length() != 0)
                        return true;
                     String sym = TableUtil.getCellData(setup.sheet, i, COL_SYMBOL);
                     if(sym != null)
                     {
                        if(!sym.equals(curr.getSymbol()))
                           return true;
                     }
                     else if(curr.getSymbol() != null && curr.getSymbol().length() != 0)
                        return true;
                     String sep = TableUtil.getCellData(setup.sheet, i, COL_SEPARATOR);
                     // A blank separator stands for ',' here, matching populateRows, which leaves
                     // commas blank.
                     if(sep == null || sep != null && sep.trim().length() == 0)
                        sep = ",";
                     if(!sep.equals(String.valueOf(curr.getSeparator())))
                        return true;
                     String act = TableUtil.getCellData(setup.sheet, i, COL_ACTIVE);
                     // A checked Active box means the currency is inactive. A checked box on an
                     // active currency, or an unchecked box on an inactive one, therefore counts
                     // as a change.
                     if(act != null && act.toUpperCase().equals("TRUE") == curr.getActive())
                        return true;
                     try
                     {
                        // Rates are compared as exact doubles, so any difference in the parsed
                        // value counts as a change.
                        if(setup.sheet.getNumericValue(i, COL_RATE) != curr.getTotal())
                          return true;
                     }
                     catch (InvalidException e)
                     {
                        e.printStackTrace(System.err);
                     }
                  }
               }
            }
         }
         return setup.changed;
      }

      /**
       * Updates the Currency Set by using the values in the table.
       */
      private final void writeLineItems()
      {
         logger.debug("writeLineItems() method is called.");
         ArrayList itemArr = new ArrayList<>();
         CurrencyFormat currency = null;
         // Sequence numbers advance only for non-empty rows, so blank rows close up. Rows 0 and 2
         // filled with row 1 blank get 0 and 1, which populateRows later uses as row indexes.
         int seq = 0;

         for(int i = 0; i < setup.sheet.getNbrRows(); i++)
         {
            if(!isRowEmpty(i))
            {
               currency = null;
               String code = TableUtil.getCellData(setup.sheet, i, COL_CODE);
               // A row with a stored code updates its existing registry object in place, so detail
               // lines that reference it follow the edit. A code that finds no entry leaves
               // currency null, and that row is left out of the rebuilt registry.
               if(code != null && code.trim().length() != 0)
               {
                  currency = setup.currencyList.getItem(code.toUpperCase());//existing
                  if(currency != null)
                  {
                     currency.setName(TableUtil.getCellData(setup.sheet, i, COL_NAME).trim());
                     currency.setDescription(TableUtil.getCellData(setup.sheet, i, COL_DESCRIPTION));
                     currency.setSymbol(TableUtil.getCellData(setup.sheet, i, COL_SYMBOL));

                     try
                     {
                        // An unreadable rate is printed and the object keeps its previous total.
                        currency.setTotal(setup.sheet.getNumericValue(i, COL_RATE));
                     }
                     catch(InvalidException ex)
                     {
                        ex.printStackTrace(System.err);
                     }

                     String data = TableUtil.getCellData(setup.sheet, i, COL_SEPARATOR);
                     // Only the first character of the separator cell is kept; a blank cell gives
                     // ','.
                     currency.setSeparator(data != null && data.length() > 0 ? data.charAt(0) : ',');
                     currency.setSeqNo(seq++);
                  }
               }
               else
               {
                  try
                  {
                     // New rows become new CurrencyFormat objects. If the rate cannot be read, the
                     // exception comes before the constructor, currency stays null and the row is
                     // not added.
                     currency = new CurrencyFormat(TableUtil.getCellData(setup.sheet, i, COL_NAME).trim(),
                      TableUtil.getCellData(setup.sheet, i, COL_DESCRIPTION), TableUtil.getCellData(setup.sheet, i, COL_SYMBOL),
                      setup.sheet.getNumericValue(i, COL_RATE), seq++);
                  }
                  catch(InvalidException ex)
                  {
                     ex.printStackTrace(System.err);
                  }
               }
               if(currency != null)
               {
                 String base = TableUtil.getCellData(setup.sheet, i, COL_BASE);
                 currency.setBase(base != null && base.toUpperCase().equals("TRUE"));
                 String reversed = TableUtil.getCellData(setup.sheet, i, COL_REVERSED);
                 currency.setReversed(reversed != null && reversed.toUpperCase().equals("TRUE"));
                 BudgetSettings bcal = budgetSession.getStatusBar().
                                          documentManager.getReport().getSettings();

                 // Whichever rows carry the base and Conv checks become the settings' base and
                 // conversion currencies.
                 if(currency.getBase())
                    bcal.setBaseCurrency(currency);
                 if(currency.getReversed())
                   bcal.setConversionCurrency(currency);

                 // The Active box is reversed again: unchecked means active, checked means
                 // inactive.
                 if(TableUtil.getCellData(setup.sheet, i, COL_ACTIVE) == null ||
                    !TableUtil.getCellData(setup.sheet, i, COL_ACTIVE).toUpperCase().equals("TRUE"))
                       currency.setActive(true);
                 else
                    currency.setActive(false);
                 String sep = TableUtil.getCellData(setup.sheet, i, COL_SEPARATOR);
                 currency.setSeparator(sep != null && sep.length() > 0 ? sep.charAt(0) : ',');
                 itemArr.add(currency);
              }
            }
         }
         // The registry is cleared and refilled in row order. Deleted rows, being absent from the
         // sheet, drop out here; applyRemovals handles their detail-line references.
         setup.currencyList.clear();
         Iterator itr = itemArr.iterator();

         while(itr.hasNext())
            setup.currencyList.add((CurrencyFormat)itr.next());
      }

      /**
       * Checks the sheet row for emptiness.
       * @param int row Row to be inspected.
       */
      private final boolean isRowEmpty(int row)
      {
         try
         {
            // Any text in name, description, symbol or separator makes the row non-empty. A rate
            // alone makes it non-empty only when it is neither blank nor "0". For example, a row
            // with only "0" in the rate is empty and is skipped by writeLineItems and
            // hasUnsavedChanges.
            if(TableUtil.getCellData(setup.sheet, row, COL_NAME) != null && TableUtil.getCellData(setup.sheet, row, COL_NAME).length() > 0)
               return false;
            else if(TableUtil.getCellData(setup.sheet, row, COL_DESCRIPTION) != null && TableUtil.getCellData(setup.sheet, row, COL_DESCRIPTION).length() > 0)
               return false;
            else if(TableUtil.getCellData(setup.sheet, row, COL_SYMBOL) != null && TableUtil.getCellData(setup.sheet, row, COL_SYMBOL).length() > 0)
               return false;
            else if(TableUtil.getCellData(setup.sheet, row, COL_SEPARATOR) != null && TableUtil.getCellData(setup.sheet, row, COL_SEPARATOR).length() > 0)
               return false;
            else
            {
               String curr = TableUtil.getCellData(setup.sheet, row, COL_RATE);
               if(curr != null)
               {
                  curr = curr.trim();
                  if(curr.length() > 0 && !curr.equals("0"))
                     return false;
               }
            }
            return true;
         }
         catch(GuardException ex)
         {
            // A guarded failure counts as not empty.
            return false;
         }
      }

      /**
       * Detaches deleted currencies from their reference points in memory. Called when the changes are applied.
       */
      private final void applyRemovals()
      {
         try
         {
            // Runs once per pending removal, after the registry has been rewritten.
            Iterator itr = removedCurrencies.iterator();

            while(itr.hasNext())
               detachCurrency((CurrencyFormat)itr.next());
         }
         catch(GuardException ex){}
      }

      /**
       * Detaches references to a specified Currency item. Called on applyRemovals().
       */
      private final void detachCurrency(CurrencyFormat currency)
      {
         // Each detail line pointing at this exact object has its currency set to null. The object
         // is then removed from the report's settings.
         Enumeration dtls = setup.settings.detailLineElements();
         DetailLine dtl = null;

         while(dtls.hasMoreElements())
         {
            dtl = (DetailLine)dtls.nextElement();
            if(dtl.getCurrency() == currency)
               dtl.setCurrency((CurrencyFormat)null);
         }
         setup.settings.removeItem((Object)currency);
      }

      private final void cancelAndClose()
      {
         if(hasUnsavedChanges() ||
            setup.changed)
         {
            int decision = JOptionPane.showConfirmDialog(this, MessageUtil.cancelChangesMessage
                                               (CURRENCY_TITLE), "Change Reminder", JOptionPane.YES_NO_OPTION);
            // Answering No keeps the dialog open with every edit in place and returns focus to the
            // sheet.
            if(decision != JOptionPane.YES_OPTION)
               setup.sheet.requestFocus();
            else
            {
               // This puts back the map taken at open and rebuilds the registry from it. Setup
               // writes the rows into the same CurrencyFormat objects that map holds, so each gets
               // back its values from the deep copy, found by its name at open, and is again the
               // base or conversion currency where it was. The rows are then repainted from the
               // deep copy and cut to zero before the dialog is disposed.
               setup.settings.setCurrencies(setup.currencyMap);
               BudgetSettings bcal = budgetSession.getStatusBar().documentManager.getReport().getSettings();
               Iterator itr = setup.currencyMapCopy.values().iterator();
               while(itr.hasNext())
               {
                  CurrencyFormat copy = (CurrencyFormat)itr.next();
                  CurrencyFormat currency = setup.currencyMap.get(copy.getName().toUpperCase());
                  // A currency filed under another key than its upper-cased name (a classic import
                  // files it by code and names it by display name) is not found, as in
                  // writeLineItems, and is left as it is.
                  if(currency == null)
                     continue;
                  currency.setName(copy.getName());
                  currency.setDescription(copy.describe());
                  currency.setSymbol(copy.getSymbol());
                  currency.setTotal(copy.getTotal());
                  currency.setSeparator(copy.getSeparator());
                  currency.setSeqNo(copy.getSeqNo());
                  currency.setBase(copy.getBase());
                  currency.setReversed(copy.getReversed());
                  currency.setActive(copy.getActive());
                  if(currency.getBase())
                     bcal.setBaseCurrency(currency);
                  if(currency.getReversed())
                     bcal.setConversionCurrency(currency);
               }
               // The registry is rebuilt from the restored map, so rows added in this session are
               // gone from it.
               setup.currencyList = new ItemRegistry(setup.settings.getCurrencies());// recreate.
               setup.populateRows(true);
               removedCurrencies.clear();
               // The rows are cut to zero and the key listeners taken off, so the next open starts
               // by resizing the sheet and attaching a fresh listener.
               BudgetUtil.resizeRows(setup.sheet, 0);
               setup.dialog.dispose();
               BudgetUtil.removeKeyListenerRecursive(setup.sheet, setup.keyStroke);
               BudgetUtil.removeKeyListenerRecursive(this, setup.keyStroke);
            }
         }
         else
         {
            // With no change detected, the map from open is still put back and the registry
            // rebuilt from it before hiding and disposing.
            setup.settings.setCurrencies(setup.currencyMap);
            setup.currencyList = new ItemRegistry(setup.settings.getCurrencies());
            BudgetUtil.resizeRows(setup.sheet, 0);
            setup.dialog.hideDialog();
            setup.dialog.dispose();
         }
      }

      /**
       * Copies the selected cells of the sheet to the clipboard.
       */
      public void copySelection()
      {
         try
         {
            // Copies against the workspace's active book, which keeps the clipboard contents for
            // paste and the popup menus.
            CellClipboard.copySelection(setup.sheet, BudgetAppState.getInstance().getStatusBar()
                                                .getWorkspace().getActiveBook());
         }
         catch(GuardException ex){}
      }

      /**
       * Cuts the selected cells of the sheet to the clipboard.
       */
      public void cutSelection()
      {
         try
         {
            CellClipboard.cutSelection(setup.sheet, BudgetAppState.getInstance().getStatusBar()
                                               .getWorkspace().getActiveBook());
         }
         catch(GuardException ex){}
      }

      /**
       * This method pastes data in the clipboard starting from active cell. Clipboard contents should be retrieved from
       * a prior copy/cut operation.
       */
      @Override
      public void paste()
      {
         CellRange2[] origin = null;
         // The row count before pasting lets the number of inserted rows be measured afterwards.
         final int previous = setup.sheet.getNbrRows();
         CellRange2[] clip = WorkBook.getClipboardItems();

         if(clip == null)
            return;
         else if(clip.length == 0)
            return;
         else
            origin = setup.sheet.getSelectedRows();

         if(origin == null)
            return;
         else if(origin.length == 0)
            return;
         // Whole rows from a sheet whose name starts with "Currency", pasted onto whole selected
         // rows, take the row branch. Anything else is treated as a cell paste.
         if((!(clip[0].getSheet().toString()).startsWith("Currency"))
            || !(clip[0].getType() == CellRange2.TYPE_ROWS &&
            origin[0].getType() == CellRange2.TYPE_ROWS))
         {
            // A cell clipboard that starts in the name column is refused, since pasting names
            // could repeat one.
            if(clip[0].getStart().getColumn() == COL_NAME)
            {
               logger.error("Paste Error - Pasting these rows would create duplicate IDs and is not allowed. Try pasting the cells individually or manually inputting the cell data.");
               JOptionPane.showMessageDialog(getDialog(), "Pasting these cells would create duplicate IDs and " +
                  "is not allowed. \nTry pasting the cells individually or manually inputting the cell data.",
                  "Paste Error", JOptionPane.ERROR_MESSAGE);
               return;
            }

            // Only one copied cell onto one selected cell is pasted. Other shapes are dropped.
            if(clip.length == 1 && (clip[0].getType() == CellRange2.TYPE_CELL &&
               origin[0].getType() == CellRange2.TYPE_CELL))
               setup.sheet.pasteSelection();
         }
         else // pasting Currency rows..
         {
            for(int i = 0; i < clip.length; i++)
            {
               for(int j = clip[i].getStart().getRow();
                j <= clip[i].getEnd().getRow(); j++)
               {
                  // Each copied row's name is looked up in this sheet's name column. A single
                  // match refuses the whole paste before anything is inserted.
                  String id = clip[i].getSheet().getFormula(j, COL_NAME);

                  if(setup.sheet.findCellInRange(0, COL_NAME,
                     setup.sheet.getNbrRows() - 1, COL_NAME, id, 66) != null)
                  {
                     logger.error("Paste Error - Pasting these rows would create duplicate Currencies and is not allowed");
                     JOptionPane.showMessageDialog(this, "Pasting these rows would create duplicate Currencies and is not allowed",
                        "Paste Error", JOptionPane.ERROR_MESSAGE);
                     return;
                  }
               }
            }
            setup.sheet.pasteRows(WorkBook.clipboardHasRows());
            int newRows = setup.sheet.getNbrRows() - previous;

            if(newRows > 0)
            {
               // For example, with the selection starting at row 4 and 2 rows inserted, rows 4 and
               // 5 get a blank code. Blank codes make writeLineItems create new currencies for
               // them, and each row also gets new radios and a check box.
               int endRow = origin[0].getStart().getRow() + newRows - 1;

               for(int i = origin[0].getStart().getRow(); i <= endRow; i++)
               {
                  setup.sheet.setCellValue(i, COL_CODE, "");
                  setup.addRowControls(i);
                }
             }
          }
      }

      private final void renumberAfterPaste()
      {
         CellRange2[] clip = WorkBook.getClipboardItems();

         if(clip == null)
            return;
         else if(clip.length == 0)
            return;

         // Applies only when whole rows were copied from this same sheet, which is the case where
         // the rows are moved rather than inserted.
         if(clip[0].getType() == CellRange2.TYPE_ROWS)
         {
            if(clip[0].getSheet().toString().startsWith(newCurrencyId()))
            {
               if(CellClipboard.getWorksheet() == setup.sheet)
               {
                  CellRange2[] origin = setup.sheet.getSelectedRows();

                  if(origin == null)
                     return;
                  else if(origin.length == 0)
                     return;
                  if(origin[0].getType() == CellRange2.TYPE_ROWS)
                  {
                     int startRow = clip[0].getStart().getRow();
                     int endRow = clip[0].getEnd().getRow();
                     int refRow = origin[0].getStart().getRow();
                     /*
                      * Gives the clipboard rows sequence numbers right after the
                      * target row, then sorts the sheet by sequence.
                      */

                     renumberRows();
                     // renumberRows gives row r the value (r+1)*1000, so reference is the target
                     // row's number minus 1000. For example, with target row 3 (4000) the
                     // reference is 3000, and clipboard rows 0 and 1 get 3001 and 3002. After
                     // sorting they sit between old row 2 (3000) and old row 3 (4000).
                     int reference = Integer.parseInt(TableUtil.getCellData(setup.sheet, refRow, COL_SEQUENCE)) - 1000;

                     for(int i = startRow; i <= endRow; i++)
                        setup.sheet.setCellValue(i, COL_SEQUENCE, String.valueOf(reference + i + 1));

                     rebuildSheetData();
                     // The move is marked as a change, so cancel and OK see it.
                     setup.changed = true;
                  }
               }
            }
         }
      }

      public final void renumberRows()
      {
         try
         {
            // Spaces the numbers 1000 apart, so renumberAfterPaste can fit rows between two
            // neighbours.
            for(int i = 0; i < setup.sheet.getNbrRows(); i++)
               setup.sheet.setCellValue(i, COL_SEQUENCE, String.valueOf((i + 1) * 1000));
         }
         catch(GuardException ex){}
      }

      public final void rebuildSheetData()
      {
         int colCount = 0;
         // Takes every cell's formula into a table, sorts it by the sequence column, then writes
         // it back inside one begin/end update.
         String[][] data = new String[setup.sheet.getNbrRows()][];
         colCount = setup.sheet.getModelColumnCount();

         for(int i = 0; i < setup.sheet.getNbrRows(); i++)
         {
            data[i] = new String[colCount];

            for(int j = 0; j < colCount; j++)
               data[i][j] = setup.sheet.getFormula(i, j);
         }

         StringTableSorter.sortByColumn(data, COL_SEQUENCE);
         setup.sheetData.beginUpdate();

         for(int i = 0; i < data.length; i++)
            for(int j = 0; j < data[i].length; j++)
               setup.sheet.setCellValue(i, j, data[i][j]);
         setup.sheetData.endUpdate();
         // The full table refresh runs with the update depth lowered, then raised again.
         setup.sheetData.adjustUpdateDepth(false);
         setup.sheet.getTable().refreshAll();
         setup.sheetData.adjustUpdateDepth(true);
      }

      /**
       * Loads an XML file containing currency tables.
       */
      private final HashMap loadCurrencyFile() throws FileNotFoundException, IOException, SAXException
      {
         try
         {
            // CurrencyParser gathers the quick-pick entries as the SAX events arrive. getEntries
            // returns them as the map the constructor keys the combo box on.
            CurrencyParser cpar = new CurrencyParser();
            SAXParser saxParser = new SAXParser();

            // external entities are not resolved
            saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser.setContentHandler(cpar);
            // The file is read from the install path's config folder. A missing file raises
            // FileNotFoundException, which reaches the constructor's catch.
            try(FileInputStream in = new FileInputStream(new File(
               EPBudgeting.installPath + "/" + "config/Currency.xml")))
            {
               saxParser.parse(new InputSource(in));
            }
            return cpar.getEntries();
         }
         catch(GuardException ex) { return null; }
      }

      class DeleteRowListener implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            try
            {
               // Moves the selection to the default column before CellClipboard.deleteRows, which
               // calls accept for each row it would delete.
               TableUtil.selectDefaultColumn(setup.sheet);
               CellClipboard.deleteRows(setup.sheet, new DeleteConfirmation());
            }
            catch(ActionGuardException ex){}
         }

         class DeleteConfirmation implements RowDeleteListener
         {
            public boolean confirmed = true;

            @Override
            public boolean accept(int row)
            {
               // confirmed is reset for each row. The user is asked only when the row's currency
               // is used on detail lines; answering No keeps that row.
               confirmed = true;
               String code = null;

               try
               {
                  code = setup.sheet.getCellValue(row, COL_CODE);
                  int countUsage = setup.countUsage(row);
                  if(countUsage > 0)
                  {
                     String msg = code + " is in use on " +
                           countUsage + " detail line(s).\nDo you want to " +
                           "permanently remove this Currency?";
                     int decision = JOptionPane.showConfirmDialog(CurrencyDialog.this, msg,
                                       "Delete Warning", JOptionPane.YES_NO_OPTION);
                     if(decision == JOptionPane.YES_OPTION)
                        confirmed = true;
                     else
                        confirmed = false;
                  }
                  if(confirmed)
                     setup.changed = true;
               }
               catch(InvalidException exc)
               {
                  MessageUtil.showErrorDialog(self, exc, "RowCurrencyDeletion", "116", "Calculation Error");
               }
               // A confirmed row's registry object joins the pending removals. It is detached only
               // when the edits are applied.
               if(confirmed & code != null)
                  removedCurrencies.add(setup.currencyList.get(code.toUpperCase()));
               setup.currencyList.getItem(code);
               return confirmed;
            }
         }
      }

      class RefreshListener implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            try
            {
               // Commits the open cell edit before adding rows, so the typed value isn't lost. The
               // new rows get their widgets through onBeforeChange.
               setup.sheet.commitPendingEdit();
               CellClipboard.addRows(setup.sheet);
               setup.sheet.requestFocus();
            }
            catch(ActionGuardException ex){}
         }
      }

      /**
       * Listens for and validates the added cells for each major column.
       */
      class CellUpdateListener implements CellChangeListener
      {
         @Override
         public void onCellChanging(CellChangeEvent2 evt){}
         @Override
         public void onCellChanged(CellChangeEvent2 evt)
         {
            try
            {
               // Changes made while the printing flag is set are ignored. open sets it during
               // refills and rejectValue sets it while clearing a cell.
               if(!budgetSession.getPrinting())
               {
                  setup.changed = true;
                  int editRow = evt.getCell().getRow();
                  setup.editRow = editRow;
                  int editColumn = evt.getCell().getColumn();
                  setup.editColumn = editColumn;

                  // The update depth is lowered around the handling and raised again at the end.
                  setup.sheetData.adjustUpdateDepth(false);

                  if(evt.getCell().getColumn() == COL_CODE)
                     removeCurrency(evt.getActualValue());
                  else if(evt.getCell().getColumn() == COL_SYMBOL)
                  {
                    // A symbol such as "$1" is rejected and the cell cleared. A valid one asks for
                    // a refresh after saving.
                    if(checkNoDigits(evt, "The symbol may not contain a digit."))
                       setup.refreshRequired = true;
                  }
                  else if(evt.getCell().getColumn() == COL_SEPARATOR)
                  {
                    if(checkNoDigits(evt, "The separator may not be a digit."))
                       setup.refreshRequired = true;
                  }
                  else if(evt.getCell().getColumn() == COL_ACTIVE)
                     setup.refreshRequired = true;
                  else if(evt.getCell().getColumn() == COL_RATE &&
                     evt.getCell().getRow() == setup.selectedRow)
                  {
                     setup.recalculateRates(setup.selectedRow);
                  }
                  setup.sheetData.adjustUpdateDepth(true); // restores flag
               }
            }
            catch(ActionGuardException ex){}
         }

         /**
          * Checks the string in the given cell for the presence of a digit.
          * @return boolean Returns false if input contains a digit.
          */
         private final boolean checkNoDigits(CellChangeEvent2 evt, String errMsg)
         {
            try
            {
               // The pattern matches when any character is a digit, anywhere in the value.
               if(!evt.getValue().matches(".*[0-9].*"))
                  return true;
               else
               {
                  rejectValue(evt, errMsg);
                  return false;
               }
            }
            catch(ActionGuardException ex){}
            return false;
         }

         /**
          * If entered value is rejected, an error message and a dialog for the detection is displayed.
          * @param CellChangeEvent2 evt Data on the affected cell.
          * @param String message Message describing the reason for rejection.
          */
         private final void rejectValue(CellChangeEvent2 evt, String message)
         {
            try
            {
               logger.error("Invalid Value - " + message);
               JOptionPane.showMessageDialog(getDialog(), message, "Invalid Value", JOptionPane.ERROR_MESSAGE);
               // The printing flag is set while the cell is cleared, so clearing it does not come
               // back through onCellChanged.
               setup.budgetSession.setPrinting(true);
               setup.sheet.setCellValue(evt.getCell().getRow(), evt.getCell().getColumn(), "");
               setup.budgetSession.setPrinting(false);
            }
            catch(ActionGuardException ex) {}
         }
      }

      class CutAction extends AbstractAction implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            try
            {
               // Cut, copy and paste from keys or menus do nothing in view-only mode.
               if(BudgetMenuBar.isViewOnly())
                  return;
               cutSelection();
            }
            catch(ActionGuardException ex){}
         }
      }

      class CopyAction extends AbstractAction implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            try
            {
               if(BudgetMenuBar.isViewOnly())
                  return;
               copySelection();
            }
            catch(ActionGuardException ex){}
         }
      }

      class PasteAction extends AbstractAction implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            try
            {
               if(BudgetMenuBar.isViewOnly())
                  return;
               doPaste();
             }
             catch(ActionGuardException ex){}
         }

         private final void doPaste()
         {
            // Whole rows copied from this same sheet are moved by renumbering. Every other
            // clipboard goes through paste.
            if(CellClipboard.getWorksheet() == setup.sheet)
            {
               if(WorkBook.clipboardHasRows())
               {
                  if(WorkBook.getClipboardItems()[0].getType() == CellRange2.TYPE_ROWS)
                     renumberAfterPaste();
                  else
                     paste();
               }
               else
                  paste();
            }
            else
               paste();
         }
      }

      /**
       * Panel with the OK and Cancel buttons.
       */

      private class ExitPanel extends ButtonBarPanel
      {
         private static final long serialVersionUID = 1L;
         private ActionListener saveListener;
         private ActionListener closeListener;

         ExitPanel()
         {
            logger.debug("Exit Panel is initialized.");
            // OK saves through SaveAndExitListener and Cancel goes through DialogCloseListener.
            saveListener = new SaveAndExitListener();
            closeListener = new DialogCloseListener();
            cancelButton.addActionListener(closeListener);
            okButton.addActionListener(saveListener);
         }
      }

      class RowPopupMenu extends JPopupMenu
      {
         public JMenuItem insertItem;
         public JMenuItem deleteItem;
         public JMenuItem copyItem;
         public JMenuItem cutItem;
         public JMenuItem pasteItem;

         public RowPopupMenu()
         {
            logger.debug("RowMenu is initialized.");
            copyItem = add("Copy Row");
            copyItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
            copyItem.addActionListener(new CopyAction());
            cutItem = add("Cut Row");
            cutItem.setIcon(new ImageIcon(EPUI.getImage("common/cut16.png")));
            cutItem.addActionListener(new CutAction());
            pasteItem = add("Paste Row");
            pasteItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
            pasteItem.addActionListener(new PasteAction());
            addSeparator();
            insertItem = add("Insert Row");
            insertItem.setIcon(new ImageIcon(EPUI.getImage("common/rowinsert16.png")));
            insertItem.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  try
                  {
                     toolbar.addButton.doClick();
                   }
                   catch(MenuGuardException ex){}
               }
            });
            addSeparator();
            deleteItem = add("Delete Row");
            deleteItem.setIcon(new ImageIcon(EPUI.getImage("common/rowdelete16.png")));

            deleteItem.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  try
                  {
                     toolbar.deleteButton.doClick();
                  }
                  catch(MenuGuardException ex){}
               }
            });

            addPopupMenuListener(new PopupMenuListener()
            {
               @Override
               public void popupMenuCanceled(PopupMenuEvent e){}

               @Override
               public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}

               @Override
               public void popupMenuWillBecomeVisible(PopupMenuEvent e)
               {
                  // Row cut and copy are offered only while whole rows are selected.
                  CellRange2[] range = setup.sheet.getSelectedRows();
                  if(range != null && range.length > 0 &&
                   range[0].getType() == CellRange2.TYPE_ROWS)
                  {
                     cutItem.setEnabled(true);
                     copyItem.setEnabled(true);
                  }
                  else
                  {
                     cutItem.setEnabled(false);
                     copyItem.setEnabled(false);
                  }

                  // Paste is offered only for a clipboard from a currency sheet. Plain cells are
                  // offered only when they came from another sheet, and rows or columns only when
                  // they came from this one.
                  range = WorkBook.getClipboardItems();
                  if(range != null && (range.length > 0 && (range[0].getType() ==
                    1 && range[0].getSheet().toString().startsWith(newCurrencyId()))))
                  {
                     if(!WorkBook.clipboardHasRows() && !WorkBook.clipboardHasColumns())
                     {
                         if(CellClipboard.getWorksheet() != setup.sheet)
                            pasteItem.setEnabled(true);
                         else
                            pasteItem.setEnabled(false);
                     }
                     else if(CellClipboard.getWorksheet() == setup.sheet)
                        pasteItem.setEnabled(true);
                     else
                        pasteItem.setEnabled(false);
                  }
                  else
                     pasteItem.setEnabled(false);
                  // View-only mode turns off every item that changes the sheet except paste, which
                  // is already limited above.
                  if(BudgetMenuBar.isViewOnly())
                  {
                    copyItem.setEnabled(false);
                    cutItem.setEnabled(false);
                    deleteItem.setEnabled(false);
                    insertItem.setEnabled(false);
                  }
               }
            });
         }
      }

      class CellPopupMenu extends JPopupMenu
      {
         public JMenuItem cutItem;
         public JMenuItem copyItem;
         public JMenuItem pasteItem;

         public CellPopupMenu()
         {
            logger.debug("CellMenu is initialized.");
            setLightWeightPopupEnabled(false);
            copyItem = add("Copy Text");
            copyItem.setIcon(new ImageIcon(EPUI.getImage("common/copy16.png")));
            copyItem.addActionListener(new CopyAction());
            cutItem = add("Cut Text");
            cutItem.setIcon(new ImageIcon(EPUI.getImage("common/cut16.png")));
            cutItem.addActionListener(new CutAction());
            pasteItem = add("Paste Text");
            pasteItem.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
            pasteItem.addActionListener(new PasteAction());

            addPopupMenuListener(new PopupMenuListener()
            {
               @Override
               public void popupMenuCanceled(PopupMenuEvent e){}

               @Override
               public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}

               @Override
               public void popupMenuWillBecomeVisible(PopupMenuEvent e)
               {
                  // Cell cut and copy are offered unless the first selected range is of type 1.
                  CellRange2[] range = setup.sheet.getSelectedRows();
                  if(range != null && (range.length > 0 && range[0].getType() !=
                     1)) // no cell cut/copy while whole rows are selected.
                  {
                     copyItem.setEnabled(true);
                     cutItem.setEnabled(true);
                  }
                  else
                  {
                     copyItem.setEnabled(false);
                     cutItem.setEnabled(false);
                  }
                  range = WorkBook.getClipboardItems();
                  if(range != null && (range.length > 0)) // no cell paste of copied rows.
                  {
                     // Copied rows cannot be pasted as text, so paste is offered only for a
                     // clipboard that does not hold whole rows.
                     if(range[0].getType() != CellRange2.TYPE_ROWS)
                        pasteItem.setEnabled(true);
                     else
                        pasteItem.setEnabled(false);
                  }
                  else
                     pasteItem.setEnabled(false);
                }
            });
         }
      }

      class CurrencyToolbar extends ReportToolBar
      {
         public CurrencyToolbar(SpreadsheetPanel sheetPanel, int[] cols, int layout)
         {
            super(sheetPanel, cols, layout);
            logger.debug("CurrencyDialogToolbar is initialized.");
         }

         @Override
         public String getReportTitle()
         {
            // The toolbar's report title is the currency sheet's name.
            try { return (newCurrencyId()); }
            catch(ActionGuardException ex) { return null; }
         }

         @Override
         public void populateSheet(SpreadsheetPanel s_lens, SheetTableLens st) {}
      }

      class DialogCloseListener implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            EPProperties props = EPProperties.getInstance();
            props.saveDialogBounds("CURRENCY_DIALOG", getDialog());
            if(setup.sheet != null)
              props.saveColumnWidths("CURRENCY_DIALOG",
                 setup.sheet.getTable().getColumnModel());
            cancelAndClose();
         }
      }

      class SaveAndExitListener implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            try
            {
               // In view-only mode OK closes the dialog without saving bounds or applying
               // anything.
               if(BudgetMenuBar.isViewOnly())
               {
                  setup.dialog.dispose();
                  return;
               }
               EPProperties props = EPProperties.getInstance();
               props.saveDialogBounds("CURRENCY_DIALOG", getDialog());

               if(setup.sheet != null)
                  props.saveColumnWidths("CURRENCY_DIALOG",
                     setup.sheet.getTable().getColumnModel());
               // Closes only when updateBudget finds nothing to save, or when the save succeeds.
               updateBudget(true);
            }
            catch(ActionGuardException ex){}
         }
      }
   }

   /**
    * The listener that binds the setup accelerator. open replaces it, and cancelAndClose detaches
    * it.
    */
   private SetupKeyStroke keyStroke = null;

   /**
    * Cancel/close KeyStroke binding on a specified Container.
    */
   private class SetupKeyStroke extends EPCaptureKeyStroke
   {
      public SetupKeyStroke(Container container)
      {
         // Uses the key code and modifiers registered under SETUP_CURRENCIES, so the same shortcut
         // that reaches this setup cancels it from inside the dialog.
         super(container, AcceleratorManager.getInstance().lookupKeyStroke("SETUP_CURRENCIES").getKeyCode(),
            AcceleratorManager.getInstance().lookupKeyStroke("SETUP_CURRENCIES").getModifiers());
      }

      public void captureKeyStroke(KeyEvent e)
      {
         try { dialog.cancelAndClose(); }
         catch(GuardException ex){}
      }
   }

   /**
    * Class for cell value validation routine.
    */
   private class CellEditValidator implements CellValueFormatter
   {
      @Override
      public int findIndex(int row, int column, String data)
      {
         // changed is set before the printing check; populateRows and buildCurrencyCopy clear it
         // again after a refill.
         changed = true;
         int code = 0;

         if(budgetSession.getPrinting())
            return code;

         String uppercase = null;
         // The value is trimmed and upper-cased before any check, so length limits and the
         // duplicate test ignore case and outer spaces.
         uppercase = data.trim().toUpperCase();
         int length = uppercase.length();

         switch(column)
         {
            case COL_NAME:
              if(length > 0)
              {
                 code = TableUtil.checkDuplicateInColumn(sheet, uppercase, row, column);
                 if(code == 0)
                 {
                    // The code cell holds the name from open. A different new name on a currency
                    // that detail lines use gives -101, which hasNoBlockingError lets through.
                    String name = TableUtil.getCellData(sheet, row, COL_CODE);
                    if(name != null && !name.toUpperCase().equals(uppercase) &&
                       countUsage(row) > 0)
                          code = -101; // renamed currency is in use
                 }
                 if(code == 0 && BudgetUtil.hasMinLength(uppercase, NAME_MAX))
                    code = -19; // too long
              }
              break;

            case COL_DESCRIPTION:
              if(code == 0 && BudgetUtil.hasMinLength(uppercase, DESCRIPTION_MAX))
                 code = -19;
              break;

            case COL_SYMBOL:
              if(code == 0 && BudgetUtil.hasMinLength(uppercase, SYMBOL_MAX))
                 code = -19;
              break;

            case COL_SEPARATOR:
              if(code == 0 && BudgetUtil.hasMinLength(uppercase, SEPARATOR_MAX))
                 code = -19;
              break;

            case COL_RATE:
              if(length >= 1 && (uppercase != null && uppercase.length() != 0))
              {
                 try
                 {
                   // For example, "2.5" passes, "0" or "-3" gives -18, and "abc" gives -1.
                   float rate = Float.parseFloat(uppercase);

                   if(rate <= 0)
                     code = -18; // rate not positive
                 }
                 catch(NumberFormatException ex)
                 {
                   code = -1; // not a number
                 }
              }

              else // empty rate while name and description are set.
              {
                 // A blank rate is an error (-13) only when the row already has both a name and a
                 // description.
                 String curr = TableUtil.getCellData(sheet, row, COL_NAME);
                 String desc = TableUtil.getCellData(sheet, row, COL_DESCRIPTION);
                 if(curr != null && curr.trim().length() != 0 && desc != null && desc.trim().length() != 0)
                    code = -13;
              }

              if(code == 0 && BudgetUtil.hasMinLength(uppercase, RATE_MAX))
                 code = -19;
              break;
         }

         // The result is kept for hasNoBlockingError. The failing cell is recorded, or both
         // indexes are reset to -1 on success.
         lastValidation = code;
         if(lastValidation != 0)
         {
            editRow = row;
            editColumn = column;
         }
         else
         {
            editRow = -1;
            editColumn = -1;
         }
         lastTypedValue = uppercase;
         return code;
      }

      @Override
      public String formatValue(int row, int col, int errCode)
      {
         String error = "Error!";

         switch(errCode)
         {
            case -101:
              error = MessageUtil.getSystemProperty("506");
              break;

            case -19:
              // The message names the column's limit. For a name the text ends "The maximum length
              // for Name is 5."
              StringBuffer sb = new StringBuffer();
              sb.append("Exceeded the maximum length.\n");
              sb.append("The maximum length for ");

              if(col == COL_NAME)
                 sb.append("Name is " + CurrencySetup.NAME_MAX);
              else if(col == COL_DESCRIPTION)
                 sb.append("Description is " + DESCRIPTION_MAX);
              else if(col == COL_SYMBOL)
                 sb.append("Symbol is " + SYMBOL_MAX);
              else if(col == COL_SEPARATOR)
                 sb.append("Separator is " + SEPARATOR_MAX);
              else if(col == COL_RATE)
                 sb.append("Rate is " + RATE_MAX);
              sb.append(".");
              error = sb.toString();
              break;

            case -13:
              error = MessageUtil.getSystemProperty("114");
              break;

            case -1:
               error = MessageUtil.getSystemProperty("118");
               break;

            case -12:
              error = MessageUtil.getSystemProperty("115");
              break;

            case -18:
              error = "Rate should be greater than zero.";
              break;
          }
          return error;
       }

       @Override
       public int compareValues(int row, int col, int errCode)
       {
          try
          {
             // -101 is the only code singled out here, matching hasNoBlockingError, which lets it
             // through. Every other code returns 2.
             if(errCode == -101)
               return 1;
             return 2;
          }
          catch(GuardException ex)
          {
             return 0;
          }
       }
   }

   /**
    * Built on the first open and reused afterwards; DialogProvider's getDialog returns it.
    */
   private CurrencyDialog dialog = null;
   public static final String CURRENCY_TITLE = "Currency";
   public static final int CURRENCY_SECTION = 10;

   private BudgetAppState budgetSession = BudgetAppState.getInstance();
   private Report settings = budgetSession.getStatusBar().documentManager.getReport();
   private SpreadsheetPanel sheet = null; // the dialog's currency table
   private WorkBook sheetData = null;
   /**
    * The live set of currencies the dialog edits. It is rebuilt from the report's map on open and
    * cancel, and refilled from the rows by writeLineItems.
    */
   private ItemRegistry currencyList;
   /**
    * The shallow clone taken at open, which cancelAndClose puts back into the report.
    */
   private HashMap<String, CurrencyFormat> currencyMap = null;
   /**
    * A deep copy keyed by position, read by cancelAndClose and populateRows(true).
    */
   private HashMap<String, CurrencyFormat> currencyMapCopy = null; // currency map copy
   /**
    * The number of currencies at the last open. initSheet and the constructor size and place the
    * trailing blank row from it.
    */
   private int currencyCount;
   /**
    * Row of the current base currency, or -1 before one is found. An edit to that row's rate
    * rescales all rates.
    */
   private int selectedRow = -1;
   /**
    * baseGroup holds the radios in COL_BASE, and convGroup holds those in the Conv column
    * (COL_REVERSED).
    */
   private ButtonGroup baseGroup = null;
   private ButtonGroup convGroup;
   /**
    * The model columns passed to the toolbar and to createColumnFilter's ColumnMapFilter; column 0
    * and the sequence column are not listed.
    */
   private int[] columnIndexes =
   {
      1,2,3,4,5,6,7,8
   };
   /**
    * Set by Conv, Active, symbol and separator edits. updateBudget then flushes data and refreshes
    * number formats and totals.
    */
   private boolean refreshRequired = false; // processing flag

   private JComboBox quickPickBox = null;
   /**
    * Shared dirty flag. Edits, deletes and moves set it; populateRows, buildCurrencyCopy and
    * hideDialog clear it.
    */
   private boolean changed = false;
   private String selectedRate = null;
   private String selectedName = null;
   private CurrencyFormat selectedCurrency;
   private JButton setupButton;
   /**
    * Quick-pick entries loaded from the currency file, whose values have the form name-symbol.
    */
   private HashMap parsedCurrencies = new HashMap<>(); // data for quick picks.

   private CellEditValidator cellValidator = null;
// Validation-related
   private int editRow = -1;
   private int editColumn = -1;
   private String lastTypedValue = null;
   /**
    * The last code from CellEditValidator.findIndex: 0 when the value passes, otherwise a negative
    * error code.
    */
   private int lastValidation = 0;

   // Column indexes
   private final int COL_REVERSED = 0;
   private final int COL_BASE  = 1;
   private final int COL_NAME  = 2;
   private final int COL_DESCRIPTION  = 3;
   private final int COL_SYMBOL  = 4;
   private final int COL_ACTIVE  = 5;
   private final int COL_SEPARATOR  = 6;
   private final int COL_RATE  = 7;
   private final int COL_CODE  = 8;
   private final int COL_SEQUENCE  = 9;

   /**
    * Length limits for the typed columns, enforced as code -19 and quoted in formatValue's
    * message.
    */
   public static final int NAME_MAX  = 5;
   private final int DESCRIPTION_MAX  = 60;
   private final int SYMBOL_MAX  = 5;
   private final int SEPARATOR_MAX  = 1;
   private final int RATE_MAX  = 10;
   private static LoggerManager.LoggerWrapper logger;

   static
   {
     try
     {
       logger = LoggerManager.getInstance().getLogger(CurrencySetup.class.getName());
     }
     catch(GuardException ex){}
   }
}
