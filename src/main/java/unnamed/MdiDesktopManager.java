package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JInternalFrame.JDesktopIcon;
import javax.swing.JLayeredPane;

/**
 * The MdiDesktopManager class extends the
 * DefaultDesktopManager and replaces the behavior of
 * the standard desktop manager when a frame is activated.
 *
 * If the previously active frame was maximized, then the newly
 * activated frame becomes the new maximized frame.
 */

public class MdiDesktopManager extends DefaultDesktopManager {
	/**
	 * The frame this manager last activated; activateFrame compares against it to decide whether
	 * maximization moves to the new frame.
	 */
	public JInternalFrame activeFrame;
	public JInternalFrame lastFrame;
	private ArrayList<JDesktopIcon> icons = new ArrayList<JDesktopIcon>();
	private int lastIconCount = 0;

	/**
	 * Closes the specified frame and removes it from any parent containers.
	 *
	 * @param f JInternalFrame to close.
	 */
	public void closeFrame(JInternalFrame f) {
		// Read before setSelected(false) below, which would otherwise make isSelected report false
		// and skip reactivating another frame.
		boolean isMax = (f).isMaximum();
		boolean isSelected = (f).isSelected();
		Container c = (f).getParent();

		if (isSelected) {
			try {
				f.setSelected(false);
			} catch (PropertyVetoException ex) {
			}
		}
		if (c != null) {
			c.remove(f);
			// The frame's bounds are still valid after removal, so they give the area it used to
			// cover.
			c.repaint((f).getX(), (f).getY(),
					(f).getWidth(), (f).getHeight());
		}
		removeIconFor((f));
		icons.remove((f).getDesktopIcon());
		lastIconCount = icons.size();
		// Stored restore bounds and the wasIcon flag are cleared so no earlier state carries over
		// to this frame.
		if ((f).getNormalBounds() != null) {
			(f).setNormalBounds(null);
		}
		if (wasIcon(f)) {
			setWasIcon(f, null);
		}
		if (isSelected) {
			// Another frame is activated only when the closed one held the selection; a null
			// parent is ignored there.
			activateFirstFrame(c,isMax);
		}
	}

	/**
	 * Activates the first frame in the Container specified
	 *    
	 */
	public final void activateFrameStub(Container c) {
		try {
			activateFirstFrame(c, false);
		} catch (FrameException3 ex) {
		}
	}

	/**
	 * Activates the first frame in the Container specified; does nothing
	 * when the given Container is null.
	 */
	public final void activateFirstFrame(Container c, boolean isMax) {

		if (c == null) {
			return;
		}

		JInternalFrame f = null;
		// get the first JInternalFrame in the container
		for (int i = 0; i < c.getComponentCount(); i++) {
			// The first internal frame in component order wins; icons and other children are
			// skipped.
			if (c.getComponent(i) instanceof JInternalFrame) {
				f = (JInternalFrame) c.getComponent(i);
				break;
			}
		}

		if (f != null) {
			try {
				// A veto is ignored, and the frame is still brought to front.
				f.setSelected(true);
			} catch (PropertyVetoException ex) {
			}
			f.moveToFront();
		}
	}

	/**
	 * Overrides the DefaultDesktopManager's activateFrame method. This method
	 * sets this frame as the active frame and then determines if the
	 * frame that is being deactivated is maximized. If it is maximized,
	 * then the new active frame becomes maximized as well, unless it is
	 * an option dialog.
	 * 
	 * @param f
	 *            javax.swing.JInternalFrame the active frame.
	 */
	public void activateFrame(JInternalFrame f) {
		try {
			super.activateFrame(f);
			if (activeFrame != null && f != activeFrame) {
				// If the previous frame was maximized,
				// make the new active frame maximized.
				if (activeFrame.isMaximum()) {
					// Maximization is handed from the old frame to the new one, so only one stays
					// maximized.
					if (f.getClientProperty("JInternalFrame.frameType") != "optionDialog")
					{
					activeFrame.setMaximum(false);
					f.setMaximum(true);
					if (f instanceof BudgetInternalFrame)
					{
						JInternalFrame[] frames = ((BudgetInternalFrame)f).getDesktop().getAllFrames();
						for (int i=0; i<frames.length; i++)
						{
							// Toggling off and back to the saved value makes each maximized frame
							// recompute its bounds; unmaximized frames end as they were.
							boolean max = frames[i].isMaximum();
							frames[i].setMaximum(false);
							frames[i].setMaximum(max);
						}
					}
					}
				}
				if (activeFrame.isSelected()) {
					activeFrame.setSelected(false);
				}

			}
			if (f.isSelected() == false) {
				f.setSelected(true);
			}
			// Set last, so every check above still sees the previously active frame.
			activeFrame = f;
		} catch (PropertyVetoException ex) {
		}
	}

