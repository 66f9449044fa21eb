/*
 * A button labelled Page Setup that opens the platform page dialog. When the layout changed, it
 * copies the chosen margins, orientation and paper size into a ReportPageSettings. It then stores
 * those settings and a rebuilt page format either on the current sheet or as application defaults.
 * The page value given to the constructor picks the target, and computeMargins turns the dialog's
 * imageable area into inch margins.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.Margin;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageSetupButton extends JButton
{
	public PageSetupButton( int page, Window ancestor )
	{
		super( "Page Setup" );
		
		addActionListener( new PageSetupListener( page, ancestor ) );
	}
	
	class PageSetupListener  implements ActionListener
	{
		/**
		 * -1 targets the current sheet; any other value targets the application-wide settings and
		 * format.
		 */
		private int page;
		private Window ancestor; 
		
		public PageSetupListener( int page, Window ancestor )
		{
			this.page = page;
			this.ancestor = ancestor;
		}
		
		@Override
		public void actionPerformed( ActionEvent e )
		{
			PrinterJob p = PrinterJob.getPrinterJob();
			ReportPageSettings settings = null;
			ImageablePageFormat format = null;
			
			// page -1 edits the current sheet's settings, anything else the application defaults
			if ( page == -1 )
			{
				format = BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().getPageFormat();
				settings = BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().getPageSettings();
			}
			else
			{
				format = BudgetAppState.getInstance().getNumberFormatter();
				settings = BudgetAppState.getInstance().getSettings();
			}
			
			// pageDialog returns the format it was given when the user cancels.
			PageFormat pageFormat = p.pageDialog( format );
			ImageablePageFormat imageablePageFormat = ImageablePageFormat.fromPageFormat( pageFormat );
			
			if ( !imageablePageFormat.isSameLayout( format ) )
			{
				Margin margins = computeMargins( imageablePageFormat );
				
	            // Both margin checks only warn; the new margins are still applied after the
	            // message closes.
	            if(margins.top<0.6)
	                    JOptionPane.showMessageDialog( ancestor, "Having Top Margin smaller than 0.6 inch might caused the Header to be displayed incorrectly" ,"Invalid Margin Size", JOptionPane.WARNING_MESSAGE);

	            if(margins.bottom<0.69)
	                    JOptionPane.showMessageDialog( ancestor, "Having Bottom Margin smaller than 0.7 inch might caused the Footer to be displayed incorrectly",  "Invalid Margin Size", JOptionPane.WARNING_MESSAGE);
				
				// In portrait, the measured margins map straight across. In either landscape
				// orientation, PageFormat reports them on the rotated page, so left becomes
				// bottom, right becomes top, top becomes left and bottom becomes right.
				if ( imageablePageFormat.getOrientation() != PageFormat.LANDSCAPE
					&& imageablePageFormat.getOrientation() != PageFormat.REVERSE_LANDSCAPE )
				{
					// Each setter runs only on a real change, and the results are stored below
					// only when settings reports itself dirty.
					if( settings.getBottomMargin() != (float)margins.bottom )
						settings.setBottomMargin( (float)margins.bottom );
					
					if( settings.getTopMargin() != (float)margins.top )
						settings.setTopMargin( (float)margins.top );
					
					if( settings.getLeftMargin() != (float)margins.left )
						settings.setLeftMargin( (float)margins.left );
					
					if( settings.getRightMargin() != (float)margins.right )
						settings.setRightMargin( (float)margins.right );
				}
				else{
					if( settings.getBottomMargin() != (float)margins.left )
						settings.setBottomMargin( (float)margins.left );
					
					if( settings.getTopMargin() != (float)margins.right )
						settings.setTopMargin( (float)margins.right );
					
					if( settings.getLeftMargin() != (float)margins.top )
						settings.setLeftMargin( (float)margins.top );
					
					if( settings.getRightMargin() != (float)margins.bottom )
						settings.setRightMargin( (float)margins.bottom );
				}
				
				if ( settings.getOrientationValue( 0 ) != imageablePageFormat.getOrientation() )
					settings.setOrientation( imageablePageFormat.getOrientation() );
				
				settings.setPaperSize( imageablePageFormat.getPaper().getWidth(), imageablePageFormat.getPaper().getHeight() );
				
				ImageablePageFormat newPageFormat = ImageablePageFormat.createPageFormat( settings, 0 );
	            
	    		if ( settings.isDirty() )
	    		{
	    			if ( page == -1 )
	    			{
	    				BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().setPageSettings( settings );
	    				BudgetAppState.getInstance().getStatusBar().rootPane.getSheet().setPageFormat( newPageFormat );
	    			}
	    			else
	    			{
	    				BudgetAppState.getInstance().setSettings( settings );
	    				BudgetAppState.getInstance().setNumberFormatter( newPageFormat );
	    			}
	    			
	    			settings.clearDirty();
	    		}
			}
			
			// The else binds to the isVisible test. A hidden ancestor brings the main frame
			// forward, a null ancestor raises nothing, and on the Mac nothing is raised.
			if ( !EPBudgeting.isMac() )
				if ( ancestor != null )
					if ( ancestor.isVisible() )
						ancestor.toFront();
					else
						BudgetAppState.getInstance().getMainFrame().toFront();
		}
		
		/**
		 * Converts point measures to inches at 72 points per inch. For a 612 x 792 page with the
		 * imageable area at (72, 72) sized 468 x 648, left and top are 1, right is 8.5 - (1 + 6.5)
		 * = 1 and bottom is 11 - (1 + 9) = 1. Margin takes top, left, bottom, right in that order.
		 */
		public Margin computeMargins(ImageablePageFormat format )
        {
			try {
				double convert2inches = 72;
				
				double totalw = format.getWidth()/convert2inches;
				double totalh = format.getHeight()/convert2inches;
				
				double left = format.getImageableX()/convert2inches;
				double top = format.getImageableY()/convert2inches;
				double right = totalw-(left+format.getImageableWidth()/convert2inches);
				double bottom = totalh-(top+format.getImageableHeight()/convert2inches);
				
				return new Margin( top, left, bottom, right );
			} catch (MarginException e){}
			return null;
		}
	}
}
