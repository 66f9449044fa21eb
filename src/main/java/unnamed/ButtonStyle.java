package unnamed;

/**
 * How ButtonAction.toButton labels a button.
 */
public enum ButtonStyle {
	SHORT_NAME_ONLY
}
