// Stand-in for the report library's inetsoft.report.PDFPrinter: a java.awt.PrintJob whose pages
// are written as a PDF (PDFBox, with the de.rototor.pdfbox Graphics2D painting each page).
package inetsoft.report;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawerDefaultFonts;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFPrinter {
	private final OutputStream out;
	private final PDDocument document = new PDDocument();
	private double pageWidth = 612, pageHeight = 792;
	private PDPage page;
	private PdfBoxGraphics2D graphics;
	private boolean closed;
	private final PrintJob printJob = new PrintJob() {
		public Graphics getGraphics() {
			return newPage();
		}

		public Dimension getPageDimension() {
			return new Dimension((int) Math.round(pageWidth), (int) Math.round(pageHeight));
		}

		public int getPageResolution() {
			return 72;
		}

		public boolean lastPageFirst() {
			return false;
		}

		public void end() {
			endPage();
		}
	};

	protected PDFPrinter(OutputStream out) {
		this.out = out;
	}

	/** Page size in inches. */
	public void setPageSize(double width, double height) {
		pageWidth = width * 72;
		pageHeight = height * 72;
	}

	public PrintJob getPrintJob() {
		return printJob;
	}

	private Graphics newPage() {
		endPage();
		try {
			page = new PDPage(new PDRectangle((float) pageWidth, (float) pageHeight));
			document.addPage(page);
			graphics = new PdfBoxGraphics2D(document, (float) pageWidth, (float) pageHeight);
			graphics.setFontTextDrawer(new PdfBoxGraphics2DFontTextDrawerDefaultFonts());
			return graphics.create();
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void endPage() {
		if(graphics == null) {
			return;
		}
		graphics.dispose();
		try(PDPageContentStream content = new PDPageContentStream(document, page)) {
			content.drawForm(graphics.getXFormObject());
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		graphics = null;
	}

	/** Writes the pages printed so far to the stream. */
	public void save() throws IOException {
		endPage();
		document.save(out);
	}

	/** Writes the document and closes the stream. */
	public void close() {
		if(closed) {
			return;
		}
		closed = true;
		try {
			save();
			document.close();
			out.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
}
