package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog for selecting the groups included in or excluded from a charge.
 */
public class SelectionDialog extends JDialog {
    /**
     * Model from which this dialog was invoked.
     */
    private ContractualChargeDialog sourceModel;

    /**
     * Handler for window events.
     */
    private WindowCloser windowHandler;

    /**
     * Table of available groups.
     */
    private GroupPanel groupPanel;

    /**
     * Button bar.
     */
    private ButtonPanel buttonPanel;

    /**
     * Name shown in the dialog title.
     */
    private String contextName;

    /**
     * Minimum width of this dialog.
     */
    private static final int MIN_WIDTH = 238;


    /**
     * Creates a new <code>SelectionDialog</code> instance.<br>
     * A group selection dialog should always be modal.
     *
     * @param parent      window which is parent to this dialog.
     * @param contextName name shown in the dialog title.
     * @param sourceModel model from which this dialog was invoked.
     */
    public SelectionDialog(JFrame parent, String contextName, ContractualChargeDialog sourceModel) {
        // The title starts empty and is filled in by updateTitles once the group panel exists.
        super(parent, "", true);

        this.setLocation(100, 100);
        this.setResizable(true);
        // 0 is DO_NOTHING_ON_CLOSE. The window close button therefore acts only through
        // WindowCloser, which checks the cancel button first.
        this.setDefaultCloseOperation(0);
        // sourceModel must be assigned before the GroupPanel is built, because its constructor
        // calls loadGroups, which reads the model's charges.
        this.sourceModel = sourceModel;
        this.contextName = contextName;
        this.groupPanel = new GroupPanel();
        this.buttonPanel = new ButtonPanel();

        Container content = this.getContentPane();
        JPanel editPanel = new JPanel();
        editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.Y_AXIS));
        editPanel.add(this.groupPanel);
        editPanel.add(this.buttonPanel);
        content.add(editPanel);
        this.windowHandler = new WindowCloser();
        this.addWindowListener(windowHandler);
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // A width under MIN_WIDTH is raised back to it while the height is kept. There is
                // no upper bound.
                if (e.getComponent().getSize().width < MIN_WIDTH) {
                    SelectionDialog.this.setSize(MIN_WIDTH, e.getComponent().getSize().height);
                }
            }
        });
        // A ContractualCharge source gets the excluded wording, and any other charge gets the
        // included wording.
        this.updateTitles(sourceModel.getCharge() instanceof ContractualCharge);
    }


    /**
     * Updates this window's title based on whether the source of actions is an
     * included or excluded calculation.
     *
     * @param excluded true if this dialog should operate on an excluded calculation,
     *                 false if it should operate on an included calculation.
     */
    private final void updateTitles(boolean excluded) {
        try {
            if (excluded) {
                // Relies on the group panel's border being a TitledBorder, as set in GroupPanel.
                this.setTitle("Select excluded group/s for " + this.contextName);
                ((TitledBorder) this.groupPanel.getBorder()).setTitle("Select group/s for excluded amount");
            } else {
                this.setTitle("Select included group/s for " + this.contextName);
                ((TitledBorder) this.groupPanel.getBorder()).setTitle("Select group/s for included amount");
            }
        }
        catch (UiException2 ex) {
            ;
        }
    }


    /**
     * Calls <code>close</code>.
     */
    private final void dismiss() {
        this.close();
    }


    /**
     * Closes this dialog window.
     */
    private final void close() {
        try {
            // The window listener is removed before disposing, so WindowCloser gets no events from
            // the disposed dialog.
            this.removeWindowListener(this.windowHandler);
            this.dispose();
        }
        catch (UiException2 ex) {
            ;
        }
    }

    /**
     * Action listener for the OK button.
     */
    class OkListener implements ActionListener {
        /**
         * Default constructor for class.
         */
        public OkListener() {
        }


        /**
         * Adds selected group to appropriate budget calculation.
         *
         * @param e event which occurred in presentation window.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                // The model is marked modified first, even if nothing is selected.
                SelectionDialog.this.sourceModel.setModified(true);

                int[] selectedIndices = SelectionDialog.this.groupPanel.groupList.getSelectedIndices();

                if (BudgetAppState.getInstance().getStatusBar().model.getCurrentBudget().getCharges() == null) {
                    new SparseObjectArray();
                }

                BudgetItem paySource = SelectionDialog.this.sourceModel.getCharge();
                // An existing group set is changed in place, so groups chosen earlier stay set and
                // the new selection is added to them.
                java.util.BitSet exclusions = SelectionDialog.this.sourceModel.getCharges().collectGroupIds();
                java.util.ArrayList sum = null;

                if (exclusions == null) {
                    exclusions = new java.util.BitSet();
                }

                for (int i = 0; i < selectedIndices.length; i++) {
                    // Each row's count holds the account index given in loadGroups, so that index
                    // is the bit that gets set.
                    exclusions.set(((SummaryLine) SelectionDialog.this.groupPanel.items.get(
                            selectedIndices[i])).getCount());
                    // With no rows selected, setExcludedGroups is never called, yet the groups are
                    // still collected and applied below.
                    paySource.setExcludedGroups(exclusions);
                }

                // Items are collected from the charge after its groups are set, and the result
                // goes to applyGroups before the dialog closes.
                sum = BudgetCalculator.collectItems(paySource);

                SelectionDialog.this.sourceModel.getCharges().loadRows(paySource, sum);
                SelectionDialog.this.close();
            }
            catch (UiException2 ex) {
                ;
            }
        }
    }

    /**
     * Action listener for the cancel button.
     */
    class CancelListener implements ActionListener {
        /**
         * Default constructor for class.
         */
        public CancelListener() {
        }


        /**
         * Closes and disposes of this dialog window.
         *
         * @param e event which occurred in presentation window.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                SelectionDialog.this.dismiss();
            }
            catch (UiException2 ex) {
                ;
            }
        }
    }

    /**
     * Push buttons for this dialog window.
     */
    class ButtonPanel extends ButtonBarPanel {
        /**
         * Default constructor for class.
         */
        public ButtonPanel() {
            super();

            // cancelButton and okButton come from ButtonBarPanel and must exist when this runs.
            this.cancelButton.addActionListener(new CancelListener());
            this.okButton.addActionListener(new OkListener());
        }
    }


    /**
     * Custom list renderer.
     */
    private class ItemCellRenderer implements ListCellRenderer {
        /**
         * Default constructor for class.
         */
        private ItemCellRenderer() {
        }


        /**
         * Gets little panel to render the contents of a group.
         *
         * @param list         list which will contain renderable component.
         * @param value        value associated with renderable component.
         * @param index        index of row to render.
         * @param isSelected   true if row is selected.
         * @param cellHasFocus true if row is focused.
         * @return calculated component to be rendered.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            try {
                Color background = null;

                if (isSelected) {
                    background = Color.LIGHT_GRAY;
                } else {
                    background = Color.WHITE;
                }

                // A new panel is built for every cell rendered.
                JPanel pan = new JPanel();

                pan.setBackground(background);

                Box row = new Box(BoxLayout.X_AXIS);
                SummaryLine hp = (SummaryLine) value;

                row.add(new JLabel(hp.getDescription()));
                row.add(Box.createHorizontalStrut(3));
                // The code part is shown only when present, prefixed by a dash.
                row.add(new JLabel((hp.getCode() != null) ? "- " + hp.getCode() : ""));
                row.add(Box.createHorizontalGlue());
                row.add(Box.createHorizontalStrut(25));
                // The amount is rounded to a whole number, e.g. 12.5 shows as 13.
                row.add(new JLabel(Long.toString(Math.round(hp.getAmount()))));
                row.add(Box.createHorizontalStrut(5));

                pan.setLayout(new BorderLayout());
                pan.add(row, BorderLayout.NORTH);

                return pan;
            }
            catch (UiException2 ex) {
                return null;
            }
        }
    }

    /**
     * List of applicable calculation items.
     */
    class GroupPanel extends JPanel {
        /**
         * List component of this panel.
         */
        private JList groupList = new JList();

        /**
         * Available calculation items.
         */
        public Vector items;


        /**
         * Creates a new <code>SelectionDialog.GroupPanel</code> instance.
         */
        public GroupPanel() {
            super();

            this.groupList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            JScrollPane scroller = new JScrollPane(this.groupList);

            this.setBorder(EPUI.createTitledBorder(""));
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.add(this.createHeader());
            this.add(scroller);
            this.loadGroups();
        }


        /**
         * Gets panel holding the column header labels.<br>
         * As column names are pretty much standardized for this register, they
         * are hard-coded.
         *
         * @return completely set up calculation item header panel.
         */
        private final JPanel createHeader() {
            try {
                JPanel header = new JPanel();
                TextLabel lab = null;

                header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));

                lab = new TextLabel("Name - Description");

                header.add(lab);

                lab = new TextLabel("Active Total");

                header.add(Box.createHorizontalStrut(50));
                header.add(Box.createHorizontalGlue());
                header.add(lab);

                return header;
            }
            catch (UiException2 ex) {
                return null;
            }
        }


        /**
         * Populates list of available group items.
         */
        public void loadGroups() {
            // When the budget has no accounts, items stays null and the list stays empty.
            SparseObjectArray gps = BudgetAppState.getInstance().getStatusBar().model.getCurrentBudget().getGroups();

            if (gps != null) {
                new Vector();

                this.items = new Vector();

                Account2 g = null;
                SummaryLine hp = null;

                // Every slot up to the capacity is scanned because the sparse array may hold
                // nulls. Inactive accounts and accounts already in the charge are left out.
                for (int i = 0; i < gps.capacity(); i++) {
                    g = (Account2) gps.get(i);
                    if ((g != null) && g.isActive() && !SelectionDialog.this.sourceModel.getCharges().hasGroup(
                            g.getIndex())) {
                        hp = new SummaryLine();
                        hp.setDescription(g.getName());
                        hp.setCode(g.describe());
                        hp.setCount(g.getIndex());
                        // The active total shown in the list is the balance plus total2.
                        hp.setAmount(g.getBalance() + g.getAmountsTotal());
                        this.items.add(hp);
                    }
                }

                this.groupList.setListData(this.items);
                this.groupList.setCellRenderer(new ItemCellRenderer());
            }
        }


        /**
         * Gets the blanks needed to pad a string to a minimum column width.
         *
         * @param tag  string to operate on.
         * @param size minimum number of characters to use.
         * @return padding blanks for the input.
         */
        private final String padString(String tag, int size) {
            // Returns only the padding, not the tag. "abc" with size 5 gives two blanks, and a tag
            // of size characters or more gives "".
            String result = "";

            if (tag.length() < size) {
                int len = size - tag.length();

                for (int i = 0; i < len; i++) {
                    result = result.concat(" ");
                }
            }

            return result;
        }
    }

    /**
     * Specializes actions taken on events of interest on this window.
     */
    class WindowCloser extends WindowAdapter {
        /**
         * Default constructor for class.
         */
        public WindowCloser() {
            super();
        }


        /**
         * No implementation for this method.
         *
         * @param e event which occurred in presentation window.
         */
        public void windowOpened(WindowEvent e) {
        }


        /**
         * Disposes of this window if the cancel button is enabled.
         *
         * @param e event which occurred in presentation window.
         */
        public void windowClosing(WindowEvent e) {
            // Closing from the title bar is ignored while the cancel button is disabled.
            if (SelectionDialog.this.buttonPanel.cancelButton.isEnabled()) {
                SelectionDialog.this.dismiss();
            }
        }
    }
}
