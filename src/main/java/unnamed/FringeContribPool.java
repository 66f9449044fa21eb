package unnamed;

import com.bradania.util.EPMath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 *  This class represents a synthetic 「pool」 of fringe contributions, 
 *  that is, all the amounts corresponding to lines contributing to
 *  the fringe contribution.
 *  Data are accumulated in two storage mechanisms. The HashMap 
 *  instance variable 'contribs' contains the accumulated amounts
 *  for each line. The XML representation is stored in a StringBuffer
 *  and retrieved during output. 
 *  @see HashMap
 */
public class FringeContribPool {

    private HashMap contribs = new HashMap();
    private StringBuffer xml = new StringBuffer();
    /**
     * Static, so categories and accounts queued by write on any instance wait here until
     * writePending flushes them.
     */
    private static ArrayList pending = null;

    /** retrieve the contribution by fringe type id */
    public double getContrib(int id) {
    	try {
	    	Double d = (Double)(contribs.get(new Integer(id)));
	    	// An id that was never read counts as zero.
	    	if (d == null) return 0d;
	    	return d.doubleValue();
	    }
	    catch (PoolGuardException pe) {  	
       }
	   return 0.0D;
    }

    /** retrieve the generated XML */
    public String getXml() {
    	try {
	    	return xml.toString();
	    }
	    catch (PoolGuardException pe) {  	
       }
    	return null;
    }
    
    public void dump() {
    	try {
	    	// grab the key set
	    	Set s = contribs.keySet();
	    	// grab an array of keys
	    	Integer[] keys = new Integer[s.size()];
	    	// fill up the keys array
	    	s.toArray(keys);
	    	// just go through each key and print it
	    	for (int i=0;i<keys.length;i++) {
	    		System.out.println(
	    			"key = " + keys[i].intValue()
	    			+ ", value = " + contribs.get(keys[i])
	    			);
	    	}
	    }
	    catch (PoolGuardException pe) {  	
       }
    }
    
    /**
     *  Load the hashtable
     *  @param file  the budget file, positioned at the pool chunk
     *  <b>Structure after the chunk header:</b><ul>
     *  <li> {long} contribQty
     *  <li> {long} fcid
     *  <li> {double} amount
     *  <li> (repeat fcid, amount)
     *  </ul>
     */
    public void read(BudgetFile file) throws IOException {
    	try {
	    	BlockHeader chunk = new BlockHeader(file);

		    chunk.read();
		    
		    Assert.check(chunk.isValid(), "Invalid Chunk Info for FringeContribPool");
		    // Only chunk type 706 is read as a contribution pool.
		    if (chunk.flags != 706) {
	    		throw new IOException("Corrupt Data, invalid chunkInfoType="
	    				+ chunk.flags);
	    	}
	    	
    		int contribQty = file.readMmbLong();
    		// just read array of (key, value) in loop
    		xml.append("<fcp>");
    		for(int i = 0; i < contribQty; i++) {
    			int fcid = file.readMmbLong();
    			Double d = file.readNumber();
	            // A missing or null number is stored as 0, so neither the map nor the XML ever
	            // holds null.
	            if (d == null) {
            		d = new Double(0);
            	}
    			// A repeated fcid overwrites the amount in the map, while the XML keeps both
    			// entries.
    			contribs.put(new Integer(fcid), d);
    			
    			// update the xml
    			xml.append("<k fcid='" + fcid + "'>" + d.doubleValue() +"</k>");
    		}
    		xml.append("</fcp>");
    	}
	    catch (PoolGuardException pe) {  	
       }
    } // read
    
