package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The DetailEnumerator enumerates detail line items in specified orders.
 * Detail items may be iterated forwards or backwards within an optional
 * range.
 * 
 *  
 */
public class DetailEnumerator implements Enumeration {
	
	/**
	 * construct a new DetailEnumerator instance.  This default construction
	 * defaults to a non-reversal and sets no range delimiters.  Items 
	 * would thus be returned starting at the beginning of the document and
	 * returning successive elements until the end of the document.
	 * 
	 * @param owner Report the document's data object
	 */
	public DetailEnumerator(Report owner) {
		this(owner, false, null, null);
	}
	
	/**
	 * construct a new DetailEnumerator instance within an optional range
	 * delimited by first and last items.  These items should define the
	 * beginning and ending of the range to be returned.
	 * 
	 * @param owner Report the document's data object
	 * @param reverseOrder boolean iterating backwards or not
	 * @param firstItem Object the first item of the range
	 * @param lastItem Object the last item of the range
	 */
	public DetailEnumerator(Report owner, boolean reverseOrder, Object firstItem,
								 Object lastItem) {
		
		reverseOrder_ = reverseOrder;				
		sections_ = owner.getCategories();
		firstDetail_ = firstItem;
		lastDetail_ = lastItem;
		
		// when reverseOrder true, reset indices for first fetch
		if (reverseOrder_) {
			// Reverse mode starts at the last section; the reset flags make advanceBackward pick
			// the last item and detail once each list is fetched.
			sectionIndex_ = sections_.size()-1; 
			secReset_ = true;
			itemReset_ = true;
		}
		
		// if start indicated, find this element
		if (firstDetail_ != null) {
			// Elements are consumed until firstItem is found by identity; if it never is, the
			// enumeration ends up empty.
			while(hasMoreElements()) {
				if (firstDetail_ == nextElement()) {
					current_ = (DetailLine)firstDetail_;
					// allow first element to be returned again
					startAtLastItem_ = true;
					break;
				}
			}			
		}
	}

	/**
	 * test for the presence of more elements to enumerate.  This method
	 * determines whether or not there are elements in the document able
	 * to be enumerated (in the requested direction) <b>AND</b>, when a
	 * last item was specified, whether it has not yet been reached.
	 * 
	 * @return boolean
	 */
	public boolean hasMoreElements() {
		
		// startAtLastItem_ returns the located first item once more without advancing.
		if (!foundLastItem_ || startAtLastItem_) {
			
			if (startAtLastItem_) {
				startAtLastItem_ = false;
				return true;
			} else {
				boolean result = reverseOrder_ ? advanceBackward() : advanceForward();
				if (result && (lastDetail_ != null)) {
					// Identity match; the last item is itself returned, and every later call
					// returns false.
					if (current_ == lastDetail_) {
						foundLastItem_ = true;
					}
				}
				return result;
			}
		} else
			current_ = null;
		return false;
	}
	
	/**
	 * return the next element in the requested range/direction. The
	 * DetailLine element is returned and the <i>current_</i> reference
	 * cleared for the next pass.
	 * 
	 * @return Object castable to DetailLine
	 */
	public Object nextElement() {

		try {
			// Hands over current_ and clears it, so a second call without hasMoreElements returns
			// null.
			DetailLine result = current_;
			current_ = null;
			return result;
		} catch (EnumerationException2 ex) {
		}
		return null;
	}
	
	/**
	 * advance to the next "forward" position in the requested range.  This
	 * method handles all iterations of the elements, resetting indexes as
	 * necessary.  The <i>current_</i> detail item is advanced to the next
	 * eligible element.
	 * 
	 * @return boolean availability of an acceptable next detail element.
	 */
	private final boolean advanceForward() {

		current_ = null;	// reset next item, assign as found
		while (sectionIndex_ < sections_.size()) {
			ArrayList lineItems = ((BudgetCategory)sections_.get(sectionIndex_)).getLineItems();
			while (itemIndex_ < lineItems.size()) {
				ArrayList details = 
					((Account)lineItems.get(itemIndex_)).getDetails();
				while (detailIndex_ < details.size()) {
					// detailIndex_ already points past this detail, so its position is
					// detailIndex_-1; the indexes are also written into the model objects.
					current_ =  (DetailLine)details.get(detailIndex_++);
					current_.setEnumRowNo(detailIndex_-1);
					current_.getAccount().setEnumRowNo(itemIndex_);
					current_.getAccount().getCategory().setEnumRowNo(sectionIndex_);
					return true;
				}
				detailIndex_ = 0;
				itemIndex_++;
			}
			// Empty sections and items are skipped by falling through to the next one.
			detailIndex_ = itemIndex_ = 0;
			sectionIndex_++;
		}
		return (current_ != null);
	}
	
	/**
	 * advance to the next "previous" position in the requested range.  This
	 * method handles all iterations of the elements, resetting indexes as
	 * necessary.  The <i>current_</i> detail item is advanced to the next
	 * eligible element.
	 * 
	 * @return boolean availability of an acceptable next detail element.
	 */
	private final boolean advanceBackward() {
		
		current_ = null;	// reset next item, assign as found
		while (sectionIndex_ >= 0) {
			ArrayList lineItems = ((BudgetCategory)sections_.get(sectionIndex_)).getLineItems();
			// Deferred reset, because the last index depends on the size of the list just fetched.
			if (secReset_) {
				secReset_ = false;
				itemIndex_ = lineItems.size()-1;
			}
			while (itemIndex_ >= 0) {
				ArrayList details = ((Account)lineItems.get(itemIndex_)).getDetails();
				if (itemReset_) {
					itemReset_ = false;
					detailIndex_ = details.size()-1;
				}
				while (detailIndex_ >= 0) {
					// Mirror of advanceForward: detailIndex_ already points before this detail, so
					// its position is detailIndex_+1.
					current_ = (DetailLine)details.get(detailIndex_--);
					current_.setEnumRowNo(detailIndex_+1);
					current_.getAccount().setEnumRowNo(itemIndex_);
					current_.getAccount().getCategory().setEnumRowNo(sectionIndex_);
					return true;
				}
				itemReset_ = true;
				itemIndex_--;
			}
			secReset_ = true;
			sectionIndex_--;
		}
		return (current_ != null);		
	}

	// active member variables

	private int sectionIndex_;
	private int itemIndex_;
	private int detailIndex_;
	private DetailLine current_;
	private ArrayList sections_;
	private boolean reverseOrder_;
	private boolean secReset_;
	private boolean itemReset_;
	private Object firstDetail_;
	private Object lastDetail_;
	private boolean startAtLastItem_;
	private boolean foundLastItem_;
}
