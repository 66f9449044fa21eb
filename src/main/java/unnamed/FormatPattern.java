/*
 * Parses a semicolon-separated format string into up to four FormatSection objects plus an
 * optional fifth segment read as a threshold number, and chooses a section for each number by
 * comparing it with that threshold. getInstance keeps every built pattern in a shared static list
 * and returns an existing one when pattern, both separators and literal all match. fromId returns
 * the two preset instances made in the static block, which have no sections. formatValue is the
 * entry point: general types print the value's own text, while other types send formatted or date
 * values through formatNumber.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Formatting utilities for Spreadsheet Cells.
 *
 */
public class FormatPattern
{

   private static FormatPattern general_section;
   private static FormatPattern text_section;
   public static final int GENERAL_ID = 1;
   public static final int TEXT_ID = 2;

   // Implementation

   public static final int SECTION_COUNT = 5;
   /**
    * Stays 0 for patterns built from a string unless they have no first section; the presets carry
    * GENERAL_ID or TEXT_ID.
    */
   public int				type = 0;
   /**
    * Threshold used by formatNumber to pick a section; it keeps 0.0 unless a fifth segment is
    * present and parses.
    */
   public double			value = 0.0;
   public FormatSection[]	sections = new FormatSection[SECTION_COUNT];
   public String			literal = "$";
   public char				thousands_separator = ',';
   public char				decimal_separator = '.';
   public String			pattern;

   /**
    * Raw list searched linearly by getInstance; it only grows, with one entry per distinct
    * combination of pattern, separators and literal.
    */
   public static ArrayList cache;

   static
   {
      try
      {
         general_section = new FormatPattern(GENERAL_ID);
         text_section = new FormatPattern(TEXT_ID);
         cache = new ArrayList();
      }
      catch (SectionError ex)
      {
      }
   }

   private FormatPattern(int pattern_type)
   {
      type = pattern_type;
   }

   /**
    * Parsing happens in the one-argument constructor first, so sections are built before the
    * separators and literal are overwritten.
    */
   private FormatPattern(String pattern_string, char thousands_sep_char,
							   char decimal_sep_char, String literal)
	{
		this(pattern_string);
		this.thousands_separator = thousands_sep_char;
		this.decimal_separator = decimal_sep_char;
		this.literal = literal;
	}
	
   /**
    * Segments go to sections[0..3] in order, and any later segment is parsed as the threshold. For
    * example, "a;b;c;d;5" fills four sections and sets value to 5.0, while "#,##0;(#,##0);0;100"
    * gives "100" to sections[3] and leaves value at 0.0.
    */
   private FormatPattern(String pattern_string)
   {
      int section_number = 0;
      int beg = 0;
      int p;

      pattern = pattern_string;
      do
      {
         p = pattern_string.indexOf(';', beg);

         if (p > -1)
         {
			if (section_number < 4)
			{
				sections[section_number++] = new FormatSection
										(pattern_string.substring(beg, p).trim());
			}
			else
			{
				setValue(pattern_string.substring(beg, p).trim());
			}
            beg = p + 1;
         }
      }
      while ((p > -1) && (section_number < SECTION_COUNT));
      // Handles the text after the last semicolon, or the whole string when there is none; a
      // trailing ';' gives an empty segment, which FormatSection treats as "#".
      if (section_number < sections.length && beg <= pattern_string.length())
      {
			if (section_number < 4)
			{
				sections[section_number++] =
									new FormatSection(pattern_string.substring(beg).trim());
			}	
			else
			{
				setValue(pattern_string.substring(beg).trim());
			}	
      }

      if (sections[0] == null)
      {
         type = TEXT_ID;
      }
      else
      { 
        // Missing second and third sections reuse the first, so formatNumber can always index 1
        // and 2. A lone "0.00" formats positive, negative and equal values alike.
        if (sections[1] == null)
		{
			sections[1] = sections[0];
		}
		if (sections[2] == null)
		{
			sections[2] = sections[0];
		}	
      }
   }

