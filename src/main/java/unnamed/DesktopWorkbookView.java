package unnamed;

import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;

/**
 * Workbook view that shows each sheet in an internal frame
 * of a desktop pane.
 */
public class DesktopWorkbookView extends WorkbookView
{
   /** Desktop pane */
   public JDesktopPane desktop = new JDesktopPane();
   /** Internal frames */
   public ArrayList frames = new ArrayList(100);

   // Override SheetManager abstract
   @Override
   public final JComponent getView() {
      return desktop;
   }
   
   // Override SheetManager abstract
   @Override
   public final void insertSheet(SpreadsheetPanel panel, 
                                               String title, int index) {
      // Fix index if necessary
      if (index > frames.size()) index = frames.size();
      
      // Create frame and set default size/location/visibility
      SheetFrame frame = new SheetFrame(title, true, true, true, true);
      // Every new frame starts at 300 by 200 pixels. Only tileFrames later moves it away from the
      // desktop origin.
      frame.setSize(300, 200);
      frame.setVisible(true);

      // Add table
      frame.getContentPane().add(panel);

      // Add frame to the list
      insertFrame(frame, index);
      // The frame goes into the list and into the desktop at the same index, so list order follows
      // insertion order.
      desktop.add(frame, index);
      
      // Update title if a worksheet is being added
      if (panel instanceof SpreadsheetPanel) 
          panel.setTitle(title);
   }
   
