/*
 * Turns a budget held by a report context into a text file whose line formats come from a layout
 * file. The constructor does all the work: loadLayout reads the layout, parseLine routes each
 * tagged line to one of the item lists, and parseItems fills that list with literal strings,
 * SearchHit column specs and CharCycler ranges. writeReport then walks the categories, their
 * accounts and the accounts' detail lines, calling one write method per line type. Each write
 * method replays its list in order, printing literals as they are, resolving each SearchHit label
 * against the current budget line and printing counter characters. The alpha and numeric counters
 * and the reset flag are shared by every list, so counter output depends on the order in which
 * lines are written.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Output goes through the inherited write, writePadded, newLine, setWriter and getWriter, and the
 * budget comes from the inherited context field.
 */
public class BudgetReportWriter extends ReportWriter
{
  /**
   * Each list below holds the parsed items of one layout tag, in layout order: String literals and
   * separators, SearchHit column specs and CharCycler ranges. An empty list means the tag was
   * absent from the layout.
   */
  private ArrayList categoryLines;
  private ArrayList contrChgLines;
  private ArrayList prodFringeLines;
  private ArrayList budgetFringeLines;

  /**
   * Filled from LEVEL_BREAK and written once for each production-total category.
   */
  private ArrayList levelBreakLines;

  private ArrayList totalAtlLines;
  private ArrayList totalBtlLines;
  private ArrayList totalAtlBtlLines;
  private ArrayList grandTotalLines;

  private ArrayList accountLines;
  private ArrayList acctFringeLines;

  private ArrayList detailLines;
  private ArrayList detailFringeLines;

  /**
   * Set by each production-total category in writeReport and cleared by the next counter write, so
   * one counter advances once per level break.
   */
  private boolean resetCounters;
  /**
   * Incremented per production-total category; only its sign is tested.
   */
  private int groupCount;

  /**
   * Shared running counters, created lazily from the first ACCT_AZ or ACCT_09 range that is
   * written and then reused for every later line, whatever list it comes from.
   */
  private CharCycler alphaCounter;
  private CharCycler numericCounter;

  /**
   * False once a DETAIL_OMIT_EXCL tag is read; marked detail lines are then skipped.
   */
  private boolean showAllDetail;

  /**
   * The layout must be loaded before writeReport runs, because every write method reads the item
   * lists that loadLayout fills.
   */
  public BudgetReportWriter(Report con, File layout, File output)
  {
    super.context = con;

    categoryLines = new ArrayList();
    contrChgLines = new ArrayList();
    prodFringeLines = new ArrayList();
    budgetFringeLines = new ArrayList();
    levelBreakLines = new ArrayList();
    totalAtlLines = new ArrayList();
    totalBtlLines = new ArrayList();
    totalAtlBtlLines = new ArrayList();
    grandTotalLines = new ArrayList();
    accountLines = new ArrayList();
    acctFringeLines = new ArrayList();
    detailLines = new ArrayList();
    detailFringeLines = new ArrayList();
    groupCount = 0;
    resetCounters = false;

    // Stays true unless the layout contains DETAIL_OMIT_EXCL.
    showAllDetail = true;

    loadLayout(layout);
    writeReport(output);
  }

  //Initiates parsing the layout file.
  private final void loadLayout(File layout)
  {
    BufferedReader reader = null;
    String line = null;

    try
    {
      // Reading ends at the end of the file or at a line that is exactly "<EOF>"; anything after
      // that marker is ignored.
      reader = new BufferedReader(new FileReader(layout));

      while((line = reader.readLine()) != null && !line.equals("<EOF>"))
        parseLine(line);
    }
    catch(IOException ioe1)
    {
      // Read errors are only printed, so the lists keep whatever was parsed so far and the report
      // is still written.
      ioe1.printStackTrace(System.err);
    }
    catch(Exception ex1)
    {
      ex1.printStackTrace(System.err);
    }
    finally
    {
      try
      {
        if(reader != null) reader.close();
      }
      catch(IOException ioe1)
      {
        ioe1.printStackTrace(System.err);
      }
    }
  }

