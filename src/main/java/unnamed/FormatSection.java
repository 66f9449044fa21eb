/*
 * Parses one format section in a single left-to-right scan, recording digit counts, grouping,
 * scaling, percent, literal placement and sign style, or, once a y, d or m letter appears, a
 * zero-terminated list of date tokens. formatNumber sends date sections to formatDate. Otherwise
 * it builds the text in a 100-character buffer from its middle outward: integer digits and
 * prefixes grow left from index 49, and the fraction and suffixes grow right from index 50. A
 * buffer overrun gives "<<Invalid>>". After a date letter is seen, the '#', '0', '?', '$' and '('
 * characters are ignored and separators are stored as tokens.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Formatting utilities for Spreadsheet Cells.
 *
 */
public class FormatSection
{

   // Implementation

   public static final char[]   DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
   public static final String[] MONTH_SHORT_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
   public static final String[] MONTH_LONG_NAMES  = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

   /**
    * Set by digit placeholders, '.', '%' and month letters; a section with neither this nor
    * is_date set returns empty_text.
    */
   public boolean  has_number;
   public boolean  after_decimal;
   public boolean  has_scaling;
   public boolean  is_percent;
   public boolean  use_grouping;
   public boolean  prefix_literal;
   public boolean  suffix_literal;
   public boolean  leading_minus;
   public boolean  trailing_minus;
   public boolean  parenthesized;
   /**
    * Before the decimal point, '0' counts toward both integer counters and '?' only toward
    * int_digits. After it, '0' counts toward frac_zeros, frac_digits and decimal_digits, '?'
    * toward frac_digits only, and '#' toward decimal_digits and optional_frac_digits.
    */
   public int      min_int_digits;
   public int      int_digits;
   public int      frac_zeros;
   public int      frac_digits;
   public int      decimal_digits;
   public int      optional_frac_digits;

   public static final int MONTH_NUM = 1;
   public static final int MONTH_NUM_PADDED = 2;
   public static final int MONTH_ABBR = 3;
   public static final int MONTH_FULL = 4;
   public static final int DAY_NUM = 5;
   public static final int DAY_PADDED = 6;
   public static final int YEAR_2 = 7;
   public static final int YEAR_4 = 8;
   public static final int TIME_TOKEN = 9;

   public boolean   is_date;
   /**
    * Entries 1 to 9 are the token codes above; any other value is a literal separator character,
    * and the first 0 ends the list.
    */
   public char[]    date_tokens = new char[100];
   /**
    * Multiplied by 1000 for each comma that follows a number placeholder and is not followed by
    * '0', '#' or '?'. For example, "0.0," divides by 1000.
    */
   public double    scale = 1.0;
   public String    empty_text;
   public String    pattern;

