/*
 * Builds the "WorkSheet" menu whose items create, unhide, delete and hide sheet frames on the
 * application's second desktop pane, reaching every shared object through the BudgetAppState
 * singleton. Most item actions first refresh the active budget frame's sheets, when there is one,
 * before reading frames or sheet names. updateShortcuts rebinds keyboard accelerators and
 * updateMenuState enables items or hides the menu according to the active-app code.
 * focusActiveSheet restores, selects and focuses the active sheet and sets the app code to match
 * it; createSheet opens or creates a named detail frame through a SwingWorker and adds it to the
 * desktop.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Worksheet top menu.
 */
public class WorksheetMenu2 extends JMenu {
    
    /**
     * Besides opening the new-level dialog, this item carries the numpad window-arrangement
     * shortcuts bound in updateShortcuts.
     */
    public JMenuItem newSheetItem;
    
    public JMenuItem extraItemB;
    
    public JMenuItem unhideSheetItem;
    
    public JMenuItem deleteSheetItem;
    
    public JMenuItem extraItemE;
    
    public JMenuItem hideActiveSheetItem;
    
    public JMenuItem hideAllButCurrentItem;
    
    public JMenuItem hideAllSheetsItem;
    
    public JMenuItem extraItemI;
    
    public JMenuItem extraItemJ;
    
    public JMenuItem extraItemK;
    
    public JMenuItem extraItemL;
    
    public JMenuItem extraItemM;
    
    public JMenuItem extraItemN;
    
    public JMenuItem extraItemO;

