package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class is used to add an exstension
 * filter to the file chooser. Directories are
 * always accepted and an extension containing
 * <quote>.*</quote> accepts every file.
 */
public class ExtensionFileFilter
   extends FileFilter
{

   /**
    * The extension of this filter, always in
    * lower case
    */
   private String extension;

   /**
    * The description again is for the GUI
    */
   private String description;

   /**
    * Length of the extension
    */
   private int extensionLength;

   /**
    * Creates a new extension file filter, the extension
    * is compared including its leading dot, e.g.
    * <quote>.xls</quote>.
    *
    * @param extension   The file extension for the file filter
    * @param description The description of the filter
    */
   public ExtensionFileFilter(String extension, String description)
   {
      // Lower-cased once here so each accept call only lower-cases the file name.
      this.extension = extension.toLowerCase();
      this.description = description;
      extensionLength = extension.length();
   }


   /**
    * The accept method spicifies if the specified file
    * is acceptable or not acceptable in our case
    * just thests if the the file's extendion matches the
    * file filters extension that was given in the constructor
    *
    * @param file  The file to test this file againts
    * @return boolean result is true the file is accecpatble
    *                  otherwise false
    */
   @Override
   public boolean accept(File file)
   {
      // Directories always pass so the chooser can still navigate into them.
      if (file.isDirectory())
      {
         return true;
      }
      else
      {
         String path = file.getName();
         int extIdx = path.lastIndexOf('.');
         // Counts from the dot to the end. For "Book.xls", lastIndexOf gives 4 and the length is 8
         // - 4 = 4, which matches ".xls".
         int actualExtLength = path.length() - extIdx;
         // extIdx > 0 rejects names with no dot (-1) and names that only start with a dot (0). Any
         // filter containing ".*" accepts every file.
         return ((extension.indexOf(".*") != -1)
            || (extIdx > 0) && (actualExtLength == extensionLength) && (path.substring(extIdx).toLowerCase().equals(extension)));
      }
   }


   /**
    * The getDescription medthos must be implemented
    * this one returns the description
    *
    * @return String The description
    */
   @Override
   public String getDescription()
   {
      return description;
   }

   /**
    * returns the extension of the file
    * @return String The extension
    */
   public String getExtension()
   {
      return extension;
   }
}
