/*
 * Builds a comma-separated list of names for the fringe entries whose bits are set on a plain or
 * subtotal-adjustment line, and can store that list on the line. When given a spreadsheet, it also
 * updates that line's row flag and name cell, while buildCategoryNames runs it with no
 * spreadsheet.
 */
package unnamed;

import java.util.BitSet;

public class CategoryNameBuilder{

    private SparseObjectArray categories;
    public CategoryNameBuilder(ProjectData data){
        this.categories  = data.getFringeList();
    }

    public void buildCategoryNames(DetailLine item, boolean write){
        try{
            writeCategoryNames(item,  null, -1,  write);
        }catch (TableException e ) {
            return;
         }
    }

    public void writeCategoryNames(DetailLine item, SpreadsheetPanel spreadsheet, int row, boolean write ){
        if( item.getType() == BudgetLine.TYPE_PLAIN || item.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT){
            boolean all = true;String comma = "";
            BitSet bs = item.getFringeBits();
            StringBuffer categoryNames = new StringBuffer("");
            if( bs != null ){

                // The loop runs from 0 up to the array's capacity, so set bits at or above
                // capacity are ignored; all stays true when the bit set is null or none of these
                // bits is set.
                for(int i=0; i< categories.capacity(); i++){
                    if( bs.get(i)){
                        all = false ;
                        // Slots that are null still clear all but add no name, so the comma only
                        // follows a name that was actually added.
                        if( write && categories.get(i) != null ){
                            categoryNames.append( comma + ((Fringe) categories.get(i)).getName() );
                            comma = ",";
                        }
                    }
                }
            }
            if(write) item.setFringeList(categoryNames.toString());
            if(spreadsheet != null){
                // Flag 8 of column 0 is set true only when no entry was selected.
                spreadsheet.setObjectFlag(row, 0, 8, all) ;
                spreadsheet.setCellValue( row, 2, item.getName()) ;
             }
        }
    }
}
