package unnamed;

/**
 * How ButtonAction.createMenuItem labels a menu item.
 */
public enum LabelStyle {
	NAME_ONLY
}
