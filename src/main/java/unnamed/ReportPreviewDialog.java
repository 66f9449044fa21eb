/*
 * Shows a modal, screen-filling preview of a ReportSheet in a PreviewPane2D, with a toolbar for
 * printing, PDF export, zoom, jumping to a page and closing; static helpers also send a
 * ReportSheet straight to a PrinterJob. The page size comes from BudgetAppState's number formatter
 * in custom-page mode, or from the current document's report template otherwise, and is converted
 * from 1/72-inch units to inches for the pane. Each constructor stores its arguments and then
 * calls setup, which builds the pane and toolbar; showPreview must be called afterwards to render
 * and display, and closePreview saves the window geometry into EPProperties before disposing. The
 * print helpers validate the page format with the job, wrap the sheet in a StyleBook and show the
 * print dialog off Mac. They then run either a ReportPrintTask under a ProgressDialog or a
 * PrintJobThread that the caller polls until it ends.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;

import inetsoft.report.ReportEnv;
import inetsoft.report.ReportSheet;
import inetsoft.report.StyleSheet;
import inetsoft.report.j2d.PreviewPane2D;
import inetsoft.report.j2d.StyleBook;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ReportPreviewDialog
extends JDialog
{
  private ReportSheet reportSheet = null;
  private PreviewPane2D previewPane = null;
  private PreviewToolBar toolBar = null;
  /**
   * Starts as portrait and is overwritten in setup with the orientation of whichever page format
   * was chosen.
   */
  private int orientation = PageFormat.PORTRAIT;

  // Available Zoom (scale) values
  public static final String ZOOM_LABELS[] = {"500%","200%","150%","100%",
                                              "75%","50%","25%","10%",
                                              "Page Width","Whole Page","Two Pages"};
  /**
   * Paired with ZOOM_LABELS by index, so both arrays must keep the same length and order; for
   * example, index 8, "Page Width", maps to -1, and the three negative entries stand for the named
   * fit choices rather than percentages.
   */
  public static final double ZOOM_VALUES[] = {5.0,2.0,1.5,1,.75,.5,.25,.1,-1,-2,-3};

  /**
   * Holds the formatter's format in custom-page mode, and otherwise the template's format or a new
   * default one, so it is never null after setup.
   */
  private ImageablePageFormat pageSettings;
  /**
   * Read from the current document manager in setup; it may be null, in which case setup falls
   * back to a default page format.
   */
  public Report template = null;

  private EPProperties preferences;

  // Preview Mode REPORT JOB Entry
  public static int MODE_SCREEN = 1;
  public static int MODE_CUSTOM_PAGE = 2;
  public static int MODE_PRINT = 3;
  public static int MODE_DIRECT = 4;
  /**
   * Stays MODE_SCREEN for the constructor that takes no mode argument; the other constructors
   * overwrite it before setup runs.
   */
  private int mode = MODE_SCREEN;

  /**
   * Only tested for non-null in PrintAction's direct-mode path, where a non-null value lets it
   * start background generation through the navigator.
   */
  private PrintOptions controller;

  /**
   * Used only in direct mode, both for printing (report type 1) and for PDF output (report type
   * 3); it must be set through setNavigator before those buttons are used.
   */
  private ReportGenerator navigator;
  /**
   * When non-null, its placeholder method is called as the preview closes.
   */
  private ReportRenderer callback;

  /**
   * Passed to the toolbar constructor as its second argument.
   */
  private int startPage = 0;

  /**
   * Optional progress handler; when it is present, showPreview consults its state to decide
   * whether to show the dialog at all.
   */
  private ProcessState handler;
  /**
   * Trend value that is forwarded to the navigator's generateInBackground in direct mode.
   */
  private int flags = 0;

  public void setController(PrintOptions controller)

  {

    this.controller = controller;

  }


  /**
   * Constructor of ReportPreviewDialog
   */
  public ReportPreviewDialog(String paperSize,
                             ReportSheet report,
                             JDialog parent, int mode,
                             ReportRenderer callback, int current, int trend)
  {
    // Modal child of the given dialog, titled with the paper size; all fields are assigned before
    // setup, because setup reads mode and startPage.
    super(parent,"Preview Report for " + paperSize, true);

    this.mode = mode;
    this.reportSheet = report;
    this.callback = callback;
    this.startPage = current;
    this.flags = trend;

    setup(callback);
  }

  /**
   * Constructor of ReportPreviewDialog
   */
  public ReportPreviewDialog(String paper, ReportSheet reportSheet, JFrame pwnd,int current)
  {
    // Takes no mode or callback, so the preview runs in MODE_SCREEN and closing it triggers no
    // callback.
    super(pwnd,"Preview Report for " + paper,true);

    this.reportSheet = reportSheet;
    this.startPage = current;

    setup(null);
  }

  public ReportPreviewDialog(String paper, ReportSheet reportSheet, JFrame pwnd,int mode,int current)
  {
    super(pwnd,"Preview Report for " + paper,true);

    this.reportSheet = reportSheet;
    this.mode = mode;
    this.startPage = current;

    setup(null);
  }

  public ReportPreviewDialog(String paperSize,
                             ReportSheet report,
                             JFrame pwnd, int mode,
                             ReportRenderer callback, int current, int trend)
  {
    super(pwnd,"Preview Report for " + paperSize, true);
    this.mode = mode;
    this.reportSheet = report;
    this.callback = callback;
    this.startPage = current;
    this.flags = trend;

    setup(callback);
  }

  /**
   * Initialize the preview componenets.
   */
  private final void setup(ReportRenderer callback)
  {
    //utilize software generated view.
    ReportEnv.setProperty("StyleReport.useCustomDriver", "true");

    // Disposing on close frees the window, while windowClosing below still routes through close so
    // that its geometry is saved.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    BudgetAppState budgetApp= BudgetAppState.getInstance();

    //set report template format associated to the report preview's specification
    template = budgetApp.getStatusBar().documentManager.getReport();

    preferences = EPProperties.getInstance();

    this.callback = callback;

    previewPane = new PreviewPane2D();

    if(this.mode == MODE_CUSTOM_PAGE)
    {
      //get the current page format of the report
      pageSettings = budgetApp.getNumberFormatter();
      // Width in points is divided by 72 to give inches; for example, 612 points becomes 8.5.
      applyPageWidth(pageSettings.getWidth()/72d);
      applyPageHeight(pageSettings.getHeight()/72d);

    }
    else
    {
      // A missing template or a template without a format both end up with a freshly constructed
      // ImageablePageFormat.
      pageSettings = (template != null) ? template.getPageFormat() : null;
      if (pageSettings == null)
        pageSettings = new ImageablePageFormat();

      applyPageWidth(pageSettings.getWidth()/72d);
      applyPageHeight(pageSettings.getHeight()/72d);
    }

    orientation = pageSettings.getOrientation();

    // The second argument is stored as the toolbar's mode and reaches the print action as its last
    // argument.
    toolBar = new PreviewToolBar(callback, startPage);
    toolBar.setEnabled(true);


    // Closing from the window frame goes through the same path as the Close button and Escape, so
    // preferences and the callback are handled the same way.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        close(ReportPreviewDialog.this);
      }
    });

    // Fills the usable screen at first; showPreview may later move the dialog to a saved position.
    maximizeToScreen(true);
  }

  /**
   * Does nothing when passed false; when passed true, it sizes the dialog to the screen minus its
   * insets, so a 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040 at the origin.
   */
  public void maximizeToScreen(boolean maximize){
    if(maximize){
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
      d.width -= insets.left + insets.right;
      d.height -= insets.top + insets.bottom;
      setLocation(0,0);
      setSize(d);
    }
  }

  private final void applyPageWidth(double width)
  {
    previewPane.setPageWidth(width);
  }

  private final void applyPageHeight(double height)
  {
    previewPane.setPageHeight(height);
  }

  public PreviewToolBar getToolBar(){
    return toolBar;
  }

  public double getPageWidth()
  {
    return previewPane.getPageWidth();
  }

  public double getPageHeight()
  {
    return previewPane.getPageHeight();
  }

  public void setStyleSheet(StyleSheet report)
  {
    this.reportSheet = report;
  }

  public void setHandler(ProcessState handler)
  {
    this.handler = handler;
  }

  /**
   * Method to show the report Preview. Before this, a report (ReportSheet) is passed to PrintPreviewer with
   * specification of zoom component.
   */
  public void showPreview() throws Exception
  {
    // A null sheet is reported through a checked exception rather than by drawing an empty
    // preview.
    if(reportSheet == null)
    {
      throw new Exception("report is NULL, please call PrintPreviewer.setReport(ReportSheet) method " +
          "before calling PrintPreviewer.showPrevier()");
    }

    //sets the value of zoom factor (size of preview content)
    previewPane.zoom(1.0d);

    //pass the validated elements to previewPane for visual representation
    previewPane.print(reportSheet);

    //sets the layout of the PreviewWindow
    getContentPane().setLayout(new BorderLayout());
    // Toolbar and pane are added only here, so nothing is visible in the dialog until showPreview
    // runs.
    getContentPane().add("North",toolBar);
    getContentPane().add("Center",previewPane);

    // Marks the handler's count as complete and then asks it to cancel.
    if(handler != null)
    {
      handler.setCount(handler.getTotal());
      handler.requestCancel(true);
    }


    // Restores the last saved position when PP_LEFT exists, reading PP_TOP alongside it; a
    // non-numeric stored value would throw NumberFormatException. With no saved value, the dialog
    // is centred.
    if(preferences.getProperty("PP_LEFT") != null)
      this.setLocation(new Integer(preferences.getProperty("PP_LEFT")).intValue(),
                       new Integer(preferences.getProperty("PP_TOP")).intValue());
    else
      EPUI.center(this);

    // With a handler, the dialog is shown only when the handler's state is not STATE_RUNNING, and
    // is disposed unshown otherwise; because the dialog is modal, setVisible(true) blocks until it
    // closes.
    if(handler != null)
    {
      if (handler.getIndex() != ProcessState.STATE_RUNNING)
      {
        BudgetAppState.getInstance().setPrintPreviewVisible(true);
        this.setVisible(true);
      }
      else
      {
        dispose();
      }
    }
    else
    {
      this.setVisible(true);
    }
  }

  /**
   * Hides the dialog first, then records its size and position, runs the callback and disposes.
   */
  private final void closePreview()
  {
    // save location of the preview
    this.setVisible(false);

    EPProperties props = EPProperties.getInstance();

    // Once PP_HEIGHT exists, each of the four keys is rewritten only when its value changed, which
    // relies on PP_WIDTH, PP_LEFT and PP_TOP being present too.
    if(props.getProperty("PP_HEIGHT") != null)
    {
      if(!props.getProperty("PP_HEIGHT").equals(this.getHeight()+""))
        props.setProperty("PP_HEIGHT", this.getHeight()+"");

      if(!props.getProperty("PP_WIDTH").equals(this.getWidth()+""))
        props.setProperty("PP_WIDTH", this.getWidth()+"");

      if(!props.getProperty("PP_LEFT").equals(this.getLocation().x+""))
        props.setProperty("PP_LEFT", this.getLocation().x+"");

      if(!props.getProperty("PP_TOP").equals(this.getLocation().y+""))
        props.setProperty("PP_TOP", this.getLocation().y+"");
    }
    else
    {
      // First close ever: all four geometry keys are written together, which keeps the rule above
      // holding.
      props.setProperty("PP_HEIGHT", this.getHeight() + "");
      props.setProperty("PP_WIDTH", this.getWidth() + "");
      props.setProperty("PP_LEFT", this.getLocation().x+"");
      props.setProperty("PP_TOP", this.getLocation().y+"");
    }

    if (callback != null)
      callback.placeholder();

    // Clears the shared preview-visible flag that showPreview set when a handler was present.
    BudgetAppState.getInstance().setPrintPreviewVisible(false);
    this.dispose();
  }

  /**
   * Prints without any preview, blocking the calling thread when the PrintJobThread path is taken.
   */
  public static void printReport(ReportSheet inSheet, int mode, PrinterJob printerJob, ReportRenderer callback,
                                 ProcessState handler, int trend)
  {
    BudgetAppState budgetApp= BudgetAppState.getInstance();
    Report template = budgetApp.getStatusBar().documentManager.getReport();

    ImageablePageFormat format = null;
    PrinterJob job;
    // A null job argument means the platform default printer job is used.
    if(printerJob == null)
      job = PrinterJob.getPrinterJob();
    else
      job = printerJob;

    if(ReportPreviewDialog.MODE_CUSTOM_PAGE == mode)
    {
      format = budgetApp.getNumberFormatter();
    }
    else
    {
      format = (template != null) ? template.getPageFormat() : new ImageablePageFormat();
    }

    // The printer may adjust the requested paper or margins, so the validated result, not the
    // requested format, drives the book and the print task.
    PageFormat page = job.validatePage(format);
    ImageablePageFormat ipf =
        ImageablePageFormat.fromPageFormat(page);

    // The book receives a clone, while the original ipf object is what goes to the print task or
    // thread.
    StyleBook book = new StyleBook(inSheet,(ImageablePageFormat)ipf.clone());

    ImageablePageFormat pageFormatManager = ipf;

    // apply the book to the print job
    job.setPageable(book);

    // Starts true so that on Mac, where no dialog is shown, printing proceeds as if confirmed.
    boolean result = true;

    if (!EPBudgeting.isMac())
        result = job.printDialog();

    if(result)
    {
      // The ReportPrintTask with a ProgressDialog is used only when the mode is not direct, the
      // feature is enabled and the platform is not Mac; every other case uses PrintJobThread.
      if (mode != MODE_DIRECT && EPBudgeting.isFeatureEnabled() && !EPBudgeting.isMac())
      {
        ReportPrintTask job2 = new ReportPrintTask(trend, inSheet, mode, pageFormatManager, job);
        new ProgressDialog(BudgetAppState.getInstance().getMainFrame(), "Generating Report", true, 500, -20, job2, 1);
      }
      else
      {
        PrintJobThread job2 = new PrintJobThread(inSheet, pageFormatManager, mode, job, callback, handler);
        job2.start();

        // Polls once a second until the print thread ends, so this method returns only after
        // printing finishes.
        while (job2.isAlive())
        {
          try{Thread.sleep(1000);}catch (InterruptedException ie) {ie.printStackTrace();}
        }
      }
    }
    else
    {
      // When the dialog is cancelled, the handler is told to cancel and the sheet is cleared and
      // reset.
      if(handler != null)
      {
        handler.requestCancel(true);
      }
      inSheet.clear();
      inSheet.reset();
    }
  }

  /**
   * Same flow as printReport, but the given window is disposed if it is a JDialog, or brought to
   * the front otherwise, once printing is confirmed.
   */
  public static void printReportFromWindow(ReportSheet inSheet, int mode, PrinterJob printerJob, ReportRenderer callback,
                                 ProcessState handler, int trend, Window window)
  {
    BudgetAppState budgetApp= BudgetAppState.getInstance();
    Report template = budgetApp.getStatusBar().documentManager.getReport();
    // Writes the Mac flag to standard output.
    System.out.println("IsMac"+ "" + EPBudgeting.isMac());

    ImageablePageFormat format = null;
    PrinterJob job;
    if(printerJob == null)
      job = PrinterJob.getPrinterJob();
    else
      job = printerJob;

    if(ReportPreviewDialog.MODE_CUSTOM_PAGE == mode)
    {
      format = budgetApp.getNumberFormatter();
    }
    else
    {
      format = template.getPageFormat();
    }

    PageFormat page = job.validatePage(format);
    ImageablePageFormat ipf =
        ImageablePageFormat.fromPageFormat(page);

    StyleBook book = new StyleBook(inSheet,(ImageablePageFormat)ipf.clone());

    ImageablePageFormat pageFormatManager = ipf;

    // apply the book to the print job
    job.setPageable(book);

    boolean result = true;

    // Assignment inside the condition: off Mac, result takes the dialog's answer and a confirmed
    // dialog closes or raises the window at once; on Mac, result stays true and the window is left
    // alone here.
    if (!EPBudgeting.isMac() && (result = job.printDialog()))
    {
      if (window instanceof JDialog)
        window.dispose();
      else
        window.toFront();
    }


    if(result)
    {
      if (mode != MODE_DIRECT && (EPBudgeting.isFeatureEnabled() && !EPBudgeting.isMac()))
      {
        ReportPrintTask job2 = new ReportPrintTask(trend, inSheet, mode, pageFormatManager, job);
        new ProgressDialog(BudgetAppState.getInstance().getMainFrame(), "Generating Report", true, 500, -20, job2, 1);
      }
      else
      {
        PrintJobThread job2 = new PrintJobThread(inSheet, pageFormatManager, mode, job, callback, handler);
        job2.start();
        // The window is handled again after the thread starts, so in this branch it may be
        // disposed or raised a second time.
        if (window instanceof JDialog)
          window.dispose();
        else
          window.toFront();
        while (job2.isAlive())
        {
          try{Thread.sleep(1000);}catch (InterruptedException ie) {ie.printStackTrace();}
        }
      }
    }
    else
    {
      if(handler != null)
      {
        handler.requestCancel(true);
      }
      inSheet.clear();
      inSheet.reset();
    }
  }

  public ReportGenerator getNavigator()
  {
    return navigator;
  }

  public void setNavigator(ReportGenerator navigator)
  {
    this.navigator = navigator;
  }

  /**
   * Static entry used by the window listener, the Close action and the Escape key.
   */
  public static void close(ReportPreviewDialog b)
  {
    b.closePreview();

  }

  /**
   * Static accessors like this one give the inner action and toolbar classes access to the
   * dialog's private state.
   */
  public static int getMode(ReportPreviewDialog b)
  {
    return b.mode;
  }

  public static ReportSheet getReportSheet(ReportPreviewDialog b)
  {
    return b.reportSheet;
  }

  public static PreviewPane2D getPreviewPane(ReportPreviewDialog b)
  {
    return b.previewPane;
  }

  public static ReportGenerator getNavigatorOf(ReportPreviewDialog b)
  {

    return b.navigator;

  }

  public static int getFlags(ReportPreviewDialog b)
  {

    return b.flags;

  }

  private class ZoomComboBox
      extends JComboBox
      implements ItemListener
  {
    public ZoomComboBox(Object[] elements)
    {
      super(elements);
      // The default is selected before the listener is attached, so no zoom event fires during
      // construction; this matches the 1.0 zoom set in showPreview.
      setSelectedItem("100%");
      addItemListener(this);
    }

    public double getZoomFactor()
    {
      // Index lookup into the parallel array; for example, selecting "50%" at index 5 yields 0.5.
      return ZOOM_VALUES[getSelectedIndex()];
    }

    public void itemStateChanged(ItemEvent e)
    {
      double factor = getZoomFactor();

      previewPane.zoom(factor);
    }
  }

  public static PrintOptions getController(ReportPreviewDialog b)
  {

    return b.controller;

  }

  /**
   * Toolbar print action that carries its own copies of the mode, the renderer owner and the trend
   * flags.
   */
  class PrintAction
      extends AbstractAction
  {
    private int mode;
    private ReportRenderer owner;
    private int flags;

    public PrintAction(String text, ImageIcon icon, int mode1, ReportRenderer owner, int trend)
    {
      super(text, icon);
      flags = trend;
      mode = mode1;
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {

      // In view-only mode the action does nothing at all.
      if (!BudgetMenuBar.isViewOnly())
      {
        // Non-direct modes print on a new thread so the event thread stays free while printReport
        // blocks.
        if (mode != ReportPreviewDialog.MODE_DIRECT)
          new PrintThread(ReportPreviewDialog.this.reportSheet, mode, flags).start();
        else
        {
          // Direct mode empties the sheet and then regenerates through the navigator instead of
          // printing the current sheet.
          ReportPreviewDialog.this.reportSheet.reset();
          ReportPreviewDialog.this.reportSheet.clear();

          // The owner's placeholder runs only when the dialog is not showing.
          if (owner != null && !ReportPreviewDialog.this.isVisible())
              owner.placeholder();

          // Report type 1 selects printing on the navigator, and the dialog and its flags are
          // passed to generateInBackground.
          if (ReportPreviewDialog.this.controller != null) // direct print
          {
            ReportPreviewDialog.getNavigatorOf(ReportPreviewDialog.this).setReportType(1);
            ReportPreviewDialog.getNavigatorOf(ReportPreviewDialog.this).generateInBackground(ReportPreviewDialog.this, ReportPreviewDialog.getFlags(ReportPreviewDialog.this));
          }
        }
      }

    }

    class PrintThread
        extends Thread
    {
      public ReportSheet sheet;
      public int mode;
      public int flags;

      public PrintThread(ReportSheet sheet, int mode, int trend)
      {
        this.sheet = sheet;
        this.mode = mode;
        this.flags = trend;
      }

      public void run()
      {
        // Passes null for the job, callback and handler, so the default printer job is used and no
        // progress handler is updated.
        printReport(sheet, mode, null, null, null, flags);
      }
    }
  }

  /**
   * Inner class to defined Preview ToolBar.
   */
  private class PreviewToolBar
      extends PrintButtonBar
  {
    /**
     * The PDF button and action stay null on Mac.
     */
    private JButton previewPrintButton = null;
    private Action printAction = null;
    private JButton previewPdfButton = null;
    private Action pdfAction = null;
    private JButton closeButton = null;
    private Action closeAction = null;
    private JButton gotoButton = null;
    private Action gotoAction = null;
    private JTextField pageField = null;
    /**
     * Receives the dialog's start page from setup.
     */
    private int mode = 0;

    /**
     * Constructor of PreviewToolBar
     */
    public PreviewToolBar(ReportRenderer callback, int mode)
    {
      // This layout is replaced a few lines below with a left-aligned FlowLayout using default
      // gaps.
      this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
      this.mode = mode;

      closeAction = new AbstractAction(" Close ")
      {
        public void actionPerformed(ActionEvent e)
        {
           close(ReportPreviewDialog.this);
        }
      };

      // pdfAction and previewPdfButton exist only off Mac, so every use of them must sit behind the same
      // isMac check.
      printAction = new PrintAction("Prn", new ImageIcon(EPUI.getImage("common/print16.png")), ReportPreviewDialog.getMode(ReportPreviewDialog.this), callback, this.mode);
      if (!EPBudgeting.isMac())
         pdfAction = new AbstractAction("PDF", new ImageIcon(EPUI.getImage("common/pdf16.png")))
         {
           public void actionPerformed(ActionEvent e)
           {
              if (!BudgetMenuBar.isViewOnly())
              {
                // Outside direct mode, the current sheet is exported with the pane's page size in
                // inches; the last argument is the sheet's element count times three, so 40
                // elements give 120.
                if (ReportPreviewDialog.getMode(ReportPreviewDialog.this) != ReportPreviewDialog.MODE_DIRECT) {
                    PdfExporter.printPdf(ReportPreviewDialog.this, ReportPreviewDialog.getReportSheet(ReportPreviewDialog.this), ReportPreviewDialog.getPreviewPane(ReportPreviewDialog.this).getPageWidth(), ReportPreviewDialog.getPreviewPane(ReportPreviewDialog.this).getPageHeight(), ReportPreviewDialog.getReportSheet(ReportPreviewDialog.this).getAllElements().size() * 3);
                } else {
                  // Report type 3 selects PDF generation on the navigator, which is then run in
                  // the background like direct printing.
                  ReportPreviewDialog.getNavigatorOf(ReportPreviewDialog.this).setReportType(3);
                  ReportPreviewDialog.getNavigatorOf(ReportPreviewDialog.this).generateInBackground(ReportPreviewDialog.this, ReportPreviewDialog.getFlags(ReportPreviewDialog.this));
                }
              }
           }
         };

      this.setLayout(new FlowLayout(FlowLayout.LEFT));

      previewPrintButton = this.add(printAction);
      previewPrintButton.setToolTipText("Print Report");
      previewPrintButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth,
          BudgetMenuBar.preferredHeight));
      previewPrintButton.setMargin(new Insets(0, 0, 0, 0));
      previewPrintButton.setMnemonic(KeyEvent.VK_P);

      if (!EPBudgeting.isMac()) {
        previewPdfButton = this.add(pdfAction);
        previewPdfButton.setToolTipText("PDF File");
        previewPdfButton.setPreferredSize(new Dimension(BudgetMenuBar.preferredWidth,
            BudgetMenuBar.preferredHeight));
        previewPdfButton.setMargin(new Insets(0, 0, 0, 0));
        previewPdfButton.setMnemonic(KeyEvent.VK_F);
      }

      // Each change of selection zooms the preview pane right away.
      this.add(new ZoomComboBox(ZOOM_LABELS));

      JLabel label = new JLabel("<html><B>Page Number :</B></html>");
      pageField = new JTextField(5);

      this.add(label);
      this.add(pageField);

      gotoAction = new AbstractAction("GO", new ImageIcon(EPUI.getImage("common/go16.png")))
      {
        public void actionPerformed(ActionEvent e)
        {
          // A blank field and a non-numeric entry both produce the same warning; text with
          // surrounding spaces passes the blank check but fails parseInt, so it is warned about
          // too.
          String pageNo = getPageField(PreviewToolBar.this).getText();
          if(pageNo != null && pageNo.trim().length() > 0)
          {
            try
            {
              int requestPage =  Integer.parseInt(pageNo);
              previewPane.gotoPage(requestPage);
            }
            catch(NumberFormatException ex)
            {
              JOptionPane.showMessageDialog(ReportPreviewDialog.this,"Please Enter Numeric Page Number on the Page Number Field",
                                            "Invalid Page Number", JOptionPane.WARNING_MESSAGE);
            }
          }
          else
          {
            JOptionPane.showMessageDialog(ReportPreviewDialog.this,"Please Enter Numeric Page Number on the Page Number Field",
                                          "Invalid Page Number", JOptionPane.WARNING_MESSAGE);
          }
        }
      };

      gotoButton = this.add(gotoAction);
      gotoButton.setToolTipText("Goto Page");

      // The action's " Close " text is replaced by a bold HTML label.
      closeButton = this.add(closeAction);
      closeButton.setToolTipText("Close Print Preview");
      closeButton.setText("<html><b>CLOSE</B></html>");


      this.setFloatable(false);

      // Escape anywhere in the toolbar closes the preview through the same path as the Close
      // button.
      new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE)
      {
        public void captureKeyStroke(KeyEvent e)
        {
          close(ReportPreviewDialog.this);
        }
      };

      // Enter triggers the Go button, so typing a page number and pressing Enter jumps to that
      // page.
      new EPCaptureKeyStroke(this, KeyEvent.VK_ENTER)
      {
        public void captureKeyStroke(KeyEvent e)
        {
          getGotoButton(PreviewToolBar.this).doClick();
        }
      };

      // View-only users see the print and PDF buttons but cannot use them.
      setButtonsEnabled(!BudgetMenuBar.isViewOnly());

      // On Mac, the print and Go buttons are drawn without borders.
      if (EPBudgeting.isMac())
      {
        previewPrintButton.setBorderPainted(false);
        gotoButton.setBorderPainted(false);
      }

      this.setRollover(true);
    }

    /**
     * The PDF button is touched only off Mac, since it is null there.
     */
    private final void setButtonsEnabled(boolean flag)

    {

      previewPrintButton.setEnabled(flag);
      if (!EPBudgeting.isMac())
          previewPdfButton.setEnabled(flag);

    }

    public JButton getPreviewPrintButton()
    {
      return previewPrintButton;
    }

    /**
     * Static accessor used by the Go action to read the page field.
     */
    public static JTextField getPageField(PreviewToolBar b)
    {
      return b.pageField;
    }

    /**
     * Static accessor used by the Enter key handler to click the Go button.
     */
    public static JButton getGotoButton(PreviewToolBar b)
    {

      return b.gotoButton;

    }

  }
}
