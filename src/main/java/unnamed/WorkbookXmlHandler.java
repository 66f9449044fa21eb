/*
 * Builds a workbook from SAX events by keeping a stack with one entry per open element.
 * startElement hands each element's attributes to the workbook or to the object on top of the
 * stack, then pushes whatever object nested elements should write into. endElement pops that entry
 * first, so the top of the stack is then the enclosing element, which receives the collected text
 * of value, note and printarea elements. characters appends every text chunk to one shared buffer,
 * and only those three end tags reset it.
 */
package unnamed;

import java.io.CharArrayWriter;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  SAX content event handler for workbook, worksheets, and cell elements.
 */
public class WorkbookXmlHandler extends DefaultHandler
{
   /** Workbook instance currently being parsed */
   public WorkBook workbook;
   
   /** Text buffer */
   private CharArrayWriter textBuffer = new CharArrayWriter();
   
   /**
    * Holds one entry per open element, so nested handlers can peek to find the sheet, cell or
    * format they belong to.
    */
   private Stack elementStack = new Stack();
   
   /**
    * The given workbook receives the header, defined-name and sheet reads; sheets and cells reach
    * it through the objects those reads return.
    */
   public WorkbookXmlHandler(WorkBook workbook) {
      this.workbook = workbook;
   }

   @Override
   public void startElement(String uri, String localName, 
         String qName, Attributes attributes) throws SAXException {
      try
      {
         // A plain placeholder is pushed for elements that build no object, so the single pop in
         // endElement still pairs with this push.
         Object content = new Object();
         if (localName.equals("workbook")) {            
            workbook.readHeader(attributes);
            // Pushing the workbook itself makes it the parent seen by its nested elements.
            content = workbook;
         }
         else if (localName.equals("definedname")) {
            content = workbook.readDefinedName(attributes);
         }
         else if (localName.equals("sheet")) {
            // The object readSheet returns goes on the stack, so the cell, col, default, bracket
            // and note elements inside it look for a SpreadsheetPanel with peek.
            content = workbook.readSheet(attributes);
         }
         else if (localName.equals("note")) {
            Object element = elementStack.peek();
            if (element instanceof SpreadsheetPanel) {
               ((SpreadsheetPanel)element).loadAttributes(attributes);               
            }
         }
         else if (localName.equals("cell")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
   
               if (element instanceof SpreadsheetPanel) {
                  SpreadsheetPanel table = (SpreadsheetPanel)element;
                  SpreadsheetModel dataModel = (SpreadsheetModel)table.getTable().getModel();
                  // The parsed cell is pushed, so a nested format element finds a SpreadsheetCell
                  // on top of the stack.
                  content = dataModel.parseCell(attributes);
               }
            }
         }
         else if (localName.equals("format")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
               if (element instanceof SpreadsheetCell) {
                  SpreadsheetCell cell = (SpreadsheetCell)element;
                  // The format that readFormat returns is pushed, so font, border and formatstring
                  // elements nested inside it find a CellFormat on top.
                  content = cell.readFormat(attributes);
               }
               else if(element instanceof CellFormat) {
                  CellFormat format = (CellFormat)element;
                  // A format nested directly in another format only adds attributes to that outer
                  // CellFormat; a placeholder is pushed for it.
                  format.readAttributes(attributes);
               }
            }
         }
         else if (localName.equals("font")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
   
               if (element instanceof CellFormat) {
                  CellFormat format = (CellFormat)element;
                  format.readFont(attributes);
               }
            }
         }
         else if (localName.equals("border")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
               
               if (element instanceof CellFormat) {
                  CellFormat format = (CellFormat)element;
                  format.readBorder(attributes);
               }
            }
         }
         else if (localName.equals("formatstring")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
               
               if (element instanceof CellFormat) {
                  CellFormat format = (CellFormat)element;
                  format.readFormatString(attributes);
               }
            }
         }
         else if (localName.equals("bracket")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
               
               if (element instanceof SpreadsheetPanel) {
                  SpreadsheetPanel table = (SpreadsheetPanel)element;
                  SpreadsheetModel dataModel = 
                        (SpreadsheetModel)table.getTable().getModel();
                  dataModel.readFooter(attributes);
               }
            }
         }
         else if (localName.equals("col")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
               
               if (element instanceof SpreadsheetPanel) {
                  SpreadsheetPanel table = (SpreadsheetPanel)element;
                  SpreadsheetModel dataModel = 
                        (SpreadsheetModel)table.getTable().getModel();
                  dataModel.readAttributes(attributes);
            
               }
            }
         }
         else if (localName.equals("default")) {
            if (elementStack.size() > 0) {
               Object element = elementStack.peek();
               
               if (element instanceof SpreadsheetPanel) {
                  SpreadsheetPanel table = (SpreadsheetPanel)element;
                  SpreadsheetModel dataModel = 
                        (SpreadsheetModel)table.getTable().getModel();
                  // The row object from parseRow is pushed for whatever nests inside the default
                  // element.
                  content = dataModel.parseRow(attributes);
            
               }
            }
         }
         // Pushes the current content object for the nested elements
         elementStack.push(content);
      }
      catch(XmlParseException e)
      {
         
      }
   }
   
   @Override
   public void endElement(String uri, String localName, String qName)
                                                 throws SAXException
   {
      // The entry for the ending element is popped before anything else, so each peek below sees
      // its parent, such as the cell that encloses a value.
      Object content = null;
      
      if (elementStack.size() > 0)
         content = elementStack.pop();
      
      // Update workbook model content
      if (localName.equals("value")) {
         // The buffer may also hold whitespace from earlier sibling elements, since it is only
         // reset at these three end tags; trim drops that whitespace.
         String text = textBuffer.toString();
         if (elementStack.size() > 0) {
               // A value inside a definedname becomes its calculation and is recalculated; a value
               // inside a cell becomes the cell's text.
               if (elementStack.peek() instanceof DefinedName) {
                  ((DefinedName)elementStack.peek()).setCalcAndRecalculate(text.trim());
               }
                    
               else if (elementStack.peek() instanceof SpreadsheetCell) {
                  ((SpreadsheetCell)elementStack.peek()).setText(text.trim(), true);
            }
         }
         
         // Resetting here keeps this value's text out of the next value, note or printarea.
         textBuffer.reset();
      }
      else if (localName.equals("note")) {
         if (elementStack.peek() instanceof SpreadsheetPanel) {
            ((SpreadsheetPanel)elementStack.peek()).setTag(textBuffer.toString().trim());
         }         
         textBuffer.reset();
      }
      else if (localName.equals("printarea")) {
         if (elementStack.peek() instanceof SpreadsheetPanel) {
            SpreadsheetPanel sheet = (SpreadsheetPanel)elementStack.peek();
            
            // Parse print area values
            StringTokenizer tokens = new 
                  StringTokenizer(textBuffer.toString().trim(), ",");
            // Exactly four comma-separated integers are required; for example "0,0,10,5" becomes
            // setPrintArea(0, 0, 10, 5), and any other token count leaves the print area
            // unchanged.
            if (tokens.countTokens() == 4) {
               sheet.setPrintArea(Integer.parseInt(tokens.nextToken()), 
                                  Integer.parseInt(tokens.nextToken()),
                                  Integer.parseInt(tokens.nextToken()), 
                                  Integer.parseInt(tokens.nextToken()));
            }
         }
         textBuffer.reset();
      }
   }


   @Override
   public void characters(char[] ch, int start, 
                          int length) throws SAXException 
   {
      try
      {
         // A parser may split one text node into several calls, so each chunk is appended rather
         // than replacing what is already there.
         textBuffer.write(ch, start, length);
      }
      catch(XmlParseException e)
      {

      }
   }
}
