package unnamed;

/**
 * Told by DeactivationDialog once the user has confirmed a deactivation.
 */
public interface ActivationCallback {
	public void onDeactivated();
}
