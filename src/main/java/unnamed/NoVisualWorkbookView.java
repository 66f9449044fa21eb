package unnamed;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Workbook view without a visual component; the worksheets
 * are only kept in a list.
 */
public class NoVisualWorkbookView extends WorkbookView
{
   /** Sheet storage */
   public ArrayList sheets = new ArrayList();
   /** Active sheet index */
   public int activeIndex = 0;
   
   // Override SheetManager abstract method
   @Override
   public final JComponent getView() {
      // This view has no component to display, so callers get null.
      return null;
   }
   
   // Override SheetManager abstract method
   @Override
   public final void insertSheet(SpreadsheetPanel panel, 
                                                         String title, 
                                                         int index) {
      // Fix index if necessary
      if (index > sheets.size()) index = sheets.size();
      
      // Add table
      if (panel instanceof SpreadsheetPanel) {
         // Only the upper bound was clamped above. The private overload also clamps a negative
         // index to 0. The panel title is set after the sheet is in the list.
         insertSheet(panel, index);
         panel.setTitle(title);
      } else {
         // panel is already typed SpreadsheetPanel, so this branch is reached only when panel is
         // null.
         throw new InvalidArgumentException("Only worksheets can be added " +
                                                         "when using NOVISUAL workbooks.");
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final void closeSheet(int index)  {
      try
      {
         removeSheetAt(index);
      }
      catch(NoVisualViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final void removeSheetByName(String title) {
      try
      {
         removeSheet(title);
      }
      catch(NoVisualViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final int getSheetCount() {
      try
      {
         return sheets.size();
      }
      catch(NoVisualViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final void renameSheet(int index, String title) {
      try
      {
         ((SpreadsheetPanel)sheets.get(index)).setTitle(title);
      }
      catch(NoVisualViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final String getSheetName(int index) {
      try
      {
         return ((SpreadsheetPanel)sheets.get(index)).getTitle();
      }
      catch(NoVisualViewException e)
      {
         return null;
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final int getSheetIndex(String title)  {
      try
      {
         return indexOfSheet(title);
      }
      catch(NoVisualViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final void selectSheet(int index) {
      // Get table component
      Component c = (Component)sheets.get(index);

      // Search up for top level internal frame
      while (c != null) {
         // Walks up the parents until an internal frame is found. If none is found, c ends as null
         // and the loop exits.
         c = c.getParent();
         if (!(c instanceof JInternalFrame)) continue;
         
         // Activate internal frame
         JInternalFrame br = (JInternalFrame)(c);
         try { 
            br.setSelected(true);
            br.getRootPane().requestFocus();
            // With an enclosing frame, activeIndex changes only when the selection was not
            // vetoed.
            activeIndex = index;
         } catch (PropertyVetoException pve) { }
         break;
      }
      if (c == null) activeIndex = index;
   }
   
   // Override SheetManager abstract method
   @Override
   public final void selectSheet(String title) {
      int index = indexOfSheet(title);
      if (index != -1) selectSheet(index);
   }
   
   // Override SheetManager abstract method
   @Override
   public final int getActiveIndex() {
      // Starts at 0 even before any sheet is inserted.
      return activeIndex;
   }
   
   // Override SheetManager abstract method
   @Override
   public final SpreadsheetPanel getActiveSheet() {
      try
      {
         // With no sheet in the list there is no active sheet, reported as null.
         if (sheets.isEmpty()) return null;
         return getSheet(getActiveIndex());
      }
      catch(NoVisualViewException e)
      {
         return null;
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final SpreadsheetPanel getSheet(String title) {
      try
      {
         for(int i=0; i < sheets.size(); i++) {
            // Sheets with a null title are skipped. Titles match ignoring case.
            if (((SpreadsheetPanel)sheets.get(i)).getTitle()!=null&&((SpreadsheetPanel)sheets.get(i)).getTitle().equalsIgnoreCase(title))
               return (SpreadsheetPanel)sheets.get(i);
         }
         return null;
      }
      catch(NoVisualViewException e)
      {
         return null;
      }
   }

   // Override SheetManager abstract method
   @Override
   public final SpreadsheetPanel getSheet(int index) {
      try
      {
         return (SpreadsheetPanel)sheets.get(index);
      }
      catch(NoVisualViewException e)
      {
         return null;
      }
   }
   
   // Override SheetManager abstract method
   @Override
   public final void tileFrames() {
   }

   // Inserts the sheet into the list of sheets
   private final void insertSheet(SpreadsheetPanel panel, int index) {
      if (index < 0) index = 0;
      if (index > sheets.size()) index = sheets.size();
      sheets.add(index, panel);
   }
   
   // Finds the index of the worksheet with the provided name
   private final int indexOfSheet(String title) {
      try
      {
         for(int i=0; i < sheets.size(); i++) {
            // Titles match ignoring case, and the first match wins. -1 means no sheet matched.
            if (getSheet(i).getTitle() != null && getSheet(i).getTitle().equalsIgnoreCase(title))
               return i;
         }
         return -1;
      }
      catch(NoVisualViewException e)
      {
         return 0;
      }
   }
   
   // Removes the sheet from the list of sheets
   private final void removeSheetAt(int index) {
      // On a non-empty list, an out-of-range index is clamped to the first or last sheet.
      if (index < 0) index = 0;
      if (index >= sheets.size()) index = sheets.size() - 1;
      // The sheet is detached before it leaves the list.
      detachComponent((SpreadsheetPanel)sheets.get(index), true);
      sheets.remove(index);
      if (activeIndex > index || activeIndex >= sheets.size()) activeIndex = Math.max(0, activeIndex - 1);
   }
   
   // Removes the sheet with the given title from the list
   private final void removeSheet(String title) {
      int index = indexOfSheet(title);
      // An unknown title removes nothing.
      if (index != -1) {
         removeSheetAt(index);
      }
   }
}