   public FormatSection (String pattern)
   {
      // An empty section, such as the one after a trailing ';', becomes a single optional digit.
      if ("".equals(pattern))
      {
         pattern = "#";
      }
      this.pattern = pattern;

      int    p;
      char   pre = ' ';
      char   post = ' ';
      char   next_post = ' ';
      int    s = 0;

      for (p = 0; p < pattern.length(); p++)
      {
         switch (pattern.charAt(p))
         {
            case '#':

               if (!is_date)
               {
                  has_number = true;

                  if (after_decimal)
                  {
                     optional_frac_digits++;
                     decimal_digits++;
                  }
               }
               break;

            case '0':

               if (!is_date)
               {
                  has_number = true;

                  if (after_decimal)
                  {
                     frac_zeros++;
                     decimal_digits++;
                     frac_digits++;
                  }
                  else
                  {
                     int_digits++;
                     min_int_digits++;
                  }
               }
               break;

            case '?':

               if (!is_date)
               {
                  has_number = true;

                  if (after_decimal)
                  {
                     frac_digits++;
                  }
                  else
                  {
                     int_digits++;
                  }
               }
               break;

            case '.':
               if (is_date) date_tokens[s++] = '.';
               has_number = true;
               after_decimal = true;
               break;

            // A comma before any placeholder asks for one leading separator. A comma after a
            // placeholder sets has_scaling, which is what makes formatNumber group digits by
            // three. So "#,##0" groups without scaling, because '#' already set has_number.
            case ',':
               if (is_date) date_tokens[s++] = ',';
               if (!has_number)
               {
                  use_grouping = true;
               }
               else
               {
                  if (p + 1 == pattern.length())
                  {
                     scale *= 1000;
                  }
                  else
                  {
                     char n = pattern.charAt(p + 1);

                     if ((n != '0') &&
                           ((n != '#') && (n != '?')))
                     {
                        scale *= 1000;
                     }
                  }
                  has_scaling = true;
               }
               break;

            case '%':
            {
               has_number = true;
               is_percent = true;
            }
            break;

            case '/':
               if (is_date) date_tokens[s++] = '/';
               break;

            // A minus counts only at index 0 (leading) or at the last index (trailing); elsewhere
            // it is just a date separator or is ignored.
            case '-':
               if (is_date) date_tokens[s++] = '-';
               if (p == 0)
               {
                  leading_minus = true;
               }
               else if (p + 1 == pattern.length())
               {
                  trailing_minus = true;
               }
               break;

            case ' ':
            	if (is_date) date_tokens[s++] = ' ';
				break;
            	
            // Prefix when '$' is first or follows an opening '('; suffix when it is last or sits
            // just before a final ')' or '-'.
            case '$':

               if (!is_date)
               {
                  if ((p == 0) || ((p == 1) && (pattern.charAt(0) == '(')))
                  {
                     prefix_literal = true;
                  }
                  else if ((p + 1 == pattern.length()) ||
                           ((p + 2 == pattern.length()) &&
                            ((pattern.charAt(p + 1) == ')') || (pattern.charAt(p + 1) == '-'))))
                  {
                     suffix_literal = true;
                  }
               }
               break;

            case '(':

               if (!is_date)
               {
                  // Negative numbers get parentheses only when the section both starts with '('
                  // and ends with ')'.
                  if ((p == 0) && (pattern.charAt(pattern.length() - 1) == ')'))
                  {
                     parenthesized = true;
                  }
               }
               break;
			
            // The loop's own p++ plus these extra increments skip the letters already consumed.
            // For "yyyy", post, next_post and pre are all 'y', so p advances three more and the
            // token becomes YEAR_4. For "yy" the token stays YEAR_2.
            case 'y':
            case 'Y':
				is_date = true;
				date_tokens[s] = YEAR_2;
				if(p + 1 < pattern.length()) post = pattern.charAt(p+1);	
				if(p + 2 < pattern.length()) next_post = pattern.charAt(p+2);
				if(p + 3 < pattern.length()) pre = pattern.charAt(p+3);
				if(post == 'y' || post == 'Y') p++;
				if(next_post == 'y' || next_post == 'Y')
				{
					p++;
					date_tokens[s]++;
				}
				if(pre == 'y' || pre == 'Y') p++;
				s++;
				break;
							
            case 'd':
            case 'D':
				is_date = true;
				date_tokens[s] = DAY_NUM;
				// "d" gives DAY_NUM and "dd" gives DAY_PADDED.
				if(p + 1 < pattern.length()) post = pattern.charAt(p+1);
				if(post == 'd' || post == 'D')
				{
					p++;
					date_tokens[s]++;
				}
				s++;
				break;
												
			case 'm':
            case 'M':
				is_date = true;
				has_number = true;
				// Each further consecutive 'm' (up to four) raises the code by one: "m" is
				// MONTH_NUM, "mm" is MONTH_NUM_PADDED, "mmm" is MONTH_ABBR and "mmmm" is
				// MONTH_FULL.
				date_tokens[s] = MONTH_NUM;
				if(p + 1 < pattern.length()) post = pattern.charAt(p+1);
				if(p + 2 < pattern.length()) next_post = pattern.charAt(p+2);	
				if(p + 3 < pattern.length()) pre = pattern.charAt(p+3);
				if(post != 'm' && post != 'M')
				{
					s++;
					break;
				}
				p++;
				date_tokens[s]++; 
				if(next_post != 'm' && next_post != 'M')
				{
					s++;
					break;
				}
				p++;
				date_tokens[s]++; 
				if(pre != 'm' && pre != 'M')
				{
					s++;
					break;
				}
				p++;
				date_tokens[s]++;
				s++;
				break;								           	     
         }
      }
   }

