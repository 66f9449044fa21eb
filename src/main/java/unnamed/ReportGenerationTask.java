/*
 * Runs report generation as a ProcessState on a background ProgressWorker. update resets the count
 * and starts a worker whose construct method branches on the generator's report type. Type 3 with
 * a title, and type 1, start a PrintOrPdfThread. Type 1 passes a null title. Every other type
 * builds the sheet on the worker, previews it, cancels the state, and shows the viewer when the
 * composite sheet holds reports. It also clears the one-shot legend and signature flags in print
 * setup. The static accessors let the anonymous worker read this task's fields.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Window;

public class ReportGenerationTask extends ProcessState {

	private ReportGenerator reportType;

	private String title;

	private Window ownerWindow;
	
	/**
	 * Zero selects buildReportSheet; any other value is passed to buildSheet, createPageFormat and
	 * previewReport.
	 */
	private int copies;

	public ReportGenerationTask(int mode, ReportGenerator reportType, String title,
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
		// The count is reset before the worker starts, so progress begins at zero for each run.
		setCount(0);
		worker = new ProgressWorker(this) {
			public Object construct() {
				if (getReportType(ReportGenerationTask.this).getReportType() == 3) {
					// With type 3 and a null title, no thread is started and construct returns
					// null.
					if (getTitle(ReportGenerationTask.this) != null) {
						new PrintOrPdfThread(ReportGenerationTask.this
								.getReportType(ReportGenerationTask.this),
								getTitle(ReportGenerationTask.this),
								ReportGenerationTask.this, ReportGenerationTask.this.getOwnerWindow(),
								getCopies(ReportGenerationTask.this)).start();
					}
				} else if (getReportType(ReportGenerationTask.this).getReportType() == 1) {
					new PrintOrPdfThread(ReportGenerationTask.this
							.getReportType(ReportGenerationTask.this),
							null, ReportGenerationTask.this, ReportGenerationTask.this.getOwnerWindow(),
							getCopies(ReportGenerationTask.this)).start();
				} else {

					final BudgetAppState instance = BudgetAppState
							.getInstance();
					final Report report = instance.getStatusBar().budgetPanel
							.getReport();
					final ReportPageSettings sheet = report.getPageSettings();
					report.getPageFormat();
					ImageablePageFormat
							.createPageFormat(sheet, getCopies(ReportGenerationTask.this));
					try {
						long sleepTime = EPBudgeting.MEDIUM_DELAY;
						// The pause runs only on a Mac; other platforms go straight to building
						// the sheet.
						if (EPBudgeting.isMac()) {
							BudgetUtil.sleepQuietly(sleepTime);
						}

						if (getCopies(ReportGenerationTask.this) != 0) {
							getReportType(ReportGenerationTask.this).buildSheet(
									getCopies(ReportGenerationTask.this));
						} else {
							// A false result cancels through the worker's state field and returns
							// before any preview, so the viewer is never shown.
							if (!getReportType(ReportGenerationTask.this).buildReportSheet()) {
								super.state.requestCancel(true);
								return null;
							}
						}
						getReportType(ReportGenerationTask.this).previewReport(getOwnerWindowOf(ReportGenerationTask.this),
								getCopies(ReportGenerationTask.this));
						// Cancellation is requested as soon as previewReport returns, before the
						// viewer is shown.
						super.state.requestCancel(true);
						// The preview opens only when the composite sheet holds at least one
						// report; otherwise nothing is shown and the print setup is left
						// unchanged.
						if (PrintContext.getInstance()
								.getCompositeSheet().getReportCount() > 0) {
							PrintContext.getInstance().getViewer()
									.showPreview();
							final PrintOptions printSetup2 = BudgetAppState
									.getInstance().getPrintSetup();
							printSetup2.setChanged(false);
							printSetup2.resetHiddenColumns();
							// The legend flag is one-shot: the font size is copied from the
							// current font, the header font is set to it, and the flag is cleared.
							if (printSetup2.getShowLegend()) {
								printSetup2.setFontSize(printSetup2
										.getFont().getSize());
								BudgetAppState.getInstance().setHeaderFont(
										printSetup2.getFont());
								BudgetAppState.getInstance()
										.getPrintSetup().setShowLegend(
												false);
							}
							// The signature flag is also one-shot: orientation 1 is set on both
							// the report's page settings and the current report's page format
							// before the flag is cleared.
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
						e.printStackTrace();
						ReportGenerationTask.this.requestCancel( true);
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
		// update returns once the worker is started; the report work then runs off the caller's
		// thread.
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
	public static ReportGenerator getReportType(ReportGenerationTask u) {
		// Static accessors that read the given task's fields. The worker passes
		// ReportGenerationTask.this.
		return u.reportType;
	}

	/**
	 * @return Returns the title.
	 */
	public static String getTitle(ReportGenerationTask u) {
		return u.title;
	}

	/**
	 * @return Returns the ownerWindow.
	 */
	public static Window getOwnerWindowOf(ReportGenerationTask u) {
		return u.ownerWindow;
	}

	public static int getCopies(ReportGenerationTask u) {
		return u.copies;
	}
}
