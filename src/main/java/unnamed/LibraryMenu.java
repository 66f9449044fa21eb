/*
 * Builds a Swing "Library" menu that swaps between two item layouts depending on whether the
 * library manager dialog is showing. With no dialog, the menu holds a show item, new and open
 * actions that open the dialog, and three disabled placeholders; once the dialog is shown,
 * buildDialogMenu replaces them with a hide item and items made from actions looked up by name on
 * the LibraryDialog held by BudgetAppState. One shared window listener ties the two together: on
 * open it runs any action queued by showManagerDialogFor, and on close it detaches itself and
 * restores the no-dialog layout. The show, new and open actions do nothing while BudgetMenuBar
 * reports view-only mode.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class LibraryMenu extends JMenu
{

    public LibraryMenu()
    {
        super("Library");
        setMnemonic('B');
        log.debug("LibraryMenu is initialized.");
        // A single listener instance is kept for the life of the menu, so the show methods can
        // remove and re-add this same object and never hold more than one registration on the
        // dialog.
        windowListener = new WindowAdapter() {

            public void windowOpened(WindowEvent windowevent)
            {
                // Run the action queued before the manager dialog was shown
                javax.swing.Action action = getPendingAction(LibraryMenu.this);
                // Clearing before running makes the queued action fire once; a later open with
                // nothing queued finds null and runs nothing.
                setPendingAction(LibraryMenu.this, null);
                if(action != null)
                    action.actionPerformed(new ActionEvent(LibraryMenu.this, 1001, ""));
            }

            public void windowClosed(WindowEvent windowevent)
            {
                try
                {
                    getLogger().info("Library window is closed.");
                    // Detaching here means the next show starts from no registration, and the
                    // rebuild puts back the no-dialog items because the manager is gone.
                    windowevent.getWindow().removeWindowListener(this);
                    rebuildNoDialogMenu(LibraryMenu.this);
                }
                catch (LibraryMenuException librarymenuexception) { }
            }
        };
        showManagerAction = new ButtonAction() {

            public void actionPerformed(ActionEvent actionevent)
            {
                try
                {
                    getLogger().info("Show Library Manager action is performed.");
                    // In view-only mode the item stays clickable but returns without opening
                    // anything.
                    if(BudgetMenuBar.isViewOnly())
                        return;
                    LibraryMenu.this.showManagerDialog();
                }
                catch (LibraryMenuException librarymenuexception) { }
            }
        };
        // "Name" is the value of Action.NAME, the key this action's label is stored under.
        showManagerAction.putValue("Name", "Show Library Manager");
        hideManagerAction = new ButtonAction() {

            public void actionPerformed(ActionEvent actionevent)
            {
                try
                {
                    getLogger().info("Hide Library Manager action is performed.");
                    LibraryMenu.this.hideManagerDialog();
                }
                catch (LibraryMenuException librarymenuexception) { }
            }
        };
        hideManagerAction.putValue("Name", "Hide Library Manager");
        newFileAction = new ButtonAction() {

            public void actionPerformed(ActionEvent actionevent)
            {
                try
                {
                    getLogger().info("New Library File... action is performed.");
                    if(BudgetMenuBar.isViewOnly())
                        return;
                    // The string is the name of the dialog action to queue; it runs from
                    // windowOpened once the dialog window opens.
                    showManagerDialogFrom(LibraryMenu.this, "New Library File...");
                }
                catch (LibraryMenuException librarymenuexception) { }
            }
        };
        newFileAction.putValue("Name", "New Library File...");
        openFileAction = new ButtonAction() {

            public void actionPerformed(ActionEvent actionevent)
            {
                try
                {
                    getLogger().info("Open Library File... action is performed.");
                    if(BudgetMenuBar.isViewOnly())
                        return;
                    showManagerDialogFrom(LibraryMenu.this, "Open Library File...");
                }
                catch (LibraryMenuException librarymenuexception) { }
            }
        };
        openFileAction.putValue("Name", "Open Library File...");
        // The placeholders are created once, disabled, and re-added on every no-dialog rebuild.
        deleteLibraryItem = createDisabledItem("Delete Library");
        insertDataItem = createDisabledItem("Insert Data");
        extractDataItem = createDisabledItem("Extract Data");
        deleteExtractItem = createDisabledItem("Delete Extract");
        // The menu starts in the no-dialog layout.
        buildNoDialogMenu();
    }

    public void updateVisibility()
    {
        int i = BudgetAppState.getInstance().getActiveApp();
        // Making the menu visible first lets the default branch return without a call of its own;
        // only active app value 3 hides it, while any other value, such as 1, leaves it shown.
        setVisible(true);
        switch(i)
        {
        default:
            return;

        case 3: // '\003'
            setVisible(false);
            break;
        }
    }

    public void refresh()
    {
    }

    public void showManagerDialog()
    {
        try
        {
            log.info("showManagerDialog method is called.");
            LibraryManagerDialog librarymanagerdialog = LibraryManagerDialog.getInstance(true);
            librarymanagerdialog.show();
            // Removing before adding keeps one registration even when the dialog is shown
            // repeatedly; otherwise each window event would be handled once per extra copy.
            librarymanagerdialog.removeWindowListener(windowListener);
            librarymanagerdialog.addWindowListener(windowListener);
            buildDialogMenu();
        }
        catch (LibraryMenuException librarymenuexception) { }
    }

    private final void showManagerDialogFor(String s)
    {
        log.info("showManagerDialog(String pended) method is called.");
        LibraryManagerDialog librarymanagerdialog = LibraryManagerDialog.getInstance(true);
        // A null name leaves any earlier queued action in place instead of clearing it.
        if(s != null)
            pendingAction = librarymanagerdialog.getAction(s);
        // The action is queued before show so it is already set when the listener's windowOpened
        // reads it.
        librarymanagerdialog.show();
        librarymanagerdialog.removeWindowListener(windowListener);
        librarymanagerdialog.addWindowListener(windowListener);
        buildDialogMenu();
    }

    public void hideManagerDialog()
    {
        log.info("hideManagerDialog() method is called.");
        // When getInstance(false) returns null, the method does nothing, so hiding only affects a
        // dialog that already exists.
        LibraryManagerDialog librarymanagerdialog = LibraryManagerDialog.getInstance(false);
        if(librarymanagerdialog != null)
            librarymanagerdialog.dispose();
    }

    private final void buildNoDialogMenu()
    {
        try
        {
            log.info("buildNoDialogMenu() method is called.");
            // Clearing first keeps the two layouts from stacking on top of each other.
            clearMenu();
            showManagerItem = showManagerAction.createMenuItem(LabelStyle.NAME_ONLY);
            showManagerItem.setMnemonic('L');
            // The hide item in buildDialogMenu is bound to the same command id; only one of the
            // two items is in the menu at a time.
            AcceleratorManager.getInstance().bindAccelerator(showManagerItem, CommandId.forName("LIBRARY_LIBRARY_MANAGER"));
            add(showManagerItem);
            addSeparator();
            add(newFileAction.createMenuItem(LabelStyle.NAME_ONLY));
            add(openFileAction.createMenuItem(LabelStyle.NAME_ONLY));
            add(deleteLibraryItem);
            addSeparator();
            add(insertDataItem);
            add(extractDataItem);
            add(deleteExtractItem);
        }
        catch (LibraryMenuException librarymenuexception) { }
    }

    private final void buildDialogMenu()
    {
        try
        {
            log.info("buildDialogMenu() method is called.");
            clearMenu();
            LibraryDialog librarydialog = BudgetAppState.getInstance().getLibraryDialog();
            hideManagerItem = hideManagerAction.createMenuItem(LabelStyle.NAME_ONLY);
            AcceleratorManager.getInstance().bindAccelerator(hideManagerItem, CommandId.forName("LIBRARY_LIBRARY_MANAGER"));
            add(hideManagerItem);
            addSeparator();
            // These items take their state from the dialog's own actions, unlike the disabled
            // placeholders used when no dialog is shown.
            add(librarydialog.getAction("New Library File...").createMenuItem(LabelStyle.NAME_ONLY));
            add(librarydialog.getAction("Open Library File...").createMenuItem(LabelStyle.NAME_ONLY));
            add(librarydialog.getAction("Delete Library").createMenuItem(LabelStyle.NAME_ONLY));
            addSeparator();
            add(librarydialog.getAction("Insert Data").createMenuItem(LabelStyle.NAME_ONLY));
            add(librarydialog.getAction("Extract Data").createMenuItem(LabelStyle.NAME_ONLY));
            add(librarydialog.getAction("Delete Extract").createMenuItem(LabelStyle.NAME_ONLY));
        }
        catch (LibraryMenuException librarymenuexception) { }
    }

    private final JMenuItem createDisabledItem(String s)
    {
        try
        {
            JMenuItem jmenuitem = new JMenuItem(s);
            jmenuitem.setEnabled(false);
            return jmenuitem;
        }
        catch (LibraryMenuException librarymenuexception) { }
        return null;
    }

    private final void clearMenu()
    {
        try
        {
            int i;
            // Removal goes from the last index down, and separators count as items; the nine-entry
            // no-dialog layout is removed at index 8, then 7, down to 0.
            while((i = getItemCount()) > 0) 
                remove(i - 1);
        }
        catch (LibraryMenuException librarymenuexception) { }
    }

    /**
     * Static accessors let the anonymous listener read and write pendingAction through the menu
     * instance.
     */
    public static javax.swing.Action getPendingAction(LibraryMenu librarymenu)
    {
        return librarymenu.pendingAction;
    }

    public static javax.swing.Action setPendingAction(LibraryMenu librarymenu, javax.swing.Action action)
    {
        try
        {
            // Returns the value just stored, which is null when clearing.
            return librarymenu.pendingAction = action;
        }
        catch (LibraryMenuException librarymenuexception) { }
        return null;
    }

    public static LoggerManager.LoggerWrapper getLogger()
    {
        return log;
    }

    /**
     * Static entry point the window listener uses to restore the no-dialog layout on close.
     */
    public static void rebuildNoDialogMenu(LibraryMenu librarymenu)
    {
        librarymenu.buildNoDialogMenu();
    }

    /**
     * Static entry point the new and open actions use to open the dialog with a queued action
     * name.
     */
    public static void showManagerDialogFrom(LibraryMenu librarymenu, String s)
    {
        try
        {
            librarymenu.showManagerDialogFor(s);
        }
        catch (LibraryMenuException librarymenuexception) { }
    }

    /**
     * Set by showManagerDialogFor, then read and cleared by windowOpened.
     */
    private javax.swing.Action pendingAction;
    private ButtonAction newFileAction;
    private ButtonAction openFileAction;
    private JMenuItem deleteLibraryItem;
    private JMenuItem insertDataItem;
    private JMenuItem extractDataItem;
    private JMenuItem deleteExtractItem;
    private JMenuItem showManagerItem;
    private JMenuItem hideManagerItem;
    private ButtonAction showManagerAction;
    private ButtonAction hideManagerAction;
    private WindowListener windowListener;
    /**
     * Set once in the static initializer and shared by all instances, including the anonymous
     * classes through getLogger.
     */
    private static LoggerManager.LoggerWrapper log;

    static 
    {
        try
        {
            log = LoggerManager.getInstance().getLogger(unnamed.LibraryMenu.class.getName());
        }
        catch (LibraryMenuException librarymenuexception) { }
    }
}
