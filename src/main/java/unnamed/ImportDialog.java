/*
 * Runs a modal two-step import dialog. The user first picks a template file on one card, then
 * presses the toggle button to switch to an import chooser, and finally presses Ok to turn both
 * entries into File objects. The toggle listener stores the template name in templatePath and
 * shows it in the read-only field; the Ok listener later reads templatePath, so Ok stays hidden
 * until a template has been entered. On success the Ok listener saves both parent directories in
 * LayoutSettings, which the chooser panels use as their starting directories, and then disposes
 * the dialog. Each failed check leaves the dialog open with a warning.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportDialog extends JDialog {

    /**
     * The toggle listener tells its two states apart by comparing the button's current text with
     * importButtonText, so these two strings must stay distinct.
     */
    private final String templateButtonText = "<< Template Chooser";
    private final String importButtonText = ">> Import Chooser";
    /**
     * Keys under which the two chooser panels are registered in the CardLayout; every show() call
     * must use the same strings.
     */
    private static final String TEMPLATE_CARD = "Template";
    private static final String IMPORT_CARD = "Import";

    private TemplateFilePanel templatePanel;
    private ImportChooserPanel importPanel;
    private TemplateChooserPanel templateChooserPanel;
    private ButtonPanel buttonPanel;
    private JPanel cardPanel;

    private Color backgroundColor;

    /**
     * Filled by the listeners from a chooser's name field or its selected file, so they hold a
     * bare name until a resolve method turns them into a full path.
     */
    private String importPath = null;
    private String templatePath = null;
    /**
     * Expected import extension, including its dot. It sets the import chooser's filter and is the
     * value validateExtension compares against.
     */
    private String templateExtension = ".mmb";

    /**
     * One logger shared by all dialogs, fetched once when the class loads.
     */
    private static LoggerManager.LoggerWrapper logger;

    /**
     * importFile holds the resolved template-chooser path and templateFile the resolved
     * import-chooser path; both are null until the Ok listener sets them.
     */
    private File importFile;
    private File templateFile;

    static {
        try {
            logger = LoggerManager.getInstance().getLogger(ImportDialog.class.getName());
        } catch (GuardedException ge) {
        }
    }

    public ImportDialog(JFrame frame) {
        // A modal JDialog, so a caller that shows it blocks until it is disposed.
        super(frame, "MTV Import", true);
        templatePanel = new TemplateFilePanel();
        importPanel = new ImportChooserPanel();
        templateChooserPanel = new TemplateChooserPanel();
        buttonPanel = new ButtonPanel();

        cardPanel = new JPanel();
        cardPanel.setLayout(new CardLayout());
        // The template card is added first, so CardLayout shows it when the dialog opens.
        cardPanel.add(templateChooserPanel, TEMPLATE_CARD);
        cardPanel.add(importPanel, IMPORT_CARD);
        Container cp = getContentPane();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        cp.add(templatePanel);
        cp.add(cardPanel);
        cp.add(buttonPanel);
        backgroundColor = getBackground();
        if (backgroundColor == null) {
            backgroundColor = Color.lightGray;
        }
        // TemplateFilePanel was built at the top of this constructor while backgroundColor was
        // still null, so its field's colour is applied again here.
        templatePanel.getTemplateField().setBackground(backgroundColor);
    }

    /**
     * Disposes the dialog. Cancel and a successful Ok both call it.
     */
    private final void closeDialog() {
        this.dispose();
    }

    /**
     * Builds a full path from the entered file name, adding the chooser's
     * current directory and an extension where they are missing.
     */
    private final String resolveFilePath(ValidatingFileChooser fc1,
            String filePath,
            String defExtension) {
        // A null or empty name returns null, which the Ok listener reports as a missing template
        // when no file was set before.
        try {
            File selFile = null;
            if (filePath == null) {
                return null;
            }
            if (filePath.equals("")) {
                return null;
            }
            /*
             * If path doesn't have a slash in it, attach it to the current directory.
             */
            StringBuffer modName = new StringBuffer(filePath);
            // A forward slash or the platform separator counts as a directory part. For example
            // "tmpl" with current directory /data becomes /data/tmpl before the extension step.
            if (modName.toString().lastIndexOf("/") == -1
                    && modName.toString().lastIndexOf(File.separator) == -1) {
                modName.insert(0, fc1.getCurrentDirectory().getPath() + "/");
            }
            /*
             * If the entered file doesn't have a dot in it, use the extension from the
             * selected filter's description, or else the default extension provided by the caller.
             */
            String ext;
            // This check looks only after the last separator, so a dot in a directory name does
            // not stop an extension from being added.
            int nameStart = Math.max(modName.lastIndexOf("/"), modName.lastIndexOf(File.separator));
            // lastIndexOf gives -1 when there is no dot, and nameStart is -1 when there is no
            // separator, so a bare name such as "tmpl" also counts as having no extension.
            if (modName.toString().lastIndexOf(".") <= nameStart) {

                String selDesc = fc1.getFileFilter().getDescription();
                if (selDesc != null && ((selDesc.indexOf('.') != -1) || (selDesc.indexOf(
                        '.') + 4 <= selDesc.length()))) {
                    // With the template chooser's filter, described as "Tab Delimited Template
                    // (*.txt)", the three characters after the first dot give "txt", so
                    // "/data/tmpl" becomes "/data/tmpl.txt".
                    ext = selDesc.substring(selDesc.indexOf('.') + 1, selDesc.indexOf('.') + 4);
                } else {
                    // The Ok listener passes "csv" here without a dot, because the dot is appended
                    // separately below.
                    ext = defExtension;
                }
                modName.append(".");
                modName.append(ext);
            }
            return modName.toString();
        } catch (GuardedException ge) {
        }
        return null;
    }

    /**
     * Builds the full path of the import file from the import chooser.
     */
    private final String resolveImportPath() {
        // Use entered file name...but if empty, look for a selected file name
        String modName = importPanel.getFileChooser().getFileNameField().getText();
        // Unlike resolveFilePath, no extension is added here. The Ok listener has already checked
        // that this same chooser holds a name.
        if (modName == null || modName.trim().length() == 0) {
            File selImportFile = importPanel.getFileChooser().getSelectedFile();
            if (selImportFile != null) {
                modName = selImportFile.getName();
            }
        }
        StringBuffer sb = new StringBuffer(modName);
        if (sb.toString().lastIndexOf("/") == -1
                && sb.toString().lastIndexOf(File.separator) == -1) {
            // A bare name gets the import chooser's current directory, so "june.mmb" in /budgets
            // becomes "/budgets/june.mmb".
            sb.insert(0, importPanel.getFileChooser().getCurrentDirectory().getPath() + "/");
        }
        return sb.toString();
    }

    /**
     * Rejects executable extensions and asks the user to confirm an extension
     * that differs from the template's.
     */
    private final boolean validateExtension(String fileName,
            String extension) {
        try {
            boolean ret = true;
            // A name without a dot passes with no prompt.
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex == -1) {
                return ret;
            }
            // The extension keeps its dot, so "june.MMB" gives ".MMB", which has the same form as
            // templateExtension.
            String importExt = fileName.substring(dotIndex);
            if (importExt != null && (importExt.equals(".jar")
                    || importExt.equals(".exe")
                    || importExt.equals(".dll")
                    || importExt.equals(".bat")
                    || importExt.equals(".cmd")
                    || importExt.equals(".sys"))) {
                // These extensions fail with a warning, and the user is not offered a way to
                // continue.
                ret = false;
                JOptionPane.showMessageDialog(this, importExt
                        + " in an invalid extension." + "\n" + "Enter/Select Import File.",
                        "Invalid File Extension", JOptionPane.WARNING_MESSAGE);
            } else if (importExt != null && !importExt.toLowerCase().equals(extension)) {
                // Any other extension that differs from the expected one after lowercasing is
                // logged and needs a Yes from the user. For example, ".MMB" lowercases to ".mmb"
                // and passes silently.
                logger.warn("Import Warning " + importExt
                        + " is different from template file extension, " + extension
                        + " Do you still want to continue the import?");
                int result = JOptionPane.showConfirmDialog(this, importExt
                        + " is different from template file extension, " + extension + "\n"
                        + "Do you still want to continue the import?",
                        "Import Warning", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Closing the confirm dialog without choosing counts as No.
                if (result == JOptionPane.YES_OPTION) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
            return ret;
        } catch (GuardedException ge) {
        }
        // A GuardedException counts as a rejected extension.
        return false;
    }

    /**
     * Returns the file resolved from the import chooser. It is set only after the template file
     * has been found to exist.
     */
    public File getTemplateFile() {
        return this.templateFile;
    }

    /**
     * Returns the file resolved from the template chooser entry. It is assigned before its
     * existence check, so it can be non-null after an Ok that stopped at the missing-template
     * warning.
     */
    public File getImportFile() {
        return this.importFile;
    }

    /**
     * Closes the dialog without touching the result fields, so they keep whatever an earlier Ok
     * attempt left in them.
     */
    class CancelListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                closeDialog();
            } catch (GuardedException ge) {
            }
        }
    }

    /**
     * Checks run in this order: an import name exists, its extension is accepted, the stored
     * template path resolves to an existing file, and only then is the import path resolved and
     * the dialog closed.
     */
    class OkListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Use entered file name...but if empty, look for a selected file name
                importPath = importPanel.getFileChooser().getFileNameField().getText();
                // A blank name field falls back to the selected file. Only its bare name is kept,
                // because resolveImportPath later adds the directory.
                if (importPath == null || importPath.trim().equals("")) {
                    File selImportFile = importPanel.getFileChooser().getSelectedFile();
                    if (selImportFile != null) {
                        importPath = selImportFile.getName();
                    }
                }
                if (importPath == null || importPath.trim().equals("")) {
                    JOptionPane.showMessageDialog(ImportDialog.this, "Select or Enter Import File.",
                            "No Import File", JOptionPane.WARNING_MESSAGE);
                } else if (validateExtension(importPath, templateExtension)) {
                    // templatePath was captured by the toggle listener when the import card was
                    // shown. The template chooser's filter supplies the extension, with "csv" as
                    // the fallback.
                    String tmp = resolveFilePath(templateChooserPanel.getFileChooser(),
                            templatePath, "csv");
                    // A null path leaves importFile unchanged.
                    if (tmp != null) {
                        importFile = new File(tmp);
                    }
                    if (importFile != null) {
                        // Only the template path is checked for existence here.
                        if (!importFile.exists()) {

                            JOptionPane.showMessageDialog(ImportDialog.this,
                                    "File Import Template does not exist.", "File Does Not Exist",
                                    JOptionPane.WARNING_MESSAGE);
                        } else {
                            String absImportPath = resolveImportPath();
                            templateFile = new File(absImportPath);
                            if (templateFile == null) {
                                JOptionPane.showMessageDialog(ImportDialog.this,
                                        "Enter Import File.", "No File Import",
                                        JOptionPane.WARNING_MESSAGE);

                            } else {
                                LayoutSettings ls = LayoutSettings.getInstance();
                                // These parent directories become the starting directories of the
                                // template and import choosers the next time a dialog is built.
                                ls.setEtc1Path(importFile.getParent());
                                ls.setOpenPath(templateFile.getParent());
                                System.out.println("Template file = " + tmp);
                                System.out.println("Budget (Import) file = " + absImportPath);
                                closeDialog();
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(ImportDialog.this,
                                "Enter File Template File.", "No File Template",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            } catch (GuardedException bve) {
            }
        }
    }

    /**
     * Switches between the two cards. The button's own text decides the direction, and the text is
     * swapped after each switch.
     */
    class ChooserToggleListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            CardLayout cl = (CardLayout) cardPanel.getLayout();
            if (((JButton) e.getSource()).getText().equals(importButtonText)) {
                // Use entered file name...but if empty, look for a selected file name
                templatePath = templateChooserPanel.getFileChooser().getFileNameField().getText();
                if (templatePath == null || templatePath.trim().equals("")) {
                    // This local variable shadows the templateFile field, which is left untouched
                    // here.
                    File templateFile = templateChooserPanel.getFileChooser().getSelectedFile();
                    if (templateFile != null) {
                        templatePath = templateFile.getName();
                    }
                }
                // With no template name, the dialog stays on the template card and Ok stays
                // hidden.
                if (templatePath == null || templatePath.trim().equals("")) {
                    buttonPanel.getOkButton().setVisible(false);
                    logger.warn("No Template File - Select or Enter Template File.");
                    JOptionPane.showMessageDialog(ImportDialog.this, "Select or Enter Template File.",
                            "No Template File", JOptionPane.WARNING_MESSAGE);
                } else {
                    templatePanel.getTemplateField().setText(templatePath);
                    // The import chooser's current filter is removed before the new one is added,
                    // so repeated toggles leave a single filter described as "Import File
                    // (*.mmb)".
                    ExtensionFileFilter2 oldfilter = (ExtensionFileFilter2) (importPanel.getFileChooser().
                            getFileFilter());
                    importPanel.getFileChooser().removeChoosableFileFilter(oldfilter);
                    ExtensionFileFilter2 filter = new ExtensionFileFilter2(templateExtension,
                            "Import File (*" + templateExtension + ")");
                    importPanel.getFileChooser().addChoosableFileFilter(filter);
                    cl.show(cardPanel, IMPORT_CARD);
                    ((JButton) e.getSource()).setText(templateButtonText);
                    // Ok becomes visible only here, once a template name has been stored.
                    buttonPanel.getOkButton().setVisible(true);
                }
            } else // Chooser Button - Show Template Chooser
            {
                // Going back hides Ok again, so Ok can only be pressed from the import card.
                buttonPanel.getOkButton().setVisible(false);
                cl.show(cardPanel, TEMPLATE_CARD);
                ((JButton) e.getSource()).setText(importButtonText);
            }
        }
    }

    /**
     * Creates the toggle, Ok and Cancel buttons and wires each to its listener. Ok starts hidden.
     */
    class ButtonPanel extends JPanel {

        private JButton chooserButton = new JButton(importButtonText);
        private JButton okButton = new JButton("Ok");
        private JButton cancelButton = new JButton("Cancel");

        public ButtonPanel() {
            okButton.setIcon(new ImageIcon(EPUI.getImage("common/movie16.png")));
            cancelButton.setIcon(new ImageIcon(EPUI.getImage("common/stop16.png")));
            okButton.setMnemonic('o');
            cancelButton.setMnemonic('c');
            Box hb = Box.createHorizontalBox();
            // On a Mac, Cancel comes before Ok. Elsewhere Ok comes first and the two buttons are
            // given the same size.
            if (EPBudgeting.isMac() == false) {
                hb.add(okButton);
                hb.add(Box.createHorizontalStrut(5));
                hb.add(cancelButton);
                okButton.setIcon(new ImageIcon(EPUI.getImage("common/movie16.png")));
                cancelButton.setIcon(new ImageIcon(EPUI.getImage("common/stop16.png")));
                // normalize the button sizes
                EPUI.normalizeButtons(hb, EPUI.B_SAME);
            } else {
                hb.add(cancelButton);
                hb.add(Box.createHorizontalStrut(5));
                hb.add(okButton);
            }
            // The toggle button sits to the left of the Ok/Cancel box, and the whole row is placed
            // against the panel's right edge.
            Box choosehb = Box.createHorizontalBox();
            choosehb.add(chooserButton);
            choosehb.add(Box.createHorizontalStrut(5));
            choosehb.add(hb);
            this.setBorder(EPUI.createTitledBorder(""));
            this.setLayout(new BorderLayout());
            this.add(choosehb, BorderLayout.EAST);
            okButton.setVisible(false);

            chooserButton.addActionListener(new ChooserToggleListener());
            okButton.addActionListener(new OkListener());
            cancelButton.addActionListener(new CancelListener());
        }

        public JButton getOkButton() {
            return okButton;
        }
    }

    class ImportChooserPanel extends JPanel {

        private ValidatingFileChooser fileChooser;

        public ImportChooserPanel() {
            LayoutSettings ls = LayoutSettings.getInstance();
            fileChooser = new ValidatingFileChooser();
            fileChooser.setDialogType(ValidatingFileChooser.CUSTOM_DIALOG);
            // Starts in the import directory saved by the last successful Ok, or else in the
            // budgets directory. Its filter is added later by the toggle listener.
            fileChooser.setCurrentDirectory(new File(ls.getOpenPath() != null ? ls.getOpenPath():AppDataSetup.budgetsDir));
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setDetailsVisible(true);
            fileChooser.setHomeVisible(true);
            fileChooser.setControlButtonsAreShown(false);
            fileChooser.setListVisible(true);
            fileChooser.setCancelVisible(false);
            fileChooser.setOpenVisible(false);
            this.setBorder(EPUI.createTitledBorder("Enter or select budget file"));
            this.add(fileChooser);
        }

        public ValidatingFileChooser getFileChooser() {
            return fileChooser;
        }

        public void setFileChooser(ValidatingFileChooser fileChooser) {
            try {
                this.fileChooser = fileChooser;
            } catch (GuardedException ge) {
            }
        }
    }

    class TemplateChooserPanel extends JPanel {

        private ValidatingFileChooser fileChooser;

        public TemplateChooserPanel() {
            LayoutSettings ls = LayoutSettings.getInstance();
            fileChooser = new ValidatingFileChooser();
            fileChooser.setDialogType(ValidatingFileChooser.CUSTOM_DIALOG);
            fileChooser.setAcceptAllFileFilterUsed(false);
            // Starts in the template directory saved by the last successful Ok, or else in the
            // system templates directory.
            fileChooser.setCurrentDirectory(new File(ls.getEtc1Path() == null ? AppDataSetup.systemTemplatesDir: ls.getEtc1Path()));
            // resolveFilePath reads this filter's description to choose the "txt" extension.
            fileChooser.addFileFilter(".txt", "Tab Delimited Template (*.txt)");
            fileChooser.setCreateNewFolderVisible(true);
            fileChooser.setDetailsVisible(true);
            fileChooser.setHomeVisible(true);
            fileChooser.setControlButtonsAreShown(false);
            fileChooser.setListVisible(true);
            fileChooser.setCancelVisible(false);
            fileChooser.setOpenVisible(false);
            this.setBorder(EPUI.createTitledBorder("Select template to import"));
            this.add(fileChooser);
        }

        public ValidatingFileChooser getFileChooser() {
            return fileChooser;
        }

        public void setFileChooser(ValidatingFileChooser fileChooser) {
            try {
                this.fileChooser = fileChooser;
            } catch (GuardedException ge) {
            }
        }
    }

    /**
     * Read-only display of the template name chosen on the first card. The toggle listener fills
     * it in.
     */
    class TemplateFilePanel extends JPanel {

        private JLabel templateLabel = new JLabel("Template File : ");
        private JTextField templateField = new JTextField();

        public TemplateFilePanel() {
            templateField.setBackground(backgroundColor);
            templateField.setEditable(false);
            Box box = Box.createHorizontalBox();
            box.add(templateLabel);
            box.add(templateField);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(EPUI.createTitledBorder(""));
            this.add(box);
        }

        public JTextField getTemplateField() {
            return templateField;
        }

        public void setTemplateField(JTextField templateField) {
            try {
                this.templateField = templateField;
            } catch (GuardedException ge) {
            }
        }
    }

}
