/*
 * Runs a print-preview toolbar whose only report content is a status text pane. The object
 * registers itself as its own style-sheet source. getStyleSheet builds a sheet that lays out that
 * pane on a white background with the page setup applied. getReportTitle joins a fixed prefix with
 * the application's current status text.
 */
package unnamed;

import inetsoft.report.StyleSheet;

import java.awt.Color;

import javax.swing.JTextPane;

public class ConversionStatusReport extends ReportToolBar
	implements StyleSheetProvider
{
	private String headerText;
	private JTextPane statusPane;

	public ConversionStatusReport(String headerText, JTextPane statusPane)
	{
		super((StyleSheet) null, ReportToolBar.MODE_PREVIEW);
		this.headerText = headerText;
		setStyleSheetSource((StyleSheetProvider) this);
		this.statusPane = statusPane;
	}

	@Override
	public void populateSheet(SpreadsheetPanel sheet, SheetTableLens report)
	{
		// Not necessary
	}

	@Override
	public StyleSheet getStyleSheet()
	{
		StyleSheet styleSheet = null;

		try
		{
			styleSheet= new StyleSheet();
			styleSheet.addComponent(this.statusPane);
			styleSheet.setCurrentAlignment(1);
			styleSheet.setCurrentBackground(Color.white);

			this.applyPageSetup(styleSheet);
		}
		catch(RenderException re)
		{
			// On a RenderException the caller gets null rather than a partly built sheet.
			styleSheet = null;
		}

		return styleSheet;
	}

	@Override
	public String getReportTitle()
	{
		String title2 = null;

		try
		{
			title2 = "Status of Classic MMB Data Conversion for " +
				BudgetAppState.getInstance().getStatusText();
		}
		catch(RenderException re)
		{
			// A failure while reading the status text gives a null title instead of a partial one.
			title2 = null;
		}

		return title2;
	}
}
