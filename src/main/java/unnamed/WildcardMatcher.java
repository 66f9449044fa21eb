package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.util.ArrayList;

/**
 * WildcardMatcher = class for performing string matches with
 *                   optional case sensitivity, wildcards,
 *                   and whole word matches.
 *
 * Wildcard pattern characters:
 *   ? = single character wildcard
 *   * = multiple character wildcard
 *   any other character = literal
 */
public class WildcardMatcher
{
   //  pattern and string being compared
   private StringBuffer pattern;
   /**
    * text and pattern are upper-cased when matching ignores case. All start and end positions are
    * inclusive indices into text.
    */
   private StringBuffer text;

   // parameters for searches (user specifiable)
   private boolean caseFlag;
   private boolean caseSensitive;
   private boolean wholeWordOnly;
   private boolean wildcardsEnabled;

   // current match data
   private int[] matchRange;

   // boundary indeces for the search
   private int patternPos;
   private int patternStart;
   private int patternEnd;
   private int textPos;
   private int textStart;
   /**
    * textEnd is the last valid index (length - 1), not one past the end.
    */
   private int textEnd;

   /*------------------------------------------------------------------------*/
   public int[][] findAllMatches(String textToFind, String textToSearch, boolean matchCase, boolean findWholeWordsOnly, boolean useWildcardsInPattern){
      // Returns null, not an empty array, when nothing matches. Ranges come in ascending order and
      // never overlap.
      ArrayList a = null;
      if (initMatch(textToFind,
                    textToSearch,
                    matchCase,
                    findWholeWordsOnly,
                    useWildcardsInPattern)){
         a = new ArrayList();
         do{
            a.add(getMatch());
         }while (findNextMatch());
      }
      int[][] matches = null;
      if (a != null){
         matches = new int[a.size()][];
         for (int i = 0; i < a.size(); i++)
            matches[i]=(int[])a.get(i);
      }
      return matches;
   }

   /*------------------------------------------------------------------------*/
   // initMatch = set the pattern and string to match and other flags, initialize the
   // search then search for the first match, if one exists
   public boolean initMatch(String patternIn, String textIn,
                            boolean matchCase, boolean findWholeWordsOnly,
                            boolean useWildcardsInPattern){
      matchRange=null;
      caseSensitive=matchCase;
      wholeWordOnly=findWholeWordsOnly;
      wildcardsEnabled=useWildcardsInPattern;

      // The empty-pattern check comes before the text check, so an empty pattern returns true even
      // for null text. The range then spans the whole text, or is 0 to 0 for null or empty
      // text.
      if (patternIn == null || patternIn.length() == 0){
         textStart = 0;
         textEnd   = (textIn == null || textIn.length() == 0) ? 0 : textIn.length()-1;
         return (matchEmpty());
      }
      if (textIn == null || textIn.length() == 0)
         return(false);

      if (matchCase){
         pattern = new StringBuffer(patternIn);
         text    = new StringBuffer(textIn);
      } else {
         pattern = new StringBuffer(patternIn.toUpperCase());
         text    = new StringBuffer(textIn.toUpperCase());
      }
      patternStart = 0;
      patternEnd   = pattern.length()-1;
      textStart    = 0;
      textEnd      = text.length()-1;

      return(searchNext());
   }

   /*------------------------------------------------------------------------*/
   // nextMatch = end the search at end of the previous match, then get next match
   public boolean findNextMatch(){
	   try{
		   // No further search once a match ends on the last character. Example: "06" in "060606"
		   // yields {0,1},{2,3},{4,5}.
		   if (matchRange == null || matchRange[1] >= textEnd){
			   matchRange=null;
			   return(false);
		   }
		   patternStart = 0;
		   patternEnd   = pattern.length()-1;
		   // The next search starts one past the previous match, so matches cannot overlap.
		   textStart    = matchRange[1]+1;
		   return(searchNext());
	   }catch (WildcardMatcherException aex){
		   return false;
	   }
   }

   /*------------------------------------------------------------------------*/
   // Return the current match, based on prior calls
   public int[] getMatch(){
      return matchRange;
   }

   /*------------------------------------------------------------------------*/
   // match an empty pattern (entire text string)
   private final boolean matchEmpty(){
	  try{
		  matchRange = new int[2];
		  matchRange[0]=textStart;
		  matchRange[1]=textEnd;
		  return(true);
	  }catch (WildcardMatcherException aex){
		   return false;
	   }
   }

