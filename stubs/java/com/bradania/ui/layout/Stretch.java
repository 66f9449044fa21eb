// Stand-in for the maker's com.bradania.ui.layout.Stretch: NONE keeps a subtree from taking spare
// space along an axis; NORMAL lets filled cells take it.
package com.bradania.ui.layout;

public enum Stretch {
	NONE, NORMAL
}
