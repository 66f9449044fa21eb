package unnamed;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Tabbed workbook design that keeps each sheet in a tab.
 */
public class TabbedWorkbookView extends WorkbookView
{
   /** Tab pane */
   public JTabbedPane tabs = new JTabbedPane(); 

   /**
    * Returns the tab pane holding the sheets.
    *
    * @return JComponent the workbook view
    */
   @Override
   public final JComponent getView() {
      // The tab pane itself is the component that gets displayed.
      return tabs;
   }
   
   // Override SheetManager abstract
   @Override
   public final void insertSheet(SpreadsheetPanel panel, String title, int index) {    
      // An index above the tab count appends the tab at the end. The tab title and the panel title
      // are set to the same text.
      try
      {
         // Fix index if necessary
         if (index > tabs.getTabCount()) index = tabs.getTabCount();
         
         // Add table
         tabs.add(panel, title, index);
         // Update title if a worksheet is being added
         if (panel instanceof SpreadsheetPanel) 
             panel.setTitle(title);
      }
      catch(TabbedViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void closeSheet(int index) {
      try
      {
         // Save active index
         int activeIndex = getActiveIndex();
         
         // Remove existing table
         detachComponent(tabs.getComponentAt(index), false);
         tabs.removeTabAt(index);
         
         // Reset active index as appropriate
         if (tabs.getTabCount() > 0 && activeIndex > tabs.getTabCount()) 
             selectSheet(tabs.getTabCount()-1);
      }
      catch(TabbedViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void removeSheetByName(String title) {
      // Lookup is case-sensitive here, and -1 means no tab has this title.
      int index = getSheetIndex(title);
      if (index != -1) closeSheet(index);
   }
   
   // Override SheetManager abstract
   @Override
   public final int getSheetCount() 
   {
      try
      {
         return tabs.getTabCount();
      }
      catch(TabbedViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void renameSheet(int index, String title)  {
      // Get tab
      try
      {
         // Set new title
         tabs.setTitleAt(index, title);
         // The panel title is kept in step with the tab title.
         getSheet(index).setTitle(title);
      }
      catch(TabbedViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final String getSheetName(int index)  {
      try
      {
         return tabs.getTitleAt(index);
      }
      catch(TabbedViewException e)
      {
         return null;
      }
   }
   

    /**
     * Search for a sheet by name and retrieve its index within the workbook
     *
     * @return int The index of the sheet within the workbook or -1 if it's not found
     */
   @Override
   public final int getSheetIndex(String title)  {
      // Search tabs for worksheet
      for(int i=0; i < tabs.getTabCount(); i++) {
         // Exact, case-sensitive match, and the first matching tab wins.
         if (tabs.getTitleAt(i).equals(title)) return i;
      }
      
      // Return if not found
      return -1;
   }
   
   // Override SheetManager abstract
   @Override
   public final void selectSheet(int index) {
      try
      {
         tabs.setSelectedIndex(index);
      }
      catch(TabbedViewException e)
      {}
   }
   
   // Override SheetManager abstract
   @Override
   public final void selectSheet(String title) {
      // Get index of sheet
      int index = getSheetIndex(title);
      if (index != -1) selectSheet(index);
   }
   
   // Override SheetManager abstract
   @Override
   public final int getActiveIndex() {
      try
      {
         // JTabbedPane returns -1 when no tab is selected.
         return tabs.getSelectedIndex();
      }
      catch(TabbedViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final SpreadsheetPanel getActiveSheet() {
      try
      {
         int index = getActiveIndex();
         if (index == -1) return null;
         return getSheet(index);
      }
      catch(TabbedViewException e)
      {
         return null;
      }
   }
      
   // Override SheetManager abstract
   @Override
   public final SpreadsheetPanel getSheet(String title) {    
      try
      {
         // indexOfTab also matches the exact title and returns -1 when it is absent.
         int tab = tabs.indexOfTab(title);
         if (tab == -1) return null;
         return (SpreadsheetPanel)tabs.getComponentAt(tab);
      }
      catch(TabbedViewException e)
      {
         return null;
      }
   }
      
   // Override SheetManager abstract
   @Override
   public final SpreadsheetPanel getSheet(int index) {
      try
      {
         return (SpreadsheetPanel)tabs.getComponentAt(index);
      }
      catch(TabbedViewException e)
      {
         return null;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void tileFrames() {
   }
}
