// Stand-in for the maker's com.bradania.ui.layout.Row: items placed in consecutive grid columns of
// the one grid Part.makePanel builds. A plain cell spans the Row's full height.
package com.bradania.ui.layout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class Row extends Part {

	/** An empty cell that takes the spare width. */
	public static final Part ELASTIC = new Part(null, null, true, false);

	private final Part[] items;

	public Row(Object... items) {
		this.items = new Part[items.length];
		for (int i = 0; i < items.length; i++) {
			this.items[i] = Part.of(items[i]);
		}
	}

	/** An empty cell n pixels wide. */
	public static Part spacer(int n) {
		return new Part(null, new Dimension(n, 0), false, false);
	}

	@Override
	public Row setAnchor(int anchor) {
		super.setAnchor(anchor);
		return this;
	}

	@Override
	public Row setFill(int fill) {
		super.setFill(fill);
		return this;
	}

	@Override
	public Row setInsets(Insets insets) {
		super.setInsets(insets);
		return this;
	}

	@Override
	int width() {
		int w = 0;
		for (Part p : items) {
			w += p.width();
		}
		return w;
	}

	@Override
	int height() {
		int h = 1;
		for (Part p : items) {
			h = Math.max(h, p.height());
		}
		return h;
	}

	@Override
	boolean isLeaf() {
		return false;
	}

	@Override
	void place(Container target, int x, int y, int spanX, int spanY, Cell inherited) {
		Cell c = settings(inherited);
		int h = height();
		for (int i = 0; i < items.length; i++) {
			Part p = items[i];
			if (p == SAME) {
				x++;
				continue;
			}
			if (p.isLeaf()) {
				int span = 1;
				while (i + span < items.length && items[i + span] == SAME) {
					span++;
				}
				p.place(target, x, y, span, h, c);
				x += span;
				i += span - 1;
			} else {
				p.place(target, x, y, p.width(), p.height(), c);
				x += p.width();
			}
		}
	}
}
