/*
 * Replaces brace-delimited tokens in text with values from one HeaderFooterExpander, handling each
 * token in a fixed order on the previous pass's output. splitAroundToken cuts the text so that
 * each occurrence becomes an empty entry, and replaceOccurrences joins the pieces back together
 * with the value in those gaps.
 */
package unnamed;

import java.util.ArrayList;

public class TokenExpander
{

	public static String expandTokens (String text)
	{

		HeaderFooterExpander hfe = new HeaderFooterExpander ();
		
		String textTemp = text;
		
		// Null input gives an empty string, not null.
		if (text == null)
			return "";

		try
		{
			// Order matters: a value inserted for an earlier token is searched again for every
			// later token.
			if (text.indexOf ("{REV#}") != -1)
				textTemp = expandToken (textTemp, "{REV#}", hfe);

			if (textTemp.indexOf ("{C}") != -1)
				textTemp = expandToken (textTemp, "{C}", hfe);

			if (textTemp.indexOf ("{F}") != -1)
				textTemp = expandToken (textTemp, "{F}", hfe);

			if (textTemp.indexOf ("{BT}") != -1)
				textTemp = expandToken (textTemp, "{BT}", hfe);

			if (textTemp.indexOf ("{M}") != -1)
				textTemp = expandToken (textTemp, "{M}", hfe);

			if (textTemp.indexOf ("{D}") != -1)
				textTemp = expandToken (textTemp, "{D}", hfe);

			if (textTemp.indexOf ("{T}") != -1)
				textTemp = expandToken (textTemp, "{T}", hfe);

			if (textTemp.indexOf ("{V}") != -1)
				textTemp = expandToken (textTemp, "{V}", hfe);

			if (textTemp.indexOf ("{BN}") != -1)
				textTemp = expandToken (textTemp, "{BN}", hfe);

			if (textTemp.indexOf ("{TFN}") != -1)
				textTemp = expandToken (textTemp, "{TFN}", hfe);

		} catch (Exception e)
		{
			// On an exception, the method returns whatever textTemp held at that point.
			e.printStackTrace ();
		}

		return textTemp;
	}

	/**
	 * expands only one token
	 */

	private static String expandToken (String textTemp, String token,
			HeaderFooterExpander hfe) throws Exception
	{
		String expandedToken = textTemp;
		try
		{
			String tokenVal = hfe.expandToken (token);

			expandedToken = replaceOccurrences (token, tokenVal, textTemp);
		} catch (ParseException3 pe)
		{
			// A null here makes textTemp null; the next indexOf throws and is caught in
			// expandTokens, so the whole expansion returns null.
			return null;
		}

		return expandedToken;

	}

	//replaces each occurrence of token in textTemp with tokenVal
	public static String replaceOccurrences (String token, String tokenVal,
			String textTemp)
	{
		StringBuffer sb = new StringBuffer ();

		String lines[] = splitAroundToken (textTemp, token);

		int len = lines.length;
		String ln;

		// not found
		if (len == 1 && lines[0].equals (textTemp))
		{
			return textTemp;
		} else
		{
			for (int i = 0; i < lines.length; i++)
			{
				ln = lines[i];

				sb.append (ln);

				// A null or empty value drops the token, so "a{C}b" becomes "ab".
				if (tokenVal != null && !tokenVal.equals ("")
						&& ln.equalsIgnoreCase (""))
					sb.append (tokenVal);
				else
					sb.append ("");
			}
		}

		return sb.toString ();

	}

	// splits text around atom; each occurrence of atom yields an empty entry
	private static String[] splitAroundToken (String text, String atom)
	{

		try
		{
			ArrayList al = new ArrayList ();

			int startpos = 0, endpos, atomLen;
			String tmp;

			int len = text.length ();

			atomLen = atom.length ();

			for (startpos = 0, endpos = 0; startpos < len;)
			{
				endpos = text.indexOf (atom, startpos);

				if (endpos != -1)
				{
					al.add (text.substring (startpos, endpos));

					// An empty piece means the token starts at startpos, so the cursor skips past
					// it; a non-empty piece moves the cursor only to the token, so the next loop
					// records that occurrence's empty marker.
					if (text.substring (startpos, endpos).equalsIgnoreCase (""))
					{
						endpos = endpos + atomLen;
					}
					startpos = endpos;

				} else
				{
					tmp = text.substring (startpos, text.length ());
					// Trailing text is added only when it is non-empty, so empty entries always
					// mark token occurrences.
					if (!tmp.equals (""))
						al.add (tmp);
					startpos = startpos + tmp.length ();
				}
			}

			String[] as = new String[al.size ()];
			al.toArray (as);

			return as;
		} catch (ParseException3 pe)
		{

		}

		return null;
	}

}
