package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.SwingWorker;

import inetsoft.report.CompositeSheet;
import inetsoft.report.Margin;
import inetsoft.report.ReportSheet;
import inetsoft.report.StyleSheet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Drives report output: builds composite sheets from the configured sections, then previews,
 * prints or saves them, and sizes the progress task. The public constructor sets only the
 * settings, so its controller stays null until setController is called.
 */
public class ReportGenerator {
  //~ Instance variables -----------------------------------------------------

  private PrintOptions settings;
  private PrintContext controller;
  /**
   * Created lazily by getInstance under the class lock. previewReport hands this shared instance,
   * not necessarily the current object, to the previewer as navigator.
   */
  private static ReportGenerator instance;
  /**
   * runGeneration reads this value: 1 starts a print thread at once, 3 asks for a PDF path first.
   * generateInBackground sends type 2 to generateReports.
   */
  private int reportType;

  //~ Constructors -----------------------------------------------------------

  /**
   * Creates the shared ReportGenerator object.
   */
  private ReportGenerator() {
    // initState swallows ReportFailureException2, so a failure there leaves settings or controller
    // null.
    initState();
  }

  /**
   * Creates a new ReportGenerator object for the given settings.
   *
   * @param pre the print settings
   */
  public ReportGenerator(PrintOptions pre) {
    settings = pre;
  }

  //~ Methods ----------------------------------------------------------------

