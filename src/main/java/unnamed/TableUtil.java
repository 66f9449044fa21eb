/*
 * Static helpers that work on a SpreadsheetPanel grid. They read cells as text or numbers, write
 * and copy cells, add and remove rows, and scan a column for a value. They also move focus, build
 * letter-number cell addresses and format numbers. Most readers catch InvalidException from the
 * panel and show an error dialog over the main frame from BudgetAppState. They then return a
 * fallback such as null, 0.0, false or an empty string, so callers must treat that fallback as a
 * possible failure. The freeze-pane pair both find their sheet through getActiveTable, from the
 * desktop's selected frame. updateFreezeMenu's label follows the same hasFrozenColumns test that
 * toggleFreezePane uses to choose between freezing and unfreezing.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.HashMap;

public class TableUtil {
	
	public static final int SMALL_SIZE = 10;
	public static final int LARGE_SIZE = 20;
	
	/**
	 * Shared by the whole class and set once, when the class is loaded, by the static block below.
	 */
	private static LoggerManager.LoggerWrapper logger=null;
    static {
        try {
            // If getLogger throws TableUtilException, the exception is ignored and logger keeps
            // its null value.
            logger = LoggerManager.getInstance().getLogger(TableUtil.class.getName());
        } catch (TableUtilException aex) {            
        }
    } 
    
	
    //------------------------------------------------------------------------
    // Action: appendRow
    // Action: deleteRow
    // Action: resetAllCellFlags
    //------------------------------------------------------------------------	
    // ----------------------------------------------------------------------
	public static void appendRow( SpreadsheetPanel table){
		try {
			// Inserts one row at index getNbrRows(). A TableUtilException is swallowed and the
			// table is left as it was.
			table.insertRows(table.getNbrRows(), 1);
		} catch (TableUtilException aex) {
			return;
		}
	}
	
	// ----------------------------------------------------------------------
    public static void deleteRow( SpreadsheetPanel table, int rowNo){
		  // if row count is 1, this is the first row, so we add one
		  int rowCount = table.getNbrRows();
		  // Appending first means the table still has one row after the delete. For example, one
		  // row and rowNo 0 gives 2 rows, then 1 left.
		  if (rowCount == 1)
			  table.insertRows(rowCount, 1);

		  // then delete the given row
		  table.deleteRows(rowNo, 1);
	}

	// ----------------------------------------------------------------------
	public static void resetAllCellFlags( SpreadsheetPanel table)
	{
		// Clears selection on every model column of every row. getNbrRows() is re-read on each
		// pass.
		for (int rowNo = 0; rowNo < table.getNbrRows(); rowNo++)
			for (int colNo = 0; colNo < table.getModelColumnCount(); colNo++)
				table.setCellsEnabled(false, rowNo, colNo);
	}
	
	//----------------------------------------------------------------------
	// Action: fillIfBlank
	// ----------------------------------------------------------------------
	public static boolean fillIfBlank( SpreadsheetPanel dataTable, int activeRow, int activeCol, int sourceCol, String replaceString)
	  {
		  // rowStatus starts as null. A read that fails shows the dialog and leaves it null, and
		  // null counts as blank, so the replacement is still written.
		  String rowStatus = null;
		  boolean modified = false;
		  
		  try {
			  rowStatus = dataTable.getCellValue(activeRow, activeCol);
		  } catch (InvalidException ex) {
			  MessageUtil.showErrorDialog(
			          BudgetAppState.getInstance().getMainFrame(),
			          ex, 
			          "TableUtil : " + "checkBlankIDStatus()",
			          "116",
			          "Calculation Error");		
		  }
		  
		  if (rowStatus == null || rowStatus.equals("")) {
			  // The value is written to sourceCol of the same row, not to the tested activeCol.
			  // With activeRow 3 and column 2 blank, sourceCol 0 receives replaceString in row 3
			  // and the method returns true.
			  dataTable.setCellValue(activeRow, sourceCol, replaceString);
			  modified = true;
		  }
		   
		  return modified;
	  }
	// ----------------------------------------------------------------------
	public static void copyCell( SpreadsheetPanel dataTable, int fromRowNo, int fromColNo, int toRowNo, int toColNo)
	{
		try {
			// The source is read through getCellData. An invalid source cell shows its dialog, and
			// null is then written to the target cell.
			dataTable.setCellValue(toRowNo, toColNo, getCellData( dataTable, fromRowNo, fromColNo));
		} catch (TableUtilException aex) {
			return;
		}

	}
	
	// ----------------------------------------------------------------------
	public static void setCellValue( SpreadsheetPanel table, int rowNo, int colNo, String newValue){
		// Only TableUtilException is swallowed; any other exception from the panel reaches the
		// caller.
		try {
			table.setCellValue(rowNo, colNo, newValue);
		} catch (TableUtilException aex) {
			return;
		}
	}
	// ----------------------------------------------------------------------
	public static String getRowStatus( SpreadsheetPanel dataTable, int activeRow, int activeCol)
	{
		// DEFAULT_ROW_STATUS is used only when the panel returns null. A read that throws shows
		// the dialog and returns this empty string instead.
		String rowStatus = "";
		try {
			rowStatus = dataTable.getCellValue(activeRow, activeCol);
		} catch (InvalidException ex) {
		    MessageUtil.showErrorDialog(
		          BudgetAppState.getInstance().getMainFrame(),
		          ex, 
		          "TableUtil : " + "getRowStatus()",
		          "116",
		          "Calculation Error");
		}
		if (rowStatus == null) rowStatus = BudgetConstants.DEFAULT_ROW_STATUS;
		 
		 return rowStatus;
	}

	//------------------------------------------------------------------------
	// getData
	//------------------------------------------------------------------------
	public static String getCellData( SpreadsheetPanel dataTable, int activeRow, int activeCol)
	{
		String value=null;
		try {
			value = dataTable.getCellValue(activeRow, activeCol);
		} catch (InvalidException ex) {
			// The message shows a one-based row number, so activeRow 4 is reported as row 5.
			String message ="116 : Invalid data on row = " + (activeRow+ 1);
		    MessageUtil.showErrorDialog(
		          BudgetAppState.getInstance().getMainFrame(),
		          ex, 
		          "TableUtil : " + "getData()",
		          message,
		          "Calculation Error");	
		}   
		return value;
		 
	}
	/**
	 * Reads like getCellData, but report chooses between the error dialog and printing
	 * badDataMessage to standard output. Either way a failed read returns null.
	 */
	public static String getCellDataOrReport( SpreadsheetPanel dataTable, int activeRow, int activeCol, boolean report, String badDataMessage)
	{
		String value=null;
		try {
			value = dataTable.getCellValue(activeRow, activeCol);
		} catch (InvalidException ex) {
			String message ="116 : Invalid data on row = " + (activeRow+ 1);
			if(report)
				MessageUtil.showErrorDialog(
		          BudgetAppState.getInstance().getMainFrame(),
		          ex, 
		          "TableUtil : " + "getData()",
		          message,
		          "Calculation Error");	
			else
				System.out.println(badDataMessage);
		}   
		return value;
		 
	}
	public static boolean isNumericCell( SpreadsheetPanel dataTable, int activeRow, int activeCol)
	{
		// Returns false when isNumeric throws TableUtilException.
		boolean hasValue=false;
		try {
			hasValue = dataTable.isNumeric(activeRow, activeCol);
		} catch (TableUtilException aex) {
			return hasValue;
		}  
		return hasValue;
		 
	}
	 
	public static double getCellNumber( SpreadsheetPanel dataTable, int activeRow, int activeCol)
	{
		// A failed read also returns 0.0, so the result alone can't tell a zero cell from an
		// unreadable one.
		double cellValue= 0.0;
		try {
			cellValue = dataTable.getNumericValue(activeRow, activeCol);
		} catch (InvalidException ex) {
			MessageUtil.showErrorDialog(
		          BudgetAppState.getInstance().getMainFrame(),
		          ex, 
		          "TableUtil : " + "getData()",
		          "116",
		          "Calculation Error");    
		}   
		return cellValue;
		 
	}
	//----------------------------------------------------------------------
	// Action: checkDuplicate
	//----------------------------------------------------------------------
	 
	public static int checkDuplicateInColumn( SpreadsheetPanel dataTable, String value, int checkRow,   int dataColumn)
	  {
		   String cellValue = "";
		   // The result is -12 when another row holds the value, otherwise 0.
		   int duplicateFound = 0;
		   int rows = dataTable.getNbrRows();
		   for (int rowNo = 0; rowNo < rows; rowNo++) {
			   // The caller's own row is skipped, so a cell is not counted as a duplicate of
			   // itself.
			   if (rowNo == checkRow) continue;
			   try {
				   cellValue = dataTable.getCellValue(rowNo, dataColumn);
				   if (cellValue != null && !cellValue.equals("")) {
					   // Both sides are trimmed and upper-cased, so value " abc" matches a cell
					   // holding "ABC " in another row. The scan stops at the first hit. A null
					   // value throws NullPointerException here for each non-blank cell, and each
					   // one is caught and reported below.
					   if(cellValue.trim().toUpperCase().equals(value.trim().toUpperCase())) {
						                 duplicateFound = -12;
						                 break;
					   }
				   }		        
			   } catch (InvalidException ex) {
				   MessageUtil.showErrorDialog(
				          BudgetAppState.getInstance().getMainFrame(),
				          ex, 
				          "TableUtil : " + "getData()",
				          "116",
				          "Calculation Error");								    
			   }catch(NullPointerException npex){
				   MessageUtil.showErrorDialog(
				          BudgetAppState.getInstance().getMainFrame(),
				          npex, 
				          "TableUtil : " + "getData()",
				          "000",
				          "Error processing instruction");			  
			  } 
		   }
		  
		   return duplicateFound;
	  }

	public static boolean containsInColumn( SpreadsheetPanel dataTable, String value, int dataColumn)
	{
		   String cellValue = null;
		   boolean containsValue = false;
		   int rows = dataTable.getNbrRows();
		   
		   for (int rowNo = 0; rowNo < rows; rowNo++) {
 			   try {
				   cellValue = dataTable.getCellValue(rowNo, dataColumn);
				   if (cellValue != null ) {
					   // Unlike checkDuplicateInColumn, this comparison is exact and
					   // case-sensitive, with no trimming and no skipped row. A null value never
					   // matches, because equals(null) is false.
					   if(cellValue.equals(value))
						    return containsValue = true;
				   }
					        
			   } catch (InvalidException ex) {
				   MessageUtil.showErrorDialog(
				          BudgetAppState.getInstance().getMainFrame(),
				          ex, 
				          "TableUtil : " + "getData()",
				          "116",
				          "Calculation Error");								    
			   }catch(NullPointerException npex){
				   MessageUtil.showErrorDialog(
				          BudgetAppState.getInstance().getMainFrame(),
				          npex, 
				          "TableUtil : " + "getData()",
				          "000",
				          "Error processing instruction");			  
			  } 
		   }
		    
		  
		   return containsValue;
	  }

	//----------------------------------------------------------------------------
	// isCellBlank
	//----------------------------------------------------------------------------
	public static boolean isCellBlank( SpreadsheetPanel dataTable, int activeRow, int activeCol)
	{
		// Blank means null, or empty after trim(). A read that fails shows the dialog and returns
		// false, so an unreadable cell counts as not blank.
		boolean blank=false;
		try {
			String value=dataTable.getCellValue(activeRow, activeCol);
			if (value != null)
			{
				String newString = value.trim();
				if (newString == null) blank = true;
				else if(newString.equals("")) blank = true;
			}else {
				blank= true;
			}
		} catch (InvalidException ex) {
			MessageUtil.showErrorDialog(
			          BudgetAppState.getInstance().getMainFrame(),
			          ex, 
			          "TableUtil : " + "getData()",
			          "116",
			          "Calculation Error");    
		}   
		return blank;
		 
	}
	//----------------------------------------------------------------------
	// Action: hasAnyEntries
	//----------------------------------------------------------------------
	public static boolean hasAnyEntries( HashMap table1, HashMap table2, HashMap table3)
	{
	   boolean rc = false;
	   
	   // True when at least one of the three maps has an entry; a null map argument throws
	   // NullPointerException.
	   if ( ! table1.isEmpty() || ! table2.isEmpty() || ! table3.isEmpty() ) rc = true;
	   return rc;
	  }

	 //----------------------------------------------------------------------
	 // focusLastRowCell
	 //----------------------------------------------------------------------
	 public static void focusLastRowCell( SpreadsheetPanel table, int colNo){
		 // With no rows the index is -1, and it is passed to selectCell as is. focusCell below
		 // follows the same steps with a row chosen by the caller.
		 int aLastRowIndex = table.getNbrRows() - 1;
		 if (!table.isRequestFocusEnabled()) 
		 	  table.setRequestFocusEnabled(true);
		 table.requestFocus();
		 table.selectCell(aLastRowIndex, colNo);
	 }
	 //----------------------------------------------------------------------
	 // focusCell
	 //----------------------------------------------------------------------
	 public static void focusCell( SpreadsheetPanel table, int rowNo, int colNo){
		 if (!table.isRequestFocusEnabled()) 
		 	  table.setRequestFocusEnabled(true);
		 table.requestFocus();
		 table.selectCell( rowNo, colNo);
	 }
	 
	//----------------------------------------------------------------------
	 // Action: addRow
	 //----------------------------------------------------------------------
	 public static int addRow( SpreadsheetPanel table){
		 try {
			 // Runs appendRow first, so the index reflects the row count after that call.
			 // Returns 0 if TableUtilException escapes.
			 appendRow(table);
			 int aRowCount = table.getNbrRows();
		     // Four rows before the call become five after appendRow, so 4 is returned, the index
		     // of the new row. If appendRow swallowed its exception, the index of the last
		     // existing row comes back instead.
		     return aRowCount-1;
		 } catch (TableUtilException aex) {
			 return 0;
		 }
	 }
	//----------------------------------------------------------------------
	 // getCellAddress
	 //----------------------------------------------------------------------
	 public static String getCellAddress( int row, int col){
		 try {
			 // forDigit(10 + col, 36) gives 'a' for col 0 through 'z' for col 25, which is then
			 // upper-cased, so row 0, col 2 gives "C1". Only cols 0 to 25 give a letter, since
			 // forDigit returns the null character for other values.
			 String columnName = String.valueOf( Character.forDigit (10 + col, 36)).toUpperCase();
			 return columnName + (String.valueOf(row + 1));
		 } catch (TableUtilException aex) {
			 return null;
		 }
	 }
	//----------------------------------------------------------------------
	 // buildAbsoluteAddress
	 //----------------------------------------------------------------------
	 public static String buildAbsoluteAddress( int row, int col, int rowMode, int colMode){
		
		 String columnName = String.valueOf( Character.forDigit (10 + col, 36)).toUpperCase();
		 String celladdr = String.valueOf(row + 1);
		 
		 // a mode of 10 makes that part of the address absolute
		 if (rowMode == 10) celladdr = "$" + celladdr;
		 // With row 4 and col 1, both modes at 10 give "$B$5", rowMode alone gives "B$5", and
		 // neither gives "B5".
		 if (colMode == 10) columnName = "$" + columnName;
		 // Printed only when EPBudgeting.verbose is set.
		 if(EPBudgeting.verbose) System.out.println("276 TableUtil celladdr = " + columnName + celladdr);
		 return columnName + celladdr;
	 }
	 
	// ---------------------------------------------------------------------
		public static String buildDecimalPattern( int decimalsNumber){
			  
			  String pattern = null;
			  try{
				  // Zero or a negative count gives "#", 1 gives "#.0" and 3 gives "#.0##": one "#"
				  // is added for each decimal after the first.
				  if(decimalsNumber > 0)
					  pattern = "#.0"; 
				  else
				  	  pattern = "#";
				  
				  for (int i = 1; i < decimalsNumber; i++){ 
					  pattern = pattern + "#";
				  }
				  return pattern; 
			  }catch(TableUtilException aex){
				  return null;
			  }
		  }
		//---------------------------------------------------------------------
		public static String formatDouble(double value){
			  try{
				  // The zero check compares with ==, so -0.0 also returns "0" without passing
				  // through baseFormat.
				  if(value==0.0) return "0"; 
				  // The text layout comes from the shared baseFormat held by BudgetAppState.
				  return BudgetAppState.getInstance().baseFormat.format(value);
			  }catch(TableUtilException aex){
				  return null;
			  }
		  }
		//---------------------------------------------------------------------
		public static String formatDoubleBlankZero(double value){
			  try{
				  // Same as formatDouble except that zero becomes an empty string, which leaves
				  // zero cells empty.
				  if(value==0.0) return ""; 
				  return BudgetAppState.getInstance().baseFormat.format(value);
			  }catch(TableUtilException aex){
				  return null;
			  }
		  }
		//---------------------------------------------------------------------
		public static String formatInt(int value){
			  try{
				  if(value==0) return "0"; 
				  // Non-zero ints use the shared groupedFormat; formatIntBlankZero below differs
				  // only in returning "" for zero.
				  return BudgetAppState.getInstance().groupedFormat.format(value);
			  }catch(TableUtilException aex){
				  return null;
			  }
		  }
		//---------------------------------------------------------------------
		public static String formatIntBlankZero(int value){
			  try{
				  if(value==0) return ""; 
				  return BudgetAppState.getInstance().groupedFormat.format(value);
			  }catch(TableUtilException aex){
				  return null;
			  }
		  }
		//---------------------------------------------------------------------
		public static String trimTrailingZeros(String refValue){
			  
			  StringBuffer strbuf = null;
			  try{
				  // Only strings containing a point are changed. "12.500" becomes "12.5" and
				  // "7.00" becomes "7", while "100" is returned unchanged and untrimmed. A null
				  // refValue throws NullPointerException from indexOf.
				  if(refValue.indexOf('.') >= 0){
					  strbuf = new StringBuffer(refValue.trim());
					  // loop backwards through the string
					  for (int i = strbuf.length() - 1; i >= 0; i--){ 
					      if (strbuf.charAt(i) == '.'){
					          strbuf.deleteCharAt(i);
					          break;
					      }else if(strbuf.charAt(i) != '0'){
					          // if not zero break out!
					          break;
					      }else{
					          strbuf.deleteCharAt(i);
					      }      
					  }
					  return strbuf.toString();
				  }
				  return refValue;
			  }catch(TableUtilException aex){
				  return null;
			  }
		  }
		//----------------------------------------------------------------------
		// selectDefaultColumn
		//----------------------------------------------------------------------
		public static void selectDefaultColumn( SpreadsheetPanel myTable){
			// Only select the row when a single range is selected that is
			// neither of type 1 nor of type 4
			CellRange2[] selectedRows = myTable.getSelectedRows();
			// When a single range is selected and it is not already whole rows or the whole sheet,
			// the full row of the selection's anchor is selected instead.
			if (selectedRows.length == 1 &&
			    selectedRows[0].getType() != CellRange2.TYPE_ROWS &&
			    selectedRows[0].getType() != CellRange2.TYPE_ALL){
						
				int c = myTable.getSelection().getRow();
				// A negative row leaves the selection unchanged.
				if (c >= 0)
					myTable.selectRows(true, c, c);
			}
		}
	  
	//------------------------------------------------------------------------
	 // getActiveTable()
	 //------------------------------------------------------------------------
     private static SpreadsheetPanel getActiveTable(){

       // Returns the sheet of the desktop's selected frame when that frame is a
       // BudgetInternalFrame holding a DetailSheetFrame or SheetFrame, or the active workbook
       // sheet of a BudgetComparisonFrame. Any other frame, or no selected frame, gives null.
       SpreadsheetPanel aRootTable = null;
       
       try{
    	 
    	   BudgetMenuBar aStatusBar = BudgetAppState.getInstance().getStatusBar();
    
           if (aStatusBar.getDesktop().getSelectedFrame() instanceof BudgetInternalFrame) {
               BudgetInternalFrame aFrame = (BudgetInternalFrame)aStatusBar.getDesktop().getSelectedFrame();
      
           	   if ((aFrame.getFrame() instanceof DetailSheetFrame) 		||
               	  (aFrame.getFrame() instanceof SheetFrame)    ) {
               		BudgetSheetFrame aBudgetFrame = (BudgetSheetFrame)aFrame.getFrame();
               		aRootTable = aBudgetFrame.getSheet();
           	   }
           	   
           } else if (aStatusBar.getDesktop().getSelectedFrame() instanceof BudgetComparisonFrame) {  
           	   BudgetComparisonFrame aFrame = (BudgetComparisonFrame)aStatusBar.getDesktop().getSelectedFrame();
           	   aRootTable = aFrame.getSheetSet().getWorkbook().getActiveSheet();
           	   
           } 

       } catch (TableUtilException aex){
         return null;
       }
       return aRootTable;
   }
	 //----------------------------------------------------------------------
     // toggleFreezePane()
     //----------------------------------------------------------------------
     public static void toggleFreezePane()
     {
    	 logger.info("toggleFreezePane() method is called.");
         // Nothing changes when no sheet is active.
         SpreadsheetPanel aTable = getActiveTable();
		   if (aTable != null) {
			   // With frozen columns present, the toggle unfreezes them. With none, it freezes the
			   // columns shown left of the cursor.
			   if (aTable.hasFrozenColumns())
				   aTable.unfreezeColumns();
			   else {
				   int fzRowIndex = 0;

				   // Counts the shown model columns before the cursor's model column. Example: the
				   // cursor in model column 7 with 2 to 5 hidden freezes 3 columns (0, 1 and 6).
				   for (int fzc = 0; fzc < aTable.getTable().viewToModelColumn(aTable.getTable().getActiveCell().getColumn()); fzc++)
					   if (aTable.isColumnShown(fzc)){
						   fzRowIndex++;
					   }

				   aTable.freezeColumns(fzRowIndex);
			   }
		   }
    }

    //----------------------------------------------------------------------
    // updateFreezeMenu
    //----------------------------------------------------------------------
	 public static void updateFreezeMenu(){

		 try {
			 // Calling this after toggleFreezePane brings the menu label into line with the new
			 // freeze state.
			 BudgetMenuBar aStatusBar = BudgetAppState.getInstance().getStatusBar();
			 SpreadsheetPanel aTable = getActiveTable();
			 if (aTable != null) {
				 aStatusBar.getRecentFilesMenu().getFreezePaneItem().setEnabled(true);
				 // The menu label follows hasFrozenColumns(), the same test toggleFreezePane uses.
				 if (aTable.hasFrozenColumns()) 
					 aStatusBar.getRecentFilesMenu().getFreezePaneItem().setText("Unfreeze Pane");
				 else 
					 aStatusBar.getRecentFilesMenu().getFreezePaneItem().setText("Freeze Pane");
			 } else { 
				 // With no active sheet the item is only disabled, and its label keeps its last
				 // text.
				 aStatusBar.getRecentFilesMenu().getFreezePaneItem().setEnabled(false);
			 }

		 } catch (TableUtilException aex){
		 }
	 }


	
}
