package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The "Reopen" menu, listing recently opened files.
 */

public class ReopenMenu extends JMenu {
    /** Maximum number of reopen menu items */
    public int maxItems = 7;
    
    /** List of paths being shown in the Reopen menu. */
    private ArrayList recentFiles = new ArrayList();
    /** List of menu items in the Reopen menu. */
    private JMenuItem[] menuItems = null;
    /**
     * Static so the nested listener can log through getLogger; it stays null if the lookup throws
     * ReopenException.
     */
    private static LoggerManager.LoggerWrapper logger;
    
    static {
        try{
            logger = LoggerManager.getInstance().getLogger(ReopenMenu.class.getName());
        }catch(ReopenException r){
        }
        
    }
    
    
    /**
     * Creates the menu and its place-holder items.
     */
    public ReopenMenu() {
        // Pull and set file count, if it was ever stored.
        // Create place-holder menu items. Obviously, we cannot know
        // which titles to put in them, but we can at least create
        // them.
        super("Reopen");
        logger.debug("ReOpenManager constructor");
        setMnemonic('R');
        
        // REOPEN_COUNT must be an integer string, or the constructor throws NumberFormatException.
        // Its value fixes the number of items for the life of the menu.
        String reopenCount = EPProperties.getInstance().
        getProperty("REOPEN_COUNT");
        
        if (reopenCount != null) {
            maxItems = Integer.parseInt(reopenCount);
        }
        
        menuItems = new JMenuItem[maxItems];
        
        // Items are created once and reused by refreshMenu; only the first one gets the
        // FILE_REOPEN accelerator.
        for (int x = 0; x < maxItems; x++) {
            menuItems[x] = new JMenuItem();
            menuItems[x].addActionListener(new ReopenItemListener());
            if(x==0)
                AcceleratorManager.getInstance().bindAccelerator(menuItems[x], CommandId.forName("FILE_REOPEN"));
        }
        
    }
    
    // ---------- Handler Methods ----------
    /**
     * Public method to set the enable status of the first Reopen menu item,
     * the most-recently-used file.
     * @param enable If true, enables the first Reopen menu item.
     */
    public void setFirstItemEnabled(boolean enable) {
        try {
            menuItems[0].setEnabled(enable);
        } catch (ReopenException ex) {
        }
    }
    
    // ---------- Main Methods ---------
    /**
     * Add a path to the recentFiles list.
     *
     * @param path The path to be added to the list of reopenable files.
     * @param setTitle If true, the path is put at the top of the list.
     */
    public void addPath(String path, boolean setTitle) {
        // If the size of the array is equal to the length of the array,
        // don't allow new files to be added on.
        if (recentFiles.size() >= Array.getLength(menuItems) &&
                setTitle == false) {
            // When the list is full, a path that would be appended at the end is dropped, so only
            // paths going to the top can displace others.
            return;
        }
        
        // Backslashes become forward slashes so the same file matches whichever separator it came
        // with; for example a\b.txt becomes a/b.txt.
        path = path.replace('\\', '/');
        
        // If the file is already listed, remove it before it is
        // added again.
        if (recentFiles.contains(path)) {
            // Removing the existing entry first keeps each path listed once.
            for (int x = 0; x < recentFiles.size(); x++) {
                if (recentFiles.get(x).toString().equals(path)) {
                    recentFiles.remove(x);
                }
            }
        } // Otherwise, remove the last file (if the array is full!).
        else {
            // When the list is full, the entry at the end makes room for the new one.
            if (recentFiles.size() == maxItems) {
                recentFiles.remove(maxItems - 1);
            }
        }
        
        // Insert the file at the very top (if
        // setTitle == TRUE) or else the file selected is simply
        // added onto the list.
        if (setTitle) {
            recentFiles.add(0, path);
        } else {
            recentFiles.add(path);
        }
        
        setEnabled(true);
    }
    
    public void addRecentFile(String currentFile) {
        try {
            addPath(currentFile, true);
            refreshMenu();
        } catch (ReopenException ex) {
        }
    }
    
    public void refreshMenu() {
        // Remembers the old count so the component tree is refreshed only when the number of items
        // changes.
        int previousCount = getMenuComponentCount();
        removeAll();
        int x;
        for (x = 0; x < recentFiles.size(); x++) {
            // Item x shows entry x of recentFiles.
            menuItems[x].setText((String) recentFiles.get(x));
            add(menuItems[x]);
        }
        if (previousCount != x)
            SwingUtilities.updateComponentTreeUI(this);
    }
    
    
    
    public boolean isEmpty() {
        try {
            if (recentFiles.size() == 0)
                return true;
            return false;
        } catch (ReopenException ex) {
            return false;
        }
    }
    
    
    public String toXml() {
        try {
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < recentFiles.size(); i++) {
                // Each path gets its own numbered element; for example the first is <f0>path</f0>.
                buffer.append("<f" + i + ">" + WorkBook.escapeXml((String)recentFiles.get(i)) + "</f" + i + ">");
            }
            return buffer.toString();
        } catch (ReopenException ex) {
            return null;
        }
    }
    
    
    public static LoggerManager.LoggerWrapper getLogger(){
        return logger;
    }
    
    /*
     * Opens the file named by the selected Reopen menu item.
     */
    class ReopenItemListener implements ActionListener {
        /** Creates a new instance of ReopenItemListener */
        public ReopenItemListener() {
        }
        
        /**
         * Opens the file whose path is the text of the selected menu item.
         *
         * @param oEvent ActionEvent object containing information about the event.
         */
        @Override
        public void actionPerformed(ActionEvent oEvent) {
            try {
                BudgetAppState appState = BudgetAppState.getInstance();
                // The item's text is the stored path, so it is used directly as the file name.
                File f = new File(((JMenuItem) oEvent.getSource()).getText());
                if(f.exists()){
                    appState.getStatusBar().getFileMenu().openBudget(f,false);
                    // Records the path as the open path only after openFile returns.
                    LayoutSettings.getInstance().setOpenPath(f.getPath());
                }else{
                    JOptionPane.showMessageDialog(null, "File does not exist");
                    getLogger().info("File does not exist");
                }
            } catch (ReopenException ex) {
            }
        }
    }
}
