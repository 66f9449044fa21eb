/*
 * Builds the account report section. The constructor prepares its rows. render refreshes the model
 * and then adds tables in one of two ways: when text wrap is off, it adds one table per prepared
 * row with page breaks between them; when text wrap is on, it adds a single table for the whole
 * section.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class AccountReport extends ReportSection {
/**
* Create a new AccountReport object
* from an AccountReportModel object
*/
public AccountReport(AccountReportModel tbl,
		StyleSheet ss,
		double width,
		short repType) {
	super(tbl, ss, width, repType, 0);
	buildRows();
}

public int getRowCount() {
	try {
		if (null == super.rows) {
			return 0;
		}
		else {
			return rows.size();
		}
	}
	catch (RowCountException tle) {
		return 0;
	}
}

public String getTitle() {
	return ReportConstants.accountReportTitle;
}

@Override
public void render(PrintOptions options, ImageablePageFormat pg) {
	((AccountReportModel)section).setFilter(this);
	
	section.refresh();
	super.styleSheet.setCurrentAlignment(ReportConstants.alignCenter);
	super.styleSheet.setCurrentTableLayout(1);
	if (!section.getSettings().getTextWrap()) {
		for (int i = 0; i < rows.size(); i++) {
			TableFormatter tbl = new TableFormatter(rows.get(i), section.getSettings().getTextWrap(), ReportConstants.modeDefault);
			super.styleSheet.addTable(tbl.getLens());
			// With three rows this adds three tables and only two page breaks, so no page break
			// follows the last table.
			if ((i + 1) < rows.size()) {
				super.styleSheet.addPageBreak();
			}
		}
		super.styleSheet.setCurrentAlignment(ReportConstants.alignCenter);
	} else {
		TableFormatter tbl = new TableFormatter(section, section.getSettings().getTextWrap(), ReportConstants.modeDefault);
		super.styleSheet.addTable(tbl.getLens());
	}
}	
}
