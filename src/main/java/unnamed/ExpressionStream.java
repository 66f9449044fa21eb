package unnamed;

import com.bradania.util.XMLText;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads and writes the ExpP expressions chunk; the formula symbol table is static, so all
 * instances share it until writeSymbolTable drains it.
 */
public class ExpressionStream {

    public int baseOffset = 0;
    public ChunkHeader writer;
    
    public BudgetFile file;

    public RowListModel sink = null;

	public ExpressionStream(BudgetFile file, RowListModel sink) throws IOException{

		// remember the file
        this.file = file;

        // create the ChunkHeader
        writer = new ChunkHeader(this.file);

		short exprId=0;
		XorChecksum.computeChecksum("ExpP", exprId);

	}
    
    /**
     * 
     * @param file
     * @param writer
     */
    public ExpressionStream(BudgetFile file, ChunkHeader writer)throws IOException{
        this.file = file;
        this.writer=writer;
    }
	private Vector entries = new Vector(0);

	
    /**
     * 
     * @param readXml
     */
    public void readExpressions(PipedOutputStream readXml)
            throws IOException {
        try {
			BlockHeader atr=new BlockHeader(file);
			atr.read();
			// Only chunk type 300 is accepted as an expressions chunk.
			if (atr.flags != 300)
				throw new IOException("Bad Expression Type");
			// The first two counts are echoed into the XML; the third is the number of expression
			// records to read.
			long a = file.readMmbLong();
			long b = file.readMmbLong();
			long c = file.readMmbLong();
			readXml.write("<ExpP id='4'>".getBytes());
			readXml.write(("<a>" + a + "</a><b>" + b + "</b>").getBytes());
			ExpressionRecord exprR = null;
			// One ExpressionRecord is reused for every record in the loop.
			exprR = new ExpressionRecord(this.file,writer);
			// Discards entries from any earlier read, so getEntries reflects only the latest
			// chunk.
			entries = new Vector(0);
			for (int x = 0; x < c; x++) {
				readXml.write(exprR.readXml().getBytes());
				entries.addElement(exprR.getExprData());
			}	
			readXml.write("</ExpP>".getBytes());
		}
        catch (WriteGuardException pe) {
        }

	}

    /** 
     * 
     * @return  
     */
    public Vector getEntries(){
          return entries;	
    }

	public void writeExpressions(PipedOutputStream writeXml, Vector data)
			throws IOException {
		try {
			String startExp = "<ExpP id='4'>";
			writeXml.write(startExp.getBytes());
			
			for (int i = 0; i < data.size(); i++) {
			  
			ExpressionEntry exprEntry = (ExpressionEntry)(data.elementAt(i));
			String xmlSa=exprEntry.getLabel();
			String xmlPt=exprEntry.getFormula();
			String xmlEs=exprEntry.getUnits();
			String xmlCr=exprEntry.getNotes();
			Vector vec=exprEntry.getTerms();
			
			// The four fields go out in the order a, b, c, d; the formula text is escaped as in
			// ExpressionRecord.readXml.
			byte[]a=("<a>"+xmlSa+"</a>").getBytes();
			byte[]b=("<b>"+XMLText.convertTo(xmlPt)+"</b>").getBytes();
			byte[]c=("<c>"+xmlEs+"</c>").getBytes();
			byte[]d=("<d>"+xmlCr+"</d>").getBytes();
			writeXml.write(a);
			writeXml.write(b);
			writeXml.write(c);
			writeXml.write(d);
			//the terms are already XML
			for(int t=0;t<vec.size();t++){
			String term=(String)vec.elementAt(t);
			byte[] e=term.getBytes();
			writeXml.write(e);
			 }
			}
			String endExp = "</ExpP>";
			writeXml.write(endExp.getBytes());
		} 
		catch (WriteGuardException pe) {
        }
	}

