/*
 * Loads cursors and icons through EPUI image lookup and hands out shared static icons and cursors
 * through named getters. loadCursor picks a 16 or 32 pixel image from the platform's preferred
 * cursor size and centres the hotspot. loadIcon and loadImageIcon wrap an image and turn a
 * CursorIconFailure into null. The getters only return the static fields, and some getter names
 * share one field.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UiResources {
	public static final Icon iconOne = null;
	public static final Icon iconTwo = null;
	public static final Icon iconThree = null;
	public static final Icon iconFour = null;
	public static final Icon iconFive = null;
	public static final Icon iconSix = null;
	public static final Icon iconSeven = null;
	public static final Icon iconEight = null;
	public static final Icon iconNine = null;
	public static final Icon iconTen = null;
	public static final Icon iconEleven = null;
	public static final Icon iconTwelve = null;
	public static final Icon iconThirteen = null;
	public static final Icon iconFourteen = null;
	public static final Icon iconFifteen = null;
	public static final Icon iconSixteen = null;
	public static final Icon iconSeventeen = null;
	public static final Icon iconEighteen = null;
	public static final Cursor cursorOne = null;
	public static final Cursor cursorTwo = null;
	public static final Cursor cursorThree = null;
	public static Cursor loadCursor(String dir, String name) {
		Dimension csize;
		// The toolkit answers with the nearest size it supports for a 16x16 request. Only a height
		// of exactly 16 selects the name16.gif image; any other height, say 32, keeps name32.gif.
		csize = Toolkit.getDefaultToolkit().getBestCursorSize(16, 16);
		String fname = dir + '/' + name + "32.gif";
		if (csize.getHeight() == 16d) {
			fname = dir + '/' + name + "16.gif";
		}
		// The hotspot is the centre of that size, so 32x32 gives (16, 16) and 16x16 gives (8, 8).
		// x comes from the height and y from the width, which agree only for square sizes.
		Point hot = new Point((int) csize.getHeight() / 2,
			(int) csize.getWidth() / 2);
		Image cimage =loadImage(fname);
		// When no image loads, the predefined move cursor is returned, so this branch never hands
		// back null.
		if (cimage != null) {
			return Toolkit.getDefaultToolkit().createCustomCursor(cimage,
				hot, name + "Cursor");
		} else {
			return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
	}
	public static Image loadImage(String fname) {
		return EPUI.getImage(fname);
	}
	/**
	 * Wraps the image EPUI resolves for fname; a CursorIconFailure yields null instead of an icon,
	 * so callers must check.
	 */
	public static Icon loadIcon(String fname) {
		try {
			return new ImageIcon(EPUI.getImage(fname));
		} catch (CursorIconFailure e) {
			return null;
		}
	}
	
	/**
	 * Same steps as loadIcon, with the image held in a local first.
	 */
	public static Icon loadImageIcon(String fname) {
		try {
			Image img = EPUI.getImage(fname);
			return new ImageIcon(img);
		} catch (CursorIconFailure e) {
			return null;
		}
	}
	
	public static Icon getExitIcon() {
		return iconFour;
	}
	
	public static Icon getBookmarkIcon() {
		return iconOne;
	}
	
	public static Icon getDeleteIcon() {
		return iconNine;
	}
	
	public static Icon getAddLevelIcon() {
		return iconSix;
	}
	
	public static Icon getMoveDownIcon() {
		return iconSeven;
	}
	
	public static Icon getSearchIcon() {
		return iconFive;
	}
	
	/**
	 * Returns the same icon as getBookmarkIcon.
	 */
	public static Icon getBookmarksIcon() {
		return iconOne;
	}
	
	/**
	 * Returns the same icon as getDeleteIcon.
	 */
	public static Icon getIconNineAgain() {
		return iconNine;
	}
	
	public static Icon getMoveUpIcon() {
		return iconEight;
	}
	
	public static Icon getSaveIcon() {
		return iconTwo;
	}
	
	public static Icon getRootIcon() {
		return iconTen;
	}
	
	public static Icon getLoadIcon() {
		return iconThree;
	}
	
	public static Icon getTemplateIcon() {
		return iconEleven;
	}
	
	public static Icon getUserTemplateIcon() {
		return iconTwelve;
	}
	
	public static Icon getRateIcon() {
		return iconThirteen;
	}
	
	public static Icon getUserRateIcon() {
		return iconFourteen;
	}
	
	public static Icon getLevelIcon() {
		return iconFifteen;
	}
	
	public static Icon getUserLevelIcon() {
		return iconSixteen;
	}
	
	public static Icon getIconEighteen() {
		return iconEighteen;
	}
	
	public static Icon getDefaultIcon() {
		return iconSeventeen;
	}
	
	public static Cursor getRateCursor() {
		return cursorOne;
	}
	
	public static Cursor getTopNodeCursor() {
		return cursorTwo;
	}
	
	public static Cursor getTemplateCursor() {
		return cursorThree;
	}
}
