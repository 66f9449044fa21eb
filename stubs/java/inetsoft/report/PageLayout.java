// Part of the stand-in for the report library inetsoft.report (its own plumbing, no library
// class of that name is used by the code): the pages of a sheet laid out simply (lines of text,
// rules, table rows with the header rows repeated, components; a new page on overflow or request)
// and painted with Java2D, in points, for print, preview and PDF alike.
package inetsoft.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageLayout {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private static final Pattern FIELD = Pattern.compile("\\{([PNDT])(?:,number,([^}]*))?\\}");
	private static final double PAD = 2;
	private static final int NO_TOP = -2;

	private interface Item {
		void paint(Graphics2D g);
	}

	private static class Run {
		String text;
		final Font font;
		final Color color;
		double width;
		final int alignment;

		Run(String text, Font font, Color color, int alignment) {
			this.text = text;
			this.font = font;
			this.color = color == null ? Color.black : color;
			this.width = textWidth(text, font);
			this.alignment = alignment;
		}
	}

	private static class Page {
		final int group;
		final List<ReportSheet.Element> header, footer, firstFooter;
		final double headerY, footerY, left, right;
		final List<Item> items = new ArrayList<>();
		int number, count;

		Page(int group, ReportSheet sheet, PageLayout layout) {
			this.group = group;
			header = new ArrayList<>(sheet.header);
			footer = new ArrayList<>(sheet.footer);
			firstFooter = new ArrayList<>(sheet.firstFooter);
			headerY = sheet.headerFromEdge * 72;
			footerY = layout.height - sheet.footerFromEdge * 72;
			left = sheet.margin.left * 72;
			right = layout.width - sheet.margin.right * 72;
		}
	}

	public final double width, height;
	boolean continueNumbering;
	private final List<Page> pages = new ArrayList<>();
	private int group = -1;
	private ReportSheet sheet;
	private Page page;
	private double left, top, bodyWidth, bottom, y;
	private boolean breakPending, wrapped;
	private final List<Run> line = new ArrayList<>();
	private double lineWidth;

	PageLayout(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public int getPageCount() {
		return pages.size();
	}

	void addSheet(ReportSheet sheet) {
		if(!continueNumbering || group < 0) {
			group++;
		}
		this.sheet = sheet;
		Margin m = sheet.margin;
		left = m.left * 72;
		top = m.top * 72;
		bodyWidth = Math.max(72, width - (m.left + m.right) * 72);
		bottom = Math.max(top + 72, height - m.bottom * 72);
		newPage();
		breakPending = false;
		line.clear();
		lineWidth = 0;

		for(ReportSheet.Element e : new ArrayList<>(sheet.body)) {
			switch(e.kind) {
			case ReportSheet.TEXT:
				addText(e);
				break;
			case ReportSheet.SPACE:
				addRun(" ".repeat(Math.max(0, e.count)), e);
				break;
			case ReportSheet.NEWLINE:
				for(int i = 0; i < Math.max(1, e.count); i++) {
					flushLine(e.font);
				}
				break;
			case ReportSheet.SEPARATOR:
				flushText();
				addSeparator(e);
				break;
			case ReportSheet.PAGEBREAK:
				flushText();
				breakPending = true;
				break;
			case ReportSheet.TABLE:
				flushText();
				addTable(e);
				break;
			case ReportSheet.COMPONENT:
				flushText();
				addComponent(e);
				break;
			}
		}
		flushText();
	}

	void finish() {
		for(int i = 0; i < pages.size();) {
			int j = i;
			while(j < pages.size() && pages.get(j).group == pages.get(i).group) {
				j++;
			}
			for(int k = i; k < j; k++) {
				pages.get(k).number = k - i + 1;
				pages.get(k).count = j - i;
			}
			i = j;
		}
	}

	private void newPage() {
		page = new Page(group, sheet, this);
		pages.add(page);
		y = top;
	}

	/** Makes room for h points: starts a new page on a pending break or when h does not fit. */
	private void space(double h) {
		if(breakPending) {
			breakPending = false;
			if(!page.items.isEmpty()) {
				newPage();
			}
		}
		if(y + h > bottom && y > top) {
			newPage();
		}
	}

	private void addText(ReportSheet.Element e) {
		if(e.text == null) {
			return;
		}
		String[] parts = e.text.split("\n", -1);
		for(int i = 0; i < parts.length; i++) {
			if(i > 0) {
				flushLine(e.font);
			}
			for(String word : parts[i].split("(?<= )")) {
				if(!word.isEmpty()) {
					addRun(word, e);
				}
			}
		}
	}

	private void addRun(String text, ReportSheet.Element e) {
		Run run = new Run(text, e.font, e.foreground, e.alignment);
		if(lineWidth > 0 && lineWidth + run.width > bodyWidth && !text.isBlank()) {
			flushLine(e.font);
			wrapped = true;
		}
		if(line.isEmpty() && wrapped && text.isBlank()) {
			return;
		}
		Run last = line.isEmpty() ? null : line.get(line.size() - 1);
		if(last != null && last.font.equals(run.font) && last.color.equals(run.color)) {
			last.text += text;
			last.width += run.width;
		}
		else {
			line.add(run);
		}
		lineWidth += run.width;
	}

	private void flushText() {
		if(!line.isEmpty()) {
			flushLine(null);
		}
	}

	/** Ends the current line; an empty line is a blank line of the given font. */
	private void flushLine(Font font) {
		double h = 0, ascent = 0;
		for(Run run : line) {
			LineMetrics lm = run.font.getLineMetrics(run.text, FRC);
			h = Math.max(h, lm.getAscent() + lm.getDescent() + lm.getLeading());
			ascent = Math.max(ascent, lm.getAscent());
		}
		if(line.isEmpty()) {
			h = lineHeight(font == null ? sheet.currentFont : font);
		}
		space(h);
		if(!line.isEmpty()) {
			int align = line.get(0).alignment;
			double x = left;
			if((align & 2) != 0) {
				x += (bodyWidth - lineWidth) / 2;
			}
			else if((align & 4) != 0) {
				x += bodyWidth - lineWidth;
			}
			final List<Run> runs = new ArrayList<>(line);
			final double bx = x, by = y + ascent;
			page.items.add(g -> drawRuns(g, runs, bx, by));
		}
		y += h;
		line.clear();
		lineWidth = 0;
		wrapped = false;
	}

	private void addSeparator(ReportSheet.Element e) {
		space(6);
		final double ly = y + 3, x0 = left, x1 = left + bodyWidth;
		page.items.add(g -> drawLine(g, x0, ly, x1, ly, e.count, e.foreground));
		y += 6;
	}

	private void addComponent(ReportSheet.Element e) {
		final Component comp = e.component;
		final int w = (int) bodyWidth;
		comp.setSize(w, Math.max(1, comp.getHeight()));
		final int h = Math.max(1, comp.getPreferredSize().height);
		comp.setSize(w, h);
		final double x = left;
		space(Math.min(h, bottom - top));
		for(double done = 0; done < h;) {
			if(bottom - y <= 0) {
				newPage();
			}
			final double slice = Math.min(h - done, bottom - y), sy = y, offset = done;
			page.items.add(g -> {
				Graphics2D cg = (Graphics2D) g.create();
				cg.translate(x, sy);
				cg.clip(new Rectangle2D.Double(0, 0, w, slice));
				if(e.background != null) {
					cg.setColor(e.background);
					cg.fill(new Rectangle2D.Double(0, 0, w, slice));
				}
				cg.translate(0, -offset);
				comp.printAll(cg);
				cg.dispose();
			});
			y += slice;
			done += slice;
		}
	}

	private void addTable(ReportSheet.Element e) {
		TableLens t = e.table;
		int rows = t.getRowCount(), cols = t.getColCount();
		if(rows <= 0 || cols <= 0) {
			return;
		}
		TablePainter tp = new TablePainter(t, e.font, e.foreground, rows, cols);
		double total = 0;
		for(int c = 0; c < cols; c++) {
			int w = t.getColWidth(c);
			// a set width still leaves room for the longest word of the column, so no number is cut
			tp.colWidth[c] = w > 0 && !t.isColAutoSize() ? Math.max(w, tp.measureWords(c, bodyWidth)) :
				tp.measureColumn(c, bodyWidth);
			total += tp.colWidth[c];
		}
		if(total > bodyWidth) {
			tp.scale = bodyWidth / total;
		}
		else if(e.layout == 1 && total > 0) {
			for(int c = 0; c < cols; c++) {
				tp.colWidth[c] *= bodyWidth / total;
			}
			total = bodyWidth;
		}
		for(int r = 0; r < rows; r++) {
			int h = t.getRowHeight(r);
			tp.rowHeight[r] = h > 0 && !t.isRowAutoSize() ? h : tp.measureRow(r);
		}
		tp.x = left;
		if((e.alignment & 2) != 0) {
			tp.x += (bodyWidth - total * tp.scale) / 2;
		}
		else if((e.alignment & 4) != 0) {
			tp.x += bodyWidth - total * tp.scale;
		}

		int headerRows = Math.min(Math.max(0, t.getHeaderRowCount()), rows);
		double headerHeight = 0;
		for(int r = 0; r < headerRows; r++) {
			headerHeight += tp.rowHeight[r] * tp.scale;
		}
		if(headerHeight > (bottom - top) / 2) {
			headerRows = 0;
		}
		for(int r = 0; r < rows; r++) {
			Page before = page;
			space(tp.rowHeight[r] * tp.scale);
			int topRow = r == 0 ? -1 : NO_TOP;
			if(page != before) {
				topRow = r - 1;
				if(r >= headerRows && headerRows > 0) {
					for(int h = 0; h < headerRows; h++) {
						placeRow(tp, h, h == 0 ? -1 : NO_TOP);
					}
					topRow = NO_TOP;
				}
			}
			placeRow(tp, r, topRow);
		}
	}

	private void placeRow(TablePainter tp, int r, int topRow) {
		final double ry = y;
		page.items.add(g -> tp.paintRow(g, r, ry, topRow));
		y += tp.rowHeight[r] * tp.scale;
	}

	/** Paints page index with its own page number. */
	public void paint(Graphics2D g, int index) {
		paint(g, index, pages.get(index).number, String.valueOf(pages.get(index).number));
	}

	/** Paints page index as page number, whose {P} field shows pageText. */
	public void paint(Graphics2D g, int index, int number, String pageText) {
		Page p = pages.get(index);
		Graphics2D pg = (Graphics2D) g.create();
		pg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		paintBand(pg, p.header, p, p.headerY, number, pageText);
		paintBand(pg, number == 1 && !p.firstFooter.isEmpty() ? p.firstFooter : p.footer, p, p.footerY, number,
			pageText);
		for(Item item : p.items) {
			item.paint(pg);
		}
		pg.dispose();
	}

	private static void paintBand(Graphics2D g, List<ReportSheet.Element> band, Page p, double y, int number,
		String pageText) {
		List<List<Run>> zones = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		Font font = null;
		for(ReportSheet.Element e : band) {
			font = e.font;
			if(e.kind == ReportSheet.NEWLINE) {
				y = paintBandLine(g, zones, p, y, font);
			}
			else if(e.kind == ReportSheet.SEPARATOR) {
				if(!zones.get(0).isEmpty() || !zones.get(1).isEmpty() || !zones.get(2).isEmpty()) {
					y = paintBandLine(g, zones, p, y, font);
				}
				drawLine(g, p.left, y + 2, p.right, y + 2, e.count, e.foreground);
				y += 4;
			}
			else if(e.text != null) {
				String[] parts = expand(e.text, number, pageText, p.count).split("\n", -1);
				for(int i = 0; i < parts.length; i++) {
					if(i > 0) {
						y = paintBandLine(g, zones, p, y, font);
					}
					if(!parts[i].isEmpty()) {
						int zone = (e.alignment & 4) != 0 ? 2 : (e.alignment & 2) != 0 ? 1 : 0;
						zones.get(zone).add(new Run(parts[i], e.font, e.foreground, e.alignment));
					}
				}
			}
		}
		if(!zones.get(0).isEmpty() || !zones.get(1).isEmpty() || !zones.get(2).isEmpty()) {
			paintBandLine(g, zones, p, y, font);
		}
	}

	private static double paintBandLine(Graphics2D g, List<List<Run>> zones, Page p, double y, Font font) {
		double h = 0, ascent = 0;
		for(List<Run> zone : zones) {
			for(Run run : zone) {
				LineMetrics lm = run.font.getLineMetrics(run.text, FRC);
				h = Math.max(h, lm.getAscent() + lm.getDescent() + lm.getLeading());
				ascent = Math.max(ascent, lm.getAscent());
			}
		}
		if(h == 0) {
			return y + lineHeight(font);
		}
		for(int z = 0; z < 3; z++) {
			double w = 0;
			for(Run run : zones.get(z)) {
				w += run.width;
			}
			double x = z == 0 ? p.left : z == 1 ? (p.left + p.right - w) / 2 : p.right - w;
			drawRuns(g, zones.get(z), x, y + ascent);
			zones.get(z).clear();
		}
		return y + h;
	}

	/** Fills in the page fields {P} (optionally {P,number,pattern}), {N}, {D} and {T}. */
	static String expand(String text, int number, String pageText, int count) {
		if(text.indexOf('{') < 0) {
			return text;
		}
		Date now = new Date();
		Matcher m = FIELD.matcher(text);
		StringBuffer result = new StringBuffer();
		while(m.find()) {
			String value;
			switch(m.group(1).charAt(0)) {
			case 'P':
				value = m.group(2) != null ? new DecimalFormat(m.group(2)).format(number) : pageText;
				break;
			case 'N':
				value = String.valueOf(count);
				break;
			case 'D':
				value = DateFormat.getDateInstance().format(now);
				break;
			default:
				value = DateFormat.getTimeInstance().format(now);
			}
			m.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		m.appendTail(result);
		return result.toString();
	}

	private static void drawRuns(Graphics2D g, List<Run> runs, double x, double baseline) {
		for(Run run : runs) {
			g.setFont(run.font);
			g.setColor(run.color);
			g.drawString(run.text, (float) x, (float) baseline);
			x += run.width;
		}
	}

	static double textWidth(String text, Font font) {
		return text.isEmpty() ? 0 : font.getStringBounds(text, FRC).getWidth();
	}

	static double lineHeight(Font font) {
		LineMetrics lm = font.getLineMetrics("Xg", FRC);
		return lm.getAscent() + lm.getDescent() + lm.getLeading();
	}

	/** Splits text into the lines that fit width (only at newlines when not wrapping). */
	static List<String> wrap(String text, Font font, double width, boolean wrap) {
		List<String> lines = new ArrayList<>();
		for(String paragraph : text.split("\n", -1)) {
			if(!wrap || textWidth(paragraph, font) <= width) {
				lines.add(paragraph);
				continue;
			}
			StringBuilder current = new StringBuilder();
			for(String word : paragraph.split("(?<= )")) {
				if(current.length() > 0 && textWidth(current + word.trim(), font) > width) {
					lines.add(current.toString().trim());
					current.setLength(0);
				}
				while(current.length() == 0 && word.length() > 1 && textWidth(word, font) > width) {
					int n = word.length() - 1;
					while(n > 1 && textWidth(word.substring(0, n), font) > width) {
						n--;
					}
					lines.add(word.substring(0, n));
					word = word.substring(n);
				}
				current.append(word);
			}
			lines.add(current.toString().trim());
		}
		return lines;
	}

	/** Draws a line in a line style: weight in the low bits, 0x1000 solid, 0x2000 double, 0x80000 dotted. */
	static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, int style, Color color) {
		if(style == 0) {
			return;
		}
		int weight = style & 0xF;
		Stroke old = g.getStroke();
		g.setColor(color == null ? Color.black : color);
		if((style & 0x2000) != 0) {
			g.setStroke(new BasicStroke(0.5f));
			double dx = y1 == y2 ? 0 : 1, dy = y1 == y2 ? 1 : 0;
			g.draw(new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
			g.draw(new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
		}
		else {
			float w = weight == 0 ? 0.5f : weight * 0.5f + 0.5f;
			g.setStroke((style & 0x80000) != 0 ?
				new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {1f, 2f}, 0f) :
				new BasicStroke(w));
			g.draw(new Line2D.Double(x1, y1, x2, y2));
		}
		g.setStroke(old);
	}

	/** Measures and paints the cells of one table lens. */
	private static class TablePainter {
		final TableLens t;
		final Font font;
		final Color foreground;
		final int rows, cols;
		final double[] colWidth, rowHeight;
		int[][] owner;
		double scale = 1, x;

		TablePainter(TableLens t, Font font, Color foreground, int rows, int cols) {
			this.t = t;
			this.font = font;
			this.foreground = foreground == null ? Color.black : foreground;
			this.rows = rows;
			this.cols = cols;
			colWidth = new double[cols];
			rowHeight = new double[rows];
			for(int r = 0; r < rows; r++) {
				for(int c = 0; c < cols; c++) {
					Dimension span = t.getSpan(r, c);
					if(span != null && (span.width > 1 || span.height > 1)) {
						if(owner == null) {
							owner = new int[rows][cols];
							for(int[] row : owner) {
								java.util.Arrays.fill(row, -1);
							}
						}
						for(int i = r; i < Math.min(rows, r + span.height); i++) {
							for(int j = c; j < Math.min(cols, c + span.width); j++) {
								owner[i][j] = r * cols + c;
							}
						}
					}
				}
			}
		}

		boolean covered(int r, int c) {
			return owner != null && owner[r][c] >= 0 && owner[r][c] != r * cols + c;
		}

		boolean sameSpan(int r, int c, int r2, int c2) {
			return owner != null && r2 < rows && c2 < cols && owner[r][c] >= 0 && owner[r][c] == owner[r2][c2];
		}

		Font font(int r, int c) {
			Font f = t.getFont(r, c);
			return f == null ? font : f;
		}

		String text(int r, int c, Object value) {
			Format format = t.getFormat(r, c);
			if(format != null && (value instanceof Number || value instanceof Date)) {
				return format.format(value);
			}
			return String.valueOf(value);
		}

		double measureColumn(int c, double max) {
			double w = 20;
			for(int r = 0; r < rows; r++) {
				if(owner != null && owner[r][c] >= 0) {
					continue;
				}
				Object value = t.getObject(r, c);
				if(value instanceof Component) {
					w = Math.max(w, ((Component) value).getPreferredSize().width);
				}
				else if(value != null) {
					for(String part : text(r, c, value).split("\n")) {
						w = Math.max(w, textWidth(part, font(r, c)) + 2 * PAD + 1);
					}
				}
			}
			return Math.min(w, max);
		}

		/** The width of the longest word in the column (cells that span columns left out). */
		double measureWords(int c, double max) {
			double w = 0;
			for(int r = 0; r < rows; r++) {
				Object value = t.getObject(r, c);
				if((owner != null && owner[r][c] >= 0) || value == null || value instanceof Component) {
					continue;
				}
				for(String word : text(r, c, value).split("\\s+")) {
					w = Math.max(w, textWidth(word, font(r, c)) + 2 * PAD + 1);
				}
			}
			return Math.min(w, max);
		}

		double measureRow(int r) {
			double h = lineHeight(font) + 2 * PAD;
			for(int c = 0; c < cols; c++) {
				if(covered(r, c) || (owner != null && owner[r][c] >= 0 && t.getSpan(r, c).height > 1)) {
					continue;
				}
				Object value = t.getObject(r, c);
				if(value instanceof Component) {
					h = Math.max(h, ((Component) value).getPreferredSize().height);
				}
				else if(value != null) {
					Font f = font(r, c);
					int lines = wrap(text(r, c, value), f, cellWidth(r, c) - 2 * PAD, t.isLineWrap(r, c)).size();
					h = Math.max(h, lines * lineHeight(f) + 2 * PAD);
				}
			}
			return h;
		}

		double cellWidth(int r, int c) {
			Dimension span = owner != null && owner[r][c] >= 0 ? t.getSpan(r, c) : null;
			double w = 0;
			for(int j = c; j < Math.min(cols, c + (span == null ? 1 : span.width)); j++) {
				w += colWidth[j];
			}
			return w;
		}

		double cellHeight(int r, int c) {
			Dimension span = owner != null && owner[r][c] >= 0 ? t.getSpan(r, c) : null;
			double h = 0;
			for(int i = r; i < Math.min(rows, r + (span == null ? 1 : span.height)); i++) {
				h += rowHeight[i];
			}
			return h;
		}

		int border(boolean row, int r, int c) {
			try {
				return row ? t.getRowBorder(r, c) : t.getColBorder(r, c);
			}
			catch(RuntimeException e) {
				return 0;
			}
		}

		Color borderColor(boolean row, int r, int c) {
			try {
				return row ? t.getRowBorderColor(r, c) : t.getColBorderColor(r, c);
			}
			catch(RuntimeException e) {
				return null;
			}
		}

		void paintRow(Graphics2D g0, int r, double y, int topRow) {
			Graphics2D g = (Graphics2D) g0.create();
			g.translate(x, y);
			g.scale(scale, scale);
			double cx = 0;
			for(int c = 0; c < cols; c++) {
				if(!covered(r, c)) {
					paintCell(g, r, c, cx, cellWidth(r, c), cellHeight(r, c));
				}
				cx += colWidth[c];
			}
			double h = rowHeight[r];
			drawLine(g, 0, 0, 0, h, border(false, r, -1), borderColor(false, r, -1));
			cx = 0;
			for(int c = 0; c < cols; c++) {
				double x0 = cx;
				cx += colWidth[c];
				if(!sameSpan(r, c, r, c + 1)) {
					drawLine(g, cx, 0, cx, h, border(false, r, c), borderColor(false, r, c));
				}
				if(!sameSpan(r, c, r + 1, c)) {
					drawLine(g, x0, h, cx, h, border(true, r, c), borderColor(true, r, c));
				}
				if(topRow != NO_TOP) {
					drawLine(g, x0, 0, cx, 0, border(true, topRow, c), borderColor(true, topRow, c));
				}
			}
			g.dispose();
		}

		void paintCell(Graphics2D g, int r, int c, double x, double w, double h) {
			Color background = t.getBackground(r, c);
			if(background != null) {
				g.setColor(background);
				g.fill(new Rectangle2D.Double(x, 0, w, h));
			}
			Object value = t.getObject(r, c);
			if(value == null) {
				return;
			}
			Font f = font(r, c);
			Color fg = t.getForeground(r, c);
			Graphics2D cg = (Graphics2D) g.create();
			cg.translate(x, 0);
			cg.clip(new Rectangle2D.Double(0, 0, w, h));
			cg.setFont(f);
			cg.setColor(fg == null ? foreground : fg);
			Presenter presenter = t.getPresenter(r, c);
			if(presenter != null && presenter.isPresenterOf(value.getClass())) {
				presenter.setFont(f);
				presenter.paint(cg, value, 0, 0, (int) Math.round(w), (int) Math.round(h));
			}
			else if(value instanceof Component) {
				Component comp = (Component) value;
				comp.setSize((int) w, (int) h);
				comp.printAll(cg);
			}
			else {
				int align = t.getAlignment(r, c);
				List<String> lines = wrap(text(r, c, value), f, w - 2 * PAD, t.isLineWrap(r, c));
				LineMetrics lm = f.getLineMetrics("Xg", FRC);
				double lh = lineHeight(f);
				double ty = (align & 16) != 0 ? (h - lines.size() * lh) / 2 :
					(align & 32) != 0 ? h - PAD - lines.size() * lh : PAD;
				for(String text : lines) {
					double tw = textWidth(text, f);
					double tx = (align & 4) != 0 ? w - PAD - tw : (align & 2) != 0 ? (w - tw) / 2 : PAD;
					cg.drawString(text, (float) tx, (float) (ty + lm.getAscent()));
					ty += lh;
				}
			}
			cg.dispose();
		}
	}
}
