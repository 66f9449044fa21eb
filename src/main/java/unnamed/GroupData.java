/*
 * Holds one group record (name, description, total, sequence number and id) and moves it to and
 * from XML: toXML writes a GROUPS_DATA element, while endElement, acting as a SAX handler, fills
 * the fields from the text inside that element. When GROUPS_DATA closes, it hands parsing back to
 * the parent handler. setField is a second way to load values by FIELD_ code, and it reports
 * absent values through NullValueReporter instead of storing them. Ids come from the current
 * navigation item or from the shared BudgetAppState.initCount counter. The class is also a
 * Comparator whose ordering depends on the sortMode of the instance doing the comparing.
 */
package unnamed;

import com.bradania.data.XMLData;
import com.bradania.io.XMLWriter;
import com.bradania.util.XMLText;

import java.io.Writer;
import java.util.Comparator;

import org.xml.sax.SAXException;

/**
 * Comparator is used raw, so compare takes Object arguments and casts them, and anything other
 * than a GroupData throws ClassCastException.
 */
public class GroupData extends XMLData implements Cloneable, Comparator
{
	public static final String TAG_GROUPS_DATA = "GROUPS_DATA";
	
	private static final String TAG_ID = "id";
	private static final String TAG_SEQUENCE_NO = "sequence_no";
	private static final String TAG_TOTAL = "total";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESCRIPTION = "description";	
	
	/**
	 * These are the codes setField switches on, and setField also treats 46 and 48 as id codes.
	 */
	public static final int FIELD_NAME= 0;
	public static final int FIELD_DESCRIPTION = 1;
	public static final int FIELD_TOTAL = 2;
	public static final int FIELD_SEQUENCE_NO= 3;
	public static final int FIELD_ID= 4;
	
	/**
	 * These are sortMode values for compare, and modes 3 and 4 are matched there by number.
	 */
	public static final int SORT_BY_NAME 		= 1;
	public static final int SORT_BY_DESCRIPTION = 2;
	
	/**
	 * Zero matches no case in compare, so an instance left at zero compares every pair as equal.
	 */
	private int sortMode = 0;
	
	/**
	 * groupName starts as an empty string while description starts as null, and toHtml skips both
	 * alike because it tests for null and for blank text.
	 */
	public String groupName=""; 
	public String description=null;
	public double total=0.0;
	public int sequenceNo=0;
	private int id=0;
	private boolean flagged = false;
	
		
	public GroupData () 
	{ 
		// While the app is exiting no id is taken, so the counter is not advanced and id stays 0.
		if (!BudgetAppState.getInstance().getExiting())
			id=assignId ();
	}
	
				
				
	/**
	 * Builds an instance meant only for comparing: it takes no id and leaves every data field at
	 * its default.
	 */
	public GroupData (int mode) 
	{
		sortMode = mode;
	}


	public GroupData (int seqno, String thisName, String thisDescription, double thisTotal)
	{
		setGroupName (thisName);
		setDescription (thisDescription);
		setTotal (thisTotal);
		setSequenceNo (seqno);
		id=assignId ();
	} //end constructor


	// takes the id of the current navigation item, or the next init count if there is none
	private final int assignId ()
	{
		// Stores the id and also returns it, so constructors that assign the result and clone,
		// which ignores it, end the same. With no current item, an initCount of 5 gives id 5 and
		// leaves the counter at 6.
		if (BudgetAppState.getInstance ().getStatusBar ().getNavigationState ().getCurrent () == null)
		{
			id=BudgetAppState.initCount;
			BudgetAppState.initCount++;
		} 
		else 
		{
			id=BudgetAppState.getInstance ().getStatusBar ().getNavigationState ().getCurrent ().getNextId ();
		}
		return id;
	}



	
	
	public void clear ()
	{
		// Unlike its default, groupName becomes null here, and neither flagged nor sortMode is
		// reset.
		groupName=null;
		description=null;
		total=0.0;
		sequenceNo=0;
		id=0;
	}

		
		
