/*
 * Base for printable report sections: wraps a ReportBase, holds the target style sheet and page
 * settings, and can split the section into DetailTable pages. buildRows cuts the section at its
 * row breaks, one DetailTable per break, and for section type 3 collects group keys and values
 * from each table. render and subclasses then add those tables, or the whole section when text
 * wraps, to the style sheet. addHeaderTables writes the top-sheet header text as two borderless
 * tables placed ahead of the body.
 */
package unnamed;

import inetsoft.report.StyleSheet;
import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.util.ArrayList;

public class ReportSection
{
    public String title;
    public StyleSheet styleSheet, baseStyleSheet;
    public int indent;
	public ReportPageSettings          pageSetup;
	
	public int firstPage;
	public int lastPage;
	
	/**
	 * Stays null unless the constructor creates it; buildRows and render use it on the page path.
	 */
	public ArrayList<DetailTable> rows = null;
	public ReportBase section = null;
    private short level;
	
	/**
	 * Created only for section type 3; groupValues stays null when text wraps outside modes 1 and
	 * 2.
	 */
	public ArrayList groupKeys, groupValues;
	
	public int mode;
	
	public ReportSection( ReportBase section, StyleSheet styleSheet, double indent, short level, int mode )
	{
		this.section = section;
		this.styleSheet = styleSheet;
        this.baseStyleSheet = styleSheet;
		this.level = level;
		this.mode = mode;
		
		pageSetup = BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().getPageSettings();
		
		// section type 5 (chart of accounts) builds its own table
		if ( section.getSectionType() != 5 )
			if ( !section.getOptions().getTextWrap() || ( mode == 1 || mode == 2) )
			{
				// rows exists only when the section is not type 5 and either text wrap is off or
				// mode is 1 or 2; every other case leaves it null.
				rows = new ArrayList<DetailTable>();
				section.setIndent( indent );
			}
	}
	
    public void render( PrintOptions options, ImageablePageFormat pageFormat)
    {
        styleSheet.setCurrentAlignment( 2 );
        styleSheet.setCurrentTableLayout( 1 );
		// Without text wrap each DetailTable is added as its own table, with a page break between
		// tables. With wrap the whole section goes in as one table.
		if ( !section.getOptions().getTextWrap() )
			for ( int x = 0; x < rows.size(); x++ )
			{
				TableFormatter formatter = new TableFormatter( rows.get( x ), section.getOptions().getTextWrap(), mode );
				
	            styleSheet.addTable( formatter.getLens() );
	            if ( x < rows.size() - 1 )
	            	styleSheet.addPageBreak();
	            
	            styleSheet.setCurrentAlignment( 2 );
			}
		else
		{
			TableFormatter formatter = new TableFormatter( section, section.getOptions().getTextWrap(), mode );
            styleSheet.addTable( formatter.getLens() );
		}
    }
    
    // accessor method
    public StyleSheet getStyleSheet()
    {
        return styleSheet;
    }
    
	public void buildRows()
	{
        // Wrapping text outside modes 1 and 2 builds no pages, only an empty groupKeys list for
        // type 3.
        if (( section.getOptions().getTextWrap() ) && ( mode != 1 && mode != 2) )
		{
			if ( this.section.getSectionType() == 3 )
				groupKeys = new ArrayList();
		}
		else
		{
			if ( this.section.getSectionType() == 3 )
			{
				groupKeys = new ArrayList();
				groupValues = new ArrayList();
			}
				
			short level = getLevel();
			// Page ranges follow one another: each starts one past the previous table's current
			// row, and each table's level is one higher. For example, breaks {20, 40} with a first
			// table ending at row 20 give rows 1–20 at level L and rows 21–40 at level L+1.
			int first = 1;
			int[] breaks = section.getRowBreaks();

			for ( int i = 0; i < breaks.length; i++ )
			{
				DetailTable table = new DetailTable( section, first, breaks[ i ], level, mode );
				rows.add( table );
				
                if ( this.section.getSectionType() == 3 )
                	table.collectRows( groupKeys, groupValues );
                
				level++;
				first = table.getCurrentRow() + 1;
			}
		}
	}
    
