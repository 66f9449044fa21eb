// Stand-in for the report library's inetsoft.report.pdf.PDF3Generator: writes all pages of a
// sheet to a PDF stream; the caller closes the stream.
package inetsoft.report.pdf;

import inetsoft.report.ReportSheet;
import inetsoft.report.Size;

import java.io.IOException;
import java.io.OutputStream;

public class PDF3Generator {
	private final OutputStream out;
	private Size size = new Size(8.5, 11);

	private PDF3Generator(OutputStream out) {
		this.out = out;
	}

	public static PDF3Generator getPDFGenerator(OutputStream out) {
		return new PDF3Generator(out);
	}

	/** Page size in inches. */
	public void setPageSize(Size size) {
		this.size = size;
	}

	public void generate(ReportSheet sheet) {
		PDF3Printer printer = new PDF3Printer(out);
		printer.setPageSize(size.width, size.height);
		sheet.print(printer.getPrintJob());
		try {
			printer.save();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
}