	//-----------------------------------------------------------------------
	//  XML IO
	//-----------------------------------------------------------------------
	public void endElement (String uri, String localName, String qName) throws SAXException   {
		
		try
		{
			if (localName.equals (TAG_GROUPS_DATA)) 
			{
				if (super.parent != null) 
				{
					// The parent is restored as content handler before the end event is forwarded,
					// so the parent resumes handling the enclosing document.
					super.parser.setContentHandler (super.parent);
					super.parent.endElement (uri, localName, qName);
				}
			} 
			else if (localName.equals (TAG_ID)) 
			{
				// Each leaf tag reads the text gathered in contents, and text that is not a number
				// throws NumberFormatException, which the GroupStateException catch does not take.
				// Tags not listed are ignored.
				id=Integer.parseInt (super.contents.toString ());
			} else if (localName.equals (TAG_SEQUENCE_NO)) 
				setSequenceNo(Integer.parseInt (super.contents.toString ()));
			else if (localName.equals (TAG_NAME)) 
				setGroupName(XMLText.convertFrom(super.contents.toString()));
			else if (localName.equals (TAG_DESCRIPTION)) 
				setDescription ( XMLText.convertFrom(super.contents.toString()));
			else if (localName.equals (TAG_TOTAL)) 
				setTotal(Double.parseDouble (super.contents.toString()));
		} catch (GroupStateException gse)
		{
		}

	}
	
	
	public void toXML (Writer w) throws Exception 
	{
	    XMLWriter out;

	    // A writer that is already an XMLWriter is reused, so nested records write through the
	    // caller's writer.
	    if (w instanceof XMLWriter)
	      out = (XMLWriter)w;
	    else
	      out = new XMLWriter (w);

	    out.openElement (TAG_GROUPS_DATA);  
	    out.writeElement (TAG_ID, id);
	    // Id and total are written every time, but sequence number, name and description go
	    // through the IfData variant.
	    out.writeElementIfData (TAG_SEQUENCE_NO, sequenceNo);
	  	out.writeElementIfData (TAG_NAME, groupName);
	  	out.writeElementIfData (TAG_DESCRIPTION, description);
	  	//always write total even if zero
	  	out.writeElement (TAG_TOTAL, total);
	  	
	    out.closeElement (TAG_GROUPS_DATA);

	    out.flush ();
	}
	
	
	
	
	
	/**  return the html form.
	 */
	public String toHtml ()
	{
		// For name "Food", total 0, sequence 2 and id 7 this builds
		// "<li><a>Food</a><d>2</d><id>7</id></li>", and only the two text fields are escaped.
		StringBuffer html = new StringBuffer ();
		
		html.append ("<li>");
		if (groupName != null && groupName.trim ().length () > 0)
			html.append ("<a>" + WorkBook.escapeXml (groupName) + "</a>");

		if (description != null && description.trim ().length () > 0)
			html.append ("<b>" + WorkBook.escapeXml (description) + "</b>");

		if (total != 0d)
			html.append ("<c>" + total + "</c>");

		if (sequenceNo > 0)
			html.append ("<d>" + sequenceNo + "</d>");
		
		if (id > 0)
			html.append ("<id>" + id + "</id>");
		
		
		html.append ("</li>");
	
		// The buffer always holds at least the li tags here, so a string is returned.
		return html.length () > 0 ? html.toString () : null;
	}
	
	

	/**
	 * Sets a field in the user Data based on current parse field and parse value
	 * @param field of data type int such as FIELD_NAME that refers to field
	 * @param value is the value to be recorded.
	 */
	
	public void setField (int field, String value)
	{
		try
		{
			// On a null value each case keeps the old field value and reports the field code, a
			// label and the class name. Bad numeric text throws NumberFormatException past the
			// catch.
			switch (field)
			{
			case FIELD_NAME:
				if (NullValueReporter.isNull (value))
					NullValueReporter.recordNull (field, "Name", this.getClass ().getSimpleName ());
				else
					groupName=value; 
				
				break;
			case FIELD_DESCRIPTION: 
				if (NullValueReporter.isNull (value))
					NullValueReporter.recordNull (field, "Description", this.getClass ().getSimpleName ());
				else
					description=value; 
			    break;
			case FIELD_TOTAL: 
				if (NullValueReporter.isNull (value))
					NullValueReporter.recordNull (field, "Total", this.getClass ().getSimpleName ());
				else
					total=Double.parseDouble (value); 
			    break;
			case FIELD_SEQUENCE_NO: 
				if (NullValueReporter.isNull (value))
					NullValueReporter.recordNull (field, "SeqNo", this.getClass ().getSimpleName ());
				else
					sequenceNo = Integer.parseInt (value);
			    break;
			// FIELD_ID and both field codes refer to the id
			case FIELD_ID:
			case 46:
				//drop thru
			case 48:
				// Reached for FIELD_ID and field codes 46 and 48. Any other unlisted code leaves
				// the object unchanged.
				if (NullValueReporter.isNull (value))
					NullValueReporter.recordNull (field, "ID", this.getClass ().getSimpleName ());
				else
					id = Integer.parseInt (value); 
				break;
			}
		} catch (GroupStateException gse)
		{
		}

	}
	