   /*------------------------------------------------------------------------*/
   // search next starts at the current text position and continues to the
   // end of text or the next match
   private final boolean searchNext(){
      // walk through the text from the current position to the end
      // until there is a match or the end of the text has been reached.
      resetPatternPos();
      resetTextPos();
      matchRange=matchPattern(false);
      // When a match is not a whole word, the search start moves one character right and matching
      // is retried. The loop ends when textPos reaches textEnd.
      while (matchRange != null && wholeWordOnly && !isWholeWordMatch(matchRange)) {
         matchRange=null;
         if (textPos < textEnd){
            patternStart = 0;
            textStart ++;
            resetPatternPos();
            resetTextPos();
            matchRange=matchPattern(false);
         }
      }

      return(matchRange != null);
   }

   /*------------------------------------------------------------------------*/
   // matchPattern = match the pattern from the current positions and return
   // the matched text range, or null if there is no match
   private final int[] matchPattern(boolean restartOnMismatch){
	   try{
		   char pc,tc;
		   int partialMatchStart=-1, restartTextPos=-1;
		   int[] matchInfo=new int[2];
		   clearRange(matchInfo);
		   if (restartOnMismatch){
			   matchInfo[0]=textPos;
			   restartTextPos = textPos;
		   }
		   // Character.MIN_VALUE marks the end of the pattern, so a NUL in the pattern or text
		   // also ends matching.
		   while ( (pc = nextPatternChar()) != Character.MIN_VALUE ) {
			   if (pc == '*' && wildcardsEnabled){
				   //No more checking after asterisk
				   if (patternPos == patternEnd){
					   if (matchInfo[0] < 0){
						   matchInfo[0] = textStart;
					   }
					   
					   matchInfo[1] = textEnd;
					   return(matchInfo);
				   }
				   //Else continue checking after asterisk
				   patternStart=patternPos+1;
				   resetPatternPos();
				   // The rest of the pattern after '*' is matched recursively, and retried from
				   // each later text position until it fits.
				   int[] matchInfo2=matchPattern(true);
				   if(matchInfo2==null){
					   return(null);
				   } 
				   // A leading '*' starts the match at textStart, e.g. "*abc" gives {3,9} after
				   // {0,2}.
				   if(matchInfo[0] < 0)
					   matchInfo[0] = textStart;
				   matchInfo[1] = matchInfo2[1];
				   return matchInfo;
			   } else if (pc == '?' && wildcardsEnabled) {
				   // single character wildcard
				   if (partialMatchStart < 0) partialMatchStart=textPos;
				   // '?' needs one more text character. At the end of the text the whole match
				   // fails, as in test 11.
				   if ( (nextTextChar()) != Character.MIN_VALUE) //More text found
				   {
					   // it could be any char other than the null terminating char
					   extendRange(matchInfo);
				   } else 
					   return(null);
			   } else if ( (tc = nextTextChar()) != Character.MIN_VALUE ) {

				   if (tc == pc) {
					   // it's a match, so extend the range
					   if (partialMatchStart < 0) partialMatchStart=textPos;
					   extendRange(matchInfo);
				   } else {
					   // it's a failed match. if we're matching a position
					   // to start matching on then restart the matching
					   // with the next letter in the text
					   resetPatternPos();
					   if (restartOnMismatch) {
						   // we're in recursive mode so nextPosition. This is
						   // used to do a match after an asterisk
						   textPos = restartTextPos;
						   // In recursive mode, each mismatch restarts the tail one character
						   // later than the last try.
						   restartTextPos++;
					   } else {
						   // we're in non-asterisk mode, so bump the position to
						   // start matching from
						   if (partialMatchStart >= 0){
							   // Rewinds to one past the start of the failed partial match.
							   // Example: "40" in "4400" fails at index 1, restarts there, and
							   // matches {1,2}.
							   textPos = partialMatchStart;
							   partialMatchStart++;
						   }
						   // clear the range of the current partial match
						   clearRange(matchInfo);
					   }
				   }
			   } else
				   return(null);
		   }

		   // A pattern made only of '*' with nothing matched leaves the range unset, and null is
		   // returned.
		   if (matchInfo[0] < 0 || matchInfo[1] < 0)
			   return(null);
		   else	
			   return matchInfo;
	   }catch (WildcardMatcherException aex){
		   return null;
	   }
   }

   /*------------------------------------------------------------------------*/
   // resetPatternPos
   private final void resetPatternPos(){
	  try{
		  // Set to one before the start because nextPatternChar increments before reading.
		  patternPos=patternStart-1;
	   }catch (WildcardMatcherException aex){
		   return ;
	   } 
   }

