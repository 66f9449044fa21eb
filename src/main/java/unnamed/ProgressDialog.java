/*
 * Shows a small window with a message, a progress bar and a Cancel button while a ProcessState or
 * an input stream is processed. The constructors pick one of three setups. In mode 3 each timer
 * tick copies the task's count to the bar. In mode 2, reached through setup, each tick also pushes
 * the task's count forward by a fixed step. The stream setup has no task or timer and wraps the
 * stream in a ProgressInputStream that is given this dialog. Cancel and closing the window both
 * stop the timer, reset the task count, set the step size to statusCancel and dispose. Both also
 * set the view mode to statusCancel, except that Cancel skips this when a stop code other than -4
 * was given.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Progress window. A Swing Timer polls a ProcessState to move the bar, or, when task is null,
 * setProgress and advanceProgress set the bar directly.
 */
public class ProgressDialog extends JDialog implements WindowListener {

   /**
    * Set to -1 and 1 in the static block below; used as the step-size and view-mode values for
    * cancelled and running.
    */
   public static int statusCancel;
   public static int statusRun;
   /**
    * Starts at 1, because the static block has run before any instance exists, and becomes
    * statusCancel on cancel.
    */
   private int stepSize = statusRun;
   /**
    * Timer delay in milliseconds between progress ticks.
    */
   private int interval;
   private JButton cancelButton = new JButton("Cancel");
   private JProgressBar progressBar;
   private ProcessState task;
   /**
    * Bar maximum when there is no task; the stream constructor without it passes in.available().
    */
   private int fallbackMax;
   private Timer timer = null;
   /**
    * Holds 1, 2 or 3, matching the constants below. The constructors here set 3 (plain polling)
    * or, through setup, 2 (stepping).
    */
   private int mode;
   private final int modeFixed = 1;
   private final int modeAuto = 2;
   private final int modeIdle = 3;
   private ProgressInputStream source;
   private TextLabel messageLabel;
   /**
    * Stays -4 unless a constructor with a code is used; CancelListener changes the application
    * view mode only while it is -4.
    */
   private int stopCode = -4;
   private long startTime = -1;
   static {
      try {
         statusCancel = -1;
         statusRun = 1;
      } catch (UiException e) {
      }
   }

   private final void initStartTime() {
      try {
         // The value tags the verbose messages printed when the dialog is created and closed.
         this.startTime = System.currentTimeMillis() - 1000000000L;
      } catch (UiException e) {
         ;
      }
   }

   /**
    * Mode 3 dialog that shows itself at once. When it is modal, the constructor does not return
    * until the dialog closes, because display calls setVisible(true).
    */
   public ProgressDialog(JFrame owner, String title, boolean modal, int interval, ProcessState task) {
      super(owner, title, modal);
      this.initStartTime();
      this.mode = 3;
      this.task = task;
      this.interval = interval;
      this.buildUi();
      this.timer = new Timer(interval, new ProgressDialog.ProgressTimerListener());
      this.display();
   }

   /**
    * Modal and mode 3, but not shown: the caller must call display to start the timer and open the
    * dialog.
    */
   public ProgressDialog(JFrame owner, String title, int interval, ProcessState task) {
      super(owner, title, true);
      this.initStartTime();
      this.mode = 3;
      this.task = task;
      this.interval = interval;
      this.buildUi();
      this.timer = new Timer(interval, new ProgressDialog.ProgressTimerListener());
   }

   /**
    * Uses in.available() as the bar maximum, the byte count the stream reports it can deliver
    * without blocking; an IOException from that call propagates.
    */
   public ProgressDialog(JFrame owner, String title, boolean modal, InputStream in) throws IOException {
      this(owner, title, modal, in, in.available());
   }

   /**
    * Sets the view mode to statusRun first. No task or timer is set here, so getMax returns
    * fallbackMax and the bar is moved through setProgress and advanceProgress.
    */
   public ProgressDialog(JFrame owner, String title, boolean modal, InputStream in, int fallbackMax) {
      super(owner, title, modal);
      BudgetAppState.getInstance().setViewMode(statusRun);
      this.initStartTime();
      this.fallbackMax = fallbackMax;
      this.buildUi();
      this.source = new ProgressInputStream(in, this);
   }

   public ProgressInputStream getSource() {
      return this.source;
   }

   /**
    * Stepping constructors. The code is stored before setup so that the timer listener created
    * there receives it as finalCode.
    */
   public ProgressDialog(JDialog owner, String title, boolean modal, int interval, int duration, ProcessState task, int code) {
      super(owner, title, modal);
      this.stopCode = code;
      this.setup(interval, duration, task);
   }

   public ProgressDialog(JFrame owner, String title, boolean modal, int interval, int duration, ProcessState task, int code) {
      super(owner, title, modal);
      this.stopCode = code;
      this.setup(interval, duration, task);
   }