   public final String formatNumber (double num, char thousands_sep_char, char decimal_sep_char, String literal)
   {
      double dig;

      if (!has_number && !is_date)
      {
         return empty_text;
      }
      if (is_date)
      {
         return formatDate(num);
      }

      // Works on local copies so the parsed counts in the fields stay unchanged between calls.
      int i = min_int_digits;
      int t = int_digits;
      int z = frac_zeros;
      int g = frac_digits;
      int x = decimal_digits;
      double s = scale;

      boolean neg = false;

      // The sign is removed here and added back at the end according to leading_minus,
      // trailing_minus or parenthesized.
      if (num < 0)
      {
         neg = true;
         num *= -1;
      }
      // For "0.0," the value 2500 becomes 2.5; for a percent section 0.25 becomes 25.
      num /= s;
      if (is_percent)
      {
         num *= 100;
      }
      char[]      c = new char[100];
      // The final text is c[f+1] through c[a-1]. The integer part is written leftward from index
      // 49 and the fraction rightward from index 50.
      int a = (c.length / 2);
      int f = a - 1;
      long d;
      int r;
      int digit_count = 0;
      
		try
		{
			// Adds half a unit of the last shown decimal place, so with two decimals 2.346 becomes
			// 2.351 and later shows as 2.35.
			if (x >= 0)
			{
				double r_inc = 0.5;
				for (r = 0; r < x; r++)
				{
					r_inc /= 10;
				}
				num += r_inc;
			}
			// Emits the integer digits from least significant upward. For example, 123.4 gives 3,
			// then 2, then 1, and stops when dig drops below 1. With has_scaling, a separator goes
			// in before every fourth digit, so 1234567 becomes "1,234,567".
			for (dig = num; dig >= 1; )
			{
				if (has_scaling)
				{
					digit_count++;
					if (digit_count == 4)
					{
						digit_count = 1;
						c[f--] = thousands_sep_char;
					}
				}
				d = (long)(Math.floor(dig));
				d %= 10;
				c[f--] = DIGITS[(int)d];
				if (i > 0)
				{
					i--;
				}
				if (t > 0)
				{
				    t--;
				}				
				dig /= 10;
			}
			// Pads with zeros up to the count of '0' placeholders, then with spaces for '?'
			// positions. "000" with 7 gives "007", and "??0" with 7 gives "  7".
			while (i > 0)
			{
				c[f--] = '0';
				i--;
				t--;
			}
			while (t > 0)
			{
				c[f--] = ' ';
				t--;
			}
			if (after_decimal)
			{
				c[a++] = decimal_sep_char;
			}
			// The fraction is taken from the rounded value, and the required '0' digits are
			// written first.
			dig = num - Math.floor(num);
			while (z > 0)
			{
				dig *= 10;
				d = (long)dig;
				dig -= d;
				c[a++] = DIGITS[(int)d];
				z--;
				x--;
				g--;
			}
			// d counts trailing zero digits written by '#' places so that they can be dropped
			// below. g tracks unfilled '?' positions that are later padded with spaces; for
			// example, "0.0?" with 1.25 gives "1.3 ".
			d = 0;
			while (x > 0)
			{
				dig *= 10;
				r = (int)dig;
				dig -= r;
				if (r == 0)
				{
					d++;
				}
				else
				{
					g = g - (int)d - 1;
					d = 0;
				}
				c[a++] = DIGITS[r];
				x--;
			}
			// Drops the trailing zeros and then a bare separator: "0.##" with 2.5 gives "2.5", and
			// with 2.0 gives "2".
			a = a - (int)d;
			if (c[a - 1] == decimal_sep_char)
			{
				a--;
			}
			while (g > 0)
			{
				c[a++] = ' ';
				g--;
			}
			if (is_percent)
			{
				c[a++] = '%';
			}
			if (use_grouping)
			{
				c[f--] = thousands_sep_char;
			}
			// Written from the last character backward because f moves left, so the literal still
			// reads forward.
			if (prefix_literal)
			{
				for (r = literal.length() - 1; r > -1; r--)
				{
					c[f--] = literal.charAt(r);
				}
			}	
			if (suffix_literal)
			{
				for (r = 0; r < literal.length(); r++)
				{
					c[a++] = literal.charAt(r);
				}	
			}
			// A minus goes in front when the section asks for a leading one or has no other sign
			// style. "(0)" with -5 gives "(5)".
			if ((leading_minus) || ((!trailing_minus) && (!parenthesized)))
			{
				if (neg)
				{
					c[f--] = '-';
				}
			}
			if (trailing_minus)
			{
				if (neg)
				{
					c[a++] = '-';
				}
			}
			if (parenthesized)
			{
				if (neg)
				{
					c[f--] = '(';
					c[a++] = ')';
				}
			}
			return new String(c, f + 1, a - f - 1);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			return "<<Invalid>>";
		}
	}

