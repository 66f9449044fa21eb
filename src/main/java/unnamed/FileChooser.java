package unnamed;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A subset of Swing's <tt>JFileChooser</tt> methods, so that they
 * behave alike for Swing and for AWT's <tt>FileDialog</tt>.
 */
public interface FileChooser {

    Component getParentComponent();

    void setDialogTitle(String title);

    /**
     * Shows a save dialog and asks for confirmation when
     * an attempt is made to overwrite a file.
     */
    void showSave();

    /**
     * Shows a normal file open dialog.
     */
    void showOpen();

    /**
     * Empty when nothing was chosen; AwtFileChooser returns at most one file.
     */
    File[] getSelectedFiles();

    void setCurrentDirectory(File currentDirectory);

    void setFileFilter(FileFilter filter);

    /**
     * Subsequent calls to {@link #showSave()} bear
     * the argument in mind.
     */
    void setDefaultExtension(String extension);

    String getDefaultExtension();

    /**
     * confirmOverwrite reads this: true skips its prompt for names already ending in the default
     * extension.
     */
    boolean usesAwt();
}
