/*
 * Builds one application-wide library dialog whose side panel lists the entry names of the library
 * chosen through the base dialog, with three button actions that change either that library or the
 * current budget. Choosing a library goes through onLibrarySelected, which stores it and calls
 * load. Both load and every list selection change call updateActions to enable the buttons. The
 * row index of the list is used directly as the index into library.getEntries(), so the model and
 * the library's entry order must match. Insert and delete end by writing the library through
 * saveLibrary, while extract changes only the budget and then refreshes and recalculates.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The library manager: creates, opens and deletes the budget library files, and lists the entries
 * of the selected library. Insert Data stores the setup data and categories of the current budget
 * in the library, Extract Data copies an entry into the current budget, Delete Extract removes it.
 */
public class LibraryManagerDialog extends LibraryDialog<FileBudgetLibrary> {
    /**
     * These full labels are both the NAME values of the actions and the keys getAction matches, so
     * changing one changes the button text and the lookup name together.
     */
    public static final String INSERT_DATA_LABEL = "Insert Data";
    public static final String EXTRACT_DATA_LABEL = "Extract Data";
    public static final String DELETE_EXTRACT_LABEL = "Delete Extract";

    /** The single dialog of the application, or null. */
    private static LibraryManagerDialog instance = null;

    // The side panel and the actions are built by createSidePanel, which the base constructor
    // calls, so these fields have no initializers.
    private FileBudgetLibrary library;
    /**
     * Holds the entry names in the same order as library.getEntries(), which getSelectedEntry
     * relies on when it maps a row to an entry.
     */
    private DefaultListModel entryModel;
    private JList entryList;
    private ButtonAction insertAction;
    private ButtonAction extractAction;
    private ButtonAction deleteExtractAction;

    /**
     * Returns the dialog of the application, building it when create is true.
     */
    public static LibraryManagerDialog getInstance(boolean create) {
        // With create false, null is returned while no dialog exists; dispose resets the field so
        // that the next call with create true builds a fresh dialog.
        if (instance == null && create) {
            instance = new LibraryManagerDialog(BudgetAppState.getInstance().getMainFrame(),
                    BudgetLibraryCollection.getInstance());
        }
        return instance;
    }

    public LibraryManagerDialog(JFrame frame, LibraryCollection<FileBudgetLibrary> collection) {
        super(frame, collection);
        setTitle("Library Manager");
    }

    @Override
    public void dispose() {
        // Clearing instance after disposing keeps getInstance from handing out a closed dialog.
        super.dispose();
        instance = null;
    }

