/*
 * A table model holding a contiguous slice of another ReportBase. The constructor copies every row
 * from firstRow through the source's last row into this model's cells, along with each row's type
 * and label. Header rows, alignments, column widths, report name and expansion are all passed on
 * to the source, with fixed fallbacks when a RowAccessException is thrown. The row range markers
 * always report -1.
 */
package unnamed;

import inetsoft.report.lens.DefaultTableLens;

import java.util.ArrayList;

public class RowRangeLens extends ReportBase {

   //The source table lens for building a subset table lens.
   private ReportBase sourceTable;
   
   private int startRow;

   //The first row of the source table lens copied into this one.
   private int firstRow;
   
   private int lastRow;

   /**
    * buildRows runs only after the source and firstRow are stored, because it reads both.
    */
   public RowRangeLens(ReportBase sourceTable, int startRow
      , int firstRow) {
      super(sourceTable.getTitle(),0);

      this.sourceTable = sourceTable; 
      this.startRow = startRow;
      this.firstRow = firstRow;

      buildRows();
   }

   /**
    * The index of the last source row copied, set by buildRows.
    */
   public int getLastSourceRow(){
      return lastRow;
   }
   
   /**
    * Copies source rows from firstRow up to and including the source's last row. The loop ends
    * only when that row is reached, so firstRow must not exceed it. Example: a 10-row source with
    * firstRow 6 copies rows 6 to 9, sets lastRow to 9 and yields four rows.
    */
   @Override
   public void buildRows() {
      ArrayList rowList = new ArrayList();
      
      boolean loopRows = true;
      int counter = firstRow;
      Object[] cols;
      
      while(loopRows) {
  //Check if the last row of the source table lens has been reached.
  if(sourceTable.getRowCount()-1==counter) {
      loopRows = false;
      lastRow = counter;
  }

  cols = new Object[sourceTable.getColumnCount()];
  
  //Extract cells from source table lens.
  for(int j=0;j<sourceTable.getColumnCount();j++) {
      cols[j] = sourceTable.getValueAt(counter,j);
  }
  
  rowList.add(cols);
  addRowType(sourceTable.getRowType(counter));
  setRowLabel(getCurrentRowIndex()-1,sourceTable.getRowLabel(counter));
  counter++;
      }
      
      // toArray fills this array with the copied row arrays, replacing the preallocated rows.
      cells = new Object[rowList.size()][sourceTable.getColumnCount()];
      rowList.toArray(cells);
   }
   
   @Override
   public int getHeaderRowCount() {
      try{
  return sourceTable.getHeaderRowCount();
      }catch(RowAccessException ex) {
  return 0;  
      }
   }
   
   @Override
   public void setAlignments(DefaultTableLens table) {
      try{
  sourceTable.setAlignments(table);
      }catch(RowAccessException ex) {
      }  
   }
   
   @Override
   public void computeColumnWidths() {
      try{
  sourceTable.computeColumnWidths();
      }catch(RowAccessException ex){
      }
   }

   /**
    * The range markers of the slice are fixed at -1, whatever range was copied.
    */
   @Override
   public int getFirstRow() {
      return -1;
   }
   
   @Override
   public int getFirstRowOffset() {
      return -1;
   }
   
   @Override
   public int getLastRowOffset() {
      return -1;
   }
  
   @Override
   public int getLastRow() {
      return -1;
   }
   
   @Override
   public String getReportName() {
      try{
  return sourceTable.getReportName();
      }catch(RowAccessException ex){
  return null;    
      }
   }
   
   @Override
   public boolean isExpanded() {
      try{
  return sourceTable.isExpanded();
      }catch(RowAccessException ex){
  return false;
      }
   }
   
   /**
    * True when the source is a DetailReportModel, whose description and total columns the getters
    * below pass on.
    */
   public boolean wrapsTableLens() {
      try{
  return sourceTable instanceof DetailReportModel;
      }catch(RowAccessException ex){
  return false;  
      }
   }
 
   /**
    * Returns -1 when the source is not a DetailReportModel, and 0 if a RowAccessException is
    * thrown.
    */
   @Override
   public int getDescriptionColumn() {
      try{
  if(sourceTable instanceof DetailReportModel) {
      return ((DetailReportModel)sourceTable).getDescriptionColumn();
  }
  else {
      return -1;
  }
      }catch(RowAccessException ex){
  return 0;
      }
   }

   @Override
   public int getTotalColumn() {
      try{
  if(sourceTable instanceof DetailReportModel) {
      return ((DetailReportModel)sourceTable).getTotalColumn();
  }
  else {
      return -1;
  }  
      }catch(RowAccessException ex){
  return 0;
      }
   }
}
