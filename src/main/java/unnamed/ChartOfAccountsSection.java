/*
 * Builds the chart-of-accounts grid as a six-column table holding three Acct#/Description pairs
 * per row. The constructor fills headers and calls buildRows, which turns the budget's plain
 * categories and their plain accounts into the cells array and records a row-type marker for each
 * row it adds. applyColumnLayout later sizes the six columns from the printable page size.
 */
package unnamed;

import inetsoft.report.lens.DefaultTableLens;

import java.util.ArrayList;

public class ChartOfAccountsSection extends ReportBase
{
	public ChartOfAccountsSection()
	{
		super( (PrintOptions) null, 0 );
		
		// Three passes give six header labels, matching the six widths set in applyColumnLayout.
		for ( int x = 0; x < 3; x++ )
		{
			headers.add( "Acct#" );
			headers.add( "Description" );
		}
		
		buildRows();
	}
	
	@Override
	public boolean allowsPageBreak()
	{
		return false;
	}
	
	@Override
	public void refreshLayout()
	{
	}
	
	@Override
	public void buildRows()
	{
		ArrayList rowList = new ArrayList();
		Object[] headerRow = new Object[ headers.size() ];
		headers.toArray( headerRow );
		rowList.add( headerRow );
		// Each addRowType call pairs with one rowList entry, so the marker list stays aligned with
		// the rows of cells.
		addRowType( ReportConstants.markerHeader );
		
		for ( int x = 0; x < budget.getCategories().size(); x++ )
		{
			BudgetCategory category = budget.getCategories().get( x );
			
			if ( category.getType() == BudgetLine.TYPE_PLAIN )
			{
				int rowCount = 0;
				ArrayList lineItems = category.getLineItems();
				
				Object[] row = new Object[ headers.size() ];
				// The category's name and description go in the middle pair of columns, indices 2
				// and 3.
				row[ 2 ] = category.getName();
				row[ 3 ] = category.describe();
				rowList.add( row );
				addRowType( ReportConstants.markerChartCategory );
				
				// accounts are laid out three to a row
				row = new Object[ headers.size() ];
				int pos = 0;
				
				for ( int y = 0; y < lineItems.size(); y++ )
				{
					// Items are grouped by index: with 7 items a row is flushed at y=3 and y=6,
					// and the last row holds item 6 alone. A non-plain item still takes one of the
					// three places but writes nothing, so that row ends with an empty pair.
					if ( y % 3 == 0 && y != 0 )
					{
						rowList.add( row );
						addRowType( ReportConstants.markerChartAccounts );
						row = new Object[ headers.size() ];
						pos = 0;
					}
					
					if ( ((Account)lineItems.get( y )).getType() == BudgetLine.TYPE_PLAIN )
					{
						row[ pos++ ] = ((Account)lineItems.get( y )).getName();
						row[ pos++ ] = ((Account)lineItems.get( y )).describe();
					}
				}
				
				// The final row is added only when the category has items; a category with none
				// gets just its title row.
				if ( lineItems.size() > 0 )
				{
					rowList.add( row );
					addRowType( ReportConstants.markerChartAccounts );
				}
			}
		}
		
		cells = new Object[ rowList.size() ][ headers.size() ];
		rowList.toArray( cells );
	}

	@Override
	public void applyColumnLayout( DefaultTableLens table )
	{
		// The fractions add to 0.99 of dwidth. With dwidth of 540 points, each Acct# column gets
		// 54 and each Description column gets 124, truncated from 124.2.
		float[] thisbiz = new float[] { .1F, .23F, .1F, .23F, .1F, .23F };
        double dwidth = 0.0;
        
        // Orientation value 0 uses the printable width; any other value uses the printable height.
        // Both are in inches and the column widths in points.
        if(budget.getPageSettings().getOrientationValue(0)==0)
            dwidth = budget.getPageSettings().getPrintableWidth(0) * ReportConstants.pointsPerInch;
        else
            dwidth = budget.getPageSettings().getPrintableHeight(0) * ReportConstants.pointsPerInch;
		
		for(int counter = 0; counter < thisbiz.length; counter++)
		{
            table.setColWidth( counter, (int)(dwidth*thisbiz[counter]) );
			table.setColAlignment( counter, 1 );
		}
        
        // Index -1 addresses the border before the first column or row, so this and the
        // last-column call set the outer left, right and top borders to 0.
        table.setColBorder( -1, 0 );
		table.setColBorder( thisbiz.length-1, 0 );
        
        table.setRowBorder( -1, 0 );
	}
	
	@Override
	public int getSectionType()
	{
		return 5;
	}
	
	@Override
	public String getTitle()
	{
		return "Chart Of Accounts";
	}

	@Override
	public int getFirstRow(){ return -1; }

	@Override
	public int getLastRow(){ return -1; }

	@Override
	public int getFirstColumn(){ return -1; }

	@Override
	public int getLastColumn(){ return -1; }
}
