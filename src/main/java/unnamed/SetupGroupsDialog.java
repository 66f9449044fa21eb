/*
 * Runs a modal dialog in which the current budget's groups are edited as rows of a shared
 * spreadsheet sheet named Groups, along with three Include/Exclude combo boxes for the budget's
 * group settings. The constructor builds the sheet through GroupTablePanel and initTable, fills it
 * from savedGroups with loadRowsFromGroups, and attaches listeners that set dirtyState when cells,
 * check boxes, colors or combos change. On OK, updateBudget validates the rows and applyChanges
 * writes each named row back into the budget as an Account2 stored under its bit number. It then
 * releases the bits of deleted groups and starts a recalculation. Cancel, the close box and the
 * SETUP_GROUPS key go through saveAndClose, and disposeDialog detaches every listener and removes
 * the sheet from the workbook.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import inetsoft.report.filter.ColumnMapFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Group Setup Dialog. Deals with all the code to run the Group dialog.
 */
public class SetupGroupsDialog extends JDialog implements CutNPasteInterface, DialogProvider
{
   /**
    * Budget being edited, taken from the status bar's budget manager in the constructor. Settings,
    * groups, charges and detail lines are all read from it, and applyChanges writes the groups and
    * settings back into it.
    */
   private Report budget;
   /**
    * Groups as stored in the budget, with the slot index as the group's bit number.
    * loadRowsFromGroups(false) reads it, applyChanges looks up existing groups in it by bitno, and
    * saveAndClose replaces it with workingGroups.
    */
   private SparseObjectArray savedGroups;
   
   /**
    * Clone of savedGroups that saveAndClose hands back to budget.setGroups. It is recloned after
    * loadLabels refills the rows and after updateBudget applies changes.
    */
   private SparseObjectArray workingGroups = null;
   /**
    * Slot-by-slot copy of savedGroups made by loadRows. loadRowsFromGroups(true) reads it when
    * saveAndClose discards pending changes.
    */
   private SparseObjectArray initialGroups = null;
   
   /**
    * Cell that failed the last GroupCellValidator check, and the trimmed text typed there.
    * updateBudget writes editValue back into this cell and reopens its editor. Both indexes are -1
    * after a check that passed.
    */
   private int selectedRow = -1;
   private int selectedColumn = -1;
   private String editValue = null;
   
   /**
    * Status of the last findIndex call. Zero means the value passed; any other value makes
    * updateBudget skip applyChanges and return the user to the failing cell.
    */
   private int validationError = 0;
   
   /**
    * Bit numbers to release when changes are applied, sized to the capacity of the loaded groups,
    * with -1 marking a free slot. RowRemoveValidator adds a bit through addBitNo when a stored
    * group's row is deleted, and TableEditListener takes it out again through removeBitNo when
    * that bitno reappears in a cell.
    */
   private int[] selectedBitNos;

   /**
    * Workbook that owns the Groups sheet. Bulk changes throughout the class are wrapped in
    * adjustUpdateDepth(false) and adjustUpdateDepth(true) pairs on it.
    */
   private WorkBook tableManager;
   /**
    * The Groups sheet, obtained in initTable. Every cell read and write in this class goes through
    * it, including the hidden bitno and sequence cells.
    */
   private SpreadsheetPanel groupTable;

   public static final String GROUPS_NAME = "Groups";

   /**
    * Column layout of the group sheet. BITNO_COLUMN ties a row to its stored group, and
    * SEQUENCE_COLUMN holds the sort key used by renumberRows and reorderTableRows.
    * setColumnHeaders hides both columns.
    */
   private final int COLUMN_COUNT = 10;//Number of columns
   private final int NAME_COLUMN = 0;//Name column index(First column)
   private final int DESCRIPTION_COLUMN = 1;//Description column index(Second column)
   private final int ID_COLUMN = 2;//ID column index(Third column)
   private final int INCLUDE_COLUMN = 3;//Include column index(Fourth column)
   private final int COLOR_COLUMN = 4;//Color column index(Fifth column)
   private final int LINES_COLUMN = 5;//Lines column index(Sixth column)
   private final int TOTAL_COLUMN = 6;//Total column index(Seventh column)
   private final int ACTIVE_TOTAL_COLUMN = 7;//Active Total column index(Eighth column)
   private final int BITNO_COLUMN = 8;//Bit No column index(Ninth column)
   private final int SEQUENCE_COLUMN = 9;//Sequence column index(Tenth column)
   
   
   /**
    * Maximum lengths, applied as cell limits in the constructor and checked again by
    * GroupCellValidator. A value that is too long gets status -19, which formatValue reports using
    * these same numbers.
    */
   private final int NAME_MAX_LENGTH = 20;
   private final int DESCRIPTION_MAX_LENGTH = 60;
   private final int ID_MAX_LENGTH = 6;

   /**
    * Header texts shown on the sheet. loadHeaderCaptions replaces all of them except
    * activeTotalHeader when labels is not null, and it always resets bitNoHeader to BitNo.
    */
   private String nameHeader = "Name";
   private String descriptionHeader = "Description";
   private String idHeader = "ID";
   private String includeHeader = "Include in Budget Totals";
   private String colorHeader = "Color";
   private String linesHeader = "Lines";
   private String totalHeader = "Total";
   private String activeTotalHeader = "Active Total";
   private String bitNoHeader = "BitNo";

   /**
    * Texts for the combo box choices and labels. applyChanges compares each combo's selection with
    * includeOption, so any other selection is stored as 0.
    */
   private String includeOption = "Include";
   private String excludeOption = "Exclude";
   private String defaultStatusLabel = "Default status for non-grouped detail lines";
   private String statusConflictLabel = "Status if there is a Group Status conflict";
   private String fringeAmountsLabel = "Fringe amounts in Group Totals";

   /**
    * Column indexes handed to ColumnMapFilter in buildColumnFilter and to the toolbar's
    * constructor. Together they decide which columns appear in printed output.
    */
   private int visibleColumns[] = {
         DESCRIPTION_COLUMN, ID_COLUMN, INCLUDE_COLUMN, COLOR_COLUMN, LINES_COLUMN, TOTAL_COLUMN, ACTIVE_TOTAL_COLUMN,
         BITNO_COLUMN };
   
   /**
    * Child panels and listeners are kept in fields so that disposeDialog can remove the very same
    * instances that were added.
    */
   private GroupToolbar toolbar;
   private GroupSettingsPanel settingsPanel;
   private GroupTablePanel tablePanel;
   private OkCancelPanel okCancelPanel;
   
   private WindowCloseListener windowCloseListener;
   private StatusComboListener statusConflictListener;
   private StatusComboListener defaultStatusListener;
   private StatusComboListener groupStatusListener;
   
   private FocusOnShowListener focusOnShowListener;
   private WindowAdapter stateSaveListener;
   
   private GroupTableListener tableListener;
   private TableEditListener tableEditListener;

   /**
    * dirtyState holds one of these two values. Edits, toggles, color picks, combo changes and row
    * inserts and deletes set STATE_DIRTY, while loadRows and loadLabels reset it to STATE_CLEAN.
    * saveAndClose asks before discarding, and updateBudget applies changes, only when it is
    * STATE_DIRTY.
    */
   private final int STATE_CLEAN = 0;
   private final int STATE_DIRTY = 2;
   private int dirtyState;
   
   /**
    * The constructor clears this when CellClipboard.setCutCopy returns true, so that
    * FocusOnShowListener does not move focus to the table when the dialog appears.
    */
   private boolean focusOnShow = true;
   private SetupKeyCapture keyCapture;

   /**
    * applyChanges uses SECOND_INDEX as the nonzero marker for a changed total-type setting.
    * loadRowsFromGroups uses FIRST_INDEX as the starting row, and buildColumnFilter uses it for
    * the first cell and the first lens row.
    */
   public static final int FIRST_INDEX = 0;
   public static final int SECOND_INDEX = 1;
   /**
    * Static figures for the summary message in applyChanges. changedAmount is refreshed from the
    * navigation state after recalculation, and the message is logged and shown only when both
    * values are nonzero.
    */
   public static double changedLineCount = 0;
   public static double changedAmount = 0;
   private static LoggerManager.LoggerWrapper log;

   /**
    * Self reference used as the parent of prompts. disposeDialog sets it to null, after which
    * getDialog returns null.
    */
   public JDialog thisDialog;
   /**
    * Captions for the group section, read once when the dialog is created. loadHeaderCaptions and
    * getGroupLabel look their values up in this list.
    */
   private ArrayList labels = CaptionDialog.getCaptions(CaptionDialog.GROUP_SECTION_INDEX);
   
   /**
    * Static block to get the logger for this class
    */
   static
   {
      // An XmlException from the logger lookup is ignored, so log keeps no logger in that case.
      try
      {
         log = LoggerManager.getInstance().getLogger(SetupGroupsDialog.class.getName());
      }
      catch (XmlException e) { }
   }
   
   /**
    * Returns the dialog to be used as parent for prompts.
    * 
    * @return this dialog, or null once it has been disposed
    */
   @Override
   public JDialog getDialog()
   {
      return thisDialog;
   }

   public String getObjectName()
   {
      // The same name serves as the sheet name, the clipboard sheet prefix checked in
      // pasteRowsWithIds and the popup menus, and the word used in the discard and delete prompts.
      return GROUPS_NAME;
   }
   
   public String getGroupLabel()
   {
      // Returns null when the caption lookup throws. GroupToolbar.getReportTitle uses this value
      // as the printed report title.
      String returnValue = null;

      try
      {
         returnValue = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_REPORT_TITLE);
      }
      catch (XmlException e) { }
      
