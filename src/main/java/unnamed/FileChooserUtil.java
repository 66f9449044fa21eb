package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Provides some often required utility methods
 * for file choosers;
 */
public class FileChooserUtil {

    /**
     * Returns null for an empty extension and prefixes a dot when missing.
     */
    public static String normalizeExtension(String extension) {
        // Examples: "xml" gives ".xml", ".xml" is unchanged, "" and null give null.
        if (extension != null) {
            if (extension.length() == 0) {
                extension = null;
            } else if (extension.charAt(0) != '.') {
                extension = "." + extension;
            }
        }
        return extension;
    }

    /**
     * Creates a file chooser and uses the closest container
     * for the parent component to determine which awt component
     * to use for the file dialog.
     */
    public static FileChooser createChooser(Component parent) {
        Component temp = parent;
        // The nearest Dialog or Frame ancestor wins, so a dialog inside a frame owns the chooser.
        // A null parent, or one with no such ancestor, throws.
        while (temp != null) {
            if (temp instanceof Dialog) {
                return new AwtFileChooser((Dialog) temp, parent);
            } else if (temp instanceof Frame) {
                return new AwtFileChooser((Frame)  temp, parent);
            }
            temp = temp.getParent();
        }
        
        throw new IllegalArgumentException("Parent not Frame or Dialog");
    }

    /**
     * Appends the chooser's default extension when the filename has none
     * and asks before replacing an existing file.
     *
     * @param fileChooser the chooser supplying the default extension.
     * @param file the file
     * @return the file to use, or <code>null</code> if the user declined to replace it.
     */
    public static File confirmOverwrite(FileChooser fileChooser, File file) {
        boolean confirm = false;

        String extension = normalizeExtension(fileChooser.getDefaultExtension());
        String filename = file.getName();

        // Without a default extension the file is returned unchanged and never prompted for.
        if (extension != null) {
            // Example: "report" with ".xml" becomes "report.xml" and is checked. A name with any
            // other dot, such as "report.txt", is returned as is.
            if (filename.indexOf('.') < 0) {
                // append
                filename += extension;
                file = new File(file.getParentFile(), filename);
                confirm = true;
            } else if (filename.endsWith(extension)) {
                if (! fileChooser.usesAwt()) {
                    confirm = true;
                }
            }

            if (confirm) {
                if (file.exists()) {
                    int option = JOptionPane.showConfirmDialog(fileChooser.getParentComponent(),
                            "File \"" + filename + "\" already exists in\n"
                            + file.getParent() + ".\n"
                            + "Replace it?",
                            "File Already Exists",
                            JOptionPane.YES_NO_OPTION);

                    // keep the existing file
                    if (option == JOptionPane.NO_OPTION) {
                        // Only an explicit No declines; closing the prompt keeps the file.
                        file = null;
                    }
                }
            }
        }

        return file;
    }
}
