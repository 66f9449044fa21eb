/*
 * Converts between ids written as "hhh-lll-nnnn" and a numeric index, and steps an id to its
 * successor; the first two parts are character codes printed as three digits and the last is a
 * four-digit number. Index arithmetic gives each letter 52 slots, A to Z then a to z. toRawKey and
 * formatKey swap the dashed form with a compact form of two characters plus digits, which is the
 * form validate checks.
 */
package unnamed;

import java.text.DecimalFormat;

/**
 ** A class that knows how to turn various numeric representations
 ** into a sequence of user-id-shaped strings.
 **/
public
class IdSequence	{


	// Constructor(s).
	public IdSequence() {numberFormat = new DecimalFormat("0000");
		letterFormat = new DecimalFormat("000");
		numberRange = 9999;
		// One high-letter step spans 52 low letters of 9999 numbers each, so 519948.
		letterRange = 52*numberRange;}

	// Instance fields.
/// The largest four-digit number.
	private int numberRange;
	private int letterRange;
	private String lastId = null;
	private DecimalFormat numberFormat;
	private DecimalFormat letterFormat;


	public
	long toIndex(String key) {try {int dash1 = key.indexOf("-");
		int himask    = Integer.parseInt(key.substring(0,dash1));
		int lomask    = Integer.parseInt(key.substring(dash1+1,
						 key.lastIndexOf("-")));
		int nummask   = Integer.parseInt(key.substring(
						 key.lastIndexOf("-")+1));
		int index=0;
		// Lowercase codes count after the 26 uppercase slots, and a code of 65 ('A') adds nothing;
		// for example "066-097-0005" gives 519948 + 259974 + 5 = 779927.
		if (himask>96) index = index + ((himask - 97) * letterRange)
						+ (26 * letterRange);
		else if (himask>65) index = index + ((himask - 65) * letterRange);

		if (lomask>96) index = index + ((lomask - 97) * numberRange)
						+ (26 * numberRange);
		else if (lomask>65) index = index + ((lomask - 65) * numberRange);

		index = index + nummask;
                return index;}
	catch (IdFormatException e)
	    {return 0;}
	}

	public
	String toId(long code)
	    throws Exception
	{int hi = 65;
		int lo = 65;
		int sysmask = 0;
		long temp;

		// Codes up to 9999 give "065-065-" plus the number; 10000 takes the middle branch with lo
		// 66 and number 1, giving "065-066-0001".
		if (code > letterRange)
		    {hi = (int) (hi + (code / letterRange));
			temp = code % letterRange;
			sysmask = (int) temp;
			if (temp > 1) {
			    lo = (int) (lo + (temp / numberRange));
			    sysmask = (int) temp % numberRange;
			}
			// Adding 6 skips codes 91 to 96, so 'Z' is followed by 'a'.
			if (hi > 90) hi = hi + 6;
			if (hi > 122) {hi = 65; lo++;}}

		else if (code > numberRange)
		    {lo = (int) (lo + (code / numberRange));
			sysmask = (int)code % numberRange;}

		else {sysmask = (int)code;}

		if (lo > 90) lo = lo + 6;

		if (lo > 122) {lo = 65; hi++;}

		// Both letters at 'z' mark the end of the sequence.
		if ((hi == 122) && (lo == 122))
		    {throw new Exception("Last User ID Reach");}

		String uid = letterFormat.format(hi)
		    + "-" + letterFormat.format(lo)
		    + "-" + numberFormat.format(sysmask);

		return uid;
	    }

	public
	String nextId(String uid) throws Exception
	{
			int dash1 = uid.indexOf("-");
			int hi =
				Integer.parseInt(uid.substring(0,dash1));
			int lo =
				Integer.parseInt(
					uid.substring(
						dash1+1,uid.lastIndexOf("-")));
			int sysmask =
				Integer.parseInt(
					uid.substring(
						uid.lastIndexOf("-")+1));

			if ((hi == 'z') && (lo == 'z'))
				throw new Exception("Last User ID Reach");
			else if (sysmask == 9999)
			{
				// The number part runs from 1 to 9999. At 9999 it restarts and the low letter
				// advances, carrying into the high letter when low was 'z', so "065-065-9999"
				// becomes "065-066-0001".
				sysmask = 0;
				if (lo == 122)
					hi = nextLetter(hi);
				lo = nextLetter(lo);
			}

			sysmask++;
			return letterFormat.format(hi)
				+ "-" + letterFormat.format(lo)
				+ "-" + numberFormat.format(sysmask);
	}

	/**
	 * Follows 'Z' with 'a' and wraps 'z' back to 'A'.
	 */
	private
	final
	char nextLetter(int letter)
	{
		if (letter == 122)
			letter = 65;
		else if (letter == 90)
			letter = 97;
		else
			++letter;
		return (char)letter;
	}

	/**
	 Convert a formatted id into its raw form:
	 two characters followed by the number part.
	**/
	public
	String toRawKey(String u)
	    {try {int firstDash=u.indexOf("-"),
		    lastDash=u.lastIndexOf("-");
		// For example, "065-066-0012" becomes "AB0012".
		char hi=(char) Integer.parseInt(u.substring(0,firstDash)),
		    lo=(char) Integer.parseInt(u.substring(firstDash+1,lastDash));
		
		return "" + hi + lo + u.substring(lastDash+1);}
	    catch (IdFormatException x)
		{return null;}}

	/**
	 Convert a raw key into a user-readable form.
	**/
	public 
	String formatKey(String rawKey)
	    {try {char hi=rawKey.charAt(0),lo=rawKey.charAt(1);
		int number=Integer.parseInt(rawKey.substring(2));
		// A char widens to the long overload of format, so 'A' prints as "065".
		return letterFormat.format(hi) + "-"
		    + letterFormat.format(lo) + "-"
		    + numberFormat.format(number);}
	    catch (IdFormatException x)
		{return null;}}

/// Does this key have dashes in it?
	    public
	    boolean hasDashes(String key) {try
{if (key.indexOf("-") == -1) return false;
				else if (key.lastIndexOf("-") == -1)
					return false;
				else return true;}
catch (IdFormatException x) {return false;}}

/**
 ** Throws NumberFormatException if the id is invalid
 ** otherwise no problem
 **/
public
void validate(String id) throws NumberFormatException {char
    first=id.charAt(0),second=id.charAt(1);
    // Both leading characters must be letters of either case and the number must be 1 to 9999;
    // otherwise a NumberFormatException names the failing part.
    int number=Integer.parseInt(id.substring(2));
    if ((('A'<=first) && (first<='Z')) || (('a'<=first) && (first<='z')))
	{if ((('A'<=second) && (second<='Z')) || (('a'<=second) && (second<='z')))
	    {if ((1<=number) && (number<=9999)) return;
	    else throw new NumberFormatException("illegal number part : "
						 + id);}
	else throw new NumberFormatException("illegal 2nd char : " + id);}
    else throw new NumberFormatException("illegal 1st char : " + id);}


}
