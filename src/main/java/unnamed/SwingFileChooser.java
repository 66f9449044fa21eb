/*
 * Wraps Swing's JFileChooser so that open and save leave their outcome in the selected-files list,
 * the same way AwtFileChooser reports it. A cancel clears that list, and an approved single choice
 * is stored as a one-element array. The save dialog is reopened until
 * FileChooserUtil.confirmOverwrite returns a file or the user cancels. The stored parent component
 * is the owner of every dialog shown.
 */
package unnamed;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * SwingFileChooser is a simple wrapper for Swing's
 * JFileChooser as the semantics for various methods
 * aren't consistent with those of AwtFileChooser.
 */
public class SwingFileChooser extends JFileChooser implements FileChooser {
    private Component parentComponent;
    private String extension;

    public SwingFileChooser(Component parentComponent) {
        super();
        this.parentComponent = parentComponent;
        this.extension = null;
    }

    public void showOpen() {
        // With multi-selection enabled, an approved choice leaves JFileChooser's own selected
        // files as they are; only a single selection is rewritten through setChosenFile.
        int option = this.showOpenDialog(this.parentComponent);
        if (option != JFileChooser.APPROVE_OPTION) {
            this.setChosenFile(null);
        } else if (! this.isMultiSelectionEnabled()) {
            this.setChosenFile(this.getSelectedFile());
        }
    }

    public void showSave() {
        File file;
        try {
            // A null from confirmOverwrite keeps file null, so the loop shows the save dialog
            // again. Both a cancel and an approve with no selected file leave the loop with file
            // null, and setChosenFile(null) then clears the selection.
            do {
                int option = this.showSaveDialog(this.parentComponent);
                if (option == JFileChooser.APPROVE_OPTION) {
                    file = this.getSelectedFile();
                    if (file == null) {
                        break;
                    }
    
                    // prompt user to replace file
                    file = FileChooserUtil.confirmOverwrite(this, file);
                } else {
                    file = null;
                    break;
                }
            } while (file == null);
    
            this.setChosenFile(file);
        } catch (FileChooserException e) {
            return;
        }
    }

    public void setDefaultExtension(String extension) {
        try {
            this.extension = FileChooserUtil.normalizeExtension(extension);
        } catch (FileChooserException e) {
            return;
        }
    }

    public String getDefaultExtension() {
        return this.extension;
    }

    public Component getParentComponent() {
        return this.parentComponent;
    }

    public boolean usesAwt() {
        return false;
    }

    /**
     * Routes every outcome through setSelectedFiles, so callers can read the result the same way
     * whether multi-selection is on or off; null clears the selection.
     */
    private final void setChosenFile(File file) {
        if (file != null) {
            File[] files = new File[1];
            files[0] = file;
            this.setSelectedFiles(files);
        } else {
            this.setSelectedFiles(null);
        }
    }
}
