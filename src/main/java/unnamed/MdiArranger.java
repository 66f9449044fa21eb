package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JInternalFrame.JDesktopIcon;


/**
 * The MdiArranger class manages frame arrangement within an MDI
 * container, such as a JFrame or a JInternalFrame. The
 * MDI area to be arranged is specified as a JDesktopPane.
 * 
 *  
 */

public class MdiArranger {

	// PROPERTIES

	public int cascadeOffset = 20;
	
	// Tile orientation constants
	public static final int TILE_ROWS = 1;
	/**
	 * tileFrames treats any value other than TILE_ROWS as columns.
	 */
	public static final int TILE_COLUMNS = 2;
	/**
	 * Parent for error dialogs in iconifyFrames; stays null with the no-argument constructor.
	 */
	private Component owner;

	// CONSTRUCTORS

	public MdiArranger() {
			return;
	}

	public MdiArranger(Component owner) {
		this.owner = owner;
	}
	
	// STATIC METHODS

	/**
	 * Restores all maximized document frames in the MDI area.
	 * 
	 * @param desktop
	 *            the MDI area containing the internal document frames.
	 */
	public static void unmaximizeAll(JDesktopPane desktop) {
		
		JInternalFrame[] children = desktop.getAllFrames();
		// go from back to front, ensuring correct ordering
		for (int i = children.length-1; i>=0; i--) {
			if (children[i].isMaximizable() && children[i].isMaximum()) {
				try {
					children[i].setMaximum(false);
				} catch (PropertyVetoException ex) {
					// A vetoed frame is reported, and the loop continues with the remaining
					// frames.
					MessageUtil.showErrorDialog(desktop.getParent(), ex, "EPMDIArranger","101", "Error in minimizing a frame.");
				}
			}
		}
	}

	// METHODS

	/**
	 * Arranges the frames in the desktop in cascade format within the
	 * container specified.
	 * 
	 * @param container
	 *            the container for the desktop
	 * 
	 * @param desktop
	 *            the desktop that's displayed in the container
	 * 
	 * @see #initArrangement
	 */
	public void cascadeFrames(Object container, JDesktopPane desktop) {
		JInternalFrame[] freeFrames;
		Dimension containerSize = null;
		double frameHeight, frameWidth, containerHeight, containerWidth;
		double nWidth = 0, nHeight = 0;
		int currX = 0, currY = 0;

		freeFrames = desktop.getAllFrames();

		if (container instanceof JFrame) {
			containerSize = ((JFrame) container).getSize();
		} else if (container instanceof JInternalFrame) {
			containerSize = ((JInternalFrame) container).getSize();
		}
		// For any other container type the size stays unknown and the cascade never wraps back to
		// the origin.
		containerWidth = containerSize != null ? containerSize.getWidth() : 0;
		containerHeight = containerSize != null ? containerSize.getHeight() : 0;

		// get out of maximized mode
		unmaximizeAll(desktop);
		
		// start from the last frame
		for (int i = freeFrames.length-1; i >= 0; i--) {
			
			if (freeFrames[i] != null) {
				
				// move this frame
				freeFrames[i].setLocation(currX, currY);

				// get the updated size for the frames		
				frameWidth = freeFrames[i].getWidth();
				frameHeight = freeFrames[i].getHeight();
								
				// set the next location
				currX += cascadeOffset;
				currY += cascadeOffset;
				
				// if the next placement is out of range, reset the currX and currY
				if (containerSize != null) {
					// Wraps when the next position leaves under 65% of the frame's height or half
					// its width inside; container 600 high, frame 400, currY 360 gives 240 < 260,
					// so reset.
					if ( (containerHeight - currY < 0.65 * frameHeight) || (containerWidth - currX < 0.5 * frameWidth)) {
						currX = 0;
						currY = 0;
					}
				}
			}
		}

	}

	/**
	 * Creates a FrameTiler for the given desktop.
	 * 
	 * @param desktop This desktop's frames get tiled.
	 */
	public void initArrangement(JDesktopPane desktop) {
		try {
			// Built only for the constructor's effects; the instance is discarded.
			new FrameTiler(desktop);
		} catch (ArrangerException ex) {
			return;
		}

	}

