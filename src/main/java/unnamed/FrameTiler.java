/*
 * Tiles the internal frames of a desktop pane into a grid of equal cells, in one pass when the
 * object is built. The constructor takes a snapshot of the desktop's frames and calls arrange.
 * arrange counts the frames that are not iconified and are BoundsHolder instances, then chooses
 * rows and columns from that count. It divides the desktop bounds into cells and hands each
 * counted frame to placeFrame, left to right and then top to bottom. The frame count, grid size
 * and cell size are fields shared by these steps, so the grid must be chosen before the cell sizes
 * are computed.
 */
package unnamed;

import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class FrameTiler extends JFrame
{
	private JInternalFrame [] frames;
	private JDesktopPane desktop;
	/**
	 * Starts at 0 and is only ever incremented, so it holds the right count only because arrange
	 * runs once per instance.
	 */
	private int frameCount;
	private int rows;
	private int columns;
	private Rectangle frameBounds;
	private Rectangle desktopBounds;
	private int cellWidth;
	private int cellHeight;
	
public FrameTiler(JDesktopPane to)
{
	desktop = to;
	frameBounds = null;
	desktopBounds = null;
	// start with a single cell
	rows = 1;
	columns = 1;
	// The frame array is fixed here, so frames added to the desktop later are not tiled.
	frames = to.getAllFrames();
	arrange();
}

private final void arrange()
{
	int k;

	// examine list of frames, count those that
	// are non-iconified BoundsHolder frames
	for (k = 0;k < frames.length;k++)
	{
		if ((frames[k].isIcon() == false) && (frames[k] instanceof BoundsHolder))
		{
			frameCount++;
		}
	}
	// NOTE: frameCount is only incremented if Frame is not iconified
	// zero or one frame keeps the single-cell grid
	if ( (frameCount != 0) && (frameCount != 1) )
	{
		if ( (frameCount >= 2) && (frameCount <= 10) )
		{
			gridForTwoToTen();
		}
		else if ( (frameCount >= 11) && (frameCount <= 20) )
		{
			gridForElevenToTwenty();
		}
		else // more than 20
		{
			gridByDivisors();
		}
	}

	// the desktop bounds are split into the grid cells
	desktopBounds = desktop.getBounds();
	// get cell dimensions that will be used to place each frame
	cellHeight = desktopBounds.height / rows;
	cellWidth = desktopBounds.width / columns;

	// start from left side
	int col = 1;
	// start from top
	int row = 1;

	// Uses the same filter as the count, so only counted frames take a cell; iconified frames and
	// frames that are not BoundsHolder keep their bounds.
	for (k = 0;k < frames.length;k ++)
	{
		if ( (frames[k].isIcon() == false) && (frames[k] instanceof BoundsHolder) )
		{
			placeFrame(k,row,col);
			col++;
			if (col > columns)
			{
				col = 1;
				row++;
				// Stops once every cell has been used; every grid chosen here has at least as many
				// cells as frames, so this return only happens after the last cell is filled.
				if (row > rows)
				{
					return;
				}
			}
		}
	}
}

private final void placeFrame(int idx, int row, int col)
{
	try
	{
		MdiArranger.unmaximizeAll(desktop);
		frameBounds = frames[idx].getBounds();
		frameBounds.height = cellHeight;
		frameBounds.width = cellWidth;
		// Cells are numbered from 1: row 2, column 3 with 200 by 150 cells gives x 400 and y 150.
		frameBounds.x = ( (col - 1) * cellWidth );
		frameBounds.y = ( (row - 1) * cellHeight );
		frames[idx].setBounds(frameBounds);
	}
	catch (TileGuardException e)
	{
		return;
	}
}

/**
 * Counts down from 10 to 2, so the divisor kept is the smallest one: 24 gives 2 columns and 12
 * rows, 21 gives 3 columns and 7 rows, and a prime such as 23 keeps 1 column and 23 rows.
 */
private final void gridByDivisors()
{
	int lastFound = 1;
	for (int k = 10;k > 1;k--)
	{
		if ( (frameCount % k) == 0 )
		{
			lastFound = k;
		}
	}
	columns = lastFound;
	rows = frameCount/lastFound;
}

/**
 * Maps each count to a fixed grid with at least as many cells as frames; 5 frames use 2 columns by
 * 3 rows and leave one cell empty.
 */
private final void gridForTwoToTen()
{
	try
	{
		switch (frameCount)
		{
			case 2:
				columns = 1;
				rows = 2;
				break;
			case 3:
				columns = 2;
				rows = 2;
				break;
			case 4:
				columns = 2;
				rows = 2;
				break;
			case 5:
				columns = 2;
				rows = 3;
				break;
			case 6:
				columns = 2;
				rows = 3;
				break;
			case 7:
				columns = 2;
				rows = 4;
				break;
			case 8:
				columns = 2;
				rows = 4;
				break;
			case 9:
				columns = 3;
				rows = 3;
				break;
			case 10:
				columns = 2;
				rows = 5;
				break;
		}
	}
	catch (TileGuardException e)
	{
		return;
	}
}

private final void gridForElevenToTwenty()
{
	try
	{
		switch (frameCount)
		{
			case 11:
				columns = 3;
				rows = 4;
				break;
			case 12:
				columns = 3;
				rows = 4;
				break;
			case 13:
				columns = 2;
				rows = 7;
				break;
			case 14:
				columns = 7;
				rows = 2;
				break;
			case 15:
				columns = 5;
				rows = 3;
				break;
			case 16:
				columns = 4;
				rows = 4;
				break;
			case 17:
				columns = 3;
				rows = 6;
				break;
			case 18:
				columns = 3;
				rows = 6;
				break;
			case 19:
				columns = 4;
				rows = 5;
				break;
			case 20:
				columns = 4;
				rows = 5;
				break;
		}
	}
	catch (TileGuardException e)
	{
		return;
	}
}

}
