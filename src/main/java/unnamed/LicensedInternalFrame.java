/*
 * Base internal frame that applies platform rules right after either constructor runs: on Mac,
 * iconifying is turned off even if the caller asked for it.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import javax.swing.JInternalFrame;

public abstract class LicensedInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	public LicensedInternalFrame() {
		super();
		applyLicenseRules();
	}

	public LicensedInternalFrame(String title, boolean resizable,
			boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		applyLicenseRules();
	}
	
	/**
	 * Internal frames cannot be iconified on Mac.
	 */
	private final void applyLicenseRules(){
		if (EPBudgeting.isMac()) {
			setIconifiable(false);
		}
	}
}
