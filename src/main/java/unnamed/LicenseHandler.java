/*
 * Drives the startup license and trial check for an application whose exit delegate is also a
 * Swing component. The constructor resolves the state-file paths under the base path, publishes
 * them in static fields, and loads serial and license text into the shared LicenseInfo2 state.
 * checkLicense then either handles a license already in ACTIVATED_STATE, or shows the trial
 * dialog, counts a use through TrialTracker, contacts the trial servlet and applies the resulting
 * mode. Status, license type and the activated flag are shared between these private steps, so
 * their order in checkLicense matters; the static accessors read LicenseInfo2 state or the serial
 * file.
 */
package unnamed;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JOptionPane;

public class LicenseHandler {

    private File serialFile = null;
    private File licenseFile = null;
    private File backupFile = null;
    /**
     * Compared with LicenseInfo2 type constants by isViewerMode and isTrialMode; starts at 0 and
     * is set by showTrialDialog and setLicenseType.
     */
    private int licenseType = 0;
    /**
     * Created by refreshLicense only outside viewer mode; otherwise it stays null, which
     * persistLicense and verifyDemoSerial check for.
     */
    private TrialTracker tracker = null;
    /**
     * After refreshLicense this holds the tracker's usage count rather than a status code, and it
     * is compared both with LicenseStrings status constants and with the trial length.
     */
    private short status = LicenseStrings.NO_LICENSE;
    private short trialDays = 15;
    /**
     * Set only when the user accepts viewer mode in verifyDemoSerial; it makes checkLicense skip
     * applyLicenseMode and the trial checks.
     */
    private boolean activated = false;
    private LicenseExitDelegate exitDelegate = null;
    private String productCode;
    /**
     * Normalized in the constructor only when non-blank; the constructor's file paths use the raw
     * argument, and showTrialDialog reads this field.
     */
    private String basePath; //should end with '/'


    /**
     * Static so readSerialNumber can use them; each newly constructed handler overwrites them.
     */
    public static String serialFilePath = null;
    public static String libSerialFilePath = null;
    public static String deactivationFilePath = null;



    /**
     * @param actionable
     * @param productCode
     * @param basePath
     */
    public LicenseHandler(LicenseExitDelegate actionable, String productCode, int testing, String basePath, File backupFile, short days) {

        // Fails fast because verifyDemoSerial casts the delegate to Component to parent its
        // confirm dialog.
        if(!(actionable instanceof Component)){
            throw new ClassCastException("LicenseHandlerExitDelegate should be a Component.");
        }
        this.productCode = productCode;
        if(null != basePath && basePath.trim().length() > 0){
            // Adds a slash unless the trimmed path already ends in a slash or backslash, e.g.
            // "/opt/app" becomes "/opt/app/".
            this.basePath = !basePath.trim().endsWith("\\") && !basePath.trim().endsWith("/") ? basePath + "/" : basePath;
        }

        // Also passed to TrialTracker, whose constructor stores it in a static field that
        // getTrialDays returns.
        this.trialDays = days;
        exitDelegate = actionable;

        //Tell the license package where to store state files and
        //how to display popups, license dialog, trial dialog, etc
        libSerialFilePath = basePath + "/lib/SerialNumber.dat";
        serialFilePath = basePath + "/system/SerialNumber.dat";
        deactivationFilePath = basePath + "/system/deactivation.dat";

        serialFile = new File(serialFilePath);

        // The system copy of the serial file is preferred and the lib copy used only when it is
        // missing; readSerialNumber repeats this choice.
        if(!serialFile.exists()){
            //give a chance to use the alternative path
            serialFile = new File(libSerialFilePath);
        }

        licenseFile = new File (basePath, ".license");
        this.backupFile = backupFile;

        LicenseInfo2.ensureDirectory(new File(basePath, "/system"));
        LicenseInfo2.setSerialText(LicenseInfo2.readFileText(serialFile));
        LicenseInfo2.loadLicenseFile(licenseFile);

        LicenseInfo2.setIconPath("common/epb_icon_16.gif");
        LicenseInfo2.setExitDelegate(exitDelegate);
        LicenseInfo2.setProductCode(productCode);
        // The testing argument becomes the shared license type in LicenseInfo2; the licenseType
        // field is set later by showTrialDialog.
        LicenseInfo2.setLicenseType(testing);

    }