   /**
    * task must be assigned before the timer listener is built, because
    * ProgressTimerListener(duration, code) divides duration by task.getTotal(). It must also come
    * before buildUi, which sizes the bar from getMax. Ends by calling display.
    */
   private final void setup(int interval, int duration, ProcessState task) {
      this.initStartTime();
      if(EPBudgeting.verbose) {
         System.out.println("\nEPBudgetProgressMonitor " + this.startTime + " is created\n");
      }

      this.addWindowListener(new WindowAdapter() {
         public void windowClosed(WindowEvent event) {
            if(EPBudgeting.verbose) {
               System.out.println("\nEPBudgetProgressMonitor " + ProgressDialog.getStartTime(ProgressDialog.this) + " is closed\n");
            }

         }
      });
      this.mode = 2;
      this.interval = interval;
      this.task = task;
      this.timer = new Timer(interval, new ProgressDialog.ProgressTimerListener(duration, this.stopCode));
      this.buildUi();
      this.display();
   }

   private final void buildUi() {
      try {
         this.addWindowListener(this);
         TextLabel processingLabel = new TextLabel("Processing ....");
         this.messageLabel = new TextLabel("             ");
         // The range 0 to getMax is fixed here; nothing in this class updates the maximum if the
         // task's total later changes.
         this.progressBar = new JProgressBar(0, 0, this.getMax());
         this.progressBar.setStringPainted(true);
         JPanel textPanel = new JPanel();
         JPanel progressPanel = new JPanel();
         this.messageLabel.setHorizontalAlignment(0);
         processingLabel.setHorizontalAlignment(0);
         textPanel.setLayout(new BorderLayout());
         textPanel.add(processingLabel, "Center");
         textPanel.add(this.messageLabel, "South");
         JPanel mainPanel = new JPanel();
         mainPanel.setLayout(new BorderLayout());
         JPanel buttonPanel = new JPanel();
         // Style 1 is Font.BOLD at 11 points; a null family name gives the default font family.
         this.cancelButton.setFont(new Font((String)null, 1, 11));
         this.cancelButton.addActionListener(new ProgressDialog.CancelListener());
         progressPanel.add("Center", this.progressBar);
         buttonPanel.add("Center", this.cancelButton);
         mainPanel.add(buttonPanel, "South");
         mainPanel.add(textPanel, "North");
         mainPanel.add(progressPanel, "Center");
         this.getContentPane().add(mainPanel);
         this.setSize(300, 120);
         this.setResizable(false);
      } catch (UiException e) {
         ;
      }

   }

   public void display() {
      try {
         // Report tasks register this dialog with PrintContext before the cancelled check.
         if(this.task instanceof ReportGenerationTask) {
            PrintContext.getInstance().setProgressDialog(this);
         }

         // A task that is already cancelled disposes the dialog without showing it.
         if(this.task.isCancelled()) {
            this.dispose();
         } else {
            EPUI.center(this);
            // The timer starts before setVisible because, for a modal dialog, setVisible(true)
            // does not return until the dialog closes.
            this.task.update();
            this.timer.start();
            this.setVisible(true);
         }
      } catch (UiException e) {
         ;
      }

   }

   public int getMax() {
      try {
         // With no task the bar maximum is fallbackMax; a UiException gives 0.
         return this.task != null?this.task.getTotal():this.fallbackMax;
      } catch (UiException e) {
         return 0;
      }
   }

   /**
    * The null checks cover the stream setup, which has neither a timer nor a task.
    */
   public void cancelTask() {
      if(this.timer != null) {
         this.timer.stop();
      }

      if(this.task != null) {
         this.task.resetCount();
      }

   }

   public void close() {
      this.dispose();
   }

   public void setMessage(String message) {
      try {
         this.messageLabel.setText(message);
      } catch (UiException e) {
         ;
      }

   }

   public int getStepSize() {
      return this.stepSize;
   }

   public void setStepSize(int size) {
      try {
         this.stepSize = size;
      } catch (UiException e) {
         ;
      }

   }

   /**
    * With a task, the count is stored on the task and the next timer tick copies it to the bar.
    */
   public void setProgress(int progress) {
      try {
         if(this.task != null) {
            this.task.setCount(progress);
         } else {
            this.progressBar.setValue(progress);
         }
      } catch (UiException e) {
         ;
      }

   }

   public void advanceProgress(int n) {
      try {
         if(this.task != null) {
            this.task.addCount(n);
         } else {
            JProgressBar bar = this.progressBar;
            bar.setValue(bar.getValue() + n);
         }
      } catch (UiException e) {
         ;
      }

   }

   public ProcessState getTask() {
      return this.task;
   }

   public void windowActivated(WindowEvent event) {
   }

   public void windowClosed(WindowEvent event) {
   }

