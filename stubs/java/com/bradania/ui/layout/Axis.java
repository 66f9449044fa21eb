// Stand-in for the maker's com.bradania.ui.layout.Axis: the axis a Part's stretch applies to.
package com.bradania.ui.layout;

public enum Axis {
	HORIZONTAL, VERTICAL
}