    @Override
    public Container createSidePanel() {
        entryModel = new DefaultListModel();
        entryList = new JList(entryModel);
        // Single selection keeps getSelectedIndex pointing at the one chosen entry.
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each selection change re-runs updateActions, so Extract and Delete follow the chosen
        // row.
        entryList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateActions();
            }
        });
        insertAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                insertData();
            }
        };
        insertAction.putValue(ButtonAction.NAME, INSERT_DATA_LABEL);
        insertAction.putValue(ButtonAction.SHORT_NAME, "Insert");
        extractAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                extractData();
            }
        };
        extractAction.putValue(ButtonAction.NAME, EXTRACT_DATA_LABEL);
        extractAction.putValue(ButtonAction.SHORT_NAME, "Extract");
        deleteExtractAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                deleteExtract();
            }
        };
        deleteExtractAction.putValue(ButtonAction.NAME, DELETE_EXTRACT_LABEL);
        deleteExtractAction.putValue(ButtonAction.SHORT_NAME, "Delete");

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Entries"), BorderLayout.NORTH);
        panel.add(new JScrollPane(entryList), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Returns the three buttons in the order Insert, Extract, Delete.
     */
    @Override
    public List<Object> save() {
        List<Object> components = new ArrayList<Object>();
        components.add(createButton(insertAction));
        components.add(createButton(extractAction));
        components.add(createButton(deleteExtractAction));
        return components;
    }

    /**
     * Any name other than the three labels falls through to the base dialog.
     */
    @Override
    public ButtonAction getAction(String name) {
        if (INSERT_DATA_LABEL.equals(name)) {
            return insertAction;
        } else if (EXTRACT_DATA_LABEL.equals(name)) {
            return extractAction;
        } else if (DELETE_EXTRACT_LABEL.equals(name)) {
            return deleteExtractAction;
        }
        return super.getAction(name);
    }

    @Override
    public void onLibrarySelected(FileBudgetLibrary library) {
        this.library = library;
        load();
    }

    /** Lists the entries of the selected library. */
    @Override
    public void load() {
        // Clearing first drops the previous library's names. With no library the list stays empty,
        // and all three actions end up disabled.
        entryModel.clear();
        if (library != null) {
            for (LibraryEntry entry : library.getEntries()) {
                entryModel.addElement(entry.getName());
            }
        }
        updateActions();
    }

    private LibraryEntry getSelectedEntry() {
        int index = entryList.getSelectedIndex();
        if (library == null || index < 0) {
            return null;
        }
        // The row index and the list position agree only while the library's entries are unchanged
        // since the last load.
        return library.getEntries().get(index);
    }

    private Report getBudget() {
        // A null report disables Insert and Extract in updateActions and makes insertData and
        // extractData return at once.
        return BudgetAppState.getInstance().getStatusBar().getDocumentManager().getReport();
    }

    private void updateActions() {
        // Insert needs a library and a budget, and Extract needs a selected entry and a budget.
        // Delete needs only a selected entry, since it touches the library alone.
        insertAction.setEnabled(library != null && getBudget() != null);
        extractAction.setEnabled(getSelectedEntry() != null && getBudget() != null);
        deleteExtractAction.setEnabled(getSelectedEntry() != null);
    }

    private void saveLibrary() {
        try {
            library.save();
        } catch (IOException e) {
            // A failed write is only reported; the entry added or removed before this call is not
            // reverted here.
            JOptionPane.showMessageDialog(this, "Couldn't save library \"" + library.getName() + "\".",
                    "Library Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds to the target the fringes, globals, groups, locations, sets and units of the source that
     * it has no entry of the same name for.
     */
    private static void copySetup(ProjectData source, ProjectData target) throws DuplicateElementException {
        // The fringe and group lists are walked up to their capacity and their null slots skipped,
        // while the other four kinds are read from map values. A DuplicateElementException stops
        // the copy at that element, and whatever was already added stays in the target.
        for (int i = 0; i < source.getFringeList().capacity(); i++) {
            if (source.getFringeList().get(i) != null) {
                target.addFringe((Fringe) source.getFringeList().get(i));
            }
        }
        for (Object global : source.getDefinedNameMap().values()) {
            target.addDefinedName((DefinedName) global);
        }
        for (int i = 0; i < source.getAccountList().capacity(); i++) {
            if (source.getAccountList().get(i) != null) {
                target.addAccount((Account2) source.getAccountList().get(i));
            }
        }
        for (Object location : source.getEntryMap().values()) {
            target.addEntry((LocationLineItemXml) location);
        }
        for (Object set : source.getActMap().values()) {
            target.addAct((SetLineItemData) set);
        }
        for (Object unit : source.getUnitMap().values()) {
            target.addUnit((UnitItem) unit);
        }
    }

    /**
     * Stores the setup data and the categories of the current budget in the selected library,
     * under a title asked for.
     */
    private void insertData() {
        Report budget = getBudget();
        if (library == null || budget == null) {
            return;
        }
        String title = JOptionPane.showInputDialog(this, "Title of the data:", INSERT_DATA_LABEL,
                JOptionPane.QUESTION_MESSAGE);
        // Null comes from Cancel. A blank title also ends without changing the library.
        if (title == null || title.trim().length() == 0) {
            return;
        }
        ArrayList categories = new ArrayList();
        for (Object o : budget.getCategories()) {
            // Only categories whose type isOver200 rejects are cloned. extractData uses the same
            // test to find the end of the ordinary categories.
            if (!BudgetLine.isOver200(((BudgetCategory) o).getType())) {
                categories.add(((BudgetCategory) o).clone());
            }
        }
        ProjectData setup = new ProjectData();
        // The entry is added only when the whole setup copied, so a duplicate leaves both the
        // library and its file untouched.
        try {
            copySetup(budget, setup);
            LibraryEntry entry = new LibraryEntry(categories, setup);
            entry.setTitle(title.trim());
            library.addEntry(entry);
        } catch (DuplicateElementException e) {
            return;
        }
        saveLibrary();
    }

    /**
     * Gives the current budget the setup data of the selected entry that it lacks, and copies the
     * entry's categories into it before its total rows.
     */
    private void extractData() {
        LibraryEntry entry = getSelectedEntry();
        Report budget = getBudget();
        if (entry == null || budget == null) {
            return;
        }
        try {
            // An entry without project data contributes only categories.
            if (entry.getProject() != null) {
                copySetup(entry.getProject(), budget);
            }
        } catch (DuplicateElementException e) {
            return;
        }
        ArrayList categories = budget.getCategories();
        // index ends at the first category whose type passes isOver200, or at the list size when
        // there is none. For example, types normal, normal, over-200 give index 2, so two entry
        // categories go to positions 2 and 3 and the over-200 row moves to 4.
        int index = 0;
        while (index < categories.size() && !BudgetLine.isOver200(((BudgetCategory) categories.get(index)).getType())) {
            index++;
        }
        for (Object o : entry.getFringePools()) {
            BudgetCategory category = (BudgetCategory) ((BudgetCategory) o).clone();
            // Each clone takes a new id from the budget, so it does not keep the id it had in the
            // library.
            category.setId(budget.getNextId());
            categories.add(index++, category);
        }
        // The budget is marked modified, then views are refreshed and totals recomputed, only
        // after the categories are in place.
        budget.setModified(true);
        BudgetDataManager.refreshAll();
        BudgetCalculator.recalculateAll();
    }

    /** Removes the selected entry from the selected library. */
    private void deleteExtract() {
        LibraryEntry entry = getSelectedEntry();
        if (entry == null) {
            return;
        }
        int res = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete \"" + entry.getName() + "\"?",
                "Delete Extract", JOptionPane.YES_NO_OPTION);
        // Only Yes removes the entry; No or closing the dialog leaves it.
        if (res == JOptionPane.YES_OPTION) {
            try {
                // A DuplicateElementException here returns without saving.
                library.removeEntry(entry);
            } catch (DuplicateElementException e) {
                return;
            }
            saveLibrary();
        }
    }
}
