/*
 * CurrencyFormat adds a currency's display settings (symbol, thousands separator, decimal mark,
 * and base, active and reversed flags) to the name, description and total held by LineItemData. It
 * can write itself as delimited text, as a full currency XML element, or as a compact li fragment
 * with single-letter tags. setFieldValue reads fields back by index. Settings are written to the
 * fragment only when they differ from their defaults, so any field that is not read back keeps its
 * default.
 */
package unnamed;

import java.io.Serializable;

public class CurrencyFormat
	extends LineItemData
	implements Serializable
{

	private static final long serialVersionUID = 1L;

	private boolean base=false;
	private boolean reversed=false;
	private String symbol=null;
	private char separator=',';
	private char decimal='.';
	private boolean active=true;

	public CurrencyFormat()
	{
		super();
	}

	public CurrencyFormat( String name, String description, String symbol, double rate, int year )
	{
		super( name, description, rate, year );
		setSymbol( symbol );
	}

	public String toString()
	{
		return name;
	}

	// Return a delimited representation including newline
	public String toDelimited(char delimiter )
	{
		try
		{
			// Fields are joined by the delimiter, and the last column is empty unless this is the
			// base currency. For example, name "EUR", description "Euro", total 1.0, base true and
			// ',' give "EUR,Euro,1.0,base\r\n".
			return name + delimiter
				+ description + delimiter
				+ total + delimiter
				+ ( base ?"base" :"" )
				+ "\r\n";
		}
		catch( FormatException4 ex )
		{
			return null;
		}
	}

	// Return a single currency in XML format
	public String toXml( CurrencyFormat baseCurrency )
	{
		StringBuffer xml = new StringBuffer();
		// conv is true when no base currency is passed; otherwise it is the result of comparing
		// the base currency with this one through equals.
		xml.append( "<currency base='" + base + "' conv='"
			+ (( baseCurrency != null ) ?baseCurrency.equals(( Object )this ) :true )
			+ "'>" );
		if( name != null && name.trim().length() > 0 )
			xml.append( "<name>" + WorkBook.escapeXml( name ) + "</name>" );
		if( description != null && description.trim().length() > 0 )
			xml.append( "<desc>" + WorkBook.escapeXml( description ) + "</desc>" );
		// A zero total is treated as no rate, and the rate element is left out.
		if( total != 0.0 )
			xml.append( "<rate>" + total + "</rate>" );
		xml.append( "</currency>" );
		return xml.toString();
	}

	// Return xml suitable for including in configuration list of text
	public String toXmlFragment()
	{
		StringBuffer xml = new StringBuffer();

		String ld = super.toXmlFragment();

		// e=base currency, f=symbol, g=separator, h=decimal, i=active, j=reversed
		xml.append( "<li>" );
		if( ld != null )
			xml.append( ld );
		if( base )
			xml.append( "<e>t</e>" );
		if( symbol != null && symbol.trim().length() > 0 )
			xml.append( "<f>" + WorkBook.escapeXml( symbol ) + "</f>" );
		// The default ',' and '.' are left out, so a reader that gets no g or h element keeps
		// those defaults.
		if( separator != ',' )
			xml.append( "<g>" + separator + "</g>" );
		if( decimal != '.' )
			xml.append( "<h>" + decimal + "</h>" );
		if( ! active )
			xml.append( "<i>f</i>" );
		if( reversed )
			xml.append( "<j>t</j>" );
		xml.append( "</li>" );
		return xml.toString();
	}

	// Set the data field for the specified xml field
	public void setFieldValue( int ndx, String data )
	{
		// Indices 4, 8 and 9 ignore data and only set base, clear active or set reversed. Indices
		// 5 to 7 report null data instead of assigning it, so the previous value stays. Indices 6
		// and 7 keep only data's first character. Unknown indices are ignored.
		switch ( ndx )
		{
		case 0 :
		case 1 :
		case 2 :
		case 3 :
		case 46 :
			super.setFieldValue( ndx, data );
			break;
		case 4 :
			base = true;
			break;
		case 5 :
			if( NullValueReporter.isNull( data ))
				NullValueReporter.recordNull( ndx, "Symbol", this.getClass().getSimpleName());
			else
				symbol = data;
			break;
		case 6 :
			if( NullValueReporter.isNull( data ))
				NullValueReporter.recordNull( ndx, "Separator", this.getClass().getSimpleName());
			else
				separator = data.charAt(0);
			break;
		case 7 :
			if( NullValueReporter.isNull( data ))
				NullValueReporter.recordNull( ndx, "Decimal", this.getClass().getSimpleName());
			else
				decimal = data.charAt(0);
			break;
		case 8 :
			active = false;
			break;
		case 9 :
			reversed = true;
			break;
		default :
			break;
		}
	}

	public boolean getActive()
	{
		return active;
	}
	public void setActive( boolean active )
	{
		try
		{
			this.active = active;
		}
		catch( FormatException4 ex )
		{
		}
	}
	public char getSeparator()
	{
		return separator;
	}
	public void setSeparator( char separator )
	{
		try
		{
			this.separator = separator;
		}
		catch( FormatException4 ex )
		{
		}
	}
	public char getDecimal()
	{
		return decimal;
	}
	public void setDecimal( char decimal )
	{
		try
		{
			this.decimal = decimal;
		}
		catch( FormatException4 ex )
		{
		}
	}
	public String getSymbol()
	{
		return symbol;
	}
	/**
	 * A null or blank symbol is allowed; toXmlFragment then omits the f element.
	 */
	public void setSymbol( String symbol )
	{
		try
		{
			this.symbol = symbol;
		}
		catch( FormatException4 ex )
		{
		}
	}
	public boolean getBase()
	{
		return base;
	}
	public void setBase( boolean base )
	{
		try
		{
			this.base = base;
		}
		catch( FormatException4 ex )
		{
		}
	}

	public boolean getReversed()
	{
		return reversed;
	}
	public void setReversed( boolean reversed )
	{
		try
		{
			this.reversed = reversed;
		}
		catch( FormatException4 ex )
		{
		}
	}
}
