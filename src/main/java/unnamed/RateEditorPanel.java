/*
 * Swing form that shows and edits one Rate: five text fields, a notes area, five combo boxes fed
 * from the ratebook's category lists, and a nested RateItemsPanel for the rate's lines. The
 * constructor builds the components and then lays them out. showRecord copies a record into the
 * widgets, fillRecord copies them back, and clearForm empties everything for a new entry.
 * Listeners on each category keep the combo boxes current. When not editable, the text fields,
 * notes area and combos are disabled, and the item panel is built without its entry form and
 * buttons.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class RateEditorPanel extends JPanel {
    /**
     * Supplies the combo choices, is observed for category changes, and is passed on to the item
     * panel.
     */
    public PaymasterRatebook model;

    // Rate component fields:
    public JTextField idField;
    public JTextField positionField;
    public JTextField occupationField;
    public JTextField localField;
    public JTextField departmentField;
    public JTextArea notesArea;
    public JComboBox localeCombo;
    public JComboBox typeCombo;
    public JComboBox unionCombo;
    public JComboBox deptCombo;
    public JComboBox occupationCombo;
    public JButton bookmarkButton;

    // Rate entries:
    public RateItemsPanel itemPanel;
    /**
     * Decides whether inputs start enabled and whether clearForm enables the id field again;
     * changing it later does not rebuild the fields.
     */
    public boolean editable;

    /**
     * Order matters: model and editable must be set before buildFields reads them, and itemPanel
     * must exist before layoutPage places it.
     */
    public RateEditorPanel(PaymasterRatebook model, boolean editable) {
        this.model = model;
        this.itemPanel = new RateItemsPanel(model, editable);
        this.editable = editable;

        buildFields();
        layoutPage();
    }


    /**
     * A null record leaves the form as it was. The id field is disabled once a record is shown, so
     * its key cannot be edited until clearForm runs.
     */
    public final void showRecord(Rate record) {
        if (record == null)
            return;

        this.idField.setText(record.getId());
        this.positionField.setText(record.getPosition());
        this.occupationField.setText(record.getOccupation());
        this.localField.setText(record.getLocal());
        this.notesArea.setText(record.getNotes());
        this.departmentField.setText(record.getPaymasterBm());

        // highlight the position field text:
        positionField.requestFocus();
        positionField.setSelectionStart(0);
        positionField.setSelectionEnd(positionField.getText().length());

        // Combos are not paired with same-named getters: unionCombo shows the dept, deptCombo the
        // location and occupationCombo the union. fillRecord writes them back with the same
        // pairing, so a change to one method must be mirrored in the other.
        this.localeCombo.setSelectedItem(record.getLocale());
        this.typeCombo.setSelectedItem(record.getType());
        this.unionCombo.setSelectedItem(record.getDept());
        this.deptCombo.setSelectedItem(record.getLocation());
        this.occupationCombo.setSelectedItem(record.getUnion());

        this.idField.setEnabled(false);

        // Passing items to the item panel also empties its entry form.
        if (itemPanel != null)
            itemPanel.setItems(record.copyLines());
    }


    /**
     * Writes every widget value into record through the getters below, including the id even when
     * its field is disabled. The lines come from the item panel's list in display order.
     */
    public final void fillRecord(Rate record) {
        try {
            record.setId(this.getId());
            record.setPosition(this.getPosition());
            record.setOccupation(this.getOccupation());
            record.setLocal(this.getLocal());
            record.setNotes(this.getNotes());
            record.setPaymasterBm(this.getDepartment());

            record.setLocale(this.getLocaleChoice());
            record.setType(this.getType());
            record.setDept(this.getUnion());
            record.setLocation(this.getDeptChoice());
            record.setUnion(this.getOccupationChoice());

            record.setLines(this.itemPanel.getItems());
        } catch (GenericFailure e) { }
    }


    /**
     * Focus goes to the id field, which is enabled again only for an editable panel, because
     * showRecord disabled it.
     */
    public final void clearForm() {
        this.idField.setText("");
        this.positionField.setText("");
        this.occupationField.setText("");
        this.localField.setText("");
        this.occupationField.setText("");
        this.notesArea.setText("");
        this.departmentField.setText("");

        if (editable)
            this.idField.setEnabled(true);
        this.idField.requestFocus();

        // Selecting null leaves each combo with no choice, so the matching getter returns null
        // until the user picks one.
        this.localeCombo.setSelectedItem(null);
        this.typeCombo.setSelectedItem(null);
        this.unionCombo.setSelectedItem(null);
        this.deptCombo.setSelectedItem(null);
        this.occupationCombo.setSelectedItem(null);

        itemPanel.clearAll();
    }


    // Field accessors:
    // ---------------------------------------------------

    public final void setId(String value) {
        try { this.idField.setText(value); } catch (GenericFailure e) { }
    }

    /**
     * The getters return the widget's current text; fillRecord reads the form through them.
     */
    public final String getId() {
        try { return this.idField.getText(); } catch (GenericFailure e) { return null; }
    }


    public final void setPosition(String value) {
        try { this.positionField.setText(value); } catch (GenericFailure e) { }
    }

    public final String getPosition() {
        try { return this.positionField.getText(); } catch (GenericFailure e) { return null; }
    }

    public final void setOccupation(String value) {
        try { this.occupationField.setText(value); } catch (GenericFailure e) { }
    }

    public final String getOccupation() {
        try { return this.occupationField.getText(); } catch (GenericFailure e) { return null; }
    }

    public final void setLocal(String value) {
        try { this.localField.setText(value); } catch (GenericFailure e) { }
    }

    public final String getLocal() {
        try { return this.localField.getText(); } catch (GenericFailure e) { return null; }
    }

    public final void setDepartment(String value) {
        try { this.departmentField.setText(value); } catch (GenericFailure e) { }
    }

    public final String getDepartment() {
        try { return this.departmentField.getText(); } catch (GenericFailure e) { return null; }
    }


    public final void setNotes(String value) {
        try { this.notesArea.setText(value); } catch (GenericFailure e) { }
    }

    /**
     * Outside code attaches the bookmark action here; the panel registers no listener on the
     * button and never disables it.
     */
    public final JButton getBookmarkButton() { return this.bookmarkButton; }

    public final String getNotes() {
        try { return this.notesArea.getText(); } catch (GenericFailure e) { return null; }
    }


    /**
     * The combo getters cast the selection to Subclass and return null when nothing is selected.
     */
    public final Subclass getLocaleChoice() {
        try { return (Subclass)this.localeCombo.getSelectedItem(); } catch (GenericFailure e) { return null; }
    }

    public final Subclass getType() {
        try { return (Subclass)this.typeCombo.getSelectedItem(); } catch (GenericFailure e) { return null; }
    }

    public final Subclass getUnion() {
        try { return (Subclass)this.unionCombo.getSelectedItem(); } catch (GenericFailure e) { return null; }
    }

    public final Subclass getDeptChoice() {
        try { return (Subclass)this.deptCombo.getSelectedItem(); } catch (GenericFailure e) { return null; }
    }

    public final Subclass getOccupationChoice() {
        try { return (Subclass)this.occupationCombo.getSelectedItem(); } catch (GenericFailure e) { return null; }
    }


    // Builder private methods:
    private void buildFields() {
        // Build fields:
        idField = new JTextField(10);
        positionField = new JTextField(10);
        localField = new JTextField(10);
        occupationField = new JTextField(10);
        departmentField = new JTextField(10);
        // Notes wrap at the area's width; layoutPage also turns off horizontal scrolling for them.
        notesArea = new JTextArea();
        notesArea.setLineWrap(true);

        // Each combo starts from its category's current subclasses, with the same pairing as
        // showRecord: unionCombo from depts, deptCombo from locations, occupationCombo from
        // unions.
        localeCombo = new JComboBox(this.model.getLocales().getSubclasses());
        typeCombo = new JComboBox(this.model.getTypes().getSubclasses());
        unionCombo = new JComboBox(this.model.getDepts().getSubclasses());
        deptCombo = new JComboBox(this.model.getLocations().getSubclasses());
        occupationCombo = new JComboBox(this.model.getUnions().getSubclasses());
        bookmarkButton = new JButton("bookmark");

        if (!this.editable) {
            this.idField.setEnabled(false);
            this.positionField.setEnabled(false);
            this.occupationField.setEnabled(false);
            this.localField.setEnabled(false);
            this.departmentField.setEnabled(false);
            this.notesArea.setEnabled(false);
            this.localeCombo.setEnabled(false);
            this.typeCombo.setEnabled(false);
            this.unionCombo.setEnabled(false);
            this.deptCombo.setEnabled(false);
            this.occupationCombo.setEnabled(false);
        }

        // Each updater observes the category that filled its combo; nothing in this class removes
        // these listeners from the model.
        this.model.getDepts().addListener(new ComboBoxUpdater(this.unionCombo));
        this.model.getLocales().addListener(new ComboBoxUpdater(this.localeCombo));
        this.model.getLocations().addListener(new ComboBoxUpdater(this.deptCombo));
        this.model.getTypes().addListener(new ComboBoxUpdater(this.typeCombo));
        this.model.getUnions().addListener(new ComboBoxUpdater(this.occupationCombo));
    }

    private void layoutPage() {
        // The notes area scrolls only vertically, inside a titled panel.
        JScrollPane jsp = new JScrollPane(notesArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout());
        notesPanel.setBorder(EPUI.createTitledBorder("Notes"));
        notesPanel.add(jsp, BorderLayout.CENTER);

        this.setBorder(EPUI.createTitledBorder("Rate"));

        // Two side-by-side halves, each a label column beside an input column above a large part:
        // the left sits above the notes panel, the right above the item panel. Labels pair with
        // inputs by position, so on the left the bookmark button sits beside departmentField,
        // "dept:" beside unionCombo and "union:" beside occupationCombo, and on the right
        // "location:" labels deptCombo. Reordering one column without the other shifts every
        // pairing below it.
        Column page = new Column(
            new Row(Row.spacer(10),
                new Column(
                    new Row(
                        new Column(Column.spacer(5),
                            new Part(new JLabel("id:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("occupation code:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(bookmarkButton).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("dept:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("union:")).setAnchor(Part.TOP_LEFT)),
                        Row.spacer(10),
                            new Column(Column.spacer(5),
                                new Part(idField).setFill(Part.HORIZONTAL),
                                Column.spacer(5),
                                new Part(occupationField).setFill(Part.HORIZONTAL).setAnchor(Part.TOP_LEFT),
                                Column.spacer(5),
                                new Part(departmentField).setFill(Part.HORIZONTAL).setAnchor(Part.TOP_LEFT),
                                Column.spacer(5),
                                new Part(unionCombo).setFill(Part.HORIZONTAL).setAnchor(Part.TOP_LEFT),
                                Column.spacer(5),
                                new Part(occupationCombo).setFill(Part.HORIZONTAL).setAnchor(Part.TOP_LEFT)),
                            Row.spacer(10)),
                    Column.spacer(5),
                        new Part(notesPanel).setFill(Part.BOTH).setAnchor(Part.TOP_LEFT)),
                Row.spacer(10),
                new Column(
                    new Row(
                        new Column(Column.spacer(5),
                            new Part(new JLabel("position:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("local:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("type:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("location:")).setAnchor(Part.TOP_LEFT),
                            Column.spacer(5),
                            new Part(new JLabel("locale")).setAnchor(Part.TOP_LEFT)),
                        Row.spacer(10),
                            new Column(Column.spacer(5),
                                new Part(positionField).setFill(Part.HORIZONTAL),
                                Column.spacer(5),
                                new Part(localField).setFill(Part.HORIZONTAL),
                                Column.spacer(5),
                                new Part(typeCombo).setFill(Part.HORIZONTAL),
                                Column.spacer(5),
                                new Part(deptCombo).setFill(Part.HORIZONTAL),
                                Column.spacer(5),
                                new Part(localeCombo).setFill(Part.HORIZONTAL).setAnchor(Part.TOP_LEFT)),
                            Row.spacer(10)),
                    Column.spacer(5),
                        new Part(itemPanel).setFill(Part.BOTH)),
                Row.ELASTIC),
            Column.ELASTIC);

        // Places the assembled layout into this panel; every component above must exist by this
        // point.
        page.makePanel(this);
        this.setVisible(true);
    }
}
