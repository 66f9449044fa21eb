/*
 * Abstract toolbar that turns spreadsheet data into a report StyleSheet and offers print, preview
 * and PDF actions on it. The constructors store a workbook, a single table or a ready sheet, and
 * buildToolBar picks the buttons from mode and layoutType. Each action takes its sheet from a
 * StyleSheetProvider when one is set. Otherwise it rebuilds the sheet with buildStyleSheet, except
 * in MODE_PREVIEW, where the stored sheet is used as it is. buildStyleSheet fills styleSheet,
 * rowCount, pageLayout and columnFilter as shared state, while subclasses add content through
 * populateSheet and supply getReportTitle. After output, the column filter is dropped and focus
 * returns to the table; the static Of methods let the inner actions reach private members.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import inetsoft.report.Margin;
import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public abstract class ReportToolBar extends PrintButtonBar
{
    private static final long serialVersionUID = 1L;
    /**
     * Some modes don't create the addButton or deleteButton
     */
    public JButton addButton, deleteButton, pageSetupButton;
    /**
     * addAction and deleteAction are assigned only together with addButton and deleteButton in
     * buildToolBar.
     */
    public Action addAction,deleteAction,reserveAction;
    private WorkBook dataSource;
    private SpreadsheetPanel table;
    /**
     * Column map handed to ColumnMapFilter when a single table is turned into a report.
     */
    private int[] columnIndexes;
    public String title;
    private int mode;
    /**
     * Null until buildStyleSheet assigns it, or until applyPageSetup falls back to the current
     * report's page settings.
     */
    public ReportPageSettings pageLayout = null;
    /**
     * Built by buildStyleSheet for single-table modes and set back to null after each action, so
     * the next action or getColumnFilter call builds a new one.
     */
    private ColumnMapFilter columnFilter = null;
    public StyleSheet styleSheet = null;
    private BudgetAppState appContext = BudgetAppState.getInstance();
    private int tableLayout = LAYOUT_DEFAULT;
    /**
     * Selection taken when a table is given; refreshTable reads it again before it reselects the
     * cell.
     */
    private CellReference2 cursor;
    /**
     * Only the table-only constructor changes this, setting it to LAYOUT_HIDDEN, which keeps the
     * print, preview and PDF buttons off the bar.
     */
    private int layoutType = LAYOUT_NONE;
    private Component owner = null;
    /**
     * Parallel lists read by index in applyPanelLabels: entry i of panels must be a JPanel and
     * entry i of labels must be a String.
     */
    private ArrayList panels = new ArrayList();
    private ArrayList labels = new ArrayList();
    /**
     * Reset at each build, then summed or copied from the table rows and passed on to printing,
     * preview and PDF export.
     */
    public int rowCount = 0;
    /**
     * These constants are not final and some values coincide: LAYOUT_ONE and LAYOUT_DEFAULT are
     * both 1, and LAYOUT_THREE and LAYOUT_SPAN are both 3. buildToolBar compares mode against
     * LAYOUT_ONE and LAYOUT_THREE, so a mode of 1 or 3 also changes which buttons appear.
     */
    public static int LAYOUT_ONE = 1;
    public static int LAYOUT_TWO = 2;
    public static int LAYOUT_THREE = 3;
    public static int MODE_REPORT = 4;
    public static int MODE_PREVIEW = 5;
    public static int MODE_SUMMARY = 6;
    public static int MODE_DETAIL = 7;
    public static int MODE_GRID = 8;
    public static int LAYOUT_NONE = -1;
    public static int LAYOUT_HIDDEN = -2;
    public static int MODE_HEADER = -3;
    public static int LAYOUT_FOOTER = -4;
    public static int LAYOUT_SPAN = 3;
    public static int LAYOUT_DEFAULT = 1;
    private StyleSheetProvider styleSheetSource;
    
    /**
     * Keeps a ready sheet; outside MODE_REPORT, with no table, buildStyleSheet leaves this sheet
     * in place.
     */
    public ReportToolBar(StyleSheet sheet, int mode)
    {
        styleSheet = sheet;
        this.mode = mode;
        buildToolBar();
    }
    
    /**
     * The workbook is read only by the MODE_REPORT branch of buildStyleSheet, which makes one
     * table per sheet.
     */
    public ReportToolBar(WorkBook source, int mode)
    {
        dataSource = source;
        this.mode = mode;
        buildToolBar();
    }
    
    /**
     * This constructor is used when hidding the toolBar
     */
    public ReportToolBar(SpreadsheetPanel table, int mode)
    {
        this.mode = mode;
        this.table = table;
        if (table != null)
        {
        	this.cursor = table.getSelection();
        }
        // Set before buildToolBar so the print group is skipped; the Add and Del buttons may still
        // be added, depending on mode.
        layoutType = LAYOUT_HIDDEN;
        buildToolBar();
    }
    
    public ReportToolBar(SpreadsheetPanel table, int[] colAfter, int mode)
    {
        this(table, colAfter, mode, true);
    }
    
    public ReportToolBar(SpreadsheetPanel table, int[] colAfter, int mode, boolean buildBar )
    {
        this.mode = mode;
        this.table = table;
        this.columnIndexes = colAfter;
        if (table != null)
        {
        	this.cursor = table.getSelection();
        }
        // When buildBar is false only the layout is set: no buttons are added, and addButton and
        // deleteButton stay null.
        if( buildBar )
        {
        	buildToolBar();
        	return;
        }
        setLayout(new FlowLayout(FlowLayout.LEFT,0,2));
    }

    private final void clearColumnFilter()
    {
    	if (columnFilter != null)
    	{
    		columnFilter = null;
    	}
    }
    
    /**
     * A provider set here comes first: all three actions take its sheet instead of building one.
     */
    public void setStyleSheetSource(StyleSheetProvider source)
    {
    	try {

    	this.styleSheetSource = source;
    	}
    	catch (ToolBarGuardException e3) {}
    }
    
    public Component getOwner()
    {
        return owner;
    }
    
    public void setOwner(Component owner)
    {
    	try {

        this.owner = owner;
    	}
    	catch (ToolBarGuardException e3) {}
    }
    
    public int getTableLayout()
    {
        return tableLayout;
    }
    
    public void setTableLayout(int layout)
    {
    	try {

        this.tableLayout = layout;
    	}
    	catch (ToolBarGuardException e3) {}
    }    
    
    /**
     * Builds the filter on demand: with no cached filter and a table present, it runs a full
     * buildStyleSheet, which also replaces styleSheet, recalculates the table and resets rowCount.
     * In MODE_REPORT that build takes the workbook branch, which never assigns columnFilter, so
     * the method returns null.
     */
    public ColumnMapFilter getColumnFilter()
    {
    	try {

	    	if (columnFilter == null)
	    	{
		    	if ( table == null)
		    	{
		    		return null;
		    	}
		    	else
		    	{
		    		buildStyleSheet();
			    	return columnFilter;
		    	}
	    	}
	    	else
	    	{
	    		return columnFilter;
	    	}
    	}
    	catch (ToolBarGuardException e3) {return null;}
    }
    
    /**
     * Acts only in MODE_HEADER: for each index i it places panel i in table cell (i, 2) and sets
     * that cell's value to label i, so it needs a table that is not null.
     */
    private final void applyPanelLabels()
    {
         if( mode == MODE_HEADER )
         {
             for( int i = 0; i < panels.size(); i++ )
             {
             	table.setCellComponent( (JPanel)panels.get(i),i,2);
                table.setCellValue( i, 2, (String)labels.get(i) );
             }
         }
    }
    
    /**
     * Buttons by mode: the print group appears unless the bar is hidden or mode is 1. Preview is
     * skipped when mode is 3, PDF is skipped when EPBudgeting.isMac() is true, and page setup and
     * header/footer appear only in MODE_REPORT. Add and Del appear for modes outside REPORT,
     * SUMMARY, DETAIL, GRID and PREVIEW, so a hidden bar in MODE_HEADER shows only those two.
     */
    private final void buildToolBar() 
    {
        setLayout(new FlowLayout(FlowLayout.LEFT,0,2));
        if (layoutType != LAYOUT_HIDDEN && mode != LAYOUT_ONE)
        {
	        add(getPrintButton());
	        if (mode != LAYOUT_THREE )
	        {
	            add(getPreviewButton());
	        }
	    	if (!EPBudgeting.isMac())
	    	{
	    		add(getPdfButton());
	    	}
	    	addSeparator();
	    	// we only want to set up the page for the report
	    	if (mode == MODE_REPORT)
	    	{
                pageSetupButton = new PageSetupButton(-2, appContext.getMainFrame());
                add(pageSetupButton);
                pageSetupButton.setToolTipText("Page Setup");
		        pageSetupButton.setMnemonic('S');
		        pageSetupButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		        pageSetupButton.setBorderPainted(true);
                
                JButton t = new JButton("Edit Header/Footer");
                t.setToolTipText("Edit Header and Footer");
                t.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent ae)
                        {
                        	try {

                            // The new dialog is not kept in a field.
                            new HeaderFooterDialog(appContextOf(ReportToolBar.this).getMainFrame(),"Report Header, Footer", -2);
                        	}
                        	catch (ToolBarGuardException e3) {}
                        }
                    });
                add(t);
                t.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                t.setBorderPainted(true);
	    	}
        }
        if( mode != MODE_REPORT && mode != MODE_SUMMARY && mode != MODE_DETAIL && mode != MODE_GRID && mode != MODE_PREVIEW)
        {
            addAction = new AbstractAction("Add",new ImageIcon(EPUI.getImage("common/rowinsert16.png"))){
                    public void actionPerformed(ActionEvent evt) { }
            };
            deleteAction = new AbstractAction("Del",new ImageIcon(EPUI.getImage("common/rowdelete16.png"))){
                    public void actionPerformed(ActionEvent evt) { }
            };
            addButton = add(addAction);
            addButton.setToolTipText("Add a row");
            addButton.setMnemonic('a');
            deleteButton = add(deleteAction);
            deleteButton.setToolTipText("Delete a row");
            deleteButton.setMnemonic('d');
            BudgetMenuBar.enableAllUnlessViewOnly(new JComponent[]{addButton,deleteButton});
            
        }
        // These public fields are null when the row buttons were not created, hence the checks.
        if( addButton != null )
        {
            addButton.addMouseListener(new ButtonHoverListener());
            addButton.setBorderPainted(false);
        }
        if( deleteButton != null )
        {
            deleteButton.addMouseListener(new ButtonHoverListener());
            deleteButton.setBorderPainted(false);
        }
        setFloatable(false);
    }
           
    private void refreshTable() 
    {
        if (table != null)
        {
	        // Reads the selection again first, so the cell chosen before output is the one
	        // reselected once focus returns.
	        this.cursor = table.getSelection();
	        // give the focus back to the table and reselect the current cell
	        table.requestFocus();
	        table.selectCell(cursor.getRow(),cursor.getColumn());
        }
    }
    
    /**
     * Rebuilds styleSheet from scratch and returns it. MODE_REPORT needs dataSource; other modes
     * need table, and with no table they return the current sheet unchanged with rowCount 0.
     */
    private StyleSheet buildStyleSheet() 
    {
        rowCount = 0;
        if( mode == MODE_REPORT )
        {
            // A workbook with no sheets leaves styleSheet unchanged and rowCount at 0.
            int count = dataSource.getSheetCount();
            if (count > 0)
            {
                SpreadsheetPanel[] sheets = new SpreadsheetPanel[count];
                for( int k = 0;k < count;k++)
                {
                    sheets[k] = dataSource.getSheetAt(k);
                }
                pageLayout = appContext.getSettings();
                styleSheet = new StyleSheet();
                styleSheet.setCurrentFont(appContext.getHeaderFont());
                // Report mode always switches the layout to LAYOUT_SPAN before any table is laid
                // out.
                setTableLayout(LAYOUT_SPAN);
                styleSheet.setCurrentTableLayout(getTableLayout());
                applyPageSetup(styleSheet);
                
                Font prevTableFont = new Font("dialog",Font.PLAIN,9);
                Font prevHeadFont = new Font("dialog",Font.BOLD,9);
                SpreadsheetPanel sh = null;
                for( int k = 0; k < count; k++ )
                {
                    sh = sheets[k];
                    // rowCount is summed over the sheets: sheets of 10, 5 and 7 rows give 22.
                    rowCount += sh.getNbrRows();
                    SheetTableLens tTable = new SheetTableLens(sh);
                    // Column 0 keeps its width; every later column loses 20 and stops wrapping, so
                    // a width of 100 becomes 80.
                    for( int c = 1; c < tTable.getColCount(); c++ )
                    {
                    	tTable.setColWidth( c, tTable.getColWidth(c) - 20 );
                    	tTable.setColLineWrap( c, false );
                    }
                    tTable.setRowBackground( 0, Color.white );
                    tTable.setColBackground( 0, Color.white );
                    tTable.setRowAutoSize(false);
                    tTable.setFont(prevTableFont);
                    tTable.setRowFont(0,prevHeadFont);
                    addTitleToSheet();
                    styleSheet.setCurrentAlignment(1);
                    styleSheet.addTable(tTable);
                    // Each sheet's title and table are followed by a page break, so every sheet
                    // starts on a new page.
                    styleSheet.addPageBreak();
                }
            }
        }
        else if (table != null)
        {
            styleSheet = new StyleSheet();
            addTitleToSheet();
            Font headFont = BudgetAppState.getInstance().getHeaderFont();
            styleSheet.setCurrentFont(headFont);
            Report report = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
            // The report is suspended only while the table recalculates, and is resumed
            // before any cell is read.
            BudgetAppState.getInstance().getStatusBar().setSuspended(true);
            this.table.recalculateAll();
            BudgetAppState.getInstance().getStatusBar().setSuspended(false);
            
            SheetTableLens sTable = new SheetTableLens(table);
            sTable.setRowAutoSize(true);
            sTable.setFont(headFont);
            // Lens coordinates are one greater than the table's in both directions, so table cell
            // (0, 0) colours lens cell (1, 1).
            for (int r = 0; r < table.getNbrRows(); r++)
            {
                for (int c = 0; c < (table.getModelColumnCount()); c++)
                {
                    Color bColor = table.getCellBackground(r,c);
                    Color fColor = table.getCellForeground(r,c);
                    sTable.setBackground(r+1, c+1, bColor);
                    sTable.setForeground(r+1, c+1, fColor);
                }
            }
            rowCount = table.getNbrRows();
            styleSheet.setCurrentTableLayout(getTableLayout());
            if (mode == MODE_HEADER)
            {
            	ShortcutManager.useCheckPresenter(sTable);
            }
           	if (mode == LAYOUT_FOOTER)
           	{
           	}
           	// Rows whose column 3 is null or empty get lens cell (i+1, 2) spanning all table
           	// columns but one, in the body font; an InvalidException skips that row.
           	if (mode == MODE_SUMMARY)
           	{
           		Font regFont = BudgetAppState.getInstance().getBodyFont();
	           	for (int i=0; i<table.getTable().getRowCount(); i++)
	           	{
                    try
                    {
		           		if (table.getCellValue(i, 3) == null || table.getCellValue(i, 3).equals(""))
		           		{
		           			sTable.setSpan(i+1, 2, new Dimension(table.getTable().getColumnCount()-1, 1));
		           			sTable.setFont(i+1, 2, regFont);
		           		}
                    }
                    catch (InvalidException ex) { }
           		}
           	}
            // Assigned before applyPageSetup because that method adds the filter only when it is
            // not null; pageLayout is likewise taken from the report first.
            columnFilter = new ColumnMapFilter(sTable,columnIndexes);
            pageLayout = report.getPageSettings();
            applyPageSetup(styleSheet);
            populateSheet(table, sTable);
        }
        return styleSheet;
    }
    
    /**
     * Lets a subclass add the content for the given table to this.styleSheet.
     * Called after applyPageSetup(styleSheet) has added columnFilter.
     */
    public abstract void populateSheet(SpreadsheetPanel table, SheetTableLens sTable);
    
    /**
     * Fills pageLayout from the report if it is still null, sets up the header and footer, adds
     * the column filter if there is one, then sets the margins.
     */
    public void applyPageSetup(StyleSheet ssheet)
    {
        if (pageLayout == null) {
            pageLayout = appContext.getStatusBar().documentManager.getReport().getPageSettings();
        }
        ReportHeaderFooter.setupHeaderFooter(ssheet, pageLayout);
        if (columnFilter != null)
        {
            ssheet.addTable(columnFilter);
        }
        int orient = pageLayout.getOrientationValue(PageFormat.LANDSCAPE);
       
        // Landscape shifts each margin by one argument position: portrait passes top, left,
        // bottom, right, while landscape passes left, bottom, right, top.
        if (orient == PageFormat.LANDSCAPE)
        {
            ssheet.setMargin(new Margin(pageLayout.getLeftMargin(),
                    pageLayout.getBottomMargin(), pageLayout.getRightMargin(), pageLayout.getTopMargin()));
        }
        else
        {
            ssheet.setMargin(new Margin(pageLayout.getTopMargin(),
                    pageLayout.getLeftMargin(), pageLayout.getBottomMargin(), pageLayout.getRightMargin() ));
        }
    }
    
    /**
     * Needs a styleSheet that is not null. The title uses ReportConstants.headerFont, then the
     * font switches to the app header font and two newlines separate the title from what follows.
     */
    public void addTitleToSheet()
    {
    	try {

	        Font headFont = ReportConstants.headerFont;
	        Font bodyFont = appContext.getHeaderFont();
	        styleSheet.setCurrentAlignment(2);
	        styleSheet.setCurrentFont(headFont);
	        styleSheet.addText(getReportTitle());
	        styleSheet.setCurrentFont(bodyFont);
	        styleSheet.addNewline(2);
    	}
    	catch (ToolBarGuardException e3) {}
    }
    
	public abstract String getReportTitle();
    
    
    /**
     * Replaces the table, column map and title, but does not refresh cursor or drop a cached
     * columnFilter.
     */
    public void setSource(SpreadsheetPanel source, int[] colAfter, String title)
    {
    	try {

        this.table = source;
        this.columnIndexes = colAfter;
        this.title = title;
    	}
    	catch (ToolBarGuardException e3) {}
    }
    
    /**
     * Print runs only outside view-only mode. A report prints with MODE_CUSTOM_PAGE and any other
     * mode with MODE_PRINT, on a separate thread; a null sheet prints nothing and is logged when
     * verbose. The filter is cleared right after the thread starts, not after printing ends.
     */
    @Override
    public BudgetAction createPrintModel()
    {
    	try {

        return new ViewModeSensitiveAction("Print...", "common/print16.png")
                {
            public void run()
            {
                if (!BudgetMenuBar.isViewOnly() )
                {
                	if (styleSheetSourceOf(ReportToolBar.this) != null)
                	{
                		styleSheet = styleSheetSourceOf(ReportToolBar.this).getStyleSheet();
                	}
                	else if (modeOf(ReportToolBar.this) != MODE_PREVIEW)
                	{
                		buildStyleSheetOf(ReportToolBar.this);
                	}                	
                    
                    if( styleSheet != null )
                    {
                        applyPanelLabelsOf(ReportToolBar.this);
                        int printMode;
                        if( modeOf(ReportToolBar.this) == MODE_REPORT)
                        {
                            printMode = ReportPreviewDialog.MODE_CUSTOM_PAGE;
                        }
                        else
                        {
                            printMode = ReportPreviewDialog.MODE_PRINT;
                        }
                        new PrintThread(styleSheet, printMode, rowCount).start();
                    }
                    else if (EPBudgeting.verbose)
                    {
                        System.out.println("styleSheetReport = " + styleSheet);
                    }
                    clearColumnFilterOf(ReportToolBar.this);
                }
            }
                    
            // Holds the sheet reference, print mode and row count as they were when the job
            // started, so later rebuilds of the outer fields do not change this job.
            class PrintThread extends Thread
            {
                public StyleSheet sheet;
                public int printMode;
                public int rowCount;
                
                public PrintThread(StyleSheet sheet, int printMode, int rowCount)
                {
                    this.sheet = sheet;
                    this.printMode = printMode;
                    this.rowCount = rowCount;
                }
                
                public void run()
                {
                	try {

                    ReportPreviewDialog.printReport(sheet, printMode, null, null, null, rowCount);
                    refreshTableOf(ReportToolBar.this);
                	}
                	catch (PrintGuardException2 e3) {}
                }
            }
    
        };
    	}
    	catch (ToolBarGuardException e3) {return null;}
    }
    
    /**
     * Unlike print and PDF, preview does not check view-only mode. Any exception from labelling,
     * showing or refocusing shows a warning instead of passing up, and the filter is cleared
     * either way.
     */
    @Override
    public BudgetAction createPreviewModel()
    {
    	try {

        return new BudgetAction("Print Preview", "common/printpreview16.png")
                {
            public void run()
            {
            	if (styleSheetSourceOf(ReportToolBar.this) != null)
            	{
            		styleSheet = styleSheetSourceOf(ReportToolBar.this).getStyleSheet();
            	}
            	else if (modeOf(ReportToolBar.this) != MODE_PREVIEW)
            	{
            		buildStyleSheetOf(ReportToolBar.this);
            	}
            	ReportPreviewDialog dlg;
            	if( modeOf(ReportToolBar.this) == MODE_REPORT)
                {
	                dlg = new ReportPreviewDialog(
	                		getReportTitle(),
	                		styleSheet,
	                        appContextOf(ReportToolBar.this).getMainFrame(),
	                        ReportPreviewDialog.MODE_CUSTOM_PAGE,
	                        null,
	                        rowCount,0);
                }
                else
                {
                    dlg = new ReportPreviewDialog(
                    		getReportTitle(),
                            styleSheet,
                            appContextOf(ReportToolBar.this).getMainFrame(),
                            ReportPreviewDialog.MODE_PRINT,
                            null,
                            rowCount,
                            0);
                }
                try {
                applyPanelLabelsOf(ReportToolBar.this);
                dlg.showPreview();
                refreshTableOf(ReportToolBar.this);
                }
                catch (Exception e){
                	MessageUtil.showWarningDialog(appContextOf(ReportToolBar.this).getMainFrame(),"SubGridToolBar","109","Preview Error.");
                }
                clearColumnFilterOf(ReportToolBar.this);
            }
        };
        }
        catch (ToolBarGuardException e3) {return null;}
    }

    /**
     * Converts the page size to inches: report mode divides the format's points by 72, so 612 by
     * 792 points become 8.5 by 11, while other modes read inch sizes from the report's page
     * settings.
     */
    @Override
    public BudgetAction createPdfModel()
    {
        try {
        return new ViewModeSensitiveAction("Save as PDF...", "common/pdf16.png")
        {
            public void run()
            {
            	if (!BudgetMenuBar.isViewOnly() )
                {
                	if (styleSheetSourceOf(ReportToolBar.this) != null)
                	{
                		styleSheet = styleSheetSourceOf(ReportToolBar.this).getStyleSheet();
                	}
                	else if (modeOf(ReportToolBar.this) != MODE_PREVIEW)
                	{
                		buildStyleSheetOf(ReportToolBar.this);
                	}                	
		                
            double width = 0.0;
            double height = 0.0;
            int orientation = 0;
            if (modeOf(ReportToolBar.this) == MODE_REPORT)
            {
                // page format sizes are in points, 72 per inch
                ImageablePageFormat format = appContextOf(ReportToolBar.this).getNumberFormatter();
                height = format.getHeight()/72.0;
                width  = format.getWidth()/72.0;
                orientation = format.getOrientation();
            }
            else
            {
                ReportPageSettings settings = BudgetAppState.getInstance().getStatusBar().documentManager.getReport().getPageSettings();
                height = settings.getPaperHeightInches();
                width  = settings.getPaperWidthInches();
                orientation = settings.getOrientationValue(PageFormat.LANDSCAPE);
            }
            // Landscape and reverse landscape swap the two sizes, so an 8.5 by 11 page is passed
            // as 11 then 8.5.
            if (orientation != PageFormat.LANDSCAPE && orientation != PageFormat.REVERSE_LANDSCAPE)
            {
                PdfExporter.printPdf(null, ReportToolBar.this.styleSheet, 
                        width, height, ReportToolBar.this.rowCount);
            }
            else
            {
                PdfExporter.printPdf(null, ReportToolBar.this.styleSheet, 
                		height,width , ReportToolBar.this.rowCount);
            }
                applyPanelLabelsOf(ReportToolBar.this);
                refreshTableOf(ReportToolBar.this);
                clearColumnFilterOf(ReportToolBar.this);
                }
            }
        };
        }
        catch (ToolBarGuardException e3) {return null;}
    }
    /**
     * Static accessors through which the inner action classes reach the private fields and methods
     * of the given toolbar.
     */
    public static BudgetAppState appContextOf(ReportToolBar source)
    {return source.appContext;}

    public static StyleSheetProvider styleSheetSourceOf(ReportToolBar source)
    {return source.styleSheetSource;}

    public static int modeOf(ReportToolBar source)
    {return source.mode;}

    public static StyleSheet buildStyleSheetOf(ReportToolBar source)
    {return source.buildStyleSheet();}

    public static void applyPanelLabelsOf(ReportToolBar source)
    {source.applyPanelLabels();}

    public static void clearColumnFilterOf(ReportToolBar source)
    {source.clearColumnFilter();}

    public static void refreshTableOf(ReportToolBar source)
    {source.refreshTable();}
}
