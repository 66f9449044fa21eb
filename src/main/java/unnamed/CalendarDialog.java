/*
 * Non-modal dialog titled Calendar that hosts a CalendarPanel and ties a menu item's enabled state
 * to its window events. A component listener keeps the dialog at least 200 by 220 and resizes the
 * panel's table to match. Closing stores the dialog bounds through EPProperties. The menu item is
 * disabled when the window first opens and enabled again on close, activation and deactivation.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * This class provides a dialog for a calendar.
 */
public class CalendarDialog extends JDialog {

    /**
     * Menu item passed in by the caller; the window listener switches it off and on through
     * getMenuItem.
     */
    private JMenuItem menuItem;


    /**
     * Initial and minimum size, used both for setSize here and as the lower bounds in
     * componentResized.
     */
    private final int HEIGHT = 220;
    private final int WIDTH = 200;


    /**
     * Shared logger, assigned once in the static block; the constructor logs through it at debug
     * level.
     */
    private static LoggerManager.LoggerWrapper log;

    static {
        try {
            log = LoggerManager.getInstance().getLogger(CalendarDialog.class.getName());
        } catch (DialogException7 e) {
        }

    }


    public CalendarDialog(JFrame parent, JMenuItem item) {
        super(parent, "Calendar", false);

        log.debug("CalendarToolDialog is initialized.");

        this.setResizable(true);
        this.setSize(WIDTH, HEIGHT);

        menuItem = item;

        final CalendarPanel panel = new CalendarPanel();
        // The table is sized to the initial dialog size before the panel is added.
        panel.resizeTable(WIDTH, HEIGHT);
        getContentPane().add(panel);

        //disable the menu item while the dialog is open, re-enable it otherwise

        addWindowListener(new WindowAdapter() {

            public void windowLostFocus(WindowEvent e) {
                try {
                    toFront();
                } catch (DialogException7 f) {
                }
            }

            public void windowOpened(WindowEvent e) {
                try {
                    getMenuItem(CalendarDialog.this).setEnabled(false);

                } catch (DialogException7 f) {
                }
            }

            public void windowClosing(WindowEvent e) {
                try {
                    close();

                } catch (DialogException7 f) {
                }
            }

            public void windowClosed(WindowEvent e) {
                try {
                    getMenuItem(CalendarDialog.this).setEnabled(true);

                } catch (DialogException7 f) {
                }
            }

            public void windowIconified(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowActivated(WindowEvent e) {

                try {
                    getMenuItem(CalendarDialog.this).setEnabled(true);
                    // Posts the adapter itself with true to the EventBus each time the dialog is
                    // activated.
                    EventBus.getInstance().post(this, true);

                } catch (DialogException7 f) {
                }

            }

            public void windowDeactivated(WindowEvent e) {
                try {
                    getMenuItem(CalendarDialog.this).setEnabled(true);

                } catch (DialogException7 f) {
                }
            }
        });


        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {

                // Each side is clamped to its minimum separately, e.g. a resize to 150 by 300
                // becomes 200 by 300, and the table is then sized to the clamped values.
                int h = getHeight(), w = getWidth();

                if (getHeight() < HEIGHT) {
                    h = HEIGHT;
                }

                if (getWidth() < WIDTH) {
                    w = WIDTH;
                }

                setSize(w, h);
                panel.resizeTable(w, h);
            }
        });
    }

    public void close() {

        try {
            // Only stores the current bounds under the key CALENDAR_DIALOG; nothing here hides or
            // disposes the dialog.
            EPProperties.getInstance().saveDialogBounds("CALENDAR_DIALOG", this);
        } catch (DialogException7 e) {
        }
    }


    public static JMenuItem getMenuItem(CalendarDialog object) {
        return object.menuItem;
    }
}
