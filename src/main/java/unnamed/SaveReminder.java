package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Date;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Autosave implementation class
 */
public class SaveReminder implements ActionListener {

  /**
   * Used when the AutosaveDelay property is missing or blank.
   */
  private long delayMinutes = 10; // minutes
  private int minuteMillis = 60000; // 60000 millisec = 1 minute
  private Timer timer = null;
  private BudgetAppState mainWindow = BudgetAppState.getInstance();
  private static LoggerManager.LoggerWrapper log;

  static {
    try {
      log = LoggerManager.getInstance().getLogger(SaveReminder.class.getName());
    } catch (SaveReminderGuardException ex) {
    }
  }

  /**
   * Creates an SaveReminder instance and configures its autosave
   * parameters, based on application configuration file
   */
  public SaveReminder() {
    logMessage("Save Reminder starts");
    log.info("Save Reminder starts");


    // get autosave properties
    EPProperties props = EPProperties.getInstance();
    String delayCS = props.getProperty("AutosaveDelay");
    if (delayCS != null && delayCS.trim().length() > 0) {
      // A non-numeric value, including one with surrounding spaces, throws NumberFormatException
      // out of the constructor.
      delayMinutes = Integer.parseInt(delayCS);
    }
    // Repeating timer. For example, a 15-minute delay gives 900000 ms. Delays above 35791 minutes
    // overflow int.
    timer = new Timer((int) delayMinutes * minuteMillis, this);
    timer.start();
  }

