// Stand-in for the report library's inetsoft.report.j2d.PreviewPane2D: a scrollable view of the
// painted pages of a sheet, with zoom (a factor, or -1 page width, -2 whole page, -3 two pages).
package inetsoft.report.j2d;

import inetsoft.report.PageLayout;
import inetsoft.report.ReportSheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds the PageLayout from the sheet's paginate call and paints it inside a scroll pane, one page
 * per row, or two in the two-page mode, on a gray ground. Each page's bounds and the inner
 * component's preferred size come from the page size in points and a scale. In the fit modes that
 * scale is recomputed from the viewport, so resizing the viewport lays the pages out and repaints
 * them again.
 */
public class PreviewPane2D extends JPanel {
	private static final int GAP = 10;
	private double pageWidth = 8.5, pageHeight = 11, zoom = 1;
	private PageLayout layout;
	private final JComponent pages = new JComponent() {
		public Dimension getPreferredSize() {
			int count = layout == null ? 0 : layout.getPageCount();
			int perRow = zoom == -3 ? 2 : 1;
			double scale = scale();
			int rows = (count + perRow - 1) / perRow;
			return new Dimension((int) (perRow * (pageWidth * 72 * scale + GAP) + GAP),
				(int) (rows * (pageHeight * 72 * scale + GAP) + GAP));
		}

		protected void paintComponent(Graphics g) {
			g.setColor(Color.gray);
			g.fillRect(0, 0, getWidth(), getHeight());
			if(layout == null) {
				return;
			}
			double scale = scale();
			for(int i = 0; i < layout.getPageCount(); i++) {
				Rectangle r = pageBounds(i, scale);
				if(!r.intersects(g.getClipBounds())) {
					continue;
				}
				g.setColor(Color.white);
				g.fillRect(r.x, r.y, r.width, r.height);
				Graphics2D pg = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
				pg.scale(scale, scale);
				layout.paint(pg, i);
				pg.dispose();
			}
		}
	};
	private final JScrollPane scroll = new JScrollPane(pages);

	public PreviewPane2D() {
		super(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		scroll.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if(zoom < 0) {
					pages.revalidate();
					pages.repaint();
				}
			}
		});
	}

	public void setPageWidth(double inches) {
		pageWidth = inches;
	}

	public void setPageHeight(double inches) {
		pageHeight = inches;
	}

	public double getPageWidth() {
		return pageWidth;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	/** Shows the pages of the sheet as they stand now. */
	public void print(ReportSheet sheet) {
		layout = sheet.paginate(pageWidth * 72, pageHeight * 72);
		pages.revalidate();
		pages.repaint();
	}

	public void zoom(double factor) {
		zoom = factor;
		pages.revalidate();
		pages.repaint();
	}

	/** Scrolls to a page, counted from 1. */
	public void gotoPage(int page) {
		if(layout == null || layout.getPageCount() == 0) {
			return;
		}
		int index = Math.max(0, Math.min(layout.getPageCount() - 1, page - 1));
		Rectangle r = pageBounds(index, scale());
		r.height = scroll.getViewport().getExtentSize().height;
		pages.scrollRectToVisible(r);
	}

	private double scale() {
		if(zoom > 0) {
			return zoom;
		}
		Dimension view = scroll.getViewport().getExtentSize();
		if(view.width <= 0 || view.height <= 0) {
			return 1;
		}
		double width = pageWidth * 72, height = pageHeight * 72;
		double fitWidth = (view.width - 2 * GAP) / width;
		if(zoom == -1) {
			return fitWidth;
		}
		if(zoom == -3) {
			fitWidth = (view.width - 3 * GAP) / (2 * width);
		}
		return Math.max(0.05, Math.min(fitWidth, (view.height - 2 * GAP) / height));
	}

	private Rectangle pageBounds(int index, double scale) {
		int perRow = zoom == -3 ? 2 : 1;
		int w = (int) (pageWidth * 72 * scale), h = (int) (pageHeight * 72 * scale);
		return new Rectangle(GAP + (index % perRow) * (w + GAP), GAP + (index / perRow) * (h + GAP), w, h);
	}
}
