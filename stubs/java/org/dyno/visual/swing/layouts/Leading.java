// Stand-in for org.dyno.visual.swing.layouts.Leading: a position measured from the leading edge,
// with a size (or the component's preferred size) and the gaps kept after it (minimum, preferred).
package org.dyno.visual.swing.layouts;

public class Leading {

	final int leading;
	final int size;
	final int minGap;
	final int prefGap;

	/** Sized by the component's preferred size. */
	public Leading(int leading, int minGap, int prefGap) {
		this(leading, -1, minGap, prefGap);
	}

	public Leading(int leading, int size, int minGap, int prefGap) {
		this.leading = leading;
		this.size = size;
		this.minGap = minGap;
		this.prefGap = prefGap;
	}
}
