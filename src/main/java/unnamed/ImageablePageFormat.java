/*
 * Supplies PageFormat objects for report pages. On the Mac path, imageable width and height are
 * the paper size minus a pair of ReportConstants values scaled by 72. Elsewhere they are the
 * Paper's imageable extents, swapped in landscape. Static factories build one for a page index
 * from ReportPageSettings, or copy an existing PageFormat. The margin helpers and isSameLayout
 * read the overridden sizes, so they follow the platform branch too.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Arrays;

public class ImageablePageFormat extends java.awt.print.PageFormat
{
	public ImageablePageFormat() {}

	@Override
	public double getImageableWidth()
	{
		double imageableWidth = 0.0;

		try
		{
			if(EPBudgeting.isMac()) 
			{
				// Portrait width subtracts the heightRatio pair from the paper width, and
				// landscape subtracts the widthRatio pair from the paper height.
				// getImageableHeight makes the mirror choice, so width and height swap
				// consistently when the page turns.
				if (this.getOrientation() == PageFormat.PORTRAIT)
				{
					imageableWidth =
						getPaper().getWidth() - ((ReportConstants.heightRatioA + ReportConstants.heightRatioB) * 72.0);
				}
				else
				{
					imageableWidth =
						getPaper().getHeight() - ((ReportConstants.widthRatioA + ReportConstants.widthRatioB) * 72.0);
				}
			}
			else //Not Mac
			{
				// Landscape takes the Paper's imageable height, because the Paper is described in
				// portrait terms.
				if (this.getOrientation() == PageFormat.PORTRAIT)
				{
					imageableWidth = getPaper().getImageableWidth();
				}
				else // (this.getOrientation() == PageFormat.LANDSCAPE)
				{
					imageableWidth = getPaper().getImageableHeight();
				}
			}

		}
		catch(PageFormatException pfe)
		{
			imageableWidth = 0.0;
		}

		return imageableWidth;
	}

	@Override
	public double getImageableHeight()
	{
		double imageableHeight = 0.0;

		try
		{
			if(EPBudgeting.isMac())
			{
				if (this.getOrientation() == PageFormat.PORTRAIT)
				{
					imageableHeight =
						getPaper().getHeight() - ((ReportConstants.widthRatioA + ReportConstants.widthRatioB) * 72.0);
				}
				else
				{
					imageableHeight =
						getPaper().getWidth() - ((ReportConstants.heightRatioA + ReportConstants.heightRatioB) * 72.0);
				}
			}
			else // not a Mac
			{
				if (this.getOrientation() == PageFormat.PORTRAIT)
				{
					imageableHeight = getPaper().getImageableHeight();
				}
				else // (this.getOrientation() == PageFormat.LANDSCAPE)
				{
					imageableHeight = getPaper().getImageableWidth();
				}
			}
		}
		catch(PageFormatException pfe)
		{
			imageableHeight = 0.0;
		}

		return imageableHeight;
	}

	/**
	 * Returns null if building the paper or the page format throws PageFormatException.
	 */
	public static ImageablePageFormat createPageFormat(ReportPageSettings reportPageSettings, int pageIndex)
	{
		ImageablePageFormat imageablePageFormat = null;

		try
		{
			Paper imageablePaper = createPaper(reportPageSettings,pageIndex);
			ImageablePageFormat ipf =
				buildPageFormat(reportPageSettings,imageablePaper,pageIndex);

			imageablePageFormat = ipf;
		}
		catch(PageFormatException pfe)
		{
			imageablePageFormat = null;
		}

		return imageablePageFormat;
	}

	private static ImageablePageFormat buildPageFormat(
		ReportPageSettings aReportPageSettings,
		Paper imageablePaper,
		int pageIndex)
	{
		ImageablePageFormat imageablePageFormat = null;

		try
		{
			imageablePageFormat = new ImageablePageFormat();

			imageablePageFormat.setPaper(imageablePaper);
			imageablePageFormat.setOrientation(aReportPageSettings.getOrientationValue(pageIndex));
		}
		catch(PageFormatException pfe)
		{
			imageablePageFormat = null;
		}

		return imageablePageFormat;
	}

	private static Paper createPaper(ReportPageSettings reportPageSettings, int pageIndex)
	{
		Paper imageablePaper = null;

		// Only the first page uses the settings' left and top margins; later pages start at fixed
		// ReportConstants offsets. Width and height always come from the settings for that page.
		if(pageIndex == 0)
		{
			imageablePaper =
				createImageablePaper(
					reportPageSettings.getLeftMargin(),
					reportPageSettings.getTopMargin(),
					reportPageSettings.getPrintableWidth(pageIndex),
					reportPageSettings.getPrintableHeight(pageIndex));
		}
		else
		{
			imageablePaper =
				createImageablePaper(
					new Double(ReportConstants.defaultHeightRatioAlt).floatValue(),
					new Double(ReportConstants.defaultWidthRatio).floatValue(),
					reportPageSettings.getPrintableWidth(pageIndex),
					reportPageSettings.getPrintableHeight(pageIndex));
		}

		return imageablePaper;
	}

	/**
	 * Scales inch values by 72 into Paper's 1/72-inch units, so left 0.5 and width 7.5 give x 36
	 * and width 540. Only the imageable area is set, so the paper keeps Paper's default size.
	 */
	private static Paper createImageablePaper(float left, float top, double width, double height)
	{
		Paper imageablePaper = null;

		try
		{
			imageablePaper = new Paper();
			imageablePaper.setImageableArea(
				left*72.0,
				top*72.0,
				width*72.0,
				height*72.0);
		}
		catch(PageFormatException pfe)
		{
			imageablePaper = null;
		}

		return imageablePaper;
	}

	public static ImageablePageFormat fromPageFormat(PageFormat aPageFormat)
	{
		ImageablePageFormat imageablePageFormat = null;

		try
		{
			imageablePageFormat = new ImageablePageFormat();

			imageablePageFormat.setOrientation(aPageFormat.getOrientation());
			imageablePageFormat.setPaper(aPageFormat.getPaper());
		}
		catch(PageFormatException pfe)
		{
			imageablePageFormat = null;
		}

		return imageablePageFormat;
	}

	/**
	 * True only when page size, imageable size, orientation and transform matrix all match
	 * exactly; doubles are compared with == and matrices element by element.
	 */
	public boolean isSameLayout(ImageablePageFormat comparePageFormat)
	{
		boolean isSame = true;

		try
		{
			if(this.getHeight() != comparePageFormat.getHeight())
			{
				isSame = false;
			}
			else if(this.getWidth() != comparePageFormat.getWidth())
			{
				isSame = false;
			}
			else if(this.getImageableHeight() != comparePageFormat.getImageableHeight())
			{
				isSame = false;
			}
			else if(this.getImageableWidth() != comparePageFormat.getImageableWidth())
			{
				isSame = false;
			}
			else if(this.getOrientation() != comparePageFormat.getOrientation())
			{
				isSame = false;
			}
			else if(!Arrays.equals(this.getMatrix(), comparePageFormat.getMatrix()))
			{
				isSame = false;
			}
		}
		catch(PageFormatException pfe)
		{
			isSame = false;
		}

		return isSame;
	}

	public double leftMargin()
	{
		double leftMargin = 0.0;

		leftMargin = this.getImageableX();

		return leftMargin;
	}

	/**
	 * Whatever the imageable width and left origin leave of the page width: a 612-wide page with
	 * imageable width 540 at x 36 has a right margin of 36.
	 */
	public double rightMargin()
	{
		double rightMargin = 0.0;

		try
		{
			rightMargin =
				this.getWidth() - this.getImageableWidth() - this.getImageableX();
		}
		catch(PageFormatException pfe)
		{
			rightMargin = 0.0;
		}

		return rightMargin;
	}

	public double topMargin()
	{
		double topMargin = 0.0;

		topMargin = this.getImageableY();

		return topMargin;
	}

	/**
	 * The same derivation applied vertically, using the overridden imageable height.
	 */
	public double bottomMargin()
	{
		double bottomMargin = 0.0;

		try
		{
			bottomMargin =
				this.getHeight() - this.getImageableHeight() - this.getImageableY();
		}
		catch(PageFormatException pfe)
		{
			bottomMargin = 0.0;
		}

		return bottomMargin;
	}
}
