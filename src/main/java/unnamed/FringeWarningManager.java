/*
 * Builds and manages a warning dialog that lists the budget lines a BrokenFringeRangeFinder
 * returns from getExcluded. createDialog builds a FringeWarningDialog only when the finder is in
 * auto mode. Its FringeDialog superclass constructor calls setupTable through initTable, which
 * inserts a three-column sheet with disabled cells into the first workbook panel, under a name no
 * other sheet uses, and then wraps that sheet in a FringeErrorTable toolbar. fillTable must come
 * after this, because table stays null until that sheet exists; it sizes the sheet to the excluded
 * list and writes one row per line. The pack, visibility, title and dispose methods all act on the
 * one stored dialog.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class FringeWarningManager implements DialogProvider
{
  /**
   * The sheet inserted by setupTable; it stays null until a dialog has been constructed.
   */
  private SpreadsheetPanel table;
  private SpreadsheetPanel spareTable;
  /**
   * Supplies the auto-mode flag that createDialog reads and the excluded DetailLine list that
   * fillTable turns into rows.
   */
  private BrokenFringeRangeFinder budget;
  
  private FringeDialog dialog;
  /**
   * These two are set before the constructor body runs, so the constructor's name search already
   * has a workbook. setupTable fetches the first panel again before it inserts the sheet.
   */
  private BudgetAppState app = BudgetAppState.getInstance();
  private WorkBook workBook = app.getFirstPanel();
  /**
   * The sheet name actually used: baseTitle itself, or baseTitle with a -n suffix when that name
   * is taken.
   */
  private String uniqueTitle;
  private String groupName;
  private String baseTitle;
  
  public static final int COLUMN_COUNT = 3;
  
  public static final int ACCOUNT_COLUMN = 0;
  public static final int ROW_COLUMN = 1;
  public static final int DESCRIPTION_COLUMN = 2;
  /**
   * Built once in the static block as ROW_COLUMN, DESCRIPTION_COLUMN, 3. getFringeColumns hands
   * out this same array, which every FringeDialog passes to its FringeErrorTable.
   */
  private static int[] fringeColumns;

  
  static {
	  try {
		  fringeColumns = new int[COLUMN_COUNT];
		  fringeColumns[0] = ROW_COLUMN;
		  fringeColumns[1] = DESCRIPTION_COLUMN;
		  fringeColumns[2] = 3;
	  } catch (FringeGuardException2 ex) {

	  }
  }
  
  public FringeWarningManager(BrokenFringeRangeFinder budget, String baseTitle) {
    this.budget = budget;
    this.baseTitle = baseTitle;
    
    // Appends -0, -1 and so on until no sheet has the name, so "Fringes" being taken gives
    // "Fringes-0". setupTable inserts the sheet under uniqueTitle.
    int ct = 0;
    uniqueTitle = baseTitle;
    while (workBook.getSheet(uniqueTitle) != null)
    {
    	uniqueTitle = baseTitle + "-" + ct++;
    }
    
  }
  
 @Override
 public JDialog getDialog()
 {
	 return dialog;
 }
 
 public void createDialog()
 {
	    // Outside auto mode the dialog field is left as it was, so it can still be null; that is
	    // why the other methods check for null. Building the dialog also inserts a new workbook
	    // sheet.
	    if ( budget.isAutoMode() )
	    {	
            dialog = new FringeWarningDialog(baseTitle);
	    }
 }
 
 public boolean isDialogVisible()
 {
	 try {
		 // Reports false while no dialog has been built.
		 return dialog != null && dialog.isVisible();
	 } catch (FringeGuardException2 ex) {
		 return false;
	 }
 }
 
 public void updateTitle(String title)
 {
	// Does nothing before createDialog has built a dialog. Otherwise the title becomes the fixed
	// prefix followed by title.
	if (dialog != null)
        FringeDialog.applyTitleTo(dialog, title);
 }
 
  private final void setupTable(String title)
  { 
	    workBook = app.getFirstPanel();
	    workBook.adjustUpdateDepth(false);
	    // The other warning of the same finder may have taken the name since the constructor.
	    int ct = 0;
	    while (workBook.getSheet(uniqueTitle) != null)
	    {
	    	uniqueTitle = baseTitle + "-" + ct++;
	    }

		
		// getSheet on the next line finds the new sheet by name, which is why uniqueTitle must be
		// unused before the insert.
		workBook.insertSheetWithSize(9, uniqueTitle, 1, COLUMN_COUNT);
		table = workBook.getSheet(uniqueTitle);
		
	    table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		table.setCellAttribute(-1, ACCOUNT_COLUMN, 1);
		table.setCellAttribute(-1, ROW_COLUMN, 1);
		table.setCellAttribute(-1, DESCRIPTION_COLUMN, 1);
		
	    table.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
	    
	    //sized preset
	    if (EPBudgeting.isMac())
	    {
	    	table.setColumnWidth(ACCOUNT_COLUMN, 70);
	    	table.setColumnWidth(ROW_COLUMN, 100);
	    	table.setColumnWidth(DESCRIPTION_COLUMN, 215);
	    }
	    else
	    {
	    	table.setColumnWidth( ACCOUNT_COLUMN, 60 );
	    	table.setColumnWidth( ROW_COLUMN, 80 );
	    	table.setColumnWidth( DESCRIPTION_COLUMN, 195 );
	    }
	    
	    table.setResizable(false);
		
	    if (EPBudgeting.isMac())
	    {
	    	table.setPreferredSize(new Dimension(470, 167));
	    }
	    else
	    {
	    	table.setPreferredSize(new Dimension(400, 167));
	    }

	    workBook.adjustUpdateDepth(true);
	  }

  
  public void fillTable()
  {  
  	try {
  		// The row count is the size of the excluded list, so an empty list gives a sheet with
  		// column headers and no rows.
  		table.resetModel( budget.getExcluded().size(), COLUMN_COUNT );
		setHeaders(table);
  		table.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);
 		
		for (int i = 0; i < budget.getExcluded().size(); i++) {
			DetailLine dl = budget.getExcluded().get(i);
			
			// A line with no account leaves its account cell unset, while its row and description
			// cells are still written.
			if (dl.getAccount() != null)
			{
				table.setCellValue(i, ACCOUNT_COLUMN, dl.getAccount().getName());
			}
			
			// The row index is written as decimal text, so 12 appears as "12".
			table.setCellValue(i, ROW_COLUMN, Integer.toString(dl.getRowIndex()));
			table.setCellValue(i, DESCRIPTION_COLUMN, dl.describe());
			
		}	
  	} catch (FringeGuardException2 ex)
  	{
  		
  	}

  }
  
  private final void setHeaders(SpreadsheetPanel target)
  {
  	try {

	    target.setColumnName("Acct No", ACCOUNT_COLUMN);
	    target.setColumnName("At Row", ROW_COLUMN );
	    target.setColumnName("Description", DESCRIPTION_COLUMN );

  	} catch (FringeGuardException2 ex)
  	{
  		
  	}
	  
  }
  
  public void packDialog()
  {
	    if (dialog != null) dialog.pack();
  }
  
  public void setDialogVisible(boolean vis)
  {
	    // Centres the dialog only while it is hidden, so showing an already visible dialog does
	    // not move it. Unlike packDialog and disposeDialog, this needs a non-null dialog.
	    if ( !dialog.isVisible() )
	    {
	      EPUI.center(dialog);
	    }
	    dialog.setVisible(vis);
  }
  
  public void disposeDialog()
  {
	    if (dialog != null) {
	      // dispose keeps the reference, so getDialog still returns the disposed dialog
	      // afterwards.
	      dialog.dispose();
	    }
  }
  
  
  //Hack to access from outer class via static method
  public static void initTable(FringeWarningManager manager, String title)
  {  
  	try {
  		manager.setupTable(title);
  	} catch (FringeGuardException2 ex)
  	{
  		
  	}
  }
  
  /**
   * The inner dialog classes call these static accessors with FringeWarningManager.this to reach
   * the enclosing manager's fields.
   */
  public static SpreadsheetPanel getTable(FringeWarningManager manager)
  {
	  return manager.table;
  }
  
  
  public static int[] getFringeColumns()
  {
	  return fringeColumns;
  }
  
  public static FringeDialog getDialog(FringeWarningManager manager)
  {
	  return manager.dialog;
  }

  
  /**
   * Report toolbar for the warning sheet, built with MODE_DETAIL and the shared fringeColumns
   * array, with a fixed report title.
   */
  protected class FringeErrorTable extends ReportToolBar
  {

	private static final long serialVersionUID = 1L;

	public FringeErrorTable(SpreadsheetPanel table, int[] fringeColumns,
			int mode) {
		super(table, fringeColumns, mode);
	}
	  
    @Override
    public void populateSheet(SpreadsheetPanel paramSpreadsheetPanel, SheetTableLens paramSheetTableLens)
    {

    }
    
    @Override
    public String getReportTitle() {
		return "Incorrect fringe applied";
	  }    
    
  }
  
  public class FringeWarningDialog extends FringeDialog {

	public FringeWarningDialog(String title)  {
          
      // By the time the next lines run, the FringeDialog constructor has already called initTable,
      // so the sheet fetched below exists.
      super("Incorrect fringe applied found in " + title);
      
      // The close button does nothing; the dialog only goes away through setDialogVisible(false)
      // or disposeDialog.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      // The dialog is 40 pixels wider than the 470-wide sheet on Mac and 60 wider than the
      // 400-wide sheet elsewhere.
      if (EPBudgeting.isMac())
      {
    	  setSize(new Dimension(510, 600));
      }
      else
      {
    	  setSize( new Dimension(460, 600) );
      }
	  
	  // Uses HTML so the label honours the br line breaks; it appears above the sheet.
	  JLabel one = new JLabel("<html><center><font size=+2>WARNING!!</font></center>The budget you are opening contains ranges and/or rows whose fringes may<br>have been applied incorrectly.<br><br>Without correcting these discrepancies, your fringe calculations may be<br>inaccurate!<br><br>Please print the list of accounts below and repair each fringe row to ensure<br>the integrity of your budget. To repair the fringe row(s) do the following:<br><br>   1. Select the range or row(s).<br>   2. In the 'view/apply fringes' window, clear the fringes currently applied to the<br>given range or row by clicking on the 'clear' button in the bottom right hand<br>corner.<br>   3. Re-select the fringes that you want to applied to this given range or row.<br><br>Please contact Example Vendor Customer Support at 555-0100<br>to report this error. Thank You.");
	  JLabel two = new JLabel("<html>You may continue to work while this window is open, however, we recommend<br>that you correct the fringes associated with the accounts listed above<br>immediately, as your budget totals may be inaccurate. This window will<br>reappear until you have corrected all instances of incomplete fringe ranges.");
	  JPanel tablePanel = new JPanel();

	  tablePanel.add(FringeWarningManager.getTable(FringeWarningManager.this));
	  // panelContent keeps the default FlowLayout of JPanel, so the first label, the sheet and the
	  // closing label are placed in that order and wrap to the dialog width.
	  JPanel panelContent = new JPanel();
	  
	  panelContent.add(one);
	  panelContent.add(tablePanel);
	  panelContent.add(two);
	  
	  Container panelFull = getContentPane();
	 
	  // The content pane's BorderLayout puts the report toolbar at the top and panelContent in the
	  // centre, which is where add without a constraint places it.
	  panelFull.add(getTable(), BorderLayout.NORTH);
	  panelFull.add(panelContent);

	}

  }
  
  public class FringeDialog extends JDialog
  {
	private static final long serialVersionUID = 1L;
	
	private static final String TITLE_PREFIX = "Incorrect fringe applied found in ";
    
	  private FringeErrorTable table = null;

	  public FringeDialog(String title)
	  {
	    // A modeless dialog owned by the main frame, so the budget window stays usable while it is
	    // open.
	    super(BudgetAppState.getInstance().getMainFrame(), title, false);
	    // Order matters: initTable inserts the sheet before the FringeErrorTable is built around
	    // it, because getTable(manager) returns null before that.
	    initTable(FringeWarningManager.this, title);
	    table = new FringeErrorTable(FringeWarningManager.getTable(FringeWarningManager.this), getFringeColumns(), ReportToolBar.MODE_DETAIL);
	    
	    setResizable(false);

	  }

	  private final void applyTitle(String title)
	  {
	    try
	    {	      
	      // Sets the title on the manager's current dialog rather than on this instance.
	      // updateTitle passes that same dialog, so in that path both are the same object.
	      getDialog(FringeWarningManager.this).setTitle(TITLE_PREFIX + title);
	    }
	    catch (FringeGuardException2 localException) 
	    {
	    
	    }
	  }

	  public final ReportToolBar getTable()
	  {
	    return table;
	  }

	  public static void applyTitleTo(FringeDialog dialog, String title)
	  {
	    try
	    {
	    	dialog.applyTitle(title);
	    }
	    catch (FringeGuardException2 localException) 
	    {
	    
	    }
	  }
	  
  }
  
}