	/**
	 * Converts the serial number to a calendar date in the JVM's default time zone, then writes
	 * each token in order until the first 0 entry.
	 */
	public final String formatDate(double number)
	{
		try
		{
			char[] c = new char[100];
			int i = 0;
			long date;
			// The number is shifted by day_offset days, scaled by 86,400,000 milliseconds per day,
			// and passed to Date as milliseconds since the Java epoch.
			int day_offset = 25568;
			int millis_per_day = 100000 * 864;

			// serial day number to milliseconds, rounded to 100 seconds
			number -= day_offset;
			number *= millis_per_day;
			number += 50000;
			date = (long)number / 100000;
			Date d = new Date(date * 100000);
			Calendar c1 = new GregorianCalendar();

			c1.setTime(d);
			int month = c1.get(Calendar.MONTH);
			int day = c1.get(Calendar.DAY_OF_MONTH);
			int year = c1.get(Calendar.YEAR);

			for (int j = 0; j < date_tokens.length; j++)
			{
				if (date_tokens[j] == 0)
				{
					break;
				}
				switch (date_tokens[j])
				{
					// Calendar months start at 0, so 1 is added. Month index 9 prints "10", while
					// index 0 prints "1" unpadded or "01" padded.
					case MONTH_NUM:
						if (month < 9)
						{
							c[i++] = DIGITS[month + 1];
						}
						else
						{
							c[i++] = DIGITS[(month + 1) / 10];
							c[i++] = DIGITS[(month + 1) % 10];
						}
						break;
		
					case MONTH_NUM_PADDED:
						if (month < 9)
						{
							c[i++] = '0';
							c[i++] = DIGITS[month + 1];
						}
						else
						{
							c[i++] = DIGITS[(month + 1) / 10];
							c[i++] = DIGITS[(month + 1) % 10];
						}
						break;
		
					case MONTH_ABBR:
						for (int k = 0; k < MONTH_SHORT_NAMES[month].length(); k++)
						{
							c[i++] = MONTH_SHORT_NAMES[month].charAt(k);
						}
						break;
		
					case MONTH_FULL:
						for (int k = 0; k < MONTH_LONG_NAMES[month].length(); k++)
						{
							c[i++] = MONTH_LONG_NAMES[month].charAt(k);
						}
						break;
		
					case DAY_NUM:
						if (day < 10)
						{
							c[i++] = DIGITS[day];
						}
						else
						{
							c[i++] = DIGITS[day / 10];
							c[i++] = DIGITS[day % 10];
						}
						break;
		
					case DAY_PADDED:
						if (day < 10)
						{
							c[i++] = '0';
							c[i++] = DIGITS[day];
						}
						else
						{
							c[i++] = DIGITS[day / 10];
							c[i++] = DIGITS[day % 10];
						}
						break;
		
					case YEAR_2:
						c[i++] = DIGITS[(year % 100) / 10];
						c[i++] = DIGITS[year % 10];
						break;
		
					// Takes each of the last four decimal digits of the year in turn by modulo and
					// division.
					case YEAR_4:
						c[i++] = DIGITS[(year % 10000) / 1000];
						c[i++] = DIGITS[(year % 1000) / 100];
						c[i++] = DIGITS[(year % 100) / 10];
						c[i++] = DIGITS[year % 10];
						break;
		
					// Writes separator characters such as '/', '-', '.', ',' and ' ' exactly as
					// they appeared in the pattern.
					default:
						c[i++] = date_tokens[j];
						break;
				}
			}
			return new String(c, 0, i);
		}
		catch (DateFormatError ex)
		{
		}
		return null;
	}

	@Override
	public String toString()
	{
		return pattern;
   }

}