    /**
     * 
     * @throws java.io.IOException
     */
    public void writeSymbolTable() throws IOException{
	
     	try{
     		// Saves the chunk start so endSection can measure the chunk size from the current
     		// pointer.
     		baseOffset = (int)file.getFilePointer();
     		Object keySet[] = symbolTable.keySet().toArray();
     		int totalIDs = keySet.length; //this is the amount of ids in the symbol table
     		int totalChars = 24;
 			BlockHeader chunk = new BlockHeader(file);
 			chunk.set(totalChars, 300, 1);   
 
 			chunk.write();
 			
 			
 			//now we can write out the counts
 			file.writeMmbLong(nextRef);
 			// A minimum of zero is written as -2147483647, which is Integer.MIN_VALUE + 1.
 			minCount = minCount == 0 ? -2147483647 : minCount;
 			file.writeMmbLong(minCount);
 			file.writeMmbLong(totalIDs);
 			chunk.finish();
 			
 			//sort for ids in ascending order
 			Arrays.sort(keySet);
 			 
 			//now populate all the expressions
 			ExpressionRecord exprR = new ExpressionRecord(this.file,writer);
 			 
 			 
 			for (int i = 0; i < totalIDs; i++) {
 				String key = (String)keySet[i];		
 				exprR.write(key, (ValueHolder)symbolTable.get(keySet[i])); //write it		
 			}		
 			// Resets the shared table and counters, so the first formula registered after this
 			// gets id 2 again.
 			symbolTable.clear();
 			nextId = 1;
 			nextRef = 2;
 			minCount = 0;
 		}
	    catch(WriteGuardException pe){  	
        }
	}
    
    /**
     * 
     * @return  
     * @throws java.io.IOException
     */
    public ChunkHeader endSection()
        throws IOException {
        try {
        // set the chunk details
        writer.setWidth(0);

        // set the chunk name
        writer.setName("ExpP");

        // set the height

        writer.setHeight(4128);

        // set the size of this Chunk
        int chunkSize = (int)file.getFilePointer() - baseOffset;
        writer.setChunkCode(chunkSize);

        // set the offset of this Chunk
        writer.setStartOffset(baseOffset);

        return writer;
    } catch (WriteGuardException pe) {  	
        return null;
        }

    } // endSection


	//Static attributes
	private static HashMap symbolTable = new HashMap();
	private static int nextId = 1;
	private static int nextRef = 2;
	private static int minCount = 0;
	
	/**
	 * Symbol Table routines
	 * Registers entry with symbol table
	 * @param parseValue
	 * @param ratio
	 * @param id
	 * @return
	 */
	public static int registerValue(String parseValue, double ratio, int id) {

		int returnId = 0; //so no id reference can be 0

		//Take off the leading =
		if (parseValue != null) {

			if (parseValue.startsWith("=")) {
				parseValue = parseValue.substring(1);
			}

			//if it is all numbers than it is not a formula, just a value, don't store
			char[] chars = parseValue.toCharArray();

			// The scan accepts a leading '-', digits and dots and stops at any other character;
			// "-12.5" reaches the end and is not stored, while "A1*2" stops at index 0.
			int i = 0;
			for(i = 0; i < chars.length; i ++){
				char ch = chars[i];
				if (i == 0 && ch == '-'){
					continue; //we can accept a leading minus
				} else if (ch >= '0' && ch <= '9'){
					//Is a number
					continue;
				} else if (ch == '.'){
					//Usually decimal is a dot
					continue;
				} else {
					break;
				}
			}

			//if we didn't run off the end of the array and end
			//up with something in our for loop upto the end, than we have a formula
			//in our expression
			boolean hasExpression = i != chars.length;//array goes 0 to n-1

			if (hasExpression){
				//we have an expression, add it to the table
				ValueHolder vh = (ValueHolder)symbolTable.get(parseValue);

				// A new formula takes the next id, and its ratio is set only now; a repeated
				// formula keeps its id and only records the extra reference.
				if (vh == null) {
					nextId++;
					nextRef++;
					vh = new ValueHolder();
					vh.setIndex(nextId);
					vh.setRatio(ratio);
					returnId = nextId;
				} else {
					returnId = vh.getIndex();
				}

				vh.addItem(id); //we are dealing with a reference id
				symbolTable.put(parseValue, vh);
			}
		}
		// Returns 0 for null, empty or purely numeric input.
		return returnId;
	}
	
	/**
	 * Returns the live shared map, not a copy.
	 */
	public static HashMap getSymbolTable(){
		return symbolTable;
	}
	


}
