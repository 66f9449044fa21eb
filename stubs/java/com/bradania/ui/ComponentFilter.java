// Stand-in for the maker's com.bradania.ui.ComponentFilter: picks components for EPUI.getNestedComponents.
package com.bradania.ui;

import java.awt.Component;

public interface ComponentFilter {
	boolean accept(Component c);
}
