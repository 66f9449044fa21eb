// Stand-in for the report library's inetsoft.report.j2d.StyleBook: the pages of a sheet, laid out
// for a page format, as a java.awt.print.Pageable for PrinterJob.
package inetsoft.report.j2d;

import inetsoft.report.PageLayout;
import inetsoft.report.ReportSheet;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class StyleBook implements Pageable {
	private final PageLayout layout;
	private final PageFormat format;

	public StyleBook(ReportSheet sheet, PageFormat format) {
		this.format = format;
		this.layout = sheet.paginate(format.getWidth(), format.getHeight());
	}

	public int getNumberOfPages() {
		return layout.getPageCount();
	}

	public PageFormat getPageFormat(int pageIndex) {
		return format;
	}

	public Printable getPrintable(int pageIndex) {
		return (g, pageFormat, index) -> {
			if(pageIndex >= layout.getPageCount()) {
				return Printable.NO_SUCH_PAGE;
			}
			layout.paint((Graphics2D) g, pageIndex);
			return Printable.PAGE_EXISTS;
		};
	}
}
