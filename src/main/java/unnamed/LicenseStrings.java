/*
 * Central store of the licensing code's contact details, server locations, user-facing labels and
 * messages, and status codes. Most string fields are public and non-final, so other classes can
 * change them at run time; LicenseHandler does this to websiteUrl by appending a slash. Messages
 * containing {0} and {1} are templates with numbered placeholders. The numeric status constants
 * are compared against values such as the trial tracker's usage count.
 */
package unnamed;

public class LicenseStrings {
    /**
     * Constants
     */
    public static final String companyName = "Northwind Services";
    /**
     * These contact values are compile-time constants, so classes using them keep the value they
     * were compiled with.
     */
    public static final String supportPhone = "800-555-0100";
    public static final String salesPhone = "818-555-0101";
    public static final String faxNumber = "818-555-0102";



    /**
     * Program-specific constants
     */
    public static String websiteUrl = "http://www.vendor.example";
    /**
     * websiteUrl above is the base for BrowserLaunchAction's activation and deactivation URLs and
     * for the trial servlet requests.
     */
    public static String homePageUrl = "http://www.vendor.example";
    public static String licenseServletPath = "servlet/SimpleLicensing";
    /**
     * Joined to websiteUrl after callers ensure a trailing slash, so it carries no leading slash
     * itself.
     */
    public static String trialServletPath = "servlet/Trial";
    public static String webRegister = "http://www.vendor.example/register";
    public static String webStore = "https://shop.vendor.example/webstore";
    public static String autoLicenseUri = "http://www.vendor.example/servlet/SimpleLicensing";
    public static String productName = "Saving & Printing";
    public static String defaultLicenseOwner = "";
    public static String defaultLicenseType = "";
    public static String defaultSerialNumber = "";
    public static String defaultHostIdText = "";
    public static String defaultDeactivationText = "";

    /**
     * String constants
     */
    public static String activateNowLabel = "Acitvate now";
    public static String viewerLabel = "Viewer";
    public static String invalidLicenseMessage = "Invalid license, or unmatch version does not permit execution of this application.";
    public static String reLicenseLabel = "Re-license";
    public static String viewerModeTitle = "Viewer";
    public static String quitLabel = "Quit";
    public static String activationWrongMessage = "The activation in this system is wrong, maybe because it has been tampered or moved. \nThis product will function as a Viewer.";
    public static String licenseWriteErrorMessage = "Failed to write license information:\n{0}";
    /**
     * Takes two values, the required host ID in {0} and the current one in {1}.
     */
    public static String hostIdRequiredMessage = "This license requires Host ID '{0}'. \nYour Host ID is '{1}'.";
    public static String okLabel = "OK";
    public static String viewerMenuLabel = "Viewer";
    public static String quitMenuLabel = "Quit";
    public static String checkingNetworkMessage = "Checking Network...";
    public static String networkErrorMessage = "Network error ({0}).";
    public static String licenseInUseMessage = "The available license is currently being used on the host listed above. Please try again later.";
    /**
     * {0} is the number of available licenses.
     */
    public static String allLicensesInUseMessage = "All {0} available licenses are currently being used on the hosts listed above. Please try again later.";
    public static String viewerButtonLabel = "Viewer";
    public static String quitButtonLabel = "Quit";
    public static String interruptCheckWarning = "Interrupting the 'Checking Network...' phase will terminate this application.";
    public static String continueLabel = "Continue";
    public static String terminateLabel = "Terminate";
    public static String activationTitle = "Activation";
    public static String activationKeyLabel = "Activation Key : ";
    public static String nameOrOrgLabel = "Name or Organization:";
    public static String okButtonLabel = "Ok";
    public static String cancelLabel = "Cancel";
    public static String invalidActivationKeyMessage = "Invalid Activation Key.";
    public static String nameRequiredMessage = "The field 'Name or Organisation' may not be left blank.";
    public static String licenseTitle = "License";
    public static String serialNumberLabel = "Serial Number:";
    public static String hostIdLabel = "Host ID:";
    public static String licenseOwnerLabel = "License Owner:";
    public static String licenseTypeLabel = "License Type:";
    public static String okButtonLabel2 = "OK";
    public static String reLicenseTitle = "Re-license Application";
    /**
     * Both hold "-", the same text LicenseDate writes for an unset date.
     */
    public static String noValueLabel = "-";
    public static String noValueLabel2 = "-";
    public static String viewerOptionLabel = "Viewer";
    public static String singleUserLicenseName = "Single-User License";
    public static String network1UserLicenseName = "Network License for 1 User";
    /**
     * {0} is the number of users.
     */
    public static String networkNUsersLicenseName = "Network License for {0} Users";
    public static String unlimitedNetworkLicenseName = "Unlimited Network License";
    public static String moduleLabel = "Module";
    public static String licensedLabel = "Licensed";
    public static String expiresLabel = "Expires";
    public static String noLabel = "No";
    public static String yesLabel = "Yes";
    public static String freeLabel = "Free";
    public static String viewerStatusLabel = "Viewer";




    /**
     * Licensing status/state constants
     */
    public static final int NO_LICENSE = -1;
    public static final int STATUS_TRIAL = 0;
    /**
     * LicenseHandler compares the trial usage count with these values, so STATUS_ACTIVATED (1) and
     * STATUS_NETWORK (2) select the first and second counted use.
     */
    public static final int STATUS_ACTIVATED = 1;
    public static final int STATUS_NETWORK = 2;
    /**
     * LicenseHandler.isDemoMode compares LicenseDialog.choice with this value.
     */
    public static final int STATUS_UNLIMITED = 99;

    /**
     * Static initialization
     */

    static {
        // Runs once at class initialization, after the field initializers above, because it
        // follows them in the source.
        try {
            websiteUrl = "http://www.vendor.example";
            homePageUrl = "http://www.vendor.example";
            productName = "Saving & Printing";
            defaultSerialNumber = "";
        } catch (ConfigException2 e) {
        }
    }


}
