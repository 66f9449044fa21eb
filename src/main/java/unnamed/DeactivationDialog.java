/*
 * Asks the user to confirm deactivation. When confirmed, it creates a deactivation key, stores it
 * in LicenseInfo2, shows it in DeactivationConfirmDialog and then reports completion through an
 * ActivationCallback. Its static helpers build the key from the license record's serial and
 * activation count, and they manage the deactivation key file. saveDeactivationKey switches the
 * license to viewer values and writes one line, readKeyFile returns that line, and deleteKeyFile
 * clears the stored key and removes the file. ActivationManager calls buildDeactivationKey,
 * saveDeactivationKey and deleteKeyFile directly, so the file written here is shared with it.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for confirming deactivation of the license.
 *
 */
public class DeactivationDialog extends JDialog {
  private InfoPanel infoPanel;
  private DialogButtonPanel buttons;
  private String savedKey;
  private ActivationCallback callback;
  /**
   * Default message; isValidSerial replaces it when a serial fails validation.
   */
  private String errorMessage = "Invalid serial number.";
  private String productName = null;

  public DeactivationDialog(JDialog mainDialog,
                            String title,
                            File macSerialFile,
                            ActivationCallback callback,
                            String productName) {
    super(mainDialog);
    setResizable(true);
    setTitle(title);
    this.callback = callback;
    this.productName = productName;
    /**
     * Read the saved serial from the given file
     */
    savedKey = LicenseInfo2.readSerialFile(macSerialFile);

    infoPanel = new InfoPanel();
    buttons = new DialogButtonPanel();
    Container cp = getContentPane();

    cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
    cp.add(infoPanel);
    cp.add(buttons);

    // OK goes through the static triggerConfirm to reach the private confirmDeactivation, and any
    // DeactivationException is discarded.
    buttons.okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          triggerConfirm(DeactivationDialog.this);
        }
        catch (DeactivationException ex) {
        }
      }
    });

    // Cancel closes the dialog without generating a key or calling the callback.
    buttons.cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          dispose();
        }
        catch (DeactivationException ex) {
        }
      }
    });
  }

  /**
   * The order matters. The key is generated and stored, the modal confirm dialog blocks until it
   * closes, then this dialog is disposed, and only then does callback.onDeactivated run. Choosing
   * No changes nothing.
   */
  private final void confirmDeactivation() {
    int returnValue = JOptionPane.showConfirmDialog(this,
        "\nDo you really want to deactivate this product?",
        "Deactivation",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);

    if (returnValue == JOptionPane.YES_OPTION) {
      // Only when EPUI.isMAC() is true, the method pauses 500 ms here and again after the confirm
      // dialog closes; any exception from sleep is just printed.
      if (EPUI.isMAC()) {
        try {
          Thread.sleep(500);
        }
        catch (Exception ex1) {
          ex1.printStackTrace();
        }
      }
      /**
       * Generate the deactivation key and store it
       */
      String deactivationKey = DeactivationDialog.buildDeactivationKey();
      LicenseInfo2.setDeactivationKey(deactivationKey);

      DeactivationConfirmDialog deactivationConfirmDialog =
          new DeactivationConfirmDialog(this, deactivationKey);
      deactivationConfirmDialog.pack();
      EPUI.center(deactivationConfirmDialog);
      deactivationConfirmDialog.setVisible(true);

      if (EPUI.isMAC()) {
        try {
          Thread.sleep(500);
        }
        catch (Exception ex1) {
          ex1.printStackTrace();
        }
      }
      dispose();

      callback.onDeactivated();

    }
  }

  /**
   * Returns true only for text that LicenseTextUtil accepts. Rejected text sets errorMessage,
   * while a DeactivationException returns false and leaves errorMessage unchanged.
   */
  private final boolean isValidSerial(String serial) {
    try {
      boolean isValid = false;

      if (LicenseTextUtil.isValidLicenseText(serial)) {
        isValid = true;
      } else {
        errorMessage = "You entered an invalid serial number.";
      }
      return isValid;
    }
    catch (DeactivationException ex) {
      return false;
    }
  }


  /**
   * Formats the record's serial number with IdSequence, converts that formatted part to a numeric
   * index and appends the activation count: index 42 with count 3 gives "42-3". Returns null if a
   * DeactivationException is thrown.
   */
  public static String buildDeactivationKey() {
    try {
      long idSequence = 0l;
      int activationCount = 0;
      IdSequence idFormatter = new IdSequence();
      String midSerialPart = idFormatter.formatKey(LicenseInfo2.getRecord().
          getSerialNumber());

      idSequence = idFormatter.toIndex(midSerialPart);
      activationCount = LicenseInfo2.activationCount;
      return idSequence + "-" + activationCount;
    }
    catch (DeactivationException ex) {
      return null;
    }
  }

  /**
   * Switches the license to viewer mode and writes the given key to the file.
   */
  public static void saveDeactivationKey(String filePath,
                                         String deactivationKey) {
    // Reset the host id to its default value
    HostIdEncoder.resetHostId(7, LicenseInfo2.getHostSource());

    // Perform View Mode Operation on Registry
    LicenseInfo2.setLicenseValue("View Mode");

    // The product code and the viewer serial and code are applied before the file is opened, so
    // the license is already in viewer state even if the write fails.
    LicenseInfo2.getRecord().setProductCode("AA0001");
    String viewerSerial = LicenseInfo2.getViewerSerial();
    String viewerCode = LicenseInfo2.getViewerCode();
    LicenseInfo2.applyLicense(viewerSerial, viewerCode);

    File deactivationFile = null;
    PrintWriter output = null;
    try {
      deactivationFile = new File(filePath);
      // FileOutputStream without append truncates any existing file, so the file ends up holding
      // just this one line.
      output = new PrintWriter(new FileOutputStream(deactivationFile));
      output.print( (deactivationKey + "\n"));

    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    finally {
      // PrintWriter does not throw on write errors; checkError flushes and reports them, and a
      // null writer means the file could not be opened. Either case shows an error dialog, but the
      // method still returns normally.
      if (output == null || output.checkError()) {
        System.out.println("Unsuccessful save of deactivation key");
        JOptionPane.showMessageDialog(null,
                                      "Error occurs in deactivation.\nPlease call Customer Support.",
                                      "Error", JOptionPane.ERROR_MESSAGE);
      }

      if (output != null) {
        output.close();
      }
    }
  }

  /**
   * Reads the first line of the given file.
   */
  public static String readKeyFile(File deactivationFile) {
    // Returns only the first line. The result is null when the file does not exist, is empty or
    // cannot be read.
    String deactivationKey = null;
    BufferedReader input = null;

    try {
      if (deactivationFile.exists()) {
        input = new BufferedReader(new FileReader(deactivationFile));
        deactivationKey = input.readLine();
      }
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        if (input != null) {
          input.close();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return deactivationKey;
  }

  /**
   * Delete the key file and reset the stored deactivation key to null
   */
  public static void deleteKeyFile(String filePath) {
    // Reset the stored deactivation key
    LicenseInfo2.setDeactivationKey( (String) null);
    // The stored key is cleared even when the file is absent.
    File deactivationFile = new File(filePath);
    // Delete the key file
    if (deactivationFile.exists()) {
      deactivationFile.delete();
    }
  }

  /**
   * Static bridge that lets the anonymous OK listener call the private confirmDeactivation on a
   * given instance.
   */
  public static void triggerConfirm(DeactivationDialog deactivationDialog) {
    deactivationDialog.confirmDeactivation();
  }

  /**
   * 5-line description of license deactivation
   */
  private class InfoPanel extends JPanel {

    private final int lineCount = 5;
    private JLabel labels[] = new JLabel[lineCount];

    public InfoPanel() {
      // The labels must be created before the setText calls below, or the array slots would still
      // be null.
      createLabels();

      labels[0].setText("Completing deactivation of your license allows you to move the");
      labels[1].setText("application from one computer to another.  Once you deactivated");
      labels[2].setText("your program it will revert to Viewer Mode.");
      labels[3].setText("Please be informed that you will lose some functionality when");
      labels[4].setText("you deactivated this product.");

      setBorder(EPUI.createTitledBorder(""));
      setLayout(new GridBagLayout());

      // The five labels are stacked in rows 0 to 4 of a single column.
      add(labels[0], new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 1, 1, 1), 0, 0));
      add(labels[1], new GridBagConstraints(1, 1, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 1, 1, 1), 0, 0));
      add(labels[2], new GridBagConstraints(1, 2, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 1, 1, 1), 0, 0));
      add(labels[3], new GridBagConstraints(1, 3, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 1, 1, 1), 0, 0));
      add(labels[4], new GridBagConstraints(1, 4, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 1, 1, 1), 0, 0));

    }

    private final void createLabels() {
      try {
        for (int i = 0; i < lineCount; i++) {
          labels[i] = new JLabel();
        }
      }
      catch (DeactivationException ex) {
      }
    }

  }

}
