/*
 * Lets a user pick an XML file and rewrites it in place so that every byte above 127 becomes a
 * numeric character reference. chooseFile stores the chosen file in selectedFile and shows its
 * path. fixFile then reads that file one byte at a time and passes each byte through encodeChar.
 * It writes the result to temp.txt in the same folder, deletes the original and renames the temp
 * file to the original name. encodeChar raises the shared fixCount, which fixFile shows in the
 * second label, and fixFile needs selectedFile to be set, so Get File has to be used before Go!.
 */
package unnamed;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Quick dialog to repair XML files: characters above 127 are replaced by
 * numeric character references.
 */
@SuppressWarnings({"serial"})
public class XmlFixDialog extends JDialog {

    // Set only when the chooser is approved; fixFile takes both the file name and the parent
    // folder from it.
    public File selectedFile = null;
    // Raised by encodeChar once for each byte above 127; nothing in this class resets it, so the
    // second label shows a total over every Go! press for the life of the dialog.
    public int fixCount = 0;

    private JButton closeButton;
    private JLabel firstLabel;
    private JLabel secondLabel;
    private JButton getFileButton;
    private JButton goButton;

    private JTextField pathField;

    /**
     * Creates new form XmlFixDialog
     */
    public XmlFixDialog(Frame parent, boolean modal) {
        super(parent, modal);
        pack();
        setSize(600, 300);
        // initComponents ends with its own pack, which sets the final size, so the 600 by 300 set
        // here does not last.
        initComponents();
    }

    private void initComponents() {
        try {
            pathField = new JTextField();
            getFileButton = new JButton();
            firstLabel = new JLabel();
            secondLabel = new JLabel();
            closeButton = new JButton();
            goButton = new JButton();

            // With no layout manager, each component is placed only by its own setBounds call in
            // pixels, so moving a control means editing its bounds.
            getContentPane().setLayout(null);

            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    try {
                        closeWindow(evt);
                    } catch (XmlFixException ex) {
                    }
                }
            });

            pathField.setEditable(false);
            getContentPane().add(pathField);
            pathField.setBounds(110, 30, 530, 20);

            getFileButton.setText("Get File");
            getFileButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    try {
                        chooseFile(evt);
                    } catch (XmlFixException ex) {
                    }
                }
            });

            getContentPane().add(getFileButton);
            getFileButton.setBounds(10, 30, 90, 20);

            firstLabel.setText("jLabel1");
            getContentPane().add(firstLabel);
            firstLabel.setBounds(60, 100, 290, 16);

            secondLabel.setText("jLabel2");
            getContentPane().add(secondLabel);
            secondLabel.setBounds(60, 120, 420, 16);

            closeButton.setText("Close");
            closeButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    try {
                        closeDialog(evt);
                    } catch (XmlFixException ex) {
                    }
                }
            });

            getContentPane().add(closeButton);
            closeButton.setBounds(550, 140, 90, 26);
            goButton.setFont(new Font("Arial", 0, 12));
            goButton.setText("Go!");
            goButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    try {
                        fixFile(evt);
                    } catch (XmlFixException ex) {
                    }
                }
            });

            getContentPane().add(goButton);
            goButton.setBounds(40, 70, 60, 20);

            pack();
        } catch (XmlFixException ex) {
        }
    }

    private final void closeDialog(ActionEvent evt) {
        this.dispose();
    }

    private final void fixFile(ActionEvent evt) {
        try {
            String fileName = selectedFile.getName();
            // The temp file sits next to the original so the later rename stays within one folder;
            // a file already named temp.txt there is overwritten.
            File tempFile =
                new File(selectedFile.getParent(), "temp.txt");

            BufferedInputStream in =
                new BufferedInputStream(new FileInputStream(selectedFile));
            PrintStream out =
                new PrintStream(new FileOutputStream(tempFile));
            Object bout = null;
            int i;
            // read gives -1 at end of file and otherwise a value from 0 to 255, so encodeChar
            // never sees a negative value.
            while ((i = in.read()) != -1) {
                // Works on bytes, not characters. Each byte above 127 becomes its own reference,
                // so the two-byte UTF-8 sequence C3 A9 is written as "&#195;&#169;".
                out.print(encodeChar(i));
            }
            secondLabel.setText("Number of characters fix : " + fixCount);
            out.close();
            in.close();
            // Both streams are closed before the original is deleted, so all output has been
            // flushed; the temp file then takes the original name, and the fixed content replaces
            // the file in place.
            selectedFile.delete();
            tempFile.renameTo(new File(tempFile.getParent(), fileName));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private final String encodeChar(int c) {
        // Only values above 127 are altered: 233 becomes "&#233;" and adds one to fixCount. Every
        // value from 0 to 127, listed here or not, is returned unchanged, so markup characters
        // such as & and < are not escaped.
        switch (c) {
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 13: // '\r'
            case 39: // '\''
            case 34: // '"'
            case 38: // '&'
            case 60: // '<'
            case 62: // '>'
                return String.valueOf((char) c);
            default:
                if (c > 127) {
                    fixCount++;
                    return "&#" + String.valueOf(c) + ';';
                }
                // Values 0 to 31 that are not in the case list skip this test, fall to the break
                // and reach the final return, which gives the same single character, so they too
                // pass through unchanged.
                if (c > 31) {
                    return String.valueOf((char) c);
                }
                break;
        }
        return String.valueOf((char) c);
    }

    private final void chooseFile(ActionEvent evt) {
        ValidatingFileChooser fileChooser =
            new ValidatingFileChooser();
        LayoutSettings _layoutSettings =
            LayoutSettings.getInstance();
        // The chooser opens in the LayoutSettings new path when one is set, and in
        // AppDataSetup.systemTemplatesDir otherwise.
        File currDir = new File(_layoutSettings.getNewPath() != null
            ? _layoutSettings.getNewPath() : AppDataSetup.systemTemplatesDir);
        fileChooser.setCurrentDirectory(currDir);
        fileChooser.addFileFilter(".xml", "xml file");
        fileChooser.setDialogTitle("Pickafile");
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setApproveButtonText("OK");
        fileChooser.setApproveButtonMnemonic('O');
        fileChooser.setCreateNewFolderVisible(false);
        fileChooser.setListVisible(false);
        fileChooser.setDetailsVisible(false);
        fileChooser.setHomeVisible(false);
        // Together with the single .xml filter and the all-files filter turned off, this limits
        // the choice to existing files with that extension.
        fileChooser.setMustExist(true);
        int val = fileChooser.showOpenDialog(this);

        // On cancel, selectedFile and the path field keep their earlier values, so Go! still works
        // on the last file chosen.
        if (val == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFileWithExtension();
            pathField.setText(selectedFile.getPath());
        }

    }

    private final void closeWindow(WindowEvent evt) {
        try {
            // The dialog is hidden first and then disposed, which frees its native window
            // resources.
            setVisible(false);
            dispose();
        } catch (XmlFixException ex) {
        }
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        try {
            new JDialog(new JFrame(), true).setVisible(true);
        } catch (XmlFixException ex) {
        }
    }
}
