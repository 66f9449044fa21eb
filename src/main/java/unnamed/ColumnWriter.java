package unnamed;

/**
 * Writes column names into a spreadsheet by position.
 */
public class ColumnWriter {
   
    public String [] names;
    public int []    indices;
    public SpreadsheetPanel writer;
   
    public ColumnWriter(String [] names, int [] indices, SpreadsheetPanel writer){
        this.names = names;
        this.writer = writer;
        this.indices = indices;
    }//end:constructor

    // names each column by its index in the names array
    public void writeAll(){
        // Column t is named names[t]. A ColumnException stops the loop and leaves later columns
        // unnamed.
        try {
            for(int t=0;t<names.length;t++) {
                writer.setColumnName(names[t],t);
            }
        }catch(ColumnException ex){ }
    }
}
