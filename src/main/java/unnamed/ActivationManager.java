/*
 * Drives product activation and deactivation against a licensing servlet over plain HTTP GET
 * requests, and turns the numeric reply codes into messages for the user. At construction the
 * product serial is read from a serial file and the servlet address is rebuilt from
 * LicenseStrings. Both are then added as query parameters to every request. Activation sends the
 * serial, a doubly encoded host id and the OS name; on success it installs the returned keys
 * through LicenseInfo2 and removes the deactivation file. Deactivation sends a key built by
 * DeactivationDialog; on success it writes the license text to that file and puts LicenseInfo2 in
 * viewer status.
 */
package unnamed;

import com.bradania.eplicenser.client.BrowserLauncher;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

/**
 * Manages product activation via the licensing web-server servlet.
 */
public class ActivationManager {

  /**
   * This is only a starting value. Both constructors call loadServerUrl, which replaces it unless
   * an ActivationException is caught before the first assignment there.
   */
  private String serverUrl = "http://localhost:8080/PAS1.5/servlet/SimpleLicensing";

  /**
   * Field initializers run before either constructor body, so the serial is read from disk on
   * every construction and is already set when loadServerUrl runs. It is null if reading fails.
   */
  private String cdKey = readCdKeyFile();

  private String productName = null;
  private int productId = 0;

  public ActivationManager(String productName, int productId) {
    this.productName = productName;
    this.productId = productId;
    loadServerUrl();
  }

  /**
   * The serverUrl argument is assigned first, and then loadServerUrl runs and rebuilds serverUrl
   * from LicenseStrings.
   */
  public ActivationManager(String productName, int productId, String serverUrl) {
    this.productName = productName;
    this.productId = productId;
    this.serverUrl = serverUrl;
    loadServerUrl();
  }

  /**
   * Builds the servlet URL from the configured website URL and servlet path.
   */
  private final void loadServerUrl() {
    // The website URL and servlet path are joined with exactly one slash: "site/" or "site" with
    // path "servlet" both give "site/servlet".
    try {
      serverUrl = LicenseStrings.websiteUrl.trim();
      if (serverUrl.endsWith("/")) {
        serverUrl = serverUrl + LicenseStrings.licenseServletPath.trim();
      } else {
        serverUrl = serverUrl + "/" + LicenseStrings.licenseServletPath.trim();
      }
    } catch (ActivationException e) {
    }
  }

  /**
   * Status "Trial" always goes to the server. For any other status, only LicenseInfo2 demo or
   * viewer status triggers a request; every other status returns the already-activated message
   * without network access.
   */
  public String getActivationMessage(String status) {
    String alertMessage = null;
    if (status.equals("Trial")) {
      alertMessage = requestActivation();
    } else if (!(LicenseInfo2.getStatus() == LicenseInfo2.STATUS_DEMO) &&
               !(LicenseInfo2.getStatus() == LicenseInfo2.STATUS_VIEWER)) {
      alertMessage = "This system has already been activated.  Thank you for using our Product.";
    } else {
      alertMessage = requestActivation();
    }
    return alertMessage;
  }