	/**
	 * Arranges the frames in the desktop in a 'tile' format that is specified
	 * by the second argument.
	 * 
	 * @param desktop
	 *            contains all internal frames
	 * 
	 * @param tileFormat
	 *            tiling format (TILE_ROWS, otherwise columns)
	 * @see #initArrangement
	 */
	public void tileFrames(JDesktopPane desktop, int tileFormat) {
		// get out of maximized mode
		unmaximizeAll(desktop);
	
		JInternalFrame[] internalFrames = desktop.getAllFrames();
		// With one frame or none nothing is tiled, although frames were already unmaximized above.
		if (internalFrames == null || internalFrames.length <= 1) {
			return; // ignore, only 1 or no document is open 
		}
		Rectangle size = desktop.getBounds();
		if (size == null) {
			return;
		}
		int rows = 1, columns = 1;
		if (tileFormat == TILE_ROWS) {
			rows = internalFrames.length;
		} else { // default behavior is columns
			columns = internalFrames.length;
		}
		// Integer division drops the remainder: 1000 pixels over 3 frames gives 333 each, leaving
		// 1 pixel unused.
		int rowHeight = (int) size.getHeight() / rows;
		int columnWidth = (int) size.getWidth() / columns;

		int offset = 0;

		Rectangle tileBounds = null;

 		// The last frame in the array gets offset 0, so it is placed first.
 		for (int i = internalFrames.length-1; i>=0; i--) {
		  tileBounds = internalFrames[i].getBounds();
		  tileBounds.width = columnWidth;
		  tileBounds.height = rowHeight;
		  if (tileFormat == TILE_ROWS) {
			tileBounds.x = 0;
			tileBounds.y = rowHeight * offset;
		  } else {
			tileBounds.x = columnWidth * offset;
			tileBounds.y = 0;
		  }
		  internalFrames[i].setBounds(tileBounds);
		  offset++;
	   }
	}

	/**
	 * Arranges all icons of iconified frames in rows along the bottom
	 * of the desktop.
	 */
	public void arrangeIcons(JDesktopPane desktop) {
		Rectangle iconRect = null;
		JDesktopIcon icon;
		int currX, currY, row;
		JInternalFrame frame;

		JInternalFrame[] frames = desktop.getAllFrames();
		Rectangle mainSize = desktop.getBounds();
		currX = 0;
		// Rows grow upward from the bottom edge: row 1 sits at height minus the icon height.
		currY = mainSize.height;
		row = 1;

		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isIcon()) {
				icon = frames[i].getDesktopIcon();
				iconRect = icon.getBounds();
				// Wraps to a new row when the remaining width is less than this icon's width.
				if ((mainSize.width - currX) < iconRect.width) {
					currX = 0;
					row++;
				}
				iconRect.y = currY - row * iconRect.height;
				iconRect.x = currX;
				icon.setBounds(iconRect);

				currX += iconRect.width;
			}
		}
	}

	/**
	 * Iconifies or de-iconifies internal frames.
	 * 
	 * @param iconify
	 *            true if all frames need to be iconified, false if not
	 */
	public void iconifyFrames(JDesktopPane desktop, boolean iconify) {
		try {
				unmaximizeAll(desktop);
				JInternalFrame[] children = desktop.getAllFrames();
				for (int i=0; i<children.length; i++) {
					// Only frames implementing BoundsHolder are iconified or restored; others are
					// left unchanged.
					if (!(children[i] instanceof BoundsHolder)) {
					   continue;
					}
					if (iconify) {
						if (children[i].isIcon() == false) {
								children[i].setIcon(iconify);
						}
					} else if (children[i].isIcon()){
								children[i].setIcon(iconify);
					}
				}
		} catch (PropertyVetoException ex) {
					MessageUtil.showErrorDialog(owner, ex, "EPMDIArranger", "101",
								"Error iconizing/de-iconizing a frame.");
		}
	}
	
	/**
	 * Maximizes all unmaximized document frames in the MDI area.
	 * 
	 * @param desktop
	 *            the MDI area containing the internal document frames.
	 */
	public static void maximizeFrames(JDesktopPane desktop) {
		
		try {
			JInternalFrame[] children = desktop.getAllFrames();
			for (int i=0; i<children.length; i++) {
				if (!(children[i] instanceof BoundsHolder)) {
				   continue;
				}
				// As in iconifyFrames, a veto stops the remaining frames from being maximized.
				if (children[i].isMaximum() == false) {
					children[i].setMaximum(true);
				}
			}
		} catch (PropertyVetoException ex) {
			MessageUtil.showErrorDialog(desktop.getParent(), ex, "EPMDIArranger", "101",
			"Error in maximizing a frame.");
		}
	}
}
