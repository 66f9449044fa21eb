/*
 * Holds the shared state of one print or preview run: the report, its page settings and format,
 * the active budget frame, the page range, the cancel flag and the process state. It also keeps
 * the progress dialog, print thread, worker and viewer. getInstance lazily creates the singleton;
 * its private constructor builds a page counter and calls reset. reset re-reads the active frame
 * and the current report from BudgetAppState, zeroes the page range and clears cancellation. The
 * public constructor builds a separate instance from explicit values. Sheet builders reach this
 * state through SheetSource.printContext, reading the process state and writing back the start
 * page.
 */
package unnamed;

import com.bradania.report.PageCountLens;
import com.bradania.ui.SwingWorker;

import inetsoft.report.CompositeSheet;
import inetsoft.report.ReportSheet;

import java.awt.Window;

public class PrintContext {

	/**
	 * Null until the first getInstance call creates it.
	 */
	private static PrintContext instance = null;

	private ReportPreviewDialog reportType;

	private ImageablePageFormat pageFormat;

	private ReportPageSettings pageSettings;

	private BudgetInternalFrame reportSection;

	private BudgetAppState appContext;
	
	private CompositeSheet compositeSheet;
	
	private PageCountLens pageCounter;

	/**
	 * Constant 1 returned by getDefaultMode; PageSetupSheetBuilder passes it as the startPage
	 * argument of addPageContent.
	 */
	private final short defaultMode = 1;

	private int reportKind;

	private Report printerContext;

	private PrintOptions printContext;
	
	/**
	 * Returned by getProcessState and set through setPrintTask; sheet builders return null instead
	 * of a sheet when ReportHeaderFooter.matchesStyle accepts it.
	 */
	private ProcessState footerSet;
	
	/**
	 * Read through getSection and written by setHeaderSet.
	 */
	private DetailReportSection headerSet;
	
	private Window ownerWindow;

	/**
	 * Read back through getPageNumber; reset sets it to 0 and PageSetupSheetBuilder overwrites it
	 * with a rendered row count.
	 */
	private short startPage;

	private short endPage;

	/**
	 * Cleared by reset, and so by the private constructor; the public constructor copies it from
	 * its argument.
	 */
	private boolean cancelled = false;

	private ProgressDialog progressDialog;

	private PrintJobThread printThread;

	private SwingWorker swingWorker;

	private ReportPreviewDialog viewer;

	private boolean dataLoaded;

	/**
	 * Runs initialize, so the singleton starts with a page counter and with the frame, report,
	 * settings and format that reset reads.
	 */
	private PrintContext() {
		initialize();
	}

	/**
	 * pageSettings and pageCounter are not set here, so their getters return null until the
	 * setters run; defaultMode keeps its constant 1.
	 */
	public PrintContext(CompositeSheet compositeSheet, ReportPreviewDialog reportType,
			ImageablePageFormat pageFormat, BudgetInternalFrame reportSection,
			BudgetAppState appContext, ReportSheet reportSheet, short defaultMode, int     reportKind, Report printerContext, PrintOptions printContext,
			ProcessState footerSet, DetailReportSection headerSet, Window ownerWindow, short startPage, short endPage, boolean cancelled) {
		this.reportType = reportType;
		this.pageFormat = pageFormat;
		this.reportSection = reportSection;
		this.appContext = appContext;
		this.compositeSheet =compositeSheet;
		this.reportKind=reportKind;
		this.printerContext=printerContext;
		this.printContext=printContext;
		this.footerSet=footerSet;
		this.headerSet=headerSet;
		this.ownerWindow=ownerWindow;
		this.startPage=startPage;
		this.endPage=endPage;
		this.cancelled = cancelled;
	}

	/**
	 * pageSettings and pageFormat are taken from the report that is current at the time of the
	 * call, so they follow a later change of report only after another reset.
	 */
	public void reset(int s, int e) {
		this.reportSection = BudgetAppState.getInstance().getStatusBar().budgetPanel.getActiveFrame();
		// The active frame may be null, and stopEditing is called only when one exists.
		if (reportSection != null) {
			reportSection.stopEditing();
		}
		startPage = 0;
		endPage = 0;
		this.appContext = BudgetAppState.getInstance();
		printerContext = appContext.getStatusBar().getReportPanel().getCurrentReport();
		pageSettings = printerContext.getPageSettings();
		this.pageFormat = printerContext.getPageFormat();
		cancelled = false;

	}

