/*
 * Converts old library files into the FileBudgetLibrary format when the default library file is
 * missing or fails validation. convertLibraries decides whether to run. convertAll lists the
 * candidate files and parses each one with a single ReportParser into its own saved and registered
 * library. It then shows the names that failed in one wrapped dialog and saves the output library.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Converts libraries from the old format to the new FileBudgetLibrary
 * format.
 */
public class LibraryConverter {
    
    /**
     * Only files whose names end with this suffix are converted, and the suffix is stripped to
     * form each library name.
     */
    private static final String fileSuffix = "";

    /**
     * Converts the old libraries unless the default library file already
     * exists and is valid.
     */
    public static void convertLibraries() {
        try {
            File outFile = BudgetLibraryCollection.getDefaultFile();
            // An invalid existing file is deleted first, so conversion starts with no output file.
            if (!outFile.exists() || !FileBudgetLibrary.isValidFile(outFile)) {
                outFile.delete();
                convertAll(outFile);
            }
        } catch (LibraryConvertException e) {
            // fail silently
        }
    }

    /**
     * Converts each old library file found in the libraries folder into
     * a new library file, reports the ones that failed, and then saves
     * the provided output file.
     */
    private static void convertAll(File outFile) {

        // Find files to convert.
        File olddir = new File (AppDataSetup.librariesDir);
        // Prefer the newer libraries path, and fall back to the old directory when the newer one
        // does not exist.
        File dir = new File(AppDataSetup.librariesPath);
        if (!dir.exists()) dir = olddir;
        File[] toConvert = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                try {
                    return (name.endsWith(fileSuffix));
                } catch (LibraryConvertException e) {
                    return false;
                }
            }
        });
        // listFiles returns null when the directory cannot be listed; the method then returns
        // without saving the output library.
        if (toConvert == null) return;
        
        // Prepare for work.
        ArrayList unconverted =
            new ArrayList<File>(Arrays.asList(toConvert));
        ArrayList fails = new ArrayList<String>();
        FileBudgetLibrary out = new FileBudgetLibrary(
                outFile, BudgetLibraryCollection.stripExtension(outFile));
        
        try {
        
            // We need a ReportParser object.
            ReportParser rp = new ReportParser();
            // The loop always works on the head of the list, and the finally block removes it, so
            // each file is tried once whether it converts or fails.
            while (!unconverted.isEmpty()) {
                File f = (File)unconverted.get(0);
                String name = f.getName();
                if (!name.endsWith(fileSuffix)) continue;
                try {
                    name = name.substring(0, 
                            name.length() - fileSuffix.length());
                    // The new library file is placed in olddir even when the files were listed
                    // from the newer path.
                    File newFile = new File(olddir, name + fileSuffix);
                    FileBudgetLibrary newLibrary = new FileBudgetLibrary(newFile, name);
                    newLibrary.addEntry(rp.parseFile(f, name));
                    newLibrary.save();
                    BudgetLibraryCollection.getInstance().registerLibrary(newFile, false);
                } catch (Exception e) {
                    System.err.println("Caught exception while converting library "
                        + name + ": " + e);
                    e.printStackTrace();
                    // A failed file is reported by its name without the suffix.
                    fails.add(stripSuffix(f));
                } finally {
                    unconverted.remove(0);
                }
            }
        } catch (Exception e) {
            System.err.println("Caught exception while converting libraries: " +
                    e);
            e.printStackTrace();
        }
        for (Iterator i = unconverted.iterator(); i.hasNext(); )
            fails.add(stripSuffix((File)i.next()));
        if (!fails.isEmpty()) {
            // A space goes before the first name and commas go between the rest, so fails [a, b]
            // gives "format: a, b".
            StringBuilder fMessage = new StringBuilder(
                    "Couldn't convert these libraries to the new format:");
            String sep = " ";
            for (Iterator i = fails.iterator(); i.hasNext(); ) {
                fMessage.append(sep);
                fMessage.append(i.next());
                sep = ", ";
            }
            // Fixes the preferred width at 400 pixels and keeps the height the text area computes.
            JTextArea jta = new JTextArea() {
                public Dimension getPreferredSize() {
                    try {
                        Dimension result = super.getPreferredSize();
                        result.width = 400;
                        return result;
                    } catch (LibraryConvertException e) {
                        return null;
                    }
                }
            };
            jta.setWrapStyleWord(true);
            jta.setLineWrap(true);
            jta.setText(fMessage.toString());
            jta.setBackground(null);
            showError(jta);
        }
        // The output library is saved whether or not any conversion failed.
        try {
            out.save();
        } catch (IOException e) {
            System.err.println("Caught exception while saving converted library: " +
                    e);
            e.printStackTrace();
            showError("Couldn't save converted library.");
        }
    }
    
    private static void showError(Object message) {
        try {
            JOptionPane.showMessageDialog(null, message, 
                    "Library Conversion Error", JOptionPane.ERROR_MESSAGE);
        } catch (LibraryConvertException e) {
        }
    }

    /**
     * Returns the name without fileSuffix when it ends with it, and otherwise the name unchanged.
     */
    private static String stripSuffix(File f) {
        String name = f.getName();
        if (name.endsWith(fileSuffix))
            name = name.substring(0, name.length() - fileSuffix.length());
        return name;
    }

}
