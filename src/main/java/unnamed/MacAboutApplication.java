/*
 * On macOS, registers a listener that answers the application menu's About item by preparing the
 * status bar and showing the program's own About box.
 */
package unnamed;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class MacAboutApplication extends Application {
    public MacAboutApplication() {
        addApplicationListener(new AboutListener());
    }

    class AboutListener extends ApplicationAdapter {
        public AboutListener() {
        }

        public void handleAbout(ApplicationEvent anEvent) {
            try {
                BudgetAppState.getInstance().getStatusBar().prepareAbout();
                HelpMenu.showAbout();
                // Marking the event handled tells the platform not to show its default About box;
                // this is skipped if a MenuException is thrown earlier.
                anEvent.setHandled(true);
            } catch (MenuException aBug) {
                return;
            }
        }
    }
}