    /**
     * Reads the trial usage count and contacts the trial servlet depending on it.
     */
    private final void refreshLicense() {

        try{
            if(!this.isViewerMode()){
                // Constructing the tracker with a day count records one use, so each call counts
                // one start.
                tracker = new TrialTracker(productCode, backupFile, trialDays);
                status = tracker.getUsageCount();

                // status now holds the use count, so the first counted use (1) triggers the
                // synchronous demo check and the second (2) the background notice; later uses do
                // neither.
                if (status == LicenseStrings.STATUS_ACTIVATED){
                    verifyDemoSerial(trialDays);
                }
                if (status == LicenseStrings.STATUS_NETWORK){
                    notifyServerAsync();
                }
            }

        }catch(LicenseStateException ex){
        }
    }

    private final void persistLicense() {

        // tracker is null in viewer mode because refreshLicense skips creating it there.
        if(tracker != null){
            tracker.persistIfValid();
        }

    }

    private final void showViewerWarning() {

        Toolkit.getDefaultToolkit().beep();
        LicenseInfo2.showMessage(
            new String[]{
                "This application is in Viewer mode (save and print features are disabled).",
                "To activate go to Help menu and choose License option."
            }
        );

        // Exits only if the trial had expired, after expireTrial has already reset the stored
        // count.
        if(expireTrial()){
            exitDelegate.exit();
        }
    }

    private final void showTrialExpiredWarning() {

        Toolkit.getDefaultToolkit().beep();
        // TrialTracker.getTrialDays returns the static length set by the most recently constructed
        // tracker given a day count.
        LicenseInfo2.showMessage(
            new String[]{
                "Your "+TrialTracker.getTrialDays()+" use trial version has expired.  This application will",
                "now function as a viewer.  Save and Print features are now",
                "disabled. To activate go to Help Menu and choose License option."
            }
        );
        if(expireTrial()){
            exitDelegate.exit();
        }
    }

    /**
     * Clears the trial state and resets the usage count when the trial has expired.
     *
     * @return whether the trial had expired
     */
    private final boolean expireTrial() {
        boolean expired = LicenseInfo2.hasExpiredTrial();

        if(expired){
            LicenseInfo2.clearTrialState();
            status = LicenseStrings.STATUS_TRIAL;
            // A fresh tracker is built just to reset: its constructor first records one use, then
            // resetUsage stores zero.
            new TrialTracker(productCode, backupFile, trialDays).resetUsage();
        }

        return expired;
    }

    private final void showTrialDialog() {
        try{
            LicenseInfo2.trialProductCode = productCode;
            LicenseInfo2.trialDialogPath = basePath + "/config/TrialDialog.html";
            LicenseInfo2.setTrialMessages(null);
            LicenseInfo2.setTrialEnabled(true);
            LicenseInfo2.setTrialMode(true);
            LicenseInfo2.setLicenseFile(licenseFile);

            // The computed code is also kept in the field, so isViewerMode and isTrialMode read it
            // afterwards; refreshLicense, which runs next in checkLicense, depends on it.
            licenseType = computeStatus(0);
            LicenseInfo2.setLicenseTypeCode(licenseType);
        }catch(LicenseStateException ex){
            ;
        }
    }

    private final void applyLicenseMode(){
        try{
            LicenseInfo2.applyStatus(status);
            LicenseInfo2.showLicenseDialog();
        }catch(LicenseStateException ex){
            ;
        }
    }

    private final void loadDeactivationRecord(){
        try{
            LicenseInfo2.setDeactivationText(DeactivationDialog.readKeyFile(new File(deactivationFilePath)));
        }catch(LicenseStateException ex){
            ; //Do nothing
        }
    }

    private final void saveLicenseFile(){
        try{
            // Copies LicenseInfo2.lastStatus into the type code; the handler's own licenseType
            // field is not updated here.
            LicenseInfo2.setLicenseTypeCode(LicenseInfo2.lastStatus);
            LicenseInfo2.setActivated(true);
        }catch(LicenseStateException ex){
            ;
        }
    }

    private final int computeStatus(int param){
        return LicenseInfo2.computeStatusCode(param);
    }

    private final void setLicenseType(int licenseType){
        try{
            LicenseInfo2.setLicenseTypeCode(licenseType);
            // The field changes only after LicenseInfo2 accepts the value without throwing.
            this.licenseType = licenseType;
        }catch(LicenseStateException ex){
            ;
        }
    }

    private final boolean isDemoMode(){
        // Compares the choice recorded by LicenseDialog with STATUS_UNLIMITED (99).
        return LicenseDialog.choice == LicenseStrings.STATUS_UNLIMITED;
    }

