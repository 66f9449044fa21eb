/*
 * On macOS, registers a listener that answers the Quit command by preparing the status bar and
 * then running the program's own quit routine.
 */
package unnamed;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class MacQuitApplication extends Application {
    public MacQuitApplication() {
        addApplicationListener(new QuitListener());
    }

    class QuitListener extends ApplicationAdapter {
        public QuitListener() {
        }

        public void handleQuit(ApplicationEvent anEvent) {
            try {
                BudgetAppState.getInstance().getStatusBar().prepareQuit();
                // If either step throws QuitException, the handler returns without running any
                // further quit logic.
                BudgetFileMenu.quitApp();
            } catch (QuitException aBug) {
                return;
            }
        }
    }
}