   /*------------------------------------------------------------------------*/
   // resetTextPos
   private final void resetTextPos(){
	  try{
		  textPos=textStart-1;
	   }catch (WildcardMatcherException aex){
		   return ;
	   }   
   }

   /*------------------------------------------------------------------------*/
   // clearRange
   private final void clearRange(int[] range){
	  try{
		  range[1]=-1;
		  range[0]=-1;
	   }catch (WildcardMatcherException aex){
		   return ;
	   }   
   }

   /*------------------------------------------------------------------------*/
   // extendRange
   private final void extendRange(int[] range){
	  
	  // The first extension fixes the start, and later ones move only the end.
	  if (range[0] < 0) range[0]=textPos;
	  range[1]=textPos;
   }

   /*------------------------------------------------------------------------*/
   // nextPatternChar
   private final char nextPatternChar(){
	  try{
		  patternPos++;
		  if ( patternPos >= pattern.length() )
			  return(Character.MIN_VALUE);
		  else
			  return(pattern.charAt(patternPos));
	   }catch (WildcardMatcherException aex){
		   return Character.MIN_VALUE;
	   }   
   }

   /*------------------------------------------------------------------------*/
   // nextTextChar
   private final char nextTextChar(){
	  try{
		  textPos++;
		  if (textPos > textEnd)
			  return(Character.MIN_VALUE);
		  else
			  return(text.charAt(textPos));
	   }catch (WildcardMatcherException aex){
		   return Character.MIN_VALUE;
	   }   
   }

   /*------------------------------------------------------------------------*/
   // isWholeWordMatch
   private final boolean isWholeWordMatch(int[] range){
      if (range[0] < 0 || range[1] < 0)
         return(false);
      if ( range[0] > 0) {
        // Only letters and digits break a word boundary. Punctuation and spaces do not, e.g.
        // "-shoot+45+" matches in test 22.
        if ( Character.isLetterOrDigit(text.charAt(range[0]-1)))
           return(false);
      }
      if ( range[1] < text.length()-1) {
         if ( Character.isLetterOrDigit(text.charAt(range[1]+1)))
            return(false);
      }
      return(true);
   }

