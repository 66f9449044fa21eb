/*
 * Resolves each detail line's comma-separated tag names into a BitSet of group indices, for every
 * account in the store, and creates and registers a new Account2 when the store finds no match for
 * a name. For each line it rewrites the name list, stores the bits, sets the marked flag from two
 * instance flags that collectTag updates, and takes a color from the lowest set bit when no group
 * is selected. A ProcessingException is swallowed wherever it is caught, which ends that loop
 * early.
 */
package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;

public class TagAssigner {
	
	public Report store;
	public boolean hasUnflagged = false;
	public boolean hasFlagged = false;
	
	public TagAssigner(Report model) {
		this.store = model;
	}
	
	public void assignAll() {
		
		try {
			
			Enumeration<Account> allAccounts = store.getAccounts();
			
			while (allAccounts.hasMoreElements()) {
				
				Account account = allAccounts.nextElement();
				ArrayList<DetailLine> lineItems = account.getDetails();
				
				assignItems(lineItems);
			}
		
		} catch (ProcessingException e) { }
	}
	
	private final void assignItems(ArrayList<DetailLine> lineItems) {
		try {
			for (DetailLine item : lineItems) {
				assignTags(item);
			}
		} catch (ProcessingException e) { }
	}
	
	private final void assignTags(DetailLine item) {
		
		// These flags are reset for each line, so each line's marking depends only on its own
		// tags.
		hasFlagged = false;
		hasUnflagged = false;
		
		String verifiedNames = "";
		String originalNames = item.getGroupList();
		
		BitSet tagFlags = new BitSet();	
		
		if (originalNames != null && originalNames.trim().length() > 0) {
			
			String[] namesList = originalNames.split(","); //the tag names are in the form "abc,def,ghi,..."
			
			if (namesList != null) {
				
				for (String tagName : namesList) {
					
					collectTag(tagFlags, tagName);
					// The untrimmed name is kept here, while the lookup uses the trimmed name.
					verifiedNames += tagName + ",";
									
				} //end for
			} //end if 
		}
		
		// REMOVE LAST COMMA
		if(verifiedNames.length() > 0) {
			int lastIndexOfComma = verifiedNames.lastIndexOf(","); //gets the last index of the last comma (will be at the end of the string)	
			verifiedNames = verifiedNames.substring(0, lastIndexOfComma); //this effectively removes the comma to preserve the form "abc,def,ghi"
			item.setGroupList(verifiedNames);	
		} else {
			item.setGroupList(null);
		}
		
		item.setGroupBits(tagFlags);
		
		// Example: for a line with one active tag and one inactive tag, it is marked when the
		// setting is 0 and unmarked otherwise.
		if (store.getSettings().getGroupConflict() == 0) {
			item.setMarked(hasUnflagged);
		} else {
			item.setMarked(hasUnflagged && !hasFlagged);
		}
		
		if (!item.hasGroupSelected()) assignFirstTag(item, tagFlags);
	}

	private final void assignFirstTag(DetailLine item, BitSet tags) {
		
		try {

			// size() is the BitSet's allocated capacity, not its highest set bit; the loop stops
			// at the lowest set bit.
			int n = tags.size();
			
			for (int j = 0; j < n; j++) {
				
				if (tags.get(j)) {
					
					Account2 adj = store.getAccount(j);
					item.setColor(adj.getColor());
					break;
				}
				
			}
		} catch (ProcessingException e) { }
	}
	
	private final void collectTag(BitSet flags, String name) {
		
		try {
			Account2 adjust = store.findAccount(name.trim());
			
			if (adjust == null) {
				adjust = new Account2();
				adjust.setName(name);
				adjust.setActive(true);
				adjust.setBitNo(store.nextGroupId());
				adjust.setSeqNo(store.getGroupCount() + 1);
				store.addAccount(adjust);
			}
			
			flags.set(adjust.getIndex());
			
			if (adjust.isActive()) {
				hasFlagged = true;
			} else {
				hasUnflagged = true;
			}
		} catch (ProcessingException e) { }
	}
}