    public void openActivationPage(){
        try{
            LicenseInfo2.setBrowserTarget("ep");
            LicenseInfo2.openActivation(LicenseInfo2.getActivationKey(), LicenseInfo2.getLicenseText());
        }catch(LicenseStateException ex){
            ;
        }
    }

    public short getStatus(){
        return status;
    }

    public boolean isTrialExpired(){
        // Compares the use count held in status with the trial length, e.g. with 15 days the 16th
        // counted start is expired.
        return this.status > TrialTracker.getTrialDays();
    }

    /**
     * Queries the trial servlet for this serial number and, when it answers "n",
     * lets the user choose between quitting and continuing as a viewer.
     *
     * @param status
     */
    private final void verifyDemoSerial(final short status){
        HttpURLConnection con = null;
        BufferedReader reader = null;
        String urlStr = null;


        //ensure ending '/'
        if(!LicenseStrings.websiteUrl.trim().endsWith("/")){
            // Changes the shared static URL for all later users, including BrowserLaunchAction's
            // URL builders.
            LicenseStrings.websiteUrl += "/";
        }

        // This request carries action=1; notifyServerAsync sends the same request with action=2.
        urlStr = LicenseStrings.websiteUrl + LicenseStrings.trialServletPath + "?cdkey=" + LicenseInfo2.cdKey + "&action=1";

        try{
            URL url = new URL(urlStr);
            System.out.println(url.toString());
            // Runs on the calling thread, so startup waits for the server; an IOException is
            // printed and the check is skipped.
            con = (HttpURLConnection) url.openConnection();
            if (null != con) {
                con.setRequestMethod("GET");
                con.connect();
                InputStream in = con.getInputStream();
                if (null != in) {
                    InputStreamReader isr = new InputStreamReader(in);
                    if (null != isr) {
                        reader = new BufferedReader(isr);
                    }
                }

                String str = null;
                if (null != reader) {
                    // Only the first line of the body is read, and it is trimmed and lower-cased,
                    // so " N " counts as "n".
                    str = reader.readLine();
                    if (null != str) {
                        str = str.trim();
                    }
                }

                if (null != str && "n".equals(str.toLowerCase())) {//disable satus
                    int response = JOptionPane.showConfirmDialog((Component)exitDelegate,
                                                                 "This serial number has already been used for demo.  " +
                                                                 "Proceed as a Viewer?", "Warning", JOptionPane.YES_NO_OPTION);
                    // 1 is JOptionPane.NO_OPTION; closing the dialog returns -1 and takes the Yes
                    // path.
                    if(1 == response){ //No
                        exitDelegate.exit();
                    }else{// Yes
                        openActivationPage();
                        setLicenseType(LicenseInfo2.lastStatus);
                        LicenseInfo2.licenseState = LicenseInfo2.ACTIVATED_STATE;
                        showViewerWarning();
                        // The parameter shadows the field and carries the trial length passed by
                        // refreshLicense, so with 15 days status and usage count both become 15,
                        // which persistIfValid still accepts.
                        this.status = status;
                        if(this.tracker != null){
                            tracker.setUsageCount(this.status);
                            tracker.persistIfValid();
                        }
                        activated = true;
                    }
                }
            }
        }catch(IOException ioe){
            ioe.printStackTrace(System.out);
        }finally{
            try{
                if(null != con) {
                    con.disconnect();
                }
            }catch(Exception ign){
                ign.printStackTrace(System.out);
            }
        }

    }

    /**
     * Sends the serial number to the trial servlet in a background thread.
     */
    private final void notifyServerAsync(){
        try {
            // The request runs on a new thread so startup does not wait; the response code is read
            // and then ignored.
            Thread t = new Thread(){
                @Override
                public void run(){
                    HttpURLConnection con = null;
                    String urlStr = null;

                    //ensure ending '/'
                    if(!LicenseStrings.websiteUrl.trim().endsWith("/")){
                        LicenseStrings.websiteUrl += "/";
                    }

                    urlStr = LicenseStrings.websiteUrl + LicenseStrings.trialServletPath
                                   + "?cdkey=" + LicenseInfo2.cdKey + "&action=2";

                    try{
                        URL url = new URL(urlStr);
                        System.out.println(url.toString());
                        con = (HttpURLConnection) url.openConnection();
                        if (null != con) {
                             con.setRequestMethod("GET");
                             con.connect();
                             con.getResponseCode();
                        }
                    }catch(IOException ioe){
                       ioe.printStackTrace(System.out);
                    }finally{
                        try{
                            if(null != con) {
                                con.disconnect();
                            }
                        }catch(Exception ign){
                            ign.printStackTrace(System.out);
                        }
                    }
                }
            };

            t.start();

        }catch(LicenseStateException ex){
            ;
        }
    }