	/**
	 * Reduces the given frame to an iconified state within the parent desktop
	 * pane.
	 * 
	 * @param frame
	 *            The desktop frame to iconify.
	 */
	public void iconifyFrame(JInternalFrame frame) {
		// Custom bottom-centre icon layout on Mac only; other platforms keep the default
		// behaviour.
		if (EPBudgeting.isMac()) {
		Container c = frame.getParent();
		JDesktopPane desktopPane = frame.getDesktopPane();
		boolean findNext = frame.isSelected();
		JDesktopIcon desktopIcon;

		desktopIcon = frame.getDesktopIcon();
		// Icon bounds are computed and the icon registered only on the first iconify, which
		// wasIcon then records.
		if (!wasIcon(frame)) {
			Rectangle r = getBoundsForIconOf(frame);
			desktopIcon.setBounds(r.x, r.y, r.width, r.height);
			if (!icons.contains(desktopIcon))
			{
				icons.add(desktopIcon);
			}
			desktopIcon.revalidate();
			setWasIcon(frame, Boolean.TRUE);
		}

		// Without a parent or desktop pane the icon is prepared but never shown.
		if (c == null || desktopPane == null) {
			return;
		}

		if (c instanceof JLayeredPane) {
			JLayeredPane lp = (JLayeredPane) c;
			int layer = lp.getLayer(frame);

			lp.putLayer(desktopIcon, layer);
		}
		// A maximized frame keeps its earlier normal bounds, so deiconify restores the
		// pre-maximize size.
		if (!frame.isMaximum()) {
			frame.setNormalBounds(frame.getBounds());
		}

		c.remove(frame);

		// the desktopIcon takes the frame's place in the parent
		c.add(desktopIcon); 
		c.repaint(frame.getX(), frame.getY(), frame.getWidth(),
				frame.getHeight());
		if (findNext) {
			// When no other frame can be selected, focus goes back into the iconified frame.
			if (desktopPane.selectFrame(true) == null) {
				frame.restoreSubcomponentFocus();
			}
		}
		
		
		// Each time the icon count grows past one, every icon moves left by half its width to keep
		// the row centred; 100-pixel icons move 50 pixels.
		if (icons.size() > 1 && icons.size() > lastIconCount)
		{
			Iterator<JDesktopIcon> iterator = icons.iterator();
			while (iterator.hasNext())
			{
				JDesktopIcon icon = iterator.next();
				icon.setBounds(icon.getBounds().x - (icon.getBounds().width/2), icon.getBounds().y, icon.getBounds().width, icon.getBounds().height);
				icon.revalidate();
			}
		}
		// Remembered so the shift above runs only when the count grows.
		lastIconCount = icons.size();
		} else
		{
			super.iconifyFrame(frame);
		}
	}

	/**
	 * Restores the given frame from its iconified state.
	 * 
	 * @param f
	 *            The desktop frame to restore.
	 */
	public void deiconifyFrame(JInternalFrame f) {
		super.deiconifyFrame(f);
		if (EPBudgeting.isMac()) {
			icons.remove(f.getDesktopIcon());
			lastIconCount = icons.size();
			setWasIcon(f, null);
		}
	}

	/**
	 * Retrieves the bounds an iconified frame should have within its parent
	 * desktop pane.
	 * 
	 * This method is overridden because it is placing the JDesktopIcons one
	 * after the other starting at the bottom center and expanding to the
	 * right.
	 * 
	 * @param frame
	 *            The desktop frame to iconify.
	 */
	public Rectangle getBoundsForIconOf(JInternalFrame frame) {
		if (EPBudgeting.isMac()) {
		JDesktopIcon icon = frame.getDesktopIcon();
		Dimension prefSize = icon.getPreferredSize();
		Container parent = frame.getParent();

		if (parent == null)
			parent = frame.getDesktopIcon().getParent();
		if (parent == null)
			return new Rectangle(0, 0, prefSize.width, prefSize.height);

		Rectangle parentBounds = parent.getBounds();
		Rectangle availableRectangle = null;

		int x;
		int y;
		int w = prefSize.width;
		int h = prefSize.height;

		Component[] components = parent.getComponents();
		Component comp;
		JDesktopIcon currentIcon = null;

		// The search starts centred at the bottom: a parent 800 wide with a 100-wide icon gives x
		// = 350.
		x = parentBounds.width / 2
				- frame.getDesktopIcon().getBounds().width / 2;
		y = parentBounds.height - prefSize.height;
		boolean ok = false;
		while (!ok) {
			ok = true;
			availableRectangle = new Rectangle(x, y, w, h);
			for (int i = 0; i < components.length; i++) {
				comp = components[i];
				if (comp instanceof JInternalFrame)
					currentIcon = ((JInternalFrame) comp).getDesktopIcon();
				else if (comp instanceof JDesktopIcon)
					currentIcon = (JDesktopIcon) comp;
				else
					continue;

				if (currentIcon.equals(icon))
					continue;
				if (availableRectangle.intersects(currentIcon.getBounds())) {
					ok = false;
					break;
				}
			}

			// Reached only when the parent holds no frames or icons, so the first candidate is
			// free.
			if (currentIcon == null)
			{
				return availableRectangle;
			}
			// The next candidate moves right by the last checked icon's width minus half this
			// icon's width; two 100-wide icons give +50.
			x += currentIcon.getBounds().width
					- frame.getDesktopIcon().getBounds().width / 2;
			// A candidate that overflows the right edge wraps to x = 0 one row higher.
			if (x + w > parentBounds.width) {
				x = 0;
				y -= h;
			}

		}
		return availableRectangle;
	} else
	{
		return super.getBoundsForIconOf(frame);
	}
	}

	public ArrayList<JDesktopIcon> getIcons() {
		return icons;
	}

}