  private final String requestActivation() {
    String alertMessage = null;
    // The host source goes through HostIdEncoder.encode twice. openActivationPage uses the same
    // double encoding, so both paths send the same host id.
    String hostId = HostIdEncoder.encode(HostIdEncoder.encode(LicenseInfo2.getHostSource()));

    String activationKeyResponse = null;
    HttpURLConnection connection = null;
    BufferedReader bufferedReader = null;
    try {
      // Query values are joined as they are, apart from the OS name, which goes through
      // UrlEncoder. cdKey and hostId are only trimmed.
      String urlToBeOpened = serverUrl + "?cdkey=" + cdKey.trim() + "&hostid="
                             + hostId.trim() + "&platformdtls=" + UrlEncoder.encode(System.getProperty("os.name").trim());
      URL url = new URL(urlToBeOpened);
      System.out.println(url.toString());
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.connect();
      InputStreamReader inputStreamReader = new InputStreamReader(connection.
          getInputStream());
      bufferedReader = new BufferedReader(inputStreamReader);
      int code = 0;
      // Only the first line of the body is read. Its first three characters are parsed as the
      // status code, so "100\tKEY\tSERIAL" gives code 100.
      activationKeyResponse = bufferedReader.readLine().trim();
      String returnCode = activationKeyResponse.substring(0, 3);
      code = Integer.parseInt(returnCode);

      switch (code) {
      case 100:
        // For a reply of "100\tKEY\tSERIAL", the text between the first and last tab ("KEY")
        // becomes the activation key, and the text after the last tab ("SERIAL") becomes the host
        // serial key.
        String activationKey = activationKeyResponse.substring(activationKeyResponse.indexOf( (char)9) + 1,
            activationKeyResponse.lastIndexOf( (char)9));
        // Get the host serial key from the response.
        String hostSerialKey = activationKeyResponse.substring(activationKeyResponse.lastIndexOf( (char)9) + 1);
        // The license value and type are stored in LicenseInfo2 first; then applyLicense is given
        // the host serial key and the activation key.
        LicenseInfo2.setLicenseValue(activationKey);
        LicenseInfo2.setLicenseType(productId);
        // Apply the host serial key
        boolean success = LicenseInfo2.applyLicense(hostSerialKey, activationKey);
        // If applyLicense returns false, no message is assigned and the method returns null.
        if (success) {
          // Clears the cached license data and sets the key again, then rereads the type at index
          // 0. Only a STATUS_LICENSED result marks the system licensed.
          LicenseInfo2.setLicenseData((String[])null);
          LicenseInfo2.setLicenseKey(LicenseInfo2.getLicenseKey());
          if (LicenseInfo2.readLicenseType(0) != LicenseInfo2.STATUS_LICENSED) {
            alertMessage = "Bad Key.  Activation is not successful.";
          } else {
            System.out.println("License version");
            LicenseInfo2.setStatus(LicenseInfo2.STATUS_LICENSED);
            // A successful activation clears the stored deactivation key and removes its file
            // through deleteKeyFile.
            DeactivationDialog.deleteKeyFile(LicenseHandler.
                                             deactivationFilePath);
            alertMessage = "This system is now activated.  Thank you for using our Product.";
          }
        }
        break;
      case 101:
        alertMessage = "No available activation. Please purchase more activations.";
        break;
      case 104:
        alertMessage = "Please register first before activating this product.";
        break;
      case -2:
        alertMessage = "Invalid Host ID = '" + hostId +
                       "'. Activation is unsucessful.";
        break;
      // Code 105 and every unlisted code are also sent to ErrorReporter with the serial, host id
      // and OS name. Codes 101, 104 and -2 only produce a message.
      case 105:
        ErrorReporter.report("Unable to activate product '" + cdKey +
                             "', hostid='" + hostId + "', platformdtls='" +
                             UrlEncoder.encode(System.getProperty("os.name").trim()) + "':\n" +
                             code + " Server Error", true, true);
        alertMessage = code + " Server Error. Activation failure.";
        break;
      default:
        ErrorReporter.report(code
                             + " Server Error. Unable to activate product '" +
                             cdKey + "', hostid='" + hostId +
                             "', platformdtls='" + UrlEncoder.encode(System.getProperty("os.name").trim()) + "':\n" +
                             code + " Server Error", true, true);
        alertMessage = code
                       + " Server Error. \nPlease notify Acme Customer Support about this Activation Error:\nAcme Customer Support\n"
                       + "Monday through Friday\n" + "6 a.m. - 6 p.m. PST\n"
                       + "800-555-0100 Domestic\n"
                       + "818-555-0101 International";
      }
    }
    catch (IOException ex) {
      // The connection-failure message names the website URL from LicenseStrings, not the full
      // servlet address built in loadServerUrl.
      ex.printStackTrace(System.out);
      alertMessage = "Unable to connect to " + LicenseStrings.websiteUrl;
    } // end of catch

    finally {
      // If closing fails, the message chosen by the switch is replaced with "IO Exception".
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
          connection.disconnect();
        }
      }
      catch (IOException e) {
        e.printStackTrace(System.out);
        alertMessage = "IO Exception";
      }
    }
    return alertMessage;
  }

  /**
   * Only productType "NotTrial" is handled; any other value returns null, and so does cancelling
   * the confirmation. A network request is made only in licensed status, after the user picks OK.
   */
  public String deactivate(Component component, String productType) {
    String message = null;
    if (productType.equals("NotTrial")) {
      if (LicenseInfo2.getStatus() == LicenseInfo2.STATUS_LICENSED) {
        int result = JOptionPane.showConfirmDialog(component,
            "Are you sure you want to deactivate?", "Acme License",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
          message = requestDeactivation();
        }
      } else if (LicenseInfo2.getStatus() == LicenseInfo2.STATUS_DEMO) {
        message = "You cannot deactivate if system is in demo mode.";
      } else {
        message = "This system is currently deactivated.";
      }
    }
    return message;
  }

  /**
   * Sends the locally generated deactivation key to the licensing server. On
   * success the key is stored, the license text is saved to the deactivation
   * file and the system switches to viewer mode.
   * @return the message to show to the user
   */
  private final String requestDeactivation() {
    String message = null;
    InputStream is = null;
    // The key is built once, before the request, and reused in the query, in the error reports
    // and, on success, in LicenseInfo2.
    String deactivationKey = DeactivationDialog.buildDeactivationKey();
    try {
      String urlToBeOpened = serverUrl + "?cdkey=" + cdKey.trim()
          + "&deactivationkey=" + deactivationKey.trim() + "&prodName=" +
          UrlEncoder.encode(productName);
      URL url = new URL(urlToBeOpened);
      System.out.println("***" + url.toString());
      URLConnection connection = url.openConnection();
      is = connection.getInputStream();
      int i = -1;
      StringBuffer response = new StringBuffer();
      // The whole body is read byte by byte, each byte cast to a char, then trimmed and parsed as
      // one integer. Activation, by contrast, reads only a three-character prefix of the first
      // line.
      while ( (i = is.read()) != -1) {
        response.append( (char) i);
      }
      int value = Integer.parseInt(response.toString().trim());
      // Codes 105 and 106 and any unlisted value are reported to ErrorReporter. Codes 104, -3 and
      // -4 only set a message.
      switch (value) {
      case 104:
        message = "Please register first before deactivating this product.";
        break;
      case 106:
        ErrorReporter.report("Unable to deactivate product '" + cdKey +
                             "', deactivationkey='" + deactivationKey +
                             "', prodName='" + UrlEncoder.encode(productName) +
                             "':\n" + value + " Server Error", true, true);
        message = "iRet = 106, Deactivation is not successful.";
        break;
      case 105:
        ErrorReporter.report("Unable to deactivate product '" + cdKey +
                             "', deactivationkey='" + deactivationKey +
                             "', prodName='" + UrlEncoder.encode(productName) +
                             "':\n" + value + " Server Error", true, true);
        message = "iRet = 106, Server Error. Deactivation failure.";
        break;
      case -3:
        message = "Invalid Deactivation Key : '" + deactivationKey
            + "'. Deactivation is unsucessful.";
        break;
      case -4:
        message = "Server did not receive Product Serial Number or Deactivation Key.";
        break;
      case 100:
        // On success the key goes into LicenseInfo2. saveDeactivationKey then switches the license
        // to viewer values and writes the current license text, not this key, to the deactivation
        // file.
        LicenseInfo2.setDeactivationKey(deactivationKey);
        DeactivationDialog.saveDeactivationKey(LicenseHandler.
                                               deactivationFilePath,
                                               LicenseInfo2.getLicenseText());
        System.out.println("Deactivated - Viewer Mode Only");
        LicenseInfo2.setStatus(LicenseInfo2.STATUS_VIEWER);
        message = "This system is now deactivated.  It will now function as a viewer.";
        break;
      default:
        ErrorReporter.report("Unable to deactivate product '" + cdKey +
                             "', deactivationkey='" + deactivationKey +
                             "', prodName='" + UrlEncoder.encode(productName) +
                             "':\n" + value + " Server Error", true, true);
        message = value
                  + " Server Error. \nPlease notify Acme Customer Support about this Deactivation Error:\nAcme Customer Support\n"
                  + "Monday through Friday\n" + "6 a.m. - 6 p.m. PST\n"
                  + "800-555-0100 Domestic\n"
                  + "818-555-0101 International";
        break;
      } // end of switch
    } catch (IOException ex) {
      ex.printStackTrace(System.out);
      message = "Unable to connect to " + LicenseStrings.websiteUrl;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        e.printStackTrace(System.out);
        // As in activation, a failure to close replaces the message chosen by the switch.
        message = "IO Exception";
      }
    }
    return message;
  }

  /**
   * Opens the page with the same doubly encoded host id as requestActivation. An
   * ActivationException is discarded, while an IOException is left to the caller.
   */
  public void openActivationPage(String url) throws IOException {
    try {
      String hostId = HostIdEncoder.encode(HostIdEncoder.encode(LicenseInfo2.
          getHostSource()));
      BrowserLauncher.openURL(url + "?cdkey=" + cdKey.trim() + "&hostid=" +
                  hostId.trim());
    }
    catch (ActivationException e) {
    }
  }

  /**
   * Sends only the serial as a query parameter, with no host id.
   */
  public void openRegistrationPage(String url) throws IOException {
    try {
      BrowserLauncher.openURL(url + "?cdkey=" +
                  cdKey.trim());
    }
    catch (ActivationException e) {
    }
  }

  public String getDemoLicenseText() {
    String licenseText = null;
    licenseText = "This product is installed with a demo license. While in Demo Mode, the application will\n"
        +
        "be fully functional for a predetermined number of usages. The application will then\n" +
        "switch to Viewer Mode. In Viewer Mode, certain functionality will be disabled (Please\n" +
        "see user documentation for specifics).\n\n" +
        "Acme License enables you to do the following:\n\n" +
        "A)\t Activate your software. If you have already purchased and registered the software,\n" +
        "    click \u201cActivate\u201d to complete the activation process.\n" +
        "B)\t Deactivate your software. If you would like to remove your license so that you can\n" +
        "    use it on another computer, click \u201cDeactivate\u201d to return the license and make it\n" +
        "    available.\n" +
        "C)\t Register your software. Once purchased, the software needs to be registered before\n" +
        "    it can be activated. Click on the URL next to \u201cClick to Register.\u201d\n" +
        "D)\t Purchase your software. If you would like to purchase the software you have down-\n" +
        "    loaded, you can do so by clicking on the link next to \u201cClick to Purchase.\u201d\n\n" +
        "If you need assistance, please contact Acme Customer Support at:\n\n" +
        "support@acme.example\n" +
        "818.555.0101";
    return licenseText;
  }

  /**
   * Falls back to the library serial path only when the primary file does not exist. Returns the
   * first line, which is null for an empty file, or null on an IOException.
   */
  private final String readCdKeyFile() {
    try {
      File file = new File(LicenseHandler.serialFilePath);
      if (!file.exists()) {
        file = new File(LicenseHandler.libSerialFilePath);
      }
      BufferedReader input = new BufferedReader(new FileReader(file));
      return input.readLine();
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

}
