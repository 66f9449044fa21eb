package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.Margin;
import inetsoft.report.ReportSheet;
import inetsoft.report.j2d.StyleBook;

import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints one report sheet on its own thread, then requests cancellation of the given process
 * state. On Mac it prints through the sheet itself; otherwise it goes through the PrinterJob.
 */
public class PrintJobThread extends Thread {

    /**
     * The printerJob to use to print the sheet.
     */
    private PrinterJob printJob;
    /**
     * The report sheet to print.
     */
    private ReportSheet reportSheet;
    /**
     * The page format to print with.
     */
    private ImageablePageFormat pageFormat;
    /**
     * The mode to use determined by the user, custom or detail page.
     */
    private int printMode;
    /**
     * The progress listener to update as the job is being printed.
     */
    private ReportRenderer progressListener;
    /**
     * The process state to cancel on completion.
     */
    private ProcessState completionCallback;

    /**
     * Constructs a PrintJobThread.
     * @param reportSheet The report sheet to print.
     * @param pageFormat The imageable page format to use.
     * @param printMode The print mode to use :custom or detail.
     * @param job The print job to print to.
     * @param progressListener The progress listener to use.
     * @param op The process state to cancel on completion.
     */
    public PrintJobThread(final ReportSheet reportSheet, final ImageablePageFormat pageFormat,
            final int printMode, final PrinterJob job, final ReportRenderer progressListener,
            final ProcessState op) {
        this.reportSheet = reportSheet;
        this.pageFormat = pageFormat;
        this.printMode = printMode;
        this.printJob = job;
        this.progressListener = progressListener;
        this.completionCallback = op;
    }

    @Override
    public void run() {
        try {
            final BudgetAppState instance = BudgetAppState.getInstance();
            final Report report = instance.getStatusBar().budgetPanel.getReport();
            final ReportPageSettings sheet;

            // Custom page mode takes page settings from the application state. Every other mode
            // uses the current report's settings.
            if (printMode == ReportPreviewDialog.MODE_CUSTOM_PAGE) {
                instance.getReadOnly();
                sheet = instance.getSettings();
            } else {
                instance.getDirty();
                sheet = report.getPageSettings();
            }
            // On the Mac path the sheet's PageSize and Orientation properties are set, the sheet
            // is printed and the method returns without using the PrinterJob.
            if (EPBudgeting.isMac()) {
                // Width and height in inches are joined with "x", width first.
                reportSheet.setProperty("PageSize", (sheet.getPaperWidthInches() + "x" + sheet.getPaperHeightInches()));
                // Orientation value 0 or 2 selects Landscape. Any other value selects Portrait.
                if (sheet.getOrientationValue(0) != 0
                        && sheet.getOrientationValue(0) != 2) {
                    reportSheet.setProperty("Orientation", "Portrait");
                } else {
                    reportSheet.setProperty("Orientation", "Landscape");
                }
                if (EPBudgeting.verbose) {
                    System.out.println("Start Printing " + System.currentTimeMillis());
                }
                // The sheet is printed only when the print setup is not loaded. The cancel, clear,
                // reset and option cleanup below run in both cases.
                if (!BudgetAppState.getInstance().getPrintSetup().getLoaded()) {
                    reportSheet.print();
                }
                if (EPBudgeting.verbose) {
                    System.out.println("Done Printing " + System.currentTimeMillis());
                }
                if (completionCallback != null) {
                    completionCallback.requestCancel(true);
                }
                reportSheet.clear();
                reportSheet.reset();
                // While the print preview is visible, the progress listener is left open.
                if (progressListener != null && !instance.getPrintPreviewVisible()) {
                    progressListener.placeholder();
                }
                PrintOptions printSetup = BudgetAppState.getInstance().getPrintSetup();
                // Legend and signature apply to one print only. Afterwards the header font is
                // taken from the print setup font, orientation is set to 1 on both page settings
                // and page format, and both flags are cleared.
                if (printSetup.getShowLegend()) {
                    printSetup.setFontSize(printSetup.getFont().getSize());
                    BudgetAppState.getInstance().setHeaderFont(printSetup.getFont());
                    BudgetAppState.getInstance().getPrintSetup().setShowLegend(false);
                }
                if (printSetup.getShowSignature()) {
                    BudgetAppState.getInstance().getStatusBar().budgetPanel.getReport().getPageSettings().setOrientation(1);
                    BudgetAppState.getInstance().getStatusBar().getReportPanel().getCurrentReport().getPageFormat()
                            .setOrientation(1);
                    BudgetAppState.getInstance().getPrintSetup().setShowSignature(false);
                }
                return;
            }
            // The printer job adjusts the requested format to what the printer accepts. The
            // StyleBook gets a clone of that result.
            ImageablePageFormat validFormat = ImageablePageFormat.fromPageFormat(printJob.validatePage(pageFormat));
            ImageablePageFormat previousFormat = (ImageablePageFormat) validFormat.clone();

            StyleBook book = new StyleBook(reportSheet, previousFormat);

            if (EPBudgeting.isMac()) {
                validFormat = ImageablePageFormat.createPageFormat(sheet, 0);
                reportSheet.setMargin(new Margin(ReportConstants.widthRatioA,
                        ReportConstants.heightRatioA,
                        ReportConstants.widthRatioB,
                        ReportConstants.heightRatioB));
            }
            // The field now holds the validated format, which isLetterLandscape reads.
            pageFormat = validFormat;
            printJob.setPageable(book);
            printJob.setJobName("MM Budgeting");
            if (EPBudgeting.verbose) {
                System.out.println("Start Printing " + System.currentTimeMillis());
            }
            // The read-only or dirty flag below is set only after print returns without throwing.
            printJob.print();
            if (completionCallback != null) {
                completionCallback.requestCancel(true);
            }
            if (EPBudgeting.verbose) {
                System.out.println("Done Printing " + System.currentTimeMillis());
            }

            if (printMode == ReportPreviewDialog.MODE_CUSTOM_PAGE) {
                instance.setReadOnly(true);
            } else {
                instance.setDirty(true);
            }
        } catch (Exception e) {
            // On any failure the job is cancelled and the callback is still cancelled, so a
            // waiting process state is ended; then the error is shown.
            e.printStackTrace();
            printJob.cancel();
            if (completionCallback != null) {
                completionCallback.requestCancel(true);
            }
            JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()), "Printing Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Checks whether the page format is US letter sized for its orientation
     * (72 points per inch).
     * @return true if the page is letter sized.
     */
    private final boolean isLetterLandscape() {
        try {
            // Orientation 0 expects 792 x 612 points (11 x 8.5 in); any other value expects 612 x
            // 792. The comparison is exact, so 791.9 points fails.
            if (pageFormat.getOrientation() == 0) {
                return (pageFormat.getWidth() / 72.0) == 11.0D
                        && (pageFormat.getHeight() / 72.0) == 8.5D;
            } else {
                return (pageFormat.getWidth() / 72.0) == 8.5D
                        && (pageFormat.getHeight() / 72.0) == 11.0D;
            }

        } catch (EmptyMarkerExceptionH ex) {
            return false;
        }
    }
}
