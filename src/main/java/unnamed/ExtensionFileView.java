package unnamed;

import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * A file view that supplies icons and type descriptions
 * for files based on their extension.
 *
 * @see unnamed.ExtensionIcon
 */

public class ExtensionFileView
   extends FileView
{
   /**
    * The registered icons, keyed by lower case extension
    */
   private HashMap iconsByExtension = new HashMap();


   /**
    * Returns the live map of registered icons.
    */
   public HashMap getIconsByExtension()
   {
      // Changes made to this map take effect on the next icon or description lookup.
      return iconsByExtension;
   }

   /**
    * Leaves the name to the default view.
    * @param file The file we are getting the name of
    * @return The name which is null
    */
   @Override
   public String getName(File file)
   {
      // FileView treats null as "use the look-and-feel default"; the same holds for the two
      // methods below.
      return null;
   }

   /**
    * Leaves the description to the default view.
    * @param file The file we are getting the description of
    * @return The description which is null
    */
   @Override
   public String getDescription(File file)
   {
      return null;
   }

   /**
    * Leaves the decision to the default view.
    * @param file The file to check
    * @return null
    */
   @Override
   public Boolean isTraversable(File file)
   {
      return null;
   }


   /** Description of the file
    * based on its extension we return its description
    * @param file The file we are asking for
    * @return The description of the file
    */
   @Override
   public String getTypeDescription(File file)
   {
      String type = null;
      String extension = getFileExtension(file);
      // Lookups use a lower-case key with no dot, the form putIcon stores: "XLS" or ".xls" is
      // stored as "xls".
      ExtensionIcon temp = (ExtensionIcon)iconsByExtension.get(extension);
      if (temp != null)
      {
         type = temp.description;
      }
      return type;
   }

   /**
    * @param file The file we required icon of
    * @return  The icon for drawing
    */
   @Override
   public Icon getIcon(File file)
   {
      ImageIcon icon = null;
      String extension = getFileExtension(file);
      // A file with no usable extension looks up a null key and gets no icon unless a null key was
      // stored.
      ExtensionIcon type = (ExtensionIcon)iconsByExtension.get(extension);
      if (type != null)
      {
         icon = type.icon;
      }
      return icon;
   }

   /**
    * Allows us to insert icons at runtime.
    * @param extension   The extension to associate, i.e. XLS
    * @param description The description like 'MS Excel files'
    * @param icon        The icon to draw
    */
   public void putIcon(ImageIcon icon, String extension, String description)
   {
      try
      {
         // The key is stored in lower case without a leading dot, such as "xls", to match lookups.
         String key = extension;
         if (key != null)
         {
            if (key.startsWith("."))
            {
               key = key.substring(1);
            }
            key = key.toLowerCase();
         }
         iconsByExtension.put(key, new ExtensionIcon(icon, description));
      }
      catch (ExtensionFileViewException z)
      {
      }
   }

   /**
    * Returns the extension of the file
    * @param file   A file to get the extension of
    * @return  String   The actual extension
    */
   private final String getFileExtension(File file)
   {
      String extensionString = null;
      String strName = file.getName();
      int index = strName.lastIndexOf('.');
      // Rejects names that start with their only dot, such as ".profile", and names that end in a
      // dot. For "Report.XLS" the result is "xls".
      if ((index > 0) && (index < strName.length() - 1))
      {
         extensionString = strName.substring(index + 1).toLowerCase();
      }

      return extensionString;
   }
}
