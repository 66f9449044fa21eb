/*
 * Shows a modal dialog that lists the current budget's fourth-level sheets not open as SheetFrame
 * windows on the second desktop, and lets the user open, delete or create them. The dialog copies
 * the budget's list model into its own sheetNames model, removes the open sheets, and shows the
 * result in UnhideListPanel below a FourthLevelInfoPanel toolbar. That toolbar holds the delete
 * and unhide buttons, a name field and a Create button. Opening a sheet removes its name only from
 * sheetNames, while deleting and creating change both sheetNames and the budget's sheetList.
 * Selecting a name points the toolbar preview at that sheet, and double-clicking it runs the
 * unhide action.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.EPUI;
import com.bradania.ui.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UnhideFourthLevelDialog extends JDialog {
    /**
     * Counts dialogs created in this process; it is only incremented here, so each new dialog
     * opens one cascade step further down and to the right.
     */
    public static int openCount = 0;
    public static final int CASCADE_OFFSET_X = 30;
    public static final int CASCADE_OFFSET_Y = 30;

    /**
     * Names offered by this dialog: a copy of sheetList minus the open sheets. The JList indices
     * used by the unhide action index into this model.
     */
    private DefaultListModel sheetNames = new DefaultListModel();

    /**
     * Application-wide state reached through a singleton; it supplies the document manager, the
     * second desktop, the workbook panel and the main frame.
     */
    private BudgetAppState session = BudgetAppState.getInstance();

    private static LoggerManager.LoggerWrapper logger;
    private ReportToolBar toolbar = null;
    private UnhideListPanel listPanel = null;
    /**
     * The current budget's own list model, shared with the rest of the application, so adding or
     * removing names here changes the budget's sheet list.
     */
    public DefaultListModel sheetList = null;

    private JButton unhideButton = null;
    private JButton deleteButton = null;
    private TextLabel headerLabel = new TextLabel();
    /**
     * Lets anonymous and inner classes pass the dialog as a parent component through getSelf.
     */
    private UnhideFourthLevelDialog self = this;

    static {
        // The logger is looked up once per class; the constructor calls logger.debug without a
        // null check, so it depends on this lookup succeeding.
        try {
            logger = LoggerManager.getInstance().getLogger(UnhideFourthLevelDialog.class.getName());
        } catch (UnhideGuardException e) {
            // Guard catch
        }
    }

    public UnhideFourthLevelDialog(JFrame owner, String fileName) {
        // The dialog is modal, so the owner frame is blocked until it is disposed.
        super(owner, "Unhide Sheet for " + fileName, true);
        logger.debug("UnhideFourthLevelDialog(JFrame jfOwner, String sFileName) is initialized.");
        setResizable(false);

        // The count is incremented before the location is set, so the first dialog sits at (30,
        // 30) and the third at (90, 90) in screen coordinates.
        UnhideFourthLevelDialog.openCount++;

        sheetList = session.getStatusBar().getDocumentManager().getCurrentBudget().getListModel();
        JInternalFrame[] frames = session.getSecondDesktopPane().getAllFrames();

        // Working on a copy keeps the filtering below from removing entries from the budget's own
        // model.
        for (int i = 0; i < UnhideFourthLevelDialog.this.sheetList.size(); i++) {
            sheetNames.addElement(sheetList.getElementAt(i));
        }

        // Sheets already open on the desktop are not offered
        if (sheetNames.size() > 0) {
            // Matching is by frame title, so a name is left out only when a SheetFrame's title
            // equals it exactly.
            for (int i = 0; i < Array.getLength(frames); i++) {
                if (frames[i] instanceof SheetFrame) {
                    sheetNames.removeElement(frames[i].getTitle());
                }
            }
        }

        // The list panel and toolbar must exist before createButtons runs, because it adds buttons
        // to toolbar and its actions read listPanel.
        listPanel = new UnhideListPanel();
        toolbar = new FourthLevelInfoPanel();
        toolbar.setTableLayout(ReportToolBar.LAYOUT_SPAN);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(toolbar, BorderLayout.NORTH);

        Container container = getContentPane();
        container.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        container.add(topPanel);
        container.add(listPanel);

        setBackground(Color.lightGray);
        setLocation(CASCADE_OFFSET_X * UnhideFourthLevelDialog.openCount, CASCADE_OFFSET_Y * UnhideFourthLevelDialog.openCount);

        createButtons();

        // Escape disposes the dialog; changes already made through the buttons are kept.
        new EPCaptureKeyStroke(this, KeyEvent.VK_ESCAPE) {
            public void captureKeyStroke(KeyEvent evt) {
                try {
                    UnhideFourthLevelDialog.this.dispose();
                } catch (UnhideGuardException e) {
                    // Guard catch
                }
            }
        };

        // The shortcut registered as WORKSHEET_UNHIDE_4TH_LEVEL also disposes the dialog; it is
        // looked up twice, once for its key code and once for its modifiers.
        new EPCaptureKeyStroke(this, AcceleratorManager.getInstance().lookupKeyStroke("WORKSHEET_UNHIDE_4TH_LEVEL").getKeyCode(),
                AcceleratorManager.getInstance().lookupKeyStroke("WORKSHEET_UNHIDE_4TH_LEVEL").getModifiers()) {
            public void captureKeyStroke(KeyEvent evt) {
                try {
                    UnhideFourthLevelDialog.this.dispose();
                } catch (UnhideGuardException e) {
                    // Guard catch
                }
            }
        };
    }

    /**
     * Builds the toolbar controls and must run after toolbar is assigned. Delete and Create are
     * disabled in view-only mode, while Unhide stays enabled.
     */
    private final void createButtons() {
        AbstractAction deleteAction = new AbstractAction("", new ImageIcon(EPUI.getImage("common/rowdelete16.png"))) {
            public void actionPerformed(ActionEvent evt) {
                // getSelectedValue returns only the first selected name, so one sheet is deleted
                // per click even when several are selected.
                Object obj = UnhideFourthLevelDialog.getListPanel(UnhideFourthLevelDialog.this).itemList.getSelectedValue();
                if (obj != null) {
                    if (JOptionPane.showConfirmDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), "Are you sure you want to delete a Fourthlevel?", "Delete Fourthlevel", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        BudgetInternalFrame frame = UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getStatusBar().getDocumentManager().getCurrentFrame();
                        // Removes the sheet from the workbook, drops it from the sheet registry and
                        // flags the budget modified before removing it from both lists.
                        frame.getSheetView().removeSheetByName(obj.toString());
                        UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getStatusBar().getSheetRegistry().unregister(obj.toString());
                        frame.getBudget().setModified(true);
                        UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).removeElement(obj.toString());
                        UnhideFourthLevelDialog.this.sheetList.removeElement(obj.toString());
                        // setListData replaces the JList's model with an array snapshot, so the
                        // list no longer tracks sheetNames directly and every later change must
                        // rebuild it the same way; the header still updates because its listener
                        // is on sheetNames.
                        UnhideFourthLevelDialog.getListPanel(UnhideFourthLevelDialog.this).itemList.setListData(UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).toArray());
                        UnhideFourthLevelDialog.getListPanel(UnhideFourthLevelDialog.this).nameField.setText("");
                    }
                }
            }
        };

        AbstractAction unhideAction = new AbstractAction("Open selected...", new ImageIcon(EPUI.getImage("common/unhidesheet16.png"))) {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // construct only logs; the frames are opened in finished, which works with
                    // Swing components.
                    SwingWorker worker = new SwingWorker() {
                        public Object construct() throws InterruptedException {
                            UnhideFourthLevelDialog.getLogger().info("Unhiding a fourthlevel.");

                            if (EPBudgeting.verbose) {
                                System.out.println("Unhiding a fourthlevel.....................");
                            }

                            return null;
                        }

                        @Override
                        public void finished() {
                            // get() is called first, and the catch blocks below handle the
                            // InterruptedException and InvocationTargetException it can raise.
                            try {
                                get();
                                WindowManager windowMgr = UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getStatusBar().getWindowManager();

                                JDesktopPane secondDesktopPane = UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getSecondDesktopPane();
                                LayoutSettings ls = LayoutSettings.getInstance();
                                JInternalFrame child = null;
                                int[] indices = UnhideFourthLevelDialog.getListPanel(UnhideFourthLevelDialog.this).itemList.getSelectedIndices();
                                if ((indices != null) && (indices.length > 0)) {
                                    // Walk backwards so removing an entry keeps the remaining indices valid
                                    for (int i = Array.getLength(indices); i-- > 0; ) {
                                        // For example, with indices 1 and 3 selected, entry 3 is
                                        // removed first, so index 1 still names the same sheet;
                                        // going forward, removing entry 1 would shift the old
                                        // entry 3 to index 2.
                                        String sheetName = (String) UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).getElementAt(indices[i]);
                                        if (sheetName != null) {
                                            // The window manager returns a detail frame for the
                                            // name; when it returns null, nothing is shown and the
                                            // name stays in the list.
                                            child = windowMgr.getOrCreateDetailFrame(sheetName);
                                            if (child != null) {
                                                try {
                                                    secondDesktopPane.add(child);
                                                    child.setVisible(true);
                                                    // The desktop's selected frame is read after the
                                                    // child has been added and made visible.
                                                    JInternalFrame frame = UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getSecondDesktopPane().getSelectedFrame();

                                                    // The child opens maximized when the LayoutSettings
                                                    // wsd option is on or the selected frame is
                                                    // maximized; that frame is restored first so that
                                                    // only the child ends up maximized.
                                                    boolean maximize = ls.isWsdOn() || frame.isMaximum();
                                                    if (maximize) {
                                                        frame.setMaximum(false);
                                                    }
                                                    if (maximize) {
                                                        child.setMaximum(maximize);
                                                    }

                                                    // The name is removed only after the frame opened
                                                    // without a veto, so a sheet that failed to open is
                                                    // still offered.
                                                    UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).remove(indices[i]);

                                                    UnhideFourthLevelDialog.getListPanel(UnhideFourthLevelDialog.this).itemList.setListData(UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).toArray());
                                                    UnhideFourthLevelDialog.getListPanel(UnhideFourthLevelDialog.this).nameField.setText("");
                                                } catch (PropertyVetoException pve) {
                                                    UnhideFourthLevelDialog.getLogger().error("Unhide Fourth Level - Error selecting a frame - [Error -101].");
                                                    MessageUtil.showWarningDialog(UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getMainFrame(), "Unhide Fourth Level", "101", "Error selecting a frame.");
                                                }
                                            }
                                        }
                                    }
                                } else if (UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).size() > 0) {
                                    // With nothing selected, the message depends on whether any
                                    // names remain to choose from.
                                    UnhideFourthLevelDialog.getLogger().warn("No 4th Level Selection - Please select one of the following 4th Level below.");
                                    JOptionPane.showMessageDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), "Please select one of the following 4th Level below", "No 4th Level Selection", JOptionPane.WARNING_MESSAGE);
                                } else {
                                    UnhideFourthLevelDialog.getLogger().warn("No 4th Level Selection - You do not have a 4th Level to unhide.");
                                    JOptionPane.showMessageDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), "You do not have a 4th Level to unhide", "No 4th Level Selection", JOptionPane.WARNING_MESSAGE);
                                }

                            } catch (InterruptedException exp) {
                                UnhideFourthLevelDialog.getLogger().error("Unhide Fourth Level - Process Interrupted - [Error -111].");
                                MessageUtil.showWarningDialog(UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getMainFrame(), "Unhide Fourth Level", "111", "Process Interrupted");
                            } catch (InvocationTargetException ite) {
                                UnhideFourthLevelDialog.getLogger().error("Unhide Fourth Level - Unable to continue processing - [Error -112].");
                                MessageUtil.showWarningDialog(UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getMainFrame(), "Unhide Fourth Level", "112", "Unable to continue processing");
                            }
                        }
                    };

                    worker.start();
                } catch (UnhideGuardException e) {
                    // Guard catch
                }
            }
        };

        final JButton createButton = new JButton("Create");
        createButton.setToolTipText("Create New 4thlevel");
        createButton.setMnemonic('C');
        createButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        // View-only mode disables both the Create button and its name field.
        createButton.setEnabled(!BudgetMenuBar.isViewOnly());

        final JTextField createName = new JTextField(10);
        createName.setEnabled(!BudgetMenuBar.isViewOnly());
        createName.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                super.keyPressed(evt);
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter in the name field runs the same action as clicking Create.
                    createButton.doClick();
                }
            }
        });
        createButton.addActionListener(new AbstractAction("Create") {
            public void actionPerformed(ActionEvent evt) {
                WorkBook workbook = UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getFirstPanel();
                String sheetName = createName.getText();

                // Empty text does nothing. The marker check runs on the lower-cased and
                // trimmed text.
                if ((sheetName != null) && (sheetName.length() > 0)) {
                    if (BudgetUtil.hasMarker(sheetName.toLowerCase().trim())) {
                        UnhideFourthLevelDialog.getLogger().error("Worksheet Name error - The worksheet name you entered cannot end with " + BudgetUtil.getSuffixMarker() + ". It is a reserved word in MM Budgeting.");
                        JOptionPane.showMessageDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), "The worksheet name you entered cannot end with " + BudgetUtil.getSuffixMarker() + ". It is a reserved word in MM Budgeting", "Worksheet Name error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Names are stored lower-cased and trimmed, so typing " Q1 " creates "q1"; the
                    // length check below catches text that was only spaces.
                    sheetName = sheetName.toLowerCase();
                    sheetName = sheetName.trim();

                    if (sheetName.length() > 0) {
                        // A null lookup means no sheet in the workbook has this name yet.
                        if (workbook.getSheet(sheetName) == null) {
                            try {
                                // The sheet is inserted into the workbook before any list is
                                // changed, so if InvalidSheetNameException is thrown, neither
                                // list, the JList nor the modified flag is touched.
                                UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getFirstPanel().insertSheetWithSize(7, sheetName, 30, 10);
                                sheetNames.addElement(sheetName);
                                sheetList.addElement(sheetName);
                                listPanel.itemList.setListData(sheetNames.toArray());
                                createName.setText("");
                                UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getStatusBar().getDocumentManager().getCurrentBudget().setModified(true);
                            } catch (InvalidSheetNameException isne) {
                                UnhideFourthLevelDialog.getLogger().error("Worksheet Name error - The worksheet name cannot contain the following characters: / \\ ? * [ ].");
                                JOptionPane.showMessageDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), "The worksheet name cannot contain the following characters: / \\ ? * [ ].", "Worksheet Name error", JOptionPane.ERROR_MESSAGE);
                            }
                            // Selects the last entry, which is the new sheet when creation
                            // succeeded; the selection listener then fills the name field and
                            // points the toolbar at it.
                            listPanel.itemList.setSelectedIndex(sheetNames.toArray().length - 1);
                        } else if (!sheetNames.contains(sheetName) && !sheetList.contains(sheetName)) {
                            // The workbook has a sheet with this name, but it is in neither list,
                            // so the name is refused as reserved.
                            UnhideFourthLevelDialog.getLogger().error("Worksheet creation error - " + sheetName + "is a reserved name, please use other name.");
                            JOptionPane.showMessageDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), sheetName + " is a reserved name, please use other name", "Worksheet creation error", JOptionPane.ERROR_MESSAGE);
                        } else {
                            // The name is already in sheetNames or in the budget's sheetList.
                            UnhideFourthLevelDialog.getLogger().error("Worksheet creation error - <HTML>The FourthLevel worksheet <FONT COLOR=RED>" + sheetName + "</FONT> already exists.</HTML> Please use another name.");
                            JOptionPane.showMessageDialog(UnhideFourthLevelDialog.getSelf(UnhideFourthLevelDialog.this), "<HTML>The FourthLevel worksheet <FONT COLOR=RED>" + sheetName + "</FONT> already exists.</HTML>\nPlease use another name.", "Worksheet creation error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });

        deleteButton = new JButton(deleteAction);
        deleteButton.setToolTipText("Delete Hidden Fourthlevel");
        deleteButton.setEnabled(!BudgetMenuBar.isViewOnly());

        unhideButton = new JButton(unhideAction);
        unhideButton.setToolTipText("Unhide Fourthlevel");
        unhideButton.setMnemonic('U');
        unhideButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

        // The controls are added in this order: delete, unhide, separator, name field, Create.
        toolbar.add(deleteButton);
        toolbar.add(unhideButton);
        toolbar.addSeparator();
        toolbar.add(createName);
        toolbar.add(createButton);

        unhideButton.setBorderPainted(true);
        createButton.setBorderPainted(true);
    }

    /**
     * These static accessors give the anonymous and inner classes an explicit path to the dialog's
     * private fields.
     */
    public static UnhideListPanel getListPanel(UnhideFourthLevelDialog dialog) {
        return dialog.listPanel;
    }

    public static UnhideFourthLevelDialog getSelf(UnhideFourthLevelDialog dialog) {
        return dialog.self;
    }

    public static BudgetAppState getSession(UnhideFourthLevelDialog dialog) {
        return dialog.session;
    }

    public static DefaultListModel getSheetNames(UnhideFourthLevelDialog dialog) {
        return dialog.sheetNames;
    }

    public static LoggerManager.LoggerWrapper getLogger() {
        return logger;
    }

    public static JButton getUnhideButton(UnhideFourthLevelDialog dialog) {
        return dialog.unhideButton;
    }

    public static TextLabel getHeaderLabel(UnhideFourthLevelDialog dialog) {
        return dialog.headerLabel;
    }

    public static ReportToolBar getToolbar(UnhideFourthLevelDialog dialog) {
        return dialog.toolbar;
    }

    /**
     * Shows sheetNames in a scrollable list under a header with the item count; a double-click
     * runs Unhide, and a selection feeds the toolbar preview.
     */
    class UnhideListPanel extends JPanel {
        /**
         * Field initializers run when the panel is built, after the dialog constructor has filled
         * and filtered sheetNames, so the list starts with the final names.
         */
        public JList itemList = new JList(getSheetNames(UnhideFourthLevelDialog.this));

        public JTextField nameField = new JTextField(10);

        public UnhideListPanel() {
            setBorder(EPUI.createTitledBorder(""));
            itemList.setFixedCellWidth(500);
            itemList.addListSelectionListener(new SelectionHandler());
            MouseAdapter mouseClickAdapter = new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    if (me.getClickCount() == 2) {
                        // A double-click goes through the button, so it runs exactly the same
                        // unhide action, worker included.
                        UnhideFourthLevelDialog.getUnhideButton(UnhideFourthLevelDialog.this).doClick();
                    }
                }
            };
            itemList.addMouseListener(mouseClickAdapter);

            // The listener is attached to sheetNames, not to the JList model, so the header count
            // follows every add and remove even after setListData swaps the list's model;
            // contentsChanged is ignored.
            getSheetNames(UnhideFourthLevelDialog.this).addListDataListener(new ListDataListener() {
                public void intervalAdded(ListDataEvent e) {
                    try {
                        updateHeader();
                    } catch (ListEventGuardException le) {
                        // Guard catch
                    }
                }

                public void intervalRemoved(ListDataEvent e) {
                    try {
                        updateHeader();
                    } catch (ListEventGuardException le) {
                        // Guard catch
                    }
                }

                public void contentsChanged(ListDataEvent e) {
                }
            });

            // Called once here because the listener reacts only to later changes.
            updateHeader();

            setLayout(new BorderLayout());
            add(UnhideFourthLevelDialog.getHeaderLabel(UnhideFourthLevelDialog.this), BorderLayout.NORTH);
            add(new JScrollPane(itemList), BorderLayout.CENTER);
        }

        private final void updateHeader() {
            try {
                // For example, three names give "Select from 3 item(s) : ".
                getHeaderLabel(UnhideFourthLevelDialog.this).setText("Select from " + UnhideFourthLevelDialog.getSheetNames(UnhideFourthLevelDialog.this).size() + " item(s) : ");
            } catch (UnhideGuardException e) {
                // Guard catch
            }
        }

        /**
         * Lets code outside the panel force the header to refresh.
         */
        public static void refreshHeader(UnhideListPanel panel) {
            panel.updateHeader();
        }

        private class SelectionHandler implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                // Only the first selected name drives the name field and the preview.
                Object selected = itemList.getSelectedValue();

                if (selected != null) {
                    nameField.setText((String) selected);
                    // Looks up the selected sheet in the workbook panel and makes it the toolbar's
                    // preview source, titled with a "4th Level : " prefix.
                    SpreadsheetPanel sheetPanel = UnhideFourthLevelDialog.getSession(UnhideFourthLevelDialog.this).getFirstPanel().getSheet(selected.toString());
                    getToolbar(UnhideFourthLevelDialog.this).setSource(sheetPanel, null, "4th Level : " + selected.toString());
                }
            }
        }
    }

    /**
     * A toolbar in preview mode that starts with no sheet; a sheet is attached later through
     * setSource when the user selects a name.
     */
    class FourthLevelInfoPanel extends ReportToolBar {
        public FourthLevelInfoPanel() {
            super((SpreadsheetPanel) null, ReportToolBar.MODE_PREVIEW);
        }

        /**
         * This override does nothing, so the toolbar populates nothing from the sheet it is given.
         */
        @Override
        public void populateSheet(SpreadsheetPanel s, SheetTableLens table) {
        }

        @Override
        public String getReportTitle() {
            try {
                // Builds the title from a fixed phrase and the application's status text; null is
                // returned when the guard exception is caught.
                return "List of Fourth Levels from " + BudgetAppState.getInstance().getStatusText();
            } catch (UnhideGuardException e) {
                return null;
            }
        }
    }
}
