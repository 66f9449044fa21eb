// Stand-in for the maker's com.bradania.ui.layout.Column: items placed in consecutive grid rows of
// the one grid Part.makePanel builds. A plain cell spans the Column's full width.
package com.bradania.ui.layout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

public class Column extends Part {

	/** An empty cell that takes the spare height. */
	public static final Part ELASTIC = new Part(null, null, false, true);

	private final Part[] items;

	public Column(Object... items) {
		this.items = new Part[items.length];
		for (int i = 0; i < items.length; i++) {
			this.items[i] = Part.of(items[i]);
		}
	}

	/** An empty cell n pixels high. */
	public static Part spacer(int n) {
		return new Part(null, new Dimension(0, n), false, false);
	}

	@Override
	public Column setAnchor(int anchor) {
		super.setAnchor(anchor);
		return this;
	}

	@Override
	public Column setFill(int fill) {
		super.setFill(fill);
		return this;
	}

	@Override
	public Column setInsets(Insets insets) {
		super.setInsets(insets);
		return this;
	}

	@Override
	int width() {
		int w = 1;
		for (Part p : items) {
			w = Math.max(w, p.width());
		}
		return w;
	}

	@Override
	int height() {
		int h = 0;
		for (Part p : items) {
			h += p.height();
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
		int w = width();
		for (int i = 0; i < items.length; i++) {
			Part p = items[i];
			if (p == SAME) {
				y++;
				continue;
			}
			if (p.isLeaf()) {
				int span = 1;
				while (i + span < items.length && items[i + span] == SAME) {
					span++;
				}
				// A cell neither filled nor anchored takes the column's width, as a column layout gives it.
				Cell leaf = p.settings(c);
				if (leaf.fill == GridBagConstraints.NONE && leaf.anchor == GridBagConstraints.CENTER)
					leaf.fill = GridBagConstraints.HORIZONTAL;
				p.place(target, x, y, w, span, leaf);
				y += span;
				i += span - 1;
			} else {
				p.place(target, x, y, p.width(), p.height(), c);
				y += p.height();
			}
		}
	}
}
