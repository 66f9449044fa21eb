/*
 * Wraps an AWT FileDialog so it can serve as a FileChooser. Each show first sets the dialog's load
 * or save mode. The result is then read back from getDirectory and getFile as a zero- or
 * one-element File array. showSave keeps reopening the dialog until the user cancels or
 * FileChooserUtil.confirmOverwrite returns a file, and a different returned file replaces the
 * dialog's own selection. Both constructors go through setParentComponent, which clears the
 * default extension and stores the parent component that callers read back.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * AwtFileChooser provides all necessary semantics
 * based on AWT components with which to show a file
 * chooser.
 */
public class AwtFileChooser extends FileDialog implements FileChooser {
    /**
     * Normalized by FileChooserUtil.normalizeExtension when set, and null until
     * setDefaultExtension is called.
     */
    private String extension;
    private Component parentComponent;

    public AwtFileChooser(Dialog parentDialog, Component parentComponent) {
        super(parentDialog);
        this.setParentComponent(parentComponent);
    }

    public AwtFileChooser(Frame parentFrame, Component parentComponent) {
        super(parentFrame);
        this.setParentComponent(parentComponent);
    }

    public void showOpen() {
        this.showWithMode(FileDialog.LOAD);
    }

    public void showSave() {
        // Each pass shows the modal dialog, and only a cancel (getFile null) or a non-null
        // confirmation ends the loop; a null from confirmOverwrite reopens the dialog.
        while (true) {
            this.showWithMode(FileDialog.SAVE);

            String filename = this.getFile();
            if (filename == null) return;

            File file = new File(getDirectory(), filename);
            File confirmed = FileChooserUtil.confirmOverwrite(this, file);
            if (confirmed != null) {
                // Compared by identity: the dialog's file and directory are rewritten only when
                // the helper hands back a different File object, so that getSelectedFiles then
                // reports the confirmed file rather than the one typed.
                if (confirmed != file) {
                    this.setFile(confirmed.getName());
                    this.setDirectory(confirmed.getParent());
                }
                break;
            }
        }
    }

    public File[] getSelectedFiles() {
        File[] files;
        // getFile is null after a cancel, and also before the dialog has been shown, which yields
        // an empty array.
        String filename = this.getFile();
        if (filename != null) {
            files = new File[1];
            files[0] = new File(this.getDirectory(), filename);
        } else {
            files = new File[0];
        }

        return files;
    }

    public void setDialogTitle(String title) {
        this.setTitle(title);
    }

    public void setCurrentDirectory(File currentDirectory) {
        // setDirectory takes a string, so the absolute path is passed; currentDirectory must not
        // be null.
        this.setDirectory(currentDirectory.getAbsolutePath());
    }

    private final void showWithMode(int mode) {
        // The mode has to be set before show, which for a FileDialog blocks until the user closes
        // it.
        this.setMode(mode);
        this.show();
    }

    public void setFileFilter(FileFilter filter) {
        // A null filter clears the dialog's filename filter instead of wrapping null.
        this.setFilenameFilter(filter == null? null: new FileFilterAdapter(filter));
    }

    public void setDefaultExtension(String extension) {
        this.extension = FileChooserUtil.normalizeExtension(extension);
    }

    public String getDefaultExtension() {
        return this.extension;
    }

    public Component getParentComponent() {
        return this.parentComponent;
    }

    public boolean usesAwt() {
        return true;
    }

    /**
     * Bridges a Swing FileFilter to AWT's FilenameFilter by rebuilding a File from the directory
     * and name that AWT supplies.
     */
    private static class FileFilterAdapter implements FilenameFilter {
        private FileFilter filter;

        public FileFilterAdapter(FileFilter filter) {
            this.filter = filter;
        }

        public boolean accept(File dir, String filename) {
            File file = new File(dir, filename);
            return this.filter.accept(file);
        }
    }

    /**
     * Shared by both constructors; it also resets the default extension.
     */
    private final void setParentComponent(Component parentComponent) {
        this.extension = null;
        this.parentComponent = parentComponent;
    }
}
