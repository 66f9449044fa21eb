/*
 * Extends JFileChooser with extension icons, an image preview accessory and handles to its
 * standard controls. findComponents locates those controls in the chooser's own component tree so
 * that the visibility setters can hide them. openDialog stores the dialog's return code, which
 * getApprovedFile reads. On approval, approveSelection appends the filter's extension to a name
 * that has no dot, optionally requires the file to exist, and refuses names with reserved
 * characters before letting the dialog close.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ValidatingFileChooser extends JFileChooser
		implements ChooserListener {

	/**
	 * Set by findComponents; each stays null when not found, and the matching visibility setter
	 * then does nothing.
	 */
	private Component createNewFolderButton;
	private Component listButton;
	private Component detailsButton;
	private Component homeButton;
	private Component upButton;

	private Component lookInLabel;
	private Component fileNameLabel;
	private Component fileNameField;
	private Component filesOfTypeLabel;
	private Component fileTypeCombo;
	private Component cancelButton;
	private Component openButton;

	private static LoggerManager.LoggerWrapper log;

	static {
		try {
			log = LoggerManager.getInstance().getLogger(ValidatingFileChooser.class.getName());
		} catch (DialogException e) {
		}
	}

	/**
	 * Starts at 0, the value of JFileChooser.APPROVE_OPTION, so getApprovedFile returns the
	 * current selection even before openDialog has run.
	 */
	public int result = 0;
	/**
	 * Holds the per-extension icons registered by addFileFilter.
	 */
	public ExtensionFileView fileView = new ExtensionFileView();
	/**
	 * Holds the approve-button text passed to showDialog; it stays null unless the two-argument
	 * constructor is used.
	 */
	public String dialogTitle = null;

	public Component getFileTypeCombo() {
		return fileTypeCombo;
	}

	public ValidatingFileChooser() {
		initialize();
		log.debug("EPBFileChooser constructor");
	}

	public ValidatingFileChooser(String titleIn) {
		super(titleIn);
		initialize();
	}

	/**
	 * titleIn becomes the dialog's title; buttonText is kept for openDialog, which passes it as the
	 * approve-button text.
	 */
	public ValidatingFileChooser(String titleIn, String buttonText) {
		setDialogTitle(titleIn);

		this.dialogTitle = buttonText;

		initialize();
	}

	/**
	 * Installs the file view and preview accessory and makes the chooser its own listener until
	 * setListener replaces it. It then walks the child components to record the controls.
	 */
	private final void initialize() {
		try {

			setFileView(fileView);

			setAccessory(new ImagePreviewPanel(this));

			listener = this;
			findComponents(this);
		} catch (DialogException e) {

		}
	}

	public void openDialog() {
		try {
			// The chooser itself is the parent and dialogTitle is the approve-button text.
			result = showDialog(this, dialogTitle);
		} catch (DialogException e) {

		}
	}

	/**
	 * In order to implement this method you must use <CODE>openDialog()</CODE>
	 * in your code.
	 * 
	 * @return file chosen by user or <B>null</B>
	 */
	public File getApprovedFile() {

		File result = null;

		if (this.result == JFileChooser.APPROVE_OPTION)
			result = getSelectedFile();

		return result;
	}

	/**
	 * Convenience method that sets an icon that will be used in <CODE>JFileChooser</CODE>
	 * dialog.
	 * 
	 * @param icon icon that will be used for given file description
	 * @param ext file extension
	 * @param desc file description
	 * @return ExtensionFileFilter using given icon, extention and description
	 */
	public ExtensionFileFilter addFileFilter(ImageIcon icon, String ext, String desc) {

		try {
			ExtensionFileFilter f = new ExtensionFileFilter(ext, desc);
			addChoosableFileFilter(f);
			// The icon is keyed by the lower-cased text after the last dot of ext, so "*.PNG" is
			// stored under "png".
			fileView.putIcon(icon, getExtension(ext), desc);

			return f;

		} catch (DialogException e) {
		}

		return null;
	}

	/**
	 * Convenience method that adds a file filter without an icon.
	 * 
	 * @param ext file extension
	 * @param desc file description
	 * @return ExtensionFileFilter using given extention and description
	 */
	public ExtensionFileFilter addFileFilter(String ext, String desc) {

		try {
			ExtensionFileFilter f = new ExtensionFileFilter(ext, desc);
			addChoosableFileFilter(f);
			// Registers the extension with a null icon so the description is still recorded.
			fileView.putIcon(null, getExtension(ext), desc);

			return f;

		} catch (DialogException e) {
		}

		return null;
	}

	public void setCreateNewFolderVisible(boolean show) {
		System.out.println("compBtnCreateNewFolder 1" + createNewFolderButton);

		if (createNewFolderButton != null) {
			System.out.println("compBtnCreateNewFolder 2" + createNewFolderButton);
			createNewFolderButton.setVisible(show);
		}

		System.out.println("compBtnCreateNewFolder 3" + createNewFolderButton);
	}

	public void setCancelVisible(boolean show) {
		if (cancelButton != null) {
			cancelButton.setVisible(show);
		}
	}

	public void setOpenVisible(boolean show) {
		if (openButton != null) {
			openButton.setVisible(show);
		}
	}

	public void setListVisible(boolean show) {
		if (listButton != null) {
			listButton.setVisible(show);
		}
	}

	public void setDetailsVisible(boolean show) {
		if (detailsButton != null) {
			detailsButton.setVisible(show);
		}
	}

	public void setHomeVisible(boolean show) {
		if (homeButton != null) {
			homeButton.setVisible(show);
		}
	}

	public void setUpVisible(boolean show) {
		if (upButton != null) {
			upButton.setVisible(show);
		}
	}

	public void setFileNameLabelVisible(boolean show) {
		if (fileNameLabel != null) {
			fileNameLabel.setVisible(show);
		}
	}

	public void setFileNameFieldVisible(boolean show) {
		if (fileNameField != null) {
			fileNameField.setVisible(show);
		}
	}

	public void setFilesOfTypeLabelVisible(boolean show) {
		if (filesOfTypeLabel != null) {
			filesOfTypeLabel.setVisible(show);
		}
	}

	public void setFileTypeComboVisible(boolean show) {
		if (fileTypeCombo != null) {
			fileTypeCombo.setVisible(show);
		}
	}

	/**
	 * Takes any label, such as getLookInLabel(), and ignores null, so a label that was not found
	 * is skipped.
	 */
	public void setLabelColor(JLabel jc, Color c) {
		if (jc != null) {
			jc.setForeground(c);
		}
	}

	// ChooserListener implementation

	private ChooserListener listener;

	public void setListener(ChooserListener listenerIn) {
		try {
			listener = listenerIn;
		} catch (DialogException e) {

		}
	}

	public ChooserListener getListener() {
		return listener;
	}

	public File getSelectedFileWithExtension() {
		File result = getSelectedFile();
		javax.swing.filechooser.FileFilter ff = getFileFilter();

		// Only a name with no dot at all is changed: the filter's getExtension text is appended
		// directly to the path. A name like "report.v2" is left alone even if it lacks the
		// filter's extension.
		if (result != null && ff != null) {

			if (ff instanceof unnamed.ExtensionFileFilter
					&& result.getName().indexOf(".") < 0) {
				File newResult = new File(result.getPath() + ((unnamed.ExtensionFileFilter) ff).getExtension());
				result = newResult;
			}

		}

		return result;
	}

	public boolean isMustExist() {
		return mustExist;
	}

	public void setMustExist(boolean mustExist) {
		try {
			this.mustExist = mustExist;
		} catch (DialogException e) {

		}
	}

	@Override
	public boolean accept(ValidatingFileChooser sender) {
		// Accepts every sender; this is the listener initialize installs by default.
		return true;
	}

	private boolean mustExist = false;

	@Override
	public void approveSelection() {
		try {
			// Checks run on the name with the filter's extension added. Returning without calling
			// super.approveSelection keeps the dialog open after the warning.
			File sf = getSelectedFileWithExtension();

			if (sf != null) {
				if (mustExist && !(sf.exists())) {
					JOptionPane.showMessageDialog(this, sf.getName() + " does not exist.", "Warning", JOptionPane.PLAIN_MESSAGE);
					log.warn(sf.getName() + " does not exist.");
					return;
				}
				// isValidFileName has already shown its own warning when it returns false.
				if (isValidFileName(sf, this)) {
					super.approveSelection();
				}
			}

		} catch (DialogException e) {

		}
	}

	public static boolean isValidFileName(File file, Component parent) {
		// Rejects \, /, :, *, ?, ", <, > and | anywhere in the last path element. It shows a
		// warning over parent and logs it before returning false.
		if (file.getName().indexOf("\\") < 0
				&& file.getName().indexOf("/") < 0
				&& file.getName().indexOf(":") < 0
				&& file.getName().indexOf("*") < 0
				&& file.getName().indexOf("?") < 0
				&& file.getName().indexOf("\"") < 0
				&& file.getName().indexOf("<") < 0
				&& file.getName().indexOf(">") < 0
				&& file.getName().indexOf("|") < 0) {
			return true;
		} else {
			JOptionPane.showMessageDialog(parent, "A filename can not have \\, /, :, *, ?, \", <, >, and | character.", "Warning", JOptionPane.PLAIN_MESSAGE);
			LoggerManager.getInstance().getLogger("EPBFileChooser").warn("A filename can not have \\, /, :, *, ?, \", <, >, and | character.");
			return false;
		}
	}

	/**
	 * Recurses only into JPanel children and treats other containers as leaves. Buttons are
	 * matched by tooltip and labels by their text, ignoring case, against English strings; under
	 * another look and feel or language a control may not be found, and its field stays null. Open
	 * and Cancel are recognised only among buttons that have a tooltip. When several text fields
	 * or combo boxes exist, the last one visited is kept.
	 */
	private final void findComponents(Container container) {
		Component[] components = container.getComponents();

		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JPanel) {
				findComponents((Container) components[i]);
			} else {
				if (components[i] instanceof JComponent) {
					String szToolTipText = ((JComponent) components[i]).getToolTipText();
					if (szToolTipText != null) {
						if (szToolTipText.equalsIgnoreCase("create new folder")) {
							createNewFolderButton = components[i];
						} else if (szToolTipText.equalsIgnoreCase("list")) {
							listButton = components[i];
						} else if (szToolTipText.equalsIgnoreCase("details")) {
							detailsButton = components[i];
						} else if (szToolTipText.equalsIgnoreCase("home")) {
							homeButton = components[i];
						} else if (szToolTipText.equalsIgnoreCase("up one level")) {
							upButton = components[i];
						} else if (components[i] instanceof JButton) {
							JButton button = (JButton) components[i];
							if (button.getText().trim().equalsIgnoreCase("Open")) {
								openButton = button;
							}
							if (button.getText().trim().equalsIgnoreCase("Cancel")) {
								cancelButton = button;
							}
						} else {
							System.out.println("szToolTipText=" + szToolTipText + "\n");
						}
					}
					if (components[i] instanceof JLabel) {
						JLabel jl = (JLabel) components[i];
						if (jl.getText() != null) {
							if (jl.getText().equalsIgnoreCase("Look in:")) {
								lookInLabel = components[i];
							} else if (jl.getText().equalsIgnoreCase("File name:")) {
								fileNameLabel = components[i];
							} else if (jl.getText().equalsIgnoreCase("Files of type:")) {
								filesOfTypeLabel = components[i];
							}
						}
					} else if (components[i] instanceof JTextField) {
						fileNameField = components[i];
					} else if (components[i] instanceof JComboBox) {
						fileTypeCombo = components[i];
					}
				}
			}
		}
	}

    public JLabel getLookInLabel() {
        try {
            // The stored component was a JLabel when it was found, so the cast holds; the result
            // is null when no label was located.
            return (JLabel) lookInLabel;
        } catch (DialogException e) {
            return null;
        }
    }

    public JTextField getFileNameField() {
        try {
            return (JTextField) fileNameField;
        } catch (DialogException e) {
            return null;
        }
    }

	/**
	 * Returns the lower-cased text after the last dot, so "*.TXT" gives "txt". With no dot, or
	 * with a trailing dot, the input is returned unchanged and not lower-cased.
	 */
	private final String getExtension(String s) {
		String ext = null;
		int i = s.lastIndexOf('.');
		if (i >= 0 && i < s.length() - 1)
			ext = s.substring(i + 1).toLowerCase();
		else
			ext = s;
		return ext;
	}

}
