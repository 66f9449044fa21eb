/*
 * Runs a small text console inside a Swing frame for inspecting a workbook. The user types after
 * the ready> prompt and presses Enter, and the text typed since the prompt goes to runCommand.
 * parseCommand maps the first word to a CMD_ constant, and runCommand dispatches to a handler.
 * Each handler reads or changes the shared current sheet and current cell, or prints workbook
 * data. Per-cell and per-sheet commands print a message and return while their target is null, so
 * a cell or sheet command usually comes first. All output is inserted at the caret through write,
 * and promptOffset marks where the next command begins.
 */
package unnamed;

import unnamed.SpreadsheetPanel.GridTable;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class DebugWindow extends JFrame 
{
  /**
   * Holds both the echoed user input and all output; commands are read back out of it starting at
   * promptOffset.
   */
  public JTextArea outputArea = new JTextArea();
  public WorkBook workbook;

  /**
   * Changed only by changeCell; it stays null until a cell command succeeds.
   */
  public SpreadsheetCell currentCell;
  /**
   * Starts as the table passed to the constructor and is replaced by changeSheet.
   */
  public GridTable currentSheet;
  
  /**
   * Character offset just past the latest prompt; the text from here to the end of the area is the
   * command being typed.
   */
  public int promptOffset;
  
  /**
   * Codes that parseCommand returns; unknown words give -1.
   */
  public static final int CMD_HELP = 1;
  public static final int CMD_CELL = 2;
  public static final int CMD_SHEET = 3;
  public static final int CMD_ROWS = 4;
  public static final int CMD_COLS = 5;
  public static final int CMD_NUDGE = 6;
  public static final int CMD_TITLE = 7;
  public static final int CMD_EXIT = 8;
  public static final int CMD_FORMULA = 9;
  public static final int CMD_PARSED = 10;
  public static final int CMD_SHEETS = 11;
  public static final int CMD_RANGES = 12;
  public static final int CMD_ADD = 13;
  public static final int CMD_NAME = 14;
  public static final int CMD_ORIG = 15;
  public static final int CMD_SELECTION = 16;
  public static final int CMD_UNUSED = 17;
  public static final int CMD_STACK_ITEMS = 18;
  public static final int CMD_FORMATTING = 19;
  public static final int CMD_STACK = 20;
  public static final int CMD_FORMAT = 21;

  public DebugWindow(GridTable currentSheet, WorkBook workbook) 
  {
    this.workbook = workbook;
    this.currentSheet = currentSheet;
    
    try
    {
      getContentPane().setLayout(new BorderLayout());

      JScrollPane sPane = new JScrollPane(outputArea);
      
      getContentPane().add(sPane,BorderLayout.CENTER);
      
      // The frame is shown before the prompt is written, so the prompt lands in a visible area.
      setSize(500,500);
      setVisible(true);
      setTitle("debug window");
 
      write("ready>",false);
      // Captured right after the prompt is written, so the first command read excludes "ready>".
      promptOffset = outputArea.getCaretPosition();
      
      // Binding Enter in the text area's own input map replaces its usual newline insertion with
      // command execution.
      outputArea.getInputMap().put(KeyStroke.getKeyStroke(
              KeyEvent.VK_ENTER, 0, false), "enter");
      
      
      outputArea.getActionMap().put("enter", new AbstractAction() 
      {
         public void actionPerformed(ActionEvent e) 
         {
           try
           {
             // Reads from promptOffset to the end of the text. With the prompt ending at offset 6
             // in "ready>cell A1", this passes "cell A1". Any exception, including a bad offset
             // from getText, is printed instead of leaving the key handler.
             runCommand(outputArea.getText(promptOffset,outputArea.getText().length()-promptOffset));
             promptOffset = outputArea.getCaretPosition();
           }
           catch (Exception ex)
           {
             printLine(ex.toString());
           }
           finally
           {
             // The finally block prints a new prompt and moves promptOffset past it, so the next
             // command starts after that prompt even when this one failed.
             printLine("ready>");
             promptOffset = outputArea.getCaretPosition();
           }
         }
       });  
    
    }
    catch (Exception e)
    {
      // If building the window fails, the error is still shown and a prompt is written, so the
      // area can still be typed into.
      printLine(e.toString());
      printLine("ready>");
      promptOffset = outputArea.getCaretPosition();
    }
  }
  
  public final void runCommand(String command)
  {
    try
    {
      // Trimming here lets each handler strip a fixed keyword length with substring, as changeCell
      // does with substring(4) for "cell".
      command = command.trim();
      int cmd = parseCommand(command);  
    
      switch(cmd)
      {
        case CMD_HELP: printHelp(); break;
        case CMD_CELL: changeCell(command); break;
        case CMD_SHEET: changeSheet(command); break;
        case CMD_ROWS: showRowCount(); break;
        case CMD_COLS: showColumnCount(); break;
        case CMD_TITLE: showTitle(); break;
        case CMD_NUDGE: showNudgeList(); break;
        case CMD_EXIT: dispose(); break;
        case CMD_FORMULA: showFormula(); break;
        case CMD_PARSED: showParsed(); break;
        case CMD_SHEETS: showSheets(); break;
        case CMD_RANGES: showRanges(); break;
        case CMD_ADD: addSheet(command); break;
        case CMD_NAME: showName(command); break;
        case CMD_ORIG: printFormula(); break; 
        case CMD_SELECTION: printSelections(); break;
        case CMD_FORMATTING: showFormatting(); break;
        case CMD_STACK: showStack(); break;
        case CMD_FORMAT: showFormattedValue(); break;
 
        // Reached for -1 from parseCommand, and also for 0 or any code with no case here.
        default: printLine("invalid command. Try '?'"); break;
      }
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  public final int parseCommand(String s)
  {
    try
    {
      // The command word is everything up to the first space, or the whole string when there is
      // none; "sheet Data" gives "sheet".
      int spacePlace = s.indexOf(' ');
      if (spacePlace < 0)
        spacePlace = s.length();
      
      String temp = s.substring(0,spacePlace);
      
      // Matches are exact, so "format" and "formatting" are separate commands and "cells" is not
      // taken as "cell".
      if ( ( temp.equals("help") ) || ( temp.equals("?") ) )
        return CMD_HELP;

      if (temp.equals("cell"))
        return CMD_CELL;

      if (temp.equals("sheet"))
        return CMD_SHEET;

      if (temp.equals("rows"))
        return CMD_ROWS;

      if (temp.equals("cols"))
        return CMD_COLS;

      if (temp.equals("title"))
        return CMD_TITLE;

      if (temp.equals("nudge"))
        return CMD_NUDGE;

      if (temp.equals("parsed"))
        return CMD_PARSED;  

      if (temp.equals("formula"))
        return CMD_FORMULA;
      
      if (temp.equals("sheets"))
        return CMD_SHEETS;

      if (temp.equals("ranges"))
        return CMD_RANGES;
    
      if (temp.equals("add"))
        return CMD_ADD; 
      
      if (temp.equals("name"))
        return CMD_NAME; 
      
      if (temp.equals("orig"))
        return CMD_ORIG; 
    
      if (temp.equals("selection"))
        return CMD_SELECTION;

      if (temp.equals("format"))
        return CMD_FORMAT;
      
      if (temp.equals("formatting"))
        return CMD_FORMATTING;
      
      if (temp.equals("stack"))
        return CMD_STACK;
      
      if (temp.equals("exit"))
        return CMD_EXIT;
      
      if (temp.equals("quit"))
        return CMD_EXIT;
    
      return -1;
    }
    catch (DebugWindowException e)
    {
      // 0 matches no case in runCommand, so it also ends in the invalid-command message.
      return 0;
    }
  }
  
  public final void printFormula()
  {
    if (currentCell == null)
    {
      printLine("cell is null. Set cell before using this command.");
      return;
    }
    if (currentCell.getFormulas() == null)
    {
      printLine("formula is null");
      return;
    }
    // Prints the token list's toString in one line; showStack walks the same list one token per
    // line.
    printLine(currentCell.getFormulas().toString());
  }
  public final void printSelections()
  {
    if (currentSheet == null)
    {
      printLine("worksheet is null. Set worksheet before using this command.");
      return;
    }
    
    // Each range is printed as start row:column-end row:column, using the raw indexes from the
    // range objects.
    CellRange2[] selection = currentSheet.getSelections();
    
    if ( (selection == null) || (selection.length == 0) )
    {
      printLine("Either the selection is null or empty");
      return;
    }
    printLine("There are " + selection.length + " selections");
    int i;
    for (i=0;i < selection.length;i++)
    {
      printLine("Selection " + i + " " +
        selection[i].getStart().getRow() + ":" + selection[i].getStart().getColumn()
        + "-" + selection[i].getEnd().getRow() + ":" + selection[i].getEnd().getColumn());
    }
  }  
  
  public final void showName(String command)
  {
    if (workbook == null)
    {
      printLine("Something is wrong.  The workbook is null. Cannot complete command.");
      return;
    }

     
    // Skips the four characters of "name"; the rest is looked up as a defined name in the
    // workbook.
    String sheetName = command.substring(4).trim();
    if (sheetName.length() == 0)
    {
      printLine("Invalid syntax.  '?' for help");
      return;
    }

    DefinedName name = workbook.getDefinedNameObject(sheetName);
    if (name == null)
    {
      printLine("name " + sheetName + " does not exist.");
      return;
    }
    
    // Shows the name's calc text through getValue, then the row and column stored on it.
    printLine("Value: " + name.getValue());
    printLine("Row: " + name.getRow());
    printLine("Col: " + name.getCol());
     
    printLine("Used in " + name.getCellCount());
    // Lists each cell in the name's cells list as an index followed by row:col.
    Object[] nudgeList = name.cells.toArray();
    if (nudgeList == null)
    {
      printLine("no nudge list");
      return;
    }

    for (int i=0;i < nudgeList.length;i++)
    {
       printLine(i + " " + 
                 ((SpreadsheetCell) nudgeList[i]).getRow() + ":" +  
                 ((SpreadsheetCell) nudgeList[i]).getCol());
    }
  }
  
  public final void showSheets()
  {
    try
    {
      if (workbook == null)
      {
        printLine("Something is wrong.  The workbook is null. Cannot complete command.");
        return;
      }
      // Sheets are listed by index from 0 with their titles.
      printLine("number of worksheets is " + workbook.getSheetCount() );
 
      for (int i=0;i < workbook.getSheetCount(); i++)
      {
        printLine("" + i + ": " +  workbook.getSheetAt(i).getTitle());
      }
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  public final void showRowCount()
  {
    try
    {
      if (currentSheet == null)
      {
        printLine("worksheet is null. Set worksheet before using this command.");
        return;
      }
      printLine("number of rows is " + currentSheet.getRowCount() );
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }

  public final void showColumnCount()
  {
    try
    {
      if (currentSheet == null)
      {
        printLine("worksheet is null. Set worksheet before using this command.");
        return;
      }
      // The column count comes from the table model, as it does in changeCell's bounds check.
      printLine("number of columns is " + currentSheet.getModel().getColumnCount() );
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  public final void showTitle()
  {
    try
    {
      if (currentSheet == null)
      {
        printLine("worksheet is null. Set worksheet before using this command.");
        return;
      }
      printLine("title of this worksheet is " + currentSheet.getPanel().getTitle()); 
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }

  public final void addSheet(String command)
  {
    // Expects "add title rows cols". For "add Q1 10 5", sArg becomes "Q1 10 5", title "Q1", rows
    // 10 and cols 5. The title cannot contain a space. A line without cols fails at the second
    // indexOf check, because rows must be followed by a space.
    String sArg = command.substring(3).trim();
    if (sArg.length() == 0)
    {
      printLine("Invalid syntax.  '?' for help");
      return;
    }
    
    int end = sArg.indexOf(' ');
    if (end == -1)
    {
      printLine("Invalid syntax.  '?' for help");
      return;
    }
    
    String title = sArg.substring(0,end);
    sArg = sArg.substring(end).trim();
    end = sArg.indexOf(' ');
    if (end == -1)
    {
      printLine("Invalid syntax.  '?' for help");
      return;
    }
    
    int rows = 0;
    
    try
    {
      // A rows value that is not an integer ends the command with a message, and no sheet is
      // added.
      rows = Integer.parseInt(sArg.substring(0,end));
    }
    catch (Exception e)
    {
      printLine("Error converting rows to an integer. '?' for help.");
      return;
    }

    sArg = sArg.substring(end).trim();
    end = sArg.indexOf(' ');
    // cols may end the line, so when there is no further space the rest of the string is used;
    // anything after another space is ignored.
    if (end == -1)
      end = sArg.length();
    
    int cols = 0;
    
    try
    {
      cols = Integer.parseInt(sArg.substring(0,end));
    }
    catch (Exception e)
    {
      printLine("Error converting columns to an integer.  '?' for help.");
      return;
    }
    
    // The workbook and sheet checks come after parsing, so syntax errors are reported first.
    if (workbook == null)
    {
      printLine("Something is wrong.  The workbook is null. Cannot complete command.");
      return;
    }
    
    if (currentSheet == null)
    {
      printLine("worksheet is null. Set worksheet before using this command.");
      return;
    }
    
    // The new sheet goes in at the index that the current sheet's title resolves to in the
    // workbook.
    int currentSheetIndex = workbook.getSheetIndex(currentSheet.getPanel().getTitle());
    workbook.insertSheetWithSize(currentSheetIndex,title, rows, cols);
    printLine("worksheet " + title + " added");
  }
  
  public final void showNudgeList()
  {
    if (currentCell == null)
    {
      printLine("cell is null. Set cell before using this command.");
      return;
    }
    // Each dependent is printed on its own line. A cell shows as Title!Address, or as its address
    // alone when its sheet has no title. A CellVisitor is printed through its toString, and
    // anything else by its class.
    Object[] list = currentCell.getDependents();
    
    
    
    if ( (list == null) || (list.length == 0) )
    {
      printLine("nudge list is either null or empty.");
      return;
    }
    printLine("size: " + list.length);
    for (int i=0;i < list.length;i++)
    {
      if (list[i] == null)
        printLine("item is null");
      else if (list[i] instanceof SpreadsheetCell)
      {
        String title = ((SpreadsheetCell) list[i]).getSheet().getTitle();
        if (title != null)
          printLine(title + "!" + ((SpreadsheetCell) list[i]).getAddress());
        else
          printLine(((SpreadsheetCell) list[i]).getAddress());
      }
      else if (list[i] instanceof CellVisitor)
      {
        printLine("found an external callback:" + list[i].toString());
      }
      else
      {
        printLine("found god knows what: " + list[i].getClass());
      }      
    }
  }
  
  public final void showFormatting()
  {
    try
    {
      if (currentCell == null)
      {
        printLine("cell is null. Set cell before using this command.");
        return;
      }
      
      printLine("formatting for cell:");
      printLine("background color: " + currentCell.getFillColor());
      printLine("foreground color: " + currentCell.getTextColor());
      printLine("border: " + currentCell.getBorder());
      printLine("copy allowed? " + currentCell.getStyleBitsA());
      printLine("cut allowed? " + currentCell.getStyleBitsC());
      printLine("paste allowed? " + currentCell.getStyleBitsB());
      printLine("font: " + currentCell.getFont());
      printLine("forced string? " + currentCell.getIndent());
      printLine("Format String:");
      
      // A cell with no format of its own shows its value in its sheet's format, else in format 1,
      // as SpreadsheetCell.updateDisplayText does.
      FormatPattern fp = currentCell.getSheet().getFormatter(currentCell.getRow(), currentCell.getCol());
      // Only a missing sheet format falls back to format 1; the values printed below all come from
      // fp.
      if (fp == null)
        fp = FormatPattern.fromId(1);
      
      printLine("preformatted: " + fp.getType());
      printLine("currency char: " + fp.getLiteral());
      printLine("decimal char: " + fp.getDecimalSeparator());
      printLine("seperator char: " + fp.getThousandsSeparator());      
      printLine("format string: " + fp.toPatternString());
      printLine(" ");
      
      printLine("justification: " + currentCell.getValueType());
      printLine("max length: " + currentCell.getRotation());
      printLine("validation: " + currentCell.getAttribute());
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }  
  
  public final void showRanges()
  {
    if (currentCell == null)
    {
      printLine("cell is null. Set cell before using this command.");
      return;
    }
    // Each entry's start and end cells are printed as row:col-row:col.
    CellRange[] list = currentCell.getArrayFormulas();
    if ( (list == null) || (list.length == 0) )
    {
      printLine("range list is either null or empty.");
      return;
    }
    for (int i=0;i < list.length;i++)
    {
      printLine(list[i].startCell.getRow() + ":" + list[i].startCell.getCol() + "-" 
              + list[i].endCell.getRow() + ":"  + list[i].endCell.getCol());
    }
  }
  
  public final void showFormattedValue()
  {
    try
    {
      if (currentCell == null)
      {
        printLine("cell is null. Set cell before using this command.");
        return;
      }

      printLine(currentCell.getLastText());
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  public final void showFormula()
  {
    try
    {
      if (currentCell == null)
      {
        printLine("cell is null. Set cell before using this command.");
        return;
      }
      // Prints getRawText, the same text that DefinedName.recalculate passes back to setText.
      if (currentCell.getRawText() == null)
      {
        printLine("formula is null");
        return;
      }
      printLine(currentCell.getRawText());
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  public final void showParsed()
  {
    try
    {
      if (currentCell == null)
      {
        printLine("cell is null. Set cell before using this command.");
        return;
      }
      if (currentCell.getSharedFormulaTable() == null)
      {
        printLine("parsed contents is null");
        return;
      }
      // Prints the shared formula table's toString for the parsed command.
      printLine(currentCell.getSharedFormulaTable().toString());
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  // this just returns the orig list of the stack
  public final void showStack()
  {
    try
    {
      if (currentCell == null)
      {
        printLine("cell is null. Set cell before using this command.");
        return;
      }
      // Walks the token list that orig prints whole, showing each token's index, runtime class and
      // text.
      TokenList tokens = currentCell.getFormulas();
      if (tokens == null)
      {
        printLine("parsed contents is null");
        return;
      }
      printLine("stack:");
      for (int i=0;i < tokens.size();i++)
      {
        AbstractValue token = tokens.get(i);
        printLine("" + i + ":" + token.getClass() + ":" + token.toString());
      }
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  
  public final void changeSheet(String command)
  {
    // Skips the five characters of "sheet"; with nothing after the keyword, the command only
    // reports the current sheet's title.
    String sheetTitle = command.substring(5).trim();
    if (sheetTitle.length() == 0)
    {
      if (currentSheet == null)
        printLine("current table is null.");
      else
        printLine("current table is " + currentSheet.getPanel().getTitle());
      return;
    }
    
    if (workbook == null)
    {
      printLine("Something is wrong.  The workbook is null. Cannot complete command.");
      return;
    }
    // The sheet is looked up by title, and it must have a table before that table can become
    // current.
    if (workbook.getSheet(sheetTitle) == null)
    {
      printLine("Cannot find worksheet " + sheetTitle + ".  Try again." );
      return;
    }
    if (workbook.getSheet(sheetTitle).getTable() == null)
    {
      printLine("Cannot find internal table.  Cannot complete command.");
      return;
    }
    currentSheet = workbook.getSheet(sheetTitle).getTable();
    printLine("Changing worksheet to " + currentSheet.getPanel().getTitle());
  }
  
  public final void changeCell(String command)
  {
    // With no reference after "cell", only the current cell's address is printed, through
    // formatCellRef with both flags true.
    String cellRef = command.substring(4).trim();
    if (cellRef.length() == 0)
    {
      if (currentCell == null)
        printLine("current cell is null");
      else
        printLine("current cell is " + 
          DateValue.formatCellRef(currentCell.getRow(),currentCell.getCol(),true,true));
      return;
    }
    
    if (currentSheet == null)
    {
      printLine("worksheet is null. Set worksheet before using this command.");
      return;
    }
    
    CellReference2 addy = DateValue.parseCellRefOnly(cellRef);
    if (addy == null)
    {
      printLine("bad cell reference " + cellRef);
      return;
    }
    // A reference that names a sheet is refused; only the sheet command changes the current sheet.
    if (addy.getSheetName() != null)
    {
      printLine("change worksheets with the worksheet command. '?' for help");
      return;
    }
    // The row and column indexes must be below the current sheet's row count and its model's
    // column count.
    if (addy.getRow() >= currentSheet.getRowCount())
    {
      printLine("There are only " + currentSheet.getRowCount() + " rows on this worksheet");
      return;
    }
    if (addy.getColumn() >= currentSheet.getModel().getColumnCount())
    {
      printLine("There are only " + currentSheet.getModel().getColumnCount() + " columns on this worksheet");
      return;
    }
      
    // An empty model slot is reported and the current cell is kept. write without a newline
    // appends ", staying at ..." to the same output line.
    if (currentSheet.getModel().getValueAt(addy.getRow(),addy.getColumn()) == null)
    {
      printLine("cell " + addy.toString() + " is null");
      if (currentCell != null)
        write (", staying at " +
          DateValue.formatCellRef(currentCell.getRow(),currentCell.getCol(),true,true),false);
      return;
    }
    else
    {
      printLine("moving to " + addy.toString());
      // The model value is cast to SpreadsheetCell, so the slot must hold that type.
      currentCell = (SpreadsheetCell) currentSheet.getModel().getValueAt(addy.getRow(),addy.getColumn());
    }
  }
  
  public final void printLine(String line)
  {
    try
    {
      write(line,true);
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
  
  /**
   * replaceSelection inserts at the caret, replacing any selected text. The newline is written
   * before the text, so each printLine starts on a fresh line after whatever the user typed.
   */
  public final void write(String line, boolean addNewline)
  {  
    if (addNewline)
      outputArea.replaceSelection("\n");
    outputArea.replaceSelection(line);
  }
  
  public final void printHelp()
  {
    try
    { 
      // Inserted at the caret with no leading newline, unlike printLine.
      outputArea.replaceSelection(
      "Commands:\n" +
      "help - prints this\n" +
      "? - same as help\n" +
      "name theName - displays the defined name\n" +
      "selection - displays the selection ArrayList\n" +
      "sheet worksheetTitle - displays current or changes the current worksheet selection\n" +
      "rows - displays the number of rows on the current worksheet\n" +
      "cols - displays the number of columns on the current worksheet\n" +
      "title - displays the title of the current worksheet\n" +
      "add title rows cols - adds a worksheet\n" +
      "cell cellReference - display current or changes the current cell selection\n" +
      "nudge - displays the nudge list of the current cell\n" +
      "ranges - displays the range list of the current cell\n" +
      "formula - displays the formula in the current cell\n" +
      "formatting - displays the formatting in the current cell\n"  +
      "format - displays the formatted value in the current cell\n" +
      "orig - displays the original stack\n" +
      "parsed - displays the parsed contents\n" +
      "stack - displays the original stack as individual items\n" +
      "quit - quits this window\n" +
      "exit - same as quit\n");
    }
    catch (DebugWindowException e)
    {
     // ignore
    }
  }
}
