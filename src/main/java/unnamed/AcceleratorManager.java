/*
 * Turns a keyboard-shortcut properties file into KeyStrokes and attaches them to Swing menu items,
 * text fields and spreadsheet tables. The constructor takes the file name from the EPProperties
 * entry under acceleratorPropertiesKey, or stores a platform default there. It then parses every
 * entry into a KeyStrokeRegistry, and the bind methods read primary or secondary strokes from that
 * registry by CommandId. getInstance shares one manager, so the file is read once per run. Picking
 * another shortcut set through actionPerformed only stores the new name, so the loaded strokes
 * stay until a manager is built again.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class AcceleratorManager implements ActionListener
{
    /**
     * Stays null until loadPropertiesFile has read the file. Only the constructor calls that
     * method, so the registry is never replaced afterwards.
     */
    private KeyStrokeRegistry keyMap = null;
    public static String acceleratorPropertiesKey = "ACCELERATOR_PROPERTIES_KEY";
    /**
     * Maps command name to menu item, and a later binding under the same name replaces the earlier
     * one. Only bindAccelerator and the bind methods that use the primary stroke add entries.
     */
    private HashMap menuItems = new HashMap(0);
    /**
     * The file actually loaded at construction. actionPerformed compares new choices against it
     * but never changes it.
     */
    private String propertiesFileName;

    private static AcceleratorManager instance = null;
    /**
     * Stays null if getLogger throws KeyBindingException, because the static block swallows it.
     */
    private static LoggerManager.LoggerWrapper log = null;
    static {
        try {
            log =
                LoggerManager.getInstance().getLogger(AcceleratorManager.class.getName());
        } catch(KeyBindingException kbe) {
        }
    }

    /**
     * A missing entry is filled with the platform default before loading, so the next start finds
     * it already set.
     */
    public AcceleratorManager()
    {
        propertiesFileName = EPProperties.getInstance().getProperty(acceleratorPropertiesKey);
        if(propertiesFileName == null) {
            propertiesFileName = "epb.pc.properties";
            if(EPBudgeting.isMac())
                propertiesFileName = "epb.apple.properties";

            EPProperties.getInstance().setProperty(acceleratorPropertiesKey, propertiesFileName);
        }
        loadPropertiesFile(propertiesFileName);
    }

    /**
     * The first call constructs the manager and so reads and parses the properties file. Later
     * calls return that same object.
     */
    public static AcceleratorManager getInstance()
    {
        if(instance == null)
            instance = new AcceleratorManager();
        return instance;
    }

    /**
     * The event source must be a JRadioButtonMenuItem, or the cast throws ClassCastException. Its
     * component name plus the suffix gives the file name, so an item named keys selects
     * keys.properties.
     */
    public void actionPerformed(ActionEvent e)
    {
        JRadioButtonMenuItem item = (JRadioButtonMenuItem)e.getSource();
        String newPropertiesFileName = item.getName() + ".properties";
        String encodedValue = EPProperties.getInstance().getProperty(acceleratorPropertiesKey);

        // Warns only on the first switch away from the loaded file. With A loaded and stored,
        // choosing B warns and stores B. Choosing C next finds B stored, not A, so it stays
        // silent. Choosing A again matches the loaded file and is silent too.
        if(!propertiesFileName.equalsIgnoreCase(newPropertiesFileName)
           && propertiesFileName.equalsIgnoreCase(encodedValue)) {
            String msg = newPropertiesFileName.startsWith("mmb.") ? "Classic MMB" : "Default";
            String actionName =  newPropertiesFileName.substring(0, newPropertiesFileName.indexOf('.'));
            log.info(msg + " action is performed");
            log.warn("In order for the " + msg + " Keyboard Shortcuts to take " +
                     "effect, Movie Magic Budgeting must be restarted.");
            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(),
                                          "In order for the " + msg + " Keyboard Shortcuts to take " +
                                          "effect, Movie Magic Budgeting must be restarted.",
                                           "Shortcut Keys",
                                           JOptionPane.WARNING_MESSAGE);
        }

        // Runs on every selection, including reselecting the loaded file. keyMap is not reloaded,
        // so the new set applies only once a new manager is constructed.
        EPProperties.getInstance().setProperty(acceleratorPropertiesKey,
                                               newPropertiesFileName);
    }

    private final void loadPropertiesFile(String fileName)
    {
        try {
            // The registry is created only after the load succeeds. On IOException the trace is
            // printed and keyMap keeps its value, which is null at construction. A non-numeric
            // value makes loadKeyStrokes throw NumberFormatException, and nothing here catches it.
            Properties properties = PropertiesLoader.loadProperties("com/bradania/accelerator/" + fileName);
            keyMap = new KeyStrokeRegistry(fileName);
            loadKeyStrokes(properties);

        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    //JMenuItems
    public void bindAccelerator(JMenuItem item, CommandId commandId)
    {
        try {
            // Sets the primary stroke as the menu accelerator and records the item, then rebuilds
            // the key bindings of every open sheet.
            item.setAccelerator(keyMap.getPrimaryStroke(commandId));
            menuItems.put(commandId.getCommandName(), item);
            //refresh SpreadsheetPanel objects
            if(BudgetAppState.getInstance().getFirstPanel() != null) {
                int panelCount = BudgetAppState.getInstance().getFirstPanel().getSheetCount();
                for(int i = 0; i < panelCount; i++) {
                    SpreadsheetPanel sp = BudgetAppState.getInstance().getFirstPanel().getSheetAt(i);
                    // Each table's input and action maps are emptied before installKeyBindings and
                    // the three SheetKeyActions groups run, so old strokes do not stay in them.
                    sp.getTable().getInputMap().clear();
                    sp.getTable().getActionMap().clear();
                    sp.getTable().installKeyBindings();
                    SheetKeyActions.bindNavigationAndEditActions(sp);
                    SheetKeyActions.bindTopsheetNavigationActions(sp);
                    SheetKeyActions.bindSubtotalActions(sp);
                    // This sits inside the loop, so open dialogs and the current document refresh
                    // once per sheet. With no sheets they are not refreshed at all.
                    refreshOpenWindows();
                }
            }
        } catch(KeyBindingException e) {
        }
    }

    private final void refreshOpenWindows()
    {
        // A getter that returns null means that dialog is not open, and it is skipped. Each open
        // dialog and the current document is told to refresh.
        if(BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleFringesDialog() != null)
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleFringesDialog().rebuildKeyStrokes();
        if(BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleGroupsDialog() != null)
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleGroupsDialog().reloadShortcuts();
        if(BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleContractualDialog() != null)
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleContractualDialog().refreshState();
        if(BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleCreditDialog() != null)
            BudgetAppState.getInstance().getStatusBar().getBudgetMenu().getVisibleCreditDialog().refreshState();
        if(BudgetAppState.getInstance().getCurrentDocument() != null)
            BudgetAppState.getInstance().getCurrentDocument().refreshState();
    }

    public void bindMenuItemClick(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            // Unlike the other menu bind methods, this one uses the secondary stroke and does not
            // record the item in menuItems. ID links the input-map entry to the action-map entry,
            // so reusing an ID on one item replaces its action.
            item.getInputMap(condition).put(keyMap.getSecondaryStroke(commandId), ID);
            item.getActionMap().put(ID, new MenuItemClickAction(item));
        } catch(KeyBindingException e) {
        }
    }

    public void bindMenuItemRegistered(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            // Primary stroke, a per-method action class and an entry in menuItems. The next four
            // methods follow the same pattern with MaximizeWindowAction, MoveRightAction,
            // MenuItemSelectAction and MenuItemToggleAction.
            item.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            item.getActionMap().put(ID, new RestoreWindowAction(item));
            menuItems.put(commandId.getCommandName(), item);
        } catch(KeyBindingException e) {
        }
    }

    public void bindMenuItemToggle(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            item.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            item.getActionMap().put(ID, new MaximizeWindowAction(item));
            menuItems.put(commandId.getCommandName(), item);
        } catch(KeyBindingException e) {
        }
    }

    public void bindMenuItemSelect(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            item.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            item.getActionMap().put(ID, new MoveRightAction(item));
            menuItems.put(commandId.getCommandName(), item);
        } catch(KeyBindingException e) {
        }
    }

    public void bindMenuItemRun(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            item.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            item.getActionMap().put(ID, new MenuItemSelectAction(item));
            menuItems.put(commandId.getCommandName(), item);
        } catch(KeyBindingException e) {
        }
    }

    public void bindMenuItemCheck(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            item.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            item.getActionMap().put(ID, new MenuItemToggleAction(item));
            menuItems.put(commandId.getCommandName(), item);
        } catch(KeyBindingException e) {
        }
    }

    public void bindMenuItemAction(JMenuItem item, int condition, String ID, CommandId commandId)
    {
        try {
            item.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            item.getActionMap().put(ID, new MoveUpAction(item));
            menuItems.put(commandId.getCommandName(), item);
        } catch(KeyBindingException e) {
        }
    }

    //JTextFields
    public void bindFieldClick(JTextField field, int condition, String ID, CommandId commandId)
    {
        try {
            // Field bindings use the primary stroke and, unlike menu bindings, are not recorded in
            // menuItems. The stroke fires only in the focus state that condition names.
            field.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            field.getActionMap().put(ID, new FocusFieldAction(field));
          } catch(KeyBindingException e) {
        }
    }

    public void bindFieldFocusFirst(JTextField field, int condition, String ID, CommandId commandId)
    {
        try {
            field.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            field.getActionMap().put(ID, new FieldFocusFirstAction(field));
       } catch(KeyBindingException e) {
        }
    }

    public void bindFieldFocusSecond(JTextField field, int condition, String ID, CommandId commandId)
    {
        try {
            field.getInputMap(condition).put(keyMap.getPrimaryStroke(commandId), ID);
            field.getActionMap().put(ID, new FieldFocusSecondAction(field));
       } catch(KeyBindingException e) {
        }
    }

    public KeyStroke lookupKeyStroke(String shortcutKey) {
        // Tries the primary stroke, then the secondary, else returns null. loadKeyStrokes stores
        // names ending in _1 or _2 only as secondary, so those are found through the fallback,
        // while GOTO_NEXT_0 is found as primary.
        KeyStroke ks =
            keyMap.getPrimaryStroke(CommandId.forName(
                shortcutKey));
        if(ks == null)
            ks = keyMap.getSecondaryStroke(CommandId.forName(
                                          shortcutKey));
        return ks;
    }
    private final void loadKeyStrokes(Properties p)
    {
        try {
            for(Enumeration names = p.keys(); names.hasMoreElements();) {
                int modifiers = 0;
                int keycode = 0;
                KeyStroke ks = null;
                String shortcutKey = (String)names.nextElement();
                String keyValue = p.getProperty(shortcutKey);

                // The value is modifiers+keycode or a bare keycode, all in decimal. For 2|1+77
                // this gives modifiers 3 and keycode 77. A + at index 0 is not taken as a
                // separator, and the whole value goes to parseInt.
                int index = keyValue.indexOf("+");
                if(index > 0) {
                    modifiers = parseModifiers(keyValue.substring (0, index));
                    keycode = Integer.parseInt(keyValue.substring (index + 1, keyValue.length()));
                } else {
                    keycode = Integer.parseInt(keyValue);
                }

                // false makes the stroke fire on key press rather than release.
                ks = KeyStroke.getKeyStroke(keycode, modifiers, false);
                // Suffixes _1 and _2 mark secondary strokes. Every other name, including those
                // ending in _0, becomes primary.
                if(shortcutKey.endsWith("_1") || shortcutKey.endsWith("_2")) {
                    keyMap.putSecondaryStroke(CommandId.forName(
                                                  shortcutKey),
                                              ks);
                } else {
                    keyMap.putPrimaryStroke(CommandId.forName(
                                                shortcutKey),
                                            ks);

                 }

             }
        } catch(KeyBindingException kbe) {
        }

    }
    /**
     * Returns the registry's name, which is the file name loaded at construction, or null when the
     * registry throws KeyBindingException.
     */
    public String getPropertiesName() {
        try {
            return keyMap.getName();
        } catch(KeyBindingException kbe) {
        }
        return null;
    }

    private final int parseModifiers(String modifierString)
    {
        try {
            int modifier = 0;
            // The pipe is escaped because split takes a regular expression. Each part is parsed as
            // a decimal int and ORed in, so 2|1 gives 3 and 4|4 gives 4. loadKeyStrokes only
            // passes a non-empty prefix.
            String[] modifiers = modifierString.split("\\|");
            for(int i = 0; i < modifiers.length; i++) {
                modifier |= Integer.parseInt(modifiers[i]);
            }
            return modifier;
        } catch(KeyBindingException kbe) {
        }
        return 0;
    }
}