      return returnValue;
   }

   /**
    * Constructor method for GroupDialog Object. The dialog shows the GroupToolbar on top, the
    * GroupSettingsPanel with the three combo boxes and the Group Table panel in the middle, and the OK and Cancel
    * buttons at the bottom.
    * 
    * @param parentFrame the parent JFrame of the dialog
    * @param budgetName the Budget name for which Group Dialog is invoked
    */
   public SetupGroupsDialog(JFrame parentFrame, String budgetName)
   {
      // Creates a modal dialog. DO_NOTHING_ON_CLOSE leaves the close box to WindowCloseListener,
      // which sends it through saveAndClose.
      super(parentFrame, "Setup Groups for " + budgetName, true);
      log.debug("GroupDialog is initialized.");
      setResizable(true);
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

      thisDialog = this;

      // Captions have to be loaded before any panel is built, because GroupSettingsPanel reads the
      // combo choices and labels from these fields.
      BudgetDataManager budgetManager = BudgetAppState.getInstance().getStatusBar().budgetManager;
      budget = budgetManager.getBudget();
      loadHeaderCaptions();

      //Group Table panel creates and initializes the group table
      tablePanel = new GroupTablePanel();
      // tableManager is set only inside the GroupTablePanel constructor, through initTable, so
      // this call must come after it. The matching adjustUpdateDepth(true) comes once the
      // validator and listeners are attached.
      tableManager.adjustUpdateDepth(false);

      //GroupSettingsPanel contains the three combo boxes.
      settingsPanel = new GroupSettingsPanel();
      //gets the group settings from the budget object and selects them in the combo boxes
      loadSettingsChecks();

      Container contentPane = getContentPane();

      // GroupToolbar's constructor reads groupTable through getGroupTable, so the toolbar has to
      // be created after the table panel.
      toolbar = new GroupToolbar();
      contentPane.add(toolbar, BorderLayout.NORTH);
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      okCancelPanel = new OkCancelPanel();

      contentPanel.add(settingsPanel, BorderLayout.NORTH);
      contentPanel.add(tablePanel, BorderLayout.CENTER);
      contentPanel.add(okCancelPanel, BorderLayout.SOUTH);
      contentPane.add(contentPanel);

      // The groups are read from the budget only after the sheet rows exist. workingGroups is the
      // clone that saveAndClose hands back to the budget.
      savedGroups = budget.getGroups();//Fetches the groups from the budget object
      workingGroups = (SparseObjectArray) savedGroups.clone();

      // With no groups, the sheet keeps the single blank row that initTable created, because 0
      // groups plus 1 gives 1 row.
      if (!isBudgetEmpty()) {
         loadRowsFromGroups(false);
      }
      
      windowCloseListener = new WindowCloseListener();
      addWindowListener(windowCloseListener);
      
      focusOnShowListener = new FocusOnShowListener();
      addComponentListener(focusOnShowListener);
      
      //Key assignment for closing the Group Dialog
      keyCapture = new SetupKeyCapture(this);
      
      // These listeners are added after loadSettingsChecks, so selecting the stored settings does
      // not mark the dialog dirty. Each one only sets STATE_DIRTY on a change.
      statusConflictListener = new StatusComboListener( statusConflictLabel );
      defaultStatusListener = new StatusComboListener( defaultStatusLabel );
      groupStatusListener = new StatusComboListener( fringeAmountsLabel );
      settingsPanel.conflictBox.addItemListener(statusConflictListener);
      settingsPanel.defaultBox.addItemListener(defaultStatusListener);
      settingsPanel.fringeBox.addItemListener(groupStatusListener);

      registerKeyBindings();

      // Validator for the whole sheet. Its findIndex runs on each value entered and records the
      // result in validationError, selectedRow, selectedColumn and editValue.
      groupTable.setCellFormat( SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, new GroupCellValidator() );//Validates cell contents while typing
      groupTable.fillCellAttribute( SpreadsheetPanel.NO_INDEX, NAME_COLUMN, NAME_MAX_LENGTH );//Setup maximum limit for a cell
      groupTable.fillCellAttribute( SpreadsheetPanel.NO_INDEX, DESCRIPTION_COLUMN, DESCRIPTION_MAX_LENGTH );
      groupTable.fillCellAttribute( SpreadsheetPanel.NO_INDEX, ID_COLUMN, ID_MAX_LENGTH );
      // onBeforeChange gives the rows in each change event zero values, a check box and a swatch.
      // onAfterChange marks the dialog dirty.
      tableListener = new GroupTableListener();
      groupTable.addItemListener( tableListener );
      tableEditListener = new TableEditListener();
      groupTable.addCellChangeListener( tableEditListener );
            
      // Passes the sheet and the budget from the status bar's budget holder to the clipboard
      // helper. The same budget is passed again by copyRows and cutRows.
      if (CellClipboard.setCutCopy(groupTable, BudgetAppState.getInstance().getStatusBar().getBudgetHolder().getBudget())) {
         //Do not move the focus to the table when the dialog is shown
         focusOnShow = false;
      }
      
      // Closes the update bracket that was opened right after the table panel was built.
      tableManager.adjustUpdateDepth(true);
      
      // register this dialog so we can get notified when page setup is changed.
      budgetManager.getRegistry().addListener(this);

      // loadRows resets dirtyState to clean, which undoes the dirty marks the validator set while
      // rows were being filled. It also makes the copy kept in initialGroups and installs the
      // window-state listener.
      loadRows();
      
      // Restores the bounds saved under GROUP_WINDOW, falling back to the four given numbers when
      // none are stored. saveWindowState writes to the same key.
      EPProperties.getInstance().restoreDialogLocationAndSize("GROUP_WINDOW",this,276,313,828,409);
      // Puts the cursor in the name cell of the last row, the row initTable adds beyond the group
      // count.
      TableUtil.focusLastRowCell(groupTable,NAME_COLUMN);
   }
   
   /**
    * Stores the dialog bounds and the column widths under GROUP_WINDOW, the key that the
    * constructor and setColumnHeaders restore from. An XmlException leaves the stored state as it
    * was.
    */
   private final void saveWindowState()
   {
      try
      {
         EPProperties properties = EPProperties.getInstance();
         properties.saveDialogBounds("GROUP_WINDOW",this);
         properties.saveColumnWidths("GROUP_WINDOW",groupTable.getTable().getColumnModel());
      }
      catch (XmlException e) { }
   }
   
   /**
    * Key assignment for copy, paste, delete, add, cut etc in the group setup dialog.
    */
   private final void registerKeyBindings()
   {
      try
      {
         //   Cntrl + A = Select all.
         groupTable.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_A, EPBudgeting.menuShortcutMask, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e)
               {
                  try {
                     // Commits the open editor first so that the text typed there is stored before
                     // the selection changes.
                     groupTable.commitPendingEdit();
                     groupTable.selectAll();
                  }
                  catch ( XmlException ex ) { }
               }});
     
         // D    = Remove Row.
         groupTable.bindAction(
               KeyStroke.getKeyStroke(KeyEvent.VK_D, EPBudgeting.menuShortcutMask, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e) {
                  try {
                     toolbar.deleteButton.doClick();
                  }
                  catch ( XmlException ex ) { } } });
         // I    = Insert Row.
         groupTable.bindAction(
               KeyStroke.getKeyStroke(KeyEvent.VK_I, EPBudgeting.menuShortcutMask, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e) {
                  try {
                     toolbar.addButton.doClick();
                  }
                  catch ( XmlException ex ) { } } });
           
         // C   = Copy Row.
         groupTable.bindAction(
               KeyStroke.getKeyStroke(KeyEvent.VK_C, EPBudgeting.menuShortcutMask, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e) {
                  try {
                     // Copy and cut do nothing in view-only mode. Delete and insert reach the
                     // toolbar buttons, whose enabled state windowActivated sets from the
                     // view-only check.
                     if (BudgetMenuBar.isViewOnly()) return;
                     copyRows();
                  }
                  catch ( XmlException ex ) { } } });

         // X   = Cut Row.
         groupTable.bindAction(
               KeyStroke.getKeyStroke(KeyEvent.VK_X, EPBudgeting.menuShortcutMask, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e) {
                  try {
                     if (BudgetMenuBar.isViewOnly()) return;
                     cutRows();
                  }
                  catch ( XmlException ex ) { } } });
             
         // pastes the rows  CTRL+V
         groupTable.bindAction(
               KeyStroke.getKeyStroke(KeyEvent.VK_V, EPBudgeting.menuShortcutMask, false),
               new PasteAction());
           
         // F12 does nothing in this table
         groupTable.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e) {}});

         // Each press of Delete calls SheetKeyActions.bindRowSelectionActions with the group
         // table.
         groupTable.bindAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
               new AbstractAction() { @Override public void actionPerformed(ActionEvent e)
               {
                  try {
                     SheetKeyActions.bindRowSelectionActions(groupTable);
                  }
                  catch ( XmlException ex ) { }
               } });
      }
      catch ( XmlException e ) { }
   }
   
   /**
    * Builds the print filter for the visible columns of the group table.
    * 
    * @return the column filter
    */
   public ColumnMapFilter buildColumnFilter()
   {
      // Copies each row's swatch color into the print lens. Lens rows are one higher than sheet
      // rows (i+1), and lens column 5 is COLOR_COLUMN plus one.
      SheetTableLens filter = new SheetTableLens(groupTable);
      for (int i=0; i<groupTable.getNbrRows(); i++) {
         filter.setBackground(i+1,5,groupTable.getCellBackground(i,COLOR_COLUMN));
      }
      // Height of the first lens row is the first cell's font size plus 3. For example, a 10-point
      // font gives 13, which is also the fallback when no font is set.
      Font sourceFont = groupTable.getCellFont(FIRST_INDEX, FIRST_INDEX);
      if (sourceFont != null) {
         filter.setRowHeight(FIRST_INDEX,sourceFont.getSize()+3);
      } else {
         filter.setRowHeight(FIRST_INDEX,13);
      }
       
      // Fixed print widths for the ID, lines and color columns, using the same plus-one column
      // offset as the lens.
      filter.setColWidth(ID_COLUMN + 1,30);
      filter.setColWidth(LINES_COLUMN + 1,40);
      filter.setColWidth(COLOR_COLUMN + 1,80);
      
      // Only the columns listed in visibleColumns reach the printed output.
      return new ColumnMapFilter(filter, visibleColumns);
   }

   /**
    * Method used to close the GroupDialog Nullifies the Objects to avoid any memory leaks
    */
   public void disposeDialog() {
      // Listeners are removed using the instances that the toolbar and button panel constructors
      // added, fetched through their static getters, before the references are set to null.
      try {
         toolbar.addButton.removeActionListener(GroupToolbar.getAddListener(toolbar));
         toolbar.deleteButton.removeActionListener(GroupToolbar.getDeleteListener(toolbar));
         
         toolbar.setAddListener(null);
         toolbar.setDeleteListener(null);
         toolbar = null;
         
         settingsPanel.conflictBox.removeItemListener(statusConflictListener);
         settingsPanel.defaultBox.removeItemListener(defaultStatusListener);
         settingsPanel.fringeBox.removeItemListener(groupStatusListener);
         statusConflictListener = null;
         defaultStatusListener = null;
         groupStatusListener = null;
         settingsPanel.release();
         settingsPanel = null;
         
         okCancelPanel.okButton.removeActionListener(OkCancelPanel.getOkListener(okCancelPanel));
         okCancelPanel.cancelButton.removeActionListener(OkCancelPanel.getCancelListener(okCancelPanel));
         okCancelPanel.release();
         okCancelPanel = null;
         
         // Clears the formatter set on the whole sheet, so GroupCellValidator is no longer called
         // for these cells.
         groupTable.setRangeFormat(SpreadsheetPanel.NO_INDEX,SpreadsheetPanel.NO_INDEX,SpreadsheetPanel.NO_INDEX,SpreadsheetPanel.NO_INDEX,null);
         groupTable.removeItemListener(tableListener);
         groupTable.removeCellChangeListener(tableEditListener);
         tableListener = null;
         tableEditListener = null;
         // clearCellEditors walks the sheet's rows, so it has to run before clearRange empties the
         // sheet.
         clearCellEditors();
         
         groupTable.clearRange(SpreadsheetPanel.CLEAR_ALL, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
         groupTable.setTablePopupMenu(null);
         groupTable.setColumnPopupMenu(null);
         
         // Removes the Groups sheet from the shared workbook, so initTable creates a new one the
         // next time a dialog is built.
         tableManager.removeSheetByName(GROUPS_NAME);
         tablePanel = null;
         
         removeWindowListener(windowCloseListener);
         removeComponentListener(focusOnShowListener);
         windowCloseListener = null;     
         
         // remove the key handlers (if they exist) from the group table and
         // the dialog
         BudgetUtil.removeKeyListenerRecursive(groupTable, keyCapture);
         BudgetUtil.removeKeyListenerRecursive(this, keyCapture);

         thisDialog = null;
         
         BudgetUtil.removeAllComponents(this);
         
         dispose();
      }
      catch ( XmlException e ) { }
   }

   /**
    * For each row, detaches every listener from the include check box and the color button, and
    * releases each ColorPickAction. The local variable is null after each if block, so null is
    * stored as the cell component whether or not a component was there.
    */
   private final void clearCellEditors() {
      try {
         JCheckBox checkBox = null;
         JButton colorButton = null;
         
         for(int i = 0; i < groupTable.getNbrRows(); i++) {
            checkBox = (JCheckBox)groupTable.getCellComponent(i, INCLUDE_COLUMN);
            if (checkBox != null) {
               EventListener[] listeners = ((JComponent)checkBox).getListeners(ItemListener.class);
               for (int j = 0; j < listeners.length; j++) {
                  checkBox.removeItemListener((ItemListener)listeners[j]);
                  listeners[j] = null;
               }
               listeners = null;
               checkBox = null;
            }
            groupTable.setCellComponent(checkBox, i, INCLUDE_COLUMN);
            
            colorButton = (JButton)groupTable.getCellComponent(i, COLOR_COLUMN); 
            if (colorButton != null) {
               EventListener[] listeners = ((JComponent)colorButton).getListeners(ActionListener.class);
               for (int j = 0; j < listeners.length; j++) {
                  colorButton.removeActionListener((ActionListener)listeners[j]);
                  ((ColorPickAction)listeners[j]).release();
                  listeners[j] = null;
               }
               listeners = null;
               colorButton = null;
            }
            groupTable.setCellComponent(colorButton, i, COLOR_COLUMN);
         }
         
         // Destroy component references
         groupTable.clearRange((short) SpreadsheetPanel.FLAG_BORDER,SpreadsheetPanel.NO_INDEX,INCLUDE_COLUMN,SpreadsheetPanel.NO_INDEX,INCLUDE_COLUMN);   
         groupTable.clearRange((short) SpreadsheetPanel.FLAG_BORDER,SpreadsheetPanel.NO_INDEX,COLOR_COLUMN,SpreadsheetPanel.NO_INDEX,COLOR_COLUMN);      
      }
      catch ( XmlException e ) { }
   }

   /**
    * Resets the dirty state, keeps a copy of the saved groups and installs the window listener that saves the
    * window state on close.
    */
   private final void loadRows()
   {
      // Reads every slot up to capacity, empty ones included, so initialGroups keeps each group at
      // its bit-number index. BudgetUtil.deepCopyArray's result is then placed back slot by slot.
      dirtyState = STATE_CLEAN;

      Object[] groupArray = new Object[savedGroups.capacity()];
      for ( int i = 0; i < savedGroups.capacity(); i++ )
      {
         groupArray[i] = savedGroups.get( i );
      }

      Object[] savedGroupsArray = BudgetUtil.deepCopyArray( groupArray );
      initialGroups = new SparseObjectArray( savedGroupsArray.length );

      for ( int i = 0; i < savedGroupsArray.length; i++ )
      {
         initialGroups.set( i, savedGroupsArray[i] );
      }

      // loadLabels calls this method again, so the listener from an earlier call is replaced.
      if (stateSaveListener != null) removeWindowListener( stateSaveListener );
      // windowClosing stores the bounds and column widths. windowActivated enables the add and
      // delete buttons again unless the budget is view-only.
      stateSaveListener = new WindowAdapter() {
          @Override
          public void windowClosing( WindowEvent e ) {
             try {
                saveWindowState(SetupGroupsDialog.this);
             }
             catch ( XmlException ex ) { }
          }

          // get notified when the dialog becomes active again
          @Override
          public void windowActivated(java.awt.event.WindowEvent e) {
             try {
                JComponent[] components = {
                      toolbar.addButton, toolbar.deleteButton
                };
                BudgetMenuBar.enableAllUnlessViewOnly(components);
             }
             catch ( XmlException ex ) { }
          }
      };
      addWindowListener( stateSaveListener );
   }//End of loadRows()

   /**
    * Rebuilds the group table from the saved groups.
    */
   public void loadLabels()
   {
      // Rebuilds the dialog from savedGroups. The printing flag is raised during the refill so
      // that the validator, CheckBoxStateListener and TableEditListener skip their checks while
      // the program writes cells.
      setTitle( "Setup Groups for " + BudgetAppState.getInstance().getStatusText() );
      
      loadRows();
      
      tableManager.adjustUpdateDepth(false);
      BudgetAppState.getInstance().setPrinting(true);
      clearCellEditors();//need to clear out references to group CheckBox and Color buttons in cell
      // components
      groupTable.resetModel( savedGroups.count() + 1, groupTable.getModelColumnCount() );
      loadHeaderCaptions();
      
      // populateRows applies headers, formats and popup menus again. It gives every row a new
      // check box, color button and zero values before the groups are written over them.
      populateRows(groupTable.getNbrRows());
      
      if (!isBudgetEmpty()) {
         // workingGroups is recloned so that a later cancel stores the current saved groups.
         workingGroups = (SparseObjectArray) savedGroups.clone();    
         loadRowsFromGroups(false);
      }
      groupTable.selectCell(groupTable.getNbrRows() - 1, NAME_COLUMN);
      
      tableManager.adjustUpdateDepth(true);
      BudgetAppState.getInstance().setPrinting(false);
      // Reset again because the refill above goes through the validator, which marks the dialog
      // dirty.
      dirtyState = STATE_CLEAN;
   }

   /**
    * Loads the column headers and settings labels from the captions, if any.
    */
   private final void loadHeaderCaptions()
   {
      // When labels is null, the built-in default texts stay in place. activeTotalHeader is never
      // taken from the captions.
      if (labels != null)
      {
         nameHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_NAME);
         descriptionHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_DESCRIPTION);
         idHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_ID);
         includeHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_INCLUDE_IN_TOTALS);
         colorHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_COLOR);
         linesHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_LINES);
         totalHeader = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_TOTAL);
         bitNoHeader = "BitNo";
         includeOption = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_INCLUDE);
         excludeOption = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_EXCLUDE);
         defaultStatusLabel = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_DEFAULT_STATUS);
         statusConflictLabel = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_CONFLICT_STATUS);
         fringeAmountsLabel = CaptionDialog.getCaptionAt(labels, CaptionDialog.GROUP_FRINGE_AMOUNTS);
      }
   }

   private final boolean isBudgetEmpty() {
      // Based on the budget's own group count, not on savedGroups.
      return budget.getGroupCount() == 0;
   }
   
   /**
    * Called from GroupTablePanel's constructor before the dialog constructor uses tableManager or
    * groupTable. An existing Groups sheet in the workbook is reused rather than created again.
    */
   private final void initTable() {
      
      int groupRows = budget.getGroupCount() + 1;
      tableManager = BudgetAppState.getInstance().getFirstPanel();
      tableManager.adjustUpdateDepth(false);
      if ( tableManager.getSheet( GROUPS_NAME ) == null )
      {
         // Creates the sheet with one row per group plus one blank row, and COLUMN_COUNT columns.
         tableManager.insertSheetWithSize( 9, GROUPS_NAME, groupRows,
               COLUMN_COUNT );

      }
      groupTable = tableManager.getSheet( GROUPS_NAME );
      // When a column is resized, the width is taken from or given to the next column only, so the
      // total table width stays the same.
      groupTable.getTable().setAutoResizeMode( JTable.AUTO_RESIZE_NEXT_COLUMN );

      populateRows(groupRows);
      
      tableManager.adjustUpdateDepth(true);

   }
   
   /**
    * Headers and formats are set before the loop, so each row's check box and color button are
    * placed on a sheet that is already configured. An XmlException stops the loop at the row where
    * it occurred.
    */
   private final void populateRows(int rowsToSet) {
      try {
         groupTable.setEditMode( SpreadsheetPanel.SELECT_COLUMNS );
         setColumnHeaders();
         configureTable();

         for ( int i = 0; i < rowsToSet; i++ )
         {
            addRow( i );
            initRowValues( i );//Fills columns 5,6,7 with initial values
         }
      }
      catch ( XmlException e ) { }
   }

   /**
    * Sets the header text at the designated column header cell
    */
   private final void setColumnHeaders() {
      // Column widths come from GROUP_WINDOW, with the comma list as the default when nothing is
      // saved.
      try {
         groupTable.setColumnName( nameHeader, NAME_COLUMN );
         groupTable.setColumnName( descriptionHeader, DESCRIPTION_COLUMN );
         groupTable.setColumnName( idHeader, ID_COLUMN );
         groupTable.setColumnName( includeHeader, INCLUDE_COLUMN );
         groupTable.setColumnName( colorHeader, COLOR_COLUMN);
         groupTable.setColumnName( linesHeader, LINES_COLUMN );
         groupTable.setColumnName( totalHeader, TOTAL_COLUMN);
         groupTable.setColumnName( activeTotalHeader, ACTIVE_TOTAL_COLUMN );
         groupTable.setColumnName( bitNoHeader, BITNO_COLUMN );
         
         //Restores the column widths from the registry
         EPProperties.getInstance().restoreColumnWidths("GROUP_WINDOW", 
               groupTable.getTable().getColumnModel(),"80,206,55,140,77,62,67,91");
         
         // The bitno and sequence columns stay in the model, where applyChanges and
         // reorderTableRows read them, but they are not shown.
         groupTable.setColumnShown( false, BITNO_COLUMN);
         groupTable.setColumnShown( false, SEQUENCE_COLUMN );
      }
      catch ( XmlException e ) { }
   }// End of setColumnHeaders()

   /**
    * Sets the table's preferred size to 720 by 133, the currency formats, cell attributes and popup menus.
    */
   private final void configureTable() {
      // Lines, Total and Active Total share one currency pattern that shows thousands separators
      // and puts negative values in parentheses.
      try {
         groupTable.setPreferredSize( new Dimension( 720, 133 ) );
         groupTable.setModified( true );
         groupTable.setResizable( false );

         groupTable.setRangeCurrency( SpreadsheetPanel.NO_INDEX, TOTAL_COLUMN, SpreadsheetPanel.NO_INDEX, TOTAL_COLUMN, "#,##0_);(#,##0)", ',', '.', '$' );
         groupTable.setRangeCurrency( SpreadsheetPanel.NO_INDEX, ACTIVE_TOTAL_COLUMN, SpreadsheetPanel.NO_INDEX, ACTIVE_TOTAL_COLUMN, "#,##0_);(#,##0)", ',', '.', '$' );
         groupTable.setRangeCurrency( SpreadsheetPanel.NO_INDEX, LINES_COLUMN, SpreadsheetPanel.NO_INDEX, LINES_COLUMN, "#,##0_);(#,##0)", ',', '.', '$' );

         groupTable.setCellAttribute( SpreadsheetPanel.NO_INDEX, NAME_COLUMN, 1);
         groupTable.setCellAttribute( SpreadsheetPanel.NO_INDEX, ID_COLUMN, 1);      
         groupTable.setCellAttribute( SpreadsheetPanel.NO_INDEX, DESCRIPTION_COLUMN, 1);

         // CellPopupMenu serves the table body with text cut, copy and paste. RowPopupMenu is set
         // as the column popup with row operations.
         groupTable.setTablePopupMenu( new CellPopupMenu() );
         groupTable.setColumnPopupMenu( new RowPopupMenu() );
      }
      catch ( XmlException e ) { }
   }//Ends configureTable()

   /**
    * Removes selected/highlighted row from the group table
    */
   private final void removeSelectedRows()
   { 
      // Each selected row is passed to RowRemoveValidator. A row whose group is still used by
      // detail or contractual lines is removed only after the user confirms.
      try {
         TableUtil.selectDefaultColumn(groupTable);     
         
         CellClipboard.deleteRows(groupTable, new RowRemoveValidator());
      }
      catch ( XmlException e ) { }
   }

   /**
    * Asks to discard pending changes, restores the groups and closes the Group dialog.
    */
   private final void saveAndClose()
   {
      // With pending changes, a Yes answer discards them: the rows are reloaded from initialGroups
      // and the dialog closes. In both branches workingGroups, the clone taken when rows were last
      // loaded, is handed back to the budget.
      try
      {
         if ( dirtyState == STATE_DIRTY )
         {
            if ( JOptionPane.showConfirmDialog( thisDialog, MessageUtil
                  .cancelChangesMessage( GROUPS_NAME ), "Confirmation",
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION )
            {
               budget.setGroups( workingGroups );
               savedGroups = workingGroups;
               loadRowsFromGroups(true);
               BudgetUtil.resizeRows(groupTable, 0);
               
               dispose();
            }//End of if Yes option is chosen
            else
            {
               // A No answer keeps the dialog open and returns focus to the table.
               groupTable.requestFocus();
            }//End of if Yes option is not chosen
         }//End of (dirtyState==STATE_DIRTY)
         else
         {
            budget.setGroups( workingGroups );
            savedGroups = workingGroups;
            BudgetUtil.resizeRows(groupTable, 0);
            dispose();
         }
      }
      catch ( XmlException e ) { }
   }//End of saveAndClose() 

   /**
    * Return whether the last cell validation passed.
    * 
    * @return true if there is no validation error
    */
   private final boolean noValidationErrors()
   {
      boolean returnValue = true;

      if ( validationError != 0 )
         returnValue = false;

      return returnValue;
   }

   /**
    * Applies the changes in the group dialog to the budget, if there are any, and disposes the dialog when
    * bExitDialog is set.
    */
   public void updateBudget(boolean bExitDialog) {
      log.info( "updateBudget(boolean bExitDialog) method is called." );
      //just copy the current text in the cell editor to the cell
      groupTable.commitPendingEdit();

      // Without pending changes nothing is written, and the dialog closes only when bExitDialog is
      // set.
      if ( dirtyState == STATE_DIRTY )//Check for Dirty state
      {
         if ( noValidationErrors() )
         {
            // selectFirstCheckedRow selects the first row whose name is missing and returns true.
            // That stops the save and shows the required-field warning instead.
            if ( !selectFirstCheckedRow() )
            {
               EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), 
                     Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
               
               // The wait cursor covers applyChanges, which can rebuild line bitmasks and
               // recalculate the budget.
               applyChanges();
               budget.setModified(true);
               
               EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), 
                     Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
              
               // An open apply-group dialog, if there is one, is refreshed with the updated
               // budget.
               ApplyGroupDialog groupApplyDialog = BudgetAppState.getInstance().getStatusBar().
                     getDocumentManager().getApplyGroupDialog();
               if(groupApplyDialog != null){
                  groupApplyDialog.updateDocument(budget, true);
               }
                            
               // workingGroups is recloned from savedGroups after the changes are applied, so a
               // later cancel stores that state.
               workingGroups = (SparseObjectArray) savedGroups.clone();
               if ( bExitDialog ) dispose();
            }
            else
            {
               //indicates some rows need a name
               JOptionPane
                     .showMessageDialog( thisDialog, MessageUtil.requiredFieldMessage(
                           nameHeader, 1 ), "Warning",
                           JOptionPane.WARNING_MESSAGE );
            }
         }
         else
         {
            // On a validation error, the rejected value is written back into the failing cell
            // while the printing flag is set, so the validator does not run again and
            // validationError is kept. The cell's editor is then reopened so the value can be
            // corrected.
            BudgetAppState.getInstance().setPrinting(true);
            groupTable.setCellValue( selectedRow, selectedColumn, editValue );
            groupTable.selectCells( true, selectedRow, selectedColumn, selectedRow, selectedColumn );
            BudgetAppState.getInstance().setPrinting(false);
            groupTable.getTable().editCellAt( selectedRow, selectedColumn );
         }
      }
      else
      {
         if ( bExitDialog ) dispose();
      }
   }//Ends updateBudget

   /**
    * Counts detail lines which have the specified flag set.
    * 
    * @param flag a DetailLine Flag
    * @return n the count of DetailLine
    */
   private final int countDetailLines(int flag)
   {
      // Counts the budget's detail lines that have the given flag set. RowRemoveValidator passes a
      // group's bit number as the flag. Returns 0 if the enumeration throws XmlException.
      try
      {
         int countValue = 0;
         
         DetailLine line;
         Enumeration e = budget.detailLineElements();
         while (e.hasMoreElements()) {
            line = (DetailLine)e.nextElement();
            if (line.isFlagSet(flag)) {
               countValue++;
            }
         }
         
         return countValue;
      }
      catch ( XmlException ex )
      {
         return 0;
      }
   }//Ends countDetailLines() 

   /**
    * Scans every slot of the charges array up to its capacity, skipping empty slots and items
    * without an excluded-group list. An item counts when isExcludedGroup is true for the given
    * bit.
    */
   private final int countContractualLines(int flag) {
     int count = 0;

     SparseObjectArray budgetItems = budget.getCharges();
     
     for (int i = 0; i < budgetItems.capacity(); i++) {
        BudgetItem item = (BudgetItem)budgetItems.get(i);
        
        if ((item != null) && 
               (item.getExcludedGroups() != null) && item.isExcludedGroup(flag)) {
           count++;
        }
     }
     
     return count;
   }
   
   /**
    * Applies/Saves the modified contents in the group table and sets the save options chosen from the
    * GroupSettingsPanel.
    */
   private final void applyChanges()
   {
      Account2 account = null;
      Object value = null;
      String accountName = null;
      String accountDescription = null;
      String accountId = null;
      JButton cellButton = null;
      String bitNo = null;
      boolean active = true;
      int color = Color.black.getRGB();
      int allocationLines = 0;
      double total = 0.0;
      
      // The needs flags record which of the three settings differ from their stored values. Below,
      // they decide whether line bitmasks are rebuilt and whether a recalculation runs.
      boolean needsUnmarkUpdate = false;
      boolean needsConflictUpdate = false;
      int needsValuesUpdate = 0;
      
      BitSet changedBits = new BitSet();
      
      BudgetSettings settings = budget.getSettings();

      // update default group status setting
      if ( settingsPanel.defaultBox.getSelectedItem().equals( includeOption ) )
      {
        // Worked example: with unmark 0 stored and Include selected, the flag is set and 1 is
        // stored. With Exclude selected and 0 stored, the flag stays false.
        if ( settings.getGroupUnmark() != 1 ) {
            needsUnmarkUpdate = true;
        }
         settings.setGroupUnmark( 1 );
      }
      else
      {
         if ( settings.getGroupUnmark() != 0 ) {
             needsUnmarkUpdate = true;
         }
         settings.setGroupUnmark( 0 );
      }

      // update group conflict status setting
      if ( settingsPanel.conflictBox.getSelectedItem().equals( includeOption ) )
      {
         if ( settings.getGroupConflict() != 1 ) {
             needsConflictUpdate = true;
         }
         settings.setGroupConflict( 1 );
      }
      else
      {
         if ( settings.getGroupConflict() != 0 ) {
             needsConflictUpdate = true;
         }
         settings.setGroupConflict( 0 );
      }
      
      // A changed total type only sets needsValuesUpdate. That leads to a recalculation without
      // rebuilding the line bitmasks.
      if ( settingsPanel.fringeBox.getSelectedItem().equals( includeOption ) )
      {
         if ( settings.getGroupTotalType() != 1 ) {
             needsValuesUpdate = SECOND_INDEX;
         }
         settings.setGroupTotalType( 1 );
      }
      else
      {
         if ( settings.getGroupTotalType() != 0 ) {
             needsValuesUpdate = SECOND_INDEX;
         }
         settings.setGroupTotalType( 0 );
      }            

      // Judging by how they are compared below, rowChanged, nameChanged and idChanged hold the
      // name, display-ID and include-flag differences of an existing group, and colorChanged holds
      // the color difference.
      boolean valueChanged = false;
      boolean rowChanged = false;
      boolean nameChanged = false;
      boolean idChanged = false;
      boolean colorChanged = false;
      // Counts named rows in table order, so stored sequence numbers run from 0 without gaps and
      // leave out rows that have no name. loadRowsFromGroups uses them as row indexes.
      int seqNo = 0;
      
      // release the bits of groups removed in this dialog
      if (selectedBitNos != null) {
         if (selectedBitNos.length > 0) {
            for (int x = 0; x < selectedBitNos.length; x++) {
               if (selectedBitNos[x] != -1) {

                  // release the bitno so that it's available for new groups
                  BudgetDataManager.releaseBit(selectedBitNos[x]);
                  // Any released bit counts as a change, so the line bitmasks are rebuilt below.
                  valueChanged = true;
               }
            }
         }
      }
      
      // Reads each row's cells column by column into the locals above, then writes a group only
      // for rows whose trimmed name is not empty.
      for ( int row = 0; row < groupTable.getNbrRows(); row++ )
      {
         for ( int col = 0; col < COLUMN_COUNT; col++ )
         {
            switch ( col )
            {
               case NAME_COLUMN://col is 0
                  accountName = TableUtil.getCellData( groupTable, row, col );
                  if (accountName != null) accountName = accountName.trim();
                  break;

               case DESCRIPTION_COLUMN://col is 1
                  accountDescription = TableUtil.getCellData( groupTable, row, col );
                  if (accountDescription != null) accountDescription = accountDescription.trim();
                  break;

               case ID_COLUMN://col is 2
                  accountId = TableUtil.getCellData( groupTable, row, col );
                  if (accountId != null) accountId = accountId.trim();
                  break;

               case INCLUDE_COLUMN://col is 3 //True or False for Include option
                  value = TableUtil.getCellData( groupTable, row, col );
                  if ( value != null )
                  {
                     // The comparison ignores case. Any text other than true, including FALSE,
                     // clears active.
                     if ( ( (String) value ).toLowerCase().equals("true") ) 
                     {
                        active = true;
                     } else {
                        active = false;
                     }
                  }
                  break;

               case COLOR_COLUMN:
                  // The color comes from the button's background, which onColorChosen and
                  // loadRowsFromGroups set, not from a cell value.
                  cellButton = (JButton) groupTable.getCellComponent( row, col );
                  if ( cellButton != null )
                  {
                     color = cellButton.getBackground().getRGB();
                  }
                  break;

               case LINES_COLUMN://col is 5
                  // Lines are cut down to an int, so 12.0 becomes 12.
                  allocationLines = (int) TableUtil.getCellNumber( groupTable, row, col );
                  break;

               case TOTAL_COLUMN://col is 6
                  total = TableUtil.getCellNumber( groupTable, row, col );
                  break;

               case BITNO_COLUMN://col is 8
                  bitNo = TableUtil.getCellData( groupTable, row, col );
                  break;

               default:
            }//switch ends
         }//Ends second 'for'

         //Rows without a Group Name are skipped
         if ( accountName != null && accountName.length() > 0 )
         {
            boolean newAccount = false;

            // A bitno that is not empty ties the row to a stored group in savedGroups, and the
            // bitno must parse as a decimal integer. A bitno with no stored group, or no bitno at
            // all, makes a new Account2.
            if ( bitNo != null && bitNo.length() > 0 )
            {
               //Get existing Record
               int bitNoInt = Integer.parseInt( bitNo );
               account = (Account2) savedGroups.get( bitNoInt );
               if ( account != null )//Account record already exists
               {
                  // name changed
                  if ( ( accountName.trim().equals( "" ) && account.getName() == null )
                        || accountName.trim().equals( account.getName() ) )
                  {
                     rowChanged = false;
                  } 
                  else
                  {
                     rowChanged = true;
                  }

                  // id changed
                  if ( accountId != null
                        && ( ( accountId.trim().equals( "" ) && account.getDisplayId() == null ) || accountId
                              .trim().equals( account.getDisplayId() ) ) )
                  {
                     nameChanged = false;
                  }
                  else if (accountId == null && account.getDisplayId() == null)
                  {
                     nameChanged = false;
                  }
                  else
                  {
                     nameChanged = true;
                  }

                  // include flag changed
                  if ( active == account.isActive() )
                  {
                     idChanged = false;
                  }
                  else
                  {
                     idChanged = true;
                  }

                  if (color == account.getColor()) {
                     colorChanged = false;
                  } else {
                     colorChanged = true;
                  }

                  // Only stored groups that actually changed are marked in changedBits. A new
                  // group does not set valueChanged by itself.
                  if ( rowChanged || nameChanged || idChanged
                        || colorChanged ) {
                     changedBits.set(bitNoInt);
                     valueChanged = true;
                     
                     rowChanged = false;
                     nameChanged = false;
                     idChanged = false;
                     colorChanged = false;
                  }
               }
               else
               {
                  newAccount = true;
               }
            }
            else
            {
               newAccount = true;
            }
            if ( newAccount )
            {
               // create a new account object;
               account = new Account2();
            }          
            // Every named row, new or existing, has all its fields rewritten from the row, with
            // its position in the table as the sequence number.
            account.setSeqNo(seqNo++);
            if(accountName != null){
               account.setName( accountName );
            }
            account.setDescription( accountDescription );
            // A missing ID is stored as the empty string.
            account.setId( accountId == null ? "" : accountId );
            account.setActive( active );
            account.setColor(color);
            account.setLines( allocationLines );
            account.setBalance( total );

            int bitNoVal = 0;

            // Set the bitno
            if ( bitNo == null || bitNo.trim().length() == 0 )
            {
               // Get the next bitno for a new group
               // from the report obj.
               bitNoVal = budget.nextGroupId();
            }
            else
            {
               // An existing bitno is kept, so a group keeps its bit across edits.
               bitNoVal = Integer.parseInt( bitNo );
            }
            account.setBitNo( bitNoVal );
            // Stores the group in the budget under its bit number.
            budget.putAccount( bitNoVal, account );
         }                        
      }

      budget.setModified(true);
  
      if ( valueChanged || needsUnmarkUpdate || valueChanged || 
          needsConflictUpdate || needsValuesUpdate != 0) {       
                                                         
         if (valueChanged || needsUnmarkUpdate || 
               needsConflictUpdate ) {
            
            // update the group bitmasks of the lines for changed groups or settings
            BudgetDataManager.updateFromRanges(needsUnmarkUpdate, needsConflictUpdate, 
                  changedBits);
         } 
         // Runs whenever any group or setting changed. Line bitmasks are rebuilt only for group,
         // unmark or conflict changes, so a total-type change alone goes straight to
         // recalculation.
         BudgetCalculator.recalculateFromIndex(true, 2);
         
         if ((valueChanged || needsUnmarkUpdate || valueChanged || 
                 needsConflictUpdate )) {            
            
            // changedAmount is read from the navigation state after recalculation. The summary is
            // logged and shown only when it and changedLineCount are both nonzero.
            changedAmount = BudgetAppState.getInstance().getNavigationState().getChange();         
            if (changedAmount != 0 && changedLineCount != 0) {
               log.info("Budget Change - Amount changed in the budget: "
                     + BudgetUtil.buildPlainFormat(true, 0)
                     .format(changedAmount) + "\n Number of Detail Line(s) changed: "
                     + BudgetUtil.buildPlainFormat(true, 0).format(
                     changedLineCount));
                     
               JOptionPane
                     .showMessageDialog(
                           thisDialog,
                           "Amount changed in the budget: "
                           + BudgetUtil.buildPlainFormat(true, 0)
                                 .format(changedAmount)
                                 + "\n Number of Detail Line(s) changed: "
                                 + BudgetUtil.buildPlainFormat(true, 0)
                                 .format(changedLineCount), "Budget Change",
                                 JOptionPane.INFORMATION_MESSAGE);                
            }              
         }
      }
   }    //End of applyChanges() 

   /**
    * Selects the rows that have no name but other data (or the bit number of an existing group).
    * 
    * @return true if there is such a row
    */
   private final boolean selectFirstCheckedRow() {
      boolean returnValue = false;

      int rowsWithValues = 0;
      
      boolean nameBlank = false;
      boolean descriptionBlank = false;
      boolean idBlank = false;      

      // the whole table is scanned because there may be blank rows in between full records.
      for ( int row = 0; row < groupTable.getNbrRows(); row++ ) {

         // Worked example: row 0 named, row 1 with only a description, row 2 blank but with a
         // bitno, row 3 fully blank. Row 1 is counted first and selected, row 2 is counted and
         // deselected, rows 0 and 3 are left alone, and the result is true.
         nameBlank = TableUtil.isCellBlank(groupTable, row, NAME_COLUMN);
         descriptionBlank = TableUtil.isCellBlank(groupTable, row, DESCRIPTION_COLUMN);
         idBlank = TableUtil.isCellBlank(groupTable, row, ID_COLUMN);
         
         // Rows that have a name are never counted. A fully blank row counts only when its bitno
         // cell holds data.
         if (nameBlank) {
               
            if (nameBlank && descriptionBlank && idBlank) {
                               
               // an empty row only counts if it belongs to an existing group
               if (TableUtil.getCellData(groupTable, row, BITNO_COLUMN) != null) {                                 
                  rowsWithValues++; 
                  
                  // only the first such row keeps the selection
                  if (rowsWithValues == 1) {                      
                     returnValue = true;
                     groupTable.selectRows(true, row, row);
                  } else {                    
                     groupTable.selectRows(false, row, row);
                  }
                  
               }                         
            } else {
               rowsWithValues++;
               
               if (rowsWithValues == 1) {                  
                  returnValue = true;
                  groupTable.selectRows(true, row, row);
               } else {                  
                  groupTable.selectRows(false, row, row);
               } 
              
            }
         }
          
       }

      return returnValue;
   }

   /**
    * A stored value of 1 selects Include, and any other value selects Exclude. applyChanges maps
    * the choices back to 1 and 0. With null settings, each combo keeps its first choice, Include.
    */
   private final void loadSettingsChecks() {
      BudgetSettings settings = budget.getSettings();

      if ( settings != null )
      {
         if ( settings.getGroupUnmark() == 1 )
            settingsPanel.defaultBox.setSelectedItem( includeOption );
         else
            settingsPanel.defaultBox.setSelectedItem( excludeOption );

         if ( settings.getGroupConflict() == 1 )
            settingsPanel.conflictBox.setSelectedItem( includeOption );
         else
            settingsPanel.conflictBox.setSelectedItem( excludeOption );

        if ( settings.getGroupTotalType() == 1 )
           settingsPanel.fringeBox.setSelectedItem( includeOption );
        else
           settingsPanel.fringeBox.setSelectedItem( excludeOption );

      }
   }

   /**
    * Load group rows in Group Table Panel from the groups
    * 
    * @param useSavedGroups true to load the copy taken when the dialog was loaded, false for the saved groups
    */
   private final void loadRowsFromGroups(boolean useSavedGroups)
   {
      // Writes each stored group into the row given by its sequence number rather than its slot,
      // so seqNo values must be valid row indexes of the sheet.
      try
      {
         SparseObjectArray temp;
         
         if (useSavedGroups)
            temp = initialGroups;
         else
            temp = savedGroups;
         
         Account2 account = null;
         Color color = null;
         Object cellValue = null;
         int currentRow = FIRST_INDEX;

         // selectedBitNos is reallocated only when the source has capacity. Every slot is then
         // reset to -1, which drops any bits that were queued for release.
         if ( temp.capacity() > 0 )
         {
            // one slot per group, used to release the bits of groups removed in this dialog
            selectedBitNos = new int[temp.capacity()];
         }

         if ( selectedBitNos != null ) {
            if (selectedBitNos.length > 0) {
               // Initialize the array so that all values are -1 by default;
               for ( int x = 0; x < selectedBitNos.length; x++ ) {
                  selectedBitNos[x] = -1;
               }
            }
         }

         for ( int i = 0; i < temp.capacity(); i++ )
         {
            // Each slot index is a bit number, and empty slots are skipped.
            account = (Account2) temp.get( i );

            if ( account != null )
            {
               currentRow = account.getSeqNo();

               cellValue = account.getName();
               if ( cellValue != null )
                  groupTable.setCellValue( currentRow, NAME_COLUMN, (String) cellValue );

               cellValue = account.describe();
               if ( cellValue != null )
                  groupTable.setCellValue( currentRow, DESCRIPTION_COLUMN, (String) cellValue );

               cellValue = account.getDisplayId(); 
               if ( cellValue != null )
                  groupTable.setCellValue( currentRow, ID_COLUMN, (String) cellValue );

               // Excluded groups are drawn gray from the name column to the sequence column and
               // included ones black, matching CheckBoxStateListener.
               if ( account.isActive() )
               {
                  groupTable.setCellValue( currentRow, INCLUDE_COLUMN, "TRUE" );
                  groupTable.setRangeForeground(currentRow,NAME_COLUMN,currentRow,SEQUENCE_COLUMN, Color.BLACK);
               }
               else
               {
                  groupTable.setCellValue( currentRow, INCLUDE_COLUMN, "FALSE" );
                  groupTable.setRangeForeground(currentRow,NAME_COLUMN,currentRow,SEQUENCE_COLUMN, Color.GRAY);
               }
               
               // The hidden bitno cell gets account.getIndex(). applyChanges later parses it to
               // look the group up in savedGroups.
               groupTable.setCellValue( currentRow, BITNO_COLUMN, Integer.toString( account.getIndex() ) );
               color = new Color( account.getColor() );

               // Reuses the swatch that addRow placed in the cell, and creates a new one only when
               // the cell has none.
               JButton colorButton = (JButton) groupTable.getCellComponent( currentRow, COLOR_COLUMN );

               if ( colorButton == null )
               {
                  colorButton = new ColorSwatchButton();
               }

               // Both the cell background and the button are set: buildColumnFilter prints the
               // cell background, and applyChanges reads the button.
               groupTable.setRangeBackground( currentRow, COLOR_COLUMN, currentRow,COLOR_COLUMN, color );
               colorButton.setBackground( color );

               groupTable.setCellComponent( colorButton, currentRow, COLOR_COLUMN );

               cellValue = String.valueOf( account.getLines() );
               if ( cellValue != null )
                  groupTable.setCellValue( currentRow, LINES_COLUMN, (String) cellValue );

               groupTable.setRangeKind( SpreadsheetPanel.NO_INDEX, TOTAL_COLUMN, SpreadsheetPanel.NO_INDEX,TOTAL_COLUMN, 4 );

               // new BigDecimal(double) keeps the exact binary value of the double. A balance of
               // 1500.0 is written as 1500.
               cellValue = new BigDecimal( account.getBalance() );
               if ( cellValue != null )
                  groupTable.setCellValue( currentRow, TOTAL_COLUMN, ( (BigDecimal) cellValue ).toString() );

               // Worked example: with total type 1, a group whose getAmountsTotal is 500 and
               // getBalance is 50 shows 550 as its active total. With type 0 it shows 500.
               if(budget.getSettings().getGroupTotalType() == 1){                       
                  cellValue = new BigDecimal( account.getAmountsTotal() + account.getBalance());
                  groupTable.setCellValue( currentRow, ACTIVE_TOTAL_COLUMN, ( (BigDecimal) cellValue ).toString() );
               }
               else{
                  cellValue = new BigDecimal( account.getAmountsTotal());
                  groupTable.setCellValue( currentRow, ACTIVE_TOTAL_COLUMN, ( (BigDecimal) cellValue ).toString() );               
               }
            }
         }
      }
      catch ( XmlException e ) { }
   }//End of loadRowsFromGroups()
   
   /**
    * Adds the include check box and the color button to a row of the group setup table.
    * 
    * @param rowNumber the row number which is to to be populated in a group table.
    */
   private final void addRow( int rowNumber )
   {
      // Gives a row a new include box set to TRUE and a black swatch with its own ColorHolder and
      // ColorPickAction. Called from populateRows and from GroupTableListener.onBeforeChange.
      try {
         RowCheckBox includeCB = new RowCheckBox();
         includeCB.setHorizontalAlignment( SwingConstants.CENTER );
         groupTable.setCellComponent( includeCB, rowNumber, INCLUDE_COLUMN );
         groupTable.setCellValue( rowNumber, INCLUDE_COLUMN, "TRUE" );
         groupTable.setRangeForeground(rowNumber,NAME_COLUMN,rowNumber,SEQUENCE_COLUMN, Color.BLACK);
         // The row index stored here is what CheckBoxStateListener uses to recolor the row.
         includeCB.setRowIndex( rowNumber );
         
         // The box stays disabled in view-only mode.
         BudgetMenuBar.enableUnlessViewOnly(includeCB);  
         includeCB.addItemListener( new CheckBoxStateListener() );

         //Add Color ColorSwatchButton for each row
         ColorHolder colorHolder = new ColorHolder(Color.black);
         ColorSwatchButton colorButton = new ColorSwatchButton();
         colorButton.addActionListener( new ColorPickAction( colorButton, colorHolder ) );
         // The cell background starts as the holder's black, matching the new swatch.
         groupTable.setRangeBackground(rowNumber, COLOR_COLUMN, rowNumber,COLOR_COLUMN, colorHolder.color);
         groupTable.setCellComponent( colorButton, rowNumber, COLOR_COLUMN );
      }
      catch ( XmlException e ) { }
   }//End of addRow()

   /**
    * When user chooses a color the ColorHolder, the selected cell and the color swatch get the chosen color
    * 
    * @param colorChooser a ColorChooser Object
    * @param colorHolder a ColorHolder Object
    * @param colorSwatch a ColorSwatch Object
    */
   public void onColorChosen( JColorChooser colorChooser, ColorHolder colorHolder,
         JButton colorSwatch )
   {
      // The cell that gets colored is the sheet's current selection, not a cell looked up from the
      // swatch. The holder and swatch passed in get the same color, so applyChanges later reads it
      // from the button.
      try {
         dirtyState = STATE_DIRTY;
         colorHolder.color = colorChooser.getColor();
         CellReference2 destCell = groupTable.getSelection();
         groupTable.setRangeBackground( destCell.getRow(), destCell.getColumn(), destCell.getRow(),
               destCell.getColumn(), colorHolder.color );
         colorSwatch.setBackground( colorHolder.color );//For the color swatch to show the selected color
      }
      catch ( XmlException e ) { }
   }
   
   /**
    * Sets the initial values of the Lines, Total and Active Total cells of a row.
    * 
    * @param currentRow the row to initialize
    */
   private final void initRowValues( int currentRow ) {
      // Zero values are written into the three computed cells, which are enabled or disabled
      // according to CodeConstants.strictMode.
      try {
         groupTable.setCellValue( currentRow, LINES_COLUMN, "0.0" );//Index 5 is the Lines column in the Group Table
         groupTable.setCellValue( currentRow, TOTAL_COLUMN, "0.0" );
         groupTable.setCellValue( currentRow, ACTIVE_TOTAL_COLUMN, "0.0" );
         groupTable.setCellsEnabled( CodeConstants.strictMode, currentRow, LINES_COLUMN );
         groupTable.setCellsEnabled( CodeConstants.strictMode, currentRow, TOTAL_COLUMN );
         groupTable.setCellsEnabled( CodeConstants.strictMode, currentRow, ACTIVE_TOTAL_COLUMN );
      }
      catch ( XmlException e ) { }
   }

   /**
    * Copies the selection of the group table.
    */
   public void copyRows()
   {  
      // Copies the sheet selection, with the status bar's budget passed along as in the
      // constructor's setCutCopy call.
      try {
         CellClipboard.copySelection(groupTable, BudgetAppState.getInstance().getStatusBar().getBudgetHolder().getBudget());
      }
      catch ( XmlException e ) { }
   }

   public void cutRows()
   {     
      try {
         // Cuts the sheet selection, with the same budget argument that copyRows passes.
         CellClipboard.cutSelection(groupTable, BudgetAppState.getInstance().getStatusBar().getBudgetHolder().getBudget());
      }
      catch ( XmlException e ) { }
   }

   /**
    * Used to paste into the table or cell.
    */
   @Override
   public void paste()
   {
      // Handles three cases. Whole rows from another sheet whose name starts with Group, pasted
      // onto selected rows, go in after a duplicate-ID check and lose their bitno. Rows from a
      // Group sheet onto anything else are refused. A single cell onto a single cell is pasted
      // directly.
      int originalNumberOfRows = groupTable.getNbrRows();

      CellRange2[] clipboardItems = WorkBook.getClipboardItems();

      // With nothing on the clipboard, or no target selection, the method returns without a
      // message.
      if (clipboardItems == null || clipboardItems.length == 0) {
         return;
      }
      
      CellRange2[] selectedRows = groupTable.getSelectedRows();
      
      if (selectedRows == null || selectedRows.length == 0) {
         return;
      }

      // rows copied from another group table onto selected rows
      if (clipboardItems[0].getSheet() != selectedRows[0].getSheet() &&
          (clipboardItems[0].getSheet().toString().startsWith("Group")) &&
          (clipboardItems[0].getType() == CellRange2.TYPE_ROWS && 
                selectedRows[0].getType() == CellRange2.TYPE_ROWS)) {

         // First selected row, where the pasted block starts. It is used below to clear the copied
         // bitno cells.
         int row = selectedRows[0].getStart().getRow();
         
         // refuse the paste if a copied ID already exists in this table
         for(int i = 0; i < clipboardItems.length; i++) {
            // Every copied row of every clipboard range is checked before anything changes, so one
            // duplicate cancels the whole paste.
            for(int j = clipboardItems[i].getStart().getRow();
                  j <= clipboardItems[i].getEnd().getRow(); j++) {          
               // The copied row's ID is searched for in this table's whole ID column.
               String sourceId = clipboardItems[i].getSheet().getFormula(j, ID_COLUMN);
               
               if (groupTable.findCellInRange(0, ID_COLUMN, groupTable.getNbrRows() - 1, ID_COLUMN, sourceId, 66) != null) {
                  log.error("Paste Error - Pasting these rows would create duplicate IDs and is not allowed.");
                  JOptionPane.showMessageDialog(thisDialog, "Pasting these rows would create duplicate IDs and is not allowed", 
                        "Paste Error", JOptionPane.ERROR_MESSAGE);
                  return;
               }
            }
         }
         
         groupTable.pasteRows(WorkBook.clipboardHasRows());
                             
         // Worked example: pasting 2 rows at row 4 into a 5-row table gives 7 rows, so
         // numOfRowsRealloc is 2 and limit is 5. Rows 4 and 5 get an empty bitno, so applyChanges
         // gives them new bits.
         int numOfRowsRealloc = groupTable.getNbrRows() - originalNumberOfRows;
         
         if (numOfRowsRealloc > 0) {
            int limit = (row-1) + numOfRowsRealloc;
                                  
            // clear bitno on pasted rows
            for (int c = row; c <= limit; c++)  {
                groupTable.setCellValue(c, BITNO_COLUMN, "");
            }                  
         }
      }
      else if ((clipboardItems[0].getSheet().toString().startsWith("Group")) && 
            (clipboardItems[0].getType() == CellRange2.TYPE_ROWS) )
      {
         log.error("Paste Error - Pasting these rows would create duplicate IDs and is not allowed. Try pasting the cells individually or manually inputting the cell data.");
         JOptionPane.showMessageDialog(this, "Pasting these cells would create duplicate IDs and is not allowed. " +
               "\nTry pasting the cells individually or manually inputting the cell data.", "Paste Error", JOptionPane.ERROR_MESSAGE);
         return;
      } else if (clipboardItems.length == 1 && clipboardItems[0].getType() == CellRange2.TYPE_CELL && 
            selectedRows[0].getType() == CellRange2.TYPE_CELL) {
         
         // refresh layout only required for column type (of 1)
         groupTable.pasteSelection();
      }
   }
   
   /* Pastes rows cut or copied within this table: the pasted rows get sequence numbers that place them after the
    * selected row, and the table is sorted again.
    */
   private final void pasteRowsWithIds() {
      
      CellRange2[] clipboardItems = WorkBook.getClipboardItems();
      if (clipboardItems != null && clipboardItems.length > 0) {
         // Runs only for whole rows copied or cut from this same Groups sheet and pasted onto a
         // selection of whole rows.
         if ((clipboardItems[0].getType() == CellRange2.TYPE_ROWS &&
               (clipboardItems[0].getSheet().toString().startsWith(GROUPS_NAME) && 
                     CellClipboard.getWorksheet() == groupTable))) {
            CellRange2[] selectedRows = groupTable.getSelectedRows();
            if (selectedRows != null && selectedRows.length >0 &&
                  selectedRows[0].getType() == CellRange2.TYPE_ROWS) {
               int pastedRowStart = clipboardItems[0].getStart().getRow();
               int pastedRowEnd = clipboardItems[0].getEnd().getRow();
               int rowOfCopiedRow= selectedRows[0].getStart().getRow();
              
               // Worked example: after renumbering, rows hold 1000, 2000 and so on. If row 2
               // (3000) is selected, newIdSequence is 2000, and pasted rows 5 and 6 get 2006 and
               // 2007. These sort between 2000 and 3000, just above the selected row.
               renumberRows();
               String sequenceId = TableUtil.getCellData(groupTable,rowOfCopiedRow, SEQUENCE_COLUMN) ;
               // The sequence cell must hold an integer, which renumberRows has just written.
               int newIdSequence = Integer.parseInt(sequenceId) - 1000;            
               for(int r = pastedRowStart ; r <= pastedRowEnd ; r++){                  
                                    
                  groupTable.setCellValue(r, SEQUENCE_COLUMN, ""+(newIdSequence+(r+1)));
                  
               }   
                                                                         
               reorderTableRows();
               
               //Setting dirty bit so that values can be stored and later on validated when clicked on OK button.
               dirtyState = STATE_DIRTY;
               budget.setModified(true);          
               
            }
         }
      }        
   }

   /**
    * Numbers the sequence column of all rows in steps of 1000.
    */
   public final void renumberRows() {
      // Worked example: three rows get 1000, 2000 and 3000, leaving gaps of 999 where pasted rows
      // can be sorted in.
      try {
         for (int rowCount = 0; rowCount < groupTable.getNbrRows(); rowCount++) {
            groupTable.setCellValue(rowCount, SEQUENCE_COLUMN, String.valueOf((rowCount + 1) * 1000));
         }           
      }
      catch ( XmlException e ) { }
   }
   
   /**
    * Sorts the table rows by the sequence column, keeping the color of each row's button.
    */
   public final void reorderTableRows() {
      
      // Takes a snapshot of every cell as its formula text. The color column holds its button's
      // RGB as a decimal string, or 0 when there is no button.
      String[][] data = new String[groupTable.getNbrRows()][];
      
      int length = groupTable.getModelColumnCount();
      
      for (int i = 0; i < groupTable.getNbrRows(); i++) {
         data[i] = new String[length];
         for (int col = 0; col < length; col++) {
            if (col == COLOR_COLUMN) {
               JButton button = (JButton)groupTable.getCellComponent(i, col);
               if (button != null) {
                  data[i][col] = String.valueOf(button.getBackground().getRGB());
               } else {
                  data[i][col] = "0";
               }
            } else {
               data[i][col] = groupTable.getFormula(i, col);
            }
         }
      }
      
      // Sorts the snapshot rows by their sequence text.
      StringTableSorter.sortByColumn(data, SEQUENCE_COLUMN);
      
      // Only the values move between rows. The check box and swatch components stay in their rows,
      // and the swatches take the sorted colors.
      tableManager.beginUpdate();
      
      for (int i = 0; i < data.length; i++) {
         for (int col = 0; col < data[i].length; col++) {
            if (col == COLOR_COLUMN) {
               continue;
            }
            groupTable.setCellValue(i, col, data[i][col]);
         }
         
         tableManager.adjustUpdateDepth(false);
         JButton colorButton = 
            (JButton)groupTable.getCellComponent(i, COLOR_COLUMN);
         if (colorButton != null) {
            // The color is rebuilt from the stored RGB. Color.black's value, -16777216, becomes
            // opaque black again.
            int colorBg = Integer.parseInt(data[i][COLOR_COLUMN]);
            Color color = new Color(colorBg);
            colorButton.setBackground(color);
            groupTable.setRangeBackground(i, COLOR_COLUMN, i, COLOR_COLUMN, color);            
         }
         tableManager.adjustUpdateDepth(true);
      }
           
      // After the bracketed rewrite, the table view is refreshed as a whole.
      tableManager.endUpdate();
      tableManager.adjustUpdateDepth(false);
      groupTable.getTable().refreshAll();
      tableManager.adjustUpdateDepth(true);
   }
   
   /**
    * Removes the given group bitno from the array of bitnos to release for this session. This is called by the
    * table edit listener when the user changes the bitno cell of a row.
    * @param bitnoStr
    */
   public final void removeBitNo(String bitnoStr) {
      // Sets only the first slot that matches back to -1, so the bit is no longer released by
      // applyChanges.
      try {
         int bitno = Integer.parseInt(bitnoStr);
         
         if (selectedBitNos != null) {
            if (selectedBitNos.length > 0) {
               for (int x = 0; x < selectedBitNos.length; x++) {
                  if (selectedBitNos[x] == bitno) {
                     selectedBitNos[x] = -1;
                     break;
                  }
               }
            }
         }
      }
      catch ( XmlException e ) { }
   }
   
   /**
    * Stores the bit in the first free (-1) slot. If no slot is free, nothing is stored.
    */
   public final void addBitNo(String bitnoStr) {
      int bitno = Integer.parseInt(bitnoStr);
      
      if (selectedBitNos != null) {
         if (selectedBitNos.length > 0) {
            for (int x = 0; x < selectedBitNos.length; x++) {
               if (selectedBitNos[x] == -1) {
                  selectedBitNos[x] = bitno;
                  break;
               }
            }
         }
      }
   }
   
   /*
    * Sets the default group settings and adds three default groups to the budget object.
    */
   public static void seedDefaultGroups(Report budget)
   {
      // Missing settings and a missing group array are created before they are filled.
      try {
         BudgetSettings settings = budget.getSettings();
         if (settings == null) {
            settings = new BudgetSettings();
            budget.setSettings(settings);
         }
         
         // defaults
         
         settings.setGroupUnmark(1);
         // Default settings: unmarked lines included, conflicts excluded, and fringe amounts in
         // totals, as loadSettingsChecks shows them.
         settings.setGroupConflict(0);
         settings.setGroupTotalType(1);
         
         // Columns are name, description, ID, include flag and color word. An empty string leaves
         // that field unset, and a color word other than Blue or Red gives black.
         String[][] defaultGroups = {{"Weekly/Daily", "", "",
                                                             "true", "Black"},
                                                            {"Local", "", "",
                                                             "true", "Blue"},
                                                            {"Distant", "", "",
                                                             "true", "Red"}};
         
         
         if (budget.getGroups() == null) {
            budget.setGroups(new SparseObjectArray());
         }
         
         // The sequence numbers 0, 1 and 2 become the row indexes when loadRowsFromGroups shows
         // these groups.
         for(int i = 0; i < defaultGroups.length; i++) {
            
            Account2 account = new Account2();
            account.setSeqNo(i);
            for(int j = 0; j < defaultGroups[i].length; j++) {
               switch(j) {
                   case 0:
                      if (!defaultGroups[i][j].equals("")) {
                          account.setName(defaultGroups[i][j]);
                       }
                       break;
                   case 1:
                       if (!defaultGroups[i][j].equals("")) { 
                           account.setDescription(defaultGroups[i][j]);                           
                        }
                       break;
                   case 2:
                       if (!defaultGroups[i][j].equals("")) {
                           account.setId(defaultGroups[i][j]);
                        }
                        break;
                    case 3:
                        if (defaultGroups[i][j].equals("true")) {
                            account.setActive(true);
                        } else {
                            account.setActive(false);
                        }
                        break;
                        
                    case 4: 
                       if (defaultGroups[i][j].equals("Blue")) {
                          account.setColor(Color.blue.getRGB());
                       } else if (defaultGroups[i][j].equals("Red")) {
                          account.setColor(Color.red.getRGB());
                       } else {
                          account.setColor(Color.black.getRGB());
                       }
                       break;
                    default:
                       break;
                }
            }
            
            // add account to budget object.
            int bitNo = budget.nextGroupId();
            // The bit comes from budget.nextGroupId, the same source applyChanges uses for new
            // rows.
            account.setBitNo(bitNo);
            budget.putAccount(bitNo, account);
         }               
      }
      catch ( XmlException e ) { }
   }
   
   /**
    * Listens for the keystroke registered as SETUP_GROUPS and runs saveAndClose when it is
    * pressed, the same path as Cancel.
    */
   private class SetupKeyCapture extends EPCaptureKeyStroke
   {
      public SetupKeyCapture(Container parent)
      {
         super(parent, AcceleratorManager.getInstance()
                .lookupKeyStroke("SETUP_GROUPS").getKeyCode(),
                AcceleratorManager.getInstance()
                .lookupKeyStroke("SETUP_GROUPS").getModifiers() );                 
      }
      
      public void captureKeyStroke(KeyEvent ke) 
      {
         try {
            saveAndClose(SetupGroupsDialog.this);
         }
         catch ( XmlException e ) { }
      }
   }
   
   /** 
    * Check box of the include column that knows its row
    */ 
   private class RowCheckBox extends JCheckBox {
      private static final long serialVersionUID = 1L;

      /** 
       * Index of row that the checkbox resides in
       */    
      private int rowIndex;
      
      /** 
       * Accessor method to look up row index
       * @return rowIndex is the index of the row that the jcheckbox
       * is added to in the group dialog table
       */    
      public int getRowIndex() {
         return rowIndex;
      }
      
      /** 
       * 
       * @param ind the new row index
       */       
      public void setRowIndex(int ind) {
         try {
            rowIndex = ind;
         }
         catch ( XmlException e ) { }
      }
   }

   /**
    * A colored Square swatch for JButtons, used as cell editors
    */
   class ColorSwatchButton extends JButton {
      /**
       * Fills the background color, then draws a two-pixel bevel: top and left edges lighter,
       * bottom and right darker, with the two swapped while the button is selected.
       */
      @Override
      public void paintComponent(Graphics g)
      {
         g.setColor(getBackground());
         g.fillRect(2, 1, getWidth() - 3, getHeight() - 2);
         
         Color bg = getBackground();
         Color darker = bg.darker();
         Color brighter = bg.brighter();
         
         if (isSelected()) {
            g.setColor(darker);
         } else {
            g.setColor(brighter);
         }         
         
         g.fillRect(1, 1, getWidth() - 2, 1);
         g.fillRect(1, 2, getWidth() - 2, 1);
         g.fillRect(1, 1, 1, getHeight() - 2);
         g.fillRect(2, 1, 1, getHeight() - 3);
         
         if (isSelected()) {
            g.setColor(brighter);
         } else {
            g.setColor(darker);
         }         
         
         g.fillRect(getWidth() - 2, 1, 1, getHeight() - 3);
         g.fillRect(getWidth() - 3, 2, 1, getHeight() - 3);            
         g.fillRect(0, getHeight() - 2, getWidth() - 2, 1);   
         g.fillRect(1, getHeight() - 3, getWidth() - 2, 1);
              
      }

      public void paintSwatch(Graphics g) {}
   } 
   
   /**
    * Called by the sheet for each value entered. findIndex returns 0 for a valid value or a
    * negative status, which formatValue turns into a message, and it records the outcome in the
    * dialog's validation fields.
    */
   class GroupCellValidator implements CellValueFormatter
   {
      /**
       * Trimmed value from the last findIndex call, quoted in the duplicate messages.
       */
      private String lastValue;
      
      public GroupCellValidator()
      {
      }

      @Override
      public int findIndex(int row, int column, String value)
      {
         int status = 0;
                  
         // The dialog is marked dirty before the printing check, so even values written by the
         // program while printing is set leave dirtyState as STATE_DIRTY. loadRows, and loadLabels
         // after its refill, set it back to clean afterwards.
         dirtyState = STATE_DIRTY;
         // While the printing flag is set, values written by the program skip validation and leave
         // validationError as it was.
         if ((BudgetAppState.getInstance().getPrinting() )) return status;
         
         if (value == null) {
            value = "";
         }
         
         // Trimmed before the checks, so a value of only spaces counts as empty and passes.
         value = value.trim();
         
         lastValue = value;
         
         if (value.length() > 0) {
            switch (column) {
               case NAME_COLUMN:          
                  // Name and ID are checked for duplicates first, and only a unique value is then
                  // checked for length. A value that is both a duplicate and too long reports the
                  // duplicate.
                  status = TableUtil.checkDuplicateInColumn(groupTable,
                        value,
                        row, column);
                  if (status == 0) {
                     // A true result from BudgetUtil.hasMinLength for the maximum length gives
                     // -19, which formatValue reports as exceeding that maximum.
                     if (BudgetUtil.hasMinLength(value, NAME_MAX_LENGTH)) {
                        status = -19;
                     }
                  }
                  break;
               case DESCRIPTION_COLUMN:
                  if (BudgetUtil.hasMinLength(value, DESCRIPTION_MAX_LENGTH)) {
                     status = -19;
                  }
                  break;
               case ID_COLUMN:
                  status = TableUtil.checkDuplicateInColumn(groupTable,
                        value,
                        row, column);
               
                  if (status == 0) {
                        
                     if (BudgetUtil.hasMinLength(value, ID_MAX_LENGTH)) {
                           status = -19;
                     }
                  }            
                  break;
            }
         }        
         
         // Every call overwrites validationError, so a later valid edit in any cell clears an
         // earlier error.
         validationError = status;
         
         if (validationError != 0) {
            selectedRow = row;
            selectedColumn = column;
         } else {
            selectedRow = -1;
            selectedColumn = -1;
         }
         
         editValue = value;
         
         return status;
      }
      
      @Override
      public String formatValue(int row, int column, int status)
      {
         // A status with no text for its column falls back to ERROR. Only the name column has a
         // text for -13.
         String message = "ERROR";
         
         switch (column) {
            case NAME_COLUMN:
               if (status == -13) {
                  message = nameHeader + " is required. It must be at least one character.";
               } else if (status == -12) {
                  message = lastValue + " Group " + nameHeader + " already exists. Enter a unique " +
                  nameHeader + ".";
               } else if (status == -19) {
                 message = "Exceeded the maximum length.\n" +
                 "The maximum length for Name is " + NAME_MAX_LENGTH;
               }
               break;
               
            case DESCRIPTION_COLUMN:
               if (status == -19) {
                  message = "Exceeded the maximum length.\n" +
                  "The maximum length for Description is " + DESCRIPTION_MAX_LENGTH;
              }
               break;
            
            case ID_COLUMN:
               if (status == -12) {
                  message = lastValue + " Group " + idHeader + " already exists. Enter a unique " +
                  idHeader + ".";
            } else if (status == -19) {
               message = "Exceeded the maximum length.\n" +
               "The maximum length for ID is " + ID_MAX_LENGTH;
           }
            case INCLUDE_COLUMN:
               break;
         }
         
         return message;
      }
      
      @Override
      public int compareValues(int row, int column, int status)
      {
         return 2;
      }    
   }
   
   /**
    * Used by Ctrl+V and by both popup menus. View-only mode ignores it.
    */
   class PasteAction extends AbstractAction implements ActionListener 
   {
      @Override
      public void actionPerformed(ActionEvent actionEvent) 
      {          
         try {
            if (BudgetMenuBar.isViewOnly())
            {
               return;
            }
            doPaste();         
         }
         catch ( XmlException e ) { }
      }
      
      /**
       * When the clipboard came from this sheet, whole rows go through pasteRowsWithIds and
       * anything else through paste. From another sheet, paste runs only when clipboardHasRows is
       * false.
       */
      public void doPaste() {
         try {
            if (CellClipboard.getWorksheet() == groupTable) {
               if (WorkBook.clipboardHasRows()) {
                  if (WorkBook.getClipboardItems()[0].getType() == CellRange2.TYPE_ROWS) {
                     pasteRowsWithIds(SetupGroupsDialog.this);
                  } else {            
                     paste();
                  } 
                  
               } else {
                  paste();
               }
            } else {
               if (!WorkBook.clipboardHasRows()) {
                  paste();
               }
            }                 
         }
         catch ( XmlException e ) { }
      }      
   }
   
   /**
    * Menu adapters for copyRows and cutRows. Unlike the key bindings they do not check view-only
    * mode themselves, but both popups disable their items in that mode.
    */
   class CopyAction implements ActionListener 
   {
      @Override
      public void actionPerformed(ActionEvent actionEvent) 
      {
         try {
            copyRows();
         }
         catch ( XmlException e ) { }
      }      
   }
   
   class CutAction implements ActionListener 
   {
      @Override
      public void actionPerformed(ActionEvent actionEvent) 
      {
         try {
            cutRows();
         }
         catch ( XmlException e ) { }
      }      
   } 
   
   /**
    * Column popup with row cut, copy, paste, insert and delete. The enabled state of each item is
    * worked out again every time it opens.
    */
   class RowPopupMenu extends JPopupMenu {
      
      public JMenuItem insertItem;
      public JMenuItem deleteItem;
      
      public JMenuItem copyItem;
      public JMenuItem cutItem;
      public JMenuItem pasteItem;
      
      
      public RowPopupMenu() {
         getLogger().debug("RowPopupMenu() is initialized.");
         // Uses a heavyweight popup window rather than a lightweight one.
         setLightWeightPopupEnabled(false);
         
         cutItem = new JMenuItem("Cut Row");
         cutItem.setIcon(
               IconCache.getInstance().loadIcon("common/cut16.png"));  
         cutItem.addActionListener(new CutAction());
         add(cutItem);
         
         copyItem = new JMenuItem("Copy Row");
         copyItem.setIcon(
               IconCache.getInstance().loadIcon("common/copy16.png"));  
         copyItem.addActionListener(new CopyAction());
         add(copyItem);
         
         pasteItem = new JMenuItem("Paste Row");
         pasteItem.setIcon(
               IconCache.getInstance().loadIcon("common/paste16.png"));  
         pasteItem.addActionListener(new PasteAction());
         add(pasteItem);       

         this.addSeparator();    
         
         insertItem = new JMenuItem("Insert Row");
         insertItem.setIcon(
               IconCache.getInstance().loadIcon("common/rowinsert16.png"));  
         insertItem.addActionListener(new InsertRowAction());
         add(insertItem);                 

         this.addSeparator();    
         
         deleteItem = new JMenuItem("Delete Row");
         deleteItem.setIcon(
               IconCache.getInstance().loadIcon("common/rowdelete16.png"));  
         deleteItem.addActionListener(new DeleteAction());
         add(deleteItem);              
         
         this.addPopupMenuListener(new PopupMenuListener() {
            
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) 
            {
               // Cut and copy are enabled only when the selection is made of whole rows.
               CellRange2[] cells = groupTable.getSelectedRows();
               
               if (cells != null && cells.length > 0) {
                  // only whole rows can be cut or copied
                  if (cells[0].getType() == CellRange2.TYPE_ROWS) {
                     cutItem.setEnabled(true);
                     copyItem.setEnabled(true);
                  } else {
                     cutItem.setEnabled(false);
                     copyItem.setEnabled(false);
                  }
               } else {
                  cutItem.setEnabled(false);
                  copyItem.setEnabled(false);
               }
               
               // Paste needs rows from a sheet whose name starts with Groups. When the clipboard
               // holds rows or columns they must come from this sheet; otherwise they must come
               // from another sheet.
               CellRange2[] clipboardItems = WorkBook.getClipboardItems();
               
               if (clipboardItems != null && clipboardItems.length > 0) {
                  if (!(clipboardItems[0].getType() == CellRange2.TYPE_ROWS) ||
                        !(clipboardItems[0].getSheet().toString().startsWith(GROUPS_NAME))) {
                     pasteItem.setEnabled(false);
                  } else {
                     if (WorkBook.clipboardHasRows() || WorkBook.clipboardHasColumns()) {
                        if (CellClipboard.getWorksheet() == groupTable) {
                           pasteItem.setEnabled(true);
                        } else {
                           pasteItem.setEnabled(false);
                        }
                     } else {
                        if (CellClipboard.getWorksheet() != groupTable) {
                           pasteItem.setEnabled(true);
                        } else {
                           pasteItem.setEnabled(false);
                        }
                     }
                  }
               } else {
                  pasteItem.setEnabled(false);
               } 
               
               // View-only mode disables all five items, whatever was decided above.
               if (BudgetMenuBar.isViewOnly()) {
                  insertItem.setEnabled(false);
                  copyItem.setEnabled(false);
                  cutItem.setEnabled(false);
                  deleteItem.setEnabled(false);
                  pasteItem.setEnabled(false);
               }
               
            }
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {}
            @Override
            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {}
         });
      }      
   }            
   
   /**
    * Table-body popup for cell text. Its listener is kept in a field so release can remove it.
    */
   class CellPopupMenu extends JPopupMenu {

      private JMenuItem cutItem;
      private JMenuItem copyItem;
      private JMenuItem pasteItem;
      private PopupMenuListener menuListener;
      
      public CellPopupMenu() {         
         getLogger().debug("CellPopupMenu() is initialized.");
         setLightWeightPopupEnabled(false);
         
         cutItem = new JMenuItem("Cut Text");
         cutItem.setIcon(
               IconCache.getInstance().loadIcon("common/cut16.png"));
         cutItem.addActionListener( new CutAction() );
         add(cutItem);
         
         copyItem = new JMenuItem("Copy Text");
         copyItem.setIcon(
               IconCache.getInstance().loadIcon("common/copy16.png"));
         copyItem.addActionListener(new CopyAction());
         add(copyItem);
         
         pasteItem = new JMenuItem("Paste Text");
         pasteItem.setIcon(
               IconCache.getInstance().loadIcon("common/paste16.png"));  
         pasteItem.addActionListener(new PasteAction());
         add(pasteItem);

         menuListener = new CellMenuListener();
         addPopupMenuListener(menuListener);
      }
      
      public void release() {
         try {
            removePopupMenuListener(menuListener);
            menuListener = null;
         }
         catch ( XmlException e ) { }
      }
    
      public static JMenuItem getCutItem(CellPopupMenu popupMenu) {
         return popupMenu.cutItem;
      }
      
      public static JMenuItem getCopyItem(CellPopupMenu popupMenu) {
         return popupMenu.copyItem;
      }
      
      public static JMenuItem getPasteItem(CellPopupMenu popupMenu) {
         return popupMenu.pasteItem;
      }

      private class CellMenuListener implements PopupMenuListener {
         private CellMenuListener() {
         }

         @Override
         public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {}

         @Override
         public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {}

         @Override
         public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) 
         {
            try {
               // Cut and copy are enabled only when the selection is not whole rows. Indexing [0]
               // needs a selection that is not empty.
               if (groupTable.getSelectedRows()[0].getType() != CellRange2.TYPE_ROWS) {
                  CellPopupMenu.getCutItem(CellPopupMenu.this).setEnabled(true);
                  CellPopupMenu.getCopyItem(CellPopupMenu.this).setEnabled(true);  
               } else {
                  CellPopupMenu.getCutItem(CellPopupMenu.this).setEnabled(false);
                  CellPopupMenu.getCopyItem(CellPopupMenu.this).setEnabled(false);  
               }
               
               CellRange2[] clipboardItems = WorkBook.getClipboardItems();
               
               // only cell contents can be pasted here
               if (clipboardItems != null && (clipboardItems.length > 0 &&
                     clipboardItems[0].getType() != CellRange2.TYPE_ROWS)) {
                  CellPopupMenu.getPasteItem(CellPopupMenu.this).setEnabled(true);
               } else {
                  CellPopupMenu.getPasteItem(CellPopupMenu.this).setEnabled(false);
               }
      
               if (BudgetMenuBar.isViewOnly()) {
                  CellPopupMenu.getCopyItem(CellPopupMenu.this).setEnabled(false);
                  CellPopupMenu.getCutItem(CellPopupMenu.this).setEnabled(false);
                  CellPopupMenu.getPasteItem(CellPopupMenu.this).setEnabled(false);
               }
            }
            catch (PrintException3 p) {
            }
         }
      }
   }          
   
   /**
    * Reacts to rows added to the sheet. Before the change, each row in the event's inclusive
    * start-to-end range gets zero values, a new check box and a swatch; after the change, the
    * dialog is marked dirty.
    */
   class GroupTableListener implements CellEventListener
   {
      public GroupTableListener()
      { 
      }
 
      /**
       * Initializes the rows in the event's range.
       */
      @Override
      public void onBeforeChange(CellChangeEvent event)
      {
         // getTableManager returns the same tableManager field that onAfterChange uses directly.
         try {
            getTableManager(SetupGroupsDialog.this).adjustUpdateDepth(false);
            for (int i = event.getStart(); i <= event.getEnd(); i++) {
               initRowValues(SetupGroupsDialog.this, i);
               addRow(SetupGroupsDialog.this, i);
            }
            getTableManager(SetupGroupsDialog.this).adjustUpdateDepth(true);
         }
         catch ( XmlException e ) { }
      }
      
      @Override
      public void onAfterChange(CellChangeEvent event)
      {
         try {
            tableManager.adjustUpdateDepth(false);
            dirtyState = STATE_DIRTY;
            tableManager.adjustUpdateDepth(true);
         }
         catch ( XmlException e ) { }
      }

   }     
   
   /**
    * Shared by the toolbar delete button, the D binding and the row popup.
    */
   class DeleteAction implements ActionListener 
   {
      public DeleteAction(){
      }
      
      @Override
      public void actionPerformed(ActionEvent actionEvent) 
      {
         try {
            removeSelectedRows(SetupGroupsDialog.this);
         }
         catch ( XmlException e ) { }
      }
   }  
   
   class InsertRowAction implements ActionListener 
   {
      public InsertRowAction(){
      }
      
      @Override
      public void actionPerformed(ActionEvent actionEvent)
      {
         try {
            groupTable.commitPendingEdit();
            CellClipboard.addRows(groupTable);
            groupTable.requestFocus();   
            dirtyState = STATE_DIRTY;
         }
         catch ( XmlException e ) { }
      }
   }   
   
   /**
    * Decides for each row whether it may be deleted. A stored group whose bit is used by any
    * detail or contractual line is removed only after confirmation, for example a prompt saying a
    * group is in use in 3 detail lines and 1 contractual lines.
    */
   class RowRemoveValidator implements RowDeleteListener
   {
      public RowRemoveValidator() {
      }

      @Override
      public boolean accept(int row) {
         
         boolean validOption = true;
         
         // A row without a bitno is a group not yet stored, so it is accepted right away.
         String testBitNo = TableUtil.getCellData(groupTable, row, BITNO_COLUMN);
         if (testBitNo == null || testBitNo.trim().length() == 0) {
            dirtyState = STATE_DIRTY;
            return true;
         }
         
         // A bitno that is not empty must parse as an integer.
         int testBit = Integer.parseInt(testBitNo);
         
         // The bit is looked up as a flag on detail lines and as an excluded group on charges.
         int detLines = countDetailLines(SetupGroupsDialog.this, testBit);
         int conLines = countContractualLines(SetupGroupsDialog.this, testBit);
         
         String nameStr = TableUtil.getCellData(groupTable, row, NAME_COLUMN);
         Account2 account = null;
         
         if (nameStr == null) {
            // the cell may already be cleared, so take the name from the budget object
            account = getBudget(SetupGroupsDialog.this).getAccount(testBit);
            if (account != null) {
               nameStr = account.getName();
            }
         }
            
         // An unused group is accepted and its bit queued in selectedBitNos, so applyChanges
         // releases it.
         if (detLines <= 0 && conLines <= 0) {
            validOption = true;
            dirtyState = STATE_DIRTY;
            // put the bitno back in the list of bits to release
            String bitNoVal = TableUtil.getCellData(groupTable, row, BITNO_COLUMN); 
            if (bitNoVal != null && bitNoVal.trim().length() > 0) {   
               addBitNo(bitNoVal);
            }
         } else {
            // The message shows the name, which may be null when neither the cell nor the budget
            // has one.
            String message = nameStr + " is in use in " + detLines   
               + " detail lines and\n" + conLines + " contractual lines.\n Do you still want to permanently remove this "             
               + GROUPS_NAME
               + "?";
                 
            if (JOptionPane.showConfirmDialog(thisDialog, message,
                  "Confirmation",
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
               validOption = true;
               String bitNoVal = TableUtil.getCellData(groupTable, row, BITNO_COLUMN); 
               if (bitNoVal != null && bitNoVal.trim().length() > 0) {   
                  addBitNo(bitNoVal);
               }
            } else {
               validOption = false;
            }
         } 

         // When the name had to be read from the budget, the row's name, description and ID are
         // written back from the stored group, whatever the answer was.
         if (account != null) {
            tableManager.adjustUpdateDepth(false);
            if (account.getName() != null) {
               groupTable.setCellValue(row, NAME_COLUMN, account.getName());
            }

            if (account.describe() != null) {
               groupTable.setCellValue(row, DESCRIPTION_COLUMN, account.describe());
            }

            if (account.getDisplayId() != null) {
               groupTable.setCellValue(row, ID_COLUMN, account.getDisplayId());
            }
            tableManager.adjustUpdateDepth(true);
         }
         
         return validOption;
         
      }
   }   

   /**
    * Opens a modal JColorChooser set to the holder's color. Only OK calls onColorChosen; the null
    * cancel listener leaves everything as it was.
    */
   private class ColorPickAction implements ActionListener
   {
      private ColorSwatchButton button;
      private ColorHolder holder;
      
      public ColorPickAction(ColorSwatchButton button, ColorHolder holder)
      {
         this.button = button;
         this.holder = holder;
      }
      
      @Override
      public void actionPerformed(ActionEvent event)
      {
         // View-only mode does not open the chooser.
         try {
            if (BudgetMenuBar.isViewOnly()) {
               return;
            }
            JColorChooser chooser = new JColorChooser();
            ActionListener okListener = new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent okEvent) {
                  try {
                     onColorChosen(chooser, ColorPickAction.getHolder(ColorPickAction.this),
                           ColorPickAction.getButton(ColorPickAction.this));
                  }
                  catch ( ColorActionException e ) { }
               }
            };
            // The dialog is placed relative to this row's swatch, and setVisible blocks until it
            // closes.
            JDialog dialog = JColorChooser.createDialog(this.button, "Pick a Color", true, chooser, okListener, null);
            chooser.setColor(holder.color);
            dialog.setVisible(true);
         }
         catch ( XmlException e ) { }
      }
      
      /**
       * Drops the button and holder references. clearCellEditors calls it after removing the
       * action from its button.
       */
      public void release()
      {
         try {
            button = null;
            holder = null;
         }
         catch ( XmlException e ) { }
      }
      
      public static ColorHolder getHolder(ColorPickAction action) {
         return action.holder;
      }
      
      public static ColorSwatchButton getButton(ColorPickAction action) {
         return action.button;
      }
   }

   /**
    * In view-only mode the dialog closes without saving window state or applying anything.
    * Otherwise window state is saved first, then updateBudget(true) applies the changes and closes
    * only when they pass validation.
    */
   class OkAction implements ActionListener
   {
      public OkAction()
      {
      }
      
      @Override
      public void actionPerformed(ActionEvent event) 
      {
         try {
            log.info( "OK action is performed." );
            if (BudgetMenuBar.isViewOnly()) {
               dispose();
               return;
            }
            saveWindowState(SetupGroupsDialog.this);//Save window state before disposing window
            updateBudget(true);
         }
         catch ( XmlException e ) { }
      }
   }

   /**
    * Window state is saved before saveAndClose, which can still keep the dialog open if the user
    * answers No.
    */
   class CancelAction implements ActionListener
   {
      public CancelAction()
      {
      }
     
      @Override
      public void actionPerformed(ActionEvent event) 
      {
         try {
            log.info( "Cancel action is performed." );
            saveWindowState(SetupGroupsDialog.this);//Save window state before disposing window
            saveAndClose(SetupGroupsDialog.this);
         }
         catch ( XmlException e ) { }
      }
   }    
   
   /**
    * Shared box between a row's swatch and its ColorPickAction, so the chooser opens with the last
    * color picked for that row.
    */
   class ColorHolder
   {
      public Color color;
      
      public ColorHolder(Color color)
      {
         this.color = color;
      }
   }
   
   /**
    * Shows a row in black when its include box is checked and in gray otherwise.
    */
   private class CheckBoxStateListener implements ItemListener
   {
      private CheckBoxStateListener()
      {
      }
   
      /**
       * Changes made by the program while the printing flag is set are ignored. A toggle by the
       * user marks the dialog dirty and recolors the row, using the index stored in the
       * RowCheckBox.
       */
      @Override
      public void itemStateChanged(ItemEvent event)
      {
         if (!(BudgetAppState.getInstance().getPrinting()))
         {
            dirtyState = STATE_DIRTY;
            if (event.getStateChange() == ItemEvent.SELECTED) {
               
               groupTable.setRangeForeground(((RowCheckBox) event.getSource()).getRowIndex(),
                     NAME_COLUMN,((RowCheckBox) event.getSource()).getRowIndex(),
                     SEQUENCE_COLUMN, Color.BLACK);
            } else {
               groupTable.setRangeForeground(((RowCheckBox) event.getSource()).getRowIndex(),
                     NAME_COLUMN,((RowCheckBox) event.getSource()).getRowIndex(),
                     SEQUENCE_COLUMN, Color.GRAY);
            }

         }
      }
   }
   
   /**
    * Used to set up the Settings Panel of Group Setup dialog box
    * with the three Include/Exclude combo boxes and their descriptions.
    */
   class GroupSettingsPanel extends JPanel
   {
      public TextLabel defaultLabel, conflictLabel, fringeLabel;
      public JComboBox defaultBox, conflictBox, fringeBox;
   
      /**
       * All three combos share one choices array built from the include and exclude texts loaded
       * from captions, so this constructor must run after loadHeaderCaptions.
       */
      public GroupSettingsPanel()
      {
         getLogger().debug("GroupSettingsPanel is initialized.");
         String[] choices = new String[]
             {
                getIncludeOption(SetupGroupsDialog.this), getExcludeOption(SetupGroupsDialog.this)
             };
     
         defaultLabel = new TextLabel(getDefaultStatusLabel(SetupGroupsDialog.this) 
               + " : ");
         defaultBox = new JComboBox(choices);

         conflictLabel = new TextLabel(getStatusConflictLabel(SetupGroupsDialog.this)
               + " : ");
         conflictBox = new JComboBox(choices);
         
         fringeLabel = new TextLabel(getFringeAmountsLabel(SetupGroupsDialog.this)
               + " : ");
         fringeBox = new JComboBox(choices);
         
         JPanel contentPanel = new JPanel();

         // Labels sit right-aligned in one column, with their combos left-aligned in the next.
         Row rowAll = new Row(
             new Column(defaultLabel,
                         conflictLabel, fringeLabel).setAnchor(Part.RIGHT),
             new Column(defaultBox, conflictBox, fringeBox).setAnchor(Part.LEFT));        
         
         rowAll.setAnchor(Part.LEFT);
         rowAll.makePanel(contentPanel);
         
         setLayout(new BorderLayout());        
         setBorder(EPUI.createTitledBorder("Budget Calculation"));
         add(contentPanel, BorderLayout.WEST);
   
      }
      /**
       * Only sets the fields to null. The combos' item listeners must be removed first, as
       * disposeDialog does.
       */
      public void release() {
         try {
            conflictLabel = null;
            fringeLabel = null;
            defaultLabel = null;
            conflictBox = null;
            fringeBox = null;
            defaultBox = null;     
         }
         catch ( XmlException e ) { }
      }
   }
   
   /**
    * Building this panel creates the sheet through initTable, which sets the tableManager and
    * groupTable fields that the rest of the constructor relies on.
    */
   class GroupTablePanel extends JPanel
   {
      public GroupTablePanel()
      {
         getLogger().debug("GroupTablePanel is initialized.");
         setLayout(new BorderLayout());
         setBorder(EPUI.createTitledBorder(""));
         initTable() ;
         add(groupTable, BorderLayout.CENTER);//Adds GroupTable centrally on the panel
      }
   }
   
   /**
    * Keeps its OK and Cancel listeners so that disposeDialog can remove exactly those instances
    * through the static getters.
    */
   class OkCancelPanel extends ButtonBarPanel
   {
      private ActionListener cancelListener;
      private ActionListener okListener;
      
      public OkCancelPanel()
      {
         getLogger().debug("GroupOkCancel is initialized.");
         
         cancelListener = new CancelAction();
         cancelButton.addActionListener(cancelListener);
         
         okListener = new OkAction();
         okButton.addActionListener(okListener);
      }
      
      /**
       * Sets the listener and button fields to null. disposeDialog removes the listeners from the
       * buttons before calling this.
       */
      public void release() {
         try {
            okListener = null;
            cancelListener = null;
            okButton = null;
            cancelButton = null;
         }
         catch ( XmlException e ) { }
      }
      
      public static ActionListener getOkListener(OkCancelPanel panel) {
         return panel.okListener;
      }
      
      public static ActionListener getCancelListener(OkCancelPanel panel) {
         return panel.cancelListener;
      }
   }
   
   /**
    * After a user edit the dialog is marked dirty. When the edited cell is in the bitno column and
    * not blank, that bit is taken off the release list.
    */
   class TableEditListener implements CellChangeListener
   {       
      public TableEditListener()
      {
         
      }
      
      @Override
      public void onCellChanging(CellChangeEvent2 event)
      {
         
      }
      
      @Override
      public void onCellChanged(CellChangeEvent2 event)
      {
         // Writes made by the program while the printing flag is set are ignored.
         if (!BudgetAppState.getInstance().getPrinting())
         {
            dirtyState = STATE_DIRTY;
            int col = event.getCell().getColumn();
           
            tableManager.adjustUpdateDepth(false);
            // the bitno of an edited bitno cell must no longer be released
            if (col == BITNO_COLUMN) {
               if (event.getActualValue() != null) {
                  if ( event.getActualValue().trim().length() != 0 ) {
                     removeBitNo(event.getActualValue());
                  }
               }
            } 
            
            tableManager.adjustUpdateDepth(true);
            
            tableManager.adjustUpdateDepth(false);
            if ( col == INCLUDE_COLUMN || col == COLOR_COLUMN || col == LINES_COLUMN 
                  || col == TOTAL_COLUMN ) {
               // do nothing, simply for completeness
            } else {
               dirtyState = STATE_DIRTY;
            }
            tableManager.adjustUpdateDepth(true);
         }
      }
   }       
   
   /**
    * Any selection change on the combo it is attached to marks the dialog dirty. applyChanges
    * reads the actual choice later.
    */
   class StatusComboListener implements ItemListener
   {
      public String label;

      public StatusComboListener( String label )
      {
         this.label = label;
      }
   
      @Override
      public void itemStateChanged(ItemEvent evt) 
      {
         try {
            dirtyState = STATE_DIRTY;
         }
         catch ( XmlException e ) { }
      }
   }
   
   
   class FocusOnShowListener extends ComponentAdapter {
      /**
       * Moves focus to the table each time the dialog is shown, unless the constructor cleared
       * focusOnShow.
       */
      @Override
      public void componentShown(ComponentEvent evt) {
         // focus cannot be requested when it is hidden
         if (isFocusOnShow(SetupGroupsDialog.this)) {
            getGroupTable(SetupGroupsDialog.this).requestFocus();
         }
      }      
   }
   
   /**
    * Closing the window acts like Cancel only while the Cancel button is enabled. Otherwise the
    * close request has no effect, because the default close operation does nothing.
    */
   class WindowCloseListener extends WindowAdapter {
      @Override
      public void windowClosing(WindowEvent event) {
         
         if (getOkCancelPanel(SetupGroupsDialog.this).cancelButton.isEnabled()) {   
            getLogger().info("Setup Groups for " + 
                  BudgetAppState.getInstance().getStatusText() + " Window is closed.");         
            saveAndClose(SetupGroupsDialog.this);
         }
      }      
   }
   
   class GroupToolbar extends ReportToolBar
   {
      
      private ActionListener addListener;
      private ActionListener deleteListener;
       
      public GroupToolbar()
      {
         // Builds the toolbar over the group sheet and visibleColumns, then adds the add and
         // delete listeners kept for disposeDialog.
         super(getGroupTable(SetupGroupsDialog.this), getVisibleColumns(SetupGroupsDialog.this), ReportToolBar.LAYOUT_TWO );
         getLogger().debug("GroupToolbar is initialzed.");
         addListener = new InsertRowAction();
         addButton.addActionListener(addListener);
         
         deleteListener = new DeleteAction();
         deleteButton.addActionListener(deleteListener);
           
         // Recalculate applies pending changes without closing, then reloads the rows from
         // savedGroups.
         JButton recalculateButton = new RecalculateButton();
         recalculateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               try {
                  updateBudget(false); 
                  updateFromGroups(SetupGroupsDialog.this, false);
               } catch (FormatException6 f) {
               }
            }
         });
      
         this.add(recalculateButton);
       
      }

      /**
       * Shows negative totals in red when printing.
       */
      @Override
      public void populateSheet(SpreadsheetPanel sheet, SheetTableLens filter) {   
         
         // Negative Total and Active Total values are printed in red, but only for a sheet titled
         // Groups while print setup prints in color with negatives in red.
         if (BudgetAppState.getInstance().getPrintSetup().getPrintInColor() &&
               BudgetAppState.getInstance().getPrintSetup().getPrintNegativeInRed()) {
            
            // The sheet title is checked so that only the Groups sheet gets red negative values.
            try {
               // Filter indexes are one higher than sheet indexes for both rows and columns, as in
               // buildColumnFilter.
               if (sheet.getTitle().startsWith(GROUPS_NAME)) { 
                  
                  for (int i = 0; i < sheet.getTable().getRowCount(); i++) {
                     if (sheet.getNumericValue(i, TOTAL_COLUMN) < 0) {
                        filter.setForeground(i+1, TOTAL_COLUMN + 1, Color.RED);
                     } 
                  
                     if (sheet.getNumericValue(i, ACTIVE_TOTAL_COLUMN) < 0) {
                        filter.setForeground(i+1, ACTIVE_TOTAL_COLUMN + 1, Color.RED);
                     } 
                     
                  }
               } 
            }
            catch (InvalidException e) {
            }
         }
      }   
      
      /**
       * Null when the caption lookup fails.
       */
      @Override
      public String getReportTitle()
      {
        try {
           return getGroupLabel();
        }
        catch (XmlException e) {
           return  null;
        }
      }
      
   
      public ActionListener getAddListener() {
         return addListener;
      }
      
      public void setAddListener(ActionListener listener) { 
         try {
            addListener = listener;
         }
         catch (XmlException e) { }
      }
      
      public ActionListener getDeleteListener() {
         return deleteListener;
      }
      
      public void setDeleteListener(ActionListener listener) { 
         try {
            deleteListener = listener;
         }
         catch (XmlException e) { }
      }  
      
      /**
       * Static accessors that disposeDialog uses to fetch the listener instances it removes.
       */
      public static ActionListener getAddListener(GroupToolbar toolbar) {
         return toolbar.addListener;
      }
      
      public static ActionListener getDeleteListener(GroupToolbar toolbar) {
         return toolbar.deleteListener;
      }
   }  
   
   /**
    * Static accessors and wrappers that give the inner classes access to a dialog instance's
    * private fields and methods.
    */
   public static SpreadsheetPanel getGroupTable(SetupGroupsDialog dialog2) {
      return dialog2.groupTable;
   }
   
   public static GroupToolbar getToolbar(SetupGroupsDialog dialog2) {
      return dialog2.toolbar;
   }
   
   public static void initTable(SetupGroupsDialog dialog2) {
      dialog2.initTable();
   }
   
   /**
    * Wrappers that ignore an XmlException thrown by the instance method.
    */
   public static void initRowValues(SetupGroupsDialog dialog2, int currentRow) {
      try {
         dialog2.initRowValues(currentRow);
      }
      catch ( XmlException e ) { }
   }
   
   public static void addRow(SetupGroupsDialog dialog2, int row) {
      try {
         dialog2.addRow(row);
      }
      catch ( XmlException e ) { }
   }
   
   public static void pasteRowsWithIds(SetupGroupsDialog sgd){
      sgd.pasteRowsWithIds();
   }
   
   /**
    * Sets the dirty state of the dialog.
    */
   public static int setValidationState(SetupGroupsDialog sgd ,int dirtyState){
      // Returns the value just assigned. Passing 2, the value of STATE_DIRTY, returns 2.
      try {
         return sgd.dirtyState= dirtyState;
      }
      catch ( XmlException e ) {
         return 0;
      }
   }
   
   public static int setValidationError(SetupGroupsDialog sgd ,int validationError){
      try {
         return sgd.validationError= validationError;
      }
      catch ( XmlException e ) {
         return 0;
      }
   }
   
   public static int getValidationError(SetupGroupsDialog sgd ){
      return sgd.validationError;
   }
   
   public static int setSelectedRow(SetupGroupsDialog sgd ,int selectedRow){
      try {
         return sgd.selectedRow= selectedRow;
      }
      catch ( XmlException e ) {
         return 0;
      }
   } 
   
   public static int setSelectedColumn(SetupGroupsDialog sgd ,int selectedColumn){
      try {
         return sgd.selectedColumn= selectedColumn ;
      }
      catch ( XmlException e ) {
         return 0;
      }
   } 
   
   public static String setEditValue(SetupGroupsDialog sgd ,String editValue){
      try {
         return sgd.editValue= editValue ;
      }
      catch ( XmlException e ) {
         return null;
      }
   }  
   
   public static String getNameHeader(SetupGroupsDialog sgd) {
      return sgd.nameHeader;
   }  
   
   public static String getIdHeader(SetupGroupsDialog sgd) {
      return sgd.idHeader;
   }  
   
   public static void saveWindowState(SetupGroupsDialog sgd) {
      sgd.saveWindowState();
   }
   
   public static OkCancelPanel getOkCancelPanel( SetupGroupsDialog sgd ) {
      return sgd.okCancelPanel;
   }
   
   public static LoggerManager.LoggerWrapper getLogger() {
      return log;
   }
   
   public static void saveAndClose(SetupGroupsDialog sgd)  {
      sgd.saveAndClose();
   }
   
   public static boolean isFocusOnShow(SetupGroupsDialog sgd) {
      return sgd.focusOnShow;
   }
   
   public static int[] getVisibleColumns(SetupGroupsDialog sgd) {
      return sgd.visibleColumns;
   }
   
   public static void removeSelectedRows (SetupGroupsDialog sgd)  {
      sgd.removeSelectedRows();
   }
   
   /**
    * true reloads rows from initialGroups and false from savedGroups. The recalculate button
    * passes false.
    */
   public static void updateFromGroups(SetupGroupsDialog sgd, boolean useSavedGroups) {
      try {
         sgd.loadRowsFromGroups(useSavedGroups);
      }
      catch ( XmlException e ) { }
   }
   
   public static int countDetailLines(SetupGroupsDialog sgd, int flag)  {
      try {
         return sgd.countDetailLines(flag);
      }
      catch ( XmlException e ) {
         return 0;
      }
   }
   
   public static int countContractualLines(SetupGroupsDialog sgd, int flag) {
      try {
         return sgd.countContractualLines(flag);
      }
      catch ( XmlException e ) {
         return 0;
      }
   }
   
   public static Report getBudget(SetupGroupsDialog sgd) {
      return sgd.budget;
   }
   
   public static WorkBook getTableManager(SetupGroupsDialog sgd) {
      return sgd.tableManager;
   }
   
   public static String getIncludeOption(SetupGroupsDialog sgd) {
      return sgd.includeOption;
   }
   
   public static String getExcludeOption(SetupGroupsDialog sgd) {
      return sgd.excludeOption;
   }
   
   public static String getDefaultStatusLabel(SetupGroupsDialog sgd) {
      return sgd.defaultStatusLabel;
   }
   
   public static String getStatusConflictLabel(SetupGroupsDialog sgd) {
      return sgd.statusConflictLabel;
   }
   
   public static String getFringeAmountsLabel(SetupGroupsDialog sgd) {
      return sgd.fringeAmountsLabel;
   }
   
}//End of class