	/**
	 * Unparsable text sets the threshold to 0.0 instead of failing.
	 */
	public final void setValue(String val_str)
	{
		try
		{
			this.value = Double.parseDouble(val_str);
		}
		catch (NumberFormatException e)
		{
			value = 0.0;
		}
	}
	
   public static FormatPattern getInstance (String pattern, char thousands_sep_char, char decimal_sep_char, char literal_char)
   {
      try
      {
         // Wraps the single literal character as a String so that the cache lookup compares it the
         // same way as the String overload.
         return getInstance(pattern, thousands_sep_char, decimal_sep_char, String.valueOf(literal_char));
      }
      catch (SectionError ex)
      {
      }
      return null;
   }
 
   public static FormatPattern getInstance(String pattern, char thousands_sep_char, char decimal_sep_char, String literal)
   {
      try
      {
         for (int i = 0; i < cache.size(); i++)
         {
            FormatPattern f = (FormatPattern) (cache.get(i));

            // All four values must match. The same pattern with a different decimal separator gets
            // its own cached instance.
            if (f.pattern.equals(pattern) &&
                  f.thousands_separator == thousands_sep_char &&
                  f.decimal_separator == decimal_sep_char && f.literal.equals(literal))
            {
               return f;
            }
         }

         FormatPattern f = new FormatPattern(pattern, thousands_sep_char, decimal_sep_char, literal);

         cache.add(f);
         return f;
      }
      catch (SectionError ex)
      {
      }
      return null;
   }


   /**
    * Returns null for any id other than GENERAL_ID and TEXT_ID.
    */
   public static FormatPattern fromId(int id)
   {
      try
      {
         switch (id)
         {
         case GENERAL_ID:
            return general_section;

         case TEXT_ID:
            return text_section;
         }
      }
      catch (SectionError ex)
      {
      }
      return null;
   }

   public int getType()
   {
      return type;
   }
   
   public String getLiteral()
   {
		return literal;
   }
   
   public char getDecimalSeparator()
   {
		return decimal_separator;
   }
   
   public char getThousandsSeparator()
   {
		return thousands_separator;
   }

   /**
    * Always writes five slots joined by four semicolons, with empty text for null slots. Because
    * sections 1 and 2 may alias section 0, "0.00" comes back as "0.00;0.00;0.00;;". The threshold
    * value is not included.
    */
   public String toPatternString()
   {
      String s = "";

      for (int i = 0; i < SECTION_COUNT; i++)
      {
         if (i != 0) 
         {	
			s = s + ";"; 
		 }
		 if (sections[i] != null && sections[i].toString() != null)
		 {
			s = s + sections[i].toString();
		 }	
      }
      return s;
   }
   
   public final String formatValue(ValueBase cell_value)
   {
      String s = null;

      // General patterns bypass sections; otherwise only formatted or date values go through
      // formatNumber, and an unreadable number counts as 0.0.
      if ((type == GENERAL_ID))
      {
         return cell_value.toString();
      }
      else
      {
         if (cell_value.isFormatted() || cell_value.isDate())
         {
            double f;

            try
            {
               f = cell_value.getNumber();
            }
            catch (InvalidException ex)
            {
               f = 0.0;
            }
            s = formatNumber(f);
         }
         else
         { 
			s = cell_value.toString();
		 }	
      }
      return s;
   }   

	/**
	 * With the default threshold of 0.0, 5 goes to sections[0], -5 goes to sections[1] (still
	 * negative, so that section applies its own sign style), and 0 goes to sections[2].
	 */
	public String formatNumber(double num)
	{
		if ((type == TEXT_ID))
		{
			return Double.toString(num);
		}
		else
		{
			if (num > value)
			{
				return sections[0].formatNumber
							(num, thousands_separator, decimal_separator, literal);
			}
			else
			{
				if (num < value)
				{
					return sections[1].formatNumber
								(num, thousands_separator, decimal_separator, literal);
				}
				else
				{
					return sections[2].formatNumber
									(num, thousands_separator, decimal_separator, literal);
				}	
			}	
		}
	}
	
	@Override
	public String toString()
	{
		// Null for the preset instances, because they are built without a pattern string.
		return pattern;
	}	
	
}
