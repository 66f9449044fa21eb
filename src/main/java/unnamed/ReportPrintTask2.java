package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Window;

/**
 * A process state whose update starts a worker that prints, exports or previews, depending on the
 * generator's report type.
 */
public class ReportPrintTask2 extends ProcessState {

	private ReportGenerator reportType;

	private String title;

	private Window ownerWindow;
	
	private int copies;

	public ReportPrintTask2(int mode, ReportGenerator reportType, String title,
			Window ownerWindow, int copies) {
		super(mode);
		this.ownerWindow = ownerWindow;
		this.reportType = reportType;
		this.title = title;
		this.copies = copies;
	}

	@Override
	public void update() {
            try{
		// The count is reset to 0 before any work starts.
		setCount(0);
		worker = new ProgressWorker(this) {
			public Object construct() {
				// Type 3 starts a PrintOrPdfThread with the title and starts nothing when the
				// title is null. Type 1 starts one with a null title. Any other type is previewed
				// on the worker.
				if (getReportType(ReportPrintTask2.this).getReportType() == 3) {
					if (getTitle(ReportPrintTask2.this) != null) {
						new PrintOrPdfThread(ReportPrintTask2.this
								.getReportType(ReportPrintTask2.this),
								getTitle(ReportPrintTask2.this),
								ReportPrintTask2.this, ReportPrintTask2.this.getOwnerWindow(),
								getCopies(ReportPrintTask2.this)).start();
					}
				} else if (getReportType(ReportPrintTask2.this).getReportType() == 1) {
					new PrintOrPdfThread(ReportPrintTask2.this
							.getReportType(ReportPrintTask2.this),
							null, ReportPrintTask2.this, ReportPrintTask2.this.getOwnerWindow(),
							getCopies(ReportPrintTask2.this)).start();
				} else {

					final BudgetAppState instance = BudgetAppState
							.getInstance();
					final Report report = instance.getStatusBar().budgetPanel
							.getReport();
					final ReportPageSettings sheet = report.getPageSettings();
					report.getPageFormat();
					ImageablePageFormat
							.createPageFormat(sheet, getCopies(ReportPrintTask2.this));
					try {
						long sleepTime = EPBudgeting.MEDIUM_DELAY;
						// Only on Mac does the worker sleep for MEDIUM_DELAY before building.
						if (EPBudgeting.isMac()) {
							BudgetUtil.sleepQuietly(sleepTime);
						}

						// A nonzero copy count builds with buildSheet(copies). Zero uses
						// buildReportSheet, and a false result cancels the state and skips the
						// preview.
						if (getCopies(ReportPrintTask2.this) != 0) {
							getReportType(ReportPrintTask2.this).buildSheet(
									getCopies(ReportPrintTask2.this));
						} else {
							if (!getReportType(ReportPrintTask2.this).buildReportSheet()) {
								super.state.requestCancel(true);
								return null;
							}
						}
						getReportType(ReportPrintTask2.this).previewReport(getOwnerWindowOf(ReportPrintTask2.this),
								getCopies(ReportPrintTask2.this));
						// The state is cancelled before the preview dialog is shown.
						super.state.requestCancel(true);
						if (PrintContext.getInstance()
								.getCompositeSheet().getReportCount() > 0) {
							PrintContext.getInstance().getViewer()
									.showPreview();
							final PrintOptions printSetup2 = BudgetAppState
									.getInstance().getPrintSetup();
							// After the preview, the changed flag and hidden columns are reset,
							// and the one-print legend and signature options are undone as in
							// PrintJobThread.
							printSetup2.setChanged(false);
							printSetup2.resetHiddenColumns();
							if (printSetup2.getShowLegend()) {
								printSetup2.setFontSize(printSetup2
										.getFont().getSize());
								BudgetAppState.getInstance().setHeaderFont(
										printSetup2.getFont());
								BudgetAppState.getInstance()
										.getPrintSetup().setShowLegend(
												false);
							}
							if (printSetup2.getShowSignature()) {
								BudgetAppState.getInstance()
										.getStatusBar().budgetPanel.getReport().getPageSettings()
										.setOrientation(1);
								BudgetAppState.getInstance()
										.getStatusBar().getReportPanel()
										.getCurrentReport().getPageFormat().setOrientation(1);
								BudgetAppState.getInstance()
										.getPrintSetup().setShowSignature(
												false);
								return null;
							}
						}

						return null;
					} catch (Exception e) {
						// On failure the task is cancelled and legend and signature are undone.
						// The changed flag and hidden columns keep their values.
						e.printStackTrace();
						ReportPrintTask2.this.requestCancel( true);
						final PrintOptions printSetup2 = BudgetAppState
								.getInstance().getPrintSetup();
						if (printSetup2.getShowLegend()) {
							printSetup2.setFontSize(printSetup2.getFont()
									.getSize());
							BudgetAppState.getInstance().setHeaderFont(
									printSetup2.getFont());
							BudgetAppState.getInstance().getPrintSetup()
									.setShowLegend(false);
						}
						if (printSetup2.getShowSignature()) {
							BudgetAppState.getInstance().getStatusBar()
									.budgetPanel.getReport().getPageSettings().setOrientation(1);
							BudgetAppState.getInstance().getStatusBar()
									.getReportPanel().getCurrentReport().getPageFormat().setOrientation(1);
							BudgetAppState.getInstance()
									.getPrintSetup().setShowSignature(false);
						}

						return null;
					}
				}
				return null;

			}

		};
		worker.start();
                }catch(EmptyMarkerExceptionN e){}

	}

	/**
	 * @return Returns the ownerWindow.
	 */
	public Window getOwnerWindow() {
		return ownerWindow;
	}

	/**
	 * @return Returns the reportType.
	 */
	public static ReportGenerator getReportType(ReportPrintTask2 u) {
		// Static accessors that read the given task's fields. The worker passes
		// ReportPrintTask2.this.
		return u.reportType;
	}

	/**
	 * @return Returns the title.
	 */
	public static String getTitle(ReportPrintTask2 u) {
		return u.title;
	}

	/**
	 * @return Returns the ownerWindow.
	 */
	public static Window getOwnerWindowOf(ReportPrintTask2 u) {
		return u.ownerWindow;
	}

	public static int getCopies(ReportPrintTask2 u) {
		return u.copies;
	}
}
