/*
 * Holds one budget's descriptive fields: title, number, revision, remarks, a creation date, an
 * active flag and a two-slot history. Values come in through typed setters, or by numeric field id
 * through setFieldValue. They leave as a flat run of XML elements from toXml. Field ids 0 to 6 in
 * setFieldValue match the element order a to g that toXml writes, so a value read back by id lands
 * in the same field it came from. addHistory and setFieldValue ids 4 and 6 all write the same
 * history array.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public class BudgetRecord implements Serializable
{
	private String title;
	private String number;
	private String revision;
	private String remarks;
	/**
	 * Slot 0 is the newest entry and slot 1 the one before it. The constructor fills both with
	 * empty strings, so readers get "" rather than null until something is recorded.
	 */
	private String[] history;
	/**
	 * Set from the wall clock when the object is built, then replaceable through setCreationDate
	 * or field id 5.
	 */
	private Date creationDate;
	private boolean active;

		public BudgetRecord()
		{
			 super();

			 active = true;
			 title = "";
			 number = "";
			 revision = "";
			 remarks = "";
			 creationDate = new Date( System.currentTimeMillis() );
			 history = new String[ 2 ];

			 for( int j = 0; j < history.length; j++ )
			 {
				  history[ j ] = "";
			 }
		}

		public String toXml()
		{
        // The text gets no root element and no separators, so callers wrap it themselves. For
        // example, title "Q1", number "7" and empty revision, remarks and history at time 1000
        // give <a>Q1</a><b>7</b><c></c><d></d><e></e><f>1000</f><g></g>.
        StringBuffer result = new StringBuffer();

        if( title != null )
        {
            result.append

                ( "<a>" + WorkBook.escapeXml( title ) + "</a>" );
        }
        if( number != null )
        {
            result.append

                ( "<b>" + WorkBook.escapeXml( number ) + "</b>" );
        }
        if( revision != null )
        {
            result.append

                ( "<c>" + WorkBook.escapeXml( revision ) + "</c>" );
        }
        if( remarks != null )
        {
            result.append

                ( "<d>" + WorkBook.escapeXml( remarks ) + "</d>" );
        }
        if( history[ 0 ] != null )
        {
            result.append

                ( "<e>" + WorkBook.escapeXml( history[ 0 ] ) + "</e>" );
        }
        if( creationDate != null )
        {
            // The date is written as raw epoch milliseconds with no escaping, and setFieldValue
            // case 5 parses it back with Long.parseLong.
            result.append

                ( "<f>" + creationDate.getTime() + "</f>" );
        }
        if( history[ 1 ] != null )
        {
            result.append

                ( "<g>" + WorkBook.escapeXml( history[ 1 ] ) + "</g>" );
        }

        return result.toString();
		}
    /**
     * An id outside 0 to 6 matches no case and changes nothing. Any value that
     * NullValueReporter.isNull flags is not stored; recordNull is told the id, a readable label
     * and this class's simple name instead.
     */
    public void setFieldValue( int fieldId, String stringValue )
    {
        try
        {
            switch( fieldId )
            {
                case 0: // title
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        title = stringValue;
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Budget title",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
                case 1: // number
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        number = stringValue;
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Budget number",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
                case 2: // revision
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        revision = stringValue;
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Revision number",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
                case 3: // remarks
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        remarks = stringValue;
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Remarks",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
                case 4: // latest history entry
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        history[ 0 ] = stringValue;
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Budget history 0",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
                case 5: // creation date, as milliseconds
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        // Long.parseLong throws NumberFormatException on non-numeric text such as
                        // "abc".
                        creationDate = new Date( Long.parseLong( stringValue ) );
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Budget creation date",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
                case 6: // previous history entry
                {
                    if( !NullValueReporter.isNull( stringValue ) )
                    {
                        history[ 1 ] = stringValue;
                    }
                    else
                    {
                        NullValueReporter.recordNull
                            (
                            fieldId,
                            "Budget history 1",
                            super.getClass().getSimpleName()
                            );
                    }
                    break;
                }
            }
        }
        catch( RecordException e )
        {
            // field is left unchanged
        }
        return;
    }
    @Override
    public Object clone()
        {
        BudgetRecord clone;
        try
            {
            // Building through the constructor gives fresh defaults, and every field is then
            // overwritten. The history array is copied, so addHistory on the clone does not shift
            // the original's entries. The Date object is shared between both records.
            clone = new BudgetRecord();
            clone.title = this.title;
            clone.number = this.number;
            clone.revision = this.revision;
            clone.remarks = this.remarks;
            clone.history = this.history.clone();
            clone.creationDate = this.creationDate;
            clone.active = this.active;
            return clone;
            }
        catch( RecordException ex )
            {
            return null;
            }

    }



		public boolean getActive()
		{
			return active;
		}

		public void setActive( boolean _active )
		{
				try
				{
			 active = _active;
				}
			catch( RecordException ex )
			{
				// ignored
			}

		}


		 public String getRevision()
		{
			return revision;
		}

		public void setRevision( String _revision )
		{
					try
					{
			// A null argument is stored as "", which keeps revision non-null for toXml and for
			// callers.
			revision = ( _revision == null ? "" : _revision );
					}
			catch( RecordException ex)
			{
				// ignored
			}
		}

		public String getNumber()
		{
			return number;
		}

		public void setNumber( String _number )
		{
					try
					{
			number = ( _number == null ? "" : _number );
					}
			catch( RecordException ex )
			{
				// ignored
			}
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle( String _title )
		{
					try
					{
			title = ( _title == null ? "" : _title );
					}
			catch( RecordException ex )
			{
				// ignored
			}
		}

		public String getRemarks()
		{
			return remarks;
		}

		public void setRemarks( String _remarks )
		{
			// Like the other text setters, this maps null to "", but it has no try block around
			// the assignment.
			remarks = ( _remarks == null ? "" : _remarks );

		}


		public String getLatestHistory()
		{
				try
				{
			// This is the same slot that toXml writes as element e and that setFieldValue id 4
			// sets.
			return history[ 0 ];
				}
			catch( RecordException ex)
			{
				return null;
			}

		}


		 public String[] getHistory()
		{
					try
					{
			// This returns a copy of the array, so callers can replace its entries without
			// changing this record's order. For example, setting the copy's slot 0 to "X" leaves
			// history[0] as it was.
			return history.clone();
					}
			catch( RecordException ex )
			{
				return null;
			}

		}


		public void addHistory( String item)
		{
			 // Null and the literal "None" are skipped, and the history stays as it was.
			 if( item != null && !"None".equals( item ) )
			 {
				  // The current newest entry moves down before the new one is written, and the old
				  // slot 1 is dropped. For example, ["B","A"] plus "C" becomes ["C","B"] and "A"
				  // is gone.
				  history[ 1 ] = history[ 0 ];
				  history[ 0 ] = item;
			 }

		}


		public Date getCreationDate()
		{
			return creationDate;
		}

		public void setCreationDate( Date value )
		{
			 // A null argument keeps the current date. A non-null Date is stored as the same
			 // object, so later changes the caller makes to it show up here and in clones that
			 // share it.
			 if( value != null )
			 {
				  creationDate =  value;
			 }
		}
}