  //Parse a line from the layout file between two of the tags. If the tag is
  //recognized, then delegate to the proper column parse method.
  private final void parseLine(String line)
  {
    try
    {
      // The tag is the text between the first '<' and the first '>'. A line without '>' throws
      // here, and the catch below only prints it, so such a line is skipped.
      String tag = line.substring(line.indexOf('<') + 1, line.indexOf('>')).trim();

      // Tags match case-insensitively, and an unknown tag leaves every list unchanged.
      if(tag.toUpperCase().equals("CATEGORY_LINE"))
        parseItems(line, categoryLines);
      else if(tag.toUpperCase().equals("CONTR_CHG_LINE"))
        parseItems(line, contrChgLines);
      else if(tag.toUpperCase().equals("PROD_FRINGE_LINE"))
        parseItems(line, prodFringeLines);
      else if(tag.toUpperCase().equals("BUDGET_FRINGE_LINE"))
        parseItems(line, budgetFringeLines);
      else if(tag.toUpperCase().equals("LEVEL_BREAK"))
        parseItems(line, levelBreakLines);
      else if(tag.toUpperCase().equals("TOTAL_ATL_LINE"))
        parseItems(line, totalAtlLines);
      else if(tag.toUpperCase().equals("TOTAL_BTL_LINE"))
        parseItems(line, totalBtlLines);
      else if(tag.toUpperCase().equals("TOTAL_ATLBTL_LINE"))
        parseItems(line, totalAtlBtlLines);
      else if(tag.toUpperCase().equals("GRAND_TOTAL_LINE"))
        parseItems(line, grandTotalLines);
      else if(tag.toUpperCase().equals("ACCOUNT_LINE"))
        parseItems(line, accountLines);
      else if(tag.toUpperCase().equals("ACCT_FRINGE_LINE"))
        parseItems(line, acctFringeLines);
      else if(tag.toUpperCase().equals("DETAIL_LINE_ALL"))
        parseItems(line, detailLines);
      else if(tag.toUpperCase().equals("DETAIL_OMIT_EXCL"))
      {
        // Both detail tags add to the same detailLines list, so a layout with both gets their
        // items concatenated, and the omit mode then applies to all of them.
        showAllDetail = false;
        parseItems(line, detailLines);
      }
      else if(tag.toUpperCase().equals("DETAIL_FRINGE_LINE"))
        parseItems(line, detailFringeLines);
    }
    catch(IndexOutOfBoundsException ioobe1)
    {
      ioobe1.printStackTrace(System.err);
    }
    catch(Exception ex1)
    {
      ex1.printStackTrace(System.err);
    }
  }

