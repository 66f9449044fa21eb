/*
 * Runs on its own thread to send the report sheet either straight to a printer or into a PDF file.
 * It first reads the page settings of the report in the status bar's report panel and turns them
 * into an ImageablePageFormat for the chosen print mode. The generator then builds the sheet:
 * buildReportSheet for mode 0, buildSheet for modes 1 and 2. After that, the print context's
 * composite sheet is printed. On each path the task, when present, is asked to cancel once work
 * ends or fails, and the finally block clears the one-shot legend and signature print options.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.PDFPrinter;
import inetsoft.report.pdf.PDF3Printer;

import java.awt.Window;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

public class PrintOrPdfThread extends Thread {

    /**
     * Supplies the print context and builds the sheet; report type 1 selects direct printing, and
     * any other value selects PDF output.
     */
    private ReportGenerator generator;
    private String fileName;
    private ReportGenerationTask task;
    private Window activeWindow;
    /**
     * 0 builds the full report sheet, while 1 and 2 are passed to buildSheet; on the direct path
     * any other value counts as no sheet.
     */
    private int printMode;

    public PrintOrPdfThread(final ReportGenerator controller, final String fileName, final ReportGenerationTask task, final Window activeWindow, final int printMode) {
        this.generator = controller;
        this.fileName = fileName;
        this.task = task;
        this.activeWindow = activeWindow;
        this.printMode = printMode;
    }
    
    @Override
    public void run() {
        PrinterJob printJob = null;
    	PDFPrinter pdfPrinter = null;
    	FileOutputStream out = null;
    	try {
    		final PrintContext printContext = this.generator.getController();
    		final Report report = BudgetAppState.getInstance().getStatusBar().reportPanel.getReport();
    		//set margins here    		
    		final ReportPageSettings rps = report.getPageSettings();
    		report.getPageFormat();
    		// Its width and height, in points, are used only to size the PDF pages.
    		final ImageablePageFormat ipf = ImageablePageFormat.createPageFormat(rps,this.printMode);
    
    		if (this.generator.getReportType() == 1) { // for direct printing to printer
    			String currentOSName = System.getProperties().getProperty("os.name");
    			boolean isOsSwitched = false;
    			if (currentOSName != null)
    				currentOSName = currentOSName.trim().toLowerCase();
    			// On Windows 95, 98 and ME the detected system is set to "Mac" for the duration of
    			// the print and restored to the real name afterwards.
    			if (currentOSName.equals("windows 98") || currentOSName.equals("windows 95") || currentOSName.equals("windows me")) {
    				// switch the detected OS name temporarily
    				EPBudgeting.detectOperatingSystem("Mac");
    				isOsSwitched = true;
    			}
    			try {
    
    				boolean sheetBuilt = true;
    				// For modes 1 and 2 sheetBuilt stays true, because the result of buildSheet is
    				// not checked.
    				if (this.printMode == 0) {
    					final boolean succeededBuildingSheet = this.generator.buildReportSheet();
    					if (!succeededBuildingSheet)
    						sheetBuilt = false;
    				} else if ((this.printMode == 1)
    						|| (this.printMode == 2)) {
    					this.generator.buildSheet(this.printMode);
    				} else {
    					sheetBuilt = false;
    				}
    				printJob = PrinterJob.getPrinterJob();
    				if (!sheetBuilt && this.task != null)
    					this.task.requestCancel(true);
    				// Printing happens only when a sheet was built and the composite sheet holds
    				// at least one report; otherwise nothing reaches the printer.
    				if (sheetBuilt && printContext.getCompositeSheet().getReportCount() > 0) {
                  if (this.task != null)
                      this.task.requestCancel(true);
                  ReportPreviewDialog.printReportFromWindow(printContext.getCompositeSheet(), ReportPreviewDialog.MODE_DIRECT, printJob, null, null,
                          0, this.activeWindow);
                  // The window is brought back to the front after printing, except on Mac.
                  if (!EPBudgeting.isMac()) {
                      this.activeWindow.toFront();
                  }
              }
              if (isOsSwitched) {
                  EPBudgeting.detectOperatingSystem(currentOSName);
                  if (this.task != null)
                      this.task.requestCancel(true);
              }        					
    			} catch (RuntimeException e) {
    				if (this.task != null)
    					this.task.requestCancel(true);
    				JOptionPane.showMessageDialog(this.activeWindow, "There is a RuntimeException: " + e.getMessage() + " happened during Printing.\n" + "Please make sure your computer is connected to either local/network Printer.",
    						"PrintOrPDFThread.run() Error", JOptionPane.ERROR_MESSAGE);
    				e.printStackTrace();
    			}
    		} else {
    			// Unlike the direct path, a failed buildReportSheet ends the run at once, though
    			// the finally block still runs. For modes other than 0 to 2 nothing is rebuilt,
    			// and whatever the composite sheet already holds is written.
    			if (this.printMode == 0) {
    				final boolean succeededBuildingSheet2 = this.generator.buildReportSheet();
    				if (!succeededBuildingSheet2)
    					{
    						if (this.task != null)
    							this.task.requestCancel(true);
    						return;
    					}
    			} else if ((this.printMode == 1)
    					|| (this.printMode == 2)) {
    				this.generator.buildSheet(this.printMode);
    			}
    			out = new FileOutputStream(this.fileName);                        
    			pdfPrinter = new PDF3Printer(out);
    			// Page size is given in inches, points divided by 72: a 612 by 792 point format
    			// gives 8.5 by 11.
    			pdfPrinter.setPageSize(ipf.getWidth()/72.0,ipf.getHeight()/72.0);
    			printContext.getCompositeSheet().print(pdfPrinter.getPrintJob());
    			pdfPrinter.close();
    			if (this.task != null)
    				this.task.requestCancel(true);
    			if (EPBudgeting.verbose) 
    				System.out.println("PDF is generated");
    			 
    		}
    	} catch (IOException io) {
    		if (this.task != null)
    			this.task.requestCancel(true);
    		JOptionPane.showMessageDialog(this.activeWindow, "The PDF file could not be written: " + io.getMessage(),
    				"PrintOrPDFThread.run() Error", JOptionPane.ERROR_MESSAGE);
    		io.printStackTrace();
    	} finally {
    		if (pdfPrinter != null) {
    			pdfPrinter.close();
    		}
    		if (out != null) {
    			out = null;
    		}
    		//undo all
    		PrintOptions currentOption = BudgetAppState.getInstance().getPrintSetup();
    		if (currentOption.getShowLegend()) {
    			currentOption.setFontSize(currentOption.getFont().getSize());
    			BudgetAppState.getInstance().setHeaderFont(currentOption.getFont());
    			BudgetAppState.getInstance().getPrintSetup().setShowLegend(false);
    		}
    		if (currentOption.getShowSignature()) {
    			BudgetAppState.getInstance().getStatusBar().reportPanel.getReport().getPageSettings().setOrientation(1);
    			BudgetAppState.getInstance().getPrintSetup().setShowSignature(false);
    		}
    	}
    }
}
