package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Action that disables itself while the app is in view-only mode
 */
public abstract class ViewModeSensitiveAction extends BudgetAction implements PropertyChangeListener {
	public ViewModeSensitiveAction(String name) {
		this(name,null);
	}

	public ViewModeSensitiveAction(String name, String description) {
		// Enabled state is set from the current view mode before listening, so it is right from
		// the start.
		super(name,description);

		// Set enabled before listening for changes
		setEnabled( !BudgetMenuBar.isViewOnly() );

		// Add as listener
		BudgetAppState.getInstance().getStatusBar().addPropertyChangeListener("GeneralMenuBar.ViewMode", this);
	}

	// Update the enabled state when the view mode changes
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			// View-only mode overrides the event value.
			if(BudgetMenuBar.isViewOnly()) {
				setEnabled(false);
			} else {
				// The event's new value must be a Boolean; true disables the action.
				setEnabled( !((Boolean) evt.getNewValue()).booleanValue() );
			}
		} catch(ViewModeException e) {
			// error ignore
		}
	}
}
