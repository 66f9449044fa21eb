/*
 * Builds the parts of a compatibility notice: the message text, an optional store link and a
 * do-not-show checkbox. A caller displays these parts, and ticking the checkbox writes the user's
 * choice to the DISPLAY_COMPATIBILITY_DIALOG property.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class CompatibilityMessageDialog implements ItemListener {
    public static final int UPDATE_LINK_MESSAGE = 0;
    public static final int EXPORT_OPTIONS_MESSAGE = 1;
    /**
     * Index into messages; the constructor keeps it inside the array's bounds.
     */
    private int messageIndex;
    private String[] messages;
    private LinkLabel storeLink;
    private final JCheckBox doNotShowCheckBox;

    public CompatibilityMessageDialog(final int messageIndex) {
        // The array positions match the constants: the update-link text at 0 and the
        // export-options text at 1.
        this.messages = new String[] { "Due to the new feature enhancements available in this latest release, MM Budgeting " + EPBudgeting.VERSION.toString() + "\nis not backwards compatible with previous versions of the program.\n\nTo share files with users on previous versions of MM Budgeting, please advise\nthose users to update free of charge to MM Budgeting " + EPBudgeting.VERSION.toString() + " at our website at:", "Due to the new feature enhancements available in this latest release, Movie Magic\nBudgeting " + EPBudgeting.VERSION.toString() + " is not backwards compatible with previous versions of the program.\n\nTo share your new Movie Magic " + EPBudgeting.VERSION.toString() + " budget file with a user of Acme Budgeting 6 or Classic\nMovie Magic, you will need to do one of the following:\n\n-   Advise the recipient of your budget file to upgrade to New Movie Magic 7\n-   Export your budget file to Acme Budgeting " + EPBudgeting.COMPATIBLE_VERSION + "\n-   Export  your budget file to Classic Movie Magic 5.x\n\nPlease note that functionality available only in the newer versions of the product will be\nlost when exporting to older versions of budgeting.\n\nFor help please contact Acme Product Support at (555) 010-0100" };
        this.storeLink = new LinkLabel("shop.vendor.example/webstore");
        this.doNotShowCheckBox = new JCheckBox("Do not show me this message again.");
        // Any index outside the array falls back to UPDATE_LINK_MESSAGE instead of failing later
        // in getMessage.
        if (messageIndex >= 0 && messageIndex < this.messages.length) {
            this.messageIndex = messageIndex;
        }
        else {
            this.messageIndex = UPDATE_LINK_MESSAGE;
        }
        // The export-options text has no link, so its link slot is null in getComponents and
        // getStoreLink.
        if (this.messageIndex == EXPORT_OPTIONS_MESSAGE) {
            this.storeLink = null;
        }
        this.doNotShowCheckBox.addItemListener(this);
    }

    public String getMessage() {
        return this.messages[this.messageIndex];
    }

    /**
     * Returns the message text, the link and the checkbox in that order. The link entry is null
     * for the export-options message.
     */
    public Object[] getComponents() {
        return new Object[] { this.messages[this.messageIndex], this.storeLink, this.doNotShowCheckBox };
    }

    public LinkLabel getStoreLink() {
        return this.storeLink;
    }

    public void itemStateChanged(final ItemEvent e) {
        // State change 1 is ItemEvent.SELECTED. Ticking the box stores false, which turns the
        // notice off, and unticking stores true again.
        if (e.getStateChange() == 1) {
            EPProperties.getInstance().setBoolean("DISPLAY_COMPATIBILITY_DIALOG", false);
        }
        else {
            EPProperties.getInstance().setBoolean("DISPLAY_COMPATIBILITY_DIALOG", true);
        }
    }
}
