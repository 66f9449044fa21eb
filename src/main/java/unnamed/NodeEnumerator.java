/*
 * Walks the line items of each report category, forward or backward, stamping each item with its
 * position in its category and its category with its index. hasMoreElements does the advancing and
 * leaves the found item in current; nextElement only returns that item and clears it, so the calls
 * must alternate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;

/************************************************************************
 * Enumerates the line items of every category of a Report, in order  *
 * or optionally in reverse order. Enumeration can resume after a     *
 * given element and stop once a given element has been returned.    *
 ************************************************************************/
public class NodeEnumerator implements Enumeration {
	
	private int index, subIndex;
	private Account current;
	private ArrayList children;
	private boolean reverse, needsReset, startPending, done;
	private Object start, stop;

	public NodeEnumerator(Report report) {
		this(report, false, null, null);
	}

	public NodeEnumerator(Report report, boolean reverse, Object start,
			Object stop) {
		this.reverse = reverse;
		children = report.getCategories();
		this.start = start;
		this.stop = stop;
		if (reverse) {
			index = children.size() - 1;
			needsReset = true;
		}
		if (start != null) {
			// Skips items up to the start, matched by identity; if it is never found, or the stop
			// comes first, the enumeration ends empty.
			while (hasMoreElements())
				if (start == nextElement()) {
					current = (Account) start;
					// Makes the next hasMoreElements report the start again without advancing.
					startPending = true;
					break;
				}
		}
	}

	public boolean hasMoreElements() {
		// A start that is also the stop is still returned once.
		if (startPending) {
			startPending = false;
			return true;
		}
		if (done) {
			current = null;
			return false;
		}
		boolean value = reverse ? advanceBackward() : advanceForward();
		// The stop is matched by identity and is itself still returned; only later calls report
		// false.
		if (value && stop != null && current == stop)
			done = true;
		return value;
	}

	public Object nextElement() {
		try {
			Account value = current;
			current = null;
			return value;
		}catch (TraversalException e) { return null;}
	}

	private boolean advanceForward() {
		try {
			current = null;
			while (index < children.size()) {
				ArrayList elements = ((BudgetCategory) children.get(index))
						.getLineItems();
				if (subIndex < elements.size()) {
					current = (Account) elements.get(subIndex++);
					// For example the third item of category 1 gets page 2 and its category gets
					// page number 1.
					current.setPage((short) (subIndex - 1));
					current.getCategory().setPageNumber((short) index);
					break;
				}
				subIndex = 0;
				++index;
			}
			return current != null;
		}catch (TraversalException e) { return false;}
	}

	private boolean advanceBackward() {
		current = null;
		while (index >= 0) {
			ArrayList lineitems = ((BudgetCategory) children.get(index))
					.getLineItems();
			// Set on entering a new category, so the item cursor restarts at that category's last
			// item.
			if (needsReset) {
				needsReset = false;
				subIndex = lineitems.size() - 1;
			}
			if (subIndex >= 0) {
				current = (Account) lineitems.get(subIndex--);
				current.setPage((short) (subIndex + 1));
				current.getCategory().setPageNumber((short) index);
				break;
			}
			needsReset = true;
			--index;
		}
		return current != null;
	}
}
