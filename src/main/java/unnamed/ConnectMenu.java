/*
 * Builds a hidden menu with two items, each opening a new internal frame on the shared desktop: an
 * export frame and an import-schedule frame. The constructor builds the items, then hides the menu
 * and adds a listener that hands focus back to the current frame when the menu is dismissed.
 * refreshEnabledState lets the status bar disable the visible items and then enables both items
 * again. Every lookup goes through the BudgetAppState singleton and its status bar, and a
 * ConnectSessionException raised along the way is swallowed.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ConnectMenu extends JMenu
{
    public JMenuItem vistaInterfaceItem;
    public JMenuItem globalSchedulingItem;
    
    public ConnectMenu() {
        super("Acme Connect");
        // setMnemonic takes a KeyEvent virtual key code; the menu is hidden right after its items
        // are built, so it stays out of view until setVisible(true) is called on it.
        this.setMnemonic(80);
        this.buildItems();
        this.setVisible(false);
        this.addMenuListener(new MenuListener() {
            public void menuSelected(final MenuEvent e) {
            }
            
            public void menuDeselected(final MenuEvent e) {
            }
            
            public void menuCanceled(final MenuEvent e) {
                try {
                    BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();
                }
                catch (ConnectSessionException ignored) {}
            }
        });
    }
    
    public void refreshEnabledState() {
        try {
            if (EPBudgeting.verbose) {
                System.out.println("Mouse Click");
            }
            final int activeApp = BudgetAppState.getInstance().getActiveApp();
            // The status bar disables the items first; the switch has only a default branch and
            // re-enables both, so every active app code ends with both items enabled.
            BudgetAppState.getInstance().getStatusBar().disableVisibleItems(this);
            switch (activeApp) {
                default: {
                    this.vistaInterfaceItem.setEnabled(true);
                    this.globalSchedulingItem.setEnabled(true);
                    break;
                }
            }
        }
        catch (ConnectSessionException ignored) {}
    }
    
    public void buildItems() {
        try {
            (this.vistaInterfaceItem = this.add("Acme Vista Accounting Interface")).setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
            this.vistaInterfaceItem.setMnemonic(86);
            this.vistaInterfaceItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        // A new frame is made on every click and is given the menu item; pack
                        // sizes it before it is added to the desktop and shown.
                        final ExportBudgetFrame frame = new ExportBudgetFrame(ConnectMenu.this.vistaInterfaceItem);
                        frame.pack();
                        BudgetAppState.getInstance().getStatusBar().getDesktop().add(frame);
                        frame.setVisible(true);
                    }
                    catch (ConnectSessionException ignored) {}
                }
            });
            (this.globalSchedulingItem = this.add("Acme Global Scheduling Interface")).setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
            this.globalSchedulingItem.setMnemonic(71);
            this.globalSchedulingItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    try {
                        final ImportScheduleFrame frame = new ImportScheduleFrame(ConnectMenu.this.globalSchedulingItem);
                        frame.pack();
                        BudgetAppState.getInstance().getStatusBar().getDesktop().add(frame);
                        frame.setVisible(true);
                    }
                    catch (ConnectSessionException ignored) {}
                }
            });
        }
        catch (ConnectSessionException ignored) {}
    }
}
