// Stand-in for the maker's com.bradania.ui.EPUI (Swing helpers); only the members this program calls.
package com.bradania.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public final class EPUI {

	/** normalizeButtons mode: every button takes the size of the largest one. */
	public static final int B_SAME = 1;

	private static final Map<String, Image> images = new HashMap<String, Image>();

	private EPUI() {
	}

	/**
	 * Loads an image from the classpath, relative to this package (e.g. "common/open16.png"), and
	 * caches it. A path with no resource gives a blank 16x16 image, so callers never wrap null.
	 */
	public static synchronized Image getImage(String path) {
		if (path == null) {
			return null;
		}
		Image image = images.get(path);
		if (image == null) {
			URL url = EPUI.class.getResource(path);
			try {
				image = url != null ? ImageIO.read(url) : null;
			} catch (IOException e) {
				image = null;
			}
			if (image == null) {
				System.err.println("EPUI: image not found: " + path);
				image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			}
			images.put(path, image);
		}
		return image;
	}

	/** An etched titled border; an empty title draws the frame alone. */
	public static TitledBorder createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}

	/** Centres the component on its visible owner window, or else on the screen. */
	public static void center(Component c) {
		Rectangle area;
		Window owner = c instanceof Window ? ((Window) c).getOwner() : null;
		if (owner != null && owner.isShowing()) {
			area = owner.getBounds();
		} else {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			area = new Rectangle(0, 0, screen.width, screen.height);
		}
		Dimension size = c.getSize();
		int x = area.x + (area.width - size.width) / 2;
		int y = area.y + (area.height - size.height) / 2;
		c.setLocation(Math.max(x, 0), Math.max(y, 0));
	}

	/** With B_SAME, gives every button in the container the preferred size of the largest. */
	public static void normalizeButtons(Container c, int mode) {
		if (mode != B_SAME) {
			return;
		}
		int width = 0;
		int height = 0;
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) {
				Dimension d = child.getPreferredSize();
				width = Math.max(width, d.width);
				height = Math.max(height, d.height);
			}
		}
		Dimension same = new Dimension(width, height);
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) {
				child.setPreferredSize(same);
				child.setMinimumSize(same);
				child.setMaximumSize(same);
			}
		}
		c.invalidate();
	}

	public static boolean isMAC() {
		return System.getProperty("os.name", "").toLowerCase().indexOf("mac") != -1;
	}

	/** Shows the message and the stack trace; exits afterwards when exitAfter is set. */
	public static void showException(Throwable t, String title, String message, boolean exitAfter) {
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		JTextArea area = new JTextArea(message + "\n\n" + trace, 15, 60);
		area.setEditable(false);
		area.setCaretPosition(0);
		JOptionPane.showMessageDialog(null, new JScrollPane(area), title, JOptionPane.ERROR_MESSAGE);
		if (exitAfter) {
			System.exit(1);
		}
	}

	/** Asks a yes/no question; true when the user answers yes. */
	public static boolean getConfirmation(Component parent, String message) {
		return JOptionPane.showConfirmDialog(parent, message, "Confirm", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/** The root and every component below it that the filter accepts, in tree order. */
	public static Collection<Component> getNestedComponents(Container root, ComponentFilter filter) {
		Collection<Component> found = new ArrayList<Component>();
		collect(root, filter, found);
		return found;
	}

	private static void collect(Component c, ComponentFilter filter, Collection<Component> found) {
		if (filter.accept(c)) {
			found.add(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, filter, found);
			}
		}
	}
}
