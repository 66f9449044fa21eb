// Stand-in for org.dyno.visual.swing.layouts.Constraints: the horizontal and vertical placement of
// one component in a GroupLayout.
package org.dyno.visual.swing.layouts;

public class Constraints {

	final Leading horizontal;
	final Leading vertical;

	public Constraints(Leading horizontal, Leading vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