   // Override SheetManager abstract
   @Override
   public final void closeSheet(int index) {
      try
      {
         SheetFrame frame = getFrameAt(index);
         // The desktop manager takes the frame off the desktop before the list entry is dropped.
         desktop.getDesktopManager().closeFrame(frame);
         removeFrameAt(index);
      }
      catch(DesktopViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void removeSheetByName(String title) {
      SheetFrame frame = findFrameByTitle(title);
      if (frame != null)
          desktop.getDesktopManager().closeFrame(frame);
      removeFrame(title);
   }
   
   // Override SheetManager abstract
   @Override
   public final int getSheetCount() 
   {
      try
      {
         return frames.size();
      }
      catch(DesktopViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void renameSheet(int index, String title)  {
      try
      {
         // Get tab
         SheetFrame frame = getFrameAt(index);

         // Set new title
         frame.setTitle(title);
         getSheet(index).setTitle(title);
      }
      catch(DesktopViewException e)
      {
         
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final String getSheetName(int index)  {
      try
      {
         return getFrameAt(index).getTitle();
      }
      catch(DesktopViewException e)
      {
         return null;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final int getSheetIndex(String title) {
      try
      {
         // Titles match ignoring case. A title no frame carries gives -1.
         return indexOfFrame(findFrameByTitle(title));
      }
      catch(DesktopViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void selectSheet(int index) {
      SheetFrame frame = getFrameAt(index);
      try {
         // The selection may be vetoed by a listener, and the veto is only printed.
         frame.setSelected(true);
      }
      catch (PropertyVetoException e) {
         e.printStackTrace();
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final void selectSheet(String title) {
      int index = getSheetIndex(title);
      // -1 means no frame has this title, so nothing is selected.
      if (index != -1) selectSheet(index);
   }

   // Override SheetManager abstract
   @Override
   public final int getActiveIndex() {
      try
      {
         // When no frame is selected there is no active sheet, reported as -1.
         if (desktop.getSelectedFrame() == null) return -1;
         return indexOfFrame((SheetFrame)desktop.getSelectedFrame());
      }
      catch(DesktopViewException e)
      {
         return 0;
      }
   }
   
   // Override SheetManager abstract
   @Override
   public final SpreadsheetPanel getActiveSheet() {
      try
      {
         if (getActiveIndex() == -1) return null;
         return getSheet(getActiveIndex());
      }
      catch(DesktopViewException e)
      {
         return null;
      }
   }
      
   // Override SheetManager abstract
   @Override
   public final SpreadsheetPanel getSheet(String title) {
      try
      {
         if (findFrameByTitle(title)==null)return null;      
         SheetFrame frame = findFrameByTitle(title);      
         if (frame != null) 
            return (SpreadsheetPanel)frame.getContentPane().getComponent(0);
         return null;
      }
      catch(DesktopViewException e)
      {
         return null;
      }
   }
      
   // Override SheetManager abstract
   @Override
   public final SpreadsheetPanel getSheet(int index) {
      try
      {
         SheetFrame frame = getFrameAt(index);
         if (frame != null) 
            return (SpreadsheetPanel)frame.getContentPane().getComponent(0);
         return null;
      }
      catch(DesktopViewException e)
      {
         return null;
      }
   }

   // Override SheetManager abstract
   @Override
   public final void tileFrames() 
   {
      try
      {
         int column=0, step=0;
         // Walks from the last frame to the first and skips iconified frames. Each visible frame
         // moves 20 pixels down and right of the one before it. After every 10 frames, x shifts
         // another 80 pixels, and the shift wraps after 3 columns. For example, step 12 is in
         // column 1, so x = 80 + 2*20 = 120 and y = 2*20 = 40. Only the location changes; width
         // and height are kept.
         for(int i=frames.size()-1; i>=0; i--) {
            if (!((SheetFrame)frames.get(i)).isIcon()) {
               Rectangle r = ((SheetFrame)frames.get(i)).getBounds();
               r.x = column * 80 + (step % 10) * 20;
               r.y = (step % 10) * 20;
               ((SheetFrame)frames.get(i)).setBounds(r);
               step++;
               if ((step % 10) == 0) {
                  column++;
                  column = column % 3;
               }
            }
         }
      }
      catch(DesktopViewException e)
      {
         
      }
   }

   // Finds the frame whose Title matches that provided
   private final SheetFrame findFrameByTitle(String title) {
      try
      {
         for(int i=0; i < frames.size(); i++) {
            // The comparison ignores case, and the first match in list order wins.
            if (title.equalsIgnoreCase(((SheetFrame)frames.get(i)).getTitle()))
                return (SheetFrame)frames.get(i);
         }
         return null;
      }
      catch(DesktopViewException e)
      {
         return null;
      }
   }   

   // Returns the frame at the provided index, if any
   private final SheetFrame getFrameAt(int index) {
      try
      {
         return (SheetFrame)frames.get(index);
      }
      catch(DesktopViewException e)
      {
         return null;
      }
   }
   
   // Returns the index of the provided frame within the list, if any
   private final int indexOfFrame(SheetFrame f) {
      try
      {
         for(int i=0; i < frames.size(); i++) {
            // Frames are compared by identity, not by equals.
            if (f == (SheetFrame)frames.get(i)) return i;
         }
         return -1;
      }
      catch(DesktopViewException e)
      {
         return 0;
      }
   }
   
   // Inserts the table into the list of frames
   private final void insertFrame(SheetFrame frame, int index) {
      // Clamps the index to 0..size, so an out-of-range index inserts at the front or at the end.
      if (index < 0) index = 0;
      if (index > frames.size()) index = frames.size();
      frames.add(index, frame);
   }

   // Removes the table at the given index from the list of frames
   private final void removeFrameAt(int index) {
      if (index < 0) index = 0;
      // On a non-empty list, an index past the end removes the last frame and a negative index
      // removes the first.
      if (index >= frames.size()) index = frames.size() - 1;
      
      // Detach the frame before removing it from the list
      detachComponent((SheetFrame)frames.get(index), true);
      frames.remove(index);
   }

   // Removes the frame with the given title from the list
   private final void removeFrame(String title) {
      try
      {
         int index = indexOfFrame(findFrameByTitle(title));
         if (index != -1) frames.remove(index);
      }
      catch(DesktopViewException e)
      {
         
      }
   }
   
   // Internal class defining internal frames for use in the desktop pane
   class SheetFrame extends LicensedInternalFrame
   {
      /** Initial size */
      public Rectangle initialBounds = getBounds();

      /** Constructor */
      public SheetFrame(String title, boolean resizable, 
                    boolean closable, boolean maximizable, 
                    boolean iconifiable) 
      {
         // Field initializers run after the superclass constructor returns. initialBounds
         // therefore records the bounds before insertSheet applies 300 by 200.
         super(title, resizable, closable, maximizable, iconifiable);
      }
      
      /** Initial size */
      public final Rectangle getInitialBounds() {
         return initialBounds;
      }
      
      /**
       * Bring the component to the front of the container.
       */
      @Override
      public void moveToFront()
      {
         try
         {
            super.moveToFront();
            // Focus goes to the sheet panel when there is one, otherwise to the frame itself.
            if (this.getContentPane().getComponentCount() < 1)
                this.requestFocus();
            else
                this.getContentPane().getComponent(0).requestFocus();
         }
         catch(DesktopViewException e)
         {
            
         }
      }
   }
}
