/*
 * Builds the header and footer bands of report sheets, prints a finished sheet through a printer
 * job, and supplies text helpers plus emptiness tests for budget rows and tables. Each setup
 * method first removes all existing header and footer elements, then sets the band edges and the
 * current font, then adds text. The sheet's current alignment is shared state: each add uses
 * whichever alignment was set last, so every setup step sets alignment before adding a column's
 * text. Header and footer strings come from the page settings' resolved left, center and right
 * values, and "{P}" inside them is split out so addPageText can put a page text in its place.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.ReportElement;
import inetsoft.report.ReportSheet;
import inetsoft.report.StyleSheet;
import inetsoft.report.j2d.StyleBook;

import java.awt.Font;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ReportHeaderFooter {

   private static DecimalFormat numberFormat;
   private static double footerEdge;
   private static double headerEdge;

   static {
      try{
  // Groups thousands and keeps up to eight fraction digits without trailing zeros, so 1234.5
  // formats as "1,234.5" and 2.0 as "2".
  numberFormat = new DecimalFormat("#,##0.########");
  // Both edges are handed to setHeaderFromEdge and setFooterFromEdge by every setup method.
  footerEdge = 0.7;
  headerEdge = 0.3;
      }catch(ReportException3 ex){
      }
   }
   
   /**
    * Remaps only codes 0, 2 and 4 (0 to 2, 2 to 1, 4 stays 4) and passes any other value through,
    * so 1 stays 1 and 3 stays 3.
    */
   public static int convertAlignment(int alignment) {
      try{
  if(alignment == 0) {
      return 2;
  }
  else if(alignment == 2) {
      return 1;
  }
  else if(alignment == 4) {
      return 4;
  }
  else {
      return alignment;
  }
      }catch(ReportException3 ex){
  return 0;
      }
      
   }

   /**
    * A null state yields false, so callers need no null check of their own.
    */
   public static boolean matchesStyle(ProcessState state) {
      if(state != null) {
  return state.getIndex() == ProcessState.STATE_RUNNING;
      }
      else {
         return false;
      }
   }

   /**
    * Uses the shared static format, so 1000000.125 becomes "1,000,000.125".
    */
   public static String formatNumber(double value) {
      String text = null;
      try{
  text = numberFormat.format(value);
      }catch(ReportException3 ex){
      }
      return text;
   }

   /**
    * With no symbol the text is only trimmed; an active format puts the symbol before the trimmed
    * text, and an inactive one appends it to the untrimmed text, so "12.50 " with "$" gives "12.50
    * $". The format must not be null.
    */
   public static String decorateText(String text, CurrencyFormat format) {
      String currSymbol = format.getSymbol();

      if(currSymbol == null) {
  return text.trim();
      }
      else {
  if(format.getActive()) {
            return currSymbol + text.trim();
  }
  else {
            return text + currSymbol;
  }
      }
   }

   public static void setupHeaderFooter(StyleSheet sheet,ReportPageSettings pageSettings) {      
      try{
  //Clear any previous header.
  clearHeaderFooter(sheet);
  //Setup Header and Footer for current Report Sheet.
  sheet.setHeaderFromEdge(headerEdge); 
  sheet.setFooterFromEdge(footerEdge); 
  sheet.setCurrentFont(BudgetAppState.getInstance().getHeaderFont());  
  addHeaderFooterLines(true,sheet,pageSettings);
  addHeaderFooterLines(false,sheet,pageSettings);
      
  // Runs after both bands are filled, so it extends the header only and is not done by the other
  // setup methods.
  sheet.addHeaderNewline(2);
      }catch(ReportException3 ex){
      }
   }
   
   public static void setupHeaderFooterWithText(StyleSheet   sheet,ReportPageSettings pageSettings,String text){      
        
        try{
            //Clear any previous header.
            clearHeaderFooter(sheet);
            
            //Setup Header and Footer for current Report Sheet.
            sheet.setHeaderFromEdge(headerEdge); 
            sheet.setFooterFromEdge(footerEdge); 
            sheet.setCurrentFont(BudgetAppState.getInstance().getHeaderFont());  

            //Alignments: 1 left, 2 center, 4 right.
            sheet.setCurrentAlignment(1);

            // Passing true for isPageNum zero-pads the given text to four characters wherever
            // "{P}" appears, so "7" is shown as "0007".
            addPageText(pageSettings.getResolvedReportHeaderLeft(),text,true,sheet,true);
            addPageText(pageSettings.getResolvedReportFooterLeft(),text,false,sheet,true);

            sheet.setCurrentAlignment(2);
            addPageText(pageSettings.getResolvedReportHeaderCenter(),text,true,sheet,true);
            addPageText(pageSettings.getResolvedReportFooterCenter(),text,false,sheet,true);

            sheet.setCurrentAlignment(4);  
            addPageText(pageSettings.getResolvedReportHeaderRight(),text,true,sheet,true);
            addPageText(pageSettings.getResolvedReportFooterRight(),text,false,sheet,true);            
        }catch(ReportException3 ex){
        }

    } 
   
   public static void clearHeaderFooter(ReportSheet sheet) {
      //Remove any previous header or footer.
      try{ 
  // Headers are removed before footers; each call fetches its own element list.
  clearHeaderElements(sheet);
  clearFooterElements(sheet);
      }catch(ReportException3 ex){
      }
  }
   
   public static void clearHeaderElements(ReportSheet sheet) {
      try{
  // The vector is fetched once before any removal, and each element is removed by its ID.
  Vector elements = sheet.getAllHeaderElements();
  
  for(int i = 0; i < elements.size(); i++) {
      sheet.removeElement(((ReportElement) elements.get(i)).getID());
  }
      }catch(ReportException3 ex){
      }
   }

   public static void clearFooterElements(ReportSheet sheet) {
      try{
  Vector elements = sheet.getAllFooterElements();
  
  for(int i = 0; i < elements.size(); i++) {
      sheet.removeElement(((ReportElement) elements.get(i)).getID());
  }
      }catch(ReportException3 ex){
      }
   }

   /**
    * Header columns and the left and center footer columns come from the settings with every "{P}"
    * dropped (an empty page text, no padding). The right footer setting is not read: footerText
    * takes its place, added while right alignment is still current.
    */
   public static void setupFooterText(ReportSheet sheet,ReportPageSettings pageSettings,String footerText){
     try{
  //Clear any previous header.
  clearHeaderFooter(sheet);
      
  //Setup Header and Footer for current Report Sheet.
  sheet.setHeaderFromEdge(headerEdge); 
  sheet.setFooterFromEdge(footerEdge); 
  sheet.setCurrentFont(BudgetAppState.getInstance().getHeaderFont());  

  //Print left, center and right aligned header and footer lines.
  sheet.setCurrentAlignment(1);
  addPageText(pageSettings.getResolvedReportHeaderLeft(),"",true,sheet,false);
  addPageText(pageSettings.getResolvedReportFooterLeft(),"",false,sheet,false);
      
  sheet.setCurrentAlignment(2);
  addPageText(pageSettings.getResolvedReportHeaderCenter(),"",true,sheet,false);
  addPageText(pageSettings.getResolvedReportFooterCenter(),"",false,sheet,false);
      
  sheet.setCurrentAlignment(4);  
  addPageText(pageSettings.getResolvedReportHeaderRight(),"",true,sheet,false);

  sheet.addFooterText(footerText);

     }catch(ReportException3 ex){
     }
   }   

   /**
    * Unlike setupHeaderFooter, this adds no trailing header newline, and the font depends on
    * fontKind.
    */
   public static void setupHeaderFooterFont(ReportSheet sheet,ReportPageSettings pageSettings
      ,int fontKind){
      //Clear any previous header.
      clearHeaderFooter(sheet);
      
      //Setup Header and Footer for current Report Sheet.
      sheet.setHeaderFromEdge(headerEdge); 
      sheet.setFooterFromEdge(footerEdge); 
            
      //Setup Header and Footer font, depending on font kind.
      BudgetAppState app = BudgetAppState.getInstance();
      if(fontKind == 1) {
          Font hhfont = new Font(app.getHeaderFont().getName(),app.getHeaderFont().getStyle(),8);
         // The font was just built at size 8, so this test always passes and both kinds 1 and 2
         // end up at 7.6 points.
         if(hhfont.getSize()==8) 
             hhfont=hhfont.deriveFont((float)7.6);
  sheet.setCurrentFont(hhfont);  
      }
      else if(fontKind == 2) {
          Font hhfont = new Font(app.getHeaderFont().getName(),app.getHeaderFont().getStyle(),8);
         if(hhfont.getSize()==8) 
             hhfont=hhfont.deriveFont((float)7.6);
         
	  sheet.setCurrentFont(hhfont);  
      }
      else{
	  // Any fontKind other than 1 or 2 keeps the application's header font unchanged.
	  sheet.setCurrentFont(app.getHeaderFont());  
      }
             
      addHeaderFooterLines(true,sheet,pageSettings);
      addHeaderFooterLines(false,sheet,pageSettings);
   }

   /**
    * Interleaves the lines of the three column strings. Each round reads one line from every
    * column that is still open, adds it with that column's alignment, then ends the round with a
    * newline. For example, left "A\nB", center "C" and right "" give round one A (left) and C
    * (center), then round two B (left). The number of rounds equals the largest count of lines in
    * any column. The three strings must not be null, since StringReader rejects null.
    */
   private static void addHeaderFooterLines(boolean header,ReportSheet sheet,ReportPageSettings pageSettings){
      
      String leftText = null; 
      String centerText = null; 
      String rightText = null; 

      if(header) {
  leftText = pageSettings.getResolvedReportHeaderLeft();
  centerText = pageSettings.getResolvedReportHeaderCenter();
  rightText = pageSettings.getResolvedReportHeaderRight();
      }
      else{
  leftText = pageSettings.getResolvedReportFooterLeft();
  centerText = pageSettings.getResolvedReportFooterCenter();
  rightText = pageSettings.getResolvedReportFooterRight();
      }
      
      StringReader srl = new StringReader(leftText);
      StringReader src = new StringReader(centerText);
      StringReader srr = new StringReader(rightText);
      
      try {
	  char csrl,csrc,csrr;
	  boolean moreLines = true;
   
	  boolean linesLeft = true;
	  boolean linesCenter = true;
	  boolean linesRight = true;
	  StringBuffer text = new StringBuffer();

	  // A column closes once its reader reaches end of input, and the loop runs until all three
	  // are closed.
	  do{
	      if(linesLeft) {
		  csrl = (char)srl.read();
		  
		  // read() returns -1 at end of input, which becomes 65535 after the cast to char, so a
		  // literal U+FFFF character in the text also ends that column.
		  while(csrl!=(char)65535 && csrl!='\n') {
		      text.append(csrl);
		      csrl = (char)srl.read();
		  }

		  if(text.toString().length()>0) {
		      sheet.setCurrentAlignment(1);  
		      addTextLines(text.toString(),sheet,header);
		      // One buffer is shared by the three columns, so it must be emptied after each add,
		      // or the next column's line would carry this one's text.
		      text.delete(0,text.length());
		  }
		  if(csrl==(char)65535) {
		      linesLeft = false;
		  }
	      }
	      
	      if(linesCenter) {
		  csrc = (char)src.read();
		  
		  while(csrc!=(char)65535&&csrc!='\n') {
		      text.append(csrc);
		      csrc = (char)src.read();
		  }
		  
		  if(text.toString().length()>0) {
		      sheet.setCurrentAlignment(2);  
		      addTextLines(text.toString(),sheet,header);
		      text.delete(0,text.length());
		  }
		  if(csrc==(char)65535) {
		      linesCenter = false;
		  }
	      }
	      
	      if(linesRight) {
		  csrr = (char)srr.read();
		  
		  while(csrr!=(char)65535&&csrr!='\n') {
		      text.append(csrr);
		      csrr = (char)srr.read();
		  }
		  
		  if(text.toString().length()>0) {
		      sheet.setCurrentAlignment(4);  
		      addTextLines(text.toString(),sheet,header);
		      text.delete(0,text.length());
		  }
		  if(csrr==(char)65535) {
		      linesRight = false;
		  }
	      }
	      
	      // Added every round, even when no column produced text, so blank lines in a column keep
	      // the rows of the other columns aligned.
	      addTextLines("\n",sheet,header);
	      
	      moreLines = linesLeft||linesCenter||linesRight;
	  
	  } while (moreLines);

      }
      catch(IOException ioerror){
	  ioerror.printStackTrace();

	  // Reports the failure to the user under error code "111" after printing the trace.
	  MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(),                  
				      ioerror,
				      "Set Header or Footer",
				      "111",//error code
				      "Printing Error");
      }	
      finally { 
	  // Closes all three readers whether reading finished normally or failed.
	  if(srl != null) {
	      srl.close();
	  }
	  if(src !=null) {
	      src.close();
	  }
	  if(srr != null ) {
	      srr.close();
	  }
      }	

   }   

   /**
    * Does nothing, not even clearing the sheet, when success is false or there is no job.
    * Otherwise the page format is validated by the job, converted, and cloned, and a StyleBook
    * over the sheet becomes the job's pageable.
    */
   public static void printStyleBook(boolean success, PrinterJob job,
    ImageablePageFormat format, StyleSheet reportSheet) {
        if(!success || job == null) {
            return;
        }

        // initialize the style book with page format
        ImageablePageFormat validatedFormat = ImageablePageFormat
	    .fromPageFormat(job.validatePage(format));
        ImageablePageFormat backupFormat = (ImageablePageFormat) validatedFormat
    .clone();
        StyleBook taskSheet = new StyleBook(reportSheet, backupFormat);

        job.setPageable(taskSheet);

        try {
    job.print();
        }
        catch(Exception e) {
  e.printStackTrace();
  // Print failures are shown in a dialog instead of being thrown, so the sheet is still reset and
  // cleared below.
  JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()), "Printing Error",
      JOptionPane.ERROR_MESSAGE);
        }

        // clear the report sheet after print is done
        reportSheet.reset();
        // Runs after both a successful print and a failed one, leaving the sheet empty for its
        // next use.
        reportSheet.clear();
        
   }

   /**
    * Each "{P}" is replaced by pageText, zero-padded on the left to four characters when isPageNum
    * is set; every other piece is added unchanged to the chosen band. For example, "Page {P}" with
    * "12" adds "Page " and then "0012".
    */
   public static void addPageText(String text, String pageText,
   boolean isHeader,ReportSheet sheet,boolean isPageNum) {
            
      String[] textTokens;

      try{
  textTokens = splitByToken(text,"{P}",true);
            
  for(int i=0; i<textTokens.length; i++) {
      String token = textTokens[i];
      
      if(token.equals("{P}")) {
    if(isHeader) {
        if(isPageNum) {
      sheet.addHeaderText(padString(pageText,"0",4,true));
        }
        else {
      sheet.addHeaderText(pageText);
        }
    }
    else {
        if(isPageNum) {
      sheet.addFooterText(padString(pageText,"0",4,true));
        }
        else {
                        sheet.addFooterText(pageText);
        }
                     
    }
      }
      else {
    if(isHeader) {
        sheet.addHeaderText(token);
    }
    else {
        sheet.addFooterText(token);
    }
      }
  }
      }
      catch(ReportException3 ex){
      }
            
   }
   
   /**
    * Re-adds the text piece by piece; "{P}" pieces are kept as literal text, so the band receives
    * the same characters in the same order.
    */
   public static void addTextLines(String text,ReportSheet sheet,boolean isHeader) {
      
      String[] textTokens;
      
      try{
  // breaks the text into array
  textTokens = splitByToken(text,"{P}",true);
            
        for(int i=0; i<textTokens.length; i++){
  String token = textTokens[i];

  if(isHeader){
      sheet.addHeaderText(token);
  }
  else {
      sheet.addFooterText(token);
  }
      }
      }catch(ReportException3 ex){
      }
            
   }

   /**
    * For example, "a{P}b" gives ["a","{P}","b"] with includeToken, and ["a","b"] without it. A
    * token at the very start yields an empty first piece, because the piece is added even when
    * empty. Since the last token character is never compared, "{Px" also counts as a match here.
    */
   public static String[]  splitByToken(String text,String token, boolean  includeToken) {
      //Only the first and the middle characters of the token are compared.
      
      ArrayList list = new ArrayList();
      StringBuffer piece = new StringBuffer();
      
      for(int i=0; i<text.length(); i++) {
  char currentChar = text.charAt(i); 
  
  if(currentChar == token.charAt(0)) {
      //First letter of the given token has been found.
      //Check if there is enough place in text[] to hold token length.
      if(i+(token.length()-1) < text.length()) {
    //Look for the next (token.length()-1) characters.
    boolean match = true;
    // Counts the characters compared after the first one, including a mismatching one; the
    // mismatch branch uses it to decide how much text to copy.
    int count = 0;
    
    for(int j=1;j<token.length()-1&&match;j++) {         
        if(text.charAt(i+j) == token.charAt(j)) {
      match = true;
        }
        else {
      match = false;  //No match found.
        }
        
        count++;       
    }
    
    if(match) {
        list.add(piece.toString());
        piece = new StringBuffer();
        
         if(includeToken) {
      list.add(token);
        }
        
        // Moves past the whole token; the loop's own increment then lands on the first character
        // after it.
        i += token.length() - 1;
    }
    else {
        //If it did not find a match to the token put the checked
        //characters into the piece and continue.
        piece.append(text.substring(i,i+count)); 
        // For a three-character token the count is 1, so only the first character is copied and
        // the scan goes back to the very next character, which may itself start a token, as in
        // "{{P}".
        i += count - 1;
    }
      }
      else{
    //The token does not fit into the remaining text.
    //Append rest and leave loop
    piece.append(text.substring(i));
    // The remaining text is copied verbatim, so "ab{P" ends as the single piece "ab{P".
    break;
      }
  }
  else {
      piece.append(text.charAt(i));
  }
      }
      
      // A trailing empty piece is left out, so an empty text returns a zero-length array.
      if(piece.length()>0) {
            list.add(piece.toString());
      }
      
      String[] out_tokens = new String[list.size()];
      list.toArray(out_tokens);
      return out_tokens;
   }

   /**
    * Returns null for null input. From the end, "12.500" becomes "12.5" and "3.00" becomes "3"; a
    * string with no period, such as "100", comes back unchanged, and a string ending in zeros with
    * no other digit, such as "000", gives null. From the start, "007" becomes "7", and an all-zero
    * or empty string gives null.
    */
   public static String trimZeros(String number,boolean fromEnd) {
      String trimmed = null;
      
      if(number != null) {
  if(fromEnd) {
      //Remove zeros from end of string.
      if(number.endsWith("0")) {
    //Remove zeros from end of string.
    int periodIndex = number.indexOf(".");
    int noZeroIndex = number.length()-1;
    int index = number.length()-1;
    boolean trimming = true;

    // With a period present, the scan stops at the period at the latest, since '.' is not a zero
    // and ends the trimming.
    while(index >= 0 && index >= periodIndex && trimming) {
        if(number.charAt(index) == '0') {
      noZeroIndex = index-1;
      index--;
        }
        else {
      trimmed = periodIndex < 0 ? number : number.substring(0,noZeroIndex+1);
      
      //check for dangling period? if so strip
      if(trimmed.endsWith(".")) {
          // Handles values whose fraction was all zeros, such as "3.00", which reaches "3." before
          // this strip.
          trimmed = trimmed.substring(0,trimmed.length()-1);
      }

      trimming = false;
        }
    }
      }
      else {
    trimmed = number;
      }
  }
  else {
      //Trim Zeroes from beginning of string.
      boolean trimming = true;
      int index = 0;
      
      while(index < number.length() && trimming) {
    if(number.charAt(index) != '0') {
        // Keeps everything from the first non-zero character on.
        trimmed = number.substring(index);
        trimming = false;
    }
    index++;
      }
  }
      }

      return trimmed;
   }
   
   /**
    * A null name and an empty name both count as empty.
    */
   public static boolean isEmptyText(BudgetLine blineItem) {     
      if(blineItem.getName() == null || blineItem.getName().equals("")) {
  return true;
      }
      else {
  return false;
      }
   }
   
   public static boolean isEmptyRow(Account acct) {
      ArrayList acctLn = acct.getDetails();
      // Starts false only for a CODE_TOTAL_FRINGES line with a non-zero total; in that case the
      // loop never runs and the row counts as non-empty.
      boolean isEmpty = acct.getType() != BudgetLine.CODE_TOTAL_FRINGES? true : acct.getTotal() == 0? true : false;
      
      // Only TYPE_PLAIN details change the result, and the scan stops at the first plain detail
      // that holds data, so the row is non-empty exactly when some unmarked plain detail holds
      // data. A row with no plain details stays empty.
      for(int j=0; j<acctLn.size()&&isEmpty; j++) {
  DetailLine detLn = (DetailLine) acctLn.get(j);
  
  // Location, set and account count as data whenever they are non-null, even if blank. Note,
  // description, contract id and memo count only when non-empty.
  if(detLn.getType() == BudgetLine.TYPE_PLAIN) {
      //Every data line must be completely empty or adjusted
      if(((detLn.getTotal() != 0) ||
   (detLn.getNote() != null && !detLn.getNote().equals("")) || 
   ((detLn.describe() != null && !detLn.describe().equals("")) ||
    (detLn.getContractualCharges() != null && !detLn.getContractualCharges().equals("")) ||
    (detLn.getLocation() != null))||  
   (detLn.getSet() != null) ||
   (detLn.getAccount() != null) || 
   ((detLn.getNote() != null && !detLn.getNote().equals("") || detLn.getNativeAmount() != 0)))
   && !detLn.isMarked()) {
    // A detail counts as data only while it is not marked; a marked detail counts as empty
    // whatever it holds.
    isEmpty = false;
      }
      else {
    isEmpty = true;
      }
  }
      }

      return isEmpty;
   }
   
   /**
    * The table is empty unless some TYPE_PLAIN account is a non-empty row; other account types are
    * skipped, and the scan stops at the first non-empty account.
    */
   public static boolean isEmptyTable(BudgetCategory categ) {
      ArrayList acctList = categ.getLineItems();
      boolean isTableEmpty = true;

      for(int i=0;i<acctList.size()&&isTableEmpty;i++) {
  if(acctList != null) {
      Account acct = (Account) acctList.get(i);
      
      if(acct.getType() == BudgetLine.TYPE_PLAIN) {
    isTableEmpty = ReportHeaderFooter.isEmptyRow(acct);          
      }
  }
      }
      
      return isTableEmpty;
   }
   
   /**
    * Adds the padding string (length minus current length) times, so padString("7","0",4,true)
    * gives "0007". Text already at or past the length is returned unchanged, and a padding longer
    * than one character can overshoot the length.
    */
   public static String padString(String text,String padding,int length,boolean padBeg) {
      StringBuffer textBuf = new StringBuffer(text);
      int padLength = length - textBuf.length();
      
      for(int i=0;i<padLength;i++) {
  if(padBeg) {
      textBuf.insert(0,padding);
  }
  else {
      textBuf.append(padding);
  }
      }
      
      return textBuf.toString();
   }
   
   public static void testTokenizer(String[] args) {
      // Without the token this yields four pieces: "", "Hallo Hallo, {", "}, HAHAHA {T}, {T}" and
      // " ". The outer braces of "{{P}}" and every "{T}" stay as text.
      String[] tokens = splitByToken("{P}Hallo Hallo, {{P}}, HAHAHA {T}, {T}{P} ","{P}",false);

      for(int i=0;i<tokens.length;i++){
  // Tokens are printed only in verbose mode; otherwise the call has no visible effect.
  if(EPBudgeting.verbose) {
            System.out.println("token["+i+"]="+tokens[i]);
  }
      }
   }
}
