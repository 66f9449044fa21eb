package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Walks a report's categories forward or backward. hasMoreElements does the moving and nextElement
 * only hands back the current category, so the two calls must alternate.
 */
public class BudgetCategoryEnumeration implements Enumeration {
    private BudgetCategory current;
    private ArrayList list;
    private int index;
    private Object startElement;
    private Object endElement;
    private boolean reverse;
    private boolean startPending;
    private boolean finished;

    /** constructor */
    public BudgetCategoryEnumeration(Report parent) {
	this(parent, false, null, null);
    }

    /**
     * constructr with order
     *
     * @param reverse if true, iterate through elements in reverse order.
     * @param startElement iterate from this element.
     * @param endElement stop when this element is found.
     */
    public BudgetCategoryEnumeration(Report parent, boolean reverse,
	Object startElement, Object endElement) {
	this.reverse = reverse;
	list = parent.getCategories();
	this.startElement = startElement;
	this.endElement = endElement;

	if (reverse) {
	    // Backward walks start at the last index; forward walks start at 0.
	    index = list.size() - 1;
	}

	// Skips ahead by identity (==) to the start element. startPending makes the next
	// hasMoreElements return true without moving, so the start element comes first. If it is never
	// found, the enumeration is already used up.
	if (startElement != null) {
	    while(hasMoreElements()) {
		if (startElement == nextElement()) {
		    current = (BudgetCategory) startElement;
		    startPending = true;
		    break;
		}
	    }
	}
    }

    /**
    * Tests if this enumeration contains more elements.
    */
    @Override
    public boolean hasMoreElements() {
	// A start that is also the end is still returned once.
	if (startPending) {
	    startPending = false;
	    return true;
	}

	if (finished) {
	    current = null;
	    return false;
	}
	boolean retval;

	if (reverse) {
	    retval = moveBackward();
	} else {
	    retval = moveForward();
	}

	// The end element, matched by identity, is still returned, and everything after it is not.
	if (retval && endElement != null && current == endElement) {
	    finished = true;
	}

	return retval;
    }

    /** nextElement */
    @Override
    public Object nextElement() {
	try
	{
	// Clears current, so a second nextElement without hasMoreElements in between gives null.
	BudgetCategory ret = current;
	current = null;
	return ret;
	} catch(EnumerationException e) { return null; }
    }

    /** move forward to the next element */
    private final boolean moveForward() {
	try
	{
	current = null;

	// index always points at the next unread entry, so the row number is index - 1. Starting from
	// index 0, element 0 is read with row number 0 and index becomes 1.
	if (index < list.size()) {
	    current = (BudgetCategory) list.get(index++);
	    current.setEnumRowNo(index - 1);
	}

	return (current != null);
	} catch(EnumerationException e) { return false; }
    }

    /** move backward to the previous element */
    private final boolean moveBackward() {
	try
	{
	current = null;

	if (index >= 0) {
	    // After the decrement, index + 1 is the position just read; the walk ends once index falls
	    // below 0.
	    current = (BudgetCategory) list.get(index--);
	    current.setEnumRowNo(index + 1);
	}

	return (current != null);
	} catch(EnumerationException e) { return false; }
    }
}