	private final void initialize() {
		try{
		// The page counter is assigned before reset runs, so it exists even if reset throws
		// EmptyMarkerExceptionL, which is caught here.
		this.pageCounter = new PageCountLens("", "####");
		reset(1, 0);}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * Returns startPage, the value setStartPage writes and reset zeroes.
	 */
	public short getPageNumber() {
		return startPage;
	}

	public void setStartPage(short startPage) {
                try{
		this.startPage = startPage;}catch(EmptyMarkerExceptionL e){}
	}

	public BudgetInternalFrame getReportSection() {
		return reportSection;
	}

	public void setReportSection(BudgetInternalFrame reportSection) {
                try{
		this.reportSection = reportSection;}catch(EmptyMarkerExceptionL e){}
	}

	public Report getReport() {
		return printerContext;
	}

	public void setPrinterContext(Report printerContext) {
                try{
		this.printerContext = printerContext;}catch(EmptyMarkerExceptionL e){}
	}

		public DetailReportSection getSection() {
		return headerSet;
	}

	public void setHeaderSet(DetailReportSection headerSet) {
                try{
		this.headerSet = headerSet;}catch(EmptyMarkerExceptionL e){}
	}
	
	public short getEndPage() {
		return endPage;
	}

	public void setEndPage(short endPage) {
                try{
		this.endPage = endPage;}catch(EmptyMarkerExceptionL e){}
	}

	public ImageablePageFormat getPageFormat() {
		return pageFormat;
	}

	public void setPageFormat(ImageablePageFormat pageFormat) {
                try{
		this.pageFormat = pageFormat;}catch(EmptyMarkerExceptionL e){}
	}

	public BudgetAppState getState() {
		return appContext;
	}

	public void setAppContext(BudgetAppState appContext) {
                try{
		this.appContext = appContext;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * True when the run is a preview: ReportGenerator's type 1 prints and type 3 writes a PDF.
	 */
	public boolean isPreview() {
		// Any other report type counts as a preview, e.g. type 2 gives true.
		int type = ReportGenerator.getInstance().getReportType();
		return type != 1 && type != 3;
	}

	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
                try{
		this.cancelled = cancelled;}catch(EmptyMarkerExceptionL e){}
	}

	public Window getOwnerWindow() {
		return ownerWindow;
	}

	public void setOwnerWindow(Window ownerWindow) {
                try{
		this.ownerWindow = ownerWindow;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * @return Returns the reportType.
	 */
	public ReportPreviewDialog getReportType() {
		return reportType;
	}

	/**
	 * @param reportType
	 *            The reportType to set.
	 */
	public void setReportType(ReportPreviewDialog reportType) {
                try{
		this.reportType = reportType;}catch(EmptyMarkerExceptionL e){}
	}

	public int getReportKind() {
		return reportKind;
	}

	public void setReportKind(int reportKind) {
                try{
		this.reportKind = reportKind;}catch(EmptyMarkerExceptionL e){}
	}

	public PrintOptions getPrintContext() {
		return printContext;
	}

	public void setPrintContext(PrintOptions printContext) {
                try{
		this.printContext = printContext;}catch(EmptyMarkerExceptionL e){}
	}

	public CompositeSheet getCompositeSheet() {
		return compositeSheet;
	}

	public void setCompositeSheet(CompositeSheet compositeSheet) {
                try{
		this.compositeSheet = compositeSheet;}catch(EmptyMarkerExceptionL e){}
	}

		/**
		 * Returns the state stored by setPrintTask.
		 */
		public ProcessState getProcessState() {
		return footerSet;
	}

	public void setPrintTask(ProcessState footerSet) {
                try{
		this.footerSet = footerSet;}catch(EmptyMarkerExceptionL e){}
	}
	
	public short getDefaultMode() {
		return defaultMode;
	}

	public PageCountLens getPageCounter() {
		return pageCounter;
	}

	public void setPageCounter(PageCountLens pageCounter) {
                try{
		this.pageCounter = pageCounter;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; reset runs inside the
	 * lock during that construction. Instances made with the public constructor are never returned
	 * here.
	 */
	public static synchronized PrintContext getInstance() {
		if (instance == null)
			instance = new PrintContext();
		return instance;
	}

	public ReportPageSettings getPageSettings() {
		return pageSettings;
	}

	public void setPageSettings(ReportPageSettings pageSettings) {
                try{
		this.pageSettings = pageSettings;}catch(EmptyMarkerExceptionL e){}
	}



	/**
	 * @param progressDialog The progressDialog to set.
	 */
	public void setProgressDialog(ProgressDialog progressDialog) {
                try{
		this.progressDialog = progressDialog;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * @return Returns the progressDialog.
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * @param printThread The printThread to set.
	 */
	public void setPrintThread(PrintJobThread printThread) {
                try{
		this.printThread = printThread;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * @return Returns the printThread.
	 */
	public PrintJobThread getPrintThread() {
		return printThread;
	}

	/**
	 * @param swingWorker
	 *            The swingWorker to set.
	 */
	public void setSwingWorker(SwingWorker swingWorker) {
                try{
		this.swingWorker = swingWorker;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * @return Returns the swingWorker.
	 */
	public SwingWorker getSwingWorker() {
		return swingWorker;
	}

	/**
	 * @param viewer The viewer to set.
	 */
	public void setViewer(ReportPreviewDialog viewer) {
                try{
		this.viewer = viewer;}catch(EmptyMarkerExceptionL e){}
	}

	/**
	 * @return Returns the viewer.
	 */
	public ReportPreviewDialog getViewer() {
		return viewer;
	}
}
