/*
 * Asks where to save a PDF and writes a ReportSheet there with PDF3Generator. printPdf and
 * choosePdfPath both start in the PDF path remembered in LayoutSettings, or
 * AppDataSetup.exportsDir when none is stored. They open an AWT FileDialog on Mac and a
 * PdfFileChooser elsewhere, append ".pdf" when missing and store the choice back in
 * LayoutSettings. printPdf then asks ReportGenerator to confirm overwriting and starts a
 * PdfWriterThread, while choosePdfPath only returns the path, or null on cancel. The thread either
 * hands generation to a PdfProgressTask shown in a ProgressDialog or generates directly, and
 * closes the file stream when done.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.ReportSheet;
import inetsoft.report.Size;
import inetsoft.report.pdf.PDF3Generator;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Time;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class PdfExporter {

	/**
	 * parent must be null or a Window, as it is cast to Window for the overwrite check; startCount
	 * is passed on to PdfProgressTask as its task count.
	 */
	public static void printPdf(Component parent, ReportSheet report, double pageWidth, double pageHeight , int startCount) {
		LayoutSettings settings = LayoutSettings.getInstance();
		String pdfPath;
		if (settings.getPdfPath()!=null)
			pdfPath=settings.getPdfPath();
		else
			pdfPath=AppDataSetup.exportsDir;
		if (EPBudgeting.isMac()) {
			//Special case for Mac OS X
			class PdfSaveFrame extends JFrame {
				private String savedPath = null;

				public PdfSaveFrame(LayoutSettings settings, String initialDir) {
					FileDialog fd = new FileDialog(this, "Save PDF File", FileDialog.SAVE);
					
					fd.setDirectory(initialDir);
					fd.setFilenameFilter(new FilenameFilter() {
						public boolean accept(File f, String name) {
							return false;
						}
					});
					fd.setVisible(true);
					String fileName = fd.getFile();
					String directory = fd.getDirectory();
					String fullPathName = null;
					
					// A null file name means the dialog was cancelled and savedPath stays null.
					// Here the full file path is stored in LayoutSettings, while the other branch
					// stores the parent directory.
					if (fileName!=null) {
						fullPathName = directory+fileName;
						settings.setPdfPath(fullPathName);
						// The check is case-sensitive: "plan" becomes "plan.pdf" and "plan.PDF"
						// becomes "plan.PDF.pdf".
						if(!fullPathName.trim().endsWith(".pdf")){
							fullPathName = fullPathName.concat(".pdf");
						}
						savedPath = fullPathName;
					}
				}
				public final String getSavedPath() {
					return savedPath;
				}
			}
			PdfSaveFrame saveFrame = new PdfSaveFrame(settings, pdfPath);
			String fullPathName = saveFrame.getSavedPath();
			saveFrame.dispose();
			// null when the dialog was cancelled
			if (fullPathName != null && ReportGenerator.confirmOverwrite(new File(fullPathName), (Window)parent)) {
				new PdfWriterThread(parent, report, fullPathName,pageWidth,pageHeight, startCount, 3).start();
			}
		}
		else {
			PdfFileChooser fc = new PdfFileChooser();
			fc.setCurrentDirectory(new File(pdfPath));
			// Only this branch replaces a null parent with the main frame, which then owns the
			// chooser and the overwrite prompt.
			if (parent == null)
				parent=BudgetAppState.getInstance().getMainFrame();
			int returnVal = fc.showSaveDialog(parent);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				settings.setPdfPath(fc.getSelectedFile().getParent());
				String absFilePath = fc.getSelectedFile().getPath();
				//append .pdf if the file name does not end with it
				if(!absFilePath.trim().endsWith(".pdf")){
					absFilePath = absFilePath.concat(".pdf");
				}
				if (EPBudgeting.verbose)
					System.out.println("PDF fullPath = "+absFilePath);
				// Selects table layout 0 of the report before writing; the Mac branch does not do
				// this.
				report.setCurrentTableLayout(0);
				if (ReportGenerator.confirmOverwrite(new File(absFilePath), (Window)parent)) {
					// Mode 3 is passed through to the ProgressDialog when the progress feature is
					// enabled.
					new PdfWriterThread(parent, report, absFilePath, pageWidth,pageHeight, startCount, 3).start();
				}
			}
		}
	}

	 /**
	 * Picks a file for saving a PDF file
	 * @param parent the parent component
	 * @return a String with the absolute path of the file to save or null if the action was cancelled
	 */
	public static String choosePdfPath(Component parent) {
		LayoutSettings settings = LayoutSettings.getInstance();
		String pdfPath;
	
		if (settings.getPdfPath() != null)
			pdfPath = settings.getPdfPath();
		else
			pdfPath = AppDataSetup.exportsDir;
	    		
		if (EPBudgeting.isMac()) {
			//Special case for Mac OS X
			class PdfSaveFrame extends JFrame {
				private String savedPath = null;

				public PdfSaveFrame(LayoutSettings settings, String initialDir) {
					FileDialog fd = new FileDialog(this, "Save PDF File", FileDialog.SAVE);
					
					fd.setDirectory(initialDir);
					fd.setFilenameFilter(new FilenameFilter() {
						public boolean accept(File f, String name) {
							return false;
						}
					});
					fd.setVisible(true);
					String fileName = fd.getFile();
					String directory = fd.getDirectory();
					String fullPathName = null;
					
					if (fileName!=null) {
						fullPathName = directory+fileName;
						settings.setPdfPath(fullPathName);
						if(!fullPathName.trim().endsWith(".pdf")){
							fullPathName = fullPathName.concat(".pdf");
						}
						savedPath = fullPathName;
					}
				}
				public final String getSavedPath() {
					return savedPath;
				}
			}
			PdfSaveFrame saveFrame = new PdfSaveFrame(settings, pdfPath);
			String fullPathName = saveFrame.getSavedPath();
			saveFrame.dispose();
			return fullPathName;
		}
		else {
			try{
				PdfFileChooser fc = new PdfFileChooser();
				fc.setCurrentDirectory(new File(pdfPath));
			
				// A null parent is passed to the chooser as is; any exception from here on shows a
				// PDF error dialog and returns null.
				int returnVal = fc.showSaveDialog(parent);
	
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					settings.setPdfPath(fc.getSelectedFile().getParent());
					String absFilePath = fc.getSelectedFile().getPath();
					//append .pdf if the file name does not end with it
					if(!absFilePath.trim().endsWith(".pdf")){
						absFilePath = absFilePath.concat(".pdf");
					}
					
					return absFilePath;
				}
	
				return null;
			}
			catch(Exception e){
				MessageUtil.showErrorDialog(null, e, "PDFGenerator", "110", "PDF Error");
			}
		
			return null;
		}
	}

	/**
	 * Holds everything needed to write one PDF off the calling thread; dialogMode goes unchanged
	 * to ProgressDialog.
	 */
	private static class PdfWriterThread extends Thread {
		private ReportSheet rep;
		private String filePath;
		private double pageWidth;
		private double pageHeight;
		private Component parent;
		private int startCount;
		private int dialogMode;

		public PdfWriterThread(Component parent, ReportSheet rep,
				String filePath, double pageWidth,double pageHeight,
				int startCount, int mode) {
			this.rep = rep;
			this.filePath = filePath;
			this.pageWidth = pageWidth;
			this.pageHeight = pageHeight;
			this.parent = parent;
			this.startCount = startCount;
			this.dialogMode = mode;
		}
		public void run() {
			FileOutputStream out = null;
			try {
				// Creating the stream first means a bad path fails before generation and is
				// reported through the catch below.
				out = new FileOutputStream(filePath);
				PDF3Generator gen = PDF3Generator.getPDFGenerator(out);
				gen.setPageSize(new Size(pageWidth,pageHeight));

				// With the feature enabled, generation happens in the PdfProgressTask shown by a
				// ProgressDialog owned by a JDialog parent or otherwise by the main frame; without
				// it, generate runs here on this thread.
				if (EPBudgeting.isFeatureEnabled()){
					PdfProgressTask task = new PdfProgressTask(startCount,gen , rep);
					if (parent instanceof JDialog) {
						new ProgressDialog((JDialog)parent,"Generating PDF File", true, 500, 200, task,this.dialogMode);
					}
					else {
						new ProgressDialog(BudgetAppState.getInstance().getMainFrame(),"Generating PDF File", true, 500, 1000, task,this.dialogMode);
					}				
				}
				else {
					if (EPBudgeting.verbose)
						System.out.println("Before PDF == "+new Time(System.currentTimeMillis()));
					gen.generate(rep );
					if (EPBudgeting.verbose)
						System.out.println("After PDF == "+new Time(System.currentTimeMillis()));
				}
			}
			catch (Exception x) {
				// Errors are shown against the main frame when no parent was given.
				if (parent == null)
					MessageUtil.showErrorDialog(BudgetAppState.getInstance().getMainFrame(), x, "PDFGenerator", "119", "Error writing file.");
				else
					MessageUtil.showErrorDialog(parent, x, "PDFGenerator", "119", "Error writing file.");
			}
			finally {
				try {
					if(EPBudgeting.verbose)
						System.out.println("helo helo");
					// The stream is closed whether or not generation failed; a close error is only
					// printed.
					if(out!=null) out.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
