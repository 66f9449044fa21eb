// Stand-in for the maker's com.bradania.ui.layout.Part: one cell of the grid that Row and Column
// build. makePanel lays the whole tree out as one GridBagLayout grid: Rows place items in
// consecutive grid columns, Columns in consecutive grid rows, nested ones are flattened, so labels
// and fields of parallel Columns line up by position. Anchor, fill and insets set on a Row or
// Column are defaults for the cells below it; a Part's own setting wins.
package com.bradania.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

public class Part {

	public static final int LEFT = GridBagConstraints.WEST;
	public static final int RIGHT = GridBagConstraints.EAST;
	public static final int TOP_LEFT = GridBagConstraints.NORTHWEST;
	public static final int BOTTOM_LEFT = GridBagConstraints.SOUTHWEST;
	public static final int HORIZONTAL = GridBagConstraints.HORIZONTAL;
	public static final int BOTH = GridBagConstraints.BOTH;

	/** The previous cell spans into this position: across in a Row, down in a Column. */
	public static final Part SAME = new Part(null, null, false, false);

	private final Component component;
	private final Dimension spacer;
	private final boolean elasticX;
	private final boolean elasticY;
	private Integer anchor;
	private Integer fill;
	private Insets insets;
	private Stretch stretchX;
	private Stretch stretchY;

	public Part(Component component) {
		this(component, null, false, false);
	}

	/** For Row and Column. */
	Part() {
		this(null, null, false, false);
	}

	Part(Component component, Dimension spacer, boolean elasticX, boolean elasticY) {
		this.component = component;
		this.spacer = spacer;
		this.elasticX = elasticX;
		this.elasticY = elasticY;
	}

	public Part setAnchor(int anchor) {
		this.anchor = anchor;
		return this;
	}

	public Part setFill(int fill) {
		this.fill = fill;
		return this;
	}

	public Part setInsets(Insets insets) {
		this.insets = insets;
		return this;
	}

	public Part setStretch(Axis axis, Stretch stretch) {
		if (axis == Axis.HORIZONTAL) {
			stretchX = stretch;
		} else {
			stretchY = stretch;
		}
		return this;
	}

	/** Replaces the target's layout with the grid of this part and adds every cell to it. */
	public void makePanel(Container target) {
		target.setLayout(new GridBagLayout());
		place(target, 0, 0, 1, 1, new Cell());
		target.invalidate();
	}

	/** Grid columns this part takes. */
	int width() {
		return 1;
	}

	/** Grid rows this part takes. */
	int height() {
		return 1;
	}

	boolean isLeaf() {
		return true;
	}

	/** This part's own settings laid over those inherited from the parts above it. */
	Cell settings(Cell inherited) {
		Cell c = inherited.copy();
		if (anchor != null) c.anchor = anchor;
		if (fill != null) c.fill = fill;
		if (insets != null) c.insets = insets;
		if (stretchX != null) c.noStretchX = stretchX == Stretch.NONE;
		if (stretchY != null) c.noStretchY = stretchY == Stretch.NONE;
		return c;
	}

	/** Adds this cell at (x, y), spanning spanX columns and spanY rows. */
	void place(Container target, int x, int y, int spanX, int spanY, Cell inherited) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = spanX;
		gc.gridheight = spanY;
		if (component != null) {
			Cell c = settings(inherited);
			gc.anchor = c.anchor;
			gc.fill = c.fill;
			gc.insets = c.insets;
			boolean fillsX = c.fill == GridBagConstraints.HORIZONTAL || c.fill == GridBagConstraints.BOTH;
			boolean fillsY = c.fill == GridBagConstraints.VERTICAL || c.fill == GridBagConstraints.BOTH;
			gc.weightx = fillsX && !c.noStretchX ? 1 : 0;
			gc.weighty = fillsY && !c.noStretchY ? 1 : 0;
			target.add(component, gc);
		} else if (spacer != null) {
			target.add(new Box.Filler(spacer, spacer, spacer), gc);
		} else if (elasticX || elasticY) {
			Dimension none = new Dimension(0, 0);
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = elasticX ? 1 : 0;
			gc.weighty = elasticY ? 1 : 0;
			target.add(new Box.Filler(none, none, new Dimension(Short.MAX_VALUE, Short.MAX_VALUE)), gc);
		}
		// otherwise an empty cell (null or SAME): nothing is added
	}

	/** An item given to a Row or Column: a Part, a Component, or null for an empty cell. */
	static Part of(Object item) {
		if (item == null) {
			return new Part(null);
		}
		if (item instanceof Part) {
			return (Part) item;
		}
		if (item instanceof Component) {
			return new Part((Component) item);
		}
		throw new IllegalArgumentException("not a Part or Component: " + item);
	}

	/** Settings handed down the tree. */
	static final class Cell {
		int anchor = GridBagConstraints.CENTER;
		int fill = GridBagConstraints.NONE;
		Insets insets = new Insets(0, 0, 0, 0);
		boolean noStretchX;
		boolean noStretchY;

		Cell copy() {
			Cell c = new Cell();
			c.anchor = anchor;
			c.fill = fill;
			c.insets = insets;
			c.noStretchX = noStretchX;
			c.noStretchY = noStretchY;
			return c;
		}
	}
}