	// -----------------------------------------------------------------------
	//  CLONE
	// -----------------------------------------------------------------------	


	public Object clone () 
	{ 
		try {
			// super.clone copies the fields shallowly, then assignId gives the copy its own id.
			GroupData copy = (GroupData) super.clone();
			copy.assignId ();
			return copy; 
		} catch(CloneNotSupportedException e) {
			throw new AssertionError("Cloneable threw CloneNotSupportedException??");
		}
	}

	
	// -----------------------------------------------------------------------
	//  Sorting/comparing
	// -----------------------------------------------------------------------	

	public int compare (Object o1, Object o2)
	{
		
		// Any sortMode other than 1 to 4 leaves this at 0. Mode 3 orders by total, mode 4 by
		// sequence number.
		int ret=0;
		
		GroupData calc1=(GroupData)o1;
		GroupData calc2=(GroupData)o2;		

		switch (sortMode)
		{
			case SORT_BY_NAME:
				// For example, "apple" against "Banana" gives a negative result because case is
				// ignored.
				ret = compareStringsIgnoreCase (calc1.getGroupName (),calc2.getGroupName ());	
				break;
			case SORT_BY_DESCRIPTION:
				ret = compareStringsIgnoreCase (calc1.getDescription (),calc2.getDescription ());	
				break;
			case 3:
				// Double.compareTo puts -0.0 before 0.0 and NaN after every other value.
				ret = compareDoubles (new Double (calc1.getTotal ()), new Double (calc2.getTotal ()));
				break;
			case 4:
				ret = compareIntegers (new Integer (calc1.getSequenceNo ()),new Integer (calc2.getSequenceNo ()));	
				break;
		}
		
		return ret;
	}
	
	
	public int compareIntegers (Integer i1, Integer i2)
	{
		// A null in either position throws inside compareTo and yields -1, so (null, x) and (x,
		// null) both report the first argument as smaller.
		int to=-1;
		try {
			to=i1.compareTo (i2);
		} catch  (NullPointerException npe)
	    {
	    	to=-1;
	    }
	    
		return to;
	}
	

	public int compareDoubles (Double d1, Double d2)
	{
		// Nulls are handled here the same way as in compareIntegers, and any null argument gives
		// -1.
		int to=-1;
		try {
			to=d1.compareTo (d2);
			} catch  (NullPointerException npe)
		    {
		    	to=-1;
		    }
		    
			return to;
	}
	
	
	
	public int compareStringsIgnoreCase (String s1, String s2)
	{
		// A null name or description on either side gives -1, so under sort modes 1 and 2 such
		// records are not ordered consistently.
		int to=-1;
		try {
			to=s1.compareToIgnoreCase (s2
				);
			} catch  (NullPointerException npe)
		    {
		    	to=-1;
		    }
		    
			return to;
	}

		
	// -----------------------------------------------------------------------
	//  ACCESSOR METHODS
	// -----------------------------------------------------------------------	

	
	public void setSortMode (int mode)
	{
		// Only later compare calls made through this instance see the new mode.
		sortMode = mode;
	}
	
	public void setSequenceNo (int i)
	{
		sequenceNo = i;
	}
	
	public void setGroupName (String m)
	{
		try
		{
			// A null name leaves groupName unchanged, shows a message and prints a stack trace of
			// a fresh exception, and a GroupStateException raised in this block is swallowed.
			if (m !=null)
				groupName = m;
			else
			{
				NullValueReporter.showMessage ("Group name cannot be empty");
			    Exception e = new Exception ();
			    e.printStackTrace ();
			}
		} catch (GroupStateException gse)
		{
		}
	}

	public void setDescription (String d)
	{
		description = d;
	}

	public void setTotal (double q)
	{
		total = q;
	}

	public void setFlagged (boolean flag)
	{
		// flagged is written to neither XML nor HTML and is not reset by clear.
		flagged = flag;
	}

	
	/**
	 * clears id
	 */
	public void clearId ()
	{
		// Unlike clear, this resets only the id, and toHtml and getId then report 0.
		id = 0;
	}
	
	
	public String getGroupName ()
	{
		return (groupName);
	}
		
	public String getDescription ()
	{
		return (description);
	}

	public double getTotal ()
	{
		return total;
	}

	
	public int getSequenceNo ()
	{
		return (sequenceNo);
	}
	
	public int getId ()
	{
		return id;
	}
	
	public boolean isFlagged ()
	{
		return flagged;
	}
	

	

  
}
