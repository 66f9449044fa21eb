// Stand-in for the report library's inetsoft.report.ReportSheet (not served by any registry): keeps
// what the code adds (body, header and footer elements with the current style), lays it out on
// pages through PageLayout and prints it through java.awt.print or a java.awt.PrintJob.
package inetsoft.report;

import inetsoft.report.j2d.StyleBook;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Properties;
import java.util.Vector;

public abstract class ReportSheet {
	static final int TEXT = 0, NEWLINE = 1, SPACE = 2, SEPARATOR = 3, PAGEBREAK = 4, TABLE = 5, COMPONENT = 6;
	private static int nextID = 0;

	/** One element added to the body, the header or a footer, with the style current when added. */
	static class Element implements ReportElement {
		final String id;
		final int kind;
		String text;
		int count;
		Font font;
		Color foreground, background;
		int alignment, layout;
		TableLens table;
		Component component;

		Element(int kind, ReportSheet sheet) {
			synchronized(ReportSheet.class) {
				this.id = "E" + (nextID++);
			}
			this.kind = kind;
			this.font = sheet.currentFont;
			this.foreground = sheet.currentForeground;
			this.background = sheet.currentBackground;
			this.alignment = sheet.currentAlignment;
			this.layout = sheet.currentTableLayout;
		}

		public String getID() {
			return id;
		}
	}

	Margin margin = new Margin(1, 1, 1, 1);
	double headerFromEdge = 0.5, footerFromEdge = 0.75;
	Font currentFont = new Font("Dialog", Font.PLAIN, 10);
	Color currentForeground = Color.black;
	Color currentBackground = null;
	int currentAlignment = 1;
	int currentTableLayout = 1;
	int currentFooter = 512;
	final Vector<Element> body = new Vector<>();
	final Vector<Element> header = new Vector<>();
	final Vector<Element> footer = new Vector<>();
	final Vector<Element> firstFooter = new Vector<>();
	private final Properties properties = new Properties();
	private PageLayout cached;

	public void setMargin(Margin margin) {
		this.margin = margin;
		cached = null;
	}

	public Margin getMargin() {
		return margin;
	}

	public void setHeaderFromEdge(double inches) {
		headerFromEdge = inches;
	}

	public void setFooterFromEdge(double inches) {
		footerFromEdge = inches;
	}

	public void setCurrentAlignment(int alignment) {
		currentAlignment = alignment;
	}

	public int getCurrentAlignment() {
		return currentAlignment;
	}

	public void setCurrentFont(Font font) {
		if(font != null) {
			currentFont = font;
		}
	}

	public void setCurrentTableLayout(int layout) {
		currentTableLayout = layout;
	}

	public void addHeaderText(String text) {
		header.add(bandElement(TEXT, text, 0));
	}

	public void addFooterText(String text) {
		footerBand().add(bandElement(TEXT, text, 0));
	}

	public void addHeaderSeparator(int style) {
		header.add(bandElement(SEPARATOR, null, style));
	}

	public void addFooterSeparator(int style) {
		footerBand().add(bandElement(SEPARATOR, null, style));
	}

	Element bandElement(int kind, String text, int count) {
		Element e = new Element(kind, this);
		e.text = text;
		e.count = count;
		return e;
	}

	Vector<Element> footerBand() {
		return currentFooter == 513 ? firstFooter : footer;
	}

	public Vector getAllElements() {
		return new Vector<Element>(body);
	}

	public Vector getAllHeaderElements() {
		return new Vector<Element>(header);
	}

	public Vector getAllFooterElements() {
		Vector<Element> all = new Vector<Element>(footer);
		all.addAll(firstFooter);
		return all;
	}

	public void removeElement(String id) {
		for(Vector<Element> list : lists()) {
			list.removeIf(e -> e.id.equals(id));
		}
		cached = null;
	}

	Vector<Element>[] lists() {
		return new Vector[] {body, header, footer, firstFooter};
	}

	/** Drops the body; margins, header, footer and the current style stay. */
	public void clear() {
		body.clear();
		cached = null;
	}

	/** Drops the laid-out pages, so the next print starts again from page 1. */
	public void reset() {
		cached = null;
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	void added() {
		cached = null;
	}

	/** Lays the sheet out on pages of the given size in points. */
	public synchronized PageLayout paginate(double width, double height) {
		if(cached == null || cached.width != width || cached.height != height) {
			PageLayout layout = new PageLayout(width, height);
			layoutInto(layout);
			layout.finish();
			cached = layout;
		}
		return cached;
	}

	abstract void layoutInto(PageLayout layout);

	/** Prints on the default printer with the "PageSize" ("WxH" inches) and "Orientation" properties. */
	public void print() throws PrinterException {
		double width = 8.5, height = 11;
		String size = properties.getProperty("PageSize");
		if(size != null && size.indexOf('x') > 0) {
			width = Double.parseDouble(size.substring(0, size.indexOf('x')).trim());
			height = Double.parseDouble(size.substring(size.indexOf('x') + 1).trim());
		}
		Paper paper = new Paper();
		paper.setSize(width * 72, height * 72);
		paper.setImageableArea(0, 0, width * 72, height * 72);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		format.setOrientation("Landscape".equalsIgnoreCase(properties.getProperty("Orientation")) ?
			PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(new StyleBook(this, format));
		job.print();
	}

	/** Paints every page on a page of the job. */
	public void print(PrintJob job) {
		Dimension size = job.getPageDimension();
		double scale = job.getPageResolution() / 72.0;
		PageLayout layout = paginate(size.width / scale, size.height / scale);
		for(int i = 0; i < layout.getPageCount(); i++) {
			Graphics g = job.getGraphics();
			if(g == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.scale(scale, scale);
			layout.paint(g2, i);
			g.dispose();
		}
	}
}
