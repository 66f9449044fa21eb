package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

/**
 *  This class is used to display a table containing the results and
 *  other details on cells whose formulas could not be evaluated
 *  (&lt;&lt;Invalid&gt;&gt; cells).
 *
 */

public class  InvalidCellsView implements DialogProvider
{
   // Dialog in which results will be displayed
   private InvalidCellsDialog dialog;

   /**
    * One entry per results column, handed to the toolbar above the sheet.
    */
   private static  int columnIndexes[];
   private BudgetAppState app = BudgetAppState.getInstance();
   //Get the workbook interface
   private WorkBook sheetManager = app.getFirstPanel();
   private List<InvalidCellSearch.SearchResult> items;
   private String sheetName = "InvalidCells";
   private SpreadsheetPanel sheet = null;

   private static final int COLUMN_COUNT = 5;

   //Column constants
   private static final int COL_ACCOUNT = 0;
   private static final int COL_ROW = 1;
   private static final int COL_NAME = 2;
   private static final int COL_FORMULA = 3;
   private static final int COL_REASON = 4;

   static
   {
      try
      {
         columnIndexes = new int[]{1,2,3,4,5};
      }
      catch(InitGuardException e)
      {
      }
   }

   /**
    *  Build view and its dialog.
    *
    *@param items Invalid cells to be displayed
    **/
   public InvalidCellsView(List<InvalidCellSearch.SearchResult> items)
   {
       this.items = items;
       // The dialog constructor also builds and fills the sheet from this.items, so items must be
       // assigned first.
       buildDialog();
   }

   /**
    *  Provide access to view dialog.
    *
    *@return    dialog
   **/
   @Override
   public JDialog getDialog()
   {
       return dialog;
   }


   /**
    *  Build dialog and display matches in JTable.
   **/
   private final void buildDialog()
   {
      try
      {
         dialog = new InvalidCellsDialog("Found <<Invalid>>'s");
      }
      catch(InitGuardException e)
      {
      }
   }



   /**
    *  Check if dialog is visible.
    *
    *@return   whether dialog is visible or not
    **/
   public boolean isDialogVisible()
   {
      try
      {
         return dialog.isVisible();
      }
      catch(InitGuardException e)
      {
         return false;
      }
   }


   /**
    *  Sets/resets the search title to that of the current title suffixed with the searchTitle
    *
    *@param  title title to be specifed withintable title.
    **/
   public void setSearchTitle(String title)
   {
      if (dialog != null)
      {
         dialog.updateTitle(title);
      }
   }



