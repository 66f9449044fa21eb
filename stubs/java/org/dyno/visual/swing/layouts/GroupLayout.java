// Stand-in for org.dyno.visual.swing.layouts.GroupLayout: places each component at the offsets
// and sizes its Constraints give, inside the container's insets.
package org.dyno.visual.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class GroupLayout implements LayoutManager2 {

	private final Map<Component, Constraints> constraints = new HashMap<Component, Constraints>();

	public GroupLayout() {
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof Constraints) {
			constraints.put(comp, (Constraints) constraint);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			for (Component c : parent.getComponents()) {
				Constraints k = constraints.get(c);
				if (k == null) {
					continue;
				}
				Dimension pref = c.getPreferredSize();
				c.setBounds(in.left + k.horizontal.leading, in.top + k.vertical.leading,
						size(k.horizontal, pref.width), size(k.vertical, pref.height));
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	private static int size(Leading a, int preferred) {
		return a.size >= 0 ? a.size : preferred;
	}

	/** The extent of every component plus the gap kept after it. */
	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int w = 0;
			int h = 0;
			for (Component c : parent.getComponents()) {
				Constraints k = constraints.get(c);
				if (k == null) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				w = Math.max(w, k.horizontal.leading + size(k.horizontal, d.width)
						+ (preferred ? k.horizontal.prefGap : k.horizontal.minGap));
				h = Math.max(h, k.vertical.leading + size(k.vertical, d.height)
						+ (preferred ? k.vertical.prefGap : k.vertical.minGap));
			}
			Insets in = parent.getInsets();
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}
}
