package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPCaptureKeyStroke;
import com.bradania.ui.layout.Axis;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Row;
import com.bradania.ui.layout.Stretch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A parent class for library dialogs.
 *
 * @param <TLib> The type of the libraries managed by this dialog.
 */
public abstract class LibraryDialog<TLib extends BudgetLibrary>
extends JDialog {
    /**
     * These labels are also the names getAction accepts; any other name makes it return null.
     */
    public static final String NEW_LIBRARY_LABEL = "New Library File...";
    public static final String OPEN_LIBRARY_LABEL = "Open Library File...";
    public static final String CLOSE_LIBRARY_LABEL = "Close Library";
    public static final String DELETE_LIBRARY_LABEL = "Delete Library";
    private static final int GROUP_SPACER = 270;
    private static final int BUTTON_SPACER = 10;
    /**
     * These suffixes are appended to getSettingsKey() to form the three layout setting keys. For
     * example, the key "lib" stores "lib.sz", "lib.loc" and "lib.spl".
     */
    private static final String SIZE_KEY_SUFFIX = ".sz";
    private static final String LOCATION_KEY_SUFFIX = ".loc";
    private static final String DIVIDER_KEY_SUFFIX = ".spl";
    private CloseShortcut closeShortcut = null;
    //============== BEGIN LOGGING
  	private static LoggerManager.LoggerWrapper log;
  	static {
  		try {
  			log = LoggerManager.getInstance().getLogger (LibraryDialog.class.getName());
  		}
  		catch (LibraryException e) {
  		}
  	}
    //============== END LOGGING
    public LibraryDialog(JFrame frame, LibraryCollection<TLib> libraryManager) {
        // The order matters here. createToolbar must create deleteAction before
        // selectLibraryAt(-1) enables or disables it.
        super(frame);
    	log.debug("LibraryDialog(JFrame owner, LibraryManager<TLib> manager) is initialized.");
        updating = false;
        this.libraryManager = libraryManager;
        /* Create the listeners */
        settingsListener = new ChangeListener() {
            // Reloads the form when the selected library reports a change. Only the selected
            // library carries this listener.
            public void stateChanged(ChangeEvent e) {
                try {
                    load();
                } catch (LibraryException ex) {
                }
            }
        };
        // Follows the application's current section while the dialog is shown. It is added in show
        // and removed in hide.
        budgetListener = new SectionVisitor() {
            public void visit(SectionContainer section) {
                try {
                    setLibrarySource(section);
                } catch (LibraryException ex) {
                }
            }
        };
        // Fires on detail changes of the current source. It goes through refreshSource, so an
        // unchanged source only triggers getFile.
        sourceListener = new DetailListener() {
            public void onChange(SectionContainer source) {
                try {
                    LibraryDialog.applySource(
                    LibraryDialog.this, source);
                } catch (LibraryException ex) {
                }
            }
        };
        // Stores moves and resizes under the settings key. It is attached only in show when the
        // key is not null, so keyOf is set by the time it fires.
        boundsListener = new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                try {
                    LayoutSettings.getInstance().setPosition(LibraryDialog.
                            keyOf(
                            LibraryDialog.this) + LOCATION_KEY_SUFFIX,
                            getLocation());
                } catch (LibraryException ex) {
                }
            }

            public void componentResized(ComponentEvent e) {
                try {
                    LayoutSettings.getInstance().setSize(LibraryDialog.
                            keyOf(
                            LibraryDialog.this) + SIZE_KEY_SUFFIX,
                            getSize());
                } catch (LibraryException ex) {
                }
            }
        };
        // Stores the divider position. The new value of this property is an Integer, read here
        // through Number.
        dividerListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                try {
                    LayoutSettings.getInstance().setNumber(LibraryDialog.
                            keyOf(
                            LibraryDialog.this) + DIVIDER_KEY_SUFFIX,
                            ( (Number) e.getNewValue()).intValue());
                } catch (LibraryException ex) {
                }
            }
        };
        /* Create and register the list UI */

        libraryModel = new LibraryTableModel<TLib> ();
        // The libraries opened before the dialog, such as the default one, are listed open.
        for (TLib library : libraryManager.getLibraries()) {
            libraryModel.insertLibrary(library);
            libraryModel.setLibraryEnabled(library, true);
        }

        libraryTable = new LibraryTable(libraryModel);
        // createSidePanel and, later, onLibrarySelected are subclass hooks. They run inside this
        // base constructor, before any subclass field initializers.
        sidePanel = createSidePanel();
        /* Create the footer UI */
        Object footer = createToolbar();
        splitPane = new LibrarySplitPane(new JScrollPane(libraryTable),
                                         sidePanel);
        splitPane.setContinuousLayout(true);
        libraryTable.getSelectionModel().addListSelectionListener(new
                ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                try {
                    // Intermediate drag events are ignored. The table allows a single selection,
                    // so the minimum index is the selected row. An empty selection maps to -1.
                    if (!e.getValueIsAdjusting()) {
                        ListSelectionModel selectionModel =
                                (ListSelectionModel) e.getSource();
                        if (selectionModel.isSelectionEmpty()) {
                            /* Clear the selection */
                            selectIndex(LibraryDialog.this, -1);
                        } else {
                            selectIndex(LibraryDialog.this,
                                        selectionModel.getMinSelectionIndex());
                        }
                    }
                } catch (LibraryException ex) {
                }
            }
        });
        Column column = new Column(new Object[] {splitPane,
                                   footer});
        column.makePanel(getContentPane());
        // Receives open and close events from the library collection. It is registered only while
        // the dialog is shown.
        libraryEventListener = new EntryVisitor() {
            public void visit(LibraryElement element) {
                try {
                    LibraryDialog.handleLibraryEvent(
                    LibraryDialog.this, element);
                } catch (LibraryException ex) {
                }
            }
        };
        // Sizing happens before the initial selection. That selection reports null to
        // onLibrarySelected and disables delete.
        pack();
        selectLibraryAt( -1);
        // Closes the dialog on the keystroke looked up for LIBRARY_LIBRARY_MANAGER.
        closeShortcut = new CloseShortcut (this);
    }

    public void getCreator() {
    }

    /**
     * Called with the selected library, or with <code>null</code> when no
     * open library is selected.
     *
     * @param library the selected library or <code>null</code>.
     */
    public abstract void onLibrarySelected(TLib library);

    /**
     * Override this to create the side form panel.
     *
     * @return a panel component that will be placed on the right side of
     *   this dialog.
     */
    public abstract Container createSidePanel();

    /**
     * Override this to load values from the currently selected library.
     */
    public void load() {
    }

    /**
     * Get the key to be used for storing window bound settings. The key
     * can have any name that is unique. <code>null</code> can be returned
     * to disable window bound management.
     *
     * @return The key for window bound management or <code>null</code> to
     *   disable it.
     */
    public String getSettingsKey() {
        // The default is null, so bounds and divider position are neither restored nor saved
        // unless a subclass supplies a key.
        return null;
    }

    /**
     * Set the source section container and listen to its changes.
     *
     * @param sourceSection The source section from which data will be derived.
     */
    public void setLibrarySource(SectionContainer sourceSection) {
        // The old source is detached before switching, so at most one source notifies this dialog.
        // A null source leaves no listener attached, and getFile still runs.
        if (currentSource != null) {
            currentSource.removeListener(sourceListener);
        }
        currentSource = sourceSection;
        if (currentSource != null) {
            currentSource.addListener(sourceListener);
        }
        getFile();
    }

    /**
     * Convenience method for performing the set of operations that should
     * happen when the source section changes.
     *
     * @param sourceSection The new source section.
     */
    private final void refreshSource(SectionContainer sourceSection) {
        /* Register listener and update file */
        if (sourceSection != currentSource) {
            setLibrarySource(sourceSection);
        } else {
            getFile();
        }
    }

    /**
     * Override this to respond to changes of the library source section.
     */
    public void getFile() {
    }

    /**
     * Show the dialog, restoring its bounds from the settings.
     * <p></p>
     * This method is called every time the window is shown and this method uses
     * the settings key specified by <code>getSettingsKey()</code>.
     */
    public void show() {
        /* Update bounds and divider location from settings */
        settingsKey = getSettingsKey();
        // The key is read again on every show. Stored bounds are applied only when it is not null.
        if (settingsKey != null) {
            LayoutSettings settings = LayoutSettings.getInstance();
            Point pt = settings.getPosition(settingsKey + LOCATION_KEY_SUFFIX);
            if (pt != null) {
                setLocation(pt);
            }
            Dimension sz = settings.getSize(settingsKey + SIZE_KEY_SUFFIX);
            if (sz != null) {
                setSize(sz);
            }
            // -1 marks a missing value, so only a stored non-negative divider position is applied.
            double loc = settings.getNumber(settingsKey + DIVIDER_KEY_SUFFIX, -1);
            if (loc >= 0) {
                splitPane.setDividerLocation( (int) loc);
            }
            invalidate();
            // The persistence listeners are attached after the stored bounds are applied, and hide
            // removes them.
            addComponentListener(boundsListener);
            splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                                dividerListener);
        }
        // The library and section listeners are attached after showing and detached in hide, so a
        // hidden dialog ignores these events.
        super.show();
        if (selectedLibrary != null) {
            selectedLibrary.addChangeListener(settingsListener);
        }
        libraryManager.addLibraryListener(libraryEventListener);
        EPBudgeting budgeting = EPBudgeting.getInstance();
        budgeting.addListener(budgetListener);
        // Takes the section that is current at show time, because section changes while hidden
        // were not followed.
        setLibrarySource(budgeting.getActiveSheet());
    }

    /**
     * Hide the dialog.
     */
    public void hide() {
        // Removing listeners that were never added, as when the settings key is null, has no
        // effect.
        super.hide();
        removeComponentListener(boundsListener);
        splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                               dividerListener);
        if (selectedLibrary != null) {
            selectedLibrary.removeChangeListener(settingsListener);
        }
        libraryManager.removeLibraryListener(libraryEventListener);
        EPBudgeting.getInstance().removeListener(budgetListener);
    }

    /**
     * Override this to create custom components for the save section. The
     * components will be positioned b/w the previously created components
     * and the close button.
     *
     * @return The additional components to be added to the bottom ui.
     */
    public List<Object> save() {
        // Null or an empty list leaves the footer without the extra group and without the close
        // button.
        return null;
    }

    /**
     * Set whether this form is being updated.
     *
     * @param flag The updating flag.
     */
    public void setUpdating(boolean flag) {
        try {
            updating = flag;
        } catch (LibraryException ex) {
        }
    }

    /**
     * Check whether the form is being updated.
     *
     * @return <code>true</code> if being updated; otherwise, false.
     */
    public boolean fireStateChanged() {
        // Returns the flag stored by setUpdating.
        return updating;
    }

    public ButtonAction getAction(String name) {
        if (NEW_LIBRARY_LABEL.equals(name)) {
            return newAction;
        } else if (OPEN_LIBRARY_LABEL.equals(name)) {
            return openAction;
        } else if (CLOSE_LIBRARY_LABEL.equals(name)) {
            return closeAction;
        } else if (DELETE_LIBRARY_LABEL.equals(name)) {
            return deleteAction;
        }
        return null;
    }

    public SectionContainer getSource() {
        return currentSource;
    }

    /**
     * Shows a file open dialog and opens the selected library files.
     */
    private final void openLibraryFile() {
        try {
            // beforeFileChooser runs before the chooser is shown, so subclass setup applies to
            // this open dialog.
            FileChooser fileChooser = FileChooserFactory.getInstance().createChooser(this);
            /* Allow the subclass to do its setup */
            beforeFileChooser(fileChooser);
            /* Show dialog */
            fileChooser.showOpen();
            
            // Each existing file is opened with false as the second argument. A missing file shows
            // a message and reopens the chooser, and then the loop goes on with the remaining
            // files.
            for (File tempFile : fileChooser.getSelectedFiles()) {
            	if( tempFile.exists() ){
            		libraryManager.openLibrary(tempFile, false);
            	}
            	else{
            		JOptionPane.showMessageDialog(this, "File not found. Please check the file name and try again.");
            		openLibraryFile();
            	}
            }
        } catch (LibraryException ex) {
        }
    }
    /**Close the dialog*/
    private final void closeDialog(){
    	try{
    		// Both the close action and the close shortcut end here.
    		dispose();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * Shows a file save dialog and opens the chosen library files.
     */
    private final void addLibraryFiles() {
        try {
            // The save form of the chooser is used, with the afterFileChooser hook. Each chosen
            // file is then opened through the collection.
            FileChooser fileChooser = FileChooserFactory.getInstance().createChooser(this);
            /* Allow the subclass to do its setup */
            afterFileChooser(fileChooser);
            /* Show dialog */
            fileChooser.showSave();
            for (File file : fileChooser.getSelectedFiles()) {
                libraryManager.openLibrary(file, false);
            }
        } catch (LibraryException ex) {
        }
    }
    private final void deleteLibrary(){
    	log.info("deleteLibrary() method is called.");
		// This needs a selected library. The delete action is enabled only while one is selected
		// and deletable.
		int res = JOptionPane.showConfirmDialog (this,
									 "Are you sure you want to delete library \""
									 + selectedLibrary.getName() + "\"?",
									 "Library Deletion", JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
		    libraryManager.deleteLibrary(selectedLibrary);
		    // Clearing the selection fires the selection listener, which selects index -1 and
		    // reports null to the subclass.
		    libraryTable.clearSelection();
		}
    }
    /**
     * Select the library at the specified <code>index</code>.
     *
     * @param index the index of the library.
     */
    private final void selectLibraryAt(int index) {
        BudgetLibrary previous = selectedLibrary;
        // Only the selected library carries settingsListener, so the listener moves from the old
        // selection to the new one.
        if (selectedLibrary != null) {
            selectedLibrary.removeChangeListener(settingsListener);
        }
        if (index < 0) {
            selectedLibrary = null;
        } else {
            // index must be a valid row; rows are in library name order.
            selectedLibrary = (TLib) libraryModel.getEntry(index).library;
            selectedLibrary.addChangeListener(settingsListener);
        }
        // Delete is enabled only for a selected library that the collection reports as deletable.
        boolean enabled = (selectedLibrary != null &&
                           libraryManager.isDeletable(
                selectedLibrary));
        deleteAction.setEnabled(enabled);
        updateSelection();
    }

    /**
     * Create the toolbar row with the library action buttons.
     */
    private final Object createToolbar() {

        /* Create the new action */
        newAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    LibraryDialog.runNewLibrary(
                    LibraryDialog.this);
                } catch (LibraryException ex) {
                }
            }
        };
        newAction.putValue(ButtonAction.NAME, NEW_LIBRARY_LABEL);
        newAction.putValue(ButtonAction.SHORT_NAME, "New");

        /* Create the open action */
        openAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    LibraryDialog.runOpenLibrary(LibraryDialog.this);
                } catch (LibraryException ex) {
                }
            }
        };
        openAction.putValue(ButtonAction.NAME, OPEN_LIBRARY_LABEL);
        openAction.putValue(ButtonAction.SHORT_NAME, "Open");
        /* Create the close action */
        closeAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    LibraryDialog.runCloseLibrary(LibraryDialog.this);
                } catch (LibraryException ex) {
                }
            }
        };
        closeAction.putValue(ButtonAction.NAME, CLOSE_LIBRARY_LABEL);
        closeAction.putValue(ButtonAction.SHORT_NAME, "Close");
        /* Create the delete action */
        deleteAction = new ButtonAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                	log.info("Delete Library action is performed.");
                    LibraryDialog.runDeleteLibrary(
                    LibraryDialog.this);
                } catch (LibraryException ex) {
                }
            }
        };
        deleteAction.putValue(ButtonAction.NAME, DELETE_LIBRARY_LABEL);
        deleteAction.putValue(ButtonAction.SHORT_NAME, "Delete");
        // Buttons appear in the order New, Open, Delete, then any subclass components. Close
        // appears only when save() returns components.
        List<Object> components = new ArrayList<Object> ();
        components.add(createButton(newAction));
        components.add(createButton(openAction));
        components.add(createButton(deleteAction));
        /* Add additional components */
        List<Object> others = save();
        if (others != null && others.size() > 0) {
            components.add(Row.spacer(GROUP_SPACER));
            components.addAll(others);
            // BUTTON_SPACER * 18 gives a gap of 180 before Close. GROUP_SPACER puts a gap of 270
            // before the subclass group.
            components.add(Row.spacer(BUTTON_SPACER * 18));
            components.add(createButton(closeAction));
        }
        /* Add a spacer at the end for appearances */
        components.add(Row.spacer(BUTTON_SPACER));
        return new Row(components.toArray()).setStretch(Axis.VERTICAL,
                Stretch.NONE);
    }

    /**
     * Convenience method for building buttons.
     */
    public AbstractButton createButton(ButtonAction action) {
        try {
            // Buttons show only the short name and do not request focus when clicked. If building
            // the button throws LibraryException, null is returned.
            AbstractButton button = action.toButton(
                    ButtonStyle.SHORT_NAME_ONLY);
            button.setRequestFocusEnabled(false);
            return button;
        } catch (LibraryException ex) {
        }
        return null;
    }

    /**
     * Receives events from the library manager indicating when libraries have
     * been opened or closed.
     */
    private final void onLibraryEvent(LibraryElement event) {
        BudgetLibrary library = event.getLibrary();
        switch (event.getType()) {
        // OPENING adds the entry disabled and selects it. The library is reported as no selection
        // until OPENED enables it.
        case OPENING:
            /* Insert the library and select it */
            libraryModel.insertLibrary(library);
            libraryTable.selectRow(libraryModel.indexOf(library));
            break;
        case OPENED:
            /* Set the library enabled */
            libraryModel.setLibraryEnabled(library, true);
            break;
        // Both events remove the entry. Removing an absent library does nothing, so receiving both
        // is harmless.
        case CLOSING:
        case CLOSED:
            /* Remove the library */
            libraryModel.removeLibrary(library);
            // A removed library is no longer selected, so Delete cannot reach its file.
            if (library == selectedLibrary) {
                libraryTable.clearSelection();
            }
            break;
        }
        libraryTable.revalidate();
        libraryTable.repaint();
        /* Update the UI for the current selection if the selection is now current */
        if (library == selectedLibrary) {
            updateSelection();
        }
    }

    /**
     * Override this to update the file chooser as necessary.
     *
     * @param fileChooser the file chooser being used.
     */
    public void beforeFileChooser(FileChooser fileChooser) {
    }

    /**
     * Override this to update the file chooser as necessary.
     *
     * @param fileChooser the file chooser being used.
     */
    public void afterFileChooser(FileChooser fileChooser) {
    }

    /**
     * Update the selection for the UI in the following conditions:
     * <ul>
     * <li>The selection changes</li>
     * <li>The open/close status of any one of the libraries changes</li>
     * </ul>
     */
    private final void updateSelection() {
        /* Fire the event for the library */
        if (selectedLibrary == null ||
            !libraryModel.isLibraryEnabled(
                selectedLibrary)) {
            // A selected library whose entry is disabled or already removed is reported as null.
            onLibrarySelected(null);
        } else {
            onLibrarySelected(selectedLibrary);
        }
    }

    private class CloseShortcut
        extends EPCaptureKeyStroke {
        public CloseShortcut(Container container) {
            super(container,
                  AcceleratorManager.getInstance().lookupKeyStroke(
                          "LIBRARY_LIBRARY_MANAGER").getKeyCode(),
                  AcceleratorManager.getInstance().lookupKeyStroke(
                          "LIBRARY_LIBRARY_MANAGER").getModifiers());
        }

        public void captureKeyStroke(KeyEvent e) {
            try {
                LibraryDialog.runCloseLibrary(
                LibraryDialog.this);
            } catch (LibraryException ex) {
            }
        }
    }

    /**
     * Convenience method for applying new sources. This method will simply
     * call <code>setLibrarySource</code> or <code>getFile</code> based upon
     * whether the source has changed or not.
     *
     * @param dialog the dialog being modified.
     * @param source the new source section.
     */
    public static void applySource(LibraryDialog<? > dialog,
                                   SectionContainer source) {
        try {
            dialog.refreshSource(source);
        } catch (LibraryException ex) {
        }
    }

    public static String keyOf(LibraryDialog<? > dialog) {
        // This is null until show has run, and stays null when getSettingsKey() returns null.
        return dialog.settingsKey;
    }

    public static void selectIndex(LibraryDialog<? > dialog,
                                   int index) {
        try {
            dialog.selectLibraryAt(index);
        } catch (LibraryException ex) {
        }
    }

    public static void handleLibraryEvent(
        LibraryDialog<? > dialog, LibraryElement element) {
        try {
            dialog.onLibraryEvent(element);
        } catch (LibraryException ex) {
        }
    }
    /**
     * Method to add a new library.
     */
	public static void runNewLibrary(LibraryDialog<? > dialog) {
		dialog.addLibraryFiles();
	}
    /**
     * Method to open a library file.
     */
	public static void runOpenLibrary(LibraryDialog<? > dialog) {
		dialog.openLibraryFile();
	}
	/**
     * Method to close the dialog.
     */
	public static void runCloseLibrary(LibraryDialog<? > dialog) {
		dialog.closeDialog();
	}
	public static LoggerManager.LoggerWrapper getLog() {
		return log;
	}
	/**
     * Method to delete the selected library.
     */
	public static void runDeleteLibrary(LibraryDialog<? > dialog) {
		dialog.deleteLibrary();
	}



    private static class LibrarySplitPane
        extends JSplitPane {
        public LibrarySplitPane(Component a, Component b) {
            super(JSplitPane.HORIZONTAL_SPLIT, a, b);
        }
    }

    private static class LibraryTable
        extends JTable {
        public LibraryTable(LibraryTableModel model) {
            super(model);
            setDefaultRenderer(Object.class, new LibraryCellRenderer());
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setShowHorizontalLines(false);
            setShowVerticalLines(false);
        }

        /**
         * An index of -1, as indexOf returns for a missing library, leaves no row selected.
         */
        public void selectRow(int index) {
            clearSelection();
            if (index>=0) {
                setRowSelectionInterval(index, index);
            }
        }
    }

    private static class LibraryCellRenderer
        extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            try {
                //takes care of standard stuff like text and anchoring
                DefaultTableCellRenderer component = (DefaultTableCellRenderer)
                                                     super.
                                                     getTableCellRendererComponent(
                        table, value, isSelected, false/*hasFocus*/, row,
                        column);
               // Every value is a LibraryEntry from getValueAt. Disabled entries render greyed.
               LibraryEntry entry = (LibraryEntry) value;
                component.setText(entry.library.getName());
               component.setEnabled(entry.enabled);
                return component;
            } catch (LibraryException ex) {
            }
            return null;
        }
    }

    private static class LibraryTableModel<TLib extends BudgetLibrary>
        extends AbstractTableModel {
        /**
         * Entries are kept sorted by library name and matched by reference, not by equals.
         */
        private ArrayList<LibraryEntry<TLib>> libraries = new ArrayList<LibraryEntry<TLib>> ();

        public LibraryTableModel() {
        }

        public String getColumnName(int column) {
            return "Library";
        }

        public LibraryEntry getEntry(int index) {
            try {
                return libraries.get(index);
            } catch (LibraryException e) {
            }
            return null;
        }

        /**
         * Returns -1 when the library is not listed.
         */
        public int indexOf(TLib library) {
            try {
                for (int i = 0, count = libraries.size(); i < count; i++) {
                    LibraryEntry entry = libraries.get(i);
                    if (entry.library == library) {
                        return i;
                    }
                }
                return -1;
            } catch (LibraryException ex) {
            }
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                return getEntry(rowIndex);
            } catch (LibraryException ex) {
            }
            return null;
        }

        public int getRowCount() {
            try {
                return libraries.size();
            } catch (LibraryException ex) {
            }
            return 0;
        }

        public int getColumnCount() {
            return 1;
        }

        public void insertLibrary(TLib library) {
            try {
                // The loop skips past names less than or equal to the new one, so equal names keep
                // insertion order. For example, with A and C listed, inserting B gives index 1,
                // and inserting another A also gives 1, after the existing A.
                int index = 0;
                /* Find the sorted position by name */
                for (int count = libraries.size();
                       index < count &&
                       (libraries.get(index).library.getName().compareTo(library.
            getName()) <= 0); index++) {
                    ;
                }
                libraries.add(index, new LibraryEntry(library));
            } catch (LibraryException ex) {
            }
        }

        /**
         * Only the first entry holding this exact library changes. An unknown library is ignored.
         */
        public void setLibraryEnabled(TLib library, boolean flag) {
            try {
                for (int i = 0, count = libraries.size(); i < count; i++) {
                    LibraryEntry entry = libraries.get(i);
                    if (entry.library == library) {
                        entry.enabled = flag;
                        break;
                    }
                }
            } catch (LibraryException ex) {
            }
        }

        /**
         * An unknown library counts as disabled.
         */
        public boolean isLibraryEnabled(TLib library) {
            try {
                for (int i = 0, count = libraries.size(); i < count; i++) {
                    LibraryEntry entry = libraries.get(i);
                    if (entry.library == library) {
                        return entry.enabled;
                    }
                }
                return false;
            } catch (LibraryException ex) {
            }
            return false;
        }

        public void removeLibrary(TLib library) {
            try {
                for (int i = 0, count = libraries.size(); i < count; i++) {
                    if (libraries.get(i).library == library) {

                        /* Remove the library */
                        libraries.remove(i);
                        break;
                    }
                }
            } catch (LibraryException ex) {
            }
        }
    }

    private static class LibraryEntry<TLib extends BudgetLibrary> {
        public final TLib library;
        public boolean enabled;

        public LibraryEntry(TLib library) {
            this.library = library;
            // New entries start disabled until the OPENED event arrives.
            enabled = false;
        }
    }

    private LibraryTable libraryTable;
    private LibraryTableModel libraryModel;
    private ButtonAction newAction;
    private ButtonAction openAction;
    private ButtonAction closeAction;
    private ButtonAction deleteAction;
    private LibraryCollection<TLib> libraryManager;
    private TLib selectedLibrary;
    private boolean updating;
    private EntryVisitor libraryEventListener;
    private Container sidePanel;
    private ChangeListener settingsListener;
    private SectionContainer currentSource;
    private SectionVisitor budgetListener;
    private DetailListener sourceListener;
    private PropertyChangeListener dividerListener;
    private ComponentListener boundsListener;
    private String settingsKey;
    private JSplitPane splitPane;
}