   /**
    * Closing the window follows the same steps as Cancel, but always sets the view mode to
    * statusCancel whatever the stop code.
    */
   public void windowClosing(WindowEvent event) {
      if(this.task != null) {
         this.task.setIndex(ProcessState.STATE_RUNNING);
      }

      this.setStepSize(statusCancel);
      BudgetAppState.getInstance().setViewMode(statusCancel);
      this.cancelTask();
      this.close();
   }

   public void windowDeactivated(WindowEvent event) {
   }

   public void windowDeiconified(WindowEvent event) {
   }

   public void windowIconified(WindowEvent event) {
   }

   public void windowOpened(WindowEvent event) {
   }

   public static long getStartTime(ProgressDialog dialog) {
      return dialog.startTime;
   }

   public static ProcessState taskOf(ProgressDialog dialog) {
      return dialog.task;
   }

   public static TextLabel getMessageLabel(ProgressDialog dialog) {
      return dialog.messageLabel;
   }

   public static JProgressBar getProgressBar(ProgressDialog dialog) {
      return dialog.progressBar;
   }

   public static int getMode(ProgressDialog dialog) {
      return dialog.mode;
   }

   public static int getStopCode(ProgressDialog dialog) {
      return dialog.stopCode;
   }

   class CancelListener implements ActionListener {

      public void actionPerformed(ActionEvent e) {
         if(ProgressDialog.taskOf(ProgressDialog.this) != null) {
            ProgressDialog.taskOf(ProgressDialog.this).setIndex(ProcessState.STATE_RUNNING);
         }

         ProgressDialog.this.setStepSize(ProgressDialog.statusCancel);
         if(ProgressDialog.getStopCode(ProgressDialog.this) == -4) {
            BudgetAppState.getInstance().setViewMode(ProgressDialog.statusCancel);
         }

         if(EPBudgeting.verbose) {
            System.out.println("CANCELED is invoked");
         }

         ProgressDialog.this.cancelTask();
         ProgressDialog.this.close();
      }
   }

   /**
    * On each timer tick, updates the message label and the bar from the task's label, cancelled
    * flag and count.
    */
   class ProgressTimerListener implements ActionListener {

      public double totalSteps;
      public double ratio;
      public int currentValue = 0;
      public int finalCode;

      public ProgressTimerListener() {
      }

      /**
       * ratio is duration divided by the task's total, so ratio times total gives back about
       * duration. Each tick in modes 1 and 2 therefore adds about duration to the count.
       */
      public ProgressTimerListener(int duration, int code) {
         this.totalSteps = duration;
         this.ratio = this.totalSteps / ProgressDialog.taskOf(ProgressDialog.this).getTotal();
         this.finalCode = code;
      }

      public void actionPerformed(ActionEvent evt) {
         if(ProgressDialog.taskOf(ProgressDialog.this) != null && !ProgressDialog.getMessageLabel(ProgressDialog.this).getText().equals(ProgressDialog.taskOf(ProgressDialog.this).getLabel())) {
            if(ProgressDialog.taskOf(ProgressDialog.this).getLabel() != null) {
               ProgressDialog.this.setMessage(ProgressDialog.taskOf(ProgressDialog.this).getLabel());
            }
         }

         // A cancelled task fills the bar to its total before the timer is stopped and the dialog
         // is closed.
         if(ProgressDialog.taskOf(ProgressDialog.this).isCancelled()) {
            ProgressDialog.getProgressBar(ProgressDialog.this).setValue(ProgressDialog.taskOf(ProgressDialog.this).getTotal());

            try {
               ProgressDialog.this.cancelTask();
               ProgressDialog.this.close();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         } else if(ProgressDialog.getMode(ProgressDialog.this) == 1 || ProgressDialog.getMode(ProgressDialog.this) == 2) {
            this.currentValue = ProgressDialog.taskOf(ProgressDialog.this).getCount();
            // Example: with total 100, duration 5 and count 96, inc is 5 and 96 + 5 = 101 reaches
            // the total. inc / 2 = 2 is then taken off, so 99 is written to both the task and the
            // bar.
            int inc = (int)(this.ratio * (double)ProgressDialog.taskOf(ProgressDialog.this).getTotal());
            this.currentValue += inc;
            if(this.currentValue >= ProgressDialog.taskOf(ProgressDialog.this).getTotal()) {
               this.currentValue -= inc / 2;
            }

            ProgressDialog.taskOf(ProgressDialog.this).setCount(this.currentValue);
            ProgressDialog.getProgressBar(ProgressDialog.this).setValue(this.currentValue);
         } else {
            // Mode 3: the bar mirrors the task's count, which setProgress and advanceProgress
            // update.
            ProgressDialog.getProgressBar(ProgressDialog.this).setValue(ProgressDialog.taskOf(ProgressDialog.this).getCount());
         }

      }
   }
}
