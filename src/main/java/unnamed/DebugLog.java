/*
 * Builds one debug line per log call, recording a file position, a value and a description. Each
 * line goes to standard output and, when exporting, to a text file. Nothing is logged unless
 * isActive is set, and the file is used only when isExporting is also set. The expected order is
 * to set both flags, call openExport, log, then call closeExport; logging while exporting needs
 * openExport to have run first.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class DebugLog {

	/**
	 * Holds only the entry being built; flush replaces it after every log call.
	 */
	private StringBuffer buf = new StringBuffer();
	private File               outFile;
	private PrintWriter         outWriter;
	private FileOutputStream    outStream;
	private boolean isActive = false;
	private boolean isExporting = false;

	public void openExport() throws IOException {

		if (true == isActive){
			if (true == isExporting){

				LayoutSettings prefs = LayoutSettings.getInstance();

				// Uses the saved open path when present, else the budgets directory, and places
				// testMMBExport.txt in the parent directory of that path.
				String deffile = (null == prefs.getOpenPath()) ? AppDataSetup.budgetsDir : prefs.getOpenPath();
				outFile = new File(deffile);


				String parentStr = outFile.getParent();
				String fileName = "/testMMBExport.txt";
				String newFileName = parentStr + fileName;

				outFile = null;
				outFile = new File(newFileName);

				// Opening the stream truncates any earlier log of the same name.
				outStream = new FileOutputStream(outFile);
				outWriter = new PrintWriter(outStream);
			}
		}
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean active) {
		try {
			this.isActive = active;
		} catch (DebugLogException ex){
		}
	}

	public boolean isIsExporting() {
		return isExporting;
	}

	public void setIsExporting(boolean exporting) {
		try {
			this.isExporting = exporting;
		} catch (DebugLogException ex){
		}
	}

	/**
	 * Each entry starts on a new line with the file position, then the value and the description;
	 * logChar and logInt build the same format.
	 */
	public void logObject(long filepos, Object obj, String desc){

		if (true == this.isActive){

			buf.append("\n*** MMB filepos = " + filepos + " Object = ");
			buf.append(obj);
			buf.append(" Desc = " + desc);

			flush();
		}
	}

	public void logChar(long filepos, char c, String desc){

		if (true == this.isActive){

			buf.append("\n*** MMB filepos = " + filepos + " Object = ");
			buf.append(c);
			buf.append(" Desc = " + desc);

			flush();
		}
	}

	public void logInt(long filepos, int obj, String desc){

		if (true == this.isActive){

			buf.append("\n*** MMB filepos = " + filepos + " Object = ");
			buf.append(obj);
			buf.append(" Desc = " + desc);

			flush();
		}
	}

	/**
	 * The pending entry always goes to standard output and goes to the export file only while
	 * exporting; a fresh buffer then follows, so each log call emits one entry. The PrintWriter is
	 * not flushed here, so file output can stay buffered until closeExport.
	 */
	private final void flush(){

		System.out.println(buf.toString());

		if (true == isExporting){
			outWriter.print(buf.toString());
		}

		buf = null;
		buf = new StringBuffer();
	}

	/**
	 * Closes only while both flags are still set; the writer is closed before the stream beneath
	 * it.
	 */
	public void closeExport() throws IOException {
		try {
			if (true == isActive){
				if (true == isExporting){

					if (null != outWriter)
						outWriter.close();

					if (null != outStream)
						outStream.close();
				}
			}
		} catch (DebugLogException ex){
		}
	}
}