   /**
    Builds/rebuilds the sheet for showing the found search results
   */
   private final void rebuildSheet(String searchTitle)
   {
      // Sheet updates are held back while the layout is set up and resumed at the end of the
      // block.
      try
      {
      //Setup the <<Invalid>> cells panel
      sheetManager = app.getFirstPanel();
      sheetManager.adjustUpdateDepth(false);

      //add the sheet
      if(sheetManager.getSheet(sheetName) == null)
      {
         // The sheet is created once with one row and five columns; later builds reuse it by name.
         sheetManager.insertSheetWithSize(9,sheetName,1,COLUMN_COUNT);

	  }
	  sheet = sheetManager.getSheet(sheetName);

	  //Resize only the next column when a column is resized
	  sheet.getTable().
	  setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

	  //Mark all cells of each column
      sheet.setCellAttribute(-1, COL_ACCOUNT, 1);
      sheet.setCellAttribute(-1, COL_ROW, 1);
      sheet.setCellAttribute(-1, COL_NAME, 1);
      sheet.setCellAttribute(-1, COL_FORMULA, 1);
      sheet.setCellAttribute(-1, COL_REASON, 1);
      sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);

      if(EPBudgeting.isMac())
      {
		   sheet.setColumnWidth(COL_ACCOUNT,70);
		   sheet.setColumnWidth(COL_ROW,70);
		   sheet.setColumnWidth(COL_NAME,70);
		   sheet.setColumnWidth(COL_FORMULA,160);
		   sheet.setColumnWidth(COL_REASON,160);
	  }
      else
	  {
	  	   sheet.setColumnWidth(COL_ACCOUNT,60);
	  	   sheet.setColumnWidth(COL_ROW,60);
	  	   sheet.setColumnWidth(COL_NAME,60);
	  	   sheet.setColumnWidth(COL_FORMULA,120);
	  	   sheet.setColumnWidth(COL_REASON,160);
      }

	  //To ensure the columns are non adjustable
	  sheet.setResizable(false);
      // Preferred widths equal the column widths summed: 70+70+70+160+160 = 530 on Mac,
      // 60+60+60+120+160 = 460 elsewhere.
      if(EPBudgeting.isMac())
      	sheet.setPreferredSize(new Dimension(530,224));
      else
      	sheet.setPreferredSize(new Dimension(460,224));

	   //back to normal
      sheetManager.adjustUpdateDepth(true);
      }
      catch(InitGuardException e)
      {
      }

   }

   /**
   Refreshes the sheet to show the current items with updated column heading names
   */
   public final void fillSheet()
   {   //Resize sheet so that it is able to accomodate all required items
       // The row count follows the item count, so an empty list leaves only the headers.
       sheet.resize(items.size(), COLUMN_COUNT);

       //Set column headers
       setHeaders(sheet);
	   sheet.setCellsEnabled(false, SpreadsheetPanel.NO_INDEX, SpreadsheetPanel.NO_INDEX);

       for(int iRow=0; iRow < items.size(); iRow ++)
       {
		   InvalidCellSearch.SearchResult anItem = items.get(iRow);

		   // Columns hold sheet or category name, 1-based row, column name, formula text and error
		   // text.
		   sheet.setCellValue(iRow, COL_ACCOUNT, anItem.getSheetName());
		   sheet.setCellValue(iRow, COL_ROW, Integer.toString(anItem.getRow()));
		   sheet.setCellValue(iRow, COL_NAME, anItem.getColumnName());
		   sheet.setCellValue(iRow, COL_FORMULA, anItem.getFormula());
		   sheet.setCellValue(iRow, COL_REASON, anItem.getError());

       }
    }

   /**
   Specifies the items to be displayed
   @param items list of {@link InvalidCellSearch.SearchResult} objects
   */
   public final void setItems(List<InvalidCellSearch.SearchResult> items)
   {
      try
      {
         this.items = items;
         fillSheet();
      }
      catch(InitGuardException e)
      {
      }
   }

   /**
   Sets the column headers for the specified sheet
   @param sheet Sheet whose headers are set
   */
   private final void setHeaders(SpreadsheetPanel sheet)
   {
      try
      {
	   sheet.setColumnName("Acct No",COL_ACCOUNT);
       sheet.setColumnName("Row No",COL_ROW);
       sheet.setColumnName("Col Name",COL_NAME);
       sheet.setColumnName("Formula",COL_FORMULA);
       sheet.setColumnName("Invalid Reason",COL_REASON);
      }
      catch(InitGuardException e)
      {
      }
   }


   	/**
    *  Pack dialog components.
   **/
   public void packDialog()
   {
      if (dialog != null)
      {
         dialog.pack();
      }
   }


   /**
    *  Show/hide dialog, centering it if it is not yet visible.
    *
    *@param  visible  whether dialog is to be visible or not
    **/
   public void setDialogVisible(boolean visible)
   {

      // Centering only a hidden dialog keeps an open dialog from moving when it is shown again.
      if (!dialog.isVisible())
      {
         EPUI.center(dialog);
      }
      dialog.setVisible(visible);
   }



   /**
    *  tell dialog to dispose itself.
   **/
   public void disposeDialog()
   {
      if (dialog != null)
      {
         dialog.dispose();
      }
   }

     /**
      * Building the dialog sets up the sheet, fills it from items, and places the toolbar above
      * the sheet.
      */
     class InvalidCellsDialog extends JDialog
   {
      private InvalidCellTable table = null;

      public InvalidCellsDialog(String searchTitle)
      {
         // The false argument makes the dialog modeless, so the main frame stays usable while it
         // is open.
         super(BudgetAppState.getInstance().getMainFrame(),searchTitle,false);
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         // This must run before setItems and the toolbar, because both read the sheet field it
         // sets.
         rebuildSheet(searchTitle);

         setItems(items);
         table = new InvalidCellTable(sheet,columnIndexes, ReportToolBar.MODE_DETAIL);

         Container container = getContentPane();

         container.add(this.getTable(), BorderLayout.NORTH);
         container.add(sheet);

         pack();
      }

      private final void updateTitle(String searchTitle)
      {
         try
         {
            // The given text is appended straight after the fixed prefix, with no separator.
            InvalidCellsView.this.dialog.setTitle("Found <<Invalid>>'s"+searchTitle);
         }
         catch(InitGuardException e)
         {
         }
      }

      public final ReportToolBar getTable()
      {
          return table;
      }

      /**
       * The status bar settings are disabled while the dialog shows and enabled again when it is
       * hidden or disposed.
       */
      @Override
      public void setVisible(boolean visible)
      {
         try
         {
		   super.setVisible(visible);
		   BudgetAppState.getInstance().getStatusBar().getSettings().
		   setEnabled(!visible);
         }
         catch(InitGuardException e)
         {
         }
		}

		@Override
		public void dispose()
		{
			try
			{
				super.dispose();
				BudgetAppState.getInstance().getStatusBar().getSettings().
				setEnabled(true);
			}
			catch(InitGuardException e)
			{
			}
		}

	 	private static final long serialVersionUID = 1L;

   }// InvalidCellsDialog inner class

   /**
    * populateSheet is left empty because fillSheet writes all cells of the results sheet.
    */
   protected class InvalidCellTable extends ReportToolBar
   {
      public InvalidCellTable(SpreadsheetPanel sheet, int [] columns, int listStyle)
      {
         super(sheet, columns, listStyle);
      }

      @Override
      public void populateSheet(SpreadsheetPanel viewSheet, SheetTableLens table)
      {
      	 //nothing to do, the sheet is filled by fillSheet()
      }

      @Override
      public String getReportTitle()
      {
         return "<<Invalid>> Cell Locations";
      }

     	private static final long serialVersionUID = 1L;

   }

 }