  /**
   * Delegate method for the one declared in ActionListener
   * @param e an ActionEvent object
   */
  public void actionPerformed(ActionEvent e) {
    logMessage("Launching autosave");
    log.info("Launching autosave");
    EPBudgeting.setCursorRecursively(mainWindow.getMainFrame(), Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // check if we have opened editors
    BudgetMenuBar stati = mainWindow.getStatusBar();
    Object aSheet = null;
    JDesktopPane desktop = mainWindow.getDesktopPane();
    // The loop below selects each modified frame in turn, so the user's selection is saved here
    // and restored afterwards.
    JInternalFrame activeFrame = desktop.getSelectedFrame();
    JInternalFrame[] allFrames = desktop.getAllFrames();
    int size = allFrames.length;
    if (allFrames != null && size > 0) {
      for (int i = 0; i < size; i++) {
        if (allFrames[i] instanceof BudgetInternalFrame) {
          BudgetInternalFrame elem = (BudgetInternalFrame) allFrames[i];
          try {
            if (elem.getBudget().isModified()) {
              // The frame being prompted for is brought to the front before its dialog appears.
              elem.setSelected(true);
              ;
            } else {
              continue;
            }
          } catch (PropertyVetoException ex) {
            MessageUtil.showWarningDialog(this.mainWindow.getMainFrame(), "SaveReminder", "101", "Error selecting active frame");
            log.error("Error selecting active frame -> SaveReminder - [Error- 101]");
          }
          if (elem != null) {
            File actBudget = new File(elem.getBudget().getFilePath());
            // save only if writable and modified
            if (!stati.getFileMenu().isWritable(actBudget, false) || !elem.getBudget().isModified())
              continue;
            else {
              // retrieve minutes since last save
              int minutes = 0;
              if (actBudget.exists()) {
                long fileTime = actBudget.lastModified();
                Date currentTime = new Date();
                // Whole minutes since the file was last written, plus one, so any existing file
                // gives at least 1 and 0 means never saved. For example, 25 min 30 s gives 26.
                minutes = (int) ((currentTime.getTime() - fileTime) / minuteMillis) + 1;
                // Long division. With a 10-minute delay the threshold is 3, so a prompt appears
                // only once 4 or more minutes have passed.
                if ((delayMinutes / 3) < minutes)
                  promptSave(elem, stati, minutes, actBudget.getPath());
              } else
                promptSave(elem, stati, minutes, actBudget.getPath());
            }
          }
        }
      } // end for loop
      // Restores the frame that was selected before the pass, unless it is already selected.
      if (activeFrame != null && !activeFrame.isSelected()) {
        try {
          activeFrame.setSelected(true);
        } catch (PropertyVetoException ex) {
          MessageUtil.showWarningDialog(this.mainWindow.getMainFrame(), "SaveReminder", "101", "Error selecting active frame");
          log.error("Error selecting active frame -> SaveReminder - [Error- 101]");
        }
      }
    } // end conditional

    EPBudgeting.setCursorRecursively(mainWindow.getMainFrame(), Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    logMessage("Process autosave");
    logMessage("Done autosave");
    log.info("Done autosave");
  }

  /**
   * Displays a prompt to the user when allowed save occurs.
   * @param sheet a BudgetInternalFrame instance that references the
   *                               budget object currently loaded in a sheet
   *                               window.
   * @param mb a BudgetMenuBar instance, whose FileMenu instance contain
   *           logic required to alter state of budget objects currently
   *           open in sheet windows
   * @param minutes an int value denoting the minutes that have elapsed
   *                since the sheet was last saved to file.
   * @param fileName a String referring to a budget file located somewhere
   *                 on the disk.
   */
  private final void promptSave(BudgetInternalFrame sheet, BudgetMenuBar mb, int minutes, String fileName) {
    try {
      // Stopped while the modal dialog is open so ticks cannot stack up. restart then begins a
      // full new delay from the user's answer.
      timer.stop();
      String msg = "";

      if (sheet.getBudget().isReadOnly()) {
        // After 120 minutes the exact count is dropped from the message.
        if (minutes > 120)
          msg = "It has been a while since you last saved this budget. It is marked as a read-only. \n";
        else if (minutes > 0)
          msg = "It has been " + minutes + " minutes since you last saved this budget. It is marked as a read-only. \n";
        else
          msg = "This new file has not been saved. It is marked as a read-only. \n";
        // Read-only budgets are offered Save As, not an in-place save.
        msg = msg + "Do you want to save the budget under a different name to prevent the loss of your changes?";
      } else {
        if (minutes > 120)
          msg = "It has been a while since you last saved this budget, \n";
        else if (minutes > 0)
          msg = "It has been " + minutes + " minutes since you last saved this budget, \n";
        else
          msg = "This new file has not been saved, \n";

        // read name of sheet from local variable fileName
        fileName = (fileName.indexOf("nowhere path") != -1) ? sheet.getBudget().getFileName() : fileName;

        msg = msg + "Do you want to save " + fileName + " now?";
      }

      int option = JOptionPane.showConfirmDialog(mainWindow.getDesktopPane(), msg, "Save Reminder", JOptionPane.YES_NO_OPTION);
      if (option == JOptionPane.YES_OPTION) {
        // check if sheet was never saved
        boolean neverSaved = minutes <= 0;
        boolean untitled = neverSaved && sheet.getBudget().getFileName().toLowerCase().equals("None");
        if (neverSaved && untitled) {
          // ignore in this case
        } else {
          // do save
          if (sheet.getBudget().isReadOnly())
            mb.getFileMenu().saveBudgetAs(sheet, sheet.getBudget());
          else
            mb.getFileMenu().saveBudget(sheet.getBudget());
        }
      }
      timer.restart();
    } catch (SaveReminderGuardException ex) {
    }
  }

  /**
   * Permanently stops AutoSave functions in this application
   */
  public void stopReminder() {
    // The timer is dropped afterwards, so this instance cannot be restarted; a new SaveReminder is
    // needed.
    if (timer != null) {
      timer.stop();
    }
    timer = null;
    logMessage("Save Reminder terminated");
    log.info("Save Reminder terminated");
  }

  /**
   * Logs a message to standard output
   * @param msg a String message
   */
  private final void logMessage(String msg) {
    // Console output is emitted only in verbose mode; the logger calls are separate.
    if (EPBudgeting.verbose) {
      System.out.println(msg);
    }
  }

}