    public void addHeaderTables(int mode)
    {
    	styleSheet.setCurrentAlignment( 2 );
      
		String[]                          centerLines = pageSetup.getTopsheetHeaderCenterLines();
		String[]                          leftLines = pageSetup.getTopsheetHeaderLeftLines();
        String[]                          rightLines = pageSetup.getTopsheetHeaderRightLines();
        // rows is the larger of the left and right line counts, so the side with fewer lines
        // leaves its extra cells null.
        int                               rows = leftLines.length > rightLines.length ? leftLines.length : rightLines.length;
        DefaultTableLens                  topSheetDefaultTableLensA = new DefaultTableLens(), topSheetDefaultTableLensB = new DefaultTableLens();

      		
        // With no center lines table A stays an empty DefaultTableLens, yet it is still added at
        // the end.
        if(centerLines.length > 0)
        {
            // A center section for the top sheet
            Object[][]                    centerData = new Object[centerLines.length][1];
            Font  f;

            topSheetDefaultTableLensA.setColBorder( 0 );
            topSheetDefaultTableLensA.setRowBorder( 0 );
            topSheetDefaultTableLensA.setLineWrap(false);
        
    		// Mode 0 uses the body font as is. Modes 1 and 2 use it at size 8 scaled by 0.95,
    		// which gives 7.6 points. Any other mode keeps the plain body font.
    		if(mode == 0)
    		{
    			f = BudgetAppState.getInstance().getBodyFont();
    		}
    		else
    		{
    			f = BudgetAppState.getInstance().getBodyFont();
    			if(mode == 1)
    			{
    				f = new Font(f.getName(), f.getStyle(), 8);
    				if(f.getSize() == 8)
    				{
    					f = f.deriveFont((float)(8.0*0.95));
    				}
    			}
    			else if (mode == 2)
    			{
    				f = new Font(f.getName(), f.getStyle(), 8);
    				if(f.getSize() == 8)
    				{
    					f = f.deriveFont((float)(8.0*0.95));
    				}
    				
    			}
    		}

            for(int x = 0; x < centerLines.length; x++)
            {
                // Tabs become five spaces in the center and left lines; right lines use four
                // spaces and gain a trailing space.
                centerData[x][0] = centerLines[x].replaceAll("\t", "     ");
                topSheetDefaultTableLensA.setRowFont( x, f );
            }
            
            topSheetDefaultTableLensA.setColAlignment(0, ReportHeaderFooter.convertAlignment(pageSetup.getTopsheetCenterJustification()));
            topSheetDefaultTableLensA.setData( centerData );
        }
        
        if(rows > 0)
        {
            // The left and right header columns of the top sheet
            Object[][]                    headerData = new Object[rows][2];
            topSheetDefaultTableLensB.setColBorder(0);
            topSheetDefaultTableLensB.setRowBorder(0);
            
            for(int x = 0; x < leftLines.length; x++)
                headerData[x][0] = leftLines[x].replaceAll("\t", "     ");

            for(int x = 0; x < rightLines.length; x++)
                headerData[x][1] = rightLines[x].replaceAll("\t", "    ")+" ";
            
            //Set the column 
            double            colSize = BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().getPageFormat().getImageableWidth()/2.0;

            topSheetDefaultTableLensB.setLineWrap(false);
            for(int j = 0; j < 2; j++)
            {
            	topSheetDefaultTableLensB.setColWidth( j, (int)(colSize-35));
            	if ( j == 0 )
            		topSheetDefaultTableLensB.setColAlignment( j, ReportHeaderFooter.convertAlignment( pageSetup.getTopsheetLeftJustification() ) | 8 );
            	else
            		topSheetDefaultTableLensB.setColAlignment( j, ReportHeaderFooter.convertAlignment( pageSetup.getTopsheetRightJustification() ) | 8 );
            } 
            
            topSheetDefaultTableLensB.setData(headerData);
            
            // Presenters
            TextPresenter rightPresenter = new TextPresenter(mode);
            
            // Each presenter takes the alignment just set on row 0 of its column, plus the sheet's
            // current foreground, so each column draws with its own justification.
            rightPresenter.setAlignment(topSheetDefaultTableLensB.getAlignment( 0, 1 ));
            rightPresenter.setColor(styleSheet.getCurrentForeground());
            topSheetDefaultTableLensB.setPresenter(1, rightPresenter);
            
            TextPresenter leftPresenter = new TextPresenter(mode);
            leftPresenter.setAlignment(topSheetDefaultTableLensB.getAlignment( 0, 0 ));
            leftPresenter.setColor(styleSheet.getCurrentForeground());
            topSheetDefaultTableLensB.setPresenter(0, leftPresenter);
        }
    
		styleSheet.setCurrentTableLayout( 1 );
	
		// Both tables are always added, A first, so center lines sit above the left/right block.
		styleSheet.addTable(topSheetDefaultTableLensA);
	    styleSheet.addTable(topSheetDefaultTableLensB);
    }
	
	private final String expandTabs( String input )
    {
		try
        {
			return input.replaceAll( "\t", "    " );
		}
		catch ( ReportException2 e )
		{
			return null;
		}
    }
    
	/**
	 * Sets the page offset the section's pages are counted from, kept in firstPage.
	 */
	public void setPageOffset( int pageOffset )
	{
		firstPage = pageOffset;
	}
	
    public short getLevel()
	{
		return level;
	}
	
	public ArrayList<DetailTable> getRows()
    {
		return rows;
	}

	public void setRows( ArrayList<DetailTable> rows )
	{
		try
        {
			this.rows = rows;
		}
		catch ( ReportException2 e )
        {
		}
	}
}
