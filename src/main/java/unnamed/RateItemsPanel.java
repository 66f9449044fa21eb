/*
 * Shows a list of RateLine entries in a titled Swing panel and, when editable, adds an entry form
 * and a button bar for editing the list. Selecting a row loads it into the form and switches the
 * buttons to editing. Add appends a new entry built from the form, modify writes the form into the
 * selected entry, clear blanks the form and delete drops the selected row. Each action ends by
 * clearing the form and selection and setting the buttons idle. The three inner panels reach one
 * another through the outer fields, which stay null for the form and buttons in read-only mode.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RateItemsPanel extends JPanel {
    public PaymasterRatebook model;
    public ItemList listPanel;
    public EntryForm formPanel;
    public ButtonBar buttonBar;

    /**
     * Defaults to the editable layout with form and buttons.
     */
    public RateItemsPanel(PaymasterRatebook model) {
        this(model, true);
    }

    public RateItemsPanel(PaymasterRatebook model, boolean editable) {
        // Assigned before buildPanel because building the EntryForm reads model.getUnits() for the
        // units choices.
        this.model = model;
        buildPanel(editable);
    }

    public final JList getList() {
        try {
            return listPanel.getList();
        } catch (PanelException e) { return null; }
    }

    /**
     * Does nothing in read-only mode, where formPanel is null.
     */
    public final void showEntry(RateLine item) {
        if (formPanel != null)
            formPanel.showEntry(item);
    }

    /**
     * Replaces every row; ItemList.setItems also returns the buttons to idle when they exist.
     */
    public final void setItems(Object[] itemArray) {
        listPanel.setItems(itemArray);
        if (formPanel != null)
            formPanel.clearFields();
    }

    public final Object[] getItems() {
        try {
            return listPanel.getItems();
        } catch (PanelException e) { return null; }
    }

    public final void clearAll() {
        // Empties the list and, when editable, blanks the form, leaving the buttons as they were.
        listPanel.clearItems();
        if (formPanel != null)
            formPanel.clearFields();
    }

    // Builder private methods:
    private void buildPanel(boolean editable) {
        setBorder(EPUI.createTitledBorder("Rate Items"));
        this.setLayout(new BorderLayout());

        JPanel upper = new JPanel();
        upper.setLayout(new BorderLayout());
        listPanel = new ItemList();
        upper.add(listPanel, BorderLayout.CENTER);

        // Only this branch creates formPanel and buttonBar, which is why the public methods check
        // them for null.
        if (editable) {
            formPanel = new EntryForm();
            upper.add(formPanel, BorderLayout.SOUTH);
            buttonBar = new ButtonBar();
            // ButtonBar starts with every button disabled, so idle is applied right away to enable
            // add and clear.
            buttonBar.setIdle();
            add(buttonBar, BorderLayout.SOUTH);

            // Runs on every selection change, including when the selection is cleared by the
            // button handlers.
            listPanel.getList().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    try {
                        // The cast expects the list to hold RateLine objects; a cleared selection
                        // gives null, which blanks the form, yet the buttons still switch to
                        // editing, so each handler calls setIdle only after clearing the
                        // selection.
                        RateLine selected = (RateLine)listPanel.getList().getSelectedValue();
                        formPanel.showEntry(selected);
                        buttonBar.setEditing();
                    } catch (PanelException ex) { }
                }
            });
        }

        add(upper, BorderLayout.CENTER);
        this.setVisible(true);
    }


    // Item list panel: ---------------------------------------
    class ItemList extends JPanel {
        public JList list;

        public ItemList() {
            layoutList();
        }

        public final void layoutList() {
            try {
                setLayout(new BorderLayout());
                // The list sits in a scroll pane so long item lists stay reachable.
                list = new JList();

                add(new JScrollPane(list), BorderLayout.CENTER);
                setVisible(true);
            } catch (PanelException e) { }
        }

        public final JList getList() { return list; }

        public final void setItems(Object[] itemArray) {
            // Replaces the list contents with the given array.
            list.setListData(itemArray);
            if (buttonBar != null)
                buttonBar.setIdle();
        }

        public final Object[] getItems() {
            try {
                Object[] itemArray;
                ListModel model = list.getModel();
                // Copies the current entries into a new array, which is empty when the list is
                // empty.
                itemArray = new Object[model.getSize()];
                for (int i = 0; i < model.getSize(); i++) {
                    Object item = model.getElementAt(i);
                    itemArray[i] = item;
                }
                return itemArray;
            } catch (PanelException e) { return null; }
        }

        public final Object getSelected() {
            try {
                return list.getSelectedValue();
            } catch (PanelException e) { return null; }
        }

        public final void addItem(Object item) {
            try {
                ListModel model = list.getModel();
                // Rebuilds the list one entry longer with the new item last; 3 entries become 4,
                // with the new one at index 3.
                Object[] itemArray = new Object[model.getSize() + 1];
                for (int i = 0; i < model.getSize(); i++) {
                    Object dummy = model.getElementAt(i);
                    itemArray[i] = dummy;
                }
                itemArray[itemArray.length - 1] = item;
                list.setListData(itemArray);
            } catch (PanelException e) { }
        }

        /**
         * Builds an array one shorter that skips the selected index. For example, 4 entries with
         * index 1 selected keep 0, 2 and 3. With no row selected, nothing is removed.
         */
        public final void removeSelected() {
            try {
                int index = list.getSelectedIndex();
                if (index < 0)
                    return;
                ListModel model = list.getModel();
                // Reached only with a valid selection, so the list has at least one entry and the
                // new array is never negative in size.
                Object[] itemArray = new Object[model.getSize() - 1];
                int counter = 0;
                for (int i = 0; i < model.getSize(); i++)
                    if(i != index) {
                        Object dummy = model.getElementAt(i);
                        itemArray[counter++] = dummy;
                    }

                list.setListData(itemArray);
            } catch (PanelException e) { }
        }

        public final void clearItems() {
            try {
                list.setListData(new Object[] {});
            } catch (PanelException e) { }
        }

        public final void clearSelection() {
            try {
                list.clearSelection();
            } catch (PanelException e) { }
        }
    }


    // Entry form panel: ---------------------------
    class EntryForm extends JPanel {
        public JTextField dateField;
        public JTextField rateField;
        public JComboBox unitsCombo;

        public EntryForm() {
            layoutForm();
        }

        public final void layoutForm() {
            try {
                dateField = new JTextField(10);
                rateField = new JTextField(10);
                // Choices come from the model's unit subclasses at build time, and a
                // ComboBoxUpdater built around this combo box is added as a listener on the units.
                unitsCombo = new JComboBox(model.getUnits().getSubclasses());
                model.getUnits().addListener(new ComboBoxUpdater(unitsCombo));

                // Lays out two columns, labels anchored top-left and fields stretched
                // horizontally, with 5-unit gaps between rows and a 10-unit gap between the
                // columns.
                Row form = new Row(
                    new Column(Column.spacer(5),
                        new Part(new JLabel("date:")).setAnchor(Part.TOP_LEFT),
                        Column.spacer(5),
                        new Part(new JLabel("rate:")).setAnchor(Part.TOP_LEFT),
                        Column.spacer(5),
                        new Part(new JLabel("units:")).setAnchor(Part.TOP_LEFT)),
                    Row.spacer(10),
                    new Column(Column.spacer(5),
                        new Part(dateField).setFill(Part.HORIZONTAL),
                        Column.spacer(5),
                        new Part(rateField).setFill(Part.HORIZONTAL),
                        Column.spacer(5),
                        new Part(unitsCombo).setFill(Part.HORIZONTAL))
                );

                form.makePanel(this);
                this.setVisible(true);
            } catch (PanelException e) { }
        }

        public final void showEntry(RateLine item) {
            // A null entry blanks all three fields, which is how a cleared selection empties the
            // form.
            if (item == null) {
                setDate("");
                setRate("");
                setUnits(null);
            } else {
                setDate(item.getExdate());
                setRate(item.getRate());
                setUnits(item.getUnit());
            }
        }

        public final void setDate(String value) {
            try { dateField.setText(value); } catch (PanelException e) { }
        }

        public final void setRate(String value) {
            try { rateField.setText(value); } catch (PanelException e) { }
        }

        public final void setUnits(Subclass value) {
            try { unitsCombo.setSelectedItem(value); } catch (PanelException e) { }
        }

        /**
         * Writes the form values into the given object, so the entry the list already holds takes
         * the new values without the list being rebuilt.
         */
        public final void fillEntry(RateLine item) {
            try {
                item.setRate(getRate());
                item.setExdate(getDate());
                item.setUnit(getUnits());
            } catch (PanelException e) { }
        }

        public final RateLine getEntry() {
            try {
                // Builds a new entry from the form in the constructor's order of rate, date and
                // units.
                return new RateLine(getRate(), getDate(), getUnits());
            } catch (PanelException e) { return null; }
        }

        public final String getDate() {
            try {
                return dateField.getText();
            } catch (PanelException e) { return null; }
        }

        public final String getRate() {
            try {
                return rateField.getText();
            } catch (PanelException e) { return null; }
        }

        public final Subclass getUnits() {
            try {
                return (Subclass)unitsCombo.getSelectedItem();
            } catch (PanelException e) { return null; }
        }

        public final void clearFields() {
            try {
                rateField.setText("");
                dateField.setText("");
                // Selecting null leaves the units box with no choice shown.
                unitsCombo.setSelectedItem(null);
            } catch (PanelException e) { }
        }
    }


    // Button bar panel: ---------------------------
    class ButtonBar extends JPanel {
        public JButton addButton;
        public JButton modifyButton;
        public JButton clearButton;
        public JButton deleteButton;

        public ButtonBar() {
            buildButtons();
        }

        public final void buildButtons() {
            try {
                addButton = new JButton("add");
                // Appends an entry built from the current form values.
                addButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Add the entry to list:
                            RateLine item = formPanel.getEntry();
                            listPanel.addItem(item);
                            // Clearing the selection runs the list's selection listener, which
                            // switches to editing, so setIdle must come after it to leave the bar
                            // idle.
                            listPanel.clearSelection();
                            formPanel.clearFields();
                            setIdle();
                        } catch (ButtonException ex) { }
                    }
                });

                modifyButton = new JButton("modify");
                modifyButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Overlay the selected item entry:
                            RateLine selected = (RateLine)listPanel.getSelected();
                            // With no selection, nothing is written, and the form is still
                            // cleared.
                            if (selected != null)
                                formPanel.fillEntry(selected);
                            listPanel.clearSelection();
                            formPanel.clearFields();
                            setIdle();
                        } catch (ButtonException ex) { }
                    }
                });

                clearButton = new JButton("clear");
                clearButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            formPanel.clearFields();
                            listPanel.clearSelection();
                            setIdle();
                        } catch (ButtonException ex) { }
                    }
                });

                deleteButton = new JButton("delete");
                deleteButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Removes the selected row; with no row selected the list is
                            // unchanged.
                            listPanel.removeSelected();
                            formPanel.clearFields();
                            listPanel.clearSelection();
                            setIdle();
                        } catch (ButtonException ex) { }
                    }
                });

                add(addButton);
                add(modifyButton);
                add(clearButton);
                add(deleteButton);
                // Every button starts disabled; the outer builder calls setIdle right after
                // construction.
                addButton.setEnabled(false);
                modifyButton.setEnabled(false);
                clearButton.setEnabled(false);
                deleteButton.setEnabled(false);

                this.setVisible(true);
            } catch (PanelException e) { }
        }

        /**
         * Idle state: only add and clear work, since modify and delete need a selected row.
         */
        public final void setIdle() {
            try {
                addButton.setEnabled(true);
                modifyButton.setEnabled(false);
                clearButton.setEnabled(true);
                deleteButton.setEnabled(false);
            } catch (PanelException e) { }
        }

        /**
         * Editing state: a row is selected, so modify, clear and delete work and add is disabled.
         */
        public final void setEditing() {
            try {
                addButton.setEnabled(false);
                modifyButton.setEnabled(true);
                clearButton.setEnabled(true);
                deleteButton.setEnabled(true);
            } catch (PanelException e) { }
        }
    }

}
