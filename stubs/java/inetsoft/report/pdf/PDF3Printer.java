// Stand-in for the report library's inetsoft.report.pdf.PDF3Printer: the PDFPrinter the code
// creates on an output stream.
package inetsoft.report.pdf;

import inetsoft.report.PDFPrinter;

import java.io.OutputStream;

public class PDF3Printer extends PDFPrinter {
	public PDF3Printer(OutputStream out) {
		super(out);
	}
}