  //Parses a line from the layout file by splitting the line on brackets. The bracketed
  //items are added to the list. Text outside of brackets is treated as char literal,
  //until it's confirmed to be a non-empty string, in which case, the string is added
  //to the list also.
  private final void parseItems(String line, ArrayList list)
  {
    // The caller always passes one of the field lists.
    if(list == null) list = new ArrayList();
    StringReader reader = null;

    try
    {
      // Parsing starts after the first '>', so the opening tag itself is never treated as an item.
      reader = new StringReader(line.substring(line.indexOf('>') + 1));
      StringBuffer buff = new StringBuffer();
      int readChar;

      // Plain characters build up a literal; '{' flushes that literal; '}' turns the buffer into a
      // column item; '<' flushes the literal and stops. For example
      // "{ACCT_NO,LEFT,6}{COMMA}{DESCRIPTION}<" gives a SearchHit, the string ",", then a second
      // SearchHit.
      while((readChar = reader.read()) != -1)
      {
        if(((char)readChar) == '{')
        {
          if(!buff.toString().equals(""))
          {
            list.add(buff.toString());
            buff.delete(0, buff.length());
          }
        }
        else if(((char)readChar) == '}')
        {
          // Only the text before the first comma picks the handler, so "{ACCT_AZ,C,F}" goes to
          // addAccountRange with the whole "ACCT_AZ,C,F".
          if(!buff.toString().equals(""))
          {
            String tag;

            if(buff.toString().indexOf(',') != -1)
              tag = buff.toString().substring(0, buff.toString().indexOf(',')).trim();
            else
              tag = buff.toString().trim();

            // These tag names are compared before any upper-casing, so only the upper-case
            // spelling selects a counter range or a separator.
            if(tag.equals("ACCT_AZ") || tag.equals("ACCT_09"))
              addAccountRange(tag, buff.toString(), list);
            else if(tag.equals("COMMA") || tag.equals("TAB") || tag.equals("SPACE"))
              addSeparator(tag, list);
            else
              parseColumn(buff.toString(), list);

            buff.delete(0, buff.length());
          }
        }
        else if(((char)readChar) == '<')
        {
          // A literal is added to the list only when it is closed by '{' or '<'; text after the
          // last '}' with no '<' following it is dropped when the input runs out.
          if(!buff.toString().equals(""))
            list.add(buff.toString());
          buff.delete(0, buff.length());
          break;
        }
        else
          buff.append((char)readChar);
      }
    }
    catch(IOException ioe1)
    {
      ioe1.printStackTrace(System.err);
    }
    finally
    {
      if(reader != null) reader.close();
    }
  }

  /**
   * Maps the three separator names to the literal characters that are written between columns.
   */
  private final void addSeparator(String tag, ArrayList list)
  {
    try
    {
      if(tag.equals("COMMA"))
        list.add(",");
      else if(tag.equals("TAB"))
        list.add("\t");
      else if(tag.equals("SPACE"))
        list.add(" ");
    }
    catch(FormatException5 ife1) {}
  }

  /**
   * Turns a spec of the form "LABEL[,JUSTIFICATION[,LENGTH[,FILL]]]" into a SearchHit. For example
   * "DESCRIPTION,RIGHT,20,0" gives label DESCRIPTION, justification 2, length 20 and fill "0".
   */
  private final void parseColumn(String line, ArrayList list)
  {
    try
    {
      // The whole spec is upper-cased, so labels, the justification word and a letter fill
      // character all end up in upper case.
      String column = line.toUpperCase();
      SearchHit hit = new SearchHit();

      String label = null;
      String justification = null;
      // With no options, the column is left justified with length 0, which writeField treats as
      // "write unpadded".
      int justificationConstant = 1;
      int length = 0;
      String fill = " ";      //Default to space fill

      String options = null;

      if(column.indexOf(',') != -1)
      {
        label = column.substring(0, column.indexOf(',')).trim();
        options = column.substring(column.indexOf(',') + 1);
      }
      else
        label = column.trim();

      if(options != null)
      {
        String lengthArea = null;
        String fillArea = null;

        if(options.indexOf(',') != -1)
        {
          justification = options.substring(0, options.indexOf(',')).trim();
          lengthArea = options.substring(options.indexOf(',') + 1).trim();
        }
        else
          justification = options.trim();

        //1 = left justified, 2 = right justified
        if(justification.equals("LEFT"))
          justificationConstant = 1;
        else
          justificationConstant = 2;

        if(lengthArea != null)
        {
          String lengthText = null;

          if(lengthArea.indexOf(',') != -1)
          {
            lengthText = lengthArea.substring(0, lengthArea.indexOf(',')).trim();
            fillArea = lengthArea.substring(lengthArea.indexOf(',') + 1).trim();
          }
          else
            lengthText = lengthArea.trim();

          try
          {
            length = Integer.parseInt(lengthText);
          }
          catch(NumberFormatException nfe1)
          {
            // A missing or non-numeric length becomes 0, so the column is written at its natural
            // width.
            length = 0;
          }

          if(fillArea != null)
          {
            fillArea = fillArea.trim();

            if(fillArea.equals("SPACE"))
              fill = " ";
            else
              fill = fillArea.substring(0, 1);
          }
        }
      }

      hit.setLabel(label);
      // The justification constant is stored as the hit's start value; writeField passes it back
      // as the second argument of writePadded.
      hit.setStart(justificationConstant);
      hit.setLength(length);
      hit.setFormat(fill);

      list.add(hit);
    }
    catch(IndexOutOfBoundsException ioobe1)
    {
      ioobe1.printStackTrace(System.err);
    }
    catch(Exception ex1)
    {
      ex1.printStackTrace(System.err);
    }
  }

