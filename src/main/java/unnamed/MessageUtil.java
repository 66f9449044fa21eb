/*
 * Loads message text into the JVM's system properties, and builds and shows the application's
 * message strings and Swing dialogs. The constructor must run before getSystemProperty can return
 * any loaded message, while the static helpers shown do not depend on it.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;
import com.bradania.util.FileUtil;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

public class MessageUtil
{
  public static final String INFORMATION_TITLE = "Information";
  public static final String CONFIRMATION_TITLE = "Confirmation";
  public static final String WARNING_TITLE = "Warning";
  public static final String ERROR_TITLE = "Error";

  public MessageUtil()
    throws FileNotFoundException, IOException
  {
    // Both files are read in this order and the second layers over the first, so a key present in
    // both takes SysMessage's value; a missing file ends the constructor with
    // FileNotFoundException, before the second file is read.
    String str = EPBudgeting.installPath + "/config/message/BgtMessage.dat";
    loadProperties(str);
    str = EPBudgeting.installPath + "/config/message/SysMessage.dat";
    loadProperties(str);
  }

  private final void loadProperties(String paramString)
    throws FileNotFoundException, IOException
  {
    BufferedInputStream localBufferedInputStream = null;
    try
    {
      File localFile = new File(FileUtil.fixSeparator(paramString));
      localBufferedInputStream = new BufferedInputStream(new FileInputStream(localFile));
      // The new table uses the current system properties as its defaults, so earlier keys still
      // resolve through getProperty while the file's keys sit on top.
      Properties localProperties = new Properties(System.getProperties());
      localProperties.load(localBufferedInputStream);
      System.setProperties(localProperties);
    }
    catch (MessageException localMessageException)
    {
    }
    finally
    {
      // Closes the stream whether or not loading throws.
      if (localBufferedInputStream != null)
        localBufferedInputStream.close();
    }
  }

  public static String getSystemProperty(String paramString)
  {
    return System.getProperty(paramString);
  }

  public static void showErrorDialog(Component paramComponent, Throwable paramThrowable, String paramString1, String paramString2, String paramString3)
  {
    String str = buildErrorMessage(paramString1, paramString2, paramString3);
    Object[] arrayOfObject = { "Display Error Detail", "Close" };
    // Option type 0 and message type 0 give a yes/no error dialog with the two custom buttons and
    // Close preselected; the result is the chosen button's index, or -1 when the dialog is closed.
    int i = JOptionPane.showOptionDialog(paramComponent, str, "Application Problem", 0, 0, null, arrayOfObject, arrayOfObject[1]);
    // Index 0 is Display Error Detail, which opens the full exception view.
    if (i == 0)
      EPUI.showException(paramThrowable, paramString1, paramThrowable.toString(), false);
  }

  public static void showWarningDialog(Component paramComponent, String paramString1, String paramString2, String paramString3)
  {
    try
    {
      String str = buildErrorMessage(paramString1, paramString2, paramString3);
      // Message type 2 shows the warning icon.
      JOptionPane.showMessageDialog(paramComponent, str, "Application Warning", 2);
    }
    catch (MessageException localMessageException)
    {
    }
  }

  public static String buildErrorMessage(String paramString1, String paramString2, String paramString3)
  {
    try
    {
      // For example ("Import", "E12", "Save failed") gives "Save failed", then "Program Name :
      // Import" and "Error Number : E12", each on its own line and each ending in a newline; a
      // null argument prints as null.
      return paramString3 + "\n" + "Program Name : " + paramString1 + "\n" + "Error Number : " + paramString2 + "\n";
    }
    catch (MessageException localMessageException)
    {
    }
    return null;
  }

  public static final String cancelChangesMessage(String paramString)
  {
    try
    {
      return "Changes have been made to " + paramString + ". Do you really want to cancel?";
    }
    catch (MessageException localMessageException)
    {
    }
    return null;
  }

  public static final String requiredFieldMessage(String paramString, int paramInt)
  {
    try
    {
      // Counts above 1 take the plural wording; a count of 1, 0 or a negative number takes the
      // singular.
      return paramInt > 1 ? paramString + " are required. Please assign the required fields to highlighted rows." : paramString + " is required. Please assign the required field to highlighted rows.";
    }
    catch (MessageException localMessageException)
    {
    }
    return null;
  }

  public static final String restoreDefaultsMessage()
  {
    try
    {
      return "Do you wish to restore to default settings?";
    }
    catch (MessageException localMessageException)
    {
    }
    return null;
  }

  public static final String replaceMessage(String paramString)
  {
    try
    {
      return paramString + " already exist. Do you want to replace?";
    }
    catch (MessageException localMessageException)
    {
    }
    return null;
  }

  public static final String unitRequiredMessage(String paramString)
  {
    try
    {
      return "Unit " + paramString + " are required. Please assign " + paramString + " to highlighted rows.";
    }
    catch (MessageException localMessageException)
    {
    }
    return null;
  }
}
