package unnamed;

import javax.swing.ImageIcon;

/**
 * this class is a mini-structure that is used
 * by the ExtensionFileView implementation.
 * its added to the HashMap using the extension as
 * the Key adgainst its value field.
 */

public class ExtensionIcon
{
   /**
    * Either field may be null; ExtensionFileView reads both directly.
    */
   public ImageIcon icon = null;
   public String description = null;
   public ExtensionIcon(ImageIcon icon,String description)
   {
      this.icon = icon;
      this.description = description;
   }

}