    public WorksheetMenu2() {
        super("WorkSheet");
        
        // The mnemonic K opens the menu from the keyboard.
        this.setMnemonic('K');
        log.debug("WorksheetMenu is initialized.");
        // Cancelling the menu gives the focus back to the sheet; selecting or deselecting it does nothing.
        this.addMenuListener(new MenuListener() {           
            @Override
            public void menuSelected(MenuEvent _menuEvent) {}
            @Override
            public void menuDeselected(MenuEvent _menuEvent) {}
            @Override
            public void menuCanceled(MenuEvent _menuEvent) {
                try {
                    // A failure to return focus is swallowed.
                    BudgetAppState.getInstance().getStatusBar().requestFocusOnFrame();     
                } catch (ActionException5 _exc) {}
            }
        });

        newSheetItem = this.add("New 4thLevel...");
        newSheetItem.setIcon(IconCache.getInstance().loadIcon("common/new16.png"));        
        newSheetItem.setMnemonic('N');
        newSheetItem.addActionListener(new ActionListener() {            
            @Override
            public void actionPerformed(ActionEvent _actionEvent) {
                try {
                    log.info("New 4thLevel... action is performed.");  
                    // The dialog is packed before centering so centering uses its final size; it
                    // is owned by the main frame.
                    AddFourthLevelDialog expDialog = new AddFourthLevelDialog(BudgetAppState.getInstance().getMainFrame());
                    expDialog.pack();
                    EPUI.center(expDialog);
                    expDialog.setVisible(true);
                } catch (ActionException5 _exc) {}
            }
        });
        
        unhideSheetItem = this.add("Unhide 4thLevel...");
        unhideSheetItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
        unhideSheetItem.setMnemonic('U');
        unhideSheetItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent _actionEvent) {
                log.info("Unhide 4thLevel... action is performed.");
                BudgetInternalFrame bFrame = BudgetAppState.getInstance().getStatusBar().getSessionManager().getActiveBudgetFrame();
                // Refresh is skipped when no budget frame is active; the dialog still opens.
                if (bFrame != null) { 
                    bFrame.refreshSheets();
                }
                // The dialog reads the session's sheet names as they stand after that refresh.
                UnhideFourthLevelDialog unDialog = new UnhideFourthLevelDialog(BudgetAppState.getInstance().getMainFrame(), 
                        BudgetAppState.getInstance().getStatusBar().getSessionManager().getSession().getDisplayName());
                // Packed before centering, as for the new-level dialog.
                unDialog.pack();
                EPUI.center(unDialog);
                unDialog.setVisible(true);
            }
        });
        
        addSeparator();
        
        deleteSheetItem = this.add("Delete 4thLevel");
        deleteSheetItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
        deleteSheetItem.setMnemonic('D');
        deleteSheetItem.addActionListener(new ActionListener() {           
            @Override
            public void actionPerformed(ActionEvent _actionEvent) {
                log.info("Delete 4thLevel action is performed.");
                BudgetInternalFrame bFrame = BudgetAppState.getInstance().getStatusBar().getSessionManager().getActiveBudgetFrame();
                if (bFrame != null) { 
                    bFrame.refreshSheets();
                }
                // The selected frame must be a BudgetSheetFrame or the cast fails. In states 1 and
                // 7, updateMenuState disables this item whenever the selected frame is not a
                // SheetFrame.
                BudgetSheetFrame sheetFrame = (BudgetSheetFrame) BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();  // active sheet
                JInternalFrame deletedFrame = null;
                // Only frames of type 7 are deleted; for any other type, or with no frame
                // selected, the item does nothing.
                if (sheetFrame != null && sheetFrame.getFrameType() == 7) {
                    // The prompt names the frame by its title, which is also the key used for
                    // removal below.
                    int n = JOptionPane.showConfirmDialog(BudgetAppState.getInstance().getMainFrame(), "Are you sure you want to delete " + sheetFrame.getTitle() + "?", "Warning", JOptionPane.OK_CANCEL_OPTION);				
                    if (n == 0) { // JOptionPane.OK_OPTION
                        // The title is used to unregister and to remove the list entry before the
                        // frame closes; the session is then marked modified so the deletion counts
                        // as an unsaved change.
                        BudgetAppState.getInstance().getStatusBar().getSheetRegistry().unregister(sheetFrame.getTitle());
                        BudgetAppState.getInstance().getStatusBar().getSessionManager().getSession().getListModel().removeElement(sheetFrame.getTitle());
                        sheetFrame.doDefaultCloseAction();
                        BudgetAppState.getInstance().getStatusBar().getSessionManager().getSession().setModified(true);
                        log.info("Deleted 4thLevel.");
                    }									
                }
            }
        });
        
        addSeparator();
        
        hideActiveSheetItem = this.add("Hide Active Sheet");
        hideActiveSheetItem.setMnemonic('S');
        hideActiveSheetItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
        hideActiveSheetItem.addActionListener(new ActionListener() {            
            @Override
            public void actionPerformed(ActionEvent _actionEvent) {
                try {
                    log.info("Hide Active Sheet action is performed.");
                    BudgetInternalFrame bFrame = BudgetAppState.getInstance().getStatusBar().getSessionManager().getActiveBudgetFrame();
                    if (bFrame != null) { 
                        bFrame.refreshSheets();
                    }
                    // Read after the refresh, so the choice reflects the refreshed frames.
                    JInternalFrame internalFrame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                    // Hiding means running the default close action, and only on closable sheet
                    // frames; other frames stay as they are, and with no frame selected nothing is
                    // hidden.
                    if (internalFrame != null && internalFrame.isClosable() && internalFrame instanceof BudgetSheetFrame) {
                        internalFrame.doDefaultCloseAction();
                    }
                    // Selection is read again because closing the frame can move it; focus then
                    // goes to the newly selected sheet, if it is a sheet frame.
                    JInternalFrame selectedFrame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                    if (selectedFrame instanceof BudgetSheetFrame) {
                        ((BudgetSheetFrame) selectedFrame).getSheet().requestFocus();
                    }                     
                } catch (ActionException5 _exc) {}
            }
        });
        
        hideAllButCurrentItem = this.add("Hide All But Current");
        hideAllButCurrentItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
        hideAllButCurrentItem.setMnemonic('B');
        hideAllButCurrentItem.addActionListener(new ActionListener() {            
            @Override
            public void actionPerformed(ActionEvent _actionEvent) {
                log.info("Hide All But Current action is performed.");
                BudgetInternalFrame bFrame = BudgetAppState.getInstance().getStatusBar().getSessionManager().getActiveBudgetFrame();
                if (bFrame != null) { 
                    bFrame.refreshSheets();
                }
                // Frames and the selected frame are both read after the refresh.
                JInternalFrame[] frames = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();
                JInternalFrame exception = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                if (frames != null) {
                    if (Array.getLength(frames) >= 0) {
                        // Example: sheet frames A, B and C with B selected close A and C;
                        // non-closable frames and frames that are not BudgetSheetFrame are
                        // skipped, and an empty array closes nothing.
                        for (int i = 0; i < Array.getLength(frames); i++) {
                            if (!(frames[i] == exception) && (frames[i].isClosable() && frames[i] instanceof BudgetSheetFrame)) {
                                frames[i].doDefaultCloseAction();
                            }
                        }
                    }
                }
            }
        });
        
        hideAllSheetsItem = this.add("Hide All");
        hideAllSheetsItem.setIcon(BudgetAppState.getInstance().getStatusBar().getAppState());
        hideAllSheetsItem.setMnemonic('E');
        hideAllSheetsItem.addActionListener(new ActionListener() {            
            @Override
            public void actionPerformed(ActionEvent _actionEvent) {
                log.info("Hide All action is performed.");
                BudgetInternalFrame bFrame = BudgetAppState.getInstance().getStatusBar().getSessionManager().getActiveBudgetFrame();
                if (bFrame != null) { 
                    bFrame.refreshSheets();
                }
                // Same as Hide All But Current, with no frame kept open.
                JInternalFrame[] frames = BudgetAppState.getInstance().getSecondDesktopPane().getAllFrames();
                if (frames != null) {
                    if (Array.getLength(frames) >= 0) {
                        for (int i = 0; i < Array.getLength(frames); i++) {
                            if (frames[i].isClosable() && frames[i] instanceof BudgetSheetFrame) {
                                frames[i].doDefaultCloseAction();
                            }
                        }
                    }
                }
            }
        });
        
        // Called last because updateShortcuts reads the item fields set above.
        updateShortcuts();
    }

    /**
     * Updates shortcuts.
     */
    public void updateShortcuts() {
        // Clearing the focused-window input maps and the action maps first means a repeated call
        // replaces the old bindings instead of adding to them. An ActionException5 stops the
        // remaining bindings and is swallowed.
        try {                                    
            // worksheet menu shortcuts
            hideActiveSheetItem.getInputMap(hideActiveSheetItem.WHEN_IN_FOCUSED_WINDOW).clear();
            hideActiveSheetItem.getActionMap().clear();
            newSheetItem.getInputMap(newSheetItem.WHEN_IN_FOCUSED_WINDOW).clear();
            newSheetItem.getActionMap().clear();
            unhideSheetItem.getInputMap(unhideSheetItem.WHEN_IN_FOCUSED_WINDOW).clear();
            unhideSheetItem.getActionMap().clear();
            // menu shortcuts
            AcceleratorManager.getInstance().bindAccelerator(hideActiveSheetItem, CommandId.forName("WORKSHEET_HIDE_ACTIVE_SHEET"));
            AcceleratorManager.getInstance().bindAccelerator(unhideSheetItem, CommandId.forName("WORKSHEET_UNHIDE_4TH_LEVEL"));
            // The new-sheet item hosts the numpad window commands: 5 minimizes, 9 maximizes, and
            // 6, 4, 2 and 8 move the window right, left, down and up.
            AcceleratorManager.getInstance().bindMenuItemRegistered(newSheetItem, 2, "VK_NUMPAD5", CommandId.forName("WINDOW_MINIMIZE"));
            AcceleratorManager.getInstance().bindMenuItemToggle(newSheetItem, 2, "VK_NUMPAD9", CommandId.forName("WINDOW_MAXIMIZE"));
            AcceleratorManager.getInstance().bindMenuItemSelect(newSheetItem, 2, "VK_NUMPAD6", CommandId.forName("MOVE_WINDOW_RIGHT"));
            AcceleratorManager.getInstance().bindMenuItemRun(newSheetItem, 2, "VK_NUMPAD4", CommandId.forName("MOVE_WINDOW_LEFT"));
            AcceleratorManager.getInstance().bindMenuItemCheck(newSheetItem, 2, "VK_NUMPAD2", CommandId.forName("MOVE_WINDOW_DOWN"));
            AcceleratorManager.getInstance().bindMenuItemAction(newSheetItem, 2, "VK_NUMPAD8", CommandId.forName("MOVE_WINDOW_UP"));             
        } catch (ActionException5 _exc) {}
    }

    /**
     * Focus active sheet.
     */
    public void focusActiveSheet() {
        BudgetSheetFrame bsFrame = null;
        BudgetInternalFrame activeFrame = null;
        try {
            // The budget frame is restored and selected before its sheet, so the sheet is selected
            // inside an active parent.
            activeFrame = BudgetAppState.getInstance().getStatusBar().getSessionManager().getActiveBudgetFrame();
            bsFrame = activeFrame.getActiveSheet();
            
            if (activeFrame.isIcon()) {
                activeFrame.setIcon(false);
            }
            activeFrame.setSelected(true);
            if (bsFrame.isIcon()) {
                bsFrame.setIcon(false);
            }
            bsFrame.setSelected(true);

            // Topsheet, account and detail frames set app codes 4, 5 and 6, the codes for which
            // updateMenuState enables the hide items, and then focus the sheet grid. Other frame
            // types are selected but leave the app code and focus unchanged.
            if (bsFrame instanceof  TopsheetFrame) {
                BudgetAppState.getInstance().setActiveApp(4); 
                bsFrame.getSheet().requestFocus();
                return;
            } else if (bsFrame instanceof AccountSheetFrame) {
                BudgetAppState.getInstance().setActiveApp(5);     
                bsFrame.getSheet().requestFocus();
                return;
            } else if (bsFrame instanceof DetailSheetFrame) {
                BudgetAppState.getInstance().setActiveApp(6);
                bsFrame.getSheet().requestFocus();
                return;
            } 
        } catch(PropertyVetoException _pve) {
            // A vetoed restore or selection is logged and ends the remaining steps.
            log.logException(_pve);
        }
    }

    /**
     * Create new sheet environment.
     * @param name
     */
    public void createSheet(String name) {
        try {
            // construct makes the frame and records its name, on the event thread as they are
            // Swing parts; finished puts the frame on the desktop. An invalid name leaves frame
            // null, so finished then does nothing.
            SwingWorker worker = new SwingWorker() {
                public Object construct() throws InterruptedException, InvocationTargetException {
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                        try {
                            // The name is trimmed, so "  Travel " opens or creates "Travel".
                            String internalsheetname = name.trim();                        
                            frame = BudgetAppState.getInstance().getStatusBar().getSecondaryDesktopManager().getOrCreateDetailFrame(internalsheetname);
                            DefaultListModel list = BudgetAppState.getInstance().getStatusBar().getSessionManager().getSession().getListModel();
                            // The session's list gets the name only when it is missing, so
                            // repeated calls add no duplicates.
                            if (!list.contains(internalsheetname)) {
                                list.addElement(internalsheetname);
                            }
                        } catch (InvalidSheetNameException _isne) {
                            log.error("Worksheet Name error - The worksheet name you entered is invalid and will not be created.");
                            JOptionPane.showMessageDialog(BudgetAppState.getInstance().getMainFrame(), "The worksheet name you entered is invalid and will not be created.", "Worksheet Name error", JOptionPane.ERROR_MESSAGE);
                        }
                    }});
                    return null;
                }
                public JInternalFrame frame = null;
                public void finished() {
                    if (frame != null) {
                        try {
                            // get is called for its exceptions; an interrupted or failed construct
                            // step is reported below instead of adding the frame.
                            this.get();
                            try {
                                // The frame selected before this one is kept so it can be passed
                                // to syncFrameState with the new frame.
                                JInternalFrame tempFrame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                                // A hidden frame is added to the desktop; a visible but iconified
                                // one is restored instead.
                                if (!frame.isVisible()) {
                                    BudgetAppState.getInstance().getSecondDesktopPane().add(frame);
                                } else if (frame.isIcon()) {
                                    frame.setIcon(false);
                                }
                                if (!frame.isVisible()) {
                                    frame.setVisible(true);
                                }
                                BudgetInternalFrame.syncFrameState(tempFrame, frame);
                                if (!frame.isSelected()) {
                                    frame.setSelected(true);
                                }
                                // Creating or reopening a sheet marks the session as modified.
                                BudgetAppState.getInstance().getStatusBar().getSessionManager().getSession().setModified(true);
                            } catch (PropertyVetoException _pve) {
                                // Error code 101 covers a vetoed restore or selection of the
                                // frame.
                                log.error("Sheet Menu - Error selecting a frame - Error[101].");
                                MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "Sheet Menu", "101", "Error selecting a frame.");
                            }
                        } catch (InterruptedException _ie) {
                            log.error("Sheet Menu - Process Interrupted - Error[111].");
                            MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "Sheet Menu", "111", "Process Interrupted");
                        } catch (InvocationTargetException _ite) {
                            log.error("Sheet Menu - Unable to continue processing - Error[112].");
                            MessageUtil.showWarningDialog(BudgetAppState.getInstance().getMainFrame(), "Sheet Menu", "112", "Unable to continue processing");
                        }
                    }
                }
            };
            // start runs construct off the calling thread and finished afterwards.
            worker.start();
        } catch (ActionException5 _exc) {            
        }
    }
   
    /**
     * Update menu state.
     */
    public void updateMenuState() {
        // The app code is read once and picks which items this call enables.
        final int appState = BudgetAppState.getInstance().getActiveApp();
        // The menu registers itself as the navigation menu and is made visible first; only code 3
        // hides it again.
        BudgetAppState.getInstance().getStatusBar().setNavigationMenu(this);
        this.setVisible(true);
                
        switch (appState) {
            // Cases fall through: 1 and 7 also set the delete item, 4 to 6 enable the three hide
            // items, and 8 and 9 enable only New and Unhide. Items a case does not reach keep
            // their earlier state.
            case 1:
            case 7:
                JInternalFrame cashFrame = BudgetAppState.getInstance().getSecondDesktopPane().getSelectedFrame();
                // Delete is enabled only when the selected frame is a SheetFrame.
                if (cashFrame instanceof SheetFrame) {
                    deleteSheetItem.setEnabled(true);
                } else {
                    deleteSheetItem.setEnabled(false);                    
                }                
             case 4:
             case 5:
             case 6:
                hideActiveSheetItem.setEnabled(true);
                hideAllButCurrentItem.setEnabled(true);
                hideAllSheetsItem.setEnabled(true);
             case 8:
             case 9:
                 newSheetItem.setEnabled(true);
                 unhideSheetItem.setEnabled(true);
                 break;
             // Code 3 hides the whole menu and falls into default, which changes nothing more.
             case 3:
                 this.setVisible(false);
             default:
                 break; 
        }
    }

    /**
     * Gets log.
     * @return log
     */
    public static LoggerManager.LoggerWrapper getLog() {
        // May be null if getting the logger failed in the static block.
        return log;
    }

    //----------------------------------------------------------Fields
    private static LoggerManager.LoggerWrapper log = null; // logger
    
    static {            
        try { // logger
            // If getting the logger throws ActionException5, log stays null.
            log = LoggerManager.getInstance().getLogger(WorksheetMenu2.class.getName());  
        } catch (ActionException5 _exc) {} 
    }
    
}