  /**
   * Builds a CharCycler from an ACCT_AZ or ACCT_09 spec whose optional second and third parts are
   * the first and last characters. For example "ACCT_AZ,C,F" gives C to F, "ACCT_AZ,C" gives C to
   * Z, and "ACCT_09" alone gives 0 to 9.
   */
  private final void addAccountRange(String type, String line, ArrayList list)
  {
    try
    {
      char start = 'A';
      char end = 'Z';
      String range = line.toUpperCase();

      if(type.equals("ACCT_AZ"))
      {
        if(range.indexOf(',') != -1)
        {
          range = range.substring(range.indexOf(',') + 1).trim();
          start = range.toCharArray()[0];

          if(range.indexOf(',') != -1)
            end = range.substring(range.indexOf(',') + 1).trim().toCharArray()[0];
          else
            end = 'Z';
        }
        else
        {
          start = 'A';
          end = 'Z';
        }
      }
      else if(type.equals("ACCT_09"))
      {
        if(range.indexOf(',') != -1)
        {
          range = range.substring(range.indexOf(',') + 1).trim();
          start = range.toCharArray()[0];

          if(range.indexOf(',') != -1)
            end = range.substring(range.indexOf(',') + 1).trim().toCharArray()[0];
          else
            end = '9';
        }
        else
        {
          start = '0';
          end = '9';
        }
      }

      list.add(new CharCycler(start, end));
    }
    catch(FormatException5 ife1) {}
  }

