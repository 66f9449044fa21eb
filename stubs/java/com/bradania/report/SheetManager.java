// Stand-in for the maker's report helper com.bradania.report.SheetManager: paints the pages of
// one sheet after another onto one java.awt.PrintJob, numbering them with a PageCountLens.
package com.bradania.report;

import inetsoft.report.PageLayout;
import inetsoft.report.StyleSheet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;

public class SheetManager {
	private final PrintJob job;
	private PageCountLens pageCountLens;

	public SheetManager(PrintJob job) {
		this.job = job;
	}

	public void setPageCountLens(PageCountLens lens) {
		pageCountLens = lens;
	}

	public PageCountLens getPageCountLens() {
		return pageCountLens;
	}

	/** Prints the pages of the sheet, from the lens' current page on, and moves the lens past them. */
	public void flushPages(StyleSheet sheet) {
		Dimension size = job.getPageDimension();
		double scale = job.getPageResolution() / 72.0;
		PageLayout layout = sheet.paginate(size.width / scale, size.height / scale);
		for(int i = 0; i < layout.getPageCount(); i++) {
			Graphics g = job.getGraphics();
			if(g == null) {
				return;
			}
			((Graphics2D) g).scale(scale, scale);
			int number = pageCountLens == null ? i + 1 : pageCountLens.getCurrentPage();
			layout.paint((Graphics2D) g, i, number, pageCountLens == null ? String.valueOf(number) :
				pageCountLens.getText());
			g.dispose();
			if(pageCountLens != null) {
				pageCountLens.setCurrentPage(number + 1);
			}
		}
	}
}