   /*------------------------------------------------------------------------*/
   // Run a few test cases, setting the first argument to Y will print the
   // actual matches found and a character ruler to confirm the match is
   // correct.
   public static void runTests(String[] args){
	   try{

	   // displays test text and highlights each matching string
      boolean showTestBoard = args[0].equalsIgnoreCase("Y");

      boolean Y = true;
      boolean N = false;

      //***********************************
      // Add all test cases to this method
      //***********************************
      WildcardMatcher wm = new WildcardMatcher();
         checkTestCase( 1,showTestBoard,wm,  "*",    "abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, N, Y, new int[][] {{0,38}});
         checkTestCase( 2,showTestBoard,wm, "*abc",  "abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, N, Y, new int[][] {{0,2},{3,9},{10,18},{19,26},{27,37}});
         checkTestCase( 3,showTestBoard,wm, "123*",  "abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, N, Y, new int[][] {{11,38}});
         checkTestCase( 4,showTestBoard,wm, "123*",  "abc xyzabc 456 aabcd 456abc4d xyz aa123"   , N, N, Y, new int[][] {{36,38}});
         checkTestCase( 5,showTestBoard,wm, "?abc*d","abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, N, N, null);
         checkTestCase( 6,showTestBoard,wm, "?abc*d","abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, N, Y, new int[][] {{6,19},{23,28},{34,38}});
         checkTestCase( 7,showTestBoard,wm, "?abc*d","abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, Y, Y, new int[][] {{15,19},{34,38}});
         checkTestCase( 8,showTestBoard,wm, "?aBc*d","abc xyzabc 123 aabcd 123abc4d xyz aaBcd"   , Y, Y, Y, new int[][] {{34,38}});
         checkTestCase( 9,showTestBoard,wm,  "abcd", "abc xyzabc 123 aabcd 123abc4d xyz aabcd"   , N, N, N, new int[][] {{16,19},{35,38}});
         checkTestCase(10,showTestBoard,wm,  "abcd", "abcd"                                      , N, N, N, new int[][] {{0,3}});

         //single and multiple character wildcards
         checkTestCase(11,showTestBoard,wm,"ab?d?",   "abcd"                                      , N, N, Y, null);
         checkTestCase(12,showTestBoard,wm,"ab?d?",   "abcde"                                     , N, N, Y, new int[][] {{0,4}});
         checkTestCase(13,showTestBoard,wm,"ab*?*?",  "abcd"                                      , N, N, Y, new int[][] {{0,3}});
         checkTestCase(14,showTestBoard,wm,"*ab*?*?*","abcd"                                      , N, N, Y, new int[][] {{0,3}});
         //non-matches
         checkTestCase(15,showTestBoard,wm,"*ac*?*?*","abcd"                                      , N, N, Y, null);
         checkTestCase(16,showTestBoard,wm,"*ab*?c*d?*","123ab456cd"                              , N, N, Y, null);
         //matches
         checkTestCase(17,showTestBoard,wm,"*ab*?c*d?*",  "123ab456cde"                           , N, N, Y, new int[][] {{0,10}});
         checkTestCase(18,showTestBoard,wm,"*ab*???c*d?*","123ab456cde"                           , N, N, Y, new int[][] {{0,10}});
         //non matches
         checkTestCase(19,showTestBoard,wm,"*ab*????c*d?*","123ab456cde"                          , N, N, Y, null);

         //Special characters in primary pattern
         checkTestCase(20,showTestBoard,wm,"shoot+45"    ,"abcdefshoot+457"                       , N, Y, N, null);
         checkTestCase(21,showTestBoard,wm,"shoot+45"    ,"abcdef-shoot+457"                      , N, Y, N, null);
         checkTestCase(22,showTestBoard,wm,"shoot+45"    ,"abcdef-shoot+45+7"                     , N, Y, N, new int[][] {{7,14}});

         //For case sensitive searches on ints
          checkTestCase(23,showTestBoard,wm,"40"    ,"4400"                                   , Y, N, N, new int[][] {{1,2}});
          checkTestCase(24,showTestBoard,wm,"06"    ,"060606"                                 , Y, N, N, new int[][] {{0,1},{2,3},{4,5}});
          checkTestCase(25,showTestBoard,wm,"60"    ,"060606"                                 , Y, N, N, new int[][] {{1,2},{3,4}});
          checkTestCase(26,showTestBoard,wm,"60"    ,"660606"                                 , Y, N, N, new int[][] {{1,2},{3,4}});
	   }catch (WildcardMatcherException aex){
		   return;
	   }
   }

   private static void checkTestCase(int testNo, boolean showTestBoard, WildcardMatcher wm, String pattern, String text, boolean mc, boolean wwo, boolean uwc, int[][] expectedMatches)
   {
      int[][] matches = wm.findAllMatches(pattern,text,mc,wwo,uwc);
      String pass="????";
      if (expectedMatches == null){
         // A pass needs both results null, or the same number of ranges with equal bounds in the
         // same order.
         pass=matches==null?"PASS":"FAIL";
      }else if(matches==null || matches.length != expectedMatches.length){
         pass="FAIL";
      }else{
         pass="PASS";
         for (int i = 0; i < matches.length; i++)
            if( matches[i][0] != expectedMatches[i][0] || matches[i][1] != expectedMatches[i][1]){
               pass="FAIL";
               break;
            }
      }
      if( showTestBoard){
         // Output is printed only when EPBudgeting.verbose is set.
         if(EPBudgeting.verbose) System.out.println("------------------------------------------------------------------------------------");
      }
      if(EPBudgeting.verbose) System.out.println("Test No: " + testNo + "  Status: " + pass + "  Expected Matches: "+(expectedMatches==null?0:expectedMatches.length) +"  Found: "+(matches==null?0:matches.length));

      if( showTestBoard){
         if(EPBudgeting.verbose) System.out.println("                "+"111111111122222222223333333333444444444455555555556666666666");
         if(EPBudgeting.verbose) System.out.println("      0123456789012345678901234567890123456789012345678901234567890123456789");
         if(EPBudgeting.verbose) System.out.println("Text=\""+text+"\"");
         if(EPBudgeting.verbose) System.out.println("Patt=\""+pattern+"\" MC="+(mc?"Y":"N")+" WW="+(wwo?"Y":"N")+" UWC="+(uwc?"Y":"N"));
         if (matches != null){
            for (int i = 0; i < matches.length; i++)
               if(EPBudgeting.verbose) System.out.println("Match("+(i+1)+") Bgn="+matches[i][0]+" End="+matches[i][1]);
         }
      }
   }
}
