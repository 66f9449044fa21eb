/*
 * Returns keyboard focus to a spreadsheet panel whenever a popup menu it is registered on closes
 * or is cancelled; opening the menu does nothing.
 */
package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupFocusListener implements PopupMenuListener {
    public SpreadsheetPanel component;
    
    public PopupFocusListener(SpreadsheetPanel component) {
        this.component = component;       
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
	// ignore
    }
    
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        try {
            component.requestFocus();           
        } catch (ComponentGuardException e) {
            // Squelch
        }       
    }    
    
    public void popupMenuCanceled(PopupMenuEvent event) {
        try {
            component.requestFocus();           
        } catch (ComponentGuardException e) {
            // Squelch
        }       
    }
    
    /**
     * Drops the panel reference. Remove the listener from its menu first: a later close would call
     * requestFocus on null, and only ComponentGuardException is caught.
     */
    public void release() {
        try {
            component = null;          
        } catch (ComponentGuardException e) {
            // Squelch
        }       
    }
    
}