  private final void writeReport(File output)
  {
    try
    {
      // Every write method prints through this writer, so it has to be set before the category
      // loop starts.
      setWriter(new PrintWriter(new FileOutputStream(output)));

      ArrayList catList = super.context.getCategories();
      BudgetCategory category = null;

      for(int i = 0; i < catList.size(); i++)
      {
        category = (BudgetCategory)catList.get(i);

        if(category != null)
        {
          // Each category type selects a write method, and a type matching none writes no category
          // line, although its accounts below are still walked.
          if(category.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL)
          {
            groupCount++;

            // groupCount has just been incremented, so this sets the flag at every level break and
            // makes the next counter written advance.
            if(groupCount > 0) resetCounters = true;
            writeLevelBreak(category);
          }
          else if(category.getType() == BudgetLine.TYPE_PLAIN)
            writeCategory(category);
          else if(category.getType() == BudgetLine.TYPE_CHARGE)
            writeContrChg(category);
          else if(category.getType() == BudgetLine.CODE_PRODUCTION_FRINGES)
            writeProdFringe(category);
          else if(category.getType() == BudgetLine.CODE_TOTAL_FRINGES)
            writeAcctFringe(category);
          else if(category.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE)
            writeTotalAtl(category);
          else if(category.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE)
            writeTotalBtl(category);
          else if(category.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW)
            writeTotalAtlBtl(category);
          else if(category.getType() == BudgetLine.CODE_TOTAL)
            writeGrandTotal(category);

          // Accounts are walked for every category, whatever its type.
          ArrayList acctList = category.getLineItems();
          Account account = null;

          for(int j = 0; j < acctList.size(); j++)
          {
            account = (Account)acctList.get(j);

            if(account != null)
            {
              // Only plain and total-fringe accounts produce a line; details are still checked for
              // accounts of any other type.
              if(account.getType() == BudgetLine.TYPE_PLAIN)
                writeAccount(account);
              else if(account.getType() == BudgetLine.CODE_TOTAL_FRINGES)
                writeAccountFringe(account);

              // Without a DETAIL_LINE_ALL or DETAIL_OMIT_EXCL tag, detail lines are skipped
              // entirely, even if DETAIL_FRINGE_LINE is present.
              if(detailLines.size() > 0)  //Only write detail if layout has detail
              {
                ArrayList detailList = null;
                DetailLine detail = null;

                detailList = account.getDetails();

                for(int k = 0; k < detailList.size(); k++)
                {
                  detail = (DetailLine)detailList.get(k);

                  if(detail != null)
                  {
                    if(showAllDetail)
                    {
                      if(detail.getType() == BudgetLine.TYPE_PLAIN)
                        writeDetail(detail);
                      else if(detail.getType() == BudgetLine.CODE_TOTAL_FRINGES)
                        writeDetailFringe(detail);
                    }
                    else
                    {
                      // In omit mode only unmarked details are written, with the same plain and
                      // fringe dispatch as above.
                      if(!detail.isMarked())
                      {
                        if(detail.getType() == BudgetLine.TYPE_PLAIN)
                          writeDetail(detail);
                        else if(detail.getType() == BudgetLine.CODE_TOTAL_FRINGES)
                          writeDetailFringe(detail);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }

      // Ends the file with the ASCII substitute character (Ctrl-Z) as an end-of-file marker.
      getWriter().print('\u001A'); //Add EOF
    }
    catch(IOException ioe1)
    {
      ioe1.printStackTrace(System.err);
    }
    catch(Exception ex1)
    {
      ex1.printStackTrace(System.err);
    }
    finally
    {
      // Closing in finally flushes whatever was written, even when a later line failed.
      getWriter().close();
    }
  }

  //This method is responsible for delegating the writing of a column of a
  //category to the proper output methods.
  private final void writeBudgetField(BudgetLine line, SearchHit hit) throws IOException
  {
    try
    {
      // Labels not listed here write nothing, so an unknown column in a category or fringe layout
      // is silently omitted.
      if(hit.getLabel().equals("T"))
        write("T");
      else if(hit.getLabel().equals("ACCT_NO"))
        writeField(line.getName(), hit);
      else if(hit.getLabel().equals("DESCRIPTION"))
        writeField(line.describe(), hit);
      else if(hit.getLabel().equals("TOTAL"))
        writeAmount(line.getTotal(), hit);
      else if(hit.getLabel().equals("DISC_ACCTNO"))
      {
        String lineType = null;

        // Categories are cropped by the category width and everything else by the account width;
        // see writeAccountField.
        if(line instanceof BudgetCategory)
          lineType = "CATEGORY";
        else
          lineType = "ACCOUNT";

        writeAccountField(lineType, line.getName(), hit);
      }
    }
    catch(FormatException5 ex1) {}
  }

  /**
   * Crops a number to the configured width: a category keeps its leading characters, an account
   * keeps its trailing ones. For example, account "51004" with width 3 becomes "004".
   */
  private final void writeAccountField(String lineType, String field, SearchHit hit) throws IOException
  {
    BudgetSettings settings = super.context.getSettings();
    int limit = 0;

    if(field != null)
    {
      try
      {
        if(lineType.equals("CATEGORY"))
        {
          limit = settings.getCategoryWidth();
          field = field.substring(0, limit);
        }
        else if(lineType.equals("ACCOUNT"))
        {
          limit = settings.getAccountWidth();
          field = field.substring(field.length() - limit);
        }
      }
      catch(IndexOutOfBoundsException ioobe1) {} //Don't crop
    }

    writeField(field, hit);
  }

  private final void writeCategory(BudgetCategory category) throws IOException
  {
    try
    {
      Object pointer = null;

      for(int i = 0; i < categoryLines.size(); i++)
      {
        pointer = categoryLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(category, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
    catch(FormatException5 ex1) {}
  }

  /**
   * Writes nothing when the layout has no LEVEL_BREAK tag; there is no fallback layout.
   */
  private final void writeLevelBreak(BudgetCategory category) throws IOException
  {
    try
    {
      Object pointer = null;

      if(levelBreakLines.size() > 0)
      {
        for(int i = 0; i < levelBreakLines.size(); i++)
        {
          pointer = levelBreakLines.get(i);

          if(pointer instanceof String)
            write((String)pointer);
          else if(pointer instanceof SearchHit)
            writeBudgetField(category, (SearchHit)pointer);
          else if(pointer instanceof CharCycler)
            writeCycler((CharCycler)pointer);
        }

        newLine();
      }
    }
    catch(FormatException5 ex1) {}
  }

  /**
   * The range's current character only picks which shared counter is used; the character written
   * comes from that shared counter, seeded from the first range of its kind.
   */
  private final void writeCycler(CharCycler counter) throws IOException
  {
    if(counter.getCurrent() >= 'A' && counter.getCurrent() <= 'Z')
    {
      if(alphaCounter == null)
      {
        alphaCounter = new CharCycler(counter.getStart(), counter.getEnd());
      }

      // Only the first counter written after a level break advances, so with alpha and numeric
      // ranges on the same line, just one of them steps forward.
      if(resetCounters)
      {
        alphaCounter.nextChar();
        resetCounters = false;
      }

      write(alphaCounter.getCurrent() + "");
    }
    else if(counter.getCurrent() >= '0' && counter.getCurrent() <= '9')
    {
      if(numericCounter == null)
      {
        numericCounter = new CharCycler(counter.getStart(), counter.getEnd());
      }

      if(resetCounters)
      {
        numericCounter.nextChar();
        resetCounters = false;
      }

      write(numericCounter.getCurrent() + "");
    }
  }

  private final void writeContrChg(BudgetCategory category) throws IOException
  {
    Object pointer = null;
    boolean described = false;

    // Without a CONTR_CHG_LINE layout, the category is written with the plain category layout.
    if(contrChgLines.size() == 0)
      writeCategory(category);
    else
    {
      for(int i = 0; i < contrChgLines.size(); i++)
      {
        pointer = contrChgLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
        {
          String descr = category.describe();
          
          // Before the first field, the description is cut at its last ':' and stored back on the
          // category, so this field and later ones see the shortened text. For example "Charges:
          // 10%" becomes "Charges".
          if(descr != null && !described)
          {
            if(descr.lastIndexOf(':') != -1)
              descr = descr.substring(0, descr.lastIndexOf(':'));

            category.setDescription(descr.trim());
            described = true;
          }
          
          writeBudgetField(category, (SearchHit)pointer);
        }
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  private final void writeProdFringe(BudgetCategory category) throws IOException
  {
    Object pointer = null;

    // Without a PROD_FRINGE_LINE layout, the category is written with the plain category layout.
    if(prodFringeLines.size() == 0)
      writeCategory(category);
    else
    {
      for(int i = 0; i < prodFringeLines.size(); i++)
      {
        pointer = prodFringeLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
        {
          //DiscA/DiscB fringe columns are written with the fringe account number.

          SearchHit hit = (SearchHit)pointer;

          if(hit.getLabel().equals("DISCA_PROD_FRINGE") || hit.getLabel().equals("DISCB_PROD_FRINGE"))
            writeFringeField(category, hit);
          else
            writeBudgetField(category, (SearchHit)pointer);
        }
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  /**
   * Writes the category number padded to four with "0", then a four-wide account number. The
   * account number is the default "0001" unless a fringe account is set, in which case its last
   * accountWidth characters are used, or an empty string if it is shorter than that width.
   */
  private final void writeFringeField(BudgetCategory category, SearchHit hit) throws IOException
  {
    BudgetSettings settings = super.context.getSettings();
    String accountNo = "0001";

    if(settings.getFringeAccount() != null && !settings.getFringeAccount().equals(""))
    {
      String fringe = settings.getFringeAccount();
      fringe = fringe.trim();

      try
      {
        accountNo = fringe.substring(fringe.length() - settings.getAccountWidth());
      }
      catch(IndexOutOfBoundsException ioobe1)
      {
        accountNo = "";
      }
    }

    if(hit.getLabel().equals("DISCA_PROD_FRINGE"))
    {
      // DISCA pads with justification 1 and DISCB with justification 2, matching parseColumn's
      // left and right constants; a null name uses the default shown here.
      writePadded(category.getName() != null ? category.getName() : "    ",
                  1, 4, "0");
    }
    else if(hit.getLabel().equals("DISCB_PROD_FRINGE"))
    {
      writePadded(category.getName() != null ? category.getName() : "   0",
                  2, 4, "0");
    }
    else
      writeField(category.getName(), hit);
    
    // The account number is always right justified, with width 4 and "0" fill, whatever the hit's
    // own length and fill.
    writePadded(accountNo, 2, 4, "0");
  }

  /**
   * Used for total-fringe categories and rendered with the BUDGET_FRINGE_LINE items; it falls back
   * to the plain category layout when that tag is absent.
   */
  private final void writeAcctFringe(BudgetCategory category) throws IOException
  {
    try
    {
      Object pointer = null;

      if(budgetFringeLines.size() == 0)
        writeCategory(category);
      else
      {
        for(int i = 0; i < budgetFringeLines.size(); i++)
        {
          pointer = budgetFringeLines.get(i);

          if(pointer instanceof String)
            write((String)pointer);
          else if(pointer instanceof SearchHit)
            writeBudgetField(category, (SearchHit)pointer);
          else if(pointer instanceof CharCycler)
            writeCycler((CharCycler)pointer);
        }

        newLine();
      }
    }
    catch(FormatException5 ex1) {}
  }

  /**
   * Unlike the fringe and charge writers, the total writers print nothing when their tag is
   * missing.
   */
  private final void writeTotalAtl(BudgetCategory category) throws IOException
  {
    Object pointer = null;

    if(totalAtlLines.size() > 0)
    {
      for(int i = 0; i < totalAtlLines.size(); i++)
      {
        pointer = totalAtlLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(category, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  private final void writeTotalBtl(BudgetCategory category) throws IOException
  {
    Object pointer = null;

    if(totalBtlLines.size() > 0)
    {
      for(int i = 0; i < totalBtlLines.size(); i++)
      {
        pointer = totalBtlLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(category, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  private final void writeTotalAtlBtl(BudgetCategory category) throws IOException
  {
    Object pointer = null;

    if(totalAtlBtlLines.size() > 0)
    {
      for(int i = 0; i < totalAtlBtlLines.size(); i++)
      {
        pointer = totalAtlBtlLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(category, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  private final void writeGrandTotal(BudgetCategory category) throws IOException
  {
    Object pointer = null;

    if(grandTotalLines.size() > 0)
    {
      for(int i = 0; i < grandTotalLines.size(); i++)
      {
        pointer = grandTotalLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(category, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  /**
   * Accounts resolve their own labels instead of using writeBudgetField; DISC_CATEGORY takes the
   * owning category's number cropped to the category width.
   */
  private final void writeAccount(Account account) throws IOException
  {
    try
    {
      Object pointer = null;

      for(int i = 0; i < accountLines.size(); i++)
      {
        pointer = accountLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
        {
          SearchHit hit = (SearchHit)pointer;

          if(hit.getLabel().equals("ACCT_NO"))
            writeField(account.getName(), hit);
          else if(hit.getLabel().equals("DISC_CATEGORY"))
            writeAccountField("CATEGORY", account.getCategory().getName(), hit);
          else if(hit.getLabel().equals("DISC_ACCTNO"))
            writeAccountField("ACCOUNT", account.getName(), hit);
          else if(hit.getLabel().equals("DESCRIPTION"))
            writeField(account.describe(), hit);
          else if(hit.getLabel().equals("TOTAL"))
            writeAmount(account.getTotal(), hit);
        }
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
    catch(FormatException5 ex1) {}
  }

  /**
   * Falls back to the plain account layout when ACCT_FRINGE_LINE is absent; otherwise labels
   * resolve through writeBudgetField, so DISC_ACCTNO is cropped as an account.
   */
  private final void writeAccountFringe(Account account) throws IOException
  {
    Object pointer = null;

    if(acctFringeLines.size() == 0)
      writeAccount(account);
    else
    {
      for(int i = 0; i < acctFringeLines.size(); i++)
      {
        pointer = acctFringeLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(account, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  private final void writeDetail(DetailLine detail) throws IOException
  {
    try
    {
      Object pointer = null;

      for(int i = 0; i < detailLines.size(); i++)
      {
        pointer = detailLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
        {
          SearchHit hit = (SearchHit)pointer;

          // AMOUNT, XFACTOR and RATE map to rates 0, 1 and 2 and are written as raw numbers, while
          // TOTAL goes through the budget amount format.
          if(hit.getLabel().equals("ACCT_NO"))
            writeField(detail.getName(), hit);
          else if(hit.getLabel().equals("DESCRIPTION"))
            writeField(detail.describe(), hit);
          else if(hit.getLabel().equals("AMOUNT"))
            writeRawNumber(detail.getRate0(), hit);
          else if(hit.getLabel().equals("UNIT"))
            writeField(detail.getUnitLabel(0), hit);
          else if(hit.getLabel().equals("XFACTOR"))
            writeRawNumber(detail.getRate1(), hit);
          else if(hit.getLabel().equals("RATE"))
            writeRawNumber(detail.getRate2(), hit);
          else if(hit.getLabel().equals("TOTAL"))
            writeAmount(detail.getTotal(), hit);
        }
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
    catch(FormatException5 ex1) {}
  }

  private final void writeDetailFringe(DetailLine detail) throws IOException
  {
    Object pointer = null;

    // Falls back to the plain detail layout when DETAIL_FRINGE_LINE is absent; otherwise a detail
    // is not a BudgetCategory, so DISC_ACCTNO crops it as an account.
    if(detailFringeLines.size() == 0)
      writeDetail(detail);
    else
    {
      for(int i = 0; i < detailFringeLines.size(); i++)
      {
        pointer = detailFringeLines.get(i);

        if(pointer instanceof String)
          write((String)pointer);
        else if(pointer instanceof SearchHit)
          writeBudgetField(detail, (SearchHit)pointer);
        else if(pointer instanceof CharCycler)
          writeCycler((CharCycler)pointer);
      }

      newLine();
    }
  }

  /**
   * Writes a null value as empty text. A hit with length 0 is written as is; any other length is
   * padded with the hit's justification and fill character.
   */
  private final void writeField(String value, SearchHit hit) throws IOException
  {
    try
    {
      value = value == null ? "" : value;

      if(hit.getLength() != 0)
        writePadded(value, hit.getStart(), hit.getLength(), hit.getFormat());
      else
        write(value);
    }
    catch(FormatException5 ex1) {}
  }

  private final void writeAmount(double amount, SearchHit hit) throws IOException
  {
    try
    {
      // The amount is formatted with the format object BudgetUtil.buildPlainFormat(false, 0)
      // returns, then laid out like any other field.
      writeField(BudgetUtil.buildPlainFormat(false, 0).format(amount), hit);
    }
    catch(FormatException5 ex1) {}
  }

  private final void writeRawNumber(double number, SearchHit hit) throws IOException
  {
    try
    {
      // String concatenation of a double always shows a decimal part, so 3 is written as "3.0" and
      // 2.5 as "2.5".
      writeField(number + "", hit);
    }
    catch(FormatException5 ex1) {}
  }
}
