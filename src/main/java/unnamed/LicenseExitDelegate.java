package unnamed;

/**
 * The window that ends the program when the licence handling decides it must stop. LicenseHandler
 * requires the delegate to be a Component, and uses it as the parent of its dialogs.
 */
public interface LicenseExitDelegate {
	public void exit();
}