    public void showUpgradeHint(){
        // Only in viewer mode; the low-priority thread just prints a line to standard output.
        if(isViewerMode()){
            Runnable r = new Runnable(){
                public void run(){
                    try{
                        System.out.println("Hurry, upgrade now for 80% dicount!!");
                    }catch(LicenseStateException ex){
                        ;
                    }
                }
            };
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }


    /**
     * Runs the license check at startup and switches to viewer mode when needed.
     */
     public void checkLicense(){

         // In this branch no tracker is kept by the handler, so nothing is persisted at the end.
         if(isLicenseDisabled()){
             showViewerWarning();
             loadDeactivationRecord();
             saveLicenseFile();
         }else{
             // Must precede refreshLicense, which reads the license type that showTrialDialog
             // computes.
             showTrialDialog();
             refreshLicense();
             // activated is true only when verifyDemoSerial took the viewer path during
             // refreshLicense.
             if(!this.activated){
                 applyLicenseMode();
                 if (this.isTrialMode()){
                       if (this.isDemoMode()) {
                               exitDelegate.exit();
                       }else if(isTrialExpired()){
                           showTrialExpiredWarning();
                           HostIdEncoder.notifyServer(7, LicenseInfo2.getKeyText());
                           openActivationPage();
                           setLicenseType(LicenseInfo2.lastStatus);
                           LicenseInfo2.licenseState = LicenseInfo2.ACTIVATED_STATE;
                       }
                 }
             }
             // Runs on every start outside the first branch, but persistIfValid writes only while
             // the count lies between 0 and the trial length.
             persistLicense();
         }
     }

    public boolean isViewerMode(){
        try{
            return licenseType == LicenseInfo2.VIEWER_TYPE;
        }catch(LicenseStateException ex){
            ;
        }
        return false;
    }

    public boolean isTrialMode(){
        try{
            return licenseType == LicenseInfo2.TRIAL_TYPE;
        }catch(LicenseStateException ex){
            ;
        }
        return false;
    }

    public  boolean isLicenseDisabled(){
        // checkLicense and verifyDemoSerial set this state after the viewer fallback, so a later
        // checkLicense takes its first branch.
        return LicenseInfo2.licenseState == LicenseInfo2.ACTIVATED_STATE;
    }

    public static boolean hasLicenseKey(){
        return LicenseInfo2.readLicenseKey() != null;
    }

    public static String getLicenseKey(){
        return LicenseInfo2.readLicenseKey();
    }

    public static String getLicenseHash(){
        try{
            // Applies the encoder twice to the key text; returns null only when
            // LicenseStateException is thrown.
            return HostIdEncoder.encodeKey(HostIdEncoder.encodeKey(LicenseInfo2.getKeyText()));
        }catch(LicenseStateException ex){
            ;
        }
        return null;
    }

    /**
     * @return the key built from the expiry day, or null when its index is not above 1
     */
    public static String getValidatedKey(){
        try{
            IdSequence seq = new IdSequence();
            String key = seq.formatKey(String.valueOf(LicenseInfo2.getExpiryDate().getDay()));
            if(seq.toIndex(key) > 1){
                return key;
            }
        }catch(LicenseStateException ex){
            ;
        }
        return null;
    }

    public static String getLicenseText(){
        return LicenseInfo2.getLicenseText();
    }

    public static String readSerialNumber(){
        String str = null;
        File f = null;
        BufferedReader reader = null;
        try{
            // Uses the static paths set by the last constructed handler, so a handler must have
            // been constructed first.
            f = new File(serialFilePath);
            if(!f.exists()){
                f = new File(libSerialFilePath);
            }
            reader = new BufferedReader(new FileReader(f));
            // Returns only the first line, or null when the file is empty, missing or unreadable.
            str = reader.readLine();
        }catch(FileNotFoundException fnf){
            fnf.printStackTrace();
        }catch(IOException io){
            io.printStackTrace();
        }finally{
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(IOException io){
                io.printStackTrace();
            }
        }
        return str;
    }

}
