/*
 * Keeps a JTextField from growing past maxLength. On each key press it first reads the system
 * clipboard and, when the clipboard text plus the field's text would exceed the limit, replaces
 * the clipboard text with the prefix that just fits, so a following paste stays within bounds.
 * Then, on both press and typed events, it consumes keys once the field is full, letting
 * backspace, delete and the left and right arrows through.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class MaxLengthKeyListener implements KeyListener {
    public int maxLength = 20;

    public MaxLengthKeyListener(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // Null when a security manager denies clipboard access; the trimming is then skipped but
        // input is still blocked.
        Clipboard systemClipboard = getClipboard();
        if( systemClipboard != null ) {
            Transferable contents = systemClipboard.getContents(this);

            try {
                // Non-text clipboard content makes getTransferData throw, which the catch below
                // prints; the key is still handled afterwards.
                String clipboardText = (String)contents.getTransferData(DataFlavor.stringFlavor);

                if (clipboardText != null) {
                    JTextField source = (JTextField)evt.getSource();
                    String sourceText = source.getText();

                    if (sourceText == null) {
                        sourceText = "";
                    }

                    if ((clipboardText.length() + sourceText.length()) > maxLength) {
                        // With maxLength 20, 15 characters in the field and "abcdefghij" on the
                        // clipboard, 25 exceeds 20 and the clipboard becomes "abcde". If the field
                        // already holds more than maxLength characters, the end index is negative,
                        // substring throws and the catch below prints it.
                        clipboardText = clipboardText.substring( 0, (maxLength - sourceText.length()) );
                        systemClipboard.setContents( new StringSelection( clipboardText ), null );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        blockExcessInput( evt );
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
        try {
            blockExcessInput( evt );
        } catch ( KeySignal e ) {
        }
    }

    private final void blockExcessInput( KeyEvent event ) {
        // The listener must be attached only to a JTextField; any other source throws
        // ClassCastException here.
        JTextField source = (JTextField)event.getSource();
        String field = source.getText();

        if( field != null ) {
            if( field.length() >= maxLength ) {
                // Backspace and delete characters pass so a full field can still be shortened.
                if( event.getKeyChar() != '\b' && event.getKeyChar() != '\u007F' ) {
                    // Arrow keys pass for navigation; on typed events the key code is
                    // VK_UNDEFINED, so this check only matters on key presses.
                    if( event.getKeyCode() != KeyEvent.VK_RIGHT && event.getKeyCode() != KeyEvent.VK_LEFT ) {
                        event.consume();
                    }
                }
            }
        }
    }

    private final Clipboard getClipboard() {
        Clipboard result = null;
        SecurityManager security = System.getSecurityManager();
        if( security != null ) {
            try {
                security.checkPermission(new java.awt.AWTPermission("accessClipboard"));
            } catch( SecurityException se ) {
                return result;
            }
            result = Toolkit.getDefaultToolkit().getSystemClipboard(); 
        } else {
            result = Toolkit.getDefaultToolkit().getSystemClipboard();
        }
        return result;
    }
}
