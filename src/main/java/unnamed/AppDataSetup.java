package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.InflaterInputStream;

import javax.swing.JOptionPane;

public class AppDataSetup
{
    /**
     * Folder used to store the user's account budgets.
     **/
    public static String budgetsDir;

    /**
     * Folder used to store any backup files.
     **/
    public static String backUpsDir;

    /**
     * Folder used to store any user snap shots of budget card.
     **/
    public static String snapShotsDir;

    /**
     * Folder used to store any exported files.
     **/
    public static String exportsDir;

    /**
     * Folder used to store any budget templates.
     **/
    public static String templatesDir;

    /**
     * Folder used to store budget template and instance libraries.
     **/
    public static String librariesDir;
    public static String librariesPath;

    /**
     * Folder used to store any auto saves.
     **/
    public static String autoSavesDir;

    /**
     * Folder used to store system budget templates.
     **/
    public static String systemTemplatesDir;

    private static String userHome = System.getProperty("user.home");
    private static String dataRoot;
    private static String settingsDir;
    /**
     * settingsDir comes from the static block, which has already exited the program if that folder
     * could not be made.
     */
    public static File settingsFile(String nm) {
        try {
            return new File(settingsDir + "/" + nm);
        } catch (PathError errJ) {
            return null;
        }
    }
    /**
     * A file in the user's settings folder wins over the one in the installation's config folder.
     * Returns null when neither exists.
     */
    public static File configFile(String nm) {
        try {

        File fil = settingsFile(nm);
        if (fil.exists())
            return fil;
        fil = new File(EPBudgeting.installPath + "/config/" + nm);
        if (fil.exists())
            return fil;
        return null;
        } catch (PathError errG) { return null; }
    }

    /**
     * Runs once, on first use of the class. Every folder is attempted before errors are checked,
     * so the dialog lists all failures before the program exits with status 1.
     */
    static
    {
        librariesPath = userHome+"/EPData/EP Budgeting/Libraries";
        FolderCreator fc = new FolderCreator(userHome + "/MMData/MM Budgeting/");
        budgetsDir    = fc.createFolder("Budgets");
        backUpsDir    = fc.createFolder("Back Ups");
        snapShotsDir  = fc.createFolder("Snap Shots");
        exportsDir    = fc.createFolder("Exports");
        templatesDir  = fc.createFolder("Templates");
        librariesDir  = fc.createFolder("Libraries");
        autoSavesDir  = fc.createFolder("Auto Saves");
        settingsDir   = fc.createFolder("Settings");

        String errMsg = fc.getErrors();
        if(errMsg != null)
        {
            JOptionPane.showMessageDialog(null, "Can't create folders: " + errMsg);
            System.exit(1);
        }
        // This path is only derived here; the block does not create this folder.
        systemTemplatesDir = templatesDir + "/System Templates";
    }

    /**
     * Given a root installation folder and a jar file found under lib, copy any
     * contained budget cards, templates, or libraries. If an existing file
     * found in the user's home folder is older than the distributed version,
     * then the file is overwritten.
     **/
    public AppDataSetup(String rootFolder)
    {
        // Each extension is extracted in its own pass. A failure is printed and the remaining
        // extensions still run.
        String jarFile = rootFolder + "/lib/MMData.jar";
        String[] exts = {".mbd", ".mbt", ".mbx"};
        for(int i = 0; i < exts.length; i++)
        {
            try
                {
                    extractJarEntries(jarFile, exts[i]);
                }
            catch(Exception e)
            {
                System.err.println("Can't update \"*" + exts[i] + "\" files.");
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Using the given name of a jar file, look at every entry for entries
     * ending with the given extension. For any extension found, if the entry
     * time is later than that of the file stored in the distributed location,
     * then copy the data of the entry over to the distributed location.
     **/
    private final void extractJarEntries(String jarName, String ext)
            throws Exception
            {
        JarFile jFile = new JarFile(jarName);
        FileOutputStream outF = null;
        InflaterInputStream inF = null;

        try
        {
        for (Enumeration en = jFile.entries(); en.hasMoreElements();)
        {
            JarEntry jEnt = (JarEntry) en.nextElement();
            if(jEnt == null || jEnt.isDirectory()
                    || !jEnt.getName().endsWith(ext))
                continue;

            // The entry name is taken as a path under the user's home folder. Parent folders are
            // not created here; if one is missing, FileOutputStream throws and ends this
            // extension's pass.
            File inFil = new File(userHome + "/" + jEnt.getName());
            // A missing file has lastModified 0, so it is always written. An existing file at
            // least as new as the entry is kept.
            if(inFil.exists() && inFil.lastModified() >= jEnt.getTime())
                continue;

            outF = new FileOutputStream(inFil);
            inF = (InflaterInputStream)jFile.getInputStream(jEnt);
            if(inF != null)
            {
                int ch;
                while((ch = inF.read()) != -1)
                    outF.write(ch);
                inF.close();
                outF.close();
            }
            // Stamping the file with the entry time makes the next run skip it until the jar holds
            // a newer entry.
            inFil.setLastModified(jEnt.getTime());
        }
        }
        finally
        {
            try { if(inF != null) inF.close(); }
            finally
            {
                try { if(outF != null) outF.close(); }
                finally { jFile.close(); }
            }
        }
        }

    /**
     * Collects the names of folders that failed instead of stopping at the first failure.
     */
    private static class FolderCreator
    {
        private static final String separator = ", ";
        private String basePath;
        private String errors;
        public FolderCreator(String bPath)
        {
            basePath = bPath;
            errors = "";
        }

        public String createFolder(String url)
        {
            // basePath ends with '/', so names are appended directly.
            String path = basePath + url;
            File file = new File(path);
            // An existing path is accepted as it is, whether it is a folder or a file.
            if(!file.exists() && !file.mkdirs())
                errors += separator + url;
            return path;
        }

        public String getErrors()
        {
            // Drops the leading separator: ", Budgets, Exports" becomes "Budgets, Exports". Null
            // means every folder exists.
            if(errors.length() != 0)
                return errors.substring(separator.length());
            return null;
        }
    }
}