  /**
   * Generates the report as a composite sheet and previews it. When the
   * progress task is enabled the work runs in a task shown by a progress
   * dialog instead.
   *
   * @param window the owner window
   * @param vType the report view type
   */
  public void generateReports(final Window window, int vType) {
    Report report = BudgetAppState.getInstance().getStatusBar().registry.getReport();
    // With the feature off, the work runs on the calling thread: page format, then sheet build,
    // preview and showing it. An exception is printed and skips the remaining steps.
    if (EPBudgeting.isFeatureEnabled() == false) {
      try {
        ImageablePageFormat.createPageFormat(report.getPageSettings(), vType);
        // Type 0 builds from all sections; any other type builds a single detail or summary sheet.
        if (vType == 0)
          this.buildReportSheet();
        else
          this.buildSheet(vType);

        this.previewReport(window, vType);
        if (controller.getCompositeSheet().getReportCount() > 0)
          controller.getViewer().showPreview();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      // With the feature on, estimateWork only sizes the task. The progress dialog drives the
      // work, not this method.
      int total = estimateWork(report);

      // The task is registered with the controller before the dialog is built, so PrintContext
      // holds it while it runs.
      ReportGenerationTask task = new ReportGenerationTask(total, this, null, window, vType);
      controller.setPrintTask(task);
      task.setIndex(ProcessState.STATE_DONE);

      // An owner that is neither a JDialog nor a JFrame gets no progress dialog.
      if (window instanceof JDialog)
        new ProgressDialog((JDialog) window, "Generating Report(s) .....", true, 500, 500,
            task, reportType);
      else if (window instanceof JFrame)
        new ProgressDialog((JFrame) window, "Generating Report(s) .....", true, 500, 500,
            task, reportType);
    }
  }

  /**
   * init state of ReportGenerator while it's initilized.
   */
  private final void initState() {
    try {
      settings = BudgetAppState.getInstance().getPrintSetup();
      controller = PrintContext.getInstance();
    } catch (ReportFailureException2 e) {
    }
  }

  /**
   * Returns the shared instance, creating it on first use.
   *
   * @return the shared ReportGenerator
   */
  public static synchronized ReportGenerator getInstance() {
    // The class lock makes two racing first calls still yield one instance.
    if (instance == null) {
      instance = new ReportGenerator();
    }
    return instance;
  }

  /**
   * Applies the margin settings to the report.
   *
   * @param top the top margin
   * @param left the left margin
   * @param bottom the bottom margin
   * @param right the right margin
   */
  public void applyMargins(float top, float left, float bottom, float right) {
    try {
      // orientation 0 takes the margins rotated
      if (controller.getPageFormat().getOrientation() == 0) {
        // Margin takes top, left, bottom, right. Here each value moves one slot, so (1, 2, 3, 4)
        // becomes top 2, left 3, bottom 4, right 1.
        controller.getCompositeSheet().setMargin(new Margin(left, bottom, right, top));
      } else
        controller.getCompositeSheet().setMargin(new Margin(top, left, bottom, right));
    } catch (ReportFailureException2 e) {
    }
  }

  /**
   * Use the settings in the settings to set the previewer. And then preview.
   * The previewer uses the report earlier generated.
   *
   * @param window the owner window
   * @param vType the report view type
   */
  public void previewReport(Window window, int vType) {
    // A report with no sub-reports shows a warning instead of a preview and asks any running
    // process state to cancel.
    if (controller.getCompositeSheet().getReportCount() > 0) {
      int total = 0;

      // The total stays 0 when there is no process state.
      if (controller.getProcessState() != null)
        total = controller.getProcessState().getTotal();

      ReportPreviewDialog previewer;

      // The owner must be a JDialog or a JFrame; any other Window fails the JFrame cast.
      if (window instanceof JDialog)
        previewer =
            new ReportPreviewDialog("MM Budgeting", controller.getCompositeSheet(), (JDialog) window,
                ReportPreviewDialog.MODE_DIRECT, null, total, vType);
      else
        previewer =
            new ReportPreviewDialog("MM Budgeting", controller.getCompositeSheet(), (JFrame) window,
                ReportPreviewDialog.MODE_DIRECT, null, total, vType);

      controller.setViewer(previewer);
      previewer.setController(settings);
      previewer.setNavigator(instance);
      if (EPBudgeting.verbose)
        System.out.println("Previewer is initilized");

      previewer.setHandler(PrintContext.getInstance().getProcessState());
    } else {
      if (controller.getProcessState() != null)
        controller.getProcessState().requestCancel(true);

      JOptionPane.showMessageDialog(controller.getOwnerWindow(),
          "There is no data to be generated.", "Warning", JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Builds a composite sheet from the sheets of all sections and hands it to
   * the controller.
   *
   * @return the result of the last section rendering
   */
  public synchronized boolean buildReportSheet() {
    // result keeps only the last ReportSource render, so an earlier false is overwritten by a
    // later true. Every section must be a SheetSource or the cast fails.
    try {
      boolean result = true;
      ArrayList sheets = new ArrayList();

      for (int i = 0; i < settings.getSections().size(); i++) {
        if (settings.getSections().get(i) instanceof PagedSheet) {
          result = ((PagedSheet) settings.getSections().get(i)).render(false);
        }
        StyleSheet sh = settings.getSections().get(i).getSheet();
        // Null or empty sheets are left out, so a report whose sections are all empty yields an
        // empty composite.
        if ((sh != null) && (sh.getElementCount() > 0))
          sheets.add(settings.getSections().get(i).getSheet());
      }

      // When the last render failed, the controller keeps its previous composite and margins.
      if (result) {
        CompositeSheet composite =
            new CompositeSheet((ReportSheet[]) sheets.toArray(new StyleSheet[sheets.size()]), false);

        controller.setCompositeSheet(composite);

        ReportPageSettings section = controller.getPageSettings();
        applyMargins(section.getTopMargin(), section.getLeftMargin(), section.getBottomMargin(),
            section.getRightMargin());
      }

      return result;
    } catch (ReportFailureException2 e) {
      return false;
    }
  }

  /**
   * create the output sheet for the templates.
   *
   * @param vType the report view type
   */
  public synchronized void buildSheet(int vType) {
    try {
      SheetSource sheet = null;

      // vType 1 builds a DetailReportSheet and every other value a SummaryReportSheet. The boolean
      // from buildSheet is ignored.
      if (vType == 1) {
        sheet = new DetailReportSheet();
        ((DetailReportSheet) sheet).buildSheet(false);
      } else {
        sheet = new SummaryReportSheet();
        ((SummaryReportSheet) sheet).buildSheet(false);
      }

      ArrayList sheets = new ArrayList();
      sheets.add(sheet.getSheet());

      CompositeSheet composite =
          new CompositeSheet((ReportSheet[]) sheets.toArray(new StyleSheet[sheets.size()]), false);

      controller.setCompositeSheet(composite);

      ReportPageSettings section = controller.getPageSettings();

      // generateReports calls this only with a non-zero vType, so from there the alternate margins
      // always apply.
      if (vType == 0)
        applyMargins(section.getTopMargin(), section.getLeftMargin(), section.getBottomMargin(),
            section.getRightMargin());
      else
        applyMargins((float) ReportConstants.widthRatioA, (float) ReportConstants.heightRatioA,
            (float) ReportConstants.widthRatioB, (float) ReportConstants.heightRatioB);
    } catch (ReportFailureException2 e) {
    }
  }

  /**
   * Prints the report, or saves it to a file chosen by the user, in a
   * separate thread or as a monitored task.
   */
  private final void runGeneration(Window owner, int vType) {
    // Type 1 starts printing right away and skips the feature check. Type 3 needs a confirmed PDF
    // path first.
    if (getReportType() == 1) {
      new PrintOrPdfThread(this, null, null, owner, vType).start();
    } else {
      String filePath = null;

      Report report = BudgetAppState.getInstance().getStatusBar().registry.getReport();
      // This total is only the dialog argument: 25 by default, 75 for PDF. The task's own total
      // comes from estimateWork.
      int total = 25;

      if (getReportType() == 3) {
        filePath = PdfExporter.choosePdfPath(owner);
        if (filePath == null)
          return; // Save was canceled.
        if (!confirmOverwrite(new File(filePath), owner)) // Ask about overwrite
          return;

        total = 75;
      }

      // With the feature off, the PDF export runs on its own PrintOrPdfThread carrying the chosen
      // path.
      if (!EPBudgeting.isFeatureEnabled()) {
        try {
          if (getReportType() == 3) {
            PrintOrPdfThread thread = new PrintOrPdfThread(this, filePath, null, owner, vType);
            thread.start();
          }

          if (getReportType() == 1) {
            PrintOrPdfThread thread = new PrintOrPdfThread(this, null, null, owner, vType);
            thread.start();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        int total1 = estimateWork(report);
        ReportGenerationTask task = new ReportGenerationTask(total1, this, filePath, owner, vType);
        controller.setPrintTask(task);
        task.setIndex(ProcessState.STATE_DONE);

        if (owner instanceof JDialog)
          new ProgressDialog((JDialog) owner, "Generating Report(s) .....", true, 500, total,
              task, getReportType());

        if (owner instanceof JFrame)
          new ProgressDialog((JFrame) owner, "Generating Report(s) .....", true, 500, total,
              task, getReportType());
      }
    }
  }

  /**
   * Asks the user whether an existing file may be overwritten.
   *
   * @param aFile the file to save to
   * @param aOwner the owner window of the dialog
   *
   * @return <code>true</code> if the save should happen regardless of whether
   *         the file exists or not; <code>false</code> if the file exists and
   *         the user says not to overwrite it.
   */
  public static boolean confirmOverwrite(File aFile, Window aOwner) {
    // A file that does not exist returns true without prompting. Closing the dialog returns -1,
    // which counts as no.
    boolean result = true;
    // The value 0 matches JOptionPane.YES_OPTION.
    final int ANSWER_YES = 0;
    int answer = -1;

    if (aFile.exists()) {
      String prompt = "This file already exists," + "Do you want to overwrite it?";
      answer =
          JOptionPane.showConfirmDialog(aOwner, prompt, "Save As warning",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      result = (answer == ANSWER_YES);
    }
    return result;
  }

  /**
   * Runs the report generation on a background worker while the status
   * message and the wait cursor are shown.
   *
   * @param window the owner window
   * @param vType the report view type
   */
  public void generateInBackground(final Window window, final int vType) {
    try {
      final BudgetSummaryPanel navi = BudgetAppState.getInstance().getNavigationState();

      // The cursor and status message change on the calling thread; finished() restores both.
      window.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // The current message and colour are saved before they are overwritten, so finished() can
      // put them back.
      final String message = navi.getMessage();
      final Color messageColor = navi.getMessageColor();
      navi.setMessage("Generating Reports ....", Color.BLUE);
      // The controller is reset before the worker starts, so the worker sees the current report
      // type and view type.
      controller.reset(reportType, vType);

      SwingWorker worker =
          new SwingWorker() {
            public Object construct() {
              try {
                // Type 2 goes to generateReports; every other type goes to runGeneration through
                // generateFor.
                if (reportTypeOf(ReportGenerator.this) == 2)
                  generateReports(window, vType);
                else
                  generateFor(ReportGenerator.this, window, vType);

                return null;
              } catch (ReportFailureException2 e) {
                return null;
              }
            }

            //Runs on the event-dispatching thread.
            public void finished() {
              try {
                navi.setMessage(message, messageColor);
                window.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              } catch (ReportFailureException2 e) {
              }
            }
          };

      // The worker is stored in PrintContext before it starts.
      PrintContext.getInstance().setSwingWorker(worker);
      worker.start();
    } catch (ReportFailureException2 e1) {
    }
  }

  /**
   * Sets up the header and footer font of the report.
   *
   * @param vType the report view type
   */
  public void printReport(int vType) {
    try {
      ReportHeaderFooter.setupHeaderFooterFont(
          controller.getCompositeSheet(), controller.getPageSettings(), vType);
    } catch (ReportFailureException2 e) {
    }
  }

  /**
   * Estimates the amount of work for the selected report sections; used as
   * the total of the progress task.
   */
  private final int estimateWork(Report report) {
    // Returns a weighted estimate for the progress bar, not an exact element count. Tables add
    // fixed amounts such as 100 or 200.
    int total = 0;

    if (settings.getShowTpsHeader()) {
      total += report.getCategories().size();
    }

    if (settings.getShowAccounts()) {
      total += settings.countEntries(1, report);
    }

    if (settings.getShowDetails()) {
      ArrayList allCategories = report.getCategories();
      int count = 0;
      int primaryMax = settings.getPrimaryMax();
      int secondaryMax = 0;

      // ALL as the end category means up to the last category.
      if (settings.getSecondaryMax() == IntRange.ALL)
        secondaryMax = allCategories.size() - 1;
      else
        secondaryMax = settings.getSecondaryMax();

      for (int row = primaryMax; row <= secondaryMax; row++) {
        BudgetCategory category = (BudgetCategory) allCategories.get(row);

        if (category.getType() == BudgetLine.TYPE_PLAIN) {
          ArrayList items = category.getLineItems();
          int primaryMin = 0;
          int secondaryMin = items.size() - 1;

          // Only the first category starts at primaryMin. Only the last may stop early at
          // secondaryMin, unless that value is ALL.
          if (row == primaryMax)
            primaryMin = settings.getPrimaryMin();

          if (row == secondaryMax) {
            if (settings.getSecondaryMin() != IntRange.ALL)
              secondaryMin = settings.getSecondaryMin();
          }

          for (int j = primaryMin; j <= secondaryMin; j++) {
            Account account = (Account) items.get(j);

            // An account of row type 1 counts its detail lines; any other item counts 1, as does a
            // category of another row type.
            if (account.getType() == BudgetLine.TYPE_PLAIN)
              count += account.getDetails().size();
            else
              count++;
          }
        } else {
          count++;
        }
      }

      // column
      int temp = 0;

      // A column counts when it is visible and unchanged, or visible, changed and flagged hidden.
      // Original and variance share one visibility flag.
      if (((settings.getLineNumberVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getLineNumberVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getLineNumberHidden() == true)))
        temp += (count * 0.1);

      if (((settings.getLocationVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getLocationVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getLocationHidden() == true)))
        temp += (count * 0.1);

      if (((settings.getAggrFringeVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getAggrFringeVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getAggrFringeHidden() == true)))
        temp += (count * 0.11);

      if (((settings.getOriginalAndVarianceVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getOriginalAndVarianceVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getOriginalHidden() == true)))
        temp += (count * 0.7);

      if (((settings.getOriginalAndVarianceVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getOriginalAndVarianceVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getVarianceHidden() == true)))
        temp += (count * 0.7);

      if (((settings.getSetVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getSetVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getSetHidden() == true)))
        temp += (count * 0.11);

      if (((settings.getFringesVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getFringesVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getFringesHidden() == true)))
        temp += (count * 0.11);

      if (((settings.getGroupsVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getGroupsVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getGroupsHidden() == true)))
        temp += (count * 0.11);

      if (((settings.getCurrencyVisible() == true)
          && (settings.getChanged() == false))
          || ((settings.getCurrencyVisible() == true)
          && (settings.getChanged() == true)
          && (settings.getCurrencyHidden() == true)))
        temp += (count * 0.1);

      total += (count + temp);
    }

    if (settings.getShowNotes()) {
      // countNotes also rebuilds the print settings' name list, so estimating replaces any list
      // stored earlier.
      int temp = new NotesSheet().countNotes(BudgetAppState.getInstance().getStatusBar()
          .getNavigationState().getReport());
      total += temp;
    }

    if (settings.getShow4thLevel()) {
      DefaultListModel names = report.getListModel();

      if ((names != null) && names.getSize() > 0) {
        for (int j = 0; j < names.getSize(); j++) {
          // Each 4th-level sheet name adds 100.
          total += 100;
        }
      }
    }

    if (settings.getShowChartOfAccounts()) {
      total += settings.countEntries(2, report);
    }

    if (settings.getShowFringeSummary())
      total += report.getFringeCount() + 100;

    if (settings.getShowFringeTable())
      total += report.getFringeCount() + 100;

    if (settings.getShowGlobalTable())
      total += (report.getDefinedNames().size() * 20);

    if (settings.getShowGroupTable())
      total += report.getGroupCount() + 100;

    if (settings.getShowLocationTable())
      total +=
          report.getLocations().size() + 100;

    if (settings.getShowSetTable())
      total += report.getGroups().count() + 100;

    if (settings.getShowCurrencyTable())
      total += report.getCurrencies().size() + 100;

    if (settings.getShowUnitTable())
      total += report.getUnits().size() + 100;

    if (settings.getShowShortcutTable())
      total +=
          report.getCurrencies().size() + 100;

    if (settings.getShowBudgetSummary())
      total += 200;

    return total;
  }

  public int getReportType() {
    return reportType;
  }

  public void setReportType(int reportType) {
    try {
      this.reportType = reportType;
    } catch (ReportFailureException2 e) {
    }
  }

  public PrintOptions getSettings() {
    return settings;
  }

  public void setSettings(PrintOptions settings) {
    try {
      this.settings = settings;
    } catch (ReportFailureException2 e) {
    }
  }

  public PrintContext getController() {
    return controller;
  }

  public void setController(PrintContext controller) {
    try {
      this.controller = controller;
    } catch (ReportFailureException2 e) {
    }
  }

  public static int reportTypeOf(ReportGenerator vReportGenerator) {
    return vReportGenerator.reportType;
  }

  /**
   * generateFor swallows ReportFailureException2 from runGeneration.
   */
  public static void generateFor(ReportGenerator g1, Window owner, int vType) {
    try {
      g1.runGeneration(owner, vType);
    } catch (ReportFailureException2 e) {
    }
  }
}