    /** 
     *  Saves the accumulated contribution.
     */
    public void write(BudgetFile budgetFile, Fringe fringe, ArrayList contribPool) throws IOException {
    	try {
		
    	BlockHeader chunk = new BlockHeader(budgetFile);
    	chunk.set(0, 706, 1);
    	chunk.write();

		if(contribPool != null){
	    	if(pending == null){
	    		pending = new ArrayList();
	    	}
	    
	    	//add parent column
	    	ArrayList cols = new ArrayList();
	
	    	//write the cat and acct and the linked items
	    	DetailLine line = null;
	    	Account acct = null;
	    	BudgetCategory cat = null;
	    
	    	for(int i = 0; i < contribPool.size(); i++){
				line = (DetailLine)(contribPool.get(i));
				acct = line.getAccount();
				cat = acct.getCategory();

				// Each category and account is cleared and listed once per call, the first time
				// one of its lines appears, so its group amounts restart before accumulate adds to
				// them.
				if(!cols.contains(cat)){
	    			cat.clearGroupAmounts();
		    		cols.add(cat);
					// pending keeps categories and accounts across calls, without duplicates, for
					// writePending.
					if(!pending.contains(cat)){
		    			pending.add(cat);
		    		}
				}

		    	if(!cols.contains(acct)){
	    			acct.clearGroupAmounts();
	    			cols.add(acct);
		    		if(!pending.contains(acct)){
		    			pending.add(acct);
		    		}
				}
			}

	    	double total = 0;
	    
	    	// The count is lines plus distinct categories and accounts plus the closing total; for
	    	// example, 3 lines under one account and one category give 3 + 2 + 1 = 6.
	    	int msize = cols.size()+contribPool.size()+1;

        //write the contribPool qty
	    	budgetFile.writeMmbLong(msize);

        //write the lines
	    	for (int i =0; i < contribPool.size(); i ++) {
                BudgetLine bl = (BudgetLine) contribPool.get (i);
                budgetFile.writeMmbLong(bl.getSeqNo());

                budgetFile.writeNumber(EPMath.round(bl.getAmount(fringe.getIndex()), 2));

                //accumulate
                accumulate((DetailLine)bl,bl.getAmount(fringe.getIndex()),(fringe instanceof PercentFringeEntry)?0:1);	    
            }
	    
	    	//write the column totals, summing the category totals ONLY
	    	double fTot = 0;
            for(int i = 0; i < cols.size(); i++){
                BudgetLine aline = (BudgetLine) cols.get(i);

                budgetFile.writeMmbLong(aline.getSeqNo());
                // Which group slot is written depends only on whether this is a percent fringe.
                if(fringe instanceof PercentFringeEntry){
                	budgetFile.writeNumber(EPMath.round(aline.getGroupAmount(0), 2)); //index 0 for balance
                }
                else{
                	budgetFile.writeNumber(EPMath.round(aline.getGroupAmount(1), 2)); //index 1 for cost		    
                }
                // Only categories are summed, because account amounts are already included in
                // their category amounts.
                if(aline instanceof BudgetCategory){
                	fTot += aline.getGroupAmounts().sum();
                }   
            }

		    // A sequence number of Integer.MAX_VALUE marks the closing total record.
		    budgetFile.writeMmbLong(Integer.MAX_VALUE);
	    	budgetFile.writeNumber(EPMath.round(fTot, 2)); 
	    }
        else{
	    	//write 0
	    	budgetFile.writeMmbLong(0);
	    }

    	chunk.finish();
        }
        catch (PoolGuardException pe) {  	
        }   
    } // write

    public void writePending(BudgetFile budgetFile) throws IOException {
    	BlockHeader chunk = new BlockHeader(budgetFile);
    	chunk.set(0, 706, 1);
    	chunk.write();

    	if(pending != null && pending.size() > 0){
    		// The count includes the closing total record.
    		budgetFile.writeMmbLong(pending.size()+1);
    		double pool = 0;
    		BudgetLine aline = null;
    		double sum = 0;
    		for(int i = 0; i < pending.size(); i ++){
    			aline = (BudgetLine)pending.get(i);
    		
    			budgetFile.writeMmbLong(aline.getSeqNo());
    			sum = aline.getAmounts().sum();
    			// Rounded to 4 places here, where write rounds to 2.
    			budgetFile.writeNumber(EPMath.round(sum, 4));
    			if(aline instanceof BudgetCategory){
    				pool+=aline.getAmounts().sum();
    			}
    		}
    		
    		budgetFile.writeMmbLong(Integer.MAX_VALUE);
    		budgetFile.writeNumber(EPMath.round(pool, 4));
    		// The queue is cleared after writing so each entry is flushed once; an empty or unset
    		// queue writes a count of 0.
    		pending.clear();
    	}
    	else{
    		//write 0
    		budgetFile.writeMmbLong(0);
    	}

    	chunk.finish();
    }
    
    private final void accumulate(DetailLine dl, double value, int direction){
    	BudgetCategory pcol = null;
    	Account prow = null;
    	DoubleVector vals = null;
    	Account acct = dl.getAccount();
    	BudgetCategory cat = acct.getCategory();
    	double rowSum = 0, colSum = 0;	
    	// The slot is 0 for a percent fringe and 1 otherwise, as passed in by write.
    	int index = direction;

    	vals = acct.getGroupAmounts();

    	if(vals == null){
    		vals = new DoubleVector();
    		acct.setGroupAmounts(vals);
    	}
    
    	DoubleVector catVals = cat.getGroupAmounts();

    	if(catVals == null){
    		catVals = new DoubleVector();
    		cat.setGroupAmounts(catVals);
    	}
    
    	// The same slot gets the value on both the account and its category.
    	vals.set(index, value+vals.get(index));

    	catVals.set(index, value+catVals.get(index));
	}
	
}
