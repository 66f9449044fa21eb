package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An internal frame that displays a spreadsheet panel below a toolbar.
 */

 public class BudgetFrame extends BudgetSheetFrame {

   private FormulaBarPanel toolbar;

   /**
  * Constructor
  * @param label
  * @param frameType
  */
   public BudgetFrame(String label, int frameType) {
     super(label,frameType);
     worksheetManager = app.getSecondPanel();
     // The sheet is created and fetched under the frame label, so the label is also the sheet's
     // name. Closing removes it by that name.
     worksheetManager.insertSheetWithSize(2,label,100,50);
     initialize(worksheetManager.getSheet(label),label,frameType);
   }

   /**
  * Constructor
  * @param sheet
  * @param label
  * @param frameType
  */
   public BudgetFrame(SpreadsheetPanel sheet, String label, int frameType) {
     super(label,frameType);
     // The given sheet is not inserted into the manager here, yet closing still removes a sheet
     // named by label.
     worksheetManager = app.getSecondPanel();
     initialize(sheet, label, frameType);
   }

   /**
  * Initialize
  * @param arg0
  * @param arg1
  * @param arg2
  */
   private final void initialize(SpreadsheetPanel arg0, String arg1, int arg2) {
     try {
       // Set up main references
       this.label = arg1;
       this.frameType = arg2;
       this.sheet = arg0;
       this.desktop = app.getDesktopPane();

       // Popup menus are installed before the sheet is placed in the content pane.
       loadContent();

       // Clean up
       setClosable(true);
       setSize(900, 550);
       // Captured after setSize, so it reflects the 900 x 550 size.
       savedBounds = getBounds();
       // Establish Frame Offset for next child frame.
       app.increaseOffsetY(1);
       toolbar = new FormulaBarPanel(arg0);
       JComponent content = (JComponent) this.getContentPane();
       content.setLayout(new BorderLayout());
       content.add(toolbar, BorderLayout.NORTH);
       content.add(sheet, BorderLayout.CENTER);
       // Handle activation and closing of this frame
       addInternalFrameListener(new BudgetFrameListener());
     } catch (BudgetFrameException ex) {
       throw new IllegalStateException("Could not set up the budget frame", ex);
     }
   }

   /**
  * Installs the popup menus of the sheet
  */
   @Override
   public void loadContent() {
     try {

       sheet.installMainPopupMenu();
       sheet.installColumnPopupMenu();
       sheet.installRowPopupMenu();
     } catch (BudgetFrameException ex) {
       throw new IllegalStateException("Could not install the popup menus of the sheet", ex);
     }
   }

   /**
  * Listener handling activation and closing of the frame
  */
   class BudgetFrameListener extends InternalFrameAdapter {
     public BudgetFrameListener() {
     }

     public void internalFrameActivated(InternalFrameEvent e) {
       String ttl = ((JInternalFrame)e.getSource()).getTitle();

       app.setActiveApp(frameType);

       // Keep these two calls before setFocusedFrame.
       BudgetFrame.this.saveColumnLayout();
       BudgetFrame.this.captureTemplate();
       controller.setFocusedFrame(sheet);

       sheet.requestFocus();
       app.setFormPane(sheet);

       if (EPBudgeting.verbose) System.out.println(ttl+ " Activated");
     }

     public void internalFrameDeactivated(InternalFrameEvent e) {
     }

     public void internalFrameClosing(InternalFrameEvent e) {
       try {
         // Undoes the offset added in initialize.
         app.decreaseOffsetY(1);
         app.getStatusBar().hideMenusWhenEmpty();
       } catch (BudgetFrameException ex) {
       }
     }

     public void internalFrameClosed(InternalFrameEvent e) {
       try {
         // Be sure to remove this sheet from SecondPanel
         worksheetManager.removeSheetByName(label);
       } catch (BudgetFrameException ex) {
       }
     }
   }

   /**
    * This frame has no column identifier.
  * @return null
  */
   @Override
   public Object getColumnIdentifier() {
   return null;}

 }
