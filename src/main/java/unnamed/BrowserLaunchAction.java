/*
 * Listener that opens a licensing web page in the user's browser. On each event it rebuilds the
 * URL from the stored key and host ID when the action is Activate or Deactivate; any other action
 * uses the URL given at construction or through setUrl. If the launcher throws, it prints the
 * stack trace and shows a dialog with the URL in a read-only text field, so the user can copy it
 * by hand. setHostId must be called before the event for the host ID to appear in the query.
 */
package unnamed;

import com.bradania.eplicenser.client.BrowserLauncher;
import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BrowserLaunchAction implements ActionListener{
    /**
     * Replaced on every Activate or Deactivate event, so a value set earlier through setUrl only
     * survives for other actions.
     */
    private String url;
    private String action;
    private String cdkey;
    /**
     * Not set by the constructor; while it is null, the built URLs carry no query string.
     */
    private String hostId;

    /**
     * Matched with equals against the action string, so the comparison is case-sensitive.
     */
    public static final String ACTION_ACTIVATE = "Activate";
    public static final String ACTION_DEACTIVATE = "Deactivate";
    public static final String ACTION_DEMO = "Demo";


    /**
     * @param action
     * @param url
     * @param cdkey
     */
    public BrowserLaunchAction(String action, String url, String cdkey) {
        this.url = url;
        this.action = action;
        this.cdkey = cdkey;

    }

    /**
     * Opens the URL for the action in a browser, or shows it for manual copying
     * when the browser cannot be launched.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        try{

            // Demo and any other action leave url unchanged, e.g. new
            // BrowserLaunchAction(ACTION_DEMO, u, k) opens u as given; a null action throws inside
            // the try and ends in the fallback dialog.
            if(action.equals(ACTION_ACTIVATE)){
                url = buildActivationUrl(cdkey, hostId);
            }else if(action.equals(ACTION_DEACTIVATE)){
                url = buildDeactivationUrl(cdkey, hostId);
            }

            // Any exception thrown here leads to the manual-copy dialog below instead of
            // propagating to the caller.
            BrowserLauncher.openURL(url);

        }catch(Exception exception){
            exception.printStackTrace();

            String line1 = "<HTML><FONT COLOR=RED><B>The Application "
                    +"is unable to launch your default Internet browser.</B>"
                    +"</FONT><BR> Please follow the following instructions :"
                    +"<BR>1. Please highlight and copy the text/URL below:<BR> "
                    +"<FONT SIZE=2>(Use CTRL+C keys for Windows and Apple+C "
                    +"keys for Macintosh)</FONT>.</HTML>";
            String line2 = "<HTML>2. Open your default Internet Browser (i.e."
                    +" Internet Explorer or Netscape).<BR>3.  Paste the text to the Address Bar.<BR>"
                    +" <FONT SIZE=2>(Use CTRL+V keys for Windows and Apple+V keys for Macintosh)</FONT><BR>"
                    +"4. Follow the Instructions in the website.</HTML>";

            String iconPath = LicenseInfo2.getIconPath();
            // The frame is not made visible; it only parents the dialog so the dialog carries the
            // application icon.
            JFrame someFrame = new JFrame("Open Browser Error Frame");
            someFrame.setIconImage(EPUI.getImage(iconPath));

            // A read-only, borderless field with the panel's background looks like a label but
            // still lets the user select and copy the URL.
            JTextField textField = new JTextField(url);
            JPanel panel = new JPanel();
            textField.setForeground(Color.blue);
            textField.setFont(new java.awt.Font ("Times New Roman", 1, 12));
            textField.setBackground(panel.getBackground());
            textField.setBorder(BorderFactory.createEmptyBorder());
            textField.setEditable(false);
            // Passing an Object array makes JOptionPane stack the first HTML text, the field and
            // the second HTML text vertically, in that order.
            JOptionPane.showMessageDialog(someFrame, new Object[]{line1, textField, line2});
        }
    }


    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        try{
            this.url = url;
        }catch(LinkStateException ex){
            ;
        }
    }

    /**
     * Appends cdkey and hostid only when both are non-null, e.g. key ABC and host H1 give the base
     * plus "?cdkey=ABC&hostid=H1", while a null host gives the base URL alone.
     */
    public String buildActivationUrl(String cdKey, String hostId) {
        String s = LicenseStrings.websiteUrl;
        if (cdKey != null && hostId != null) {
            s = s + "?cdkey=" + cdKey + "&hostid=" + hostId;
        }
        return s;
    }

    /**
     * Same pattern as activation, with the second argument sent as deactivationkey;
     * actionPerformed passes the host ID in that position.
     */
    public String buildDeactivationUrl(String key, String code) {
        String s = LicenseStrings.websiteUrl;
        if (key != null && code != null) {
            s = s + "?cdkey=" + key + "&deactivationkey=" + code;
        }
        return s;
    }

    public String getHostId(){
        return this.hostId;
    }

    public void setHostId(String hostId) {
        try{
            this.hostId = hostId;
        }catch(LinkStateException ex){
            ;
        }
    }
}
