// Stand-in for the report library's inetsoft.report.CompositeSheet: sheets printed one after the
// other, each with its own header and footer; page numbers count on across the sheets unless the
// flag restarts them at each sheet.
package inetsoft.report;

import java.util.Vector;

public class CompositeSheet extends ReportSheet {
	private final ReportSheet[] sheets;
	private final boolean resetPageNumbers;

	public CompositeSheet(ReportSheet[] sheets, boolean resetPageNumbers) {
		this.sheets = sheets;
		this.resetPageNumbers = resetPageNumbers;
	}

	public int getReportCount() {
		return sheets.length;
	}

	public void setMargin(Margin margin) {
		super.setMargin(margin);
		for(ReportSheet sheet : sheets) {
			sheet.setMargin(margin);
		}
	}

	public Vector getAllElements() {
		Vector all = new Vector();
		for(ReportSheet sheet : sheets) {
			all.addAll(sheet.getAllElements());
		}
		return all;
	}

	public void clear() {
		super.clear();
		for(ReportSheet sheet : sheets) {
			sheet.clear();
		}
	}

	public void reset() {
		super.reset();
		for(ReportSheet sheet : sheets) {
			sheet.reset();
		}
	}

	void layoutInto(PageLayout layout) {
		for(int i = 0; i < sheets.length; i++) {
			layout.continueNumbering = !resetPageNumbers && i > 0;
			sheets[i].layoutInto(layout);
		}
		layout.continueNumbering = false;
	}
}
