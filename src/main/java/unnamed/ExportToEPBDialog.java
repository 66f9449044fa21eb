/*
 * Shows a read-only export notice, then saves a copy of the currently selected budget to a file
 * the user picks. The constructor lays out a styled text pane, a status header and an OK/Cancel
 * bar, and copies the selected frame's budget through loadBudget, so the snapshot is taken when
 * the dialog is built, not when OK is pressed. OK disposes the dialog and opens a save chooser.
 * Its approveSelection checks the file filter, runs checkFilePath through checkSavePath, and saves
 * the copy only when that check returns 1. The static accessors let the anonymous chooser reach
 * the logger, the path check and the copied budget.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Array;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ExportToEPBDialog extends JDialog {

   /**
    * Shows noticeText; the constructor styles fixed character ranges of it.
    */
   private JTextPane textPane;
   private ButtonBarPanel buttonPanel;
   private ExportToEPBDialog.ExportStatusHeader headerPanel;
   /**
    * Shown in the pane and also handed to the header panel. The constructor styles it by fixed
    * offsets (0 to 99 and 101 to 175), so changing this text changes which words come out large
    * and bold.
    */
   public String noticeText = "You must run a complete Recalculation after exporting to Northwind Planner (NWP) "
      + EPBudgeting.COMPATIBLE_VERSION
      + " to ensure accuracy.\n\nDifferences between Reelplan Costing 7 and NWP "
      + EPBudgeting.COMPATIBLE_VERSION
      + "\n\nApplied Credits:\n\nIf you used Applied Credits to calculate a net total for this budget, "
      + "the Applied Credits and net total will not be exported to Reelplan Legacy or "
      + EPBudgeting.COMPATIBLE_VERSION
      + " because data positioned below the Grand Total are not permitted in these products. "
      + "For recipients of this export to retain the benefits and functionality of the Applied Credits feature, "
      + "please suggest they take advantage of our upgrade discount for Reelplan Costing 7 and direct "
      + "them to this upgrade link:https://shop.vendor.example/webstore";
   /**
    * Copy of the selected budget made by loadBudget; this copy, not the open budget, is what OK
    * saves.
    */
   private Report budget;
   /**
    * Shared by all instances and set once when the class loads; the chooser reaches it through
    * getLog.
    */
   private static LoggerManager.LoggerWrapper log;
   static {
      try {
         log = LoggerManager.getInstance().getLogger(ExportToEPBDialog.class.getName());
      } catch (DialogException e) {
         ;
      }

   }

   public ExportToEPBDialog(JFrame owner, boolean modal) {
      super(owner, modal);
      log.debug("ExportToEPBDialog(JFrame owner, boolean modal) constructor");
      this.setTitle("Status of Northwind Planner Data Conversion");
      this.setResizable(false);
      // A private StyleContext keeps these styles local to this document. textStyle inherits arial
      // 11 from default and raises it to 16 bold; heading2Style inherits from textStyle and drops
      // to 12 bold.
      StyleContext context = new StyleContext();
      DefaultStyledDocument document = new DefaultStyledDocument(context);
      this.textPane = new JTextPane(document);
      Style defaultStyle = context.getStyle("default");
      StyleConstants.setFontFamily(defaultStyle, "arial");
      StyleConstants.setFontSize(defaultStyle, 11);
      Style textStyle = context.addStyle("textStyle", defaultStyle);
      StyleConstants.setFontSize(textStyle, 16);
      StyleConstants.setBold(textStyle, true);
      Style heading2Style = context.addStyle("heading2Style", textStyle);
      StyleConstants.setFontSize(heading2Style, 12);
      StyleConstants.setBold(heading2Style, true);
      this.textPane.setMargin(new Insets(5, 5, 5, 5));
      this.textPane.setEditable(false);
      this.textPane.setBackground(Color.white);
      this.textPane.setPreferredSize(new Dimension(540, 220));
      // The text must be in place before the character attributes are set, because they only apply
      // to content already in the document.
      this.textPane.setText(this.noticeText);
      // The last argument false merges the style into the existing attributes. Characters 0 to 99
      // get textStyle and 101 to 175 get heading2Style; character 100 and everything after 175
      // keep the 11-point default.
      document.setCharacterAttributes(0, 100, textStyle, false);
      document.setCharacterAttributes(101, 75, heading2Style, false);
      JScrollPane scrollPane = new JScrollPane(this.textPane);
      // 20 is ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED.
      scrollPane.setVerticalScrollBarPolicy(20);
      JPanel panel = new JPanel();
      panel.setBorder(EPUI.createTitledBorder(""));
      panel.add(scrollPane);
      this.buttonPanel = new ButtonBarPanel();
      this.wireButtons();
      this.headerPanel = new ExportToEPBDialog.ExportStatusHeader(this.noticeText, this.textPane);
      Container contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(this.headerPanel, "North");
      contentPane.add(scrollPane, "Center");
      contentPane.add(this.buttonPanel, "South");
      // Puts the caret at the start so the pane opens scrolled to the top of the notice.
      this.textPane.setCaretPosition(0);
      // Needs a selected internal frame in the active pane. The budget is copied now, so edits
      // made while the dialog is open are not exported.
      this.loadBudget(BudgetAppState.getInstance().getStatusBar().activePane.getSelectedFrame().getBudget());
   }

   public void display() {
      try {
         // Packs to preferred sizes (the pane asks for 540x220) before centering, so the centered
         // position matches the final size.
         this.pack();
         EPUI.center(this);
         this.setVisible(true);
         log.info("showDialog is called in ExportToEPBDialog");
      } catch (DialogException e) {
         ;
      }

   }

   private final void wireButtons() {
      try {
         // OK closes this dialog first and shows the wait cursor (predefined cursor 3) on the main
         // frame. It then blocks in showSaveDialog until the chooser closes, and restores the
         // default cursor (0) after it returns.
         this.buttonPanel.getOkButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  ExportToEPBDialog.this.dispose();
                  EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), Cursor.getPredefinedCursor(3));
                  LayoutSettings settings = LayoutSettings.getInstance();
                  ValidatingFileChooser ivc = new ValidatingFileChooser() {
                     public void approveSelection() {
                        String newPath = this.getSelectedFileWithExtension().getAbsolutePath();

                        try {
                           // The chooser closes only when the filter accepts the path,
                           // checkSavePath returns 1 and the save succeeds. Otherwise it stays open for another choice.
                           if(!this.getFileFilter().accept(new File(newPath))) {
                              JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "This file has an invalid extension.", "Warning", -1);
                              ExportToEPBDialog.getLog().warn("This file has an invalid extension.");
                           } else if(ExportToEPBDialog.checkSavePath(ExportToEPBDialog.this, newPath) == 1) {
                              // checkFilePath has already deleted any existing file at this path.
                              // super.approveSelection runs only after save returns without
                              // throwing.
                              ExportToEPBDialog.getBudget(ExportToEPBDialog.this).save(new File(newPath), false, true);
                              super.approveSelection();
                           }
                        } catch (Exception ex) {
                           ex.printStackTrace(System.out);
                           ExportToEPBDialog.getLog().warn("The file could not be saved.");
                           JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "The file could not be saved.", "Warning", -1);
                        }

                     }
                  };
                  // With the accept-all filter off, the .epb filter added below is the one
                  // approveSelection tests.
                  ivc.setAcceptAllFileFilterUsed(false);
                  // Starts in the last save path, or in budgetsDir when none is stored.
                  ivc.setCurrentDirectory(new File(settings.getSavePath() != null?settings.getSavePath():AppDataSetup.budgetsDir));
                  ivc.addFileFilter(".epb", "Northwind Planner Files");
                  ivc.showSaveDialog(BudgetAppState.getInstance().getMainFrame());
                  EPBudgeting.setCursorRecursively(BudgetAppState.getInstance().getMainFrame(), Cursor.getPredefinedCursor(0));
               } catch (DialogException ex) {
                  ;
               }

            }
         });
         // Cancel only disposes; nothing is saved.
         this.buttonPanel.getCancelButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  ExportToEPBDialog.this.dispose();
               } catch (DialogException ex) {
                  ;
               }

            }
         });
      } catch (DialogException e) {
         ;
      }

   }

   /**
    * Decides whether newPath may be written. It returns 1 to go ahead (any existing file there has
    * been deleted), -2 when the user declined to overwrite, and -1 when the path was rejected or
    * is not writable. Only 1 leads to a save. Example: for an existing report.epb the user answers
    * Yes (0) and no open frame has that path as its title, so the file is deleted and 1 is
    * returned.
    */
   private final int checkFilePath(String newPath) throws Exception {
      File file = new File(newPath);
      // A parent folder that does not exist is reported with the invalid-character message and
      // rejected.
      if(!file.getParentFile().exists()) {
         String parentPath = file.getParentFile().getName();
         if(EPBudgeting.verbose) {
            System.out.println("parentPath = " + parentPath + ", fileName=" + file.getName() + ", fullpath=" + file.getPath());
         }

         log.warn("A filename can not have \\, /, :, *, ?, \", <, >, and | character.");
         JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "A filename can not have \\, /, :, *, ?, \", <, >, and | character.", "Warning", -1);
         return -1;
      } else {
         // status stays 0 (YES_OPTION) for a new file, so new files skip the prompt but still go
         // through the open-frame check.
         int status = 0;
         if(BudgetAppState.getInstance().getStatusBar().getFileMenu().isWritable(file, true)) {
            if(file.exists()) {
               // Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE. Yes
               // returns 0, No returns 1 and closing the box returns -1; any non-zero answer ends
               // in -2.
               status = JOptionPane.showConfirmDialog(BudgetAppState.getInstance().getMainFrame(), "This file already exists, do you want to overwrite it?", "Save As warning", 0, 3);
            }

            JInternalFrame[] iframes = BudgetAppState.getInstance().getDesktopPane().getAllFrames();
            if(iframes != null && Array.getLength(iframes) > 0 && status == 0) {
               // Refuses the path if an open internal frame's title equals it exactly, even when
               // the file does not exist yet.
               for(int i = 0; i < Array.getLength(iframes); ++i) {
                  if(iframes[i].getTitle().equals(file.getPath())) {
                     JOptionPane.showConfirmDialog(BudgetAppState.getInstance().getMainFrame(), file.getName() + " is currently open, unable to overwrite.", "Save As Warning", -1);
                     log.warn(file.getName() + " is currently open, unable to overwrite.");
                     return -1;
                  }
               }
            }

            if(status == 0) {
               String extension;
               // Matches on .epb anywhere in the name. The existing file is deleted before 1 is
               // returned, so the later save writes a new file.
               if(file.getName().indexOf(".epb") != -1) {
                  file.delete();
                  extension = null;
                  return 1;
               } else {
                  JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), file.getName() + " has an invalid budget file extension.", "Warning", -1);
                  log.warn(file.getName() + " has an invalid budget file extension.");
                  return -1;
               }
            } else {
               return -2;
            }
         } else {
            return -1;
         }
      }
   }

   /**
    * Builds a new Report(false) and fills it with copies of the source's collections and clones of
    * its settings, record and bit sets. A null source leaves an empty Report(false).
    */
   private final void loadBudget(Report budget) {
      this.budget = new Report(false);
      if(budget != null) {
         this.budget.setGroups(budget.copyItems(budget.getGroups()));
         this.budget.setCategories(budget.copyItems(budget.getCategories()));
         this.budget.setDefinedNames(budget.copyItems(budget.getDefinedNames()));
         this.budget.setUnits(budget.copyItems(budget.getUnits()));
         this.budget.setCurrencies(budget.copyItems(budget.getCurrencies()));
         // matchKeys pairs each source group key with the copied key whose group has the same
         // trimmed name, and remapKeys rewrites each copied defined name's groupId with it.
         // Example: source key G1 named Labor and copied key G7 named Labor give G1 to G7, so a
         // name with groupId G1 becomes G7.
         HashMap groups = budget.copyItems(budget.getGroupMap());
         HashMap groups1 = this.matchKeys(budget.getGroupMap(), groups);
         HashMap costs = budget.copyItems(budget.getDefinedNames());
         HashMap costs1 = this.remapKeys(costs, groups1);
         this.budget.setGroupMap(groups);
         // Replaces the defined names set earlier with the remapped copy.
         this.budget.setDefinedNames(costs1);
         this.budget.setLocations(budget.copyItems(budget.getLocations()));
         this.budget.setSets(budget.copyItems(budget.getSets()));
         this.budget.setCharges(budget.copyItems(budget.getCharges()));
         this.budget.setPageSettings((ReportPageSettings)budget.getPageSettings().clone());
         this.budget.setSettings((BudgetSettings)budget.getSettings().clone());
         this.budget.setRecord((BudgetRecord)budget.getRecord().clone());
         this.budget.setFringeIds((BitSet)budget.getFringeIds().clone());
         this.budget.setAccountIds((BitSet)budget.getAccountIds().clone());
         this.budget.setFlags((BitSet)budget.getFlags().clone());
         // The copied record gets the source budget's name added to its history and a creation
         // date of now.
         this.budget.getRecord().addHistory(budget.getBudgetName());
         this.budget.getRecord().setCreationDate(new Date());
         this.budget.setCurrencies(budget.copyItems(budget.getCurrencies()));
         this.budget.rebuildIndex();
         this.budget.setNotes(budget.copyItems(budget.getNotes(false)));
         this.budget.setShortcuts(budget.getShortcuts());
         this.budget.setPrintOptions(budget.getPrintOptions());
      }

   }

   // Points every defined name at the key of its group in the copied group map.
   private final HashMap remapKeys(HashMap costs, HashMap groupKeys) {
      // Changes the DefinedName objects in place and returns the same map. A name whose trimmed
      // groupId is not a key in groupKeys gets a null groupId.
      for(DefinedName name : (Collection<DefinedName>)costs.values()) {
         name.setGroupId((String)groupKeys.get(name.getGroupId().trim()));
      }

      return costs;
   }

   // Maps each key of the original groups to the key of the copied group with the same name.
   private final HashMap matchKeys(HashMap groups, HashMap _groups) {
      try {
         // Every source name is compared with every copied name, so the work grows with the
         // product of the two map sizes. The first copied group with an equal trimmed name wins. A
         // source group with no match is left out, so remapKeys gives its names a null groupId.
         HashMap x = new HashMap();
         Object[] set = groups.keySet().toArray();
         Object[] _set = _groups.keySet().toArray();
         String _data = null;
         Object t = null;
         Object tt = null;

         for(int i = 0; i < set.length; ++i) {
            String data = ((GroupData)groups.get(set[i])).getGroupName().trim();

            for(int j = 0; j < _set.length; ++j) {
               _data = ((GroupData)_groups.get(_set[j])).getGroupName().trim();
               if(data.equals(_data)) {
                  x.put(set[i], _set[j]);
                  break;
               }
            }
         }

         return x;
      } catch (DialogException e) {
         return null;
      }
   }

   public static LoggerManager.LoggerWrapper getLog() {
      return log;
   }

   /**
    * Static bridge used by the chooser's approveSelection. A DialogException becomes 0, which is
    * not 1, so no save happens.
    */
   public static int checkSavePath(ExportToEPBDialog dialog, String path) throws Exception {
      try {
         return dialog.checkFilePath(path);
      } catch (DialogException e) {
         return 0;
      }
   }

   public static Report getBudget(ExportToEPBDialog dialog) {
      return dialog.budget;
   }

   /**
    * Header shown above the notice. Its title adds the application status text, or is null if
    * reading that text throws a DialogException.
    */
   private class ExportStatusHeader extends ConversionStatusReport {

      public ExportStatusHeader(String text, JTextPane pane) {
         super(text, pane);
      }

      @Override
      public String getReportTitle() {
         try {
            return "Status of Northwind Planner Data Conversion for " + BudgetAppState.getInstance().getStatusText();
         } catch (DialogException e) {
            return null;
         }
      }
   }
}
